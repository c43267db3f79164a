// Stand-in de Minecraft: class_4185 (ButtonWidget): al pulsarlo llama a su PressAction.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_4264 {
    /** DEFAULT_NARRATION_SUPPLIER */
    public static final class_7841 field_40754 = s -> s.get();

    protected final class_4241 field_22767;
    protected final class_7841 field_40755;

    public class_4185(int x, int y, int ancho, int alto, class_2561 mensaje, class_4241 alPulsar, class_7841 narracion) {
        super(x, y, ancho, alto, mensaje);
        this.field_22767 = alPulsar;
        this.field_40755 = narracion;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 mensaje, class_4241 alPulsar) {
        return new class_7840(mensaje, alPulsar);
    }

    @Override
    public void method_25306() {
        field_22767.onPress(this);
    }

    /** ButtonWidget.PressAction */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 boton);
    }

    /** ButtonWidget.NarrationSupplier */
    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> texto);
    }

    /** ButtonWidget.Builder */
    public static class class_7840 {
        private final class_2561 mensaje;
        private final class_4241 alPulsar;
        private class_7919 ayuda;
        private int x, y, w = 150, h = 20;

        public class_7840(class_2561 mensaje, class_4241 alPulsar) {
            this.mensaje = mensaje;
            this.alPulsar = alPulsar;
        }

        /** position */
        public class_7840 method_46433(int x, int y) { this.x = x; this.y = y; return this; }
        /** width */
        public class_7840 method_46432(int w) { this.w = w; return this; }
        /** size */
        public class_7840 method_46437(int w, int h) { this.w = w; this.h = h; return this; }
        /** dimensions */
        public class_7840 method_46434(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; return this; }
        /** tooltip */
        public class_7840 method_46436(class_7919 t) { this.ayuda = t; return this; }

        /** build */
        public class_4185 method_46431() {
            // Always uses the default narration supplier; Minecraft's builder also lets one set
            // another.
            class_4185 b = new class_4185(x, y, w, h, mensaje, alPulsar, field_40754);
            b.method_47400(ayuda);
            return b;
        }
    }
}
