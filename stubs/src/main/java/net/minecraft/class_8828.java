// Stand-in de Minecraft: class_8828 (PlainTextContent), el contenido de un texto literal.
package net.minecraft;

public class class_8828 implements class_7417 {
    private final String texto;

    public class_8828(String texto) {
        this.texto = texto == null ? "" : texto;
    }

    @Override
    public String texto() {
        return texto;
    }

    @Override
    public String toString() {
        return "literal{" + texto + "}";
    }
}
