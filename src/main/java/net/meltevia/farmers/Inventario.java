package net.meltevia.farmers;

import java.util.Locale;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/** Lo que el jugador lleva encima de cada material, y el objeto con que se pinta. */
public final class Inventario {
    private Inventario() {}

    /** Unidades del objeto del material en el inventario; -1 si no se puede contar
     *  (material sin objeto, objeto desconocido o sin jugador). */
    public static int contar(Material m) {
        class_1792 objeto = objeto(m.item());
        class_310 mc = class_310.method_1551();
        if (objeto == null || mc.field_1724 == null) return -1;
        class_1661 inv = mc.field_1724.method_31548();
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_7909() == objeto) n += s.method_7947();
        }
        return n;
    }

    /** El objeto del material; una barrera si no tiene o no se conoce. */
    public static class_1799 icono(Material m) {
        class_1792 objeto = objeto(m.item());
        return new class_1799(objeto == null ? class_1802.field_8077 : objeto);
    }

    /** El objeto de Minecraft de un id («minecraft:wheat» o «wheat»); null si no existe. */
    static class_1792 objeto(String id) {
        if (id == null || id.isBlank()) return null;
        class_2960 rid = class_2960.method_12829(id.trim().toLowerCase(Locale.ROOT));
        if (rid == null) return null;
        class_1792 objeto = class_7923.field_41178.method_10223(rid);
        return objeto == null || objeto == class_1802.field_8162 ? null : objeto;
    }
}
