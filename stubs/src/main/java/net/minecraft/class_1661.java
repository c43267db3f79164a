// Stand-in de Minecraft: class_1661 (PlayerInventory): 36 huecos principales, armadura y mano izquierda.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 implements class_1263 {
    /** main */
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    /** armor */
    public final List<class_1799> field_7548 = new ArrayList<>(Collections.nCopies(4, class_1799.field_8037));
    /** offHand */
    public final List<class_1799> field_7544 = new ArrayList<>(Collections.nCopies(1, class_1799.field_8037));
    /** selectedSlot */
    public int field_7545;
    /** player */
    public final class_1657 field_7546;

    public class_1661(class_1657 jugador) {
        this.field_7546 = jugador;
    }

    /** size */
    public int method_5439() {
        return field_7547.size() + field_7548.size() + field_7544.size();
    }

    /** getStack(slot): 0-35 principales, 36-39 armadura, 40 mano izquierda. */
    public class_1799 method_5438(int i) {
        if (i < 0) return class_1799.field_8037;
        if (i < 36) return field_7547.get(i);
        if (i < 40) return field_7548.get(i - 36);
        return i == 40 ? field_7544.get(0) : class_1799.field_8037;
    }

    /** setStack */
    public void method_5447(int i, class_1799 pila) {
        if (pila == null) pila = class_1799.field_8037;
        if (i >= 0 && i < 36) field_7547.set(i, pila);
        else if (i >= 36 && i < 40) field_7548.set(i - 36, pila);
        else if (i == 40) field_7544.set(0, pila);
    }

    /** getMainHandStack */
    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /** count(Item) */
    public int method_18861(class_1792 item) {
        int n = 0;
        for (int i = 0; i < method_5439(); i++) {
            class_1799 s = method_5438(i);
            if (s.method_31574(item)) n += s.method_7947();
        }
        return n;
    }

    /** insertStack: en el primer hueco libre. */
    public boolean method_7394(class_1799 pila) {
        // The whole stack goes into the first empty main slot and is never merged, unlike
        // Minecraft, which first tops up matching stacks that still have room.
        for (int i = 0; i < 36; i++) {
            if (field_7547.get(i).method_7960()) { field_7547.set(i, pila); return true; }
        }
        return false;
    }

    /** isEmpty */
    public boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false;
        return true;
    }
}
