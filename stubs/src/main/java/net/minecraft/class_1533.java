// Stand-in de Minecraft: class_1533 (ItemFrameEntity): un marco colgado en la cara de un bloque.
package net.minecraft;

public class class_1533 extends class_1297 {
    private final class_2338 pos;
    private final class_2350 cara;
    private class_1799 pila = class_1799.field_8037;

    public class_1533(class_1937 mundo, class_2338 pos, class_2350 cara) {
        super(mundo);
        this.pos = pos;
        this.cara = cara;
        method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /** getHeldItemStack */
    public class_1799 method_6940() { return pila; }
    /** setHeldItemStack */
    public void method_6935(class_1799 p) { pila = p == null ? class_1799.field_8037 : p; }

    /** getHorizontalFacing: la cara hacia la que mira el marco. */
    @Override
    public class_2350 method_5735() { return cara; }

    /** getAttachedBlockPos: el bloque del marco. */
    public class_2338 method_59940() { return pos; }
}
