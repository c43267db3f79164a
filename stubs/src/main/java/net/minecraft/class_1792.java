// Stand-in de Minecraft: class_1792 (Item). Su id lo da el registro de ítems (class_7923.field_41178).
package net.minecraft;

public class class_1792 implements class_1935 {

    public class_1792() {
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** getName: nombre legible sacado del id ("hopper_minecart" → "Hopper Minecart"). */
    public class_2561 method_7848() {
        // This stub gives a literal name built from the registry path, whereas Minecraft returns a
        // translatable text of the item's translation key.
        return class_2561.method_43470(nombreLegible());
    }

    /** getName(ItemStack) */
    public class_2561 method_7864(class_1799 pila) {
        return method_7848();
    }

    /** getMaxCount */
    public int method_7882() {
        // Every item reports 64 in this stub, whereas Minecraft takes the limit from the item's
        // settings.
        return 64;
    }

    /** getTranslationKey */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    private String nombreLegible() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        StringBuilder sb = new StringBuilder();
        for (String p : id.method_12832().split("_")) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).method_12832();
    }
}
