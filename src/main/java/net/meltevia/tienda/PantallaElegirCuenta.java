/*
 * Shows a paged list of the account options received as a JSON array, one button per account with
 * the full details in its tooltip. Choosing a button passes that account's JSON object to the
 * callback and then returns to the previous screen. Cancelling or closing returns there without
 * calling the callback. Each layout pass works out how many rows fit, keeps the current page
 * within range, and then places the account buttons with the navigation row below them.
 */
package net.meltevia.tienda;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.meltevia.farmers.ui.BotonBD;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * Cuando hay varias cuentas posibles, aquí el usuario escoge a cuál va el
 * regalo. Cada opción muestra la cuenta y el nick de Minecraft; el Discord y
 * el id de cuenta viven en la ayuda emergente.
 */
public final class PantallaElegirCuenta extends class_437 {

    private final class_437 volver;
    private final List<JsonObject> cuentas = new ArrayList<>();
    private final Consumer<JsonObject> elegir;

    private int pagina;
    private int porPagina;

    public PantallaElegirCuenta(class_437 volver, JsonArray opciones, Consumer<JsonObject> elegir) {
        super(class_2561.method_43470("¿A cuál cuenta?"));
        this.volver = volver;
        this.elegir = elegir;
        // Only JSON objects are kept and any other element is skipped, so an empty or non-object
        // array leaves the list empty and shows only the navigation row.
        for (JsonElement e : opciones) if (e.isJsonObject()) cuentas.add(e.getAsJsonObject());
    }

    private static String texto(JsonObject o, String k) {
        // Returns an empty string for a missing key or a JSON null, so the labels below never see
        // null.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    @Override
    protected void method_25426() {
        int w = Math.min(390, this.field_22789 - 24);
        int x = (this.field_22789 - w) / 2;
        // Fits as many 32-pixel rows as the height allows after 104 pixels of header and footer,
        // limited to 1 through 5. For example, a height of 240 gives 136 / 32 = 4 rows.
        porPagina = Math.max(1, Math.min(5, (this.field_22790 - 104) / 32));
        // Keeps the page within range when the row count shrinks. For example, 7 accounts at 4 per
        // page give a last page of 6 / 4 = 1. An empty list gives page 0.
        pagina = Math.min(pagina, Math.max(0, (cuentas.size() - 1) / porPagina));

        int desde = pagina * porPagina;
        for (int i = desde; i < Math.min(desde + porPagina, cuentas.size()); i++) {
            JsonObject c = cuentas.get(i);
            String mc = texto(c, "minecraft");
            String label = "@" + texto(c, "cuenta") + " · MC: " + (mc.isEmpty() ? "sin nick" : mc);
            String completo = label + "\nDiscord: " + texto(c, "discord") + "\nCuenta #" + texto(c, "id");
            // Recortamos la etiqueta a lo que cabe dentro del botón; el tooltip enseña la completa.
            String corto = this.field_22793.method_1727(label) <= w - 16 ? label
                    : this.field_22793.method_27523(label, w - 28) + "…";
            // The callback runs before the screen switches back, so it sees the chosen account
            // while this screen is still open.
            this.method_37063(BotonBD.crear(class_2561.method_43470(corto), b -> {
                elegir.accept(c);
                class_310.method_1551().method_1507(volver);
            }).bounds(x, 56 + (i - desde) * 32, w, 26)
              .tooltip(class_7919.method_47407(class_2561.method_43470(completo)))
              .build());
        }

        // The navigation row sits below the last possible slot, even when the page is only partly
        // filled, so it does not move from one page to the next.
        int y = 60 + porPagina * 32;
        class_4185 anterior = this.method_37063(BotonBD.crear(class_2561.method_43470("Anterior"), b -> { pagina--; method_41843(); })
                .bounds(x, y, 85, 20).build());
        // This is true only when an earlier page exists.
        anterior.field_22763 = pagina > 0;
        class_4185 siguiente = this.method_37063(BotonBD.crear(class_2561.method_43470("Siguiente"), b -> { pagina++; method_41843(); })
                .bounds(x + w - 85, y, 85, 20).build());
        // This is true only when accounts remain past this page. For example, with desde 4, 4 per
        // page and 7 accounts, 8 < 7 is false.
        siguiente.field_22763 = desde + porPagina < cuentas.size();
        this.method_37063(BotonBD.crear(class_2561.method_43470("Cancelar"), b -> method_25419())
                .bounds(this.field_22789 / 2 - 45, y, 90, 20).build());
    }

    /**
     * Left empty because the render method paints its own full-screen backdrop.
     */
    @Override public void method_25420(class_332 g, int mx, int my, float p) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float p) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xF018151A);
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 15, 0xFFFFFF);
        g.method_27534(this.field_22793, class_2561.method_43470("Elige el Discord que recibirá el regalo."), this.field_22789 / 2, 32, 0xDDD2D5);
        super.method_25394(g, mx, my, p);
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25419() { class_310.method_1551().method_1507(volver); }
}
