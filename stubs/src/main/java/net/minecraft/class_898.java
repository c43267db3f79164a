// Stand-in de Minecraft: class_898 (EntityRenderDispatcher). Un renderizador con modelo de
// persona para los jugadores y uno simple para el resto; shouldRender es objetivo de MixinFotoSinTextos.
// render lleva la pila al sitio de la entidad y llama al renderizador (y este, a su nombre flotante).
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

    /** render(entity, x, y, z, yaw, tickDelta, matrices, vertexConsumers, light): x y z desde la cámara. */
    public <E extends class_1297> void method_3954(E entidad, double x, double y, double z, float yaw, float parcial,
                                                  class_4587 pila, class_4597 buffers, int luz) {
        pila.method_22903();
        pila.method_22904(x, y, z);
        method_3953(entidad).method_3936(entidad, yaw, parcial, pila, buffers, luz);
        pila.method_22909();
    }

    /** shouldRender(entity, frustum, x, y, z) */
    public <E extends class_1297> boolean method_3950(E entidad, class_4604 frustum, double x, double y, double z) {
        return true;
    }
}
