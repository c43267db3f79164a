// Stand-in de Minecraft: class_4599 (BufferBuilderStorage).
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entidades = new class_4597.class_4598();

    /** getEntityVertexConsumers */
    public class_4597.class_4598 method_23000() { return entidades; }
}
