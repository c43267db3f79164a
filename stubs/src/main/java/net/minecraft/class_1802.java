// Stand-in de Minecraft: class_1802 (Items). Los ítems que la mod nombra, registrados con su id.
package net.minecraft;

/**
 * Only the items listed here are declared and registered in this stub, whereas Minecraft's Items
 * declares every vanilla item.
 */
public class class_1802 {
    public static final class_1792 field_8162 = registrar("air", new class_1792());
    public static final class_1792 field_8239 = registrar("hopper", new class_1792());
    public static final class_1792 field_8106 = registrar("chest", new class_1792());
    public static final class_1792 field_8836 = registrar("hopper_minecart", new class_1792());
    public static final class_1792 field_8077 = registrar("barrier", new class_1792());
    public static final class_1792 field_8366 = registrar("tripwire_hook", new class_1792());
    public static final class_1792 field_8861 = registrar("wheat", new class_1792());
    public static final class_1792 field_8137 = registrar("nether_star", new class_1792());
    public static final class_1792 field_27070 = registrar("spyglass", new class_1792());
    public static final class_1792 field_27023 = registrar("bundle", new class_1792());
    public static final class_1792 field_8465 = registrar("crafting_table", new class_1792());
    public static final class_1792 field_8448 = registrar("name_tag", new class_1792());
    public static final class_1792 field_8866 = registrar("command_block", new class_1792());
    public static final class_1792 field_8529 = registrar("book", new class_1792());
    public static final class_1792 field_8674 = registrar("writable_book", new class_1792());
    public static final class_1792 field_8845 = registrar("golden_sword", new class_1792());
    public static final class_1792 field_8575 = registrar("player_head", new class_1792());
    public static final class_1792 field_8687 = registrar("emerald", new class_1792());
    public static final class_1792 field_16315 = registrar("bell", new class_1792());
    public static final class_1792 field_8892 = registrar("painting", new class_1792());
    public static final class_1792 field_8598 = registrar("enchanted_book", new class_1792());
    public static final class_1792 field_8803 = registrar("egg", new class_1792());
    public static final class_1792 field_8251 = registrar("compass", new class_1792());
    public static final class_1792 field_8449 = registrar("ender_eye", new class_1792());
    public static final class_1792 field_8634 = registrar("ender_pearl", new class_1792());
    public static final class_1792 field_8620 = registrar("iron_ingot", new class_1792());
    public static final class_1792 field_8695 = registrar("gold_ingot", new class_1792());
    public static final class_1792 field_8477 = registrar("diamond", new class_1792());
    public static final class_1792 field_8773 = registrar("iron_block", new class_1792());
    public static final class_1792 field_20412 = registrar("stone_bricks", new class_1792());
    public static final class_1792 field_27022 = registrar("copper_ingot", new class_1792());
    public static final class_1792 field_16307 = registrar("barrel", new class_1792());
    public static final class_1792 field_8407 = registrar("paper", new class_1792());
    public static final class_1792 field_8371 = registrar("iron_sword", new class_1792());
    public static final class_1792 field_8802 = registrar("diamond_sword", new class_1792());
    public static final class_1792 field_22022 = registrar("netherite_sword", new class_1792());
    public static final class_1792 field_17528 = registrar("hay_block", new class_1792());
    public static final class_1792 field_8668 = registrar("beacon", new class_1792());
    public static final class_1792 field_8397 = registrar("gold_nugget", new class_1792());
    public static final class_1792 field_8494 = registrar("gold_block", new class_1792());
    public static final class_1792 field_8618 = registrar("turtle_egg", new class_1792());
    public static final class_1792 field_8733 = registrar("emerald_block", new class_1792());
    public static final class_1792 field_38747 = registrar("recovery_compass", new class_1792());
    public static final class_1792 field_8102 = registrar("bow", new class_1792());
    public static final class_1792 field_8399 = registrar("crossbow", new class_1792());
    public static final class_1792 field_17534 = registrar("cake", new class_1792());
    public static final class_1792 field_8403 = registrar("iron_pickaxe", new class_1792());
    public static final class_1792 field_8694 = registrar("armor_stand", new class_1792());
    public static final class_1792 field_8862 = registrar("golden_helmet", new class_1738(class_1304.field_6169));
    public static final class_1792 field_8577 = registrar("leather_chestplate", new class_1738(class_1304.field_6174));

    private static class_1792 registrar(String ruta, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(ruta), item);
    }

    /** Solo del stand-in: fuerza la carga de la clase (y con ella el registro). */
    static void iniciar() {
    }
}
