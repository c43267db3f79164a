// Stand-in de Minecraft: class_7923 (Registries). Solo el registro de ítems.
package net.minecraft;

public class class_7923 {
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");

    static {
        class_1802.iniciar();    // rellena el registro con los ítems del juego
    }
}
