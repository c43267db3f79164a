package net.meltevia.farmers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.meltevia.farmers.ui.Pintor;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5250;

/**
 * Avisa de cómo se va en los puntos del clan tras cada captura.
 *
 * <p>Tras una captura se suma a lo conocido lo que da un pokémon y se dice el puesto;
 * cada cierto tiempo se pide a la web el total real para corregir la cuenta.</p>
 */
public final class AvisoPuntos {

    private AvisoPuntos() {}

    /** Cada cuánto se piden los puntos a la web. */
    private static final long CADA = 300_000;
    /** Tras sumar un punto, pasado este rato se vuelve a pedir a la web para corregir. */
    private static final long TRAS_PUNTO = 60_000;

    private record Otro(String nick, int total) {}

    /**
     * porPokemon stays 2 until the web sends "por_pokemon".
     */
    private static volatile int total = -1, porPokemon = 2; // -1: aún no se sabe
    private static volatile List<Otro> otros = List.of();
    private static volatile long pedidoEn = 0;
    private static volatile boolean pidiendo;

    static void tick(class_310 mc) {
        if (mc.field_1724 == null || !Acceso.miembro()) return;
        // pedidoEn starts at 0, so the first tick of a member already asks.
        if (!pidiendo && System.currentTimeMillis() - pedidoEn > CADA) pedir();
    }

    /** Al cambiar de cuenta los totales no son los mismos. */
    static void reiniciar() { total = -1; otros = List.of(); pedidoEn = 0; }

    private static void pedir() {
        // pidiendo is not set here, so while unlinked each tick just returns again.
        if (!Config.vinculado()) return; // sin vincular no hay totales que mirar
        pidiendo = true;
        // The interval counts from sending, so a slow or failed reply does not bring the next
        // request forward.
        pedidoEn = System.currentTimeMillis();
        Api.get("puntos").thenAccept(r -> class_310.method_1551().execute(() -> {
            pidiendo = false;
            // A failed reply changes nothing, and the next attempt waits the full CADA.
            if (!r.ok() || !r.json().has("yo") || !r.json().get("yo").isJsonObject()) return;
            JsonObject j = r.json();
            if (j.has("por_pokemon") && j.get("por_pokemon").isJsonPrimitive())
                porPokemon = Math.max(1, j.get("por_pokemon").getAsInt());
            List<Otro> l = new ArrayList<>();
            if (j.has("jugadores") && j.get("jugadores").isJsonArray())
                for (JsonElement e : j.getAsJsonArray("jugadores")) {
                    JsonObject f = e.getAsJsonObject();
                    // Your own row is skipped, because your total comes from "yo".
                    if (f.has("yo") && f.get("yo").getAsBoolean()) continue;
                    if (!f.has("nick") || !f.has("total")) continue;
                    l.add(new Otro(f.get("nick").getAsString(), f.get("total").getAsInt()));
                }
            otros = List.copyOf(l);
            int web = j.getAsJsonObject("yo").has("total") ? j.getAsJsonObject("yo").get("total").getAsInt() : 0;
            // Lo ya sumado aquí no baja: se queda el mayor de los dos.
            total = Math.max(total, web);
        }));
    }

    /** Puesto dado un total, con las cifras que se conocen. */
    private static int puesto(int t) {
        // A tie counts as ahead of you. With others at 10 and 8, a total of 8 is #3.
        int p = 1;
        for (Otro o : otros) if (o.total() >= t) p++;
        return p;
    }

    /** Texto que se añade tras el mensaje de la captura: suma lo que da un pokémon y dice
     *  el total, el puesto y cuánto falta para el siguiente. Si se sube de puesto, avisa. */
    public static class_5250 trasPokemon() {
        class_5250 extra = class_2561.method_43473();
        if (!Config.vinculado()) return extra; // sin vincular no sabemos quién eres en la clasificación
        // Each capture also asks the web again if the last request was over a minute ago.
        if (System.currentTimeMillis() - pedidoEn > TRAS_PUNTO && !pidiendo) pedir();
        int antes = total;
        if (antes < 0) return extra; // aún no hay cifra de la web
        // With total 40 and porPokemon 2, the local count becomes 42 before the web confirms it.
        int ahora = antes + porPokemon;
        total = ahora;

        int puestoAntes = puesto(antes), puestoAhora = puesto(ahora);
        // Counts yourself as well.
        int cuantos = otros.size() + 1;
        extra.method_10852(class_2561.method_43470(" · llevas " + Pintor.miles(ahora))
                .method_27692(class_124.field_1080));
        extra.method_10852(class_2561.method_43470(" · #" + puestoAhora + " de " + cuantos)
                .method_27692(puestoAhora <= 3 ? class_124.field_1065 : class_124.field_1080));
        // El más cercano de los que van por encima; si no hay ninguno, se va primero.
        Otro siguiente = null;
        for (Otro o : otros)
            if (o.total() >= ahora && (siguiente == null || o.total() < siguiente.total())) siguiente = o;
        if (siguiente == null) {
            extra.method_10852(class_2561.method_43470(" · ¡vas en primer lugar!")
                    .method_27692(class_124.field_1065));
        } else {
            // The +1 is because a tie does not pass. Another player at 50 against your 46 needs 5
            // more.
            int faltan = siguiente.total() - ahora + 1;
            extra.method_10852(class_2561.method_43470(" · a " + Pintor.miles(faltan)
                    + " de " + siguiente.nick()).method_27692(class_124.field_1063));
        }
        if (puestoAhora < puestoAntes) {
            // A quién se ha pasado con esta captura.
            List<String> pasados = new ArrayList<>();
            // Passed means a total in [antes, ahora): players you tied or trailed before and lead
            // now.
            for (Otro o : otros)
                if (o.total() >= antes && o.total() < ahora) pasados.add(o.nick());
            String quien = pasados.isEmpty() ? ""
                    : pasados.size() == 1 ? pasados.get(0) : pasados.size() + " jugadores";
            subiste(puestoAhora, quien);
        }
        return extra;
    }

    private static void subiste(int puesto, String quien) {
        class_310 mc = class_310.method_1551();
        mc.method_18858(() -> {
            String titulo = puesto == 1 ? "¡Primer lugar del clan!" : "¡Subiste al puesto #" + puesto + "!";
            Mensajes.toast(titulo, quien.isEmpty() ? "En los puntos del clan." : "Pasaste a " + quien + ".");
            Mensajes.chat(class_2561.method_43470("▲ " + titulo + " ")
                    .method_27695(class_124.field_1065, class_124.field_1067)
                    .method_10852(class_2561.method_43470(quien.isEmpty()
                            ? "En los puntos del clan." : "Pasaste a " + quien + " en los puntos del clan.")
                            .method_27692(class_124.field_1054)));
            mc.method_1483().method_4873(class_1109.method_4757(
                    class_3417.field_14709, 1.2f, 0.7f));
        });
    }
}
