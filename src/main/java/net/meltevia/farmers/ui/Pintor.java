/*
 * Stateless 2D drawing helpers in which every shape, from borders to the 9×9 icons, is built from
 * rect. The calls take x, y, width, height and ARGB colours. rect skips non-positive sizes, so
 * callers can pass computed widths, such as a bar fill of 0, without checking them. The text
 * helpers measure with the font they are given to place a string left, centred or right. recortar,
 * miles and corto turn strings and numbers into labels that fit a width or read compactly.
 */
package net.meltevia.farmers.ui;

import net.minecraft.class_327;
import net.minecraft.class_332;

// Ayudas de dibujo 2D de todas las pantallas de la mod.
// Las medidas son siempre x, y, ancho y alto; los colores, ARGB.
public final class Pintor {

    private Pintor() {}

    /** Rectángulo relleno. */
    public static void rect(class_332 g, int x, int y, int w, int h, int color) {
        // Zero or negative sizes draw nothing. The fill call takes two corners, so x + w and y + h
        // are the exclusive far edges.
        if (w > 0 && h > 0) {
            g.method_25294(x, y, x + w, y + h, color);
        }
    }

    /** Contorno de 1 px. */
    public static void borde(class_332 g, int x, int y, int w, int h, int color) {
        // The top and bottom rows span the full width. The side columns start at y + 1 and are h -
        // 2 tall, so the corners are not painted twice. When h is 2 or less, the side heights are
        // 0 or less and rect skips them.
        rect(g, x, y, w, 1, color);
        rect(g, x, y + h - 1, w, 1, color);
        rect(g, x, y + 1, 1, h - 2, color);
        rect(g, x + w - 1, y + 1, 1, h - 2, color);
    }

    /** Panel: relleno con contorno. */
    public static void panel(class_332 g, int x, int y, int w, int h, int fondo, int borde) {
        rect(g, x, y, w, h, fondo);
        borde(g, x, y, w, h, borde);
    }

    /** Escuadras en las cuatro esquinas, de {@code largo} px por lado. */
    public static void esquinas(class_332 g, int x, int y, int w, int h, int largo, int color) {
        // The arm length is capped at half the shorter side so that opposite arms never overlap:
        // with w=10, h=6 and largo=8, each arm is 3 px.
        int l = Math.min(largo, Math.min(w, h) / 2);
        rect(g, x, y, l, 1, color);
        rect(g, x, y, 1, l, color);
        rect(g, x + w - l, y, l, 1, color);
        rect(g, x + w - 1, y, 1, l, color);
        rect(g, x, y + h - 1, l, 1, color);
        rect(g, x, y + h - l, 1, l, color);
        rect(g, x + w - l, y + h - 1, l, 1, color);
        rect(g, x + w - 1, y + h - l, 1, l, color);
    }

    public static void texto(class_332 g, class_327 f, String s, int x, int y, int color) {
        g.method_51433(f, s, x, y, color, false);
    }

    public static void textoCentro(class_332 g, class_327 f, String s, int cx, int y, int color) {
        // Subtracts half the measured width. Integer division puts an odd-width text half a pixel
        // to the left.
        g.method_51433(f, s, cx - f.method_1727(s) / 2, y, color, false);
    }

    public static void textoDerecha(class_332 g, class_327 f, String s, int derecha, int y, int color) {
        // The text ends exactly at derecha.
        g.method_51433(f, s, derecha - f.method_1727(s), y, color, false);
    }

    /** El texto, o su principio con puntos suspensivos si no cabe en el ancho. */
    public static String recortar(class_327 f, String s, int ancho) {
        if (s == null) {
            return "";
        }
        if (f.method_1727(s) <= ancho) {
            return s;
        }
        // The prefix must leave room for the ellipsis. If ancho is narrower than the ellipsis, max
        // goes negative, the loop runs down to n=0, and the result is just "…".
        int max = ancho - f.method_1727("…");
        int n = s.length();
        // Removes one character at a time from the end and measures each prefix again until it
        // fits.
        while (n > 0 && f.method_1727(s.substring(0, n)) > max) {
            n--;
        }
        // Trailing spaces are stripped so the ellipsis sits against the last visible character.
        return s.substring(0, n).stripTrailing() + "…";
    }

    /** Número con puntos de miles: 12.345. */
    public static String miles(long n) {
        String s = Long.toString(Math.abs(n));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Puts a dot before each digit whose remaining digit count is a multiple of 3. For
            // "12345", the dot goes before index 2 (3 digits remain), giving 12.345. The sign is
            // added back afterwards.
            if (i > 0 && (s.length() - i) % 3 == 0) {
                b.append('.');
            }
            b.append(s.charAt(i));
        }
        return (n < 0 ? "-" : "") + b;
    }

    /** Número corto: 950, 1,2k, 34k, 1,5M. */
    public static String corto(long n) {
        long a = Math.abs(n);
        if (a < 1000) {
            return Long.toString(n);
        }
        String[] sufijos = {"k", "M", "B"};
        double v = n;
        int i = -1;
        // Divides by 1000 until the value is below 1000 or the last suffix is reached: 1_500_000
        // gives 1500 with k, then 1.5 with M. Larger values stay in B, so 5e12 shows as 5000B.
        while (Math.abs(v) >= 1000 && i < sufijos.length - 1) {
            v /= 1000;
            i++;
        }
        // Only values below 10 that are not whole get one decimal. It is truncated, not rounded,
        // and uses a comma: 1_250_000 gives 1,2M, 2000 gives 2k, and 34_567 gives 34k.
        String s = Math.abs(v) < 10 && v != Math.floor(v)
                ? String.format(java.util.Locale.ROOT, "%.1f", Math.floor(v * 10) / 10).replace('.', ',')
                : Long.toString((long) v);
        return s + sufijos[i];
    }

    /**
     * Barra de progreso (0..1) sobre una pista oscura; {@code marcas} la divide en ese número de
     * tramos (0 = sin marcas).
     */
    public static void barra(class_332 g, int x, int y, int w, int h, float progreso, int color, int marcas) {
        rect(g, x, y, w, h, Tema.RANURA);
        // Progress is clamped to 0..1 and rounded to whole pixels: w=100 with 0.456 fills 46 px.
        int lleno = Math.round(w * Math.max(0f, Math.min(1f, progreso)));
        rect(g, x, y, lleno, h, color);
        // Draws marcas - 1 separators at x + w*i/marcas. For marcas=4 and w=100 they fall at
        // offsets 25, 50 and 75; 0 or 1 draws none.
        for (int i = 1; i < marcas; i++) {
            rect(g, x + w * i / marcas, y, 1, h, Tema.alfa(Tema.FONDO, 0.6f));
        }
    }

    /** Hueco de inventario; con {@code borde} 0 no lleva contorno. */
    public static void ranura(class_332 g, int x, int y, int lado, int borde) {
        rect(g, x, y, lado, lado, Tema.RANURA);
        // Here borde is a colour; the value 0 means no outline.
        if (borde != 0) {
            borde(g, x, y, lado, lado, borde);
        }
    }

    // Iconos de 9×9 px hechos con rectángulos.

    public static void iconoCerrar(class_332 g, int x, int y, int color) {
        // Two 7-pixel diagonals, from (1,1) to (7,7) and from (7,1) to (1,7), cross into an X.
        for (int i = 0; i < 7; i++) {
            rect(g, x + 1 + i, y + 1 + i, 1, 1, color);
            rect(g, x + 7 - i, y + 1 + i, 1, 1, color);
        }
    }

    public static void iconoCheck(class_332 g, int x, int y, int color) {
        // A short descending stroke of 2-px steps from (1,4) to (3,6), then a rising stroke from
        // (4,6) up to (8,2).
        for (int i = 0; i < 3; i++) {
            rect(g, x + 1 + i, y + 4 + i, 2, 1, color);
        }
        for (int i = 0; i < 5; i++) {
            rect(g, x + 4 + i, y + 6 - i, 2, 1, color);
        }
    }

    public static void iconoCuadricula(class_332 g, int x, int y, int color) {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // Four 4×4 squares with 1 px gaps fill the 9×9 cell.
                rect(g, x + i * 5, y + j * 5, 4, 4, color);
            }
        }
    }

    public static void iconoLista(class_332 g, int x, int y, int color) {
        for (int i = 0; i < 3; i++) {
            // Three rows at y+1, y+4 and y+7, each a 2×2 bullet followed by a 6-px bar.
            rect(g, x, y + 1 + i * 3, 2, 2, color);
            rect(g, x + 3, y + 1 + i * 3, 6, 2, color);
        }
    }

    public static void iconoLupa(class_332 g, int x, int y, int color) {
        // A 6×6 ring forms the lens. Two 2×2 steps run diagonally from it toward the bottom-right
        // corner as the handle.
        borde(g, x, y, 6, 6, color);
        rect(g, x + 5, y + 5, 2, 2, color);
        rect(g, x + 7, y + 7, 2, 2, color);
    }

    public static void iconoRecargar(class_332 g, int x, int y, int color) {
        // A square ring with cut corners, plus a small hook at the top right as the arrow head.
        rect(g, x + 2, y + 1, 5, 1, color);
        rect(g, x + 1, y + 2, 1, 5, color);
        rect(g, x + 7, y + 2, 1, 5, color);
        rect(g, x + 2, y + 7, 5, 1, color);
        rect(g, x + 6, y, 1, 3, color);
        rect(g, x + 7, y + 1, 2, 1, color);
    }

    public static void iconoExterno(class_332 g, int x, int y, int color) {
        // A 7×7 box shifted 2 px down. A bracket at the top right and a 4-pixel diagonal from
        // (4,4) to (7,1) form the arrow.
        borde(g, x, y + 2, 7, 7, color);
        rect(g, x + 5, y, 4, 1, color);
        rect(g, x + 8, y, 1, 4, color);
        for (int i = 0; i < 4; i++) {
            rect(g, x + 4 + i, y + 4 - i, 1, 1, color);
        }
    }

    /** "A+" o "A−" del tamaño de letra. */
    public static void iconoTamano(class_332 g, int x, int y, boolean mas, int color) {
        // Two verticals with a top and a middle bar draw the A. The bar at y+3 beside it is the
        // minus, and the vertical at x+7 turns it into a plus.
        rect(g, x + 1, y + 1, 1, 6, color);
        rect(g, x + 4, y + 1, 1, 6, color);
        rect(g, x + 2, y, 2, 1, color);
        rect(g, x + 2, y + 3, 2, 1, color);
        rect(g, x + 6, y + 3, 3, 1, color);
        if (mas) {
            rect(g, x + 7, y + 2, 1, 3, color);
        }
    }
}
