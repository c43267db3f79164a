// Stand-in de Minecraft: class_2568 (HoverEvent).
package net.minecraft;

/**
 * Pairs a hover action with its value; only SHOW_TEXT exists, unlike Minecraft, which also defines
 * SHOW_ITEM and SHOW_ENTITY.
 */
public class class_2568 {
    private final class_5247<?> accion;
    private final Object valor;

    public <T> class_2568(class_5247<T> accion, T valor) {
        this.accion = accion;
        this.valor = valor;
    }

    /** getAction */
    public class_5247<?> method_10892() { return accion; }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T> T method_10891(class_5247<T> a) {
        return accion == a ? (T) valor : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 e && e.accion == accion && java.util.Objects.equals(e.valor, valor);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(accion, valor);
    }

    /** HoverEvent.Action */
    public static class class_5247<T> {
        /** SHOW_TEXT */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");
        private final String nombre;

        public class_5247(String nombre) { this.nombre = nombre; }

        /** getName */
        public String method_27674() { return nombre; }

        @Override
        public String toString() { return nombre; }
    }
}
