// Stand-in de Minecraft: class_276 (Framebuffer): solo su tamaño.
package net.minecraft;

public class class_276 {
    /** textureWidth / textureHeight */
    public int field_1482;
    public int field_1481;

    public class_276(int ancho, int alto) {
        this.field_1482 = ancho;
        this.field_1481 = alto;
    }
}
