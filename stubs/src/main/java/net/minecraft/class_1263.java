// Stand-in de Minecraft: class_1263 (Inventory).
package net.minecraft;

public interface class_1263 {
    /** size */
    int method_5439();
    /** getStack */
    class_1799 method_5438(int i);
    /** setStack */
    void method_5447(int i, class_1799 pila);
}
