/*
 * Draws a player's profile card: a rounded frame tinted by the title colour, a header band with a
 * banner, the face overlapping that band, then nick, title, effect line, three badge slots and an
 * optional footer. dibujar reads everything from one Datos record and resolves badge icons through
 * icono, which prefers an item named in the badge definition over the built-in ICONOS map. When a
 * list is passed, each occupied slot that has a definition appends an Ayuda with its rectangle and
 * tooltip lines, so the caller can hit-test the mouse against this frame's layout. The layout is
 * computed from x, y, w and h alone, and nothing is kept between calls.
 */
package net.meltevia.tienda;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_8685;

/** Tarjeta de perfil de un jugador: banner, cara, título, insignias y pie opcional. */
public final class TarjetaPerfil {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private TarjetaPerfil() {}

    /** Iconos base de las insignias por defecto; la definición de la insignia puede cambiar el icono. */
    public static final Map<String, net.minecraft.class_1792> ICONOS = Map.ofEntries(
        Map.entry("primera", net.minecraft.class_1802.field_8371),
        Map.entry("duelista", net.minecraft.class_1802.field_8802),
        Map.entry("campeon", net.minecraft.class_1802.field_22022),
        Map.entry("diamante", net.minecraft.class_1802.field_8477),
        Map.entry("farmer", net.minecraft.class_1802.field_8861),
        Map.entry("constructor", net.minecraft.class_1802.field_17528),
        Map.entry("pilar", net.minecraft.class_1802.field_8668),
        Map.entry("donante", net.minecraft.class_1802.field_8397),
        Map.entry("mecenas", net.minecraft.class_1802.field_8695),
        Map.entry("benefactor", net.minecraft.class_1802.field_8494),
        Map.entry("criador", net.minecraft.class_1802.field_8803),
        Map.entry("maestro_criador", net.minecraft.class_1802.field_8618),
        Map.entry("cliente", net.minecraft.class_1802.field_8687),
        Map.entry("mercader", net.minecraft.class_1802.field_8733),
        Map.entry("cumplidor", net.minecraft.class_1802.field_8251),
        Map.entry("imparable", net.minecraft.class_1802.field_38747),
        Map.entry("cazador", net.minecraft.class_1802.field_8102),
        Map.entry("depredador", net.minecraft.class_1802.field_8399),
        Map.entry("generoso", net.minecraft.class_1802.field_17534),
        Map.entry("manitas", net.minecraft.class_1802.field_8403),
        Map.entry("moda", net.minecraft.class_1802.field_8577),
        Map.entry("estilo", net.minecraft.class_1802.field_8694));

    /**
     * Display names keyed by the same ids as ICONOS; dibujar takes tooltip names from the
     * definition's "nombre", not from this map.
     */
    public static final Map<String, String> NOMBRES = Map.ofEntries(
        Map.entry("primera", "Primera victoria"), Map.entry("duelista", "Duelista"),
        Map.entry("campeon", "Cien victorias"), Map.entry("diamante", "Diamante"),
        Map.entry("farmer", "Manos del clan"), Map.entry("constructor", "Gran contribuyente"),
        Map.entry("pilar", "Pilar del clan"), Map.entry("donante", "Donante"),
        Map.entry("mecenas", "Mecenas del clan"), Map.entry("benefactor", "Gran benefactor"),
        Map.entry("criador", "Criador"), Map.entry("maestro_criador", "Maestro criador"),
        Map.entry("cliente", "Cliente habitual"), Map.entry("mercader", "Mercader"),
        Map.entry("cumplidor", "Cumplidor"), Map.entry("imparable", "Imparable"),
        Map.entry("cazador", "Cazador"), Map.entry("depredador", "Depredador"),
        Map.entry("generoso", "Corazón generoso"), Map.entry("manitas", "Manos a la obra"),
        Map.entry("moda", "A la moda"), Map.entry("estilo", "Icono de estilo"));

    /**
     * An "icono" string in the definition is parsed as an identifier and looked up in the
     * registry. A parse or lookup RuntimeException, or a result equal to field_8162, falls back to
     * ICONOS by id, and an unknown id falls back to field_8407. For example, "duelista" with an
     * unparsable icono yields field_8802. A null id throws NullPointerException, because
     * Map.ofEntries maps reject null keys.
     */
    public static net.minecraft.class_1799 icono(String id, JsonObject def) {
        if (def != null && def.has("icono") && !def.get("icono").isJsonNull()) {
            try {
                net.minecraft.class_1792 it = net.minecraft.class_7923.field_41178.method_10223(
                    net.minecraft.class_2960.method_60654(def.get("icono").getAsString()));
                if (it != net.minecraft.class_1802.field_8162) return new net.minecraft.class_1799(it);
            } catch (RuntimeException ignored) {}
        }
        net.minecraft.class_1792 it = ICONOS.get(id);
        return new net.minecraft.class_1799(it == null ? net.minecraft.class_1802.field_8407 : it);
    }

    /** El jugador dibujado, su título, sus tres huecos de insignia y un pie opcional visible por debajo. */
    public record Datos(String etiqueta, String nick, class_8685 piel, JsonObject titulo,
                        List<String> insignias, Map<String, JsonObject> definiciones,
                        Banners.Banner banner, boolean previaLocal, String pie) {}

    /** Tooltip de una insignia y la zona donde se muestra. */
    public record Ayuda(int x, int y, int w, int h, List<class_2561> lineas) {}

    /**
     * Yields "" when the object is null, the key is absent or the value is JSON null, so callers
     * can test isEmpty instead of null.
     */
    private static String texto(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Pinta la tarjeta entera; las insignias llenan {@code ayudas} cuando se da lista. */
    public static void dibujar(class_332 g, class_327 font, int x, int y, int w, int h, Datos d,
                                boolean animar, List<Ayuda> ayudas) {
        JsonObject t = d.titulo();
        String efecto = texto(t, "efecto");
        // The colour's alpha is dropped at every use, as in color & 0x00FFFFFF, and each use
        // supplies its own alpha: 0xAA for the border, 0x66 for the separator, 0x18 and 0x26 for
        // the aura.
        int color = t == null ? Marco.ORO_OSCURO : IdentidadEfectos.color(efecto);
        // Marco redondeado: borde, fondo y cabecera teñidos por el color del título.
        Marco.redondo(g, x - 1, y - 1, x + w + 1, y + h + 1, t == null ? Marco.BORDE : 0xAA000000 | (color & 0x00FFFFFF));
        // With a title, the background is blended 10% toward the title colour; without one, the
        // plain dark fill is used.
        Marco.redondo(g, x, y, x + w, y + h, t == null ? 0xF00A0909 : Tema.mezclar(0xF00A0909, 0xF0000000 | (color & 0x00FFFFFF), 0.1f));
        // The header height is a third of the smaller side, with a floor of 24. For w=180 and
        // h=240, min(60, 80) gives 60; for a 60 by 60 card, 20 is raised to 24.
        int bh = Math.max(24, Math.min(w / 3, h / 3));
        // Paired with the closing call after the banner; the banner fill, image and loading text
        // are drawn between them, within the band inside the one-pixel border.
        g.method_44379(x + 1, y + 1, x + w - 1, y + bh);
        g.method_25294(x, y, x + w, y + bh,
            Tema.mezclar(0xFF141110, 0xFF000000 | (color & 0x00FFFFFF), t == null ? 0.08f : 0.22f));
        // In local-preview mode d.banner() is ignored; both branches report whether anything was
        // drawn.
        boolean conBanner = d.previaLocal()
            ? Banners.dibujarPrevia(g, x + 1, y + 1, w - 2, bh - 1)
            : Banners.dibujar(g, d.banner(), x + 1, y + 1, w - 2, bh - 1);
        // The loading text appears only for a remote banner that is set, not yet drawn and not
        // marked failed, so a failed or absent banner leaves just the tinted band.
        if (!conBanner && d.banner() != null && !d.previaLocal() && !Banners.fallido(d.banner())) {
            Pintor.textoCentro(g, font, "Cargando el banner…", x + w / 2, y + bh / 2 - 4, Marco.PISTA);
        }
        g.method_44380();
        g.method_25294(x + 1, y + bh, x + w - 1, y + bh + 1, 0x66000000 | (color & 0x00FFFFFF));

        // Called with the whole card interior after the header, so the face, nick, title and
        // badges drawn next paint over it.
        IdentidadEfectos.dibujar(g, x + 1, y + 1, w - 2, h - 2, efecto, animar);

        if (!d.etiqueta().isEmpty()) {
            // Adds 4 pixels of padding on each side of the label; the label must be non-null,
            // because isEmpty is called on it.
            int ew = font.method_1727(d.etiqueta()) + 8;
            Marco.redondo(g, x + 4, y + 4, x + 4 + ew, y + 15, 0xB0000000);
            g.method_51433(font, d.etiqueta(), x + 8, y + 6, Marco.PISTA, false);
        }

        // The face side is w/4 clamped to 32..56: w=180 gives 45, w=100 gives 32, w=300 gives 56.
        // fy centres the face on the band's lower edge, so half of it overlaps the banner.
        int lado = Math.max(32, Math.min(56, w / 4));
        int fx = x + (w - lado) / 2;
        int fy = y + bh - lado / 2;
        // Aura alrededor de la cara cuando el jugador luce un título.
        if (t != null) {
            g.method_25294(fx - 6, fy - 6, fx + lado + 6, fy + lado + 6, 0x18000000 | (color & 0x00FFFFFF));
            g.method_25294(fx - 4, fy - 4, fx + lado + 4, fy + lado + 4, 0x26000000 | (color & 0x00FFFFFF));
        }
        g.method_25294(fx - 2, fy - 2, fx + lado + 2, fy + lado + 2, 0xFF000000);
        // If the face draw throws, the black square stays and the rest of the card still draws.
        try {
            net.minecraft.class_7532.method_52722(g, d.piel(), fx, fy, lado);
        } catch (Throwable ignored) {}

        // Text starts 7 pixels below the face, and each row advances 12 pixels.
        int ty = fy + lado + 7;
        Pintor.textoCentro(g, font, Pintor.recortar(font, d.nick(), w - 10), x + w / 2, ty, Marco.TITULO);
        ty += 12;
        // A title without "nombre" still shows the empty guillemets.
        String nombreT = t == null ? "Sin título" : "« " + texto(t, "nombre") + " »";
        String corto = Pintor.recortar(font, nombreT, w - 8);
        g.method_51433(font, corto, x + (w - font.method_1727(corto)) / 2, ty, t == null ? Tema.TEXTO_3 : color, true);
        ty += 12;
        // The effect line is drawn only if it ends above y+h-40, which leaves room for the badges
        // and footer; with y=0 and h=240 it needs ty+10 < 200.
        if (t != null && ty + 10 < y + h - 40) {
            Pintor.textoCentro(g, font,
                efecto.isEmpty() ? "Título" : "Efecto: " + IdentidadEfectos.nombre(efecto), x + w / 2, ty, Marco.PISTA);
        }

        // Tres huecos de insignia fijos abajo; los ocupados muestran su icono.
        if (d.insignias() != null) {
            // Three slots of 20 pixels with 4-pixel gaps give a 68-pixel row, which bx centres.
            int s = 20, gap = 4, total = 3 * s + 2 * gap;
            int bx = x + (w - total) / 2;
            // Arriba del pie visible si lo hay, y abajo en otro caso.
            int by = y + h - s - (d.pie().isEmpty() ? 8 : 16);
            // All three frames are always drawn; ids past the third are ignored, and missing ones
            // leave an empty slot.
            for (int i = 0; i < 3; i++) {
                int sx = bx + i * (s + gap);
                Marco.redondo(g, sx - 1, by - 1, sx + s + 1, by + s + 1, Marco.BORDE);
                Marco.redondo(g, sx, by, sx + s, by + s, 0xCC000000);
                if (i < d.insignias().size()) {
                    String id = d.insignias().get(i);
                    // A null definitions map or an unknown id gives a null def, so the icon falls
                    // back to ICONOS and no tooltip is added.
                    JsonObject def = d.definiciones() != null ? d.definiciones().get(id) : null;
                    g.method_51427(icono(id, def), sx + 2, by + 2);
                    if (def != null && ayudas != null) {
                        ayudas.add(new Ayuda(sx, by, s, s, List.of(
                            class_2561.method_43470(texto(def, "nombre")).method_27692(class_124.field_1065),
                            class_2561.method_43470(texto(def, "meta")).method_27692(class_124.field_1080))));
                    }
                }
            }
        }
        // d.pie() must be non-null, since it is tested here on every call; the footer sits 11
        // pixels above the bottom edge.
        if (!d.pie().isEmpty()) {
            Pintor.textoCentro(g, font, Pintor.recortar(font, d.pie(), w - 8), x + w / 2, y + h - 11, Marco.PISTA);
        }
    }
}
