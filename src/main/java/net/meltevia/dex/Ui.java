package net.meltevia.dex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Paleta y helpers de dibujo del DEX.
 *
 * <p>Los colores se leen del {@link Tema} compartido por todo el mod y se recargan cuando
 * el tema cambia. Los nombres {@code VIOLET*} se conservan como alias del color de acento
 * del tema.</p>
 */
final class Ui {

    // Tonos neutros — siguen al tema.
    static int BG, CARD, CARD2, CARD3, LINE, LINE2;
    // ALIAS del tema: "violeta" heredado, hoy el color de acento del tema.
    static int VIOLET, VIOLET_HOVER, VIOLET_DARK, ON_ACCENT;
    // Escala de prioridad (amarillo / rojo vivo).
    static int YELLOW, RED;
    // Texto en tres niveles de énfasis.
    static int TEXT, TEXT2, TEXT3;
    /**
     * Fixed value that recargar() never touches, so success green stays the same under every
     * theme.
     */
    static final int GREEN = 0xFF3DDC84; // Verde de éxito / valor máximo.

    /** Logo de BloodDex usado como sello y marca de agua. */
    private static final class_2960 CREST =
            class_2960.method_60655("meltevia", "textures/gui/watermark.png");

    static { recargar(); Tema.alCambiar(Ui::recargar); }

    /** Vuelca la paleta desde el Tema vivo (arranque y cada cambio de tema). */
    private static void recargar() {
        // Runs once at class load and again on every theme change, which is why these fields are
        // not final: draws always read the current theme.
        BG = Tema.FONDO;
        CARD = Tema.PANEL;
        CARD2 = Tema.PANEL_2;
        CARD3 = Tema.PANEL_3;
        LINE = Tema.LINEA;
        LINE2 = Tema.LINEA_2;
        // El "violeta" del DEX = acento rojo de tema, con hover amarillo.
        VIOLET = Tema.ROJO;
        VIOLET_HOVER = Tema.AMARILLO;
        // VIOLET_DARK and ON_ACCENT are derived through Tema from fixed base colours, so they are
        // recomputed on every reload rather than cached.
        VIOLET_DARK = Tema.principal(0xFF2A0C0C);
        ON_ACCENT = Tema.sobre(Tema.ROJO, 0xFFFFF4F4);
        YELLOW = Tema.AMARILLO;
        RED = Tema.ROJO_VIVO;
        TEXT = Tema.TEXTO;
        TEXT2 = Tema.TEXTO_2;
        TEXT3 = Tema.TEXTO_3;
    }

    /**
     * Static helpers only; never instantiated.
     */
    private Ui() {}

    /** Aplica una transparencia (0-255) a un RGB. */
    static int alpha(int rgb, int a) { return (a << 24) | (rgb & 0x00FFFFFF); }

    /** Interpola linealmente entre dos RGB (resultado opaco). */
    static int mix(int a, int b, float t) {
        // The alpha of both inputs is dropped and the result is always opaque; t is not clamped.
        // Example: mix(black, white, 0.5f) gives 255*0.5=127.5, truncated to 127, so 0xFF7F7F7F.
        int ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }

    /** Rectángulo con esquinas redondeadas; los menores de 8px se rellenan rectos. */
    static void round(class_332 g, int x, int y, int w, int h, int color) {
        // Either side under 8px falls back to a plain rectangle.
        if (w >= 8 && h >= 8) Marco.redondo(g, x, y, x + w, y + h, color);
        else g.method_25294(x, y, x + w, y + h, color);
    }

    static void outline(class_332 g, int x, int y, int w, int h, int color) {
        Pintor.borde(g, x, y, w, h, color);
    }

    /** Marco HUD en las esquinas del panel. */
    static void corners(class_332 g, int x, int y, int w, int h, int len, int color) {
        Pintor.esquinas(g, x, y, w, h, len, color);
    }

    /** Dibuja el logo completo con una sola transparencia. */
    static void crest(class_332 g, int x, int y, int size, float opacity) {
        // The opacity set here is reset to 1 before blending is turned off, so later draws do not
        // inherit the fade.
        RenderSystem.enableBlend();
        g.method_51422(1f, 1f, 1f, opacity);
        // The whole 256x256 texture is scaled into a size×size square.
        g.method_25293(CREST, x, y, size, size, 0f, 0f, 256, 256, 256, 256);
        g.method_51422(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** Marca de agua en la esquina inferior derecha, casi transparente y limitada a 170px. */
    static void watermark(class_332 g, int x, int y, int w, int h) {
        // Two fifths of the panel height, capped at 170: h=300 gives 120, and h=500 gives 200,
        // which is capped to 170. It is inset 14px from the right and 18px from the bottom.
        int crest = Math.min(170, h * 2 / 5);
        crest(g, x + w - crest - 14, y + h - crest - 18, crest, 0.050f);
    }

    /** Wordmark: BLOOD en color de texto + DEX en amarillo, ambos en negrita. */
    static void brand(class_332 g, class_327 tr, int x, int y) {
        // The mask drops the alpha byte so that only the RGB of the theme yellow goes into the
        // style. BLOOD takes TEXT from the draw call.
        class_2561 wordmark = class_2561.method_43470("BLOOD").method_27694(s -> s.method_10982(true))
                .method_10852(class_2561.method_43470("DEX").method_27694(s -> s.method_10982(true)
                        .method_36139(Tema.AMARILLO & 0x00FFFFFF)));
        g.method_51439(tr, wordmark, x, y, TEXT, false);
    }

    /** Recorta una etiqueta a un ancho en píxeles, terminándola en puntos suspensivos. */
    static String fit(class_327 tr, String text, int width) {
        // A zero or negative width yields an empty string; text that already fits is returned
        // unchanged.
        if (width <= 0) return "";
        if (tr.method_1727(text) <= width) return text;
        // The width of the ellipsis is reserved first. If width is narrower than the ellipsis
        // itself, the result is "…" alone and can overflow.
        String cut = tr.method_27523(text, Math.max(0, width - tr.method_1727("…")));
        return cut + "…";
    }

    /** Texto simple; la variante con ancho lo recorta para que quepa. */
    static void text(class_332 g, class_327 tr, String text, int x, int y, int color) {
        g.method_51433(tr, text, x, y, color, false);
    }

    static void text(class_332 g, class_327 tr, String text, int x, int y, int width, int color) {
        g.method_51433(tr, fit(tr, text, width), x, y, color, false);
    }

    /** Texto recortado en negrita. */
    static void bold(class_332 g, class_327 tr, String text, int x, int y, int width, int color) {
        // fit() measures plain text, so one pixel is taken off the width for the bold rendering.
        g.method_51439(tr, class_2561.method_43470(fit(tr, text, width - 1)).method_27694(s -> s.method_10982(true)),
                x, y, color, false);
    }

    /** Texto alineado al borde derecho indicado. */
    static void right(class_332 g, class_327 tr, String text, int rightX, int y, int color) {
        // The text is not trimmed and can extend left past any bound.
        g.method_51433(tr, text, rightX - tr.method_1727(text), y, color, false);
    }

    /** Ajuste de líneas con el ancho real de la fuente (mínimo 20px). */
    static List<class_5481> wrap(class_327 tr, String text, int width) {
        // Widths below 20, including zero or negative ones, are wrapped at 20px.
        return tr.method_1728(class_2561.method_43470(text), Math.max(20, width));
    }

    /**
     * Uses a fixed 10px line step and returns the height consumed. It must stay in step with
     * paragraphHeight.
     */
    static int paragraph(class_332 g, class_327 tr, String text, int x, int y,
                         int width, int color) {
        List<class_5481> lines = wrap(tr, text, width);
        for (int i = 0; i < lines.size(); i++) {
            g.method_51430(tr, lines.get(i), x, y + i * 10, color, false);
        }
        return lines.size() * 10;
    }

    static int paragraphHeight(class_327 tr, String text, int width) {
        return wrap(tr, text, width).size() * 10;
    }

    /** Etiqueta compacta de 12px de alto con 4px de margen lateral. */
    static int chipWidth(class_327 tr, String text) {
        // 4px padding on each side, matching the x + 4 offset in chip().
        return tr.method_1727(text) + 8;
    }

    static int chip(class_332 g, class_327 tr, String text, int x, int y,
                    int fill, int foreground) {
        int width = chipWidth(tr, text);
        // Returns the width so callers can place the next chip.
        round(g, x, y, width, 12, fill);
        g.method_51433(tr, text, x + 4, y + 2, foreground, false);
        return width;
    }

    /** Barra base redondeada + relleno proporcional (fracción 0-1). */
    static void bar(class_332 g, int x, int y, int w, int h, float pct, int fillColor) {
        round(g, x, y, w, h, CARD3);
        // pct is clamped to 0-1 before scaling: w=100 and pct=0.337 give 34px. A zero-width fill
        // is skipped, and fills under 8px are drawn square.
        int fw = Math.round(w * Math.max(0f, Math.min(1f, pct)));
        if (fw > 0) round(g, x, y, fw, h, fillColor);
    }

    /** True si el ratón está sobre el rectángulo. */
    static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open on the right and bottom, so two adjacent rectangles never both claim a point
        // on their shared edge.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Color de tier. */
    static int tierColor(String tier) {
        // Any other name falls to the default colour. A null tier throws, because switching on a
        // null String does.
        switch (tier) {
            case "Diamante": return 0xFF6FD3FF;
            case "Oro":      return Tema.AMARILLO;
            case "Plata":    return 0xFFD2D2D2;
            default:         return 0xFFD08A55;
        }
    }

    /** Color de IV (>=31 verde · >=26 verde claro · >=16 amarillo · <16 rojo). */
    static int ivColor(int iv) {
        // The same 31 threshold as GREEN's "valor máximo".
        if (iv >= 31) return GREEN;
        if (iv >= 26) return 0xFF9BE36D;  // Verde claro: ALTO
        if (iv >= 16) return YELLOW;
        return RED;
    }

    /** Color de tasa de captura (>=60 verde · >=45 amarillo · <45 rojo). */
    static int rateColor(double pct) {
        // pct is on a 0-100 scale here, unlike bar(), which takes 0-1.
        if (pct >= 60) return GREEN;
        if (pct >= 45) return YELLOW;
        return RED;
    }
}
