// Stand-in de la web del clan: /api/dex.php?route=… de la BloodDex (sobre {data} / {error:{code,
// message}} de dex/Api), con el token del mod como bearer. Ranking, cola y combates en memoria.
package stubs.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.web.ServidorWeb.a;
import static stubs.web.ServidorWeb.b;
import static stubs.web.ServidorWeb.datos;
import static stubs.web.ServidorWeb.delClan;
import static stubs.web.ServidorWeb.json;
import static stubs.web.ServidorWeb.miembros;
import static stubs.web.ServidorWeb.n;
import static stubs.web.ServidorWeb.o;
import static stubs.web.ServidorWeb.obj;
import static stubs.web.ServidorWeb.s;
import static stubs.web.ServidorWeb.uuid;

final class RutasDex {
    private RutasDex() {}

    /** La cola de cada jugador (por nick): state, mode, scope, consultas; emparejado: id, rival (nick) y su
     *  mmr_rival de entonces. */
    static final Map<String, JsonObject> COLAS = new HashMap<>();
    static final Set<String> COMBATES = new HashSet<>();
    private static final int[] CORTES = {1050, 1150, 1250};

    private static ServidorWeb.Respuesta error(int estado, String code, String message) {
        return json(estado, obj("error", obj("code", code, "message", message)));
    }

    static ServidorWeb.Respuesta atender(ServidorWeb.Peticion p) {
        String ruta = p.q().getOrDefault("route", "");
        JsonObject dex = o(datos, "dex");
        if (ruta.equals("/v1/health"))
            return json(200, obj("data", obj("status", "ok", "catalog_date", s(dex, "catalog_date", ""))));
        if (ruta.equals("/v1/hardcore")) return json(200, obj("data", obj("banned", a(dex, "hardcore"))));
        JsonObject yo = ServidorWeb.porToken(p.token());
        if (yo == null) return error(401, "unauthorized", "Vincula el mod con /bd vincular para usar la BloodDex.");
        if (!delClan(yo)) return error(403, "not_in_clan", "Tu cuenta de Discord no es del clan.");
        JsonObject c = p.json();
        String modo = p.q().getOrDefault("mode", "singles");
        JsonObject data = switch (p.metodo() + " " + ruta) {
            case "GET /v1/catalog" -> obj("catalog_date", s(dex, "catalog_date", ""), "formats", o(dex, "formats"),
                    "pokemon", o(dex, "pokemon"));
            case "GET /v1/client/me" -> yo(yo);
            case "PUT /v1/client/team" -> {
                yo.add("equipo", a(c, "party"));
                yo.addProperty("revision_equipo", n(yo, "revision_equipo", 0) + 1);
                yield obj("revision", n(yo, "revision_equipo", 0));
            }
            case "POST /v1/client/battle" -> combate(yo, c);
            case "POST /v1/queue/join" -> {
                buscar(yo, s(c, "mode", "singles"), s(c, "scope", "clan"));
                yield cola(yo, false);
            }
            case "POST /v1/queue/accept" -> responder(yo, (int) n(c, "id", 0), true);
            case "POST /v1/queue/decline" -> responder(yo, (int) n(c, "id", 0), false);
            case "POST /v1/queue/leave" -> {
                soltar(COLAS.remove(s(yo, "nick", "")));
                yield cola(yo, false);
            }
            case "GET /v1/queue/status" -> cola(yo, true);
            case "GET /v1/ranking/players" -> jugadores(modo);
            case "GET /v1/player/card" -> {
                JsonObject m = ServidorWeb.porUuid(p.q().getOrDefault("uuid", ""));
                yield m == null || !delClan(m) ? obj("mod", false)
                        : obj("mod", true, "tier", tier(mmr(m, modo)), "mmr", mmr(m, modo));
            }
            case "GET /v1/ranking/pokemon" -> usoPokemon(modo, Integer.parseInt(p.q().getOrDefault("days", "0")));
            default -> null;
        };
        if (data == null) return error(404, "unknown_route", "Ruta desconocida: " + p.metodo() + " " + ruta);
        return json(200, obj("data", data));
    }

    /** Pasa los días (relativos) de los combates sembrados a instantes. */
    static void preparar() {
        COLAS.clear();
        COMBATES.clear();
        long ahora = System.currentTimeMillis();
        for (JsonElement e : a(o(datos, "dex"), "combates"))
            e.getAsJsonObject().addProperty("fecha", ahora + n(e.getAsJsonObject(), "dias", 0) * AccionesMod.DIA);
    }

    /** El uso de cada Pokémon en los combates de ese modo de los últimos {@code dias} días (0: todos). */
    private static JsonObject usoPokemon(String modo, int dias) {
        long desde = dias > 0 ? System.currentTimeMillis() - dias * AccionesMod.DIA : Long.MIN_VALUE;
        int combates = 0, equipos = 0;
        Map<String, JsonObject> uso = new LinkedHashMap<>();
        for (JsonElement e : a(o(datos, "dex"), "combates")) {
            JsonObject c = e.getAsJsonObject();
            if (!modo.equals(s(c, "modo", "")) || n(c, "fecha", 0) < desde) continue;
            combates++;
            for (JsonElement q : a(c, "equipos")) {
                JsonObject eq = q.getAsJsonObject();
                equipos++;
                for (JsonElement x : a(eq, "pokemon")) {
                    JsonObject pk = x.getAsJsonObject();
                    JsonObject u = uso.computeIfAbsent(s(pk, "species", ""), k -> obj("species", k, "uses", 0, "wins", 0,
                            "jugadores", new JsonArray(), "items", new JsonObject(), "moves", new JsonObject()));
                    u.addProperty("uses", n(u, "uses", 0) + 1);
                    if (b(eq, "gana")) u.addProperty("wins", n(u, "wins", 0) + 1);
                    if (!a(u, "jugadores").contains(eq.get("nick"))) a(u, "jugadores").add(eq.get("nick"));
                    if (pk.has("item")) contar(u.getAsJsonObject("items"), s(pk, "item", ""));
                    for (JsonElement m : a(pk, "moves")) contar(u.getAsJsonObject("moves"), m.getAsString());
                }
            }
        }
        List<JsonObject> l = new ArrayList<>(uso.values());
        l.sort(Comparator.comparingLong(u -> -n(u, "uses", 0)));
        JsonArray r = new JsonArray();
        for (JsonObject u : l) {
            long usos = n(u, "uses", 0);
            r.add(obj("rank", r.size() + 1, "species", s(u, "species", ""), "usage", 100.0 * usos / equipos,
                    "win_rate", 100.0 * n(u, "wins", 0) / usos, "uses", usos, "players", a(u, "jugadores").size(),
                    "items", deMasAMenos(u.getAsJsonObject("items")), "moves", deMasAMenos(u.getAsJsonObject("moves"))));
        }
        return obj("battles", combates, "pokemon", r);
    }

    private static void contar(JsonObject cuentas, String id) {
        cuentas.addProperty(id, n(cuentas, id, 0) + 1);
    }

    /** Las mismas cuentas, la más alta primero (el mod pinta las primeras). */
    private static JsonObject deMasAMenos(JsonObject cuentas) {
        JsonObject r = new JsonObject();
        cuentas.entrySet().stream().sorted((x, y) -> Long.compare(y.getValue().getAsLong(), x.getValue().getAsLong()))
                .forEach(x -> r.add(x.getKey(), x.getValue()));
        return r;
    }

    static String tier(long mmr) {
        return mmr >= CORTES[2] ? "Diamante" : mmr >= CORTES[1] ? "Oro" : mmr >= CORTES[0] ? "Plata" : "Bronce";
    }

    /** Las cifras de un modo: las de "pvp"."modo" si vienen en los datos; si no, individual parte de "pvp" y
     *  dobles y hardcore, de cero. */
    private static JsonObject modo(JsonObject m, String modo) {
        JsonObject pvp = o(m, "pvp");
        if (!pvp.has(modo)) {
            boolean base = modo.equals("singles");
            long mmr = base ? n(pvp, "mmr", 1000) : 1000;
            pvp.add(modo, obj("mmr", mmr, "peak_mmr", mmr, "wins", base ? n(pvp, "wins", 0) : 0,
                    "losses", base ? n(pvp, "losses", 0) : 0));
        }
        return pvp.getAsJsonObject(modo);
    }

    private static long mmr(JsonObject m, String modo) {
        return n(modo(m, modo), "mmr", 1000);
    }

    private static List<JsonObject> clasificacion(String modo) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : miembros()) if (delClan(m)) l.add(m);
        l.sort(Comparator.comparingLong(m -> -mmr(m, modo)));
        return l;
    }

    private static JsonObject yo(JsonObject yo) {
        JsonObject r = obj("uuid", uuid(yo), "name", s(yo, "nick", ""));
        for (String modo : new String[]{"singles", "doubles", "hardcore"}) {
            JsonObject x = modo(yo, modo).deepCopy();
            x.addProperty("tier", tier(n(x, "mmr", 1000)));
            x.addProperty("rank", clasificacion(modo).indexOf(yo) + 1);
            r.add(modo, x);
        }
        JsonObject s = modo(yo, "singles");
        r.addProperty("mmr", n(s, "mmr", 1000));
        r.addProperty("wins", n(s, "wins", 0));
        r.addProperty("losses", n(s, "losses", 0));
        JsonArray cortes = new JsonArray();
        for (int c : CORTES) cortes.add(c);
        r.add("tier_cuts", cortes);
        return r;
    }

    private static JsonObject jugadores(String modo) {
        JsonArray l = new JsonArray();
        int i = 0;
        for (JsonObject m : clasificacion(modo)) {
            JsonObject x = modo(m, modo);
            long w = n(x, "wins", 0), los = n(x, "losses", 0);
            JsonArray favoritos = new JsonArray();
            for (JsonElement e : a(m, "equipo")) favoritos.add(s(e.getAsJsonObject(), "species", ""));
            if (favoritos.isEmpty()) favoritos.add("garchomp");
            l.add(obj("uuid", uuid(m), "name", s(m, "nick", ""), "tier", tier(n(x, "mmr", 1000)), "mmr", n(x, "mmr", 1000),
                    "rank", ++i, "wins", w, "losses", los, "peak_mmr", n(x, "peak_mmr", 1000),
                    "win_rate", w + los == 0 ? 0 : 100.0 * w / (w + los),
                    "titulo_cosmetico", AccionesMod.tituloDe(m).isJsonNull() ? ""
                            : s(AccionesMod.tituloDe(m).getAsJsonObject(), "nombre", ""), "insignias", a(m, "insignias"),
                    "favorites", favoritos));
        }
        return obj("players", l);
    }

    /** Entra en la cola de ese modo (también la orden «cola» de la consola: otro miembro busca partida). */
    static void buscar(JsonObject yo, String modo, String scope) {
        soltar(COLAS.put(s(yo, "nick", ""), obj("state", "queued", "mode", modo, "scope", scope, "consultas", 0)));
    }

    /** El rival que propone la cola: el primero del clan que busca en ese modo y aún sin rival. */
    private static JsonObject rival(JsonObject yo, String modo) {
        for (JsonObject m : miembros()) {
            JsonObject q = COLAS.get(s(m, "nick", ""));
            if (m != yo && delClan(m) && q != null && modo.equals(s(q, "mode", "")) && s(q, "state", "").equals("queued")
                    && !q.has("rechazada")) return m;
        }
        return null;
    }

    /** La propuesta llega a los dos con el mismo id; cada uno guarda el MMR que tenía el otro. */
    private static void emparejar(JsonObject uno, JsonObject otro, String modo) {
        int id = ServidorWeb.nuevoId();
        for (JsonObject[] par : new JsonObject[][]{{uno, otro}, {otro, uno}}) {
            JsonObject q = COLAS.get(s(par[0], "nick", ""));
            q.addProperty("state", "proposal");
            q.addProperty("id", id);
            q.addProperty("rival", s(par[1], "nick", ""));
            q.addProperty("mmr_rival", mmr(par[1], modo));
        }
    }

    /** El emparejado con esa cola (si sigue con ella) vuelve a buscar. */
    private static void soltar(JsonObject q) {
        JsonObject otro = q == null ? null : COLAS.get(s(q, "rival", ""));
        if (otro != null && n(otro, "id", 0) == n(q, "id", -1)) {
            otro.addProperty("state", "queued");
            otro.remove("id");
        }
    }

    /** El estado de la cola; {@code consulta}: tras dos consultas en cola llega una propuesta, a los dos. */
    private static JsonObject cola(JsonObject yo, boolean consulta) {
        JsonObject q = COLAS.get(s(yo, "nick", ""));
        if (q == null) return obj("state", "idle", "ranked_today", n(yo, "hoy_singles", 0),
                "ranked_today_doubles", n(yo, "hoy_doubles", 0), "ranked_today_hardcore", n(yo, "hoy_hardcore", 0),
                "ranked_limit", 10);
        String modo = s(q, "mode", "singles");
        if (consulta && s(q, "state", "").equals("queued") && !q.has("rechazada")) {
            q.addProperty("consultas", n(q, "consultas", 0) + 1);
            JsonObject otro = n(q, "consultas", 0) >= 2 ? rival(yo, modo) : null;
            if (otro != null) emparejar(yo, otro, modo);
        }
        JsonObject r = ServidorWeb.porNick(s(q, "rival", ""));
        return switch (s(q, "state", "")) {
            case "proposal" -> obj("state", "proposal", "proposal", obj("id", n(q, "id", 0), "mode", modo,
                    "opponent_name", s(r, "nick", ""), "opponent_mmr", mmr(r, modo), "opponent_tier", tier(mmr(r, modo)),
                    "my_tier", tier(mmr(yo, modo)), "expires_in", 30));
            case "matched" -> obj("state", "matched", "match", obj("mode", modo, "scope", s(q, "scope", "clan"),
                    "opponent_clan", s(datos, "clan", ""), "opponent_name", s(r, "nick", ""),
                    "opponent_mmr", mmr(r, modo), "opponent_tier", tier(mmr(r, modo)), "expires_in", 120));
            default -> obj("state", "queued", "mode", modo, "scope", s(q, "scope", "clan"), "queue_size", enCola(modo),
                    "tier", tier(mmr(yo, modo)), "widen_in", 30, "offer_pending", false);
        };
    }

    /** Cuántos buscan rival en ese modo (los ya emparejados no cuentan). */
    private static long enCola(String modo) {
        return COLAS.values().stream().filter(q -> modo.equals(s(q, "mode", "")) && !"matched".equals(s(q, "state", ""))).count();
    }

    private static JsonObject responder(JsonObject yo, int id, boolean acepta) {
        JsonObject q = COLAS.get(s(yo, "nick", ""));
        if (q != null && s(q, "state", "").equals("proposal") && n(q, "id", 0) == id) {
            if (acepta) q.addProperty("state", "matched");
            else {   // sigue en la cola, pero ya sin ofertas de otros rangos
                soltar(q);
                q.addProperty("state", "queued");
                q.addProperty("rechazada", true);
            }
        }
        return cola(yo, false);
    }

    private static JsonObject combate(JsonObject yo, JsonObject c) {
        String id = s(c, "battle_id", "");
        if (!COMBATES.add(id)) return obj("status", "ignored", "message", "Ese combate ya estaba contado.");
        JsonObject rival = ServidorWeb.porUuid(s(c, "opponent_uuid", ""));
        JsonObject q = COLAS.get(s(yo, "nick", ""));
        if (rival == null || q == null || !s(q, "state", "").equals("matched")
                || !s(rival, "nick", "").equals(s(q, "rival", ""))) return obj("status", "casual");
        String modo = s(q, "mode", "singles");
        boolean gana = uuid(yo).equalsIgnoreCase(s(c, "winner_uuid", ""));
        JsonObject x = modo(yo, modo);
        // Elo (K = 32): lo que se esperaba ganar según el MMR de los dos al emparejarlos.
        double espera = 1 / (1 + Math.pow(10, (n(q, "mmr_rival", 1000) - n(x, "mmr", 1000)) / 400.0));
        int cambio = (int) Math.round(32 * ((gana ? 1 : 0) - espera));
        x.addProperty("mmr", n(x, "mmr", 1000) + cambio);
        x.addProperty("peak_mmr", Math.max(n(x, "peak_mmr", 1000), n(x, "mmr", 1000)));
        x.addProperty(gana ? "wins" : "losses", n(x, gana ? "wins" : "losses", 0) + 1);
        yo.addProperty("hoy_" + modo, n(yo, "hoy_" + modo, 0) + 1);
        COLAS.remove(s(yo, "nick", ""));
        // Los dos reportes de una partida son un solo combate: el segundo pone su equipo en el del primero.
        JsonObject hecho = null;
        for (JsonElement e : a(o(datos, "dex"), "combates"))
            if (n(e.getAsJsonObject(), "partida", 0) == n(q, "id", -1)) hecho = e.getAsJsonObject();
        if (hecho == null) a(o(datos, "dex"), "combates").add(hecho = obj("modo", modo, "partida", n(q, "id", 0),
                "fecha", System.currentTimeMillis(), "equipos", new JsonArray()));
        a(hecho, "equipos").add(obj("nick", s(yo, "nick", ""), "gana", gana, "pokemon", a(c, "team")));
        return obj("status", "confirmed", "mmr_change", cambio, "won", gana, "mode", modo, "mmr", n(x, "mmr", 1000),
                "message", (gana ? "Victoria" : "Derrota") + " contra " + s(rival, "nick", "") + ".");
    }
}
