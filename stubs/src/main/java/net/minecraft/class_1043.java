// Stand-in de Minecraft: class_1043 (NativeImageBackedTexture): una textura hecha con una imagen.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 imagen;

    public class_1043(class_1011 imagen) {
        this.imagen = imagen;
    }

    public class_1043(int ancho, int alto, boolean limpiar) {
        this(new class_1011(ancho, alto, limpiar));
    }

    /** getImage */
    public class_1011 method_4525() { return imagen; }
    /** setImage */
    public void method_4526(class_1011 i) { imagen = i; }
    /** upload */
    public void method_4524() {}

    @Override
    public void close() {
        if (imagen != null) imagen.close();
        imagen = null;
    }
}
