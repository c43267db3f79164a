/*
 * Turns each player action (linking, status, materials, ranking, tournaments and delivery points)
 * into a request through Api, then hands the reply to the game thread, where it is printed to chat
 * or passed to the caller's callbacks. Almost every request method first checks Config.vinculado()
 * and stops early when there is no token. Most replies go through enJuego, which separates success
 * from failure and forgets the token when the server reports the account as unlinked; vincular and
 * desvincular handle their replies themselves. Several replies also refresh the delivery-point
 * data held by Entregas through leerTolva, so later calls to Entregas.tolvas() or tolva() see the
 * server's latest list.
 */
package net.meltevia.farmers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/** Lógica de cada acción del mod contra la API del módulo web. */
public final class Acciones {
    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private Acciones() {}

    // ---- util -----------------------------------------------------------------------------

    /** Lleva una respuesta al hilo del juego y decide: ok → siOk con la respuesta;
     *  token inválido → olvidarlo y explicar; cualquier otro error → siError con el mensaje. */
    private static void enJuego(Api.Respuesta r, Consumer<Api.Respuesta> siOk, Consumer<String> siError) {
        // Both callbacks run inside the task queued here, so they act on game state from the game
        // thread rather than from whichever thread completed the request.
        class_310.method_1551().execute(() -> {
            if (r.ok()) {
                siOk.accept(r);
                return;
            }
            // No vinculado: se olvida el token si aún había uno.
            if (r.noVinculado() && Config.vinculado()) Config.token(null);
            // The linking instructions are shown before siError runs, so the caller's error text
            // appears after them in chat.
            if (r.noVinculado()) Mensajes.comoVincular();
            siError.accept(r.error());
        });
    }

    /**
     * The player's name from the game session; it is sent as "nick" in several request bodies and
     * shown in chat text.
     */
    public static String nick() {
        return class_310.method_1551().method_1548().method_1676();
    }

    // ---- vincular -------------------------------------------------------------------------

    public static void vincular(String codigo) {
        // Body for the link request: the code the player typed, their nick, and the UUID only when
        // the session provides one.
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("codigo", codigo);
        cuerpo.addProperty("nick", nick());
        UUID uuid = class_310.method_1551().method_1548().method_44717();
        if (uuid != null) cuerpo.addProperty("uuid", uuid.toString());

        // Names the configured server URL before the request goes out, so the player sees where
        // the code is being sent.
        Mensajes.info("Vinculando con " + Config.url() + "…");
        // Does not go through enJuego, so a failed link only prints the error and leaves any
        // stored token as it was.
        Api.post("vincular", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (!r.ok()) {
                Mensajes.error(r.error());
                return;
            }
            // The reply must carry "token" and "discord"; the token is stored first so the
            // services restarted below already use it.
            Config.token(r.json().get("token").getAsString());
            Mensajes.exito("✔ Vinculado con la cuenta de Discord " + r.json().get("discord").getAsString()
                    + ". Pulsa J o escribe /bd materiales.");
            // Reconecta los avisos con el token nuevo, carga la tolva y comprueba el acceso.
            Notificador.reiniciar();
            Entregas.cargarTolva();
            Acceso.reiniciar();
        }));
    }

    // ---- estado ---------------------------------------------------------------------------

    public static void estado() {
        // Without a token no request is sent; the player just gets the linking instructions.
        if (!Config.vinculado()) {
            Mensajes.comoVincular();
            return;
        }
        Api.get("yo").thenAccept(r -> enJuego(r, ok -> {
            JsonObject j = ok.json();
            // "farmer" and "discord" are read unconditionally; "aviso" is optional and is shown as
            // an error only when the player lacks farmer access and the value is not null.
            boolean farmer = j.get("farmer").getAsBoolean();
            Mensajes.chat(class_2561.method_43470("Vinculado con Discord: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(j.get("discord").getAsString()).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" · nick " + nick() + " · ").method_27692(class_124.field_1080))
                    .method_10852(farmer ? class_2561.method_43470("farmer ✔").method_27692(class_124.field_1060)
                                   : class_2561.method_43470("sin acceso de farmer").method_27692(class_124.field_1061)));
            if (!farmer && j.has("aviso") && !j.get("aviso").isJsonNull()) {
                Mensajes.error(j.get("aviso").getAsString());
            }
        }, Mensajes::error));
    }

    // ---- materiales -----------------------------------------------------------------------

    public static void materiales(Consumer<List<Material>> siOk, Consumer<String> siError) {
        // This method both prints the linking instructions and reports the failure to siError, so
        // a caller waiting on the callback still hears back.
        if (!Config.vinculado()) {
            Mensajes.comoVincular();
            siError.accept("Este Minecraft no está vinculado.");
            return;
        }
        Api.get("materiales").thenAccept(r -> enJuego(r,
                ok -> siOk.accept(Material.lista(ok.json(), "materiales")), siError));
    }

    /** Progreso de un proyecto: por unidades si las hay; si no, por número de materiales. */
    public record Proyecto(String nombre, int total, int completados, long unidades, long unidadesHechas) {
        /**
         * Units take priority when the project has any: 50 of 200 units gives 0.25, and 300 of 200
         * is capped at 1. Otherwise 3 of 4 materials gives 0.75, and a total of zero or less
         * yields 0 instead of dividing by zero.
         */
        public float progreso() {
            if (unidades > 0) return Math.min(1f, (float) unidadesHechas / unidades);
            return total <= 0 ? 0 : (float) completados / total;
        }
    }

    /** Un farmer del ranking: cuántos materiales lleva hechos y cuántos puntos le dan. */
    public record Farmer(String nick, int materiales, long unidades) {}

    /** Como materiales(), pero además lee la tolva y devuelve el progreso de cada proyecto. */
    public static void materialesConProyectos(BiConsumer<List<Material>, Map<String, Proyecto>> siOk,
                                             Consumer<String> siError) {
        // Unlike materiales(), nothing is printed here; the failure only reaches siError.
        if (!Config.vinculado()) { siError.accept("Este Minecraft no está vinculado."); return; }
        Api.get("materiales").thenAccept(r -> enJuego(r, ok -> {
            // Updates the delivery-point data in Entregas from this same reply before the projects
            // are parsed.
            Entregas.leerTolva(ok.json());
            // LinkedHashMap keeps the server's project order; a missing or null name becomes "",
            // and two projects with the same name leave only the later one. Missing "unidades" or
            // "unidades_hechas" default to 0, which makes progreso() fall back to counting
            // materials.
            Map<String, Proyecto> proyectos = new LinkedHashMap<>();
            var p = ok.json().get("proyectos");
            if (p != null && p.isJsonArray()) {
                for (JsonElement e : p.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String nombre = o.has("nombre") && !o.get("nombre").isJsonNull() ? o.get("nombre").getAsString() : "";
                    proyectos.put(nombre, new Proyecto(nombre,
                            o.get("total").getAsInt(), o.get("completados").getAsInt(),
                            o.has("unidades") ? o.get("unidades").getAsLong() : 0,
                            o.has("unidades_hechas") ? o.get("unidades_hechas").getAsLong() : 0));
                }
            }
            siOk.accept(Material.lista(ok.json(), "materiales"), proyectos);
        }, siError));
    }

    // ---- ranking (datos) --------------------------------------------------------------------

    /** Los mejores farmers, del API web. Solo con el juego vinculado. */
    public static void rankingDatos(Consumer<List<Farmer>> siOk, Consumer<String> siError) {
        if (!Config.vinculado()) { siError.accept("Este Minecraft no está vinculado."); return; }
        // Each entry must have "nick" and "materiales"; a missing or null "unidades" becomes 0.
        Api.get("ranking").thenAccept(r -> enJuego(r, ok -> {
            List<Farmer> out = new ArrayList<>();
            for (JsonElement e : ok.json().getAsJsonArray("ranking")) {
                JsonObject x = e.getAsJsonObject();
                out.add(new Farmer(x.get("nick").getAsString(),
                        x.get("materiales").getAsInt(),
                        x.has("unidades") && !x.get("unidades").isJsonNull() ? x.get("unidades").getAsLong() : 0));
            }
            siOk.accept(out);
        }, siError));
    }

    /**
     * Prints pending materials to chat with what the player carries and the delivery progress,
     * plus a manual-complete button when no delivery point is known.
     */
    public static void materialesEnChat() {
        materiales(lista -> {
            if (lista.isEmpty()) {
                Mensajes.exito("No hay materiales pendientes. ¡Buen trabajo!");
                return;
            }
            Mensajes.chat(class_2561.method_43470("Materiales pendientes (" + lista.size() + "):")
                    .method_27695(new class_124[]{class_124.field_1065, class_124.field_1067}));
            class_310 mc = class_310.method_1551();
            // At most 15 lines are listed; with 20 materials, 15 are shown and the closing note
            // reports 5 more.
            int mostrados = Math.min(15, lista.size());
            for (Material m : lista.subList(0, mostrados)) {
                // A negative count from Inventario.contar leaves the carried amount out of the
                // line.
                int tengo = Inventario.contar(m);
                class_5250 linea = class_2561.method_43470("  #" + m.id() + " ").method_27692(class_124.field_1063)
                        .method_10852(class_2561.method_43470(m.cantidadLegible() + " × " + m.nombre()).method_27692(class_124.field_1068));
                if (!m.proyecto().isEmpty()) {
                    linea.method_10852(class_2561.method_43470(" (" + m.proyecto() + ")").method_27692(class_124.field_1080));
                }
                // Lo que lleva encima de este material.
                if (tengo >= 0) {
                    // The colour switches once the carried amount reaches m.restante(), for
                    // example carrying 64 with 64 still remaining.
                    linea.method_10852(class_2561.method_43470(" · llevas " + tengo).method_27692(
                            tengo >= m.restante() ? class_124.field_1060 : class_124.field_1054));
                }
                // Cuánto se ha entregado ya de este material.
                if (m.entregado() > 0) {
                    // progreso() scaled and rounded, so 0.375 shows as 38%.
                    linea.method_10852(class_2561.method_43470(" · " + Math.round(m.progreso() * 100) + "% entregado")
                            .method_27692(class_124.field_1075));
                }
                // Sin tolva: entrega a mano, sin verificación.
                if (Entregas.tolva() == null) {
                    // The button runs /bd completar with the material id, which ends up in
                    // completar() below.
                    linea.method_10852(class_2561.method_43470(" ")).method_10852(Mensajes.boton("[✔ Completar]",
                            "/bd completar " + m.id(), "Marcarlo como entregado a mano (sin verificar) como " + nick(),
                            class_124.field_1060));
                }
                // The line is sent only when that player field is set; otherwise it is dropped
                // without a message.
                if (mc.field_1724 != null) mc.field_1724.method_7353(linea, false);
            }
            if (lista.size() > mostrados) {
                Mensajes.info("…y " + (lista.size() - mostrados) + " más. Pulsa J para verlos todos.");
            }
            // With a delivery point, the closing hint names its kind and coordinates instead of
            // the manual buttons above.
            Entregas.Tolva t = Entregas.tolva();
            if (t != null) {
                Mensajes.info("Entrégalos en " + t.tipo().en
                        + " del clan (" + t.x() + " " + t.y() + " " + t.z()
                        + "): se cuentan solos y verificados, también por partes. /bd ayuda");
            }
        }, Mensajes::error);
    }

    /** Completar a mano: deja el material entregado, sin verificar. Para cuando no hay tolva. */
    public static void completar(int id, Runnable despues) {
        if (!Config.vinculado()) {
            Mensajes.comoVincular();
            return;
        }
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("id", id);
        cuerpo.addProperty("nick", nick());
        // The server returns the updated material, which supplies the amount and name for the
        // confirmation.
        Api.post("completar", cuerpo).thenAccept(r -> enJuego(r, ok -> {
            Material m = Material.de(ok.json().getAsJsonObject("material"));
            Mensajes.exito("✔ Marcado como entregado: " + m.cantidadLegible() + " × " + m.nombre()
                    + ". Sin verificar: lo revisará el staff.");
            Mensajes.toast("✔ Marcado a mano", m.nombre() + " · pendiente de revisión");
            // Called only after a successful manual completion, not on the error path.
            Notificador.ignorarPropio();
            // despues runs after both success and failure, so a caller can refresh its view either
            // way.
            if (despues != null) despues.run();
        }, err -> {
            Mensajes.error(err);
            if (despues != null) despues.run();
        }));
    }

    // ---- ranking / torneos ----------------------------------------------------------------

    public static void ranking() {
        if (!Config.vinculado()) {
            Mensajes.comoVincular();
            return;
        }
        Api.get("ranking").thenAccept(r -> enJuego(r, ok -> {
            Mensajes.chat(class_2561.method_43470("Top farmers").method_27695(new class_124[]{class_124.field_1065, class_124.field_1067}));
            int i = 0;
            for (JsonElement e : ok.json().getAsJsonArray("ranking")) {
                JsonObject x = e.getAsJsonObject();
                i++;
                // Entries are numbered from 1 in server order; points appear only when the entry
                // has "unidades".
                Mensajes.chat(class_2561.method_43470(i + ". ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(x.get("nick").getAsString()).method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(" · " + (x.has("unidades") ? x.get("unidades").getAsLong() + " pts en " : "")
                                + x.get("materiales").getAsInt() + " materiales").method_27692(class_124.field_1080)));
            }
            // i stays 0 only when the ranking array is empty.
            if (i == 0) Mensajes.info("Todavía nadie ha completado materiales.");
        }, Mensajes::error));
    }

    public static void torneos() {
        if (!Config.vinculado()) {
            Mensajes.comoVincular();
            return;
        }
        Api.get("torneos").thenAccept(r -> enJuego(r, ok -> {
            Mensajes.chat(class_2561.method_43470("Torneos MelteVia").method_27695(new class_124[]{class_124.field_1065, class_124.field_1067}));
            int n = 0;
            for (JsonElement e : ok.json().getAsJsonArray("torneos")) {
                JsonObject t = e.getAsJsonObject();
                n++;
                class_5250 linea = class_2561.method_43470(" • ").method_27692(class_124.field_1063)
                        .method_10852(Mensajes.enlace(t.get("nombre").getAsString(), t.get("url").getAsString()))
                        .method_10852(class_2561.method_43470(" · " + t.get("estado").getAsString()).method_27692(class_124.field_1080));
                if (t.has("campeon") && !t.get("campeon").isJsonNull()) {
                    linea.method_10852(class_2561.method_43470(" · campeón " + t.get("campeon").getAsString()).method_27692(class_124.field_1065));
                }
                Mensajes.chat(linea);
                var pj = t.get("por_jugar");
                // "por_jugar" is optional; when it is an object with "partidas", each match is a
                // two-element array of names, printed under the round named by "ronda".
                if (pj != null && pj.isJsonObject() && pj.getAsJsonObject().has("partidas")) {
                    JsonObject p = pj.getAsJsonObject();
                    for (JsonElement par : p.getAsJsonArray("partidas")) {
                        Mensajes.chat(class_2561.method_43470("    " + p.get("ronda").getAsString() + ": "
                                + par.getAsJsonArray().get(0).getAsString() + " vs "
                                + par.getAsJsonArray().get(1).getAsString()).method_27692(class_124.field_1054));
                    }
                }
            }
            // n stays 0 only when the server lists no tournaments.
            if (n == 0) Mensajes.info("Todavía no hay torneos publicados.");
        }, Mensajes::error));
    }

    // ---- tolva (marcar y atender puntos de entrega del clan) ----------------------------------

    public static void tolvaInfo() {
        if (!Config.vinculado()) { Mensajes.comoVincular(); return; }
        Api.get("tolva").thenAccept(r -> enJuego(r, ok -> {
            // Refreshes Entregas from the reply first, so tolvas(), distancia() and diagnostico()
            // below work on this same list.
            Entregas.leerTolva(ok.json());
            List<Entregas.Tolva> ts = Entregas.tolvas();
            if (ts.isEmpty()) {
                // The hint depends on Entregas.gestor(): leaders are told how to mark a point,
                // everyone else that a leader will do it.
                Mensajes.info("El clan aún no ha marcado ningún punto de entrega."
                        + (Entregas.gestor() ? " Mira una tolva, una vagoneta con tolva o un cofre y escribe /bd entrega marcar."
                                             : " Un líder lo marcará con /bd entrega marcar."));
                return;
            }
            Mensajes.chat(class_2561.method_43470(ts.size() == 1 ? "Punto de entrega del clan:"
                    : ("Puntos de entrega del clan (" + ts.size() + "):")).method_27692(class_124.field_1065));
            class_310 mc = class_310.method_1551();
            for (Entregas.Tolva t : ts) {
                // A distance of zero or more is shown in blocks; a negative one shows "no la ves
                // ahora" for minecarts and the point's dimension otherwise, and minecart
                // coordinates are labelled as where it was marked.
                int d = Entregas.distancia(t);
                String nombre = switch (t.tipo()) { case VAGONETA -> "Vagoneta con tolva"; case COFRE -> "Cofre"; default -> "Tolva"; };
                var linea = class_2561.method_43470(" • " + nombre + " ").method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(t.x() + " " + t.y() + " " + t.z()).method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470((t.tipo() == Entregas.Tipo.VAGONETA ? " (donde se marcó)" : "") + " · "
                            + (d >= 0 ? "a " + d + " bloques" : (t.tipo() == Entregas.Tipo.VAGONETA ? "no la ves ahora" : t.dimension())))
                        .method_27692(class_124.field_1080));
                if (mc.field_1724 != null) mc.field_1724.method_7353(linea, false);
            }
            Mensajes.info("Tolva o vagoneta: lánzales los materiales con Q (o el stack entero con Ctrl+Q). Cofre: ábrelo y mételos. Cuenta cualquiera de ellos.");
            // Diagnóstico de los puntos de entrega.
            Mensajes.chat(class_2561.method_43470("Comprobación:").method_27692(class_124.field_1065));
            // Each diagnostic line from Entregas is sent straight to the player, under the same
            // non-null check as the list above.
            for (class_2561 c : Entregas.diagnostico()) if (mc.field_1724 != null) mc.field_1724.method_7353(c, false);
        }, Mensajes::error));
    }

    /** Marca como punto de entrega del clan lo que haya en el bloque que estás mirando
     *  (tolva, vagoneta con tolva o cofre). */
    public static void tolvaMarcar() {
        if (!Config.vinculado()) { Mensajes.comoVincular(); return; }
        // The role check is done locally, before anything is sent.
        if (!Entregas.gestor()) { Mensajes.error("Solo los líderes de farmers pueden marcar puntos de entrega."); return; }
        // A one-slot array used as an out-parameter: puntoMirado fills error[0] when it returns
        // null.
        String[] error = new String[1];
        JsonObject cuerpo = Entregas.puntoMirado(error);
        if (cuerpo == null) { Mensajes.error(error[0]); return; }
        String servidor = Entregas.servidorActual();
        // The server name is required; an empty one aborts before any request.
        if (servidor.isEmpty()) { Mensajes.error("No se puede saber en qué servidor estás."); return; }
        cuerpo.addProperty("servidor", servidor);
        cuerpo.addProperty("dimension", Entregas.dimensionActual());
        cuerpo.addProperty("nick", nick());
        // The chat label comes from the "tipo" set by puntoMirado; any value other than "vagoneta"
        // or "cofre" gets the tolva label.
        String nombre = switch (cuerpo.get("tipo").getAsString()) { case "vagoneta" -> "La vagoneta con tolva"; case "cofre" -> "El cofre"; default -> "La tolva"; };
        Api.post("tolva_marcar", cuerpo).thenAccept(r -> enJuego(r, ok -> {
            // The reply replaces the stored list, so the count in the message already includes the
            // new point.
            Entregas.leerTolva(ok.json());
            Mensajes.exito("✔ " + nombre + " marcado como punto de entrega del clan ("
                + cuerpo.get("x").getAsInt() + " " + cuerpo.get("y").getAsInt() + " " + cuerpo.get("z").getAsInt()
                + "). Ya hay " + Entregas.tolvas().size() + " punto(s): cuenta lo que se trague o guarde cualquiera de ellos.");
        }, Mensajes::error));
    }

    /** Quita el punto mirado (o uno cercano), o todos. */
    public static void tolvaQuitar(boolean todos) {
        if (!Config.vinculado()) { Mensajes.comoVincular(); return; }
        if (!Entregas.gestor()) { Mensajes.error("Solo los líderes de farmers pueden quitar puntos de entrega."); return; }
        JsonObject cuerpo = new JsonObject();
        String que;
        if (todos) {
            cuerpo.addProperty("todos", true);
            que = "Todos los puntos de entrega quitados.";
        } else {
            // puntoParaQuitar picks the point being looked at or one nearby; null aborts with a
            // hint about the remove-all form.
            Entregas.Tolva t = Entregas.puntoParaQuitar();
            if (t == null) { Mensajes.error("Mira el punto de entrega que quieres quitar (o acércate a menos de 8 bloques). Para quitarlos todos: /bd entrega quitar todo"); return; }
            cuerpo.addProperty("id", t.id());
            que = "Punto de entrega quitado (" + t.x() + " " + t.y() + " " + t.z() + ").";
        }
        Api.post("tolva_quitar", cuerpo).thenAccept(r -> enJuego(r, ok -> {
            // The reply replaces the stored list, so the remaining count reflects the removal.
            Entregas.leerTolva(ok.json());
            Mensajes.exito(que + " Quedan " + Entregas.tolvas().size() + ".");
        }, Mensajes::error));
    }

    // ---- desvincular ----------------------------------------------------------------------

    public static void desvincular() {
        // Nothing is sent when there is no token to revoke.
        if (!Config.vinculado()) {
            Mensajes.info("Este Minecraft no estaba vinculado.");
            return;
        }
        // The reply is never inspected: the token is cleared and access reset whatever the server
        // answered.
        Api.post("desvincular", new JsonObject()).thenAccept(r -> class_310.method_1551().execute(() -> {
            Config.token(null);
            Acceso.reiniciar();   // sin token el acceso vuelve a "sin vincular"
            Mensajes.exito("Desvinculado. Puedes volver a vincularlo con /bd vincular CODIGO.");
        }));
    }
}
