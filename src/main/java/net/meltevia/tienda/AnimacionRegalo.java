package net.meltevia.tienda;

import java.util.List;
import java.util.Random;

import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5481;
import net.minecraft.class_7833;

/**
 * Animación de "abrir el regalo" que se muestra al recibir un regalo de la tienda.
 *
 * Primero el paquete cae y tiembla, con un redoble. Cuando llega la respuesta, la tapa sale
 * volando, detrás giran unos rayos dorados y salta confeti. Luego el regalo —un título, un
 * accesorio o gotas— sube desde la caja y se queda flotando, con su nombre en su color y la
 * dedicatoria de quien lo mandó debajo. No se cierra solo: al final aparece el botón "¡Genial!"
 * y, si es un accesorio, otro para verlo en el vestuario.
 */
final class AnimacionRegalo {

    enum Tipo { TITULO, ACCESORIO, GOTAS }

    private static final float CAER = 0.45f;
    private static final float TEMBLAR = 1.25f;
    // Tiempo tras abrirse antes de que se pueda cerrar.
    private static final float MOSTRAR = 0.5f;

    /** Colores del confeti. */
    private static final int[] CONFETI = {-1555131, -868018, -11610894, -8593330, -3642382, -1};

    private final Tipo tipo;
    private final String de;
    private final String nombre;
    private final String dedicatoria;
    private final class_1799 icono;
    private final int color;

    private final long inicio = class_156.method_658();
    /** Trozos del confeti: velocidad x, velocidad y, color, ancho, alto y fase del giro. */
    private final float[][] trozos = new float[70][];
    /** Instante (en segundos desde el inicio) en que el paquete se abrió; -1 mientras no. */
    private float abierta = -1f;
    private boolean respuesta;
    private boolean sonoCaida;
    private boolean sonoAbrir;
    private boolean sonoMostrar;
    private int golpes;
    /** Si falló, el motivo; en ese caso no hay regalo que abrir. */
    private String error;

    private int[] botonCerrar = new int[4];
    private int[] botonExtra = new int[4];

    AnimacionRegalo(Tipo tipo, String de, String nombre, String dedicatoria, class_1799 icono, int color) {
        this.tipo = tipo;
        this.de = de == null || de.isBlank() ? "alguien del clan" : de;
        this.nombre = nombre;
        // Trimming makes a whitespace-only dedication count as empty, so it is skipped below.
        this.dedicatoria = dedicatoria == null ? "" : dedicatoria.trim();
        this.icono = icono;
        this.color = color;
        Random r = new Random();
        for (int i = 0; i < trozos.length; i++) {
            // The launch angle is straight up ±1.2 rad and the speed is 70 to 220 px/s. Screen y
            // grows downward, so a negative y speed goes up.
            double ang = -Math.PI / 2 + (r.nextDouble() - 0.5) * 2.4;
            double vel = 70 + r.nextDouble() * 150;
            trozos[i] = new float[] {
                (float) (Math.cos(ang) * vel), (float) (Math.sin(ang) * vel),
                CONFETI[r.nextInt(CONFETI.length)], 2 + r.nextInt(2), 3 + r.nextInt(3),
                (float) (r.nextDouble() * 10)};
        }
    }

    /** Avisa de que el regalo llegó y ya se puede abrir. */
    void listo() {
        this.respuesta = true;
    }

    /**
     * Avisa de que falló. La animación muestra el motivo y deja cerrar sin seguir esperando.
     */
    void fallo(String motivo) {
        this.respuesta = true;
        this.error = motivo == null || motivo.isBlank() ? "No se pudo abrir el regalo." : motivo;
    }

    private float t() {
        return (class_156.method_658() - inicio) / 1000f;
    }

    /**
     * Si ya se puede cerrar. Tras un fallo, enseguida; si se abrió, un momento después de
     * abrirse.
     */
    boolean puedeCerrar() {
        // Closing needs strictly more than MOSTRAR seconds since opening.
        return error != null || (abierta >= 0 && t() - abierta > MOSTRAR);
    }

    /** Si el regalo se abrió del todo (y no falló). */
    boolean abiertoBien() {
        return error == null && abierta >= 0;
    }

    /** Qué tipo de regalo se está abriendo. */
    Tipo tipo() {
        return tipo;
    }

    /**
     * Clic dentro de la animación. Devuelve 2 si se pulsó "Ver en el vestuario", 1 para cerrar
     * (cualquier otro sitio) o 0 si todavía no se puede cerrar.
     */
    int clic(double mx, double my) {
        if (!puedeCerrar()) return 0;
        // Any click outside the extra button closes, even one outside the "¡Genial!" button.
        // Before any buttons have been drawn, botonExtra is all zeros and never matches.
        if (dentro(botonExtra, mx, my)) return 2;
        return 1;
    }

    private static boolean dentro(int[] r, double mx, double my) {
        // A zero width marks a button that is not shown. The ranges include the left and top edges
        // and exclude the right and bottom ones.
        return r[2] > 0 && mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private static void sonar(class_3414 s, float tono, float volumen) {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4757(s, tono, volumen));
    }

    /**
     * Dibuja la escena sobre toda la pantalla. Llamar al FINAL del {@code render} de la pantalla,
     * así queda por encima de todo. Pasa el cursor para que los botones reaccionen al pasar.
     */
    void dibujar(class_332 g, class_327 f, int ancho, int alto, int mx, int my) {
        float t = t();
        var pose = g.method_51448();
        pose.method_22903();
        // Moving forward in z draws the scene above whatever the screen has already drawn.
        pose.method_46416(0, 0, 400);

        // Oscurece el fondo conforme aparece el paquete, y se queda así cuando se abre.
        int velo = (int) (Math.min(1f, t / 0.3f) * 200);
        // Only alpha is set, so the veil is black. It reaches 200 alpha over the first 0.3 s.
        g.method_25294(0, 0, ancho, alto, velo << 24);

        int cx = ancho / 2;
        int suelo = alto / 2 + 18;

        // No abrió el regalo: caja cerrada y el motivo. El botón deja cerrar sin esperar más.
        if (error != null && abierta < 0) {
            caja(g, cx, suelo, 0, 0);
            centro(g, f, "No se pudo abrir el regalo", cx, suelo + 14, Tema.ROJO_VIVO);
            parrafo(g, f, error, cx, suelo + 28, Math.min(260, ancho - 20), Tema.TEXTO_2);
            botones(g, f, cx, suelo + 58, mx, my);
            pose.method_22909();
            return;
        }

        // ---- Aún no se abrió: cae y tiembla. ----
        if (abierta < 0) {
            float caida = Math.min(1f, t / CAER);
            float rebote = caida < 1f ? 1f - caida : 0f;
            // The fall eases in with a squared factor. With alto = 240 the box starts 160 px above
            // the floor, off the top of the screen, is still 40 px above at half the fall, and
            // lands at CAER.
            int y = suelo - (int) (rebote * rebote * (alto / 2f + 40));
            if (caida >= 1f && !sonoCaida) {
                sonoCaida = true;
                sonar(class_3417.field_14718, 0.8f, 1f);
            }

            float giro = 0;
            if (t > CAER) {
                float tt = t - CAER;
                // Empieza tímido y acaba temblando de puro suspense.
                float fuerza = Math.min(1f, tt / TEMBLAR);
                giro = (float) Math.sin(tt * (18f + 22f * fuerza)) * (2f + 9f * fuerza);
                // Un golpe de redoble cada 0,32 s, cada vez más agudo.
                int golpe = (int) (tt / 0.32f);
                // The count of hits starts at 0, so the first drum hit sounds at 0.32 s of
                // shaking. Pitch rises by 0.1 per hit and stops rising at 1.5 from the sixth hit
                // on.
                if (golpe > golpes) {
                    golpes = golpe;
                    sonar(class_3417.field_26980, 0.9f + 0.1f * Math.min(golpe, 6), 0.8f);
                }
                // The box opens only once the full shake time has passed and a reply has arrived;
                // if the reply is late it keeps shaking at full strength. This frame still draws
                // the closed box, and the open scene starts on the next frame.
                if (tt >= TEMBLAR && respuesta) abierta = t;
            }
            caja(g, cx, y, giro, 0);
            destellosAlrededor(g, cx, y - 20, t, 0.6f);
            centro(g, f, "Un regalo de " + de, cx, suelo + 16, Marco.ORO);
            // 1.7 s is CAER plus TEMBLAR, the earliest moment the box could open, so "Abriendo…"
            // only shows while it is waiting for the reply.
            centro(g, f, t > 1.7f && !respuesta
                ? "Abriendo…" : "¿Qué será?", cx, suelo + 28, Tema.TEXTO_3);
            pose.method_22909();
            return;
        }

        // ---- Se abre: de la caja sale el regalo. ----
        float d = t - abierta;
        // Each sound plays once. The flags keep later frames from repeating it.
        if (!sonoAbrir) {
            sonoAbrir = true;
            sonar(class_3417.field_14982, 1.2f, 1f);
            sonar(class_3417.field_14917, 1f, 0.7f);
        }
        if (d > 0.35f && !sonoMostrar) {
            sonoMostrar = true;
            sonar(class_3417.field_14709, 1.3f, 0.8f);
            sonar(class_3417.field_14800, 1f, 0.6f);
        }

        int cajaY = suelo + 34;
        int itemY = suelo - 46;
        rayos(g, cx, itemY, d);
        // La misma caja, ahora quieta, mientras la tapa sale volando.
        caja(g, cx, cajaY, 0, Math.min(1f, d / 0.6f));

        // Destello de la explosión.
        if (d < 0.35f) {
            // A white flash starts at 176 alpha and fades to 0 over the first 0.35 s.
            g.method_25294(0, 0, ancho, alto, ((int) ((1f - d / 0.35f) * 176) << 24) | 0xffffff);
        }

        // El icono del regalo sube desde la caja y se queda flotando (con ligero respiro).
        float sube = Math.min(1f, d / 0.55f);
        // This ease-out rises fast and slows at the end, and it drives both the rise and the
        // growth from 1x to 3.2x.
        float suave = 1f - (1f - sube) * (1f - sube);
        float escala = 1f + 2.2f * suave;
        float flota = d > 0.6f ? (float) Math.sin(d * 2.4) * 2 : 0;
        int iy = (int) (cajaY - 10 + (itemY - (cajaY - 10)) * suave + flota);
        pose.method_22903();
        pose.method_46416(cx, iy, 0);
        pose.method_22905(escala, escala, 1f);
        if (icono != null) {
            // The 16 px item is offset by half its size so it stays centered while scaled.
            g.method_51427(icono, -8, -8);
        } else {
            gota(g, -5, -7);
        }
        pose.method_22909();

        confeti(g, cx, cajaY - 14, d, alto);
        destellosAlrededor(g, cx, itemY, t, 1f);

        // ---- Texto, con el mensaje de quien lo mandó justo debajo, para leerlo. ----
        if (d > 0.3f) {
            // The texts fade in between 0.3 s and 0.6 s after opening.
            int a = (int) (Math.min(1f, (d - 0.3f) / 0.3f) * 255);
            int ty = itemY + 34;
            String s = switch (tipo) {
                case ACCESORIO -> "Un accesorio";
                case GOTAS -> "Gotas";
                default -> "Un título";
            };
            centro(g, f, "¡" + s + " de " + de + "!", cx, ty, conAlfa(Marco.ORO, a));
            ty += 14;
            pose.method_22903();
            String n = tipo == Tipo.TITULO ? "« " + nombre + " »"
                : tipo == Tipo.GOTAS ? "+" + nombre : nombre;
            // The name is drawn at 1.5x unless that would be wider than the screen minus 20 px.
            // For example, a 200 px name on a 300 px screen needs 300 px at 1.5x, so it is drawn
            // at 1x.
            float e = f.method_1727(n) * 1.5f > ancho - 20 ? 1f : 1.5f;
            pose.method_46416(cx - (f.method_1727(n) * e) / 2f, ty, 0);
            pose.method_22905(e, e, 1f);
            g.method_51433(f, n, 0, 0, conAlfa(color, a), true);
            pose.method_22909();
            // The line advance grows with the scale so the next line does not overlap the scaled
            // name.
            ty += e > 1f ? 16 : 12;

            if (!dedicatoria.isEmpty()) {
                ty += parrafo(g, f, "“" + dedicatoria + "”", cx, ty,
                    Math.min(260, ancho - 20), conAlfa(Tema.TEXTO_2, a));
            }
            String s2 = switch (tipo) {
                case ACCESORIO -> "Ya está en tu vestuario.";
                case GOTAS -> "Ya se sumaron a tu saldo.";
                default -> "Ya es tuyo: pónte" + "lo en Títulos.";
            };
            centro(g, f, s2, cx, ty + 4, conAlfa(Tema.TEXTO_3, a));

            // Los botones solo aparecen cuando ya se puede cerrar.
            if (puedeCerrar()) botones(g, f, cx, ty + 18, mx, my);
        }
        pose.method_22909();
    }

    // --------------------------------------------------- botones

    /** Pinta los botones de la animación y guarda su posición para saber dónde se clica. */
    private void botones(class_332 g, class_327 f, int cx, int y, int mx, int my) {
        // "Ver en el vestuario" solo para regalos de accesorio, y si hay vestidor.
        boolean extra = error == null && tipo == Tipo.ACCESORIO && Perfil.vestidor != null;
        int w = 90;
        int w2 = f.method_1727("Ver en el vestuario") + 16;
        int gap = 6;
        int total = extra ? w + w2 + gap : w;
        int x = cx - total / 2;
        botonCerrar = new int[] {x, y, w, 16};
        Boton.pintar(g, f, x, y, w, 16, "¡Genial!", Boton.Estilo.PRINCIPAL, true,
            mx >= x && mx < x + w && my >= y && my < y + 16);
        if (extra) {
            int x2 = x + w + gap;
            botonExtra = new int[] {x2, y, w2, 16};
            Boton.pintar(g, f, x2, y, w2, 16, "Ver en el vestuario", Boton.Estilo.SECUNDARIO,
                true, mx >= x2 && mx < x2 + w2 && my >= y && my < y + 16);
        } else {
            // Resetting to zero width keeps a wardrobe button left over from an earlier frame from
            // taking clicks.
            botonExtra = new int[4];
        }
    }

    // --------------------------------------------------- dibujo

    /**
     * La caja, girada sobre su punto de apoyo (el centro de la base). De salida su tapa está
     * puesta; {@code tapaFuera} de 0 a 1 la hace volar de lado, girando. El giro es para cuando
     * tiembla.
     */
    private void caja(class_332 g, int cx, int base, float giro, float tapaFuera) {
        int papel = -3659718, papelOscuro = -7464151;
        int cinta = -868018, cintaOscura = -4684245;
        var pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, base, 0);
        // The pose is translated to the base before rotating, so the box tilts around the middle
        // of its bottom edge.
        pose.method_22907(class_7833.field_40718.rotationDegrees(giro));

        // Sombra, el cuerpo con los lados y la base más oscuros, y la cinta.
        g.method_25294(-22, -1, 22, 2, 0x55000000);
        g.method_25294(-20, -28, 20, 0, papel);
        g.method_25294(-20, -28, -16, 0, papelOscuro);
        g.method_25294(16, -28, 20, 0, papelOscuro);
        g.method_25294(-20, -2, 20, 0, papelOscuro);
        g.method_25294(-3, -28, 3, 0, cinta);
        g.method_25294(1, -28, 3, 0, cintaOscura);

        if (tapaFuera <= 0f) {
            tapa(g, 0, -28, papel, papelOscuro, cinta, cintaOscura);
        } else {
            // Boca abierta con un resplandor que sale de dentro; la tapa sube, se aparta y cae
            // girando.
            g.method_25294(-19, -28, 19, -25, -14022128);
            g.method_25296(-18, -60, 18, -28, 16774080, 1728050112);
            float s = tapaFuera;
            pose.method_22903();
            // The lid moves 26 px sideways and rises along a parabola: -70s + 60s² peaks near s =
            // 0.58, about 20 px above the rim, and ends 10 px above it at s = 1, turned 55°.
            pose.method_46416(s * 26, -28 - s * 70 + s * s * 60, 0);
            pose.method_22907(class_7833.field_40718.rotationDegrees(s * 55));
            tapa(g, 0, 0, papel, papelOscuro, cinta, cintaOscura);
            pose.method_22909();
        }

        pose.method_22909();
    }

    /** Una tapa con su lazo, centrada en {@code x} y con su borde inferior en {@code y}. */
    private static void tapa(class_332 g, int x, int y,
                             int papel, int papelOscuro, int cinta, int cintaOscura) {
        g.method_25294(x - 23, y - 8, x + 23, y, papel);
        g.method_25294(x - 23, y - 2, x + 23, y, papelOscuro);
        g.method_25294(x - 3, y - 8, x + 3, y, cinta);
        // Lazo de la tapa.
        g.method_25294(x - 12, y - 15, x - 3, y - 8, cinta);
        g.method_25294(x - 10, y - 13, x - 5, y - 10, cintaOscura);
        g.method_25294(x + 3, y - 15, x + 12, y - 8, cinta);
        g.method_25294(x + 5, y - 13, x + 10, y - 10, cintaOscura);
        g.method_25294(x - 3, y - 12, x + 3, y - 7, cintaOscura);
    }

    /** Rayos dorados que se abren detrás conforme se despliega el icono. Giran despacio. */
    private static void rayos(class_332 g, int cx, int cy, float d) {
        float fuerza = Math.min(1f, d / 0.5f);
        int oro = Marco.ORO & 0xFFFFFF;
        for (int r = 0; r < 14; r++) {
            // There are 14 rays, evenly spaced and turning at 0.5 rad per second.
            double ang = d * 0.5 + r * Math.PI * 2 / 14;
            for (int k = 14; k < 70; k += 2) {
                int px = cx + (int) Math.round(Math.cos(ang) * k);
                int py = cy + (int) Math.round(Math.sin(ang) * k);
                // Ray alpha drops from 98 at radius 14 to 44 at radius 68, and odd rays are drawn
                // at 55%.
                int a = (int) ((112 - k) * fuerza * (r % 2 == 0 ? 1f : 0.55f));
                if (a > 0) g.method_25294(px, py, px + 2, py + 2, (a << 24) | oro);
            }
        }
        // Halo suave en el centro.
        for (int k = 3; k >= 1; k--) {
            int s = 10 + k * 6;
            // The three squares overlap, so the alpha of 20 adds up toward the centre and gives a
            // soft halo.
            g.method_25294(cx - s, cy - s, cx + s, cy + s, (int) (20f * fuerza) << 24 | oro);
        }
    }

    /** Confeti que sale disparado hacia arriba desde la caja y la gravedad hace caer. */
    private void confeti(class_332 g, int cx, int cy, float d, int alto) {
        float gravedad = 260f;
        for (float[] p : trozos) {
            float x = cx + p[0] * d;
            // This is projectile motion from the box: the position is speed times d plus half the
            // gravity times d squared.
            float y = cy + p[1] * d + 0.5f * gravedad * d * d;
            // Gravity only pulls down, so a piece that has fallen below the screen never comes
            // back and is skipped.
            if (y > alto + 10) continue;
            // Swapping width and height on a sine of time makes each piece look as if it flips.
            boolean vuelta = Math.sin(d * 9 + p[5]) > 0;
            int w = vuelta ? (int) p[3] : (int) p[4];
            int h = vuelta ? (int) p[4] : (int) p[3];
            // Confetti is opaque until 2.2 s and then fades by 200 alpha per second, gone at about
            // 3.5 s.
            int a = d > 2.2f ? (int) Math.max(0, 255 - (d - 2.2f) * 200) : 255;
            g.method_25294((int) x, (int) y, (int) x + w, (int) y + h, conAlfa((int) p[2], a));
        }
    }

    /** Chispitas que titilan alrededor del icono. */
    private static void destellosAlrededor(class_332 g, int cx, int cy, float t, float fuerza) {
        for (int s = 0; s < 9; s++) {
            float v = (float) Math.sin(t * (2.0 + s * 0.37) + s * 1.7);
            // A sparkle shows only while its sine is above 0.5, and its alpha goes from 0 up to
            // 255 × fuerza at the peak.
            if (v <= 0.5f) continue;
            int a = (int) (255f * fuerza * (v - 0.5f) / 0.5f);
            int sx = cx + (int) (Math.cos(s * 2.39) * (26 + (s * 13) % 30));
            int sy = cy + (int) (Math.sin(s * 2.39) * (18 + (s * 7) % 22));
            int c = (a << 24) | (s % 3 == 0 ? 0xFFFFFF : Marco.ORO & 0xFFFFFF);
            g.method_25294(sx, sy, sx + 1, sy + 1, c);
            g.method_25294(sx - 2, sy, sx + 3, sy + 1, (a / 2 << 24) | (c & 0xFFFFFF));
            g.method_25294(sx, sy - 2, sx + 1, sy + 3, (a / 2 << 24) | (c & 0xFFFFFF));
        }
    }

    /** Una gota de sangre pintada, para cuando no hay icono. */
    private static void gota(class_332 g, int x, int y) {
        int c = -2082246, claro = -30070, oscuro = -6414818;
        g.method_25294(x + 4, y, x + 6, y + 2, c);
        g.method_25294(x + 3, y + 2, x + 7, y + 4, c);
        g.method_25294(x + 2, y + 4, x + 8, y + 6, c);
        g.method_25294(x + 1, y + 6, x + 9, y + 11, c);
        g.method_25294(x + 2, y + 11, x + 8, y + 13, c);
        g.method_25294(x + 3, y + 13, x + 7, y + 14, oscuro);
        g.method_25294(x + 7, y + 7, x + 9, y + 11, oscuro);
        g.method_25294(x + 3, y + 6, x + 4, y + 9, claro);
    }

    private static int conAlfa(int color, int a) {
        // The alpha is clamped to 0–255, and any alpha already in the color is replaced.
        return (Math.max(0, Math.min(255, a)) << 24) | (color & 0xFFFFFF);
    }

    private static void centro(class_332 g, class_327 f, String s, int cx, int y, int color) {
        g.method_51433(f, s, cx - f.method_1727(s) / 2, y, color, true);
    }

    /** Pinta un texto centrado, partiéndolo en líneas. Devuelve cuánto alto ocupó. */
    private static int parrafo(class_332 g, class_327 f, String s, int cx, int y, int w, int color) {
        List<class_5481> ls = f.method_1728(class_2561.method_43470(s), w);
        int yy = y;
        for (class_5481 l : ls) {
            g.method_51430(f, l, cx - f.method_30880(l) / 2, yy, color, true);
            yy += 10;
        }
        // Each wrapped line takes 10 px, so an empty result takes 0.
        return yy - y;
    }
}
