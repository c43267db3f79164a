// Stand-in de Minecraft: class_898 (EntityRenderDispatcher). Un renderizador con modelo de
// persona para los jugadores y uno simple para el resto; shouldRender es objetivo de MixinFotoSinTextos.
package net.minecraft;

public class class_898 {
    private final class_922<class_1657, class_572<class_1657>> jugadores = new class_922<>(new class_572<>());
    private final class_897<class_1297> resto = new class_897<>();

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entidad) {
        if (entidad instanceof class_1657) return (class_897<? super T>) (class_897<?>) jugadores;
        return resto;
    }

    /** shouldRender(entity, frustum, x, y, z) */
    public <E extends class_1297> boolean method_3950(E entidad, class_4604 frustum, double x, double y, double z) {
        return true;
    }
}
