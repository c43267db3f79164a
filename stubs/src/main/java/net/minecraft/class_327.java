// Stand-in de Minecraft: class_327 (TextRenderer). Mide a 6 px por carácter (los códigos § no
// ocupan) y 9 px de alto; parte líneas por palabras. No dibuja: eso lo apunta class_332.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class class_327 {
    /** Ancho fijo de cada carácter (solo del stand-in). */
    public static final int ANCHO_LETRA = 6;

    /** fontHeight */
    public final int field_2000 = 9;
    /** fonts: de id de fuente a su conjunto de glifos (objetivo del accessor AccesoFuente). */
    private final Function<class_2960, class_377> field_1997;
    /** validateAdvance */
    private final boolean field_39925;

    public class_327(Function<class_2960, class_377> fuentes, boolean validar) {
        this.field_1997 = fuentes;
        this.field_39925 = validar;
    }

    /** getWidth(String) */
    public int method_1727(String s) {
        if (s == null) return 0;
        String limpio = class_124.method_539(s);
        return limpio.codePointCount(0, limpio.length()) * ANCHO_LETRA;
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 t) {
        return t == null ? 0 : method_1727(t.getString());
    }

    /** getWidth(OrderedText) */
    public int method_30880(class_5481 o) {
        return o == null ? 0 : method_1727(class_5481.texto(o));
    }

    /** trimToWidth(String, int) */
    public String method_27523(String s, int ancho) {
        return method_27524(s, ancho, false);
    }

    /** trimToWidth(String, int, backwards): lo que cabe en el ancho, desde el principio o desde el final. */
    public String method_27524(String s, int ancho, boolean desdeElFinal) {
        if (s == null) return "";
        int[] cps = s.codePoints().toArray();
        int usado = 0;
        if (!desdeElFinal) {
            int i = 0;
            while (i < cps.length) {
                if (cps[i] == '\u00a7' && i + 1 < cps.length) { i += 2; continue; }
                if (usado + ANCHO_LETRA > ancho) break;
                usado += ANCHO_LETRA;
                i++;
            }
            return new String(cps, 0, i);
        }
        int i = cps.length;
        while (i > 0 && usado + ANCHO_LETRA <= ancho) {
            usado += ANCHO_LETRA;
            i--;
        }
        return new String(cps, i, cps.length - i);
    }

    /** trimToWidth(StringVisitable, int) */
    public class_5348 method_1714(class_5348 t, int ancho) {
        String s = method_27523(t.getString(), ancho);
        return () -> s;
    }

    /** wrapLines: parte por palabras (y por '\n') para que cada línea quepa en el ancho. */
    public List<class_5481> method_1728(class_5348 t, int ancho) {
        List<Integer> cps = new ArrayList<>();
        List<class_2583> estilos = new ArrayList<>();
        if (t instanceof class_2561 texto) {
            texto.method_30937().accept((i, st, cp) -> { cps.add(cp); estilos.add(st); return true; });
        } else {
            t.getString().codePoints().forEach(cp -> { cps.add(cp); estilos.add(class_2583.field_24360); });
        }
        List<class_5481> lineas = new ArrayList<>();
        int max = Math.max(1, ancho / ANCHO_LETRA);
        int inicio = 0;
        while (inicio < cps.size()) {
            int fin = inicio, ultimoEspacio = -1, visibles = 0;
            boolean salto = false;
            while (fin < cps.size()) {
                int cp = cps.get(fin);
                if (cp == '\n') { salto = true; break; }
                if (cp == '\u00a7' && fin + 1 < cps.size()) { fin += 2; continue; }
                if (visibles == max) break;
                if (cp == ' ') ultimoEspacio = fin;
                visibles++;
                fin++;
            }
            int corte = fin;
            int siguiente = fin;
            if (salto) {
                siguiente = fin + 1;
            } else if (fin < cps.size()) {
                if (cps.get(fin) == ' ') siguiente = fin + 1;
                else if (ultimoEspacio > inicio) { corte = ultimoEspacio; siguiente = ultimoEspacio + 1; }
            }
            lineas.add(trozo(cps, estilos, inicio, corte));
            inicio = siguiente;
            if (salto && inicio == cps.size()) lineas.add(class_5481.field_26385);
        }
        if (lineas.isEmpty()) lineas.add(class_5481.field_26385);
        return lineas;
    }

    /** draw(String, x, y, color, shadow, matrix, vertexConsumers, layerType, backgroundColor, light): sin dibujo;
     *  en unos buffers Immediate apunta el texto y su sitio respecto a la cámara (la traslación de la matriz). */
    public int method_27521(String s, float x, float y, int color, boolean sombra, org.joml.Matrix4f matriz,
                            class_4597 buffers, class_6415 capa, int fondo, int luz) {
        if (buffers instanceof class_4597.class_4598 b) b.textos.add(String.format(java.util.Locale.ROOT,
                "mundo (%+.1f,%+.1f,%+.1f desde la cámara) #%08X \"%s\"", matriz.m30(), matriz.m31(), matriz.m32(), color, s));
        return (int) x + method_1727(s) + (sombra ? 1 : 0);
    }

    /** TextRenderer.TextLayerType */
    public enum class_6415 {
        /** NORMAL, SEE_THROUGH, POLYGON_OFFSET */
        field_33993, field_33994, field_33995
    }

    /** isRightToLeft */
    public boolean method_1726() {
        return false;
    }

    private static class_5481 trozo(List<Integer> cps, List<class_2583> estilos, int desde, int hasta) {
        List<Integer> c = new ArrayList<>(cps.subList(desde, hasta));
        List<class_2583> e = new ArrayList<>(estilos.subList(desde, hasta));
        return v -> {
            for (int i = 0; i < c.size(); i++) if (!v.accept(i, e.get(i), c.get(i))) return false;
            return true;
        };
    }
}
