/*
 * Shows a member's public profile card in a centred window and loads it from the web API by nick.
 * The first layout pass sends the request, and its result or error is stored on the client thread.
 * Each frame then draws either the loading or error text or the full card, and it records the
 * tooltip areas and the own-profile edit button. Mouse clicks read the button position stored by
 * the most recent frame. Clicking outside the window closes the screen, as does any other close.
 */
package net.meltevia.tienda;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meltevia.chat.PlayerFaces;
import net.meltevia.farmers.Api;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_8685;

/**
 * El perfil público de un miembro, mostrado en su tarjeta dentro de una ventana.
 */
public final class PantallaPerfil extends class_437 {

    /**
     * Height of the window header. The card starts 6 pixels below it.
     */
    private static final int CAB_H = 23;

    private final String nick;
    private final class_437 volver;
    private JsonObject perfil;
    private String error = null;

    /**
     * The window's rectangle is computed on each layout pass and used by both drawing and the
     * outside-click test.
     */
    private int wx, wy, ww, wh;
    /**
     * Cleared at the start of every frame and filled by the card drawing, so tooltips always match
     * what was last drawn.
     */
    private final List<TarjetaPerfil.Ayuda> ayudas = new ArrayList<>();
    /** Botón "Editar el mío", solo en tu propio perfil. */
    private int[] botonEditar = null;

    /**
     * Most callers reach this through abrir, which trims the nick and passes the current screen as
     * volver.
     */
    public PantallaPerfil(String nick, class_437 volver) {
        super(class_2561.method_43470("Perfil de " + nick));
        this.nick = nick;
        this.volver = volver;
    }

    /** Abre el perfil de {@code nick}, volviendo después a la pantalla actual. */
    public static void abrir(String nick) {
        // A null or blank nick opens nothing.
        if (nick == null || nick.isBlank()) return;
        class_310 mc = class_310.method_1551();
        mc.method_1507(new PantallaPerfil(nick.trim(), mc.field_1755));
    }

    @Override
    protected void method_25426() {
        // Fuente propia de la interfaz.
        this.field_22793 = Letra.fuente();

        // The window is capped at 300 by 300 and keeps a margin of at least 10 pixels. For
        // example, a width of 250 gives ww 230 and wx 10.
        this.ww = Math.min(this.field_22789 - 20, 300);
        this.wh = Math.min(this.field_22790 - 20, 300);
        this.wx = (this.field_22789 - ww) / 2;
        this.wy = (this.field_22790 - wh) / 2;

        // The request is sent only while neither a profile nor an error is stored, so a later
        // layout pass after the answer reuses the result.
        if (perfil == null && error == null) {
            Api.get("tienda_identidad_ver", Map.of("nick", nick))
                    .whenComplete((r, e) -> class_310.method_1551().execute(() -> {
                        // A failed call or an empty answer gives a fixed message, a response that
                        // is not ok shows the server's own error, and otherwise the nested profile
                        // object is stored.
                        if (e != null || r == null) error = "Sin conexión con la web. Ciérralo y vuelve a intentarlo.";
                        else if (!r.ok()) error = r.error();
                        else perfil = r.json().getAsJsonObject("perfil");
                    }));
        }
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() { class_310.method_1551().method_1507(volver); }

    @Override
    public boolean method_25402(double mx, double my, int boton) {
        // Hit test against the button rectangle from the last frame. The height is fixed at 16
        // because the stored array holds only x, y and width.
        if (boton == 0 && botonEditar != null && mx >= botonEditar[0] && mx < botonEditar[0] + botonEditar[2]
                && my >= botonEditar[1] && my < botonEditar[1] + 16) {
            // Abre la edición de la identidad propia.
            class_310.method_1551().method_1507(new PantallaIdentidad(volver));
            return true;
        }
        // Clic fuera de la ventana: se cierra y se consume el clic.
        if (boton == 0 && (mx < wx || mx > wx + ww || my < wy || my > wy + wh)) {
            method_25419();
            return true;
        }
        return super.method_25402(mx, my, boton);
    }

    @Override public void method_25420(class_332 g, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        ayudas.clear();
        // Reset so that a profile that is not the user's own, or one still loading, leaves no
        // clickable edit button from an earlier frame.
        botonEditar = null;
        g.method_25294(0, 0, this.field_22789, this.field_22790, Tema.VELO);
        Marco.ventana(g, wx, wy, ww, wh);
        Marco.cabecera(g, this.field_22793, wx, wy, ww, CAB_H, "Perfil de " + (perfil != null ? texto(perfil, "nick") : nick));

        if (perfil == null) {
            Pintor.textoCentro(g, this.field_22793, Pintor.recortar(this.field_22793,
                    error != null ? error : "Cargando el perfil…", ww - 16),
                    wx + ww / 2, wy + wh / 2 - 4,
                    error != null ? Tema.ROJO_VIVO : Tema.TEXTO_2);
        } else {
            boolean yo = perfil.has("yo") && perfil.get("yo").getAsBoolean();
            List<String> insignias = new ArrayList<>();
            if (perfil.has("insignias") && perfil.get("insignias").isJsonArray())
                for (JsonElement e : perfil.getAsJsonArray("insignias")) insignias.add(e.getAsString());
            Map<String, JsonObject> defs = new HashMap<>();
            if (perfil.has("definiciones") && perfil.get("definiciones").isJsonArray()) {
                JsonArray a = perfil.getAsJsonArray("definiciones");
                // Definitions are keyed by their id, so if an id appears twice the later one wins.
                for (JsonElement e : a) { JsonObject o = e.getAsJsonObject(); defs.put(texto(o, "id"), o); }
            }
            String quien = texto(perfil, "nick");
            // El avatar propio usa la piel del jugador local; el de los demás, la de PlayerFaces.
            class_310 mc = class_310.method_1551();
            // Uses the local player's skin only when the profile is the user's own and a player
            // exists. Otherwise the skin comes from PlayerFaces by nick.
            class_8685 piel = yo && mc.field_1724 != null ? mc.field_1724.method_52814()
                    : PlayerFaces.get(quien);
            JsonObject titulo = perfil.has("titulo") && perfil.get("titulo").isJsonObject()
                    ? perfil.getAsJsonObject("titulo") : null;
            int cx = wx + 8, cy = wy + CAB_H + 6;
            // The card leaves 34 pixels at the bottom for the stats line and the edit button.
            int cw = ww - 16, ch = wh - CAB_H - 6 - 34;
            TarjetaPerfil.dibujar(g, this.field_22793, cx, cy, cw, ch,
                    new TarjetaPerfil.Datos("", quien, piel, titulo, insignias, defs,
                            Banners.de(perfil, "banner"), false, ""),
                    PantallaIdentidad.animar(), ayudas);

            String cifras = entero(perfil, "victorias") + " victorias · "
                    + entero(perfil, "farmer") + " pts de Farmermon";
            // On the user's own profile the stats text is clipped 100 pixels short instead of 20,
            // which leaves room for the button on the right.
            g.method_51433(this.field_22793, Pintor.recortar(this.field_22793, cifras, ww - (yo ? 100 : 20)),
                    wx + 10, wy + wh - 22, Tema.TEXTO_2, false);

            if (yo) {
                // The button is 86 pixels wide, sits 8 pixels from the right edge of the window
                // and 26 pixels above its bottom, and is 16 pixels tall.
                int bw = 86, bx = wx + ww - 8 - bw, by = wy + wh - 26;
                boolean encima = mx >= bx && mx < bx + bw && my >= by && my < by + 16;
                Marco.redondo(g, bx, by, bx + bw, by + 16, encima ? Marco.ORO : Marco.BORDE);
                Marco.redondo(g, bx + 1, by + 1, bx + bw - 1, by + 15, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
                Pintor.textoCentro(g, this.field_22793, "Editar el mío", bx + bw / 2, by + 4,
                        encima ? Marco.ORO : Tema.TEXTO_2);
                botonEditar = new int[] { bx, by, bw };
            }
        }
        // The inherited render runs before the tooltip so the tooltip is drawn on top. Only the
        // first area under the cursor shows, because of the break.
        super.method_25394(g, mx, my, delta);
        for (TarjetaPerfil.Ayuda a : ayudas)
            if (mx >= a.x() && mx < a.x() + a.w() && my >= a.y() && my < a.y() + a.h()) {
                g.method_51447(this.field_22793,
                        a.lineas().stream().map(class_2561::method_30937).toList(), mx, my);
                break;
            }
    }

    private static String texto(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
    private static int entero(JsonObject o, String k) {
        // A missing or null number counts as 0.
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }
}
