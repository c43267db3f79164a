// Stand-in de Minecraft: class_7919 (Tooltip).
package net.minecraft;

public class class_7919 {
    private final class_2561 texto;

    public class_7919(class_2561 texto) {
        this.texto = texto;
    }

    /** of */
    public static class_7919 method_47407(class_2561 texto) {
        return new class_7919(texto);
    }

    /** getLines */
    public java.util.List<class_5481> method_47405(class_310 mc) {
        return mc.field_1772.method_1728(texto, 170);
    }

    /** Texto de la ayuda (solo del stand-in). */
    public class_2561 texto() {
        return texto;
    }
}
