// Stand-in de Minecraft: class_370 (SystemToast): título y texto.
package net.minecraft;

public class class_370 implements class_368 {
    private final class_9037 tipo;
    private class_2561 titulo;
    private class_2561 texto;

    public class_370(class_9037 tipo, class_2561 titulo, class_2561 texto) {
        this.tipo = tipo;
        this.titulo = titulo;
        this.texto = texto;
    }

    /** add(manager, type, title, description) */
    public static void method_27024(class_374 avisos, class_9037 tipo, class_2561 titulo, class_2561 texto) {
        avisos.method_1999(new class_370(tipo, titulo, texto));
    }

    /** show: cambia el aviso de ese tipo si ya está; si no, lo añade. */
    public static void method_1990(class_374 avisos, class_9037 tipo, class_2561 titulo, class_2561 texto) {
        class_370 t = avisos.method_1997(class_370.class, tipo);
        if (t == null) {
            method_27024(avisos, tipo, titulo, texto);
        } else {
            t.method_1991(titulo, texto);
            // Printing an updated toast happens only in this stub; Minecraft's show just replaces
            // the content.
            System.out.println("[toast] " + t);
            System.out.flush();
        }
    }

    /** setContent */
    public void method_1991(class_2561 titulo, class_2561 texto) {
        this.titulo = titulo;
        this.texto = texto;
    }

    @Override
    public Object method_1987() { return tipo; }

    @Override
    public String toString() {
        String t = titulo == null ? "" : titulo.getString();
        return texto == null || texto.getString().isEmpty() ? t : t + " \u00b7 " + texto.getString();
    }

    /** SystemToast.Type: cuánto se ve. */
    public static class class_9037 {
        /** PERIODIC_NOTIFICATION */
        public static final class_9037 field_47588 = new class_9037(10000L);

        private final long duracion;

        public class_9037(long duracion) {
            this.duracion = duracion;
        }

        public class_9037() {
            this(5000L);
        }

        /** displayDuration */
        public long comp_2252() { return duracion; }
    }
}
