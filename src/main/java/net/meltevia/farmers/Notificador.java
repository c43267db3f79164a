/*
 * Polls the web API for clan news on the client tick and turns each returned event or batch of new
 * materials into chat lines and toasts. tick counts ticks and, every INTERVALO, fires an
 * asynchronous Api.get. Its reply is handed back to the game thread through mc.execute, where
 * procesar reads it. The static cursors ultimoEvento and ultimoMaterial are sent with each request
 * and replaced from each successful reply. enCurso blocks overlapping requests, and sinAcceso
 * stops polling after a 401 or 403 until reiniciar clears it.
 */
package net.meltevia.farmers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Avisa de lo que pasa mientras se juega: si alguien del clan aporta material o si entran
 * materiales nuevos. La primera comprobación de cada sesión no avisa de
 * nada: solo toma el punto de partida.
 */
public final class Notificador
{
    /** Cada cuántos ticks se comprueba (20 ticks = 1 segundo). */
    private static final int INTERVALO = 900; // 45s

    /**
     * Starting at 800 makes the first check after loading come 100 ticks later instead of after a
     * full interval.
     */
    private static int ticks = 800;
    /**
     * -1 means no reply has been processed yet; procesar treats that as the first check and only
     * records the cursors.
     */
    private static int ultimoEvento = -1;
    private static int ultimoMaterial = -1;
    private static boolean enCurso = false;
    private static boolean sinAcceso = false;

    private Notificador() {}

    /** Llamado en cada tick del juego. */
    public static void tick(class_310 mc)
    {
        // While a request is pending, the early return also stops ticks from counting, so the next
        // interval starts only after the reply has been processed.
        if (mc.field_1724 == null || !Config.vinculado() || sinAcceso || enCurso) return;
        if (++ticks < INTERVALO) return;
        ticks = 0;
        enCurso = true;
        // The flag is cleared and procesar runs inside mc.execute, so the static fields and chat
        // calls are touched on the game thread rather than on the thread that completes the
        // request.
        Api.get("novedades", Map.of("evento", String.valueOf(ultimoEvento),
                "material", String.valueOf(ultimoMaterial), "v", "3")).thenAccept(r ->
                mc.execute(() -> { enCurso = false; procesar(r); }));
    }

    private static void procesar(Api.Respuesta r)
    {
        // A 401 stops polling quietly, while a 403 stops it and shows the server's error text
        // once. Any other failure keeps the same cursors and retries at the next interval.
        if (r.estado() == 401) { sinAcceso = true; return; }
        if (r.estado() == 403) { sinAcceso = true; Mensajes.error(r.error()); return; }
        if (!r.ok()) return;

        JsonObject j = r.json();
        // primera is read before the cursors are overwritten at the end of the method, so the
        // first reply of a session only sets the baseline and announces nothing.
        boolean primera = ultimoEvento < 0;
        if (!primera)
        {
            for (JsonElement e : j.getAsJsonArray("eventos"))
            {
                JsonObject ev = e.getAsJsonObject();
                if (ev.get("propio").getAsBoolean()) continue; // no me aviso de lo mío
                String nick = ev.get("nick").getAsString();
                String mat = ev.get("cantidad").getAsInt() + " × " + ev.get("material").getAsString();
                String origen = switch (ev.get("origen").getAsString())
                {
                    case "discord" -> " desde Discord";
                    case "web" -> " desde la web";
                    case "tolva" -> " en el punto de entrega ✔";
                    default -> "";
                };
                String accion = ev.get("accion").getAsString();
                if ("aporte".equals(accion))
                {
                    int pedido = ev.has("pedido") ? ev.get("pedido").getAsInt() : 0;
                    int entregado = ev.has("entregado") ? ev.get("entregado").getAsInt() : 0;
                    // The product is computed as a long so entregado * 100 cannot overflow, and
                    // the result is capped at 100. For example, entregado 45 and pedido 60 give
                    // 4500 / 60 = 75, shown as " (75%)". A pedido of 0 or a missing pedido shows
                    // no percentage.
                    String pct = pedido > 0
                            ? " (" + Math.min(100L, (long) entregado * 100 / pedido) + "%)"
                            : "";
                    Mensajes.chat(class_2561.method_43470("+ " + nick).method_27692(class_124.field_1075)
                            .method_10852(class_2561.method_43470(" aportó " + mat + origen + pct).method_27692(class_124.field_1080)));
                }
                else if ("retiro".equals(accion))
                {
                    Mensajes.chat(class_2561.method_43470("↩ " + nick).method_27692(class_124.field_1054)
                            .method_10852(class_2561.method_43470(" sacó " + mat + " del cofre del clan (se le descuenta)")
                                    .method_27692(class_124.field_1080)));
                }
                else if ("completado".equals(accion))
                {
                    Mensajes.chat(class_2561.method_43470("✔ " + nick).method_27692(class_124.field_1060)
                            .method_10852(class_2561.method_43470(" completó " + ev.get("material").getAsString() + origen)
                                    .method_27692(class_124.field_1080)));
                    Mensajes.toast("✔ " + ev.get("material").getAsString() + " completo",
                            "Último aporte: " + nick);
                }
                else
                {
                    // Any accion other than the three handled above ends here, including values
                    // this code does not know.
                    Mensajes.info("↺ Se ha reabierto: " + mat);
                }
            }
            List<Material> nuevos = Material.lista(j, "nuevos");
            if (!nuevos.isEmpty())
            {
                // A single new material puts its name in the toast; several put a count such as "3
                // materiales nuevos".
                String resumen = nuevos.size() == 1 ? nuevos.get(0).nombre() : nuevos.size() + " materiales nuevos";
                Mensajes.toast("Materiales nuevos del clan", resumen);
                // The chat line lists at most five entries as "cantidad × nombre" and adds "…"
                // when there are more. It ends with a button that runs /bd materiales.
                Mensajes.chat(class_2561.method_43470("Nuevos materiales del clan: ").method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43470(String.join(", ",
                                nuevos.stream().limit(5).map(m -> m.cantidad() + " × " + m.nombre()).toList())
                                + (nuevos.size() > 5 ? "…" : "") + " ").method_27692(class_124.field_1068))
                        .method_10852(Mensajes.boton("[Ver]", "/bd materiales", "Ver los materiales pendientes", class_124.field_1075)));
            }
        }
        // The cursors are replaced only after the events have been shown, so the next request asks
        // only for what came after this reply.
        ultimoEvento = j.get("evento").getAsInt();
        ultimoMaterial = j.get("material").getAsInt();
    }

    /** Vuelve a empezar: la próxima comprobación solo toma el punto de partida. */
    public static void reiniciar()
    {
        ultimoEvento = -1;
        ultimoMaterial = -1;
        sinAcceso = false;
        enCurso = false;
        // With ticks at INTERVALO - 40, the first check after a reset runs 40 ticks later, about
        // two seconds.
        ticks = INTERVALO - 40; // que la primera comprobación no tarde 45s
    }

    /** Adelanta la próxima comprobación: como mucho quedan 60 ticks. */
    public static void ignorarPropio()
    {
        // Math.max keeps a check that is already closer. If ticks is 870 it stays at 870; if it is
        // 100 it jumps to 840, leaving 60 ticks.
        ticks = Math.max(ticks, INTERVALO - 60);
    }
}
