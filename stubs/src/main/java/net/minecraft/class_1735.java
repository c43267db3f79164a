// Stand-in de Minecraft: class_1735 (Slot): un hueco de un inventario dentro de una pantalla.
package net.minecraft;

public class class_1735 {
    /** inventory */
    public final class_1263 field_7871;
    private final int indice;
    /** id (en el ScreenHandler) */
    public int field_7874;
    /** x / y */
    public final int field_7873;
    public final int field_7872;

    public class_1735(class_1263 inventario, int indice, int x, int y) {
        this.field_7871 = inventario;
        this.indice = indice;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getStack */
    public class_1799 method_7677() { return field_7871.method_5438(indice); }
    /** setStack */
    public void method_7673(class_1799 p) { field_7871.method_5447(indice, p); }
    /** hasStack */
    public boolean method_7681() { return !method_7677().method_7960(); }
    /** getIndex */
    public int method_34266() { return indice; }
}
