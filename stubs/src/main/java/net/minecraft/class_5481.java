// Stand-in de Minecraft: class_5481 (OrderedText): recorre los caracteres con su estilo.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface class_5481 {
    /** EMPTY */
    class_5481 field_26385 = v -> true;

    boolean accept(class_5224 visitante);

    /** Texto plano de un OrderedText, sin códigos § (solo del stand-in). */
    static String texto(class_5481 o) {
        StringBuilder sb = new StringBuilder();
        o.accept((i, s, c) -> { sb.appendCodePoint(c); return true; });
        return class_124.method_539(sb.toString());
    }

    /** Color del primer carácter con color, o null (solo del stand-in). */
    static Integer color(class_5481 o) {
        Integer[] c = {null};
        o.accept((i, s, cp) -> {
            if (s.method_10973() != null) { c[0] = s.method_10973().method_27716(); return false; }
            return true;
        });
        return c[0];
    }

    /** El árbol de un Text aplanado en trozos con su estilo heredado. */
    static class_5481 de(class_2561 t) {
        List<Object[]> trozos = new ArrayList<>();
        aplanar(t, class_2583.field_24360, trozos);
        // Unlike Minecraft, § codes here pass through as plain characters instead of changing the
        // style of what follows.
        return v -> {
            int i = 0;
            for (Object[] tr : trozos) {
                String s = (String) tr[0];
                class_2583 st = (class_2583) tr[1];
                for (int k = 0; k < s.length(); ) {
                    int cp = s.codePointAt(k);
                    if (!v.accept(i++, st, cp)) return false;
                    k += Character.charCount(cp);
                }
            }
            return true;
        };
    }

    /** Un trozo de texto con un solo estilo. */
    static class_5481 de(String s, class_2583 estilo) {
        return v -> {
            int i = 0;
            for (int k = 0; k < s.length(); ) {
                int cp = s.codePointAt(k);
                if (!v.accept(i++, estilo, cp)) return false;
                k += Character.charCount(cp);
            }
            return true;
        };
    }

    private static void aplanar(class_2561 t, class_2583 padre, List<Object[]> out) {
        class_2583 st = t.method_10866().method_27702(padre);
        String s = t.method_10851().texto();
        if (!s.isEmpty()) out.add(new Object[]{s, st});
        for (class_2561 h : t.method_10855()) aplanar(h, st, out);
    }
}
