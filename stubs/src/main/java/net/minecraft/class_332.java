// Stand-in de Minecraft: class_332 (DrawContext). No pinta nada: apunta en listas públicas lo que
// cada fotograma dibuja (textos, rectángulos, ítems, texturas, ayudas), ya en coordenadas de
// pantalla (aplicada la pila de matrices) y sin lo que queda fuera del recorte (scissor).
package net.minecraft;

import org.joml.Vector3f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Nothing is rendered here, unlike the game's DrawContext, which sends vertices to the GPU. Each
 * draw call becomes a record in the public lists, with its box mapped through the matrix stack and
 * dropped when it misses the scissor rectangle on top of the stack.
 */
public class class_332 {

    /** Un texto dibujado: posición y ancho en pantalla, color ARGB. */
    public record Texto(String texto, int x, int y, int ancho, int alto, int color) {
        public int centroX() { return x + ancho / 2; }
        public int centroY() { return y + alto / 2; }
        @Override public String toString() {
            return String.format("texto (%d,%d) %dx%d #%08X \"%s\"", x, y, ancho, alto, color, texto);
        }
    }

    /** Un rectángulo relleno (fill, fillGradient). */
    public record Rect(int x1, int y1, int x2, int y2, int color) {
        @Override public String toString() {
            return String.format("rect (%d,%d)-(%d,%d) #%08X", x1, y1, x2, y2, color);
        }
    }

    /** Un ítem dibujado (con su texto de cantidad, si lo lleva). */
    public record Objeto(class_1799 pila, int x, int y, String cantidad) {
        @Override public String toString() {
            return String.format("item (%d,%d) %s%s", x, y, pila.method_7964().getString(),
                    cantidad == null ? "" : " [" + cantidad + "]");
        }
    }

    /** Una textura dibujada. */
    public record Textura(class_2960 id, int x, int y, int ancho, int alto) {
        @Override public String toString() {
            return String.format("textura (%d,%d) %dx%d %s", x, y, ancho, alto, id);
        }
    }

    /** Una ayuda emergente (tooltip). */
    public record Ayuda(List<String> lineas, int x, int y) {
        @Override public String toString() {
            return String.format("ayuda (%d,%d) %s", x, y, String.join(" / ", lineas));
        }
    }

    public final List<Texto> textos = new ArrayList<>();
    public final List<Rect> rects = new ArrayList<>();
    public final List<Objeto> objetos = new ArrayList<>();
    public final List<Textura> texturas = new ArrayList<>();
    public final List<Ayuda> ayudas = new ArrayList<>();

    private final class_310 cliente;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> recortes = new ArrayDeque<>();

    /**
     * The buffers argument is ignored, whereas the game's DrawContext draws into the vertex
     * consumers it is given; method_51450 returns the client's buffers instead.
     */
    public class_332(class_310 cliente, class_4597.class_4598 buffers) {
        this.cliente = cliente;
    }

    public class_332() {
        this(class_310.method_1551(), null);
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return cliente.method_22683().method_4486();
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return cliente.method_22683().method_4502();
    }

    /** getVertexConsumers */
    public class_4597.class_4598 method_51450() {
        return cliente.method_22940().method_23000();
    }

    /** draw: vacía los buffers (aquí nada). */
    public void method_51452() {
    }

    /** setShaderColor (no hace nada). */
    public void method_51422(float r, float g, float b, float a) {
    }

    /** enableScissor: en 1.21.1 el recorte va en coordenadas de pantalla, sin la pila de matrices
     *  (por eso Lienzo.recortar ya lo multiplica por su escala). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = {Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)};
        int[] p = recortes.peek();
        if (p != null) r = new int[]{Math.max(r[0], p[0]), Math.max(r[1], p[1]), Math.min(r[2], p[2]), Math.min(r[3], p[3])};
        recortes.push(r);
    }

    /** disableScissor */
    public void method_44380() {
        // An empty stack is silently ignored here, whereas the game's scissor stack throws an
        // IllegalStateException on underflow.
        if (!recortes.isEmpty()) recortes.pop();
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int[] r = caja(x1, y1, x2, y2);
        if (visible(r)) rects.add(new Rect(r[0], r[1], r[2], r[3], color));
    }

    /** fill con capa z */
    public void method_25292(int x1, int y1, int x2, int y2, int z, int color) {
        // The z value is dropped, whereas the game uses it as the depth of the filled rectangle.
        method_25294(x1, y1, x2, y2, color);
    }

    /** fillGradient: se apunta con el color de arriba. */
    public void method_25296(int x1, int y1, int x2, int y2, int arriba, int abajo) {
        // Unlike the game, which blends from the top color down to the bottom one, this keeps a
        // single flat color.
        method_25294(x1, y1, x2, y2, arriba);
    }

    /** drawBorder */
    public void method_49601(int x, int y, int w, int h, int color) {
        method_25294(x, y, x + w, y + 1, color);
        method_25294(x, y + h - 1, x + w, y + h, color);
        method_25294(x, y + 1, x + 1, y + h - 1, color);
        method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** drawTexture(id, x, y, w, h, u, v, regionW, regionH, texW, texH) */
    public void method_25293(class_2960 id, int x, int y, int w, int h, float u, float v,
                             int rw, int rh, int tw, int th) {
        // The u and v offsets and the region and texture sizes are ignored, so only the on-screen
        // box is recorded, whereas the game samples that region of the texture.
        textura(id, x, y, w, h);
    }

    /** drawTexture(id, x, y, u, v, w, h, texW, texH) */
    public void method_25290(class_2960 id, int x, int y, float u, float v, int w, int h, int tw, int th) {
        textura(id, x, y, w, h);
    }

    /** drawTexture(id, x, y, u, v, w, h) */
    public void method_25302(class_2960 id, int x, int y, int u, int v, int w, int h) {
        textura(id, x, y, w, h);
    }

    /** drawGuiTexture */
    public void method_52706(class_2960 id, int x, int y, int w, int h) {
        textura(id, x, y, w, h);
    }

    /** drawItem */
    public void method_51427(class_1799 pila, int x, int y) {
        objeto(pila, x, y, null);
    }

    /** drawItemWithoutEntity */
    public void method_51445(class_1799 pila, int x, int y) {
        objeto(pila, x, y, null);
    }

    /** drawItemInSlot(textRenderer, stack, x, y) */
    public void method_51431(class_327 tr, class_1799 pila, int x, int y) {
        // Only the count label is recorded, whereas the game's version also draws the durability
        // bar and the cooldown overlay.
        if (pila.method_7947() != 1) objeto(pila, x, y, String.valueOf(pila.method_7947()));
    }

    /** drawItemInSlot(textRenderer, stack, x, y, countOverride) */
    public void method_51432(class_327 tr, class_1799 pila, int x, int y, String cantidad) {
        objeto(pila, x, y, cantidad != null ? cantidad : pila.method_7947() != 1 ? String.valueOf(pila.method_7947()) : null);
    }

    /** drawText(String) */
    public int method_51433(class_327 tr, String s, int x, int y, int color, boolean sombra) {
        if (s == null) return 0;
        texto(class_124.method_539(s), x, y, tr.method_1727(s), conCodigo(s, color));
        return x + tr.method_1727(s) + (sombra ? 1 : 0);
    }

    /** drawText(Text) */
    public int method_51439(class_327 tr, class_2561 t, int x, int y, int color, boolean sombra) {
        return method_51430(tr, t.method_30937(), x, y, color, sombra);
    }

    /** drawText(OrderedText) */
    public int method_51430(class_327 tr, class_5481 t, int x, int y, int color, boolean sombra) {
        int ancho = tr.method_30880(t);
        Integer propio = class_5481.color(t);
        StringBuilder crudo = new StringBuilder();
        t.accept((i, st, cp) -> { crudo.appendCodePoint(cp); return true; });
        int c = propio != null ? (color & 0xFF000000) | propio : color;
        texto(class_5481.texto(t), x, y, ancho, conCodigo(crudo.toString(), c));
        return x + ancho + (sombra ? 1 : 0);
    }

    /** drawTextWithShadow(String) */
    public int method_25303(class_327 tr, String s, int x, int y, int color) {
        return method_51433(tr, s, x, y, color, true);
    }

    /** drawTextWithShadow(Text) */
    public int method_27535(class_327 tr, class_2561 t, int x, int y, int color) {
        return method_51439(tr, t, x, y, color, true);
    }

    /** drawTextWithShadow(OrderedText) */
    public int method_35720(class_327 tr, class_5481 t, int x, int y, int color) {
        return method_51430(tr, t, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(String) */
    public void method_25300(class_327 tr, String s, int cx, int y, int color) {
        method_51433(tr, s, cx - tr.method_1727(s) / 2, y, color, true);
    }

    /** drawCenteredTextWithShadow(Text) */
    public void method_27534(class_327 tr, class_2561 t, int cx, int y, int color) {
        class_5481 o = t.method_30937();
        method_51430(tr, o, cx - tr.method_30880(o) / 2, y, color, true);
    }

    /** drawCenteredTextWithShadow(OrderedText) */
    public void method_35719(class_327 tr, class_5481 o, int cx, int y, int color) {
        method_51430(tr, o, cx - tr.method_30880(o) / 2, y, color, true);
    }

    /** drawTextWrapped */
    public void method_51440(class_327 tr, class_5348 t, int x, int y, int ancho, int color) {
        for (class_5481 l : tr.method_1728(t, ancho)) {
            method_51430(tr, l, x, y, color, false);
            y += tr.field_2000;
        }
    }

    /** drawTooltip(Text) */
    public void method_51438(class_327 tr, class_2561 t, int x, int y) {
        ayuda(List.of(class_124.method_539(t.getString())), x, y);
    }

    /** drawTooltip(List<Text>) */
    public void method_51434(class_327 tr, List<class_2561> ls, int x, int y) {
        List<String> out = new ArrayList<>();
        for (class_2561 t : ls) out.add(class_124.method_539(t.getString()));
        ayuda(out, x, y);
    }

    /** drawOrderedTooltip */
    public void method_51447(class_327 tr, List<? extends class_5481> ls, int x, int y) {
        List<String> out = new ArrayList<>();
        for (class_5481 o : ls) out.add(class_5481.texto(o));
        ayuda(out, x, y);
    }

    /** Borra lo apuntado (solo del stand-in). */
    public void limpiar() {
        textos.clear();
        rects.clear();
        objetos.clear();
        texturas.clear();
        ayudas.clear();
    }

    // ------------------------------------------------------------------ apuntes

    /** Si el texto empieza con un código de color §x, ese color (con el alfa pedido). */
    private static int conCodigo(String s, int color) {
        if (s.length() < 2 || s.charAt(0) != '\u00a7') return color;
        class_124 f = class_124.method_544(s.charAt(1));
        return f != null && f.method_532() != null ? (color & 0xFF000000) | f.method_532() : color;
    }

    private void texto(String s, int x, int y, int ancho, int color) {
        int[] r = caja(x, y, x + ancho, y + 9);
        if (!s.isEmpty() && visible(r)) textos.add(new Texto(s, r[0], r[1], r[2] - r[0], r[3] - r[1], color));
    }

    private void textura(class_2960 id, int x, int y, int w, int h) {
        int[] r = caja(x, y, x + w, y + h);
        if (visible(r)) texturas.add(new Textura(id, r[0], r[1], r[2] - r[0], r[3] - r[1]));
    }

    private void objeto(class_1799 pila, int x, int y, String cantidad) {
        if (pila == null || pila.method_7960()) return;
        int[] r = caja(x, y, x + 16, y + 16);
        if (visible(r)) objetos.add(new Objeto(pila, r[0], r[1], cantidad));
    }

    private void ayuda(List<String> lineas, int x, int y) {
        int[] r = caja(x, y, x, y);
        ayudas.add(new Ayuda(lineas, r[0], r[1]));
    }

    /** Caja en coordenadas de pantalla, ordenada. */
    private int[] caja(int x1, int y1, int x2, int y2) {
        Vector3f a = matrices.aPantalla(x1, y1);
        Vector3f b = matrices.aPantalla(x2, y2);
        return new int[]{Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }

    private boolean visible(int[] r) {
        int[] p = recortes.peek();
        return p == null || (r[2] > p[0] && r[0] < p[2] && r[3] > p[1] && r[1] < p[3]);
    }
}
