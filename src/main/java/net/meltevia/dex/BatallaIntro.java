package net.meltevia.dex;

import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.meltevia.chat.Fotos;
import net.meltevia.chat.PlayerFaces;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1109;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_490;
import net.minecraft.class_7532;

/**
 * Intro al empezar un combate: fondos azul y rojo, los dos entrenadores con su
 * tarjeta (nick, tier, MMR), tu equipo al pie, un "VS" con sacudida y destello y
 * el rótulo del modo. Dura 3.4 s.
 *
 * Marco lógico de 1280x720 centrado y escalado para cubrir la ventana, así las
 * coordenadas del arte son las mismas en cualquier tamaño. Se dibuja en el HUD
 * cuando no hay pantalla abierta y, si la hay, después de renderizarla.
 *
 * Solo arranca cuando llega la tarjeta del rival; si tarda más de 2.5 s, no hay intro.
 */
public final class BatallaIntro {

    private BatallaIntro() {}

    private static final float REF_W = 1280f, REF_H = 720f;
    private static final float DURA = 3.4f;     // duración total (s)
    private static final float SALIDA = 2.9f;   // empieza la salida (s)
    private static final long ESPERA_WEB = 2500;

    private static class_2960 tex(String n) {
        return class_2960.method_60655("meltevia", "textures/gui/batalla/" + n + ".png");
    }
    private static final class_3414 FANFARRIA = class_3414.method_47908(
            class_2960.method_60655("meltevia", "batalla_intro"));
    private static final class_2960 AZUL = tex("azul"), ROJO = tex("rojo"), VS = tex("vs"),
            PLACA_A = tex("placa_azul"), PLACA_B = tex("placa_roja"), ROTULO = tex("rotulo");

    private static final class Estado {
        UUID yo, rival;
        String yoNombre, rivalNombre, rotulo;
        JsonObject cartaYo, cartaRival;
        List<class_1799> equipo = new ArrayList<>();
        long pedido = System.currentTimeMillis();
        long inicio = -1; // -1 hasta que llega la tarjeta del rival
    }

    private static volatile Estado actual;

    static void init() {
        HudRenderCallback.EVENT.register((g, t) -> {
            // Drawn in the HUD only when no screen is open; open screens draw it through
            // afterRender, so it never draws twice.
            if (class_310.method_1551().field_1755 == null) dibujar(g);
        });
        // Con una pantalla abierta, se dibuja encima tras renderizarla.
        ScreenEvents.AFTER_INIT.register(
                (mc, pantalla, w, h) -> ScreenEvents
                        .afterRender(pantalla)
                        .register((p, g, mx, my, d) -> dibujar(g)));
    }

    static void empezar(UUID yo, String yoNombre, UUID rival, String rivalNombre, String formato) {
        Dex dex = Dex.get();
        // No intro without Dex, while locked, or when unlinked; playerCard needs the bearer token.
        if (dex == null || dex.locked() || !dex.config().linked()) return;
        // Clasificatoria solo si la cola está emparejada con este mismo rival.
        boolean clasificatoria = Matchmaking.state() == Matchmaking.State.MATCHED
                && Matchmaking.opponentName().equalsIgnoreCase(rivalNombre);
        // "Ranked" is true only when the queue is MATCHED and the opponent name matches ignoring
        // case. Otherwise any formato other than "doubles" is singles.
        String modo = clasificatoria ? Matchmaking.mode() : "doubles".equals(formato) ? "doubles" : "singles";
        Estado e = new Estado();
        e.yo = yo; e.rival = rival;
        e.yoNombre = limpio(yoNombre); e.rivalNombre = limpio(rivalNombre);
        e.rotulo = (clasificatoria ? "CLASIFICATORIA · " : "COMBATE AMISTOSO · ")
                + Matchmaking.modeLabel(modo).toUpperCase(Locale.ROOT);
        // Iconos de tu equipo; los que no se puedan convertir se omiten.
        for (Pokemon p : Dex.party())
            if (p != null) try {
                e.equipo.add(PokemonItem.from(p));
            } catch (Throwable ignored) {}

        actual = e;
        class_310 mc = class_310.method_1551();
        // Both cards are requested at once, but only the rival's card starts the intro. Callbacks
        // hop to the client thread through mc.execute before touching Estado.
        dex.api().playerCard(rival, modo).whenComplete((d, err) -> mc.execute(() -> {
            // A later empezar() replaces actual, and stale responses are dropped by this identity
            // check. The same check drops a card that arrives after the 2.5 s timeout has already
            // cleared actual.
            if (actual != e) return; // ya no es la intro en curso
            // The rival's card must have "mod" set to true. A missing or false flag, or an error,
            // cancels the scene.
            if (err != null || d == null || !d.has("mod") || !d.get("mod").getAsBoolean()) {
                actual = null; // sin tarjeta del rival: combate sin escena
                return;
            }
            e.cartaRival = d;
            e.inicio = System.currentTimeMillis(); // ya tenemos todo: a correr
            mc.method_1483().method_4873(class_1109.method_4757(FANFARRIA, 1f, 0.8f));
        }));
        dex.api().playerCard(yo, modo).whenComplete((d, err) -> mc.execute(() -> {
            // Your own card is optional. Until it arrives, datos() shows "…" on the blue plate.
            if (err == null && d != null) e.cartaYo = d;
        }));
    }

    private static String limpio(String n) { return n == null ? "" : n.trim(); }

    // Curvas: tramo lleva t a [0,1] dentro de su intervalo; suave es easeOutCubic.
    private static float tramo(float t, float desde, float dura) {
        // Example: tramo(0.55, 0.40, 0.30) = 0.5. Values before the interval give 0 and values
        // after it give 1.
        return Math.max(0f, Math.min(1f, (t - desde) / dura));
    }
    /**
     * suave(0)=0, suave(1)=1, suave(0.5)=0.875.
     */
    private static float suave(float x) { float u = 1f - x; return 1f - u * u * u; }
    // Rebote pasado de rosca al caer (easeOutBack, c1=1.70158).
    private static float rebote(float x) {
        float c1 = 1.70158f, c3 = c1 + 1f;
        // rebote(0)=1-2.70158+1.70158=0 and rebote(1)=1. Between them it overshoots above 1, so
        // esc briefly dips below 1.
        return 1f + c3 * (float) Math.pow(x - 1, 3) + c1 * (float) Math.pow(x - 1, 2);
    }

    private static void dibujar(class_332 g) {
        Estado e = actual;
        if (e == null) return;
        long ahora = System.currentTimeMillis();
        // The timeout is checked only while drawing, measured from Estado creation (pedido).
        if (e.inicio < 0) {
            // Esperando la tarjeta del rival: si tarda demasiado, no hay intro.
            if (ahora - e.pedido > ESPERA_WEB) actual = null;
            return;
        }
        float t = (ahora - e.inicio) / 1000f;
        if (t >= DURA) { actual = null; return; }

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int W = g.method_51421(), H = g.method_51443();
        // Marco 16:9 centrado que cubre toda la ventana.
        float s = Math.max(W / REF_W, H / REF_H);
        float ox = (W - REF_W * s) / 2, oy = (H - REF_H * s) / 2;

        // Stays 0 until 2.9 s and reaches 1 at 3.4 s (DURA-SALIDA=0.5). Every element multiplies
        // by (1-fuera).
        float fuera = suave(tramo(t, SALIDA, 0.5f));             // 0 dentro → 1 fuera
        // Sacudida en el impacto (t 0.55-0.85), decae.
        float sac = t > 0.55f && t < 0.85f ? (0.85f - t) / 0.3f * 7f : 0f;
        float sx = sac == 0 ? 0 : (float) Math.sin(t * 90) * sac;
        float sy = sac == 0 ? 0 : (float) Math.cos(t * 70) * sac;

        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 400); // sobre el juego
        // Velo de aparición (y de salida).
        g.method_25294(0, 0, W, H, (int)(192 * (1 - fuera)) << 24);

        RenderSystem.enableBlend();
        // Fondos azul y rojo: entran desde los lados.
        float fondo = suave(tramo(t, 0f, 0.35f)) * (1 - fuera);
        capa(g, AZUL, ox + sx * s - (1 - fondo) * 760 * s, oy + sy * s, s, 0, 0, 1280, 720);
        capa(g, ROJO, ox + sx * s + (1 - fondo) * 760 * s, oy + sy * s, s, 0, 0, 1280, 720);

        // Entrenadores: resbalan desde los laterales.
        float ent = suave(tramo(t, 0.20f, 0.45f)) * (1 - fuera);
        entrenador(g, mc.field_1724, e.yoNombre, ox, oy, s, 150 - (1 - ent) * 500 + sx, 150 + sy, true);

        // Rival model only if the entity is loaded in the client world; otherwise entrenador falls
        // back to the face by name.
        class_1309 otro = mc.field_1687 == null ? null : mc.field_1687.method_18470(e.rival);
        entrenador(g, otro, e.rivalNombre, ox, oy, s, 830 + (1 - ent) * 500 + sx, 150 + sy, false);
        // VS: cae desde grande con rebote.
        float v = tramo(t, 0.40f, 0.30f);
        if (v > 0) {
            // esc starts at 3.2 (v=0) and settles at 1 (v=1).
            float esc = 1 + (1 - rebote(v)) * 2.2f;
            float w = 400 * esc * (1 - fuera * 0.6f), h = 250 * esc * (1 - fuera * 0.6f);
            // The 400x250 box keeps the texture's 512:320 ratio, so one scale, s*w/512, serves
            // both axes.
            capa(g, VS, ox + (640 + sx - w / 2) * s, oy + (300 + sy - h / 2) * s, s * w / 512, 0, 0, 512, 320);
        }

        // Destello de impacto (blanco que cae).
        float destello = t > 0.55f && t < 0.80f ? (0.80f - t) / 0.25f : 0f;
        // White flash at alpha 144, fading to 0 between 0.55 s and 0.80 s.
        if (destello > 0) g.method_25294(0, 0, W, H, (int)(144 * destello) << 24 | 0xFFFFFF);

        // Placas y sus datos.
        float pl = suave(tramo(t, 0.70f, 0.35f)) * (1 - fuera);
        // The plates slide 560 frame units in from each side. They rest at x=60 and x=780, each
        // 440 wide (512 scaled by 440/512).
        float pa = 60 - (1 - pl) * 560, pb = 780 + (1 - pl) * 560;
        capa(g, PLACA_A, ox + pa * s, oy + 548 * s, s * 440 / 512, 0, 0, 512, 96);
        capa(g, PLACA_B, ox + pb * s, oy + 548 * s, s * 440 / 512, 0, 0, 512, 96);
        // Tus datos siempre en la placa azul y los del rival en la roja.
        datos(g, font, e.yoNombre, e.cartaYo, ox + (pa + 36) * s, oy + 556 * s, s, false);
        // Anchored 36 units inside the red plate's right edge; datos right-aligns from there.
        datos(g, font, e.rivalNombre, e.cartaRival, ox + (pb + 440 - 36) * s, oy + 556 * s, s, true);

        // Tu equipo en fila al pie; el del rival queda oculto.
        float eq = suave(tramo(t, 0.90f, 0.35f)) * (1 - fuera);
        for (int i = 0; i < e.equipo.size(); i++) {
            float ix = 70 + i * 48 - (1 - eq) * 400;
            // 16-pixel item icons scaled to 44 frame units, placed every 48.
            icono(g, e.equipo.get(i), ox + ix * s, oy + 646 * s, 44 * s / 16);
        }
        if (eq > 0) {
            String oculto = "Equipo oculto";
            float es = 2f * s;
            // Right-aligned to x=1210 and sliding in from the right.
            texto(g, font, oculto, ox + (1210 + (1 - eq) * 400) * s - font.method_1727(oculto) * es,
                    oy + 662 * s, es, 0xFFB8B0B0);
        }

        // Rótulo del modo abajo, asentándose.
        float ro = suave(tramo(t, 1.00f, 0.30f)) * (1 - fuera);
        float ry = 640 + (1 - ro) * 120;
        // 768 wide scaled to 480 and starting at 400, so centred on 640.
        capa(g, ROTULO, ox + 400 * s, oy + ry * s, s * 480 / 768, 0, 0, 768, 96);
        float rs = 2.2f * s;
        texto(g, font, e.rotulo, ox + 640 * s - font.method_1727(e.rotulo) * rs / 2, oy + (ry + 21) * s, rs, 0xFFFFFFFF);

        RenderSystem.disableBlend();
        g.method_51448().method_22909();
    }

    /** Textura dibujada en el marco con escala {@code e}. */
    private static void capa(class_332 g, class_2960 tex,
                             float x, float y, float e, int u, int v, int w, int h) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(e, e, 1);
        g.method_25293(tex, 0, 0, w, h, u, v, w, h, w, h);
        g.method_51448().method_22909();
    }

    /** Texto con sombra escalado por {@code e}. */
    private static void texto(class_332 g, class_327 font, String t,
                              float x, float y, float e, int color) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(e, e, 1);
        g.method_51433(font, t, 0, 0, color, true);
        g.method_51448().method_22909();
    }

    /** Icono de ítem escalado por {@code e}. */
    private static void icono(class_332 g, class_1799 st, float x, float y, float e) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(e, e, 1);
        g.method_51427(st, 0, 0);
        g.method_51448().method_22909();
    }

    /** Nombre en grande y debajo tier y MMR coloreados; alineado a la derecha si {@code derecha}. */
    private static void datos(class_332 g, class_327 font, String nombre,
                              JsonObject carta, float x, float y, float s, boolean derecha) {
        String n = nombre.toUpperCase(Locale.ROOT);
        float ns = 3.4f * s;
        float nw = font.method_1727(n) * ns;
        texto(g, font, n, derecha ? x - nw : x, y, ns, 0xFFFFFFFF);

        String linea; int color;
        if (carta == null) { linea = "…"; color = 0xFFB8B0B0; }
        else {
            String rango = Json.str(carta, "tier", "Bronce");
            // Defaults of Bronce and 1000 MMR when the card lacks those fields.
            linea = rango + " · " + Json.integer(carta, "mmr", 1000) + " MMR";
            color = Ui.tierColor(rango);
        }
        float ls = 2.2f * s;
        float lw = font.method_1727(linea) * ls;
        texto(g, font, linea, derecha ? x - lw : x, y + 40 * s, ls, color);
    }

    /** Modelo del jugador si está cargado; si no, su cara. */
    private static void entrenador(class_332 g, class_1309 ent, String nombre,
                                   float ox, float oy, float s, float rx, float ry, boolean izquierda) {
        int x1 = Math.round(ox + rx * s), y1 = Math.round(oy + ry * s); // rectángulo en el marco 16:9
        int x2 = Math.round(ox + (rx + 300) * s), y2 = Math.round(oy + (ry + 400) * s);
        if (ent != null) {
            // 160*s (400/2.5), never below 10.
            int tam = Math.max(10, Math.round(400 * s / 2.5f));
            float mx = (x1 + x2) / 2f + (izquierda ? 28 : -28), my = (y1 + y2) / 2f - 20;
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 300); // sobre la capa de cada lado
            Fotos.ocultarNombres = true; // el modelo, sin su placa de nombre
            try {
                class_490.method_2486(g, x1, y1, x2, y2, tam, 0.0625f, mx, my, ent);
            } finally {
                Fotos.ocultarNombres = false;
                g.method_51448().method_22909();
            }
        } else if (nombre != null && !nombre.isEmpty()) {
            int lado = Math.round(160 * s);
            class_7532.method_52722(g, PlayerFaces.get(nombre),
                    (x1 + x2) / 2 - lado / 2, (y1 + y2) / 2 - lado / 2, lado);
        }
    }
}
