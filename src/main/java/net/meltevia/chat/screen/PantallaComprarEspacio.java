/*
 * Shows a modal panel for buying the next sticker slot, with its price, the player's balance and
 * the prices of later slots, all read from Stickers on every frame. method_25426 lays out the
 * panel and its Buy and Cancel buttons. Buy calls enviar, which asks Stickers.comprar for the
 * purchase and keeps in-flight and error state for its callback to update. The render pass reads
 * that state to choose the footer text and colour and to enable and relabel the Buy button.
 * Cancel, Escape and a successful purchase all return to the screen passed to the constructor.
 */
package net.meltevia.chat.screen;

import java.util.List;

import net.meltevia.chat.Stickers;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.ui.BotonBD;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Comprar el siguiente espacio de sticker, con el precio, el saldo y los precios que vienen después.
 */
public class PantallaComprarEspacio extends class_437 {

    private final class_437 volver;
    /**
     * Panel bounds, set in method_25426 and read by the render pass.
     */
    private int px, py, pw, ph;

    private class_4185 comprar;
    /**
     * True while a purchase is pending; it blocks repeat clicks and disables Buy until the
     * callback clears it.
     */
    private boolean enviando = false;
    /**
     * Text of the last failed purchase; cleared when a new one starts and shown in red in the
     * footer.
     */
    private String error = null;

    public PantallaComprarEspacio(class_437 volver) {
        super(class_2561.method_43470("Comprar espacio"));
        this.volver = volver;
    }

    @Override
    protected void method_25426() {
        this.field_22793 = Letra.fuente();
        // Width is capped at 310 and leaves 10 pixels per side on narrow windows; the top never
        // goes above y = 8. Example: a 200-pixel-wide window gives pw = 180 and px = 10.
        this.pw = Math.min(field_22789 - 20, 310);
        this.ph = 168;
        this.px = (field_22789 - pw) / 2;
        this.py = Math.max(8, (field_22790 - ph) / 2);

        int by = py + ph - 28;
        // Two equal buttons share the width minus 12-pixel side margins and a 6-pixel gap: pw =
        // 310 gives bw = 140.
        int bw = (pw - 24 - 6) / 2;
        // Kept in a field so each frame can enable, disable and relabel it.
        comprar = method_37063(BotonBD.crear(class_2561.method_43470("Comprar"), b -> enviar())
                .principal().bounds(px + 12, by, bw, 20).build());
        method_37063(BotonBD.crear(class_2561.method_43470("Cancelar"), b -> method_25419())
                .bounds(px + 12 + bw + 6, by, bw, 20).build());
    }

    @Override
    public boolean method_25421() { return false; }

    private void enviar() {
        Integer precio = Stickers.cuenta().precio();
        // A null price means no slot is left to buy; the enviando check stops a second request
        // while one is pending.
        if (precio == null || enviando) return;
        enviando = true;
        error = null;
        // The callback receives null on success or the problem text otherwise, and clears the
        // in-flight flag either way.
        Stickers.comprar(problema -> {
            enviando = false;
            if (problema == null) {
                Mensajes.exito("Espacio comprado por " + Pintor.miles(precio) + " Gotas. Ya puedes subir un sticker"
                        + " (botón de la carita → «+»).");
                method_25419();
            } else {
                error = problema;
            }
        });
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(volver);
    }

    /**
     * Left empty so the default background is not drawn.
     */
    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // El fondo se oscurece a mano.
        Stickers.Cuenta c = Stickers.cuenta();
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
        Pintor.panel(g, px, py, pw, ph, Tema.FONDO, Tema.LINEA_2);
        Pintor.esquinas(g, px - 1, py - 1, pw + 2, ph + 2, 8, Tema.ROJO);
        Pintor.rect(g, px + 1, py + 1, pw - 2, 21, Tema.PANEL);
        Pintor.rect(g, px + 1, py + 1, 3, 21, Tema.ROJO);
        g.method_51439(field_22793, class_2561.method_43470("COMPRAR ESPACIO").method_27692(class_124.field_1067),
                px + 10, py + 8, Tema.TEXTO, false);
        Pintor.textoDerecha(g, field_22793, c.usados() + " / " + c.max() + " ocupados",
                px + pw - 10, py + 8, Tema.TEXTO_3);

        int x = px + 12, y = py + 32, w = pw - 24;
        Integer precio = c.precio();
        if (precio == null) {
            Pintor.texto(g, field_22793, "Ya compraste los cinco espacios.", x, y, Tema.TEXTO);
        } else {
            // comprados counts bought slots, so the slot on offer is comprados + 1.
            Pintor.texto(g, field_22793, "Espacio n.º " + (c.comprados() + 1) + " de 5", x, y, Tema.TEXTO_3);
            // El precio, en grande.
            g.method_51448().method_22903();
            g.method_51448().method_46416(x, y + 12, 0.0F);
            g.method_51448().method_22905(2.0F, 2.0F, 1.0F);
            g.method_51433(field_22793, Pintor.miles(precio) + " Gotas", 0, 0, Tema.AMARILLO, false);
            g.method_51448().method_22909();

            // Y el saldo, si se conoce.
            if (c.saldo() != null) {
                // Example: balance 800 and price 1000 is short, so the line adds the 200 missing
                // and turns red.
                boolean alcanza = c.saldo() >= precio;
                String tienes = "Tienes " + Pintor.miles(c.saldo()) + " Gotas"
                        + (alcanza ? "" : " · te faltan " + Pintor.miles(precio - c.saldo()));
                Pintor.texto(g, field_22793, tienes, x, y + 34, alcanza ? 0xFF3DDC84 : Tema.ROJO_VIVO);
            }

            // Los precios de los espacios que vienen después.
            int[] todos = Stickers.precios();
            StringBuilder despues = new StringBuilder();
            // The loop skips the slot on offer: with 2 bought it starts at index 3.
            for (int i = c.comprados() + 1; i < todos.length; i++) {
                despues.append(despues.length() == 0 ? "Los siguientes: " : " · ").append(Pintor.miles(todos[i]));
            }
            // Nothing is drawn when the loop added no entries; otherwise the line is cut to the
            // inner width.
            if (!despues.isEmpty()) {
                Pintor.texto(g, field_22793, Pintor.recortar(field_22793, despues.toString(), w), x, y + 46, Tema.TEXTO_3);
            }
        }

        // Pie: estado de la compra, el error o las reglas.
        String pie = enviando ? "Comprando…"
                : error != null ? error
                : "Premium: 5 gratis y hasta 5 comprados (10). Sin Premium: hasta 5 comprados."
                        + " Lo comprado no se pierde al borrar stickers ni al perder Premium.";
        // The footer wraps to the inner width and at most three lines are drawn, 10 pixels apart
        // from py + 96.
        List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(pie), w);
        for (int i = 0; i < Math.min(3, ls.size()); i++) {
            g.method_51430(field_22793, ls.get(i), x, py + 96 + i * 10,
                    error != null ? Tema.ROJO_VIVO : enviando ? Tema.AMARILLO : Tema.TEXTO_3, false);
        }

        // Enabled only with a price, no pending request, and a balance that is unknown or covers
        // the price.
        comprar.field_22763 = precio != null && !enviando
                && (c.saldo() == null || c.saldo() >= precio);
        comprar.method_25355(class_2561.method_43470(precio != null
                ? "Comprar · " + Pintor.miles(precio) + " Gotas" : "Comprar"));
        // Drawn last so the buttons sit above the panel.
        super.method_25394(g, mx, my, delta);
    }
}
