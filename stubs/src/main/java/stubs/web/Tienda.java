// Stand-in de la web del clan: la tienda (ofertas, pedidos, trabajos) y el vestuario
// (accesorios, regalos) de /api/mod.php. Se paga en Gotas, la moneda interna del clan, contra el
// saldo sembrado; lo que en la web real sería "$" (dinero del juego) no toca el saldo.
package stubs.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.web.AccionesMod.Fallo;

import static stubs.web.ServidorWeb.a;
import static stubs.web.ServidorWeb.b;
import static stubs.web.ServidorWeb.datos;
import static stubs.web.ServidorWeb.delClan;
import static stubs.web.ServidorWeb.gestor;
import static stubs.web.ServidorWeb.miembros;
import static stubs.web.ServidorWeb.n;
import static stubs.web.ServidorWeb.o;
import static stubs.web.ServidorWeb.obj;
import static stubs.web.ServidorWeb.porNick;
import static stubs.web.ServidorWeb.s;

final class Tienda {
    private Tienda() {}

    private static JsonObject t() {
        return o(datos, "tienda");
    }

    private static boolean es(JsonObject m, String nick) {
        return s(m, "nick", "").equalsIgnoreCase(nick);
    }

    private static boolean enGotas(JsonObject x) {
        return "gotas".equals(s(x, "moneda", "gotas"));
    }

    /** Paga o devuelve Gotas a un miembro por nick (el clan "cobra" sin saldo). */
    private static void abonar(String nick, JsonObject x, long cantidad, String titulo) {
        JsonObject m = porNick(nick);
        if (m != null && enGotas(x)) AccionesMod.gotas(m, cantidad, titulo, s(x, "nombre", s(x, "titulo", "")), "recibido");
    }

    private static JsonObject buscar(String lista, int id, String que) {
        for (JsonElement e : a(t(), lista)) if (n(e.getAsJsonObject(), "id", 0) == id) return e.getAsJsonObject();
        throw new Fallo(404, "No existe " + que + " #" + id + ".");
    }

    // ---- vista de la tienda -----------------------------------------------------------------

    private static JsonObject oferta(JsonObject x, JsonObject yo) {
        JsonObject y = x.deepCopy();
        y.addProperty("propio", es(yo, s(x, "vendedor", "")));
        y.remove("dias");
        return y;
    }

    private static JsonObject pedido(JsonObject p, JsonObject yo) {
        JsonObject y = p.deepCopy();
        String estado = s(p, "estado", ""), rol = es(yo, s(p, "comprador", "")) ? "comprador"
                : es(yo, s(p, "vendedor", "")) ? "vendedor" : "gestor";
        boolean premio = "premio".equals(s(p, "tipo", ""));
        List<String> acc = new ArrayList<>();
        switch (rol) {
            case "comprador" -> { if (estado.equals("entregado")) { acc.add("recibido"); acc.add("problema"); } }
            case "vendedor" -> { if (estado.equals("pendiente")) { acc.add("entregar"); acc.add("cancelar"); } }
            default -> {
                if (premio && estado.equals("pendiente")) { acc.add("entregar"); acc.add("cancelar"); }
                if (estado.equals("disputa")) { acc.add("pagar"); acc.add("devolver"); }
            }
        }
        JsonArray ja = new JsonArray();
        acc.forEach(ja::add);
        boolean meToca = !acc.isEmpty();
        y.addProperty("rol", rol);
        y.add("acciones", ja);
        y.addProperty("me_toca", meToca);
        y.addProperty("estado_texto", switch (estado) {
            case "pendiente" -> rol.equals("comprador") ? "Esperando a que te lo den" : "Por entregar";
            case "entregado" -> rol.equals("comprador") ? "Entregado: confírmalo" : "Entregado, falta que lo confirme";
            case "disputa" -> "En disputa: lo revisa el staff";
            case "completado" -> "Completado";
            default -> "Cancelado";
        });
        y.addProperty("pista", switch (estado) {
            case "pendiente" -> rol.equals("comprador") ? (premio ? "Un gestor" : "El vendedor") + " te lo dará en el juego."
                    : "Dáselo a " + s(p, "comprador", "") + " en el juego y pulsa ENTREGADO.";
            case "entregado" -> rol.equals("comprador") ? "Si ya lo tienes, pulsa YA LO RECIBÍ." : "Falta que " + s(p, "comprador", "") + " lo confirme.";
            case "disputa" -> "Un gestor decidirá si se paga o se devuelve.";
            default -> "";
        });
        return y;
    }

    private static JsonObject trabajo(JsonObject x, JsonObject yo) {
        JsonObject y = x.deepCopy();
        String estado = s(x, "estado", "");
        String rol = es(yo, s(x, "autor", "")) ? "autor" : es(yo, s(x, "trabajador", "")) ? "trabajador"
                : gestor(yo) && estado.equals("disputa") ? "gestor" : "otro";
        List<String> acc = switch (rol + "/" + estado) {
            case "autor/abierto" -> List.of("cancelar");
            case "autor/hecho" -> List.of("confirmar", "problema");
            case "trabajador/aceptado" -> List.of("hecho", "soltar");
            case "otro/abierto" -> List.of("aceptar");
            case "gestor/disputa" -> List.of("pagar", "devolver");
            default -> List.of();
        };
        JsonArray ja = new JsonArray();
        acc.forEach(ja::add);
        y.addProperty("rol", rol);
        y.add("acciones", ja);
        y.addProperty("me_toca", !acc.isEmpty() && !rol.equals("otro") && !acc.equals(List.of("cancelar")));
        y.addProperty("estado_texto", switch (estado) {
            case "abierto" -> "Buscando a alguien";
            case "aceptado" -> "En marcha";
            case "hecho" -> "Hecho, falta confirmar";
            case "disputa" -> "En disputa";
            case "completado" -> "Completado y pagado";
            default -> "Cancelado";
        });
        y.addProperty("pista", estado.equals("hecho") && rol.equals("autor") ? "Compruébalo y pulsa ESTÁ HECHO." : "");
        y.addProperty("hace", (System.currentTimeMillis() - n(x, "publicado", System.currentTimeMillis())) / 1000);
        y.remove("publicado");
        return y;
    }

    static JsonObject tienda(JsonObject yo, String base) {
        JsonObject t = t();
        JsonArray premios = new JsonArray(), mercado = new JsonArray(), mias = new JsonArray();
        for (JsonElement e : a(t, "ofertas")) {
            JsonObject x = e.getAsJsonObject();
            if ("premio".equals(s(x, "tipo", ""))) premios.add(oferta(x, yo));
            else mercado.add(oferta(x, yo));
            if (es(yo, s(x, "vendedor", ""))) mias.add(oferta(x, yo));
        }
        JsonArray compras = new JsonArray(), ventas = new JsonArray(), gestion = new JsonArray();
        for (JsonElement e : a(t, "pedidos")) {
            JsonObject p = e.getAsJsonObject();
            if (es(yo, s(p, "comprador", ""))) compras.add(pedido(p, yo));
            else if (es(yo, s(p, "vendedor", ""))) ventas.add(pedido(p, yo));
            else if (gestor(yo)) gestion.add(pedido(p, yo));
        }
        JsonArray abiertos = new JsonArray(), mios = new JsonArray(), tGestion = new JsonArray();
        for (JsonElement e : a(t, "trabajos")) {
            JsonObject x = e.getAsJsonObject();
            String estado = s(x, "estado", "");
            if (es(yo, s(x, "autor", "")) || es(yo, s(x, "trabajador", ""))) mios.add(trabajo(x, yo));
            else if (estado.equals("abierto")) abiertos.add(trabajo(x, yo));
            else if (gestor(yo) && estado.equals("disputa")) tGestion.add(trabajo(x, yo));
        }
        long[] g = new long[3];
        for (JsonElement e : a(yo, "movimientos")) {
            JsonObject x = e.getAsJsonObject();
            switch (s(x, "tipo", "")) {
                case "farmermon" -> g[0] += n(x, "cantidad", 0);
                case "pvp" -> g[1] += n(x, "cantidad", 0);
                case "puntos" -> g[2] += n(x, "cantidad", 0);
                default -> { }
            }
        }
        return obj("moneda", s(t, "moneda", "Gotas"), "saldo", n(yo, "gotas", 0),
                "ganado", obj("farmermon", g[0], "pvp", g[1], "puntos", g[2]), "tasas", o(t, "tasas"),
                "premios", premios, "mercado", mercado, "mias", mias, "compras", compras, "ventas", ventas,
                "gestion", gestion, "gestor", gestor(yo), "max_ofertas", n(t, "max_ofertas", 5),
                "horas_confirmar", n(t, "horas_confirmar", 48), "web", base + "/tienda?ver=premios",
                "trabajos", obj("fianza", n(t, "trabajos_fianza", 0), "devolucion", n(t, "trabajos_devolucion", 0),
                        "abiertos", abiertos, "mios", mios, "gestion", tGestion, "max", n(t, "trabajos_max", 3)));
    }

    static JsonObject avisos(JsonObject yo) {
        JsonArray pedidos = new JsonArray(), trabajos = new JsonArray();
        for (JsonElement e : a(t(), "pedidos")) {
            JsonObject p = e.getAsJsonObject();
            if (es(yo, s(p, "comprador", "")) || es(yo, s(p, "vendedor", "")) || gestor(yo)
                    && ("disputa".equals(s(p, "estado", "")) || "premio".equals(s(p, "tipo", "")))) pedidos.add(pedido(p, yo));
        }
        for (JsonElement e : a(t(), "trabajos")) {
            JsonObject x = e.getAsJsonObject();
            if (es(yo, s(x, "autor", "")) || es(yo, s(x, "trabajador", ""))
                    || gestor(yo) && "disputa".equals(s(x, "estado", ""))) trabajos.add(trabajo(x, yo));
        }
        return obj("moneda", s(t(), "moneda", "Gotas"), "pedidos", pedidos, "trabajos", trabajos);
    }

    // ---- pedidos ----------------------------------------------------------------------------

    static JsonObject comprar(JsonObject yo, JsonObject c) {
        String operacion = s(c, "operacion", "");
        for (JsonElement e : a(t(), "pedidos"))
            if (!operacion.isEmpty() && operacion.equals(s(e.getAsJsonObject(), "operacion", "")))
                return obj("pedido", pedido(e.getAsJsonObject(), yo)); // la misma compra, repetida
        JsonObject of = buscar("ofertas", (int) n(c, "oferta", 0), "la oferta");
        int lotes = (int) Math.max(1, n(c, "lotes", 1));
        if (es(yo, s(of, "vendedor", ""))) throw new Fallo(400, "No puedes comprarte a ti mismo.");
        if (of.has("stock") && !of.get("stock").isJsonNull() && n(of, "stock", 0) < lotes)
            throw new Fallo(400, "No queda bastante: quedan " + n(of, "stock", 0) + ".");
        if (of.has("limite") && !of.get("limite").isJsonNull()) {
            long ya = lotes;
            for (JsonElement e : a(t(), "pedidos")) {
                JsonObject p = e.getAsJsonObject();
                if (n(p, "oferta", 0) == n(of, "id", -1) && es(yo, s(p, "comprador", "")) && !"cancelado".equals(s(p, "estado", "")))
                    ya += n(p, "lotes", 1);
            }
            if (ya > n(of, "limite", 0)) throw new Fallo(400, "Como mucho " + n(of, "limite", 0) + " por persona.");
        }
        if (of.has("vence") && Instant.parse(s(of, "vence", "")).isBefore(Instant.now()))
            throw new Fallo(400, "Esa oferta ya venció.");
        long total = n(of, "precio", 0) * lotes;
        if (enGotas(of)) AccionesMod.cobrar(yo, total, "Tienda", s(of, "nombre", ""));
        if (of.has("stock") && !of.get("stock").isJsonNull()) of.addProperty("stock", n(of, "stock", 0) - lotes);
        of.addProperty("vendidos", n(of, "vendidos", 0) + lotes);
        JsonObject p = obj("id", ServidorWeb.nuevoId(), "oferta", n(of, "id", 0), "operacion", operacion,
                "tipo", s(of, "tipo", "mercado"), "nombre", s(of, "nombre", ""), "item", s(of, "item", null),
                "cantidad", n(of, "cantidad", 1), "lotes", lotes, "total", total, "moneda", s(of, "moneda", "gotas"),
                "estado", "pendiente", "comprador", s(yo, "nick", ""),
                "vendedor", "premio".equals(s(of, "tipo", "")) ? "" : s(of, "vendedor", ""),
                "categoria", s(of, "categoria", "objeto"));
        if (of.has("pokemon")) p.add("pokemon", of.get("pokemon"));
        a(t(), "pedidos").add(p);
        return obj("pedido", pedido(p, yo));
    }

    static JsonObject pedido(JsonObject yo, int id, String accion) {
        JsonObject p = buscar("pedidos", id, "el pedido");
        boolean vale = false;
        for (JsonElement e : a(pedido(p, yo), "acciones")) vale |= e.getAsString().equals(accion);
        if (!vale) throw new Fallo(403, "Ahora no puedes hacer eso con este pedido.");
        JsonObject of = null;
        for (JsonElement e : a(t(), "ofertas")) if (n(e.getAsJsonObject(), "id", 0) == n(p, "oferta", -1)) of = e.getAsJsonObject();
        switch (accion) {
            case "entregar" -> p.addProperty("estado", "entregado");
            case "problema" -> p.addProperty("estado", "disputa");
            case "recibido", "pagar" -> {
                p.addProperty("estado", "completado");
                abonar(s(p, "vendedor", ""), p, n(p, "total", 0), "Venta");
            }
            default -> { // cancelar, devolver
                p.addProperty("estado", "cancelado");
                abonar(s(p, "comprador", ""), p, n(p, "total", 0), "Devolución");
                if (of != null && of.has("stock") && !of.get("stock").isJsonNull())
                    of.addProperty("stock", n(of, "stock", 0) + n(p, "lotes", 1));
            }
        }
        return obj("pedido", pedido(p, yo));
    }

    static JsonObject publicar(JsonObject yo, JsonObject c) {
        int mias = 0;
        for (JsonElement e : a(t(), "ofertas")) if (es(yo, s(e.getAsJsonObject(), "vendedor", ""))) mias++;
        if (mias >= n(t(), "max_ofertas", 5)) throw new Fallo(400, "Ya tienes " + mias + " ofertas: quita alguna antes.");
        if (n(c, "precio", 0) <= 0) throw new Fallo(400, "Pon un precio.");
        boolean pk = "pokemon".equals(s(c, "categoria", ""));
        JsonObject x = obj("id", ServidorWeb.nuevoId(), "tipo", "mercado",
                "nombre", s(c, "nombre", pk && c.has("pokemon") ? s(pk(c.getAsJsonObject("pokemon")), "nombre", "Pokémon") : "?"),
                "descripcion", s(c, "descripcion", ""), "item", s(c, "item", pk ? "cobblemon:poke_ball" : null),
                "cantidad", n(c, "cantidad", 1), "precio", n(c, "precio", 0), "moneda", s(c, "moneda", "gotas"),
                "stock", n(c, "stock", 1), "vendedor", s(yo, "nick", ""), "vendidos", 0,
                "categoria", pk ? "pokemon" : "objeto",
                "vence", Instant.now().plusSeconds(86_400L * Math.max(1, n(c, "dias", 7))).toString());
        if (c.has("pokemon") && c.get("pokemon").isJsonObject()) x.add("pokemon", pk(c.getAsJsonObject("pokemon")));
        a(t(), "ofertas").add(x);
        return new JsonObject();
    }

    /** Del snapshot de Cobblemon que manda el mod ({species, level, …}) a los datos que pinta la tienda. */
    private static JsonObject pk(JsonObject sn) {
        if (!sn.has("species")) return sn;
        String[] stats = {"hp", "atk", "def", "spa", "spd", "spe"};
        JsonArray ivs = new JsonArray(), evs = new JsonArray();
        for (String st : stats) {
            ivs.add(n(o(sn, "ivs"), st, 31));
            evs.add(n(o(sn, "evs"), st, 0));
        }
        String especie = s(sn, "species", "?");
        return obj("especie", n(o(o(datos, "dex"), "numeros"), especie, 0), "nombre", especie.isEmpty() ? "?" : Character.toUpperCase(especie.charAt(0)) + especie.substring(1),
                "forma", "", "nivel", n(sn, "level", 1), "shiny", b(sn, "shiny"), "sexo", s(sn, "gender", ""),
                "naturaleza", s(sn, "nature", ""), "habilidad", s(sn, "ability", ""), "oculta", false,
                "objeto", s(sn, "item", ""), "movimientos", a(sn, "moves"), "ivs", ivs, "evs", evs,
                "entrega", "En el juego, en mano", "juego", true);
    }

    static JsonObject quitar(JsonObject yo, int id) {
        JsonObject of = buscar("ofertas", id, "la oferta");
        if (!es(yo, s(of, "vendedor", "")) && !gestor(yo)) throw new Fallo(403, "Esa oferta no es tuya.");
        a(t(), "ofertas").remove(of);
        return new JsonObject();
    }

    // ---- trabajos ---------------------------------------------------------------------------

    static JsonObject trabajoPublicar(JsonObject yo, JsonObject c) {
        int mios = 0;
        for (JsonElement e : a(t(), "trabajos")) {
            JsonObject x = e.getAsJsonObject();
            if (es(yo, s(x, "autor", "")) && List.of("abierto", "aceptado", "hecho").contains(s(x, "estado", ""))) mios++;
        }
        if (mios >= n(t(), "trabajos_max", 3)) throw new Fallo(400, "Ya tienes " + mios + " trabajos abiertos.");
        if (s(c, "titulo", "").isBlank() || n(c, "pago", 0) < 0) throw new Fallo(400, "Pon un título (el pago puede ser 0).");
        JsonObject x = obj("id", ServidorWeb.nuevoId(), "titulo", s(c, "titulo", ""), "descripcion", s(c, "descripcion", ""),
                "pago", n(c, "pago", 0), "moneda", s(c, "moneda", "gotas"), "estado", "abierto",
                "autor", s(yo, "nick", ""), "trabajador", "", "publicado", System.currentTimeMillis());
        // La fianza, y el pago si es en Gotas (se guarda hasta pagarlo).
        long fianza = n(t(), "trabajos_fianza", 0);
        AccionesMod.cobrar(yo, fianza + (enGotas(x) ? n(x, "pago", 0) : 0), "Trabajo", s(x, "titulo", ""));
        a(t(), "trabajos").add(x);
        return obj("trabajo", trabajo(x, yo));
    }

    static JsonObject trabajo(JsonObject yo, int id, String accion) {
        JsonObject x = buscar("trabajos", id, "el trabajo");
        if (!a(trabajo(x, yo), "acciones").contains(new com.google.gson.JsonPrimitive(accion)))
            throw new Fallo(403, "Ahora no puedes hacer eso con este trabajo.");
        switch (accion) {
            case "aceptar" -> {
                x.addProperty("estado", "aceptado");
                x.addProperty("trabajador", s(yo, "nick", ""));
                JsonObject autor = porNick(s(x, "autor", ""));
                long dev = n(t(), "trabajos_devolucion", 0);
                if (autor != null && dev > 0) AccionesMod.gotas(autor, dev, "Fianza devuelta", s(x, "titulo", ""), "recibido");
            }
            case "soltar" -> { x.addProperty("estado", "abierto"); x.addProperty("trabajador", ""); }
            case "hecho" -> x.addProperty("estado", "hecho");
            case "problema" -> x.addProperty("estado", "disputa");
            case "confirmar", "pagar" -> {
                x.addProperty("estado", "completado");
                abonar(s(x, "trabajador", ""), x, n(x, "pago", 0), "Trabajo cobrado");
            }
            default -> { // cancelar, devolver
                x.addProperty("estado", "cancelado");
                abonar(s(x, "autor", ""), x, n(x, "pago", 0), "Trabajo devuelto");
            }
        }
        return obj("trabajo", trabajo(x, yo));
    }

    // ---- vestuario --------------------------------------------------------------------------

    private static JsonObject accesorio(String id) {
        for (JsonElement e : a(datos, "accesorios"))
            if (s(e.getAsJsonObject(), "id", "").equals(id)) return e.getAsJsonObject();
        throw new Fallo(404, "Ese accesorio ya no existe.");
    }

    private static boolean tiene(JsonObject m, String lista, String id) {
        for (JsonElement e : a(m, lista)) if (e.getAsString().equals(id)) return true;
        return false;
    }

    /** La pieza como la pintan Cosmetica y Armadura: modelo, textura, zona. */
    private static JsonObject puesta(JsonObject x, String base) {
        String id = s(x, "id", "");
        int frames = b(x, "animado") ? 4 : 1;
        if (b(x, "capa")) return obj("id", id, "nombre", s(x, "nombre", ""), "capa", true,
                "texture", base + "/img/capa-" + id + ".png", "frames", frames, "ticksPerFrame", 4);
        JsonArray offset = new JsonArray();
        offset.add(0); offset.add(0); offset.add(0);
        return obj("id", id, "nombre", s(x, "nombre", ""), "model", base + "/archivos/modelo/" + id + ".json",
                "texture", base + "/img/accesorio-" + id + ".png", "frames", frames, "ticksPerFrame", 4,
                "usesUvRotations", false, "attachment", s(x, "zona", "head"), "offset", offset);
    }

    static JsonObject accesorios(JsonObject yo, Map<String, String> q, String base) {
        String busca = q.getOrDefault("q", "").toLowerCase(Locale.ROOT), zona = q.getOrDefault("zona", ""),
                tipo = q.getOrDefault("tipo", "");
        boolean mios = "1".equals(q.get("mios")), favs = "1".equals(q.get("solo_favoritos"));
        List<String> favoritos = List.of(q.getOrDefault("favoritos", "").split("[,;\\s]+"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a(datos, "accesorios")) {
            JsonObject x = e.getAsJsonObject();
            String id = s(x, "id", "");
            if (!busca.isEmpty() && !(s(x, "nombre", "") + " " + s(x, "autor", "")).toLowerCase(Locale.ROOT).contains(busca)) continue;
            if (!zona.isEmpty() && !zona.equals(s(x, "zona", ""))) continue;
            if (mios && !tiene(yo, "accesorios", id)) continue;
            if (tipo.equals("animados") && !b(x, "animado") || tipo.equals("estaticos") && b(x, "animado")) continue;
            if (favs && !favoritos.contains(id)) continue;
            JsonObject y = obj("id", id, "nombre", s(x, "nombre", ""), "autor", s(x, "autor", ""),
                    "zona", s(x, "zona", ""), "precio", n(x, "precio", 0), "comprado", tiene(yo, "accesorios", id),
                    "equipado", tiene(yo, "equipados", id), "animado", b(x, "animado"), "vista", puesta(x, base));
            if (o(yo, "regalados").has(id)) y.add("regalo", o(yo, "regalados").get(id));
            l.add(y);
        }
        int paginas = Math.max(1, (l.size() + 23) / 24);
        int pagina = (int) Math.max(1, Math.min(paginas, Long.parseLong(q.getOrDefault("pagina", "1"))));
        JsonArray items = new JsonArray();
        l.stream().skip((pagina - 1) * 24L).limit(24).forEach(items::add);
        JsonObject r = obj("items", items, "saldo", n(yo, "gotas", 0), "pagina", pagina, "paginas", paginas,
                "total", l.size(), "regalos", true, "regalos_nuevos", a(yo, "regalos_nuevos").deepCopy());
        yo.add("regalos_nuevos", new JsonArray()); // se avisan una vez
        if (favs) r.addProperty("favoritos_filtrados", true);
        if (!tipo.isEmpty()) r.addProperty("tipo", tipo);
        return r;
    }

    static JsonObject jugadores(JsonObject c, String base) {
        JsonObject r = new JsonObject();
        for (JsonElement e : a(c, "uuids")) {
            JsonObject m = ServidorWeb.porUuid(e.getAsString());
            if (m == null) continue;
            JsonArray l = new JsonArray();
            for (JsonElement id : a(m, "equipados")) l.add(puesta(accesorio(id.getAsString()), base));
            r.add(e.getAsString(), l);
        }
        return obj("jugadores", r);
    }

    static JsonObject accesorioComprar(JsonObject yo, JsonObject c) {
        JsonObject x = accesorio(s(c, "id", ""));
        if (tiene(yo, "accesorios", s(x, "id", ""))) throw new Fallo(400, "Ya tienes «" + s(x, "nombre", "") + "».");
        if (c.has("precio") && n(c, "precio", 0) != n(x, "precio", 0))
            throw new Fallo(409, "El precio ha cambiado: ahora cuesta " + n(x, "precio", 0) + " Gotas.");
        AccionesMod.cobrar(yo, n(x, "precio", 0), "Vestuario", s(x, "nombre", ""));
        a(yo, "accesorios").add(s(x, "id", ""));
        return new JsonObject();
    }

    static JsonObject accesorioEquipar(JsonObject yo, JsonObject c) {
        JsonObject x = accesorio(s(c, "id", ""));
        String id = s(x, "id", "");
        if (!tiene(yo, "accesorios", id)) throw new Fallo(400, "Todavía no tienes «" + s(x, "nombre", "") + "».");
        JsonArray eq = a(yo, "equipados"), nueva = new JsonArray();
        for (JsonElement e : eq) {
            JsonObject otro = accesorio(e.getAsString());
            boolean mismaZona = s(otro, "zona", "").equals(s(x, "zona", "")) && b(otro, "capa") == b(x, "capa");
            if (!e.getAsString().equals(id) && !mismaZona) nueva.add(e);
        }
        if (!b(c, "quitar")) nueva.add(id);
        yo.add("equipados", nueva);
        return new JsonObject();
    }

    static JsonObject regalarBuscar(JsonObject yo, String nombre) {
        String q = nombre.trim().toLowerCase(Locale.ROOT);
        if (q.length() < 2) throw new Fallo(400, "Escribe al menos 2 letras.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : miembros())
            if (m != yo && delClan(m) && (s(m, "nick", "").toLowerCase(Locale.ROOT).contains(q)
                    || s(m, "discord", "").toLowerCase(Locale.ROOT).contains(q))) l.add(m);
        if (l.isEmpty()) throw new Fallo(404, "No hay nadie del clan que se llame así.");
        if (l.size() == 1) return obj("destinatario", obj("id", n(l.get(0), "id", 0),
                "cuenta", s(l.get(0), "discord", ""), "nombre", s(l.get(0), "nick", "")));
        JsonArray d = new JsonArray();
        for (JsonObject m : l) d.add(obj("id", n(m, "id", 0), "cuenta", s(m, "discord", ""), "nombre", s(m, "nick", ""),
                "minecraft", s(m, "nick", ""), "discord", s(m, "discord", "")));
        return obj("destinatarios", d);
    }

    static JsonObject regalar(JsonObject yo, JsonObject c) {
        JsonObject x = accesorio(s(c, "id", ""));
        JsonObject para = null;
        for (JsonObject m : miembros()) if (n(m, "id", -1) == n(c, "destino", -2) && delClan(m)) para = m;
        if (para == null || para == yo) throw new Fallo(404, "No se encontró a quién regalárselo.");
        String id = s(x, "id", "");
        if (tiene(para, "accesorios", id)) throw new Fallo(400, s(para, "nick", "") + " ya tiene «" + s(x, "nombre", "") + "».");
        if (c.has("precio") && n(c, "precio", 0) != n(x, "precio", 0))
            throw new Fallo(409, "El precio ha cambiado: ahora cuesta " + n(x, "precio", 0) + " Gotas.");
        AccionesMod.cobrar(yo, n(x, "precio", 0), "Regalo", s(x, "nombre", "") + " para " + s(para, "nick", ""));
        // Le llega a sus Regalos por abrir; al abrirlo (tienda_identidad_regalo_abrir) pasa a ser suyo.
        a(para, "regalos_pendientes").add(obj("id", ServidorWeb.nuevoId(), "tipo", "accesorio", "accesorio", id,
                "de", s(yo, "nick", ""), "nombre", s(x, "nombre", ""), "dedicatoria", s(c, "nota", "")));
        return obj("saldo", n(yo, "gotas", 0));
    }
}
