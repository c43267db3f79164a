// Stand-in de Minecraft: class_2680 (BlockState): aquí, solo su bloque.
package net.minecraft;

public class class_2680 {
    private final class_2248 bloque;

    public class_2680(class_2248 bloque) {
        this.bloque = bloque;
    }

    /** getBlock */
    public class_2248 method_26204() { return bloque; }
    /** isOf */
    public boolean method_27852(class_2248 b) { return bloque == b; }
    /** isAir */
    public boolean method_26215() { return bloque == class_2246.field_10124; }

    @Override
    public String toString() { return bloque.toString(); }
}
