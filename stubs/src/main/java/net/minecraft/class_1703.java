// Stand-in de Minecraft: class_1703 (ScreenHandler): los huecos de una pantalla de contenedor.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1703 {
    /** slots */
    public final List<class_1735> field_7761 = new ArrayList<>();
    /** syncId */
    public final int field_7763;

    public class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    /** addSlot */
    protected class_1735 method_7621(class_1735 h) {
        h.field_7874 = field_7761.size();
        field_7761.add(h);
        return h;
    }

    private class_1799 enElCursor = class_1799.field_8037;

    /** getCursorStack: lo que lleva el ratón cogido. */
    public class_1799 method_34255() { return enElCursor; }
    /** setCursorStack */
    public void method_34254(class_1799 p) { enElCursor = p == null ? class_1799.field_8037 : p; }

    /** getSlot */
    public class_1735 method_7611(int i) { return field_7761.get(i); }
}
