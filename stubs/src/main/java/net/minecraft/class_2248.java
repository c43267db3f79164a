// Stand-in de Minecraft: class_2248 (Block).
package net.minecraft;

public class class_2248 {
    private final String id;
    private final class_2680 estado = new class_2680(this);

    public class_2248(String id) {
        this.id = id;
    }

    /** getDefaultState */
    public class_2680 method_9564() { return estado; }

    /** getName */
    public class_5250 method_9518() { return class_2561.method_43470(id); }

    /** asItem: el ítem con el mismo id, o aire. */
    public class_1792 method_8389() {
        return class_7923.field_41178.method_10223(class_2960.method_60656(id));
    }

    @Override
    public String toString() { return "Block{minecraft:" + id + "}"; }
}
