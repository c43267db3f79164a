// Stand-in de Minecraft: class_2558 (ClickEvent): acción + valor, legibles.
package net.minecraft;

/**
 * Pairs a click action with a string value; equality and hash use both, and actions are compared
 * by identity.
 */
public class class_2558 {
    private final class_2559 accion;
    private final String valor;

    public class_2558(class_2559 accion, String valor) {
        this.accion = accion;
        this.valor = valor;
    }

    /** getAction */
    public class_2559 method_10845() { return accion; }
    /** getValue */
    public String method_10844() { return valor; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2558 e && e.accion == accion && java.util.Objects.equals(e.valor, valor);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(accion, valor);
    }

    @Override
    public String toString() {
        return accion.method_10846() + " " + valor;
    }

    /** ClickEvent.Action */
    public enum class_2559 {
        field_11749("open_url"), field_11746("open_file"), field_11750("run_command"),
        field_11745("suggest_command"), field_11748("change_page"), field_21462("copy_to_clipboard");

        private final String nombre;

        class_2559(String nombre) { this.nombre = nombre; }

        /** getName */
        public String method_10846() { return nombre; }
    }
}
