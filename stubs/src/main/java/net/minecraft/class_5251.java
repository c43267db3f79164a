// Stand-in de Minecraft: class_5251 (TextColor).
package net.minecraft;

public class class_5251 {
    private final int rgb;
    private final String nombre;

    public class_5251(int rgb, String nombre) {
        this.rgb = rgb & 0xFFFFFF;
        this.nombre = nombre;
    }

    /** fromRgb */
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb, null);
    }

    /** fromFormatting */
    public static class_5251 method_27718(class_124 f) {
        Integer c = f.method_532();
        return c == null ? null : new class_5251(c, f.method_537());
    }

    /** getRgb */
    public int method_27716() {
        return rgb;
    }

    /** getName */
    public String method_27721() {
        return nombre != null ? nombre : String.format("#%06X", rgb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5251 c && c.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        return method_27721();
    }
}
