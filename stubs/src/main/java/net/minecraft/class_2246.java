// Stand-in de Minecraft: class_2246 (Blocks), los bloques que cuentan como punto de entrega.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10312 = new class_2248("hopper");
    public static final class_2248 field_10034 = new class_2248("chest");
    public static final class_2248 field_10380 = new class_2248("trapped_chest");
    public static final class_2248 field_16328 = new class_2248("barrel");
}
