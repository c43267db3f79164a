// Stand-in de Minecraft: class_1542 (ItemEntity): un ítem tirado en el mundo.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 pila;

    public class_1542(class_1937 mundo, double x, double y, double z, class_1799 pila) {
        super(mundo);
        method_5814(x, y, z);
        this.pila = pila;
    }

    /** getStack */
    public class_1799 method_6983() { return pila; }
    /** setStack */
    public void method_6979(class_1799 p) { pila = p; }
}
