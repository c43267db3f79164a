// Stand-in de Minecraft: class_1738 (ArmorItem): un ítem que se pone en un hueco del cuerpo.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_1304 hueco;

    public class_1738(class_1304 hueco) {
        this.hueco = hueco;
    }

    /** getSlotType */
    public class_1304 method_7685() {
        return hueco;
    }
}
