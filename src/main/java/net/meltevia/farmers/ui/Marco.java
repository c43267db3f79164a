package net.meltevia.farmers.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Marco común de los menús: panel con borde y sombra, cabecera con el escudo de
 * MelteVia, pestañas de morral, caja de sección y marca de agua. Toda pantalla
 * pinta el mismo marco y solo varía lo de dentro.
 */
public final class Marco {
    private Marco() {}

    /** Escudo de MelteVia (marca de agua y cabecera de los menús). */
    public static final class_2960 ESCUDO =
            class_2960.method_60655("meltevia", "textures/gui/watermark.png");

    /** Alto fijo de las pestañas de morral. */
    public static final int PESTANA_H = 22;

    // Puntas redondeadas (anchura de cada escalón por fila desde el borde).
    private static final int[] ESQUINA = {3, 1, 0};

    // Colores del tema (se recalculan al cambiar el tema).
    public static int PANEL;
    public static int BORDE;
    public static int ORO;
    public static int ORO_OSCURO;
    public static int DIVISOR;
    public static int TITULO;
    public static int PESTANA;
    public static int PESTANA_ENCIMA;
    public static int PLATA;
    public static int PISTA;

    static {
        colores();
        // The fields are reassigned on every theme change, so read them when drawing instead of
        // caching them.
        Tema.alCambiar(Marco::colores);
    }

    private static void colores() {
        // Fondos con Tema.fondo, resaltes con Tema.secundario, texto con Tema.texto.
        PANEL = Tema.fondo(0xF0141110);
        BORDE = Tema.fondo(0xFF3A3632);
        ORO = Tema.secundario(0xFFF2C14E);
        ORO_OSCURO = Tema.secundario(0xFFB8862B);
        DIVISOR = Tema.secundario(0x55B8862B);
        TITULO = Tema.texto(0xFFECE6DE);
        PESTANA = Tema.fondo(0xF0100D0C);
        PESTANA_ENCIMA = Tema.fondo(0xF01C1815);
        PLATA = Tema.texto(0xFFC7CCD6);
        PISTA = Tema.texto(0xFF8A8A93);
    }

    /** Rectángulo con las esquinas redondeadas por escalones. */
    public static void redondo(class_332 g, int x1, int y1, int x2, int y2, int color) {
        // ESQUINA has 3 rows, so 3 rows are stepped at the top and 3 at the bottom. Shapes shorter
        // than 6px overlap.
        int k = ESQUINA.length;
        g.method_25294(x1, y1 + k, x2, y2 - k, color);
        for (int i = 0; i < k; i++) {
            int s = ESQUINA[i];
            g.method_25294(x1 + s, y1 + i, x2 - s, y1 + i + 1, color);
            g.method_25294(x1 + s, y2 - i - 1, x2 - s, y2 - i, color);
        }
    }

    /** Redondeo de la pestaña: solo las puntas de ARRIBA (la de abajo pega). */
    public static void redondoArriba(class_332 g, int x1, int y1, int x2, int y2, int color) {
        g.method_25294(x1, y1 + 2, x2, y2, color);
        g.method_25294(x1 + 2, y1, x2 - 2, y1 + 1, color);
        g.method_25294(x1 + 1, y1 + 1, x2 - 1, y1 + 2, color);
    }

    /** Escudo de MelteVia pintado de un tirón (alpha personalizable). */
    public static void escudo(class_332 g, int x, int y, int w, int h, float alpha) {
        RenderSystem.enableBlend();
        // The shader colour is only touched below full alpha, and it is reset right after so later
        // draws are not faded. Blending stays enabled.
        if (alpha < 1f) RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        g.method_25293(ESCUDO, x, y, w, h, 0.0F, 0.0F, 256, 256, 256, 256);
        if (alpha < 1f) RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** Ventana del menú: sombra, borde, fondo y escudos tenues en mosaico. */
    public static void ventana(class_332 g, int x, int y, int w, int h) {
        // Draw order matters: shadow, then border, then fill, each one covering the one before.
        redondo(g, x + 2, y + 4, x + w + 2, y + h + 4, 0x55000000); // sombra
        redondo(g, x - 1, y - 1, x + w + 1, y + h + 1, BORDE); // borde
        redondo(g, x, y, x + w, y + h, PANEL); // fondo
        // Brillo arriba.
        g.method_25294(x + 3, y + 1, x + w - 3, y + 2, 0x17FFFFFF);
        // A partir de aquí el mosaico va recortado a la ventana para que nada se salga.
        g.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
        // Escudos en mosaico al 3% de opacidad, con las filas alternas desplazadas.
        int step = 48, size = 30;
        boolean alt = false;
        // Start one cell before the window so the offset rows still cover the left and top edges.
        // Each 30px shield is centred in a 48px cell with a 9px inset.
        for (int py = y - 4; py < y + h; py += step) {
            for (int px = x - step + (alt ? step / 2 : 0); px < x + w; px += step) {
                escudo(g, px + (step - size) / 2, py + (step - size) / 2, size, size, 0.03f);
            }
            alt = !alt;
        }
        g.method_44380();
    }

    /** Cabecera del menú: escudo + título + divisor. Devuelve el final del título. */
    public static int cabecera(class_332 g, class_327 f, int x, int y, int w, int h, String titulo) {
        // The shield is at most 15px and leaves 3px above and below.
        int es = Math.min(15, h - 6);
        escudo(g, x + 7, y + (h - es) / 2, es, es, 1f);
        int tx = x + 7 + es + 5;
        // Vertical centring assumes 8px-tall text.
        g.method_51433(f, titulo, tx, y + (h - 8) / 2, TITULO, true);
        g.method_25294(x + 3, y + h - 1, x + w - 3, y + h, DIVISOR);
        return tx + f.method_1727(titulo);
    }

    /** Pestañas de morral que asoman por ENCIMA del panel con redondeo de puntas.
     *  Se encogen por niveles (menos margen, sin aviso, nombre corto) hasta caber en
     *  el ancho {@code derecha}; si ni así caben, se reparten el ancho. Guarda sus
     *  rectángulos para el clic y devuelve el final de la última. */
    public static int pestanas(class_332 g, class_327 f, int x, int y, int derecha,
                               String[] nombres, String[] pistas, int[] avisos, int actual,
                               int mx, int my) {
        int top = y - PESTANA_H;
        // La bandeja deja sitio a la derecha para los botones de la cabecera del panel.
        int margenBandeja = PestanasMod.anchoPestanas() + 6;
        int disponible = derecha - margenBandeja;
        int nivel = 0;
        int total = 0;
        // Levels 0–4 shrink the labels step by step. Stop at the first level that fits. If none
        // fits, the loop leaves nivel at 5, which is clamped back to 4 below.
        for (; nivel <= 4; nivel++) {
            // Start at -3 because there is a 3px gap between tabs but none after the last one.
            total = -3;
            for (int i = 0; i < nombres.length; i++) {
                total += f.method_1727(texto(nombres[i], pistas[i], avisos[i], i == actual, nivel))
                        + margen(nivel) + 3;
            }
            if (total <= disponible) break;
        }
        nivel = Math.min(nivel, 4);
        int fijo = 0; // >0 cuando ni el mínimo basta: reparto del ancho entre todas
        if (total > disponible) {
            // Split the width evenly, allowing for the gaps, with a floor of 14. Example:
            // disponible 200 and 5 tabs gives (203 / 5) - 3 = 37 each.
            fijo = Math.max(14, (disponible + 3) / Math.max(1, nombres.length) - 3);
        }
        int tx = x;
        // Set before painting so that pestanaEn only sees this frame's tabs. pistas and avisos are
        // read at the same index as nombres, so they must be at least as long.
        cuantas = nombres.length;
        for (int i = 0; i < nombres.length; i++) {
            boolean sel = i == actual;
            String texto = texto(nombres[i], pistas[i], avisos[i], sel, nivel);
            // Leaves 2px of padding on each side inside the fixed width.
            if (fijo > 0) texto = Pintor.recortar(f, texto, fijo - 4);
            int tw = f.method_1727(texto);
            int ancho = fijo > 0 ? fijo : tw + margen(nivel);
            // Inclusive bounds, the same as the click test in pestanaEn.
            boolean encima = mx >= tx && mx <= tx + ancho && my >= top && my <= y;
            // Borde + fondo redondeados; la seleccionada baja 2px y se funde con el panel.
            redondoArriba(g, tx - 1, top - 1, tx + ancho + 1, y, BORDE);
            // Painted after the border so the fill covers its inside. The selected tab reaches y +
            // 2 so it merges into the panel below.
            redondoArriba(g, tx, top, tx + ancho, sel ? y + 2 : y,
                    sel ? PANEL : (encima ? PESTANA_ENCIMA : PESTANA));
            if (sel) {
                // Barra corta de acento, a 3px de cada punta.
                g.method_25294(tx + 3, y - 4, tx + ancho - 3, y - 2, ORO);
            }
            int color = sel ? TITULO : (avisos[i] > 0 ? Tema.texto(0xFFCFC7B8) : Tema.texto(0xFF867F78));
            g.method_51433(f, texto, tx + (ancho - tw) / 2, top + 7, color, false);
            if (avisos[i] > 0 && !sel) {
                int px = tx + ancho - 6, py2 = top + 4; // puntito de aviso
                g.method_25294(px - 1, py2 - 1, px + 4, py2 + 4, ORO);
            }
            rectsUlt[i * 4] = tx;
            rectsUlt[i * 4 + 1] = top;
            rectsUlt[i * 4 + 2] = tx + ancho;
            rectsUlt[i * 4 + 3] = y;
            tx += ancho + 3;
        }
        // Drops the trailing gap. With no names this returns x - 3.
        return tx - 3;
    }

    /** Rectángulos de clic de las últimas pestañas pintadas (hasta 12).
     *  {x1,y1,x2,y2} por pestaña, en orden. */
    private static final int[] rectsUlt = new int[12 * 4];
    /**
     * Number of valid entries in rectsUlt. Entries past it are stale.
     */
    private static int cuantas;

    /** Índice de la pestaña bajo el punto, o -1. */
    public static int pestanaEn(double mx, double my) {
        // Uses the rectangles from the last pestanas call, not the current layout.
        for (int i = 0; i < cuantas; i++) {
            if (mx >= rectsUlt[i * 4] && mx <= rectsUlt[i * 4 + 2]
                    && my >= rectsUlt[i * 4 + 1] && my <= rectsUlt[i * 4 + 3]) return i;
        }
        return -1;
    }

    /**
     * After this call, pestanaEn returns -1 until the tabs are painted again.
     */
    public static void olvidarPestanas() {
        cuantas = 0;
    }

    /** Etiqueta por nivel: el aviso solo en los niveles 0 y 1, el nombre corto desde el 4. */
    private static String texto(String nombre, String pista, int aviso, boolean sel, int nivel) {
        String t = nivel >= 4 ? pista : nombre;
        // A selected tab never shows its count. Level 0 puts two spaces before the bracket.
        if (aviso > 0 && !sel && nivel < 2) t += (nivel == 0 ? "  (" : " (") + aviso + ")";
        return t;
    }

    private static int margen(int nivel) {
        return switch (nivel) {
            case 0 -> 18;
            case 1 -> 12;
            case 2 -> 10;
            default -> 8;
        };
    }

    /** ¿Cabe la marca de esa medida en esa esquina sin tapar la caja indicada?
     *  La marca se esconde entera cuando no cabe: nunca recortada. */
    public static boolean caberMarca(class_327 f, int ancho, int alto,
                                     int x, int y, int w, int h) {
        int base = Math.min(ancho, alto);
        // Side of the mark is 10% of the shorter screen edge, kept within 16–46. Example: 300
        // gives 30, escala about 1.07, margen 7.
        int lado = Math.max(16, Math.min(46, Math.round(base * 0.10f)));
        float escala = lado / 28f;
        int margen = Math.max(6, lado / 4);
        // This must use the same math as marcaEsquina, or the check will not match what gets
        // drawn.
        int anchoBloque = Math.max(lado, Math.round(f.method_1727("MelteVia") * escala));
        int altoBloque = lado + Math.round(9f * escala) + Math.max(1, Math.round(2f * escala));
        // The mark fits if it is to the right of the box with 4px to spare, or below it with 6px
        // to spare.
        return ancho - margen - anchoBloque >= x + w + 4
                || alto - margen - altoBloque >= y + h + 6;
    }

    /** Marca de agua de la esquina inferior derecha: escudo pequeño + «MelteVia»
     *  en el color ORO del tema, solo si cabe sin tapar la caja indicada. */
    public static void marcaEsquina(class_332 g, class_327 f, int ancho, int alto, int x, int y, int w, int h) {
        if (!caberMarca(f, ancho, alto, x, y, w, h)) return;
        marcaEsquina(g, f, ancho, alto);
    }

    private static void marcaEsquina(class_332 g, class_327 f, int ancho, int alto) {
        int base = Math.min(ancho, alto);
        int lado = Math.max(16, Math.min(46, Math.round(base * 0.10f)));
        float escala = lado / 28f;
        int margen = Math.max(6, lado / 4);
        String texto = "MelteVia";
        int anchoTexto = Math.round(f.method_1727(texto) * escala);
        int altoTexto = Math.round(9f * escala);
        int anchoBloque = Math.max(lado, anchoTexto);
        int cx = ancho - margen - anchoBloque / 2;
        int ty = alto - margen - altoTexto;
        int ly = ty - Math.max(1, Math.round(2f * escala)) - lado;
        escudo(g, cx - lado / 2, ly, lado, lado, 1f);
        // Scale around the text origin so the label shrinks or grows in place. The push and pop
        // must stay paired.
        class_4587 pila = g.method_51448();
        pila.method_22903();
        pila.method_46416(cx, ty, 0.0F);
        pila.method_22905(escala, escala, 1f);
        // Draw at negative half width so the text is centred on cx.
        g.method_51433(f, texto, Math.round(-f.method_1727(texto) / 2f), 0, ORO, true);
        pila.method_22909();
    }

    /** Caja de sección con borde (resaltable al hacer hover/seleccionar). */
    public static void caja(class_332 g, int x, int y, int w, int h, boolean resaltada) {
        redondo(g, x - 1, y - 1, x + w + 1, y + h + 1, resaltada ? ORO : BORDE);
        redondo(g, x, y, x + w, y + h, 0x99000000);
    }

    /** Título de menú con sombra. */
    public static void titulo(class_332 g, class_327 f, class_2561 t, int x, int y) {
        g.method_51439(f, t, x, y, TITULO, true);
    }
}
