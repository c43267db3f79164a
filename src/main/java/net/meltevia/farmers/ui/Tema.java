package net.meltevia.farmers.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Tema vivo del mod: cuatro tonos elegibles (principal, secundario, fondo y texto) y los colores
 * de diseño que salen de ellos. Los colores se recalculan al cambiar un tono y se avisa a quien
 * lo pidió con {@link #alCambiar(Runnable)}.
 */
public final class Tema {

    /** Los tonos que el jugador puede elegir; el orden es el de {@link #aplicar(int, int, int, int)}. */
    public enum Tono {
        PRINCIPAL(0xFFE32626, "Principal", "El color de los botones, barras y resaltes.", 1f, 0.35f),
        SECUNDARIO(0xFFF2C14E, "Secundario", "El dorado de los títulos, marcos y avisos.", 1f, 0.35f),
        FONDO(0xFF141110, "Fondo", "El fondo de las ventanas: tiene que ser oscuro.", 0.25f, 0f),
        TEXTO(0xFFECE6DE, "Texto", "El color de la letra: tiene que ser claro.", 1f, 0.70f);

        public final int porDefecto;
        public final String nombre;
        public final String ayuda;
        public final float brilloMax;
        public final float brilloMin;

        Tono(int porDefecto, String nombre, String ayuda, float brilloMax, float brilloMin) {
            this.porDefecto = porDefecto;
            this.nombre = nombre;
            this.ayuda = ayuda;
            this.brilloMax = brilloMax;
            this.brilloMin = brilloMin;
        }
    }

    /** Tema listo para elegir de una vez. */
    public record Paleta(String nombre, int principal, int secundario, int fondo, int texto) {}

    /** Temas listos; el primero es el de siempre. */
    public static final List<Paleta> PALETAS = List.of(
            new Paleta("MelteVia", 0xFFE32626, 0xFFF2C14E, 0xFF141110, 0xFFECE6DE),
            new Paleta("Océano", 0xFF2F8FE3, 0xFF7FD6F2, 0xFF0E1318, 0xFFE2ECF4),
            new Paleta("Bosque", 0xFF3DAA55, 0xFFD8C25A, 0xFF0F140F, 0xFFE4EEDD),
            new Paleta("Amatista", 0xFF9B4DE3, 0xFFE39BD8, 0xFF130F18, 0xFFEDE4F4),
            new Paleta("Ámbar", 0xFFE3872F, 0xFFF2DA4E, 0xFF17120D, 0xFFF4ECE0),
            new Paleta("Nieve", 0xFF6E8BA8, 0xFFC7CCD6, 0xFF1A1C20, 0xFFF4F6FA));

    // Colores de diseño (se recalculan al cambiar el tema).
    public static int FONDO;
    public static int PANEL;
    public static int PANEL_2;
    public static int PANEL_3;
    public static int LINEA;
    public static int LINEA_2;
    public static int RANURA;
    public static int VELO;
    public static int ROJO;
    public static int ROJO_OSCURO;
    public static int ROJO_TINTE;
    public static int ROJO_VIVO;
    public static int AMARILLO;
    public static int TEXTO;
    public static int TEXTO_2;
    public static int TEXTO_3;

    private static final int[] elegidos = new int[Tono.values().length];
    private static final List<Runnable> oyentes = new ArrayList<>();

    static {
        for (Tono t : Tono.values()) {
            elegidos[t.ordinal()] = t.porDefecto;
        }
        recalcular();
    }

    private Tema() {}

    /** Avisa a {@code r} cada vez que cambia el tema. */
    public static void alCambiar(Runnable r) {
        synchronized (oyentes) {
            oyentes.add(r);
        }
    }

    /** Pone los cuatro tonos en el orden de {@link Tono#values()}. */
    public static void aplicar(int principal, int secundario, int fondo, int texto) {
        int[] v = {principal, secundario, fondo, texto};
        for (Tono t : Tono.values()) {
            elegidos[t.ordinal()] = ajustar(t, v[t.ordinal()]);
        }
        cambiado();
    }

    public static void aplicar(Paleta p) {
        aplicar(p.principal(), p.secundario(), p.fondo(), p.texto());
    }

    /** Pone un tono; lo ajusta si no se leería (fondo oscuro, letra clara, el resto no muy oscuro). */
    public static void aplicar(Tono t, int argb) {
        elegidos[t.ordinal()] = ajustar(t, argb);
        cambiado();
    }

    public static int elegido(Tono t) {
        return elegidos[t.ordinal()];
    }

    /** El tema listo igual a los colores de ahora, o null si están a gusto del jugador. */
    public static Paleta paletaActual() {
        for (Paleta p : PALETAS) {
            if (p.principal() == elegido(Tono.PRINCIPAL) && p.secundario() == elegido(Tono.SECUNDARIO)
                    && p.fondo() == elegido(Tono.FONDO) && p.texto() == elegido(Tono.TEXTO)) {
                return p;
            }
        }
        return null;
    }

    /** Un color de diseño de la familia roja, pasado al tono principal elegido. */
    public static int principal(int argb) {
        return pasar(argb, Tono.PRINCIPAL);
    }

    /** Un color de diseño de la familia dorada, pasado al tono secundario. */
    public static int secundario(int argb) {
        return pasar(argb, Tono.SECUNDARIO);
    }

    /** Un fondo de diseño, pasado al tono de fondo. */
    public static int fondo(int argb) {
        return pasar(argb, Tono.FONDO);
    }

    /** Un color de letra de diseño, pasado al tono de texto. */
    public static int texto(int argb) {
        return pasar(argb, Tono.TEXTO);
    }

    /** Mezcla lineal de dos ARGB (t = 0 da a, t = 1 da b). */
    public static int mezclar(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int r = 0;
        for (int s = 0; s < 32; s += 8) {
            int ca = a >>> s & 0xFF;
            int cb = b >>> s & 0xFF;
            r |= Math.round(ca + (cb - ca) * t) << s;
        }
        return r;
    }

    /** Multiplica la transparencia de un color por t. */
    public static int alfa(int color, float t) {
        int a = Math.round((color >>> 24) * Math.max(0f, Math.min(1f, t)));
        return a << 24 | color & 0xFFFFFF;
    }

    /** Color de letra que se lee sobre ese fondo. */
    public static int sobre(int fondo) {
        return sobre(fondo, 0xFFFFFFFF);
    }

    /** {@code claro} si el fondo es oscuro; si es claro, una letra casi negra. */
    public static int sobre(int fondo, int claro) {
        float l = (0.299f * (fondo >> 16 & 0xFF) + 0.587f * (fondo >> 8 & 0xFF) + 0.114f * (fondo & 0xFF)) / 255f;
        return l > 0.6f ? 0xFF141110 : claro;
    }

    /** Curva suave de 0 a 1. */
    public static float suave(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    /** Acerca un valor a su objetivo igual a cualquier velocidad de fotogramas. */
    public static double acercar(double actual, double objetivo, double velocidad, double dt) {
        double r = objetivo + (actual - objetivo) * Math.exp(-velocidad * dt);
        return Math.abs(r - objetivo) < 0.01 ? objetivo : r;
    }

    /** {h, s, v} entre 0 y 1. */
    public static float[] hsv(int rgb) {
        float r = (rgb >> 16 & 0xFF) / 255f;
        float g = (rgb >> 8 & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h = 0f;
        if (d > 0f) {
            if (max == r) {
                h = ((g - b) / d) / 6f;
            } else if (max == g) {
                h = ((b - r) / d + 2f) / 6f;
            } else {
                h = ((r - g) / d + 4f) / 6f;
            }
            if (h < 0f) {
                h += 1f;
            }
        }
        return new float[] {h, max == 0f ? 0f : d / max, max};
    }

    /** RGB sin transparencia (quien llama le pone 0xFF000000). */
    public static int rgb(float h, float s, float v) {
        h = (h % 1f + 1f) % 1f * 6f;
        int i = (int) h;
        float f = h - i;
        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        float[] c = switch (i) {
            case 0 -> new float[] {v, t, p};
            case 1 -> new float[] {q, v, p};
            case 2 -> new float[] {p, v, t};
            case 3 -> new float[] {p, q, v};
            case 4 -> new float[] {t, p, v};
            default -> new float[] {v, p, q};
        };
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    /** Deja el brillo del tono entre su mínimo y su máximo. */
    private static int ajustar(Tono t, int argb) {
        float[] v = hsv(argb);
        float b = Math.max(t.brilloMin, Math.min(t.brilloMax, v[2]));
        if (b == v[2]) {
            return 0xFF000000 | argb;
        }
        return 0xFF000000 | rgb(v[0], v[1], b);
    }

    /**
     * Lleva un color de diseño (pensado para el tono por defecto) al tono elegido: gira el matiz y
     * escala saturación y brillo en la misma proporción. Acepta ARGB o RGB sin transparencia.
     */
    private static int pasar(int color, Tono t) {
        int elegido = elegidos[t.ordinal()];
        if (elegido == t.porDefecto) {
            return color;
        }
        float[] base = hsv(t.porDefecto);
        float[] nuevo = hsv(elegido);
        float[] c = hsv(color);
        float s = base[1] > 0f ? Math.min(1f, c[1] * nuevo[1] / base[1]) : nuevo[1];
        float v = base[2] > 0f ? Math.min(1f, c[2] * nuevo[2] / base[2]) : nuevo[2];
        return color & 0xFF000000 | rgb(c[0] + nuevo[0] - base[0], s, v);
    }

    private static void cambiado() {
        recalcular();
        List<Runnable> copia;
        synchronized (oyentes) {
            copia = new ArrayList<>(oyentes);
        }
        copia.forEach(Runnable::run);
    }

    private static void recalcular() {
        FONDO = fondo(0xF0141110);
        PANEL = fondo(0xFF1A1614);
        PANEL_2 = fondo(0xFF221D1A);
        PANEL_3 = fondo(0xFF2C2622);
        LINEA = fondo(0xFF3A3632);
        LINEA_2 = fondo(0xFF2A2623);
        RANURA = fondo(0xFF0C0A09);
        VELO = fondo(0xB0080606);
        ROJO = principal(0xFFE32626);
        ROJO_OSCURO = principal(0xFF6E1212);
        ROJO_TINTE = principal(0x33E32626);
        ROJO_VIVO = principal(0xFFFF4A4A);
        AMARILLO = secundario(0xFFF2C14E);
        TEXTO = texto(0xFFECE6DE);
        TEXTO_2 = texto(0xFFB4ACA3);
        TEXTO_3 = texto(0xFF7E7770);
    }
}
