// Stand-in de Minecraft: class_1921 (RenderLayer): aquí, solo un nombre y su textura.
package net.minecraft;

public class class_1921 {
    private final String nombre;
    private final class_2960 textura;

    public class_1921(String nombre, class_2960 textura) {
        this.nombre = nombre;
        this.textura = textura;
    }

    /** getText(texture) */
    public static class_1921 method_23028(class_2960 textura) {
        return new class_1921("text", textura);
    }

    @Override
    public String toString() { return nombre + "[" + textura + "]"; }
}
