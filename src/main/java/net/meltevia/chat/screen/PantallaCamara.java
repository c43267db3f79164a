package net.meltevia.chat.screen;

import java.util.Locale;

import net.meltevia.chat.Fotos;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_1041;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_437;

/**
 * El visor de la cámara.
 * <p>
 * Rueda para el zoom, ratón para mirar, clic para sacar la foto. El zoom se guarda en estáticos
 * entre foto y foto.
 */
public class PantallaCamara extends class_437 {

    /** Límite del zoom y factor por paso de rueda. */
    private static final double ZOOM_MAX = 8.0;
    /**
     * Each wheel notch multiplies the target by 1.2; from 1, twelve notches give about 8.9,
     * clamped to 8.
     */
    private static final double PASO = 1.2;

    /** Estado del zoom; estático para que sobreviva entre aperturas y lo lean otros. */
    private static boolean zoomActivo = false;
    /**
     * The target is where scrolling aims; zoomActual eases towards it every frame.
     */
    private static double zoomObjetivo = 1;
    private static double zoomActual = 1;

    private final class_437 volver;

    /** Si la interfaz estaba oculta antes de abrir el visor. */
    private boolean interfazAntes;
    /** Lo de la primera apertura solo se hace una vez. */
    private boolean iniciada = false;
    /** Ya se pidió la foto. */
    private boolean disparando = false;

    /** Para suavizar el zoom según el tiempo real, no según los fotogramas. */
    private long ultimoCuadro;

    public PantallaCamara(class_437 volver) {
        super(class_2561.method_43470("Cámara"));
        this.volver = volver;
    }

    /** El factor de zoom actual, o 1 si el visor no está activo. */
    public static double zoom() {
        return zoomActivo ? zoomActual : 1;
    }

    /** Apaga el zoom. */
    public static void apagarZoom() {
        zoomActivo = false;
    }

    @Override
    protected void method_25426() {
        this.field_22793 = Letra.fuente();

        class_310 mc = class_310.method_1551();
        // This method can run more than once; only the first pass records the HUD state, so a
        // later pass can't save the already hidden HUD as the original.
        if (!iniciada) {
            iniciada = true;
            this.interfazAntes = mc.field_1690.field_1842;
            // El zoom arranca donde se quedó la última vez.
            zoomActual = zoomObjetivo;
        }
        // Mientras se mira, fuera la interfaz.
        mc.field_1690.field_1842 = true;
        // From here zoom() returns zoomActual instead of 1.
        zoomActivo = true;

        // Atrapa el cursor para mirar con el ratón.
        class_1041 w = mc.method_22683();
        class_3675.method_15984(
                w.method_4490(), 212995 /* GLFW_CURSOR_DISABLED */, w.method_4480() / 2.0, w.method_4507() / 2.0);
        // Capturing moves the cursor to the centre, so the next move event must only set the
        // starting point.
        primerMovimiento = true;

        // Without this, the first frame's dt would include the time spent closed (capped at 0.1 s
        // anyway).
        ultimoCuadro = System.nanoTime();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Suelta el cursor; si no se sacó la foto, restaura el zoom y la interfaz.
        class_310 mc = class_310.method_1551();
        class_1041 w = mc.method_22683();
        class_3675.method_15984(
                w.method_4490(), 212993 /* GLFW_CURSOR_NORMAL */, w.method_4480() / 2.0, w.method_4507() / 2.0);
        // After a shot the zoom stays on; disparar already restored the HUD.
        if (!disparando) {
            apagarZoom();
            mc.field_1690.field_1842 = interfazAntes;
        }
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(volver);
    }

    private void disparar() {
        if (disparando) return; // solo cuenta el primer clic
        disparando = true;
        // El zoom se fija en el objetivo antes de la foto.
        zoomActual = zoomObjetivo;
        class_310 mc = class_310.method_1551();
        // The HUD goes back to its state before opening, before the photo is requested.
        mc.field_1690.field_1842 = interfazAntes;
        mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
        Fotos.sacar(volver);
    }

    // ── El ratón. Con el cursor atrapado, la diferencia entre posiciones es lo que se gira.
    // El primer movimiento no cuenta: venir de una posición cualquiera daría un tirón.
    private boolean primerMovimiento = true;
    private double ratonX, ratonY;

    @Override
    public void method_16014(double x, double y) {
        if (primerMovimiento) {
            primerMovimiento = false; // solo se toma la posición de partida
        } else if (!disparando) {
            // Turning stops once a shot is pending.
            girar(x - ratonX, y - ratonY);
        }
        ratonX = x;
        ratonY = y;
    }

    /** Sensibilidad como la del juego, y más fina cuanto más zoom. */
    private void girar(double dx, double dy) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        double escala = mc.method_22683().method_4495();
        double s = mc.field_1690.method_42495().method_41753() * 0.6 + 0.2;
        // Example: slider 0.5 gives s = 0.5 and f = 1.0; at zoom 4, f = 0.25, so turning is four
        // times slower.
        double f = s * s * s * 8;
        f /= zoomActual;
        // Inversion applies to the vertical axis only.
        int invertir = mc.field_1690.method_42438().method_41753() ? -1 : 1;
        mc.field_1724.method_5872(dx * escala * f, dy * escala * f * invertir);
    }

    @Override
    public boolean method_25401(double x, double y, double horizontal, double vertical) {
        if (vertical != 0) {
            // Kept in [1, 8]. A negative or fractional delta divides: target 2 with one notch down
            // becomes 1.667.
            zoomObjetivo = Math.max(1, Math.min(ZOOM_MAX, zoomObjetivo * Math.pow(PASO, vertical)));
        }
        return true;
    }

    @Override
    public boolean method_25402(double x, double y, int boton) {
        // Other buttons do nothing but are still consumed.
        if (boton == 0) disparar();
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Intro y el Intro del teclado numérico también sacan la foto.
        if (key == 257 || key == 335) {
            disparar();
            return true;
        }
        // Other keys keep the base screen behaviour.
        return super.method_25404(key, scan, mods);
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {
        // Sin oscurecer: es un visor, no un menú.
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // El zoom se acerca al objetivo suavizado según el tiempo transcurrido.
        long ahora = System.nanoTime();
        // dt is capped at 0.1 s so a stall doesn't jump. At 60 fps, 1 - e^(-14·0.0167) ≈ 0.21, so
        // about 21 % of the gap closes per frame; at the cap, about 75 %.
        double dt = Math.min(0.1, (ahora - ultimoCuadro) / 1.0e9);
        ultimoCuadro = ahora;
        zoomActual += (zoomObjetivo - zoomActual) * (1 - Math.exp(-dt * 14));
        // Snaps so zoomActual ends exactly on the target instead of approaching it forever.
        if (Math.abs(zoomObjetivo - zoomActual) < 0.002) zoomActual = zoomObjetivo;

        // El visor. Esquinas y un punto de mira fino: lo justo para saber qué se encuadra.
        int m = 12;
        // Arm length is a tenth of the shorter side, at least 14: a 480-high window gives 48.
        int l = Math.max(14, Math.min(field_22789, field_22790) / 10);
        int t = 2;
        int c = 0xDDFFFFFF;
        esquina(g, m, m, l, t, 1, 1, c);
        esquina(g, field_22789 - m, m, l, t, -1, 1, c);
        esquina(g, m, field_22790 - m, l, t, 1, -1, c);
        esquina(g, field_22789 - m, field_22790 - m, l, t, -1, -1, c);
        int cx = field_22789 / 2, cy = field_22790 / 2;
        g.method_25294(cx - 4, cy, cx + 5, cy + 1, 0x99FFFFFF);
        g.method_25294(cx, cy - 4, cx + 1, cy + 5, 0x99FFFFFF);

        // Las instrucciones, pequeñas, abajo.
        String z = "×" + String.format(Locale.ROOT, "%.1f", zoomActual);
        String ayuda = "  Rueda: zoom · Ratón: mirar · Clic: sacar la foto · Esc: cancelar";
        // Falls back to the short help text when both strings plus 16 px padding don't fit inside
        // the margins.
        if (field_22793.method_1727(z) + field_22793.method_1727(ayuda) + 16 > field_22789 - 2 * m) {
            ayuda = "  Rueda: zoom · Clic: foto · Esc: salir";
        }
        int ancho = field_22793.method_1727(z) + field_22793.method_1727(ayuda) + 16;
        // The 16 px box sits 26 px above the bottom margin, leaving room for the max-zoom notice
        // at py - 12.
        int px = (field_22789 - ancho) / 2, py = field_22790 - m - 26;
        Marco.redondo(g, px - 1, py - 1, px + ancho + 1, py + 17, Marco.BORDE);
        Marco.redondo(g, px, py, px + ancho, py + 16, 0xCC000000);
        g.method_51433(field_22793, z, px + 8, py + 4, Marco.ORO, false);
        g.method_51433(field_22793, ayuda, px + 8 + field_22793.method_1727(z), py + 4, Tema.TEXTO_2, false);

        // Aviso al llegar al zoom máximo.
        if (zoomObjetivo >= ZOOM_MAX && zoomActual >= ZOOM_MAX - 0.01) {
            String max = "Zoom máximo";
            g.method_51433(field_22793, max, (field_22789 - field_22793.method_1727(max)) / 2, py - 12, Marco.ORO, true);
        }
    }

    /** Una L del visor; dx y dy (±1) dicen hacia dónde crecen los brazos desde la esquina. */
    private static void esquina(class_332 g, int x, int y, int largo, int grosor, int dx, int dy, int color) {
        int x2 = x + dx * largo;
        int y2 = y + dy * largo;
        // min/max put left ≤ right and top ≤ bottom whatever the signs of dx and dy; the two arms
        // overlap in the corner square.
        g.method_25294(Math.min(x, x2), Math.min(y, y + dy * grosor), Math.max(x, x2), Math.max(y, y + dy * grosor), color);
        g.method_25294(Math.min(x, x + dx * grosor), Math.min(y, y2), Math.max(x, x + dx * grosor), Math.max(y, y2), color);
    }
}
