package net.meltevia.tienda;

import net.minecraft.class_332;

/** Efectos decorativos de partículas, pintados con rectángulos. */
public final class IdentidadEfectos {

    /**
     * Null or unknown effects get the fallback colour here and an empty name in nombre; new
     * effects need a case in both switches and in dibujar.
     */
    private IdentidadEfectos() {}

    public static int color(String efecto) {
        return switch (efecto == null ? "" : efecto) {
            case "nieve" -> 0xFFC4E8FF;
            case "estrellas" -> 0xFFE4D8FF;
            case "rayos" -> 0xFFFFF27A;
            case "brasas" -> 0xFFFFA048;
            case "petalos" -> 0xFFFFA3CF;
            case "gotas" -> 0xFFFF5252;
            default -> 0xFFF2C14E;
        };
    }

    public static String nombre(String efecto) {
        return switch (efecto == null ? "" : efecto) {
            case "nieve" -> "Nieve";
            case "estrellas" -> "Estrellas";
            case "rayos" -> "Rayos";
            case "brasas" -> "Brasas";
            case "petalos" -> "Pétalos";
            case "gotas" -> "Gotas rojas";
            default -> "";
        };
    }

    /** Pinta los efectos del cajetín en (x, y, w, h). {@code animado=false} → fotograma quieto. */
    public static void dibujar(class_332 g, int x, int y, int w, int h, String efecto, boolean animado) {
        // Boxes under 12 px on either side draw nothing, and so does an empty or null effect.
        if (efecto == null || efecto.isEmpty() || w < 12 || h < 12) return;
        // Tiempo continuo; sin animación, un instante fijo.
        double t = animado ? System.nanoTime() / 1e9 : 7.3;
        // Densidad según el tamaño, entre 18 y 80 partículas.
        int n = Math.max(18, Math.min(80, w * h / 300));
        g.method_44379(x, y, x + w, y + h);
        switch (efecto) {
            case "brasas" -> brasas(g, x, y, w, h, t, n);
            case "nieve" -> nieve(g, x, y, w, h, t, n);
            // Petals and drops use two thirds of the count: 18 becomes 12 and 80 becomes 53.
            case "petalos" -> petalos(g, x, y, w, h, t, n * 2 / 3);
            case "estrellas" -> estrellas(g, x, y, w, h, t, n);
            case "rayos" -> rayos(g, x, y, w, h, t, n);
            case "gotas" -> gotas(g, x, y, w, h, t, n * 2 / 3);
            default -> {}
        }
        g.method_44380();
    }

    // ---- Partículas: deterministas (el azar sale del índice por hashing), así
    // cada partícula sigue su curva sin saltos al recalcular cada fotograma. ----

    /** Brasas: suben derivando, se encienden en el fondo y se apagan al vuelo. */
    private static void brasas(class_332 g, int x, int y, int w, int h, double t, int n) {
        for (int i = 0; i < n; i++) {
            double vel = 14 + azar(i, 1) * 22;
            // p runs from 0 to 1 once per climb, which takes (h + 10) / vel seconds, e.g. 110 / 22
            // = 5 s. The azar(i, 2) offset staggers the particles so they do not rise together.
            double p = frac(t * vel / (h + 10) + azar(i, 2));
            // The sway is scaled by p, so an ember starts straight and drifts more as it climbs.
            int px = x + (int) (azar(i, 3) * w + Math.sin(t * 1.7 + i) * 3 * p);
            // At p = 0 the ember is 4 px below the box, and near p = 1 it is 6 px above, so it
            // enters and leaves outside the clipped area.
            int py = y + h + 4 - (int) (p * (h + 10));
            // These colours have no alpha; the alpha is ORed in on the draw call.
            int color = p < 0.35 ? 0xFFE27A : (p < 0.7 ? 0xFF9A3C : 0xE5482A);
            // Alpha falls from 255 at p = 0 towards 0 as p nears 1.
            int alfa = (int) (255 * Math.pow(1 - p, 0.7));
            int lado = azar(i, 4) < 0.3 ? 2 : 1;
            g.method_25294(px, py, px + lado, py + lado, alfa << 24 | color);
            if (lado == 2 && p < 0.5) // una estela breve hacia el origen
                g.method_25294(px, py + 2, px + 1, py + 4, (alfa / 3) << 24 | color);
        }
    }

    /** Nieve: cae lento derivando en el viento; unos pocos copos más grandes y cercanos. */
    private static void nieve(class_332 g, int x, int y, int w, int h, double t, int n) {
        for (int i = 0; i < n; i++) {
            boolean cerca = azar(i, 4) < 0.35;
            double vel = (cerca ? 12 : 6) + azar(i, 1) * 6;
            // The path covers h + 8, from 4 px above the box to 4 px below it, so flakes never pop
            // in or out inside the box.
            double p = frac(t * vel / (h + 8) + azar(i, 2));
            int px = x + (int) (azar(i, 3) * w + Math.sin(t * (0.6 + azar(i, 5)) + i) * (cerca ? 5 : 3));
            int py = y - 4 + (int) (p * (h + 8));
            int alfa = cerca ? 0xF0 : 0x99;
            int color = azar(i, 6) < 0.5 ? 0xFFFFFF : 0xCFE9FF;
            int lado = cerca ? 2 : 1;
            g.method_25294(px, py, px + lado, py + lado, alfa << 24 | color);
        }
    }

    /** Pétalos: caen serpenteando y giran; cada uno tiene su velocidad y su color. */
    private static void petalos(class_332 g, int x, int y, int w, int h, double t, int n) {
        for (int i = 0; i < n; i++) {
            double vel = 9 + azar(i, 1) * 9;
            double p = frac(t * vel / (h + 8) + azar(i, 2));
            int px = x + (int) (azar(i, 3) * w + Math.sin(t * 1.2 + i * 1.7) * 7);
            int py = y - 4 + (int) (p * (h + 8));
            // The same azar(i, 6) is compared twice: under 0.5 is the first colour, 0.5 to 0.8 the
            // second, and the rest the third.
            int color = azar(i, 6) < 0.5 ? 0xFF8FC2 : (azar(i, 6) < 0.8 ? 0xFFC2DC : 0xE0609A);
            // El "giro" del pétalo: alternar el lado que ve el espectador, a bloque.
            double giro = Math.sin(t * (2.5 + azar(i, 5) * 2) + i);
            // The three shapes are 3x1, 2x2 and 1x3, so a petal looks flat, turning, then edge-on.
            int aw = giro > 0.4 ? 3 : (giro < -0.4 ? 1 : 2);
            int ah = giro > 0.4 ? 1 : (giro < -0.4 ? 3 : 2);
            g.method_25294(px, py, px + aw, py + ah, 0xE6000000 | color);
        }
    }

    /** Estrellas: puntos fijos que titilan, y de vez en cuando brilla una en cruz. */
    private static void estrellas(class_332 g, int x, int y, int w, int h, double t, int n) {
        for (int i = 0; i < n; i++) {
            // Positions ignore t, so stars stay put. The 2 px margin keeps the 2 px cross arms
            // inside the box.
            int px = x + 2 + (int) (azar(i, 1) * (w - 4));
            int py = y + 2 + (int) (azar(i, 2) * (h - 4));
            double brillo = 0.5 + 0.5 * Math.sin(t * (1.2 + azar(i, 3) * 2.2) + azar(i, 4) * 6.3);
            int color = azar(i, 5) < 0.6 ? 0xFFF4B8 : 0xD9CBFF;
            // Alpha ranges from 40 to 255 as brillo goes from 0 to 1.
            int alfa = (int) (40 + 215 * brillo);
            g.method_25294(px, py, px + 1, py + 1, alfa << 24 | color);
            if (brillo > 0.86) { // pico del titileo: cruz de destellos
                int a2 = (int) (alfa * 0.6);
                g.method_25294(px - 2, py, px, py + 1, a2 << 24 | color);
                g.method_25294(px + 1, py, px + 3, py + 1, a2 << 24 | color);
                g.method_25294(px, py - 2, px + 1, py, a2 << 24 | color);
                g.method_25294(px, py + 1, px + 1, py + 3, a2 << 24 | color);
            }
        }
    }

    /** Rayos: el fondo guarda su tormenta y, en raros destellos, cae un rayo real. */
    private static void rayos(class_332 g, int x, int y, int w, int h, double t, int n) {
        // Tormenta de fondo: lluvia fina a toda velocidad.
        long paso = (long) Math.floor(t * 8.0);
        for (int i = 0; i < n; i++) {
            // The seeds change with paso, eight times a second, so drops jump to new places each
            // step. Colour uses the plain index and stays fixed per drop.
            if (azar(i + (int) paso * 31, 7) < 0.4) continue; // no todas caen a la vez
            int px = x + (int) (azar(i + (int) paso * 17, 1) * w);
            int py = y + (int) (azar(i + (int) paso * 13, 2) * h);
            g.method_25294(px, py, px + 1, py + 2, 0xD0000000 | (azar(i, 3) < 0.5 ? 0xFFF27A : 0xA8ECFF));
        }
        // Rayo: cada ~1,9 s cae uno entero, zigzagueante, parpadeando y muriendo.
        double ciclo = 1.9;
        // Example: the still frame uses t = 7.3, so cual = 3 and dentro = 7.3 - 5.7 = 1.6. That is
        // past 0.32, so a still frame shows only rain.
        long cual = (long) Math.floor(t / ciclo);
        double dentro = t - cual * ciclo;
        if (dentro < 0.32) {
            // A linear fade times a flicker factor between 0.2 and 1.0.
            int alfa = (int) (255 * (1 - dentro / 0.32) * (0.6 + 0.4 * Math.sin(dentro * 60)));
            // Keeps an 8 px margin on each side for the ±3 px zigzag.
            int bx = x + 8 + (int) (azar((int) cual, 8) * (w - 16));
            int lado = 1;
            for (int by = y; by < y + h; by += 6) {
                // Seeded by cual, so the bolt keeps the same shape for its whole flash. Each 6 px
                // step shifts it 3 px left or right.
                int nx = bx + (azar((int) cual * 7 + by, 9) < 0.5 ? -3 : 3);
                // A horizontal joint between the previous x and the new one.
                g.method_25294(Math.min(bx, nx), by, Math.max(bx, nx) + 1, by + 1, alfa << 24 | 0xFFF7A0);
                g.method_25294(nx, by, nx + 1 + lado, by + 6, alfa << 24 | 0xFFF7A0);
                // Un halo azul muy tenue alrededor.
                g.method_25294(nx - 1, by, nx, by + 6, (alfa / 3) << 24 | 0xA8ECFF);
                bx = nx;
            }
        }
    }

    /** Gotas rojas: caen, rompen al llegar al borde y dejan un charquito. */
    private static void gotas(class_332 g, int x, int y, int w, int h, double t, int n) {
        for (int i = 0; i < n; i++) {
            double vel = 28 + azar(i, 1) * 26;
            double p = frac(t * vel / (h + 12) + azar(i, 2));
            int px = x + 2 + (int) (azar(i, 3) * (w - 4));
            // The path covers h + 12, from 6 px above the box to at most 5 px below it.
            int py = y - 6 + (int) (p * (h + 12));
            if (py < y + h - 3) { // cayendo
                g.method_25294(px, py - 3, px + 1, py, 0x55C81E1E);
                g.method_25294(px, py, px + 1, py + 2, 0xF0FF3B3B);
                g.method_25294(px, py + 2, px + 1, py + 3, 0xF0B01414);
            } else {
                // Salpicadura breve en el suelo de la tarjeta.
                int a = (int) (200 * (1 - (py - (y + h - 3)) / 9.0));
                if (a > 0) {
                    g.method_25294(px - 2, y + h - 2, px + 3, y + h - 1, a << 24 | 0xC81E1E);
                    g.method_25294(px - 1, y + h - 4, px, y + h - 3, a << 24 | 0xFF3B3B);
                    g.method_25294(px + 1, y + h - 4, px + 2, y + h - 3, a << 24 | 0xFF3B3B);
                }
            }
        }
    }

    /** Azar determinista (0‑1) para la partícula {@code i} y la capa {@code k}. */
    private static double azar(int i, int k) {
        // Different multipliers for i and k, so each layer k gives a separate value for the same
        // particle.
        long z = i * 0x9E3779B97F4A7C15L + k * 0xC2B2AE3D27D4EB4FL;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= (z >>> 31);
        // The unsigned shift keeps the value non-negative, so the result never goes below 0.
        return ((z >>> 11) * 1.1102230246251565e-16);
    }

    private static double frac(double v) {
        // This also works for negatives: frac(-0.25) = 0.75.
        return v - Math.floor(v);
    }
}
