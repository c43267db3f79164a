// Stand-in de Minecraft: class_2583 (Style). Inmutable: cada with* devuelve una copia.
package net.minecraft;

public class class_2583 {
    /** DEFAULT_FONT_ID */
    public static final class_2960 field_24359 = class_2960.method_60655("minecraft", "default");
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean negrita, cursiva, subrayado, tachado, ofuscado;
    private final class_2558 clic;
    private final class_2568 encima;
    private final class_2960 fuente;

    /**
     * This stub keeps no insertion text, whereas Minecraft's Style also carries one, compares it
     * in equals and inherits it in withParent.
     */
    public class_2583(class_5251 color, Boolean negrita, Boolean cursiva, Boolean subrayado, Boolean tachado,
                      Boolean ofuscado, class_2558 clic, class_2568 encima, class_2960 fuente) {
        this.color = color;
        this.negrita = negrita;
        this.cursiva = cursiva;
        this.subrayado = subrayado;
        this.tachado = tachado;
        this.ofuscado = ofuscado;
        this.clic = clic;
        this.encima = encima;
        this.fuente = fuente;
    }

    /** getColor */
    public class_5251 method_10973() { return color; }
    /** isBold */
    public boolean method_10984() { return Boolean.TRUE.equals(negrita); }
    /** isItalic */
    public boolean method_10966() { return Boolean.TRUE.equals(cursiva); }
    /** isUnderlined */
    public boolean method_10965() { return Boolean.TRUE.equals(subrayado); }
    /** isStrikethrough */
    public boolean method_10986() { return Boolean.TRUE.equals(tachado); }
    /** isObfuscated */
    public boolean method_10987() { return Boolean.TRUE.equals(ofuscado); }
    /** getClickEvent */
    public class_2558 method_10970() { return clic; }
    /** getHoverEvent */
    public class_2568 method_10969() { return encima; }
    /** getFont */
    public class_2960 method_27708() { return fuente == null ? field_24359 : fuente; }
    /** isEmpty */
    public boolean method_10967() { return this.equals(field_24360); }

    /** withColor(TextColor) */
    public class_2583 method_27703(class_5251 c) {
        return new class_2583(c, negrita, cursiva, subrayado, tachado, ofuscado, clic, encima, fuente);
    }
    /** withColor(Formatting) */
    public class_2583 method_10977(class_124 f) {
        return method_27703(f == null ? null : class_5251.method_27718(f));
    }
    /** withColor(int rgb) */
    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }
    /** withBold */
    public class_2583 method_10982(Boolean b) {
        return new class_2583(color, b, cursiva, subrayado, tachado, ofuscado, clic, encima, fuente);
    }
    /** withItalic */
    public class_2583 method_10978(Boolean b) {
        return new class_2583(color, negrita, b, subrayado, tachado, ofuscado, clic, encima, fuente);
    }
    /** withUnderline */
    public class_2583 method_30938(Boolean b) {
        return new class_2583(color, negrita, cursiva, b, tachado, ofuscado, clic, encima, fuente);
    }
    /** withStrikethrough */
    public class_2583 method_36140(Boolean b) {
        return new class_2583(color, negrita, cursiva, subrayado, b, ofuscado, clic, encima, fuente);
    }
    /** withObfuscated */
    public class_2583 method_36141(Boolean b) {
        return new class_2583(color, negrita, cursiva, subrayado, tachado, b, clic, encima, fuente);
    }
    /** withClickEvent */
    public class_2583 method_10958(class_2558 e) {
        return new class_2583(color, negrita, cursiva, subrayado, tachado, ofuscado, e, encima, fuente);
    }
    /** withHoverEvent */
    public class_2583 method_10949(class_2568 e) {
        return new class_2583(color, negrita, cursiva, subrayado, tachado, ofuscado, clic, e, fuente);
    }
    /** withFont */
    public class_2583 method_27704(class_2960 f) {
        return new class_2583(color, negrita, cursiva, subrayado, tachado, ofuscado, clic, encima, f);
    }

    /** withFormatting(Formatting) */
    public class_2583 method_27706(class_124 f) {
        if (f == null) return this;
        switch (f) {
            case field_1067: return method_10982(true);
            case field_1056: return method_10978(true);
            case field_1073: return method_30938(true);
            case field_1055: return method_36140(true);
            case field_1051: return method_36141(true);
            case field_1070: return field_24360;
            default: return method_10977(f);
        }
    }

    /** withFormatting(Formatting...) */
    public class_2583 method_27707(class_124... fs) {
        class_2583 s = this;
        for (class_124 f : fs) s = s.method_27706(f);
        return s;
    }

    /** withParent: lo que este estilo no fija lo toma del padre. */
    public class_2583 method_27702(class_2583 p) {
        if (p == null || p == field_24360) return this;
        if (this == field_24360) return p;
        return new class_2583(color != null ? color : p.color, negrita != null ? negrita : p.negrita,
                cursiva != null ? cursiva : p.cursiva, subrayado != null ? subrayado : p.subrayado,
                tachado != null ? tachado : p.tachado, ofuscado != null ? ofuscado : p.ofuscado,
                clic != null ? clic : p.clic, encima != null ? encima : p.encima, fuente != null ? fuente : p.fuente);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_2583 s)) return false;
        return java.util.Objects.equals(color, s.color) && java.util.Objects.equals(negrita, s.negrita)
                && java.util.Objects.equals(cursiva, s.cursiva) && java.util.Objects.equals(subrayado, s.subrayado)
                && java.util.Objects.equals(tachado, s.tachado) && java.util.Objects.equals(ofuscado, s.ofuscado)
                && java.util.Objects.equals(clic, s.clic) && java.util.Objects.equals(encima, s.encima)
                && java.util.Objects.equals(fuente, s.fuente);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, negrita, cursiva, subrayado, tachado, ofuscado, clic, encima, fuente);
    }
}
