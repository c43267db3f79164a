// Stand-in de la web del clan: las acciones de /api/mod.php?accion=… (sobre {ok, error} de
// farmers/Api). Trabaja sobre el estado en memoria de ServidorWeb.
package stubs.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.web.ServidorWeb.a;
import static stubs.web.ServidorWeb.abs;
import static stubs.web.ServidorWeb.b;
import static stubs.web.ServidorWeb.datos;
import static stubs.web.ServidorWeb.delClan;
import static stubs.web.ServidorWeb.gestor;
import static stubs.web.ServidorWeb.json;
import static stubs.web.ServidorWeb.miembros;
import static stubs.web.ServidorWeb.n;
import static stubs.web.ServidorWeb.o;
import static stubs.web.ServidorWeb.obj;
import static stubs.web.ServidorWeb.porNick;
import static stubs.web.ServidorWeb.s;

final class AccionesMod {
    private AccionesMod() {}

    /** Un error con su estado HTTP; sale como {ok:false, error}. */
    static final class Fallo extends RuntimeException {
        final int estado;

        Fallo(int estado, String texto) {
            super(texto);
            this.estado = estado;
        }
    }

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final long DIA = 86_400_000L;

    /** Pasa las fechas relativas (días) de datos.json a instantes. */
    static void preparar() {
        FOTOS.clear();
        long ahora = System.currentTimeMillis();
        for (JsonElement e : a(datos, "anuncios")) {
            JsonObject x = e.getAsJsonObject();
            x.addProperty("creado", ahora + (long) (x.get("creado").getAsDouble() * DIA));
            x.addProperty("hasta", ahora + (long) (x.get("hasta").getAsDouble() * DIA));
        }
        for (JsonObject m : miembros()) {
            for (JsonElement e : a(m, "movimientos")) {
                JsonObject x = e.getAsJsonObject();
                if (!x.has("fecha")) x.addProperty("fecha", fecha(ahora + n(x, "dias", 0) * DIA));
            }
            for (JsonElement e : a(m, "puntos")) e.getAsJsonObject().addProperty("fecha", ahora + n(e.getAsJsonObject(), "dias", 0) * DIA);
        }
        JsonObject t = o(datos, "tienda");
        for (JsonElement e : a(t, "ofertas")) {
            JsonObject x = e.getAsJsonObject();
            if (x.has("dias")) x.addProperty("vence", Instant.ofEpochMilli(ahora + n(x, "dias", 0) * DIA).toString());
        }
        for (JsonElement e : a(t, "trabajos")) {
            JsonObject x = e.getAsJsonObject();
            x.addProperty("publicado", ahora - n(x, "hace", 0) * 1000L);
        }
    }

    static ServidorWeb.Respuesta atender(ServidorWeb.Peticion p) {
        String accion = p.q().getOrDefault("accion", "");
        try {
            JsonObject r = obj("ok", true);
            accion(accion, p, p.json()).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
            return json(200, r);
        } catch (Fallo f) {
            return json(f.estado, obj("ok", false, "error", f.getMessage()));
        }
    }

    private static JsonObject accion(String accion, ServidorWeb.Peticion p, JsonObject c) {
        String base = p.base();
        if (accion.equals("version")) return version(base);
        if (accion.equals("vincular")) return vincular(c, base);
        JsonObject yo = ServidorWeb.porToken(p.token());
        if (yo == null) throw new Fallo(401, "Este Minecraft no está vinculado. Consigue tu código en "
                + base + "/vincular y escribe /bd vincular CÓDIGO.");
        if (accion.equals("yo")) return yo(yo);
        if (accion.equals("desvincular")) {
            ServidorWeb.TOKENS.remove(p.token());
            return new JsonObject();
        }
        if (!delClan(yo)) throw new Fallo(403, accion.startsWith("foto_") ? "Las fotos son para los miembros del clan."
                : "Tu cuenta de Discord (" + s(yo, "discord", "?") + ") no es del clan " + s(datos, "clan", "") + ".");
        Map<String, String> q = p.q();
        return switch (accion) {
            case "materiales" -> materiales(yo);
            case "completar" -> completar(yo, (int) n(c, "id", 0));
            case "ranking" -> ranking();
            case "torneos" -> torneos(base);
            case "tolva" -> tolvas(yo);
            case "tolva_marcar" -> tolvaMarcar(yo, c);
            case "tolva_quitar" -> tolvaQuitar(yo, c);
            case "tolva_entrega" -> tolvaEntrega(yo, c);
            case "marcadores" -> marcadores(yo, q.getOrDefault("servidor", ""), q.getOrDefault("dimension", ""));
            case "marcador_crear" -> marcadorCrear(yo, c);
            case "marcador_borrar" -> marcadorBorrar(yo, (int) n(c, "id", 0));
            case "foto_subir" -> fotoSubir(yo, c);
            case "foto_ver" -> fotoVer(yo, q.getOrDefault("codigo", ""));
            case "foto_borrar" -> fotoBorrar(yo, s(c, "codigo", ""));
            case "novedades" -> novedades(yo, Long.parseLong(q.getOrDefault("evento", "-1")),
                    Long.parseLong(q.getOrDefault("material", "-1")));
            case "anuncios" -> anuncios("1".equals(q.get("todos")), base);
            case "anuncio_visto" -> { a(yo, "anuncios_vistos").add(n(c, "id", 0)); yield new JsonObject(); }
            case "comandos" -> obj("comandos", a(datos, "comandos"));
            case "puntos" -> puntos(yo, q.get("periodo"), Integer.parseInt(q.getOrDefault("atras", "0")));
            case "punto" -> punto(yo);
            case "misiones" -> misiones();
            case "mision_reclamar", "mision_pedir" -> mision(yo, (int) n(c, "id", 0), accion.equals("mision_reclamar"));
            case "stickers" -> stickers(yo, base);
            case "sticker_subir" -> stickerSubir(yo, c, base);
            case "sticker_borrar" -> stickerBorrar(yo, c, base);
            case "sticker_guardar" -> stickerGuardar(yo, (int) n(c, "id", 0), base);
            case "stickers_comprar" -> stickersComprar(yo, c, base);
            case "stickers_revision" -> revision(yo, base);
            case "stickers_revisar" -> revisar(yo, c, base);
            case "tienda" -> Tienda.tienda(yo, base);
            case "tienda_avisos" -> Tienda.avisos(yo);
            case "tienda_comprar" -> Tienda.comprar(yo, c);
            case "tienda_publicar" -> Tienda.publicar(yo, c);
            case "tienda_quitar" -> Tienda.quitar(yo, (int) n(c, "oferta", 0));
            case "tienda_pedido" -> Tienda.pedido(yo, (int) n(c, "pedido", 0), s(c, "accion", ""));
            case "tienda_trabajo_publicar" -> Tienda.trabajoPublicar(yo, c);
            case "tienda_trabajo" -> Tienda.trabajo(yo, (int) n(c, "trabajo", 0), s(c, "accion", ""));
            case "tienda_identidad_ver" -> perfil(yo, q.getOrDefault("nick", ""), base);
            case "tienda_identidad_banner_subir" -> banner(yo, c, base);
            case "tienda_identidad_mia" -> identidad(yo, base);
            case "tienda_identidad_titulo" -> titulo(yo, c);
            case "tienda_identidad_regalo_abrir" -> abrirRegalo(yo, (int) n(c, "regalo", 0));
            case "accesorios" -> Tienda.accesorios(yo, q, base);
            case "accesorios_jugadores" -> Tienda.jugadores(c, base);
            case "accesorio_comprar" -> Tienda.accesorioComprar(yo, c);
            case "accesorio_equipar" -> Tienda.accesorioEquipar(yo, c);
            case "accesorio_regalar_buscar" -> Tienda.regalarBuscar(yo, s(c, "nombre", ""));
            case "accesorio_regalar" -> Tienda.regalar(yo, c);
            case "gotas_historial" -> historial(yo, Integer.parseInt(q.getOrDefault("pagina", "1")),
                    q.getOrDefault("filtro", "todo"));
            default -> throw new Fallo(400, "La web no conoce la acción «" + accion + "».");
        };
    }

    // ---- cuenta -----------------------------------------------------------------------------

    private static JsonObject vincular(JsonObject c, String base) {
        String codigo = s(c, "codigo", "").trim();
        for (JsonObject m : miembros()) {
            if (!s(m, "codigo", "").equalsIgnoreCase(codigo)) continue;
            String nick = s(c, "nick", ""), antes = s(m, "nick", "");
            // El nick del Minecraft vinculado pasa a ser el suyo en todos los datos sembrados.
            if (nick.matches("[A-Za-z0-9_]{2,16}") && !nick.equals(antes)) renombrar(datos, antes, nick);
            if (c.has("uuid")) m.addProperty("uuid", s(c, "uuid", ""));
            String token = ServidorWeb.nuevoToken();
            ServidorWeb.TOKENS.put(token, m);
            return obj("token", token, "discord", s(m, "discord", ""));
        }
        throw new Fallo(400, "El código «" + codigo + "» no vale o ya caducó. Pide uno nuevo en " + base + "/vincular.");
    }

    /** Cambia cada texto igual a {@code antes} por {@code nuevo}, en todo el árbol. */
    private static void renombrar(JsonElement e, String antes, String nuevo) {
        if (e.isJsonArray()) {
            JsonArray l = e.getAsJsonArray();
            for (int i = 0; i < l.size(); i++) {
                if (l.get(i).isJsonPrimitive() && l.get(i).getAsString().equals(antes)) l.set(i, new JsonPrimitive(nuevo));
                else renombrar(l.get(i), antes, nuevo);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if (x.getValue().isJsonPrimitive() && x.getValue().getAsString().equals(antes)) x.setValue(new JsonPrimitive(nuevo));
                else renombrar(x.getValue(), antes, nuevo);
            }
        }
    }

    private static JsonObject yo(JsonObject m) {
        boolean miembro = delClan(m);
        String aviso = !miembro ? "Tu cuenta de Discord no está en el servidor del clan " + s(datos, "clan", "") + "."
                : !b(m, "farmer") ? "Pide el rol de farmer en el Discord del clan." : null;
        return obj("miembro", miembro, "farmer", b(m, "farmer"), "gestor", gestor(m), "nick", s(m, "nick", ""),
                "discord", s(m, "discord", ""), "aviso_miembro", miembro ? null : aviso, "aviso", aviso);
    }

    private static JsonObject version(String base) {
        JsonObject v = o(datos, "version");
        String ver = s(v, "version", "");
        try {
            return obj("version", ver, "url", base + "/archivos/meltevia-" + ver + ".jar",
                    "firma", ServidorWeb.firma(ver, b(v, "firma_mala")), "pagina", abs(base, s(v, "pagina", "")),
                    "novedades", s(v, "novedades", ""));
        } catch (Exception e) {
            throw new Fallo(500, "No se pudo firmar el jar: " + e);
        }
    }

    // ---- materiales y entregas --------------------------------------------------------------

    /** Un material con lo que se calcula: restante, progreso, cantidad legible. */
    private static JsonObject material(JsonObject m) {
        long cant = n(m, "cantidad", 0), ent = Math.min(n(m, "entregado", 0), cant);
        JsonObject o = m.deepCopy();
        o.addProperty("entregado", ent);
        o.addProperty("restante", cant - ent);
        o.addProperty("progreso", cant > 0 ? (float) ent / cant : 0f);
        o.addProperty("cantidad_legible", cant < 64 ? String.valueOf(cant)
                : cant / 64 + (cant / 64 == 1 ? " stack" : " stacks") + (cant % 64 > 0 ? " + " + cant % 64 : ""));
        o.addProperty("completo", ent >= cant);
        return o;
    }

    private static JsonObject buscarMaterial(int id) {
        for (JsonElement e : a(datos, "materiales"))
            if (n(e.getAsJsonObject(), "id", 0) == id) return e.getAsJsonObject();
        throw new Fallo(404, "No hay ningún material #" + id + ".");
    }

    private static JsonObject materiales(JsonObject yo) {
        JsonArray pendientes = new JsonArray();
        Map<String, long[]> proy = new java.util.LinkedHashMap<>();
        for (JsonElement e : a(datos, "materiales")) {
            JsonObject m = material(e.getAsJsonObject());
            if (!b(m, "completo")) pendientes.add(m);
            String nombre = s(m, "proyecto", "");
            if (nombre.isEmpty()) continue;
            long[] t = proy.computeIfAbsent(nombre, k -> new long[4]);
            t[0]++;
            if (b(m, "completo")) t[1]++;
            t[2] += n(m, "cantidad", 0);
            t[3] += n(m, "entregado", 0);
        }
        JsonArray proyectos = new JsonArray();
        proy.forEach((nombre, t) -> proyectos.add(obj("nombre", nombre, "total", t[0], "completados", t[1],
                "unidades", t[2], "unidades_hechas", t[3])));
        JsonObject r = tolvas(yo);
        r.add("materiales", pendientes);
        r.add("proyectos", proyectos);
        return r;
    }

    private static JsonObject completar(JsonObject yo, int id) {
        JsonObject m = buscarMaterial(id);
        long falta = n(m, "cantidad", 0) - n(m, "entregado", 0);
        if (falta <= 0) throw new Fallo(400, "Ese material ya está completo.");
        apuntarAporte(m, s(yo, "nick", ""), (int) falta, false);
        evento(s(yo, "nick", ""), (int) falta, m, "web", "completado");
        return obj("material", material(m));
    }

    /** Lo que lleva aportado ese nick a ese material (se crea si no está). */
    private static JsonObject aportante(JsonObject m, String nick) {
        for (JsonElement e : a(m, "aportantes"))
            if (s(e.getAsJsonObject(), "nick", "").equalsIgnoreCase(nick)) return e.getAsJsonObject();
        JsonObject x = obj("nick", nick, "unidades", 0, "verificadas", 0, "pendientes", 0, "hace", 0);
        a(m, "aportantes").add(x);
        return x;
    }

    /** Suma (o, en negativo, resta) lo aportado al material, al aportante y al farmer. */
    private static void apuntarAporte(JsonObject m, String nick, int cantidad, boolean verificado) {
        boolean estaba = n(m, "entregado", 0) >= n(m, "cantidad", 0);
        m.addProperty("entregado", n(m, "entregado", 0) + cantidad);
        JsonObject x = aportante(m, nick);
        x.addProperty("unidades", n(x, "unidades", 0) + cantidad);
        x.addProperty(verificado ? "verificadas" : "pendientes", n(x, verificado ? "verificadas" : "pendientes", 0) + cantidad);
        x.addProperty("hace", 0);
        JsonObject f = porNick(nick);
        if (f != null) {
            JsonObject fm = o(f, "farmermon");
            fm.addProperty("unidades", n(fm, "unidades", 0) + cantidad);
            boolean esta = n(m, "entregado", 0) >= n(m, "cantidad", 0);
            if (esta != estaba) fm.addProperty("materiales", n(fm, "materiales", 0) + (esta ? 1 : -1));
        }
    }

    private static void evento(String nick, int cantidad, JsonObject m, String origen, String accion) {
        long id = 0;
        for (JsonElement e : a(datos, "eventos")) id = Math.max(id, n(e.getAsJsonObject(), "id", 0));
        a(datos, "eventos").add(obj("id", id + 1, "nick", nick, "cantidad", cantidad, "material", s(m, "nombre", ""),
                "origen", origen, "accion", accion, "pedido", n(m, "cantidad", 0), "entregado", n(m, "entregado", 0)));
    }

    /** Orden de consola: otro miembro aporta a un material (desde la tolva). */
    static String aporte(String nick, int id, int cantidad) {
        JsonObject m;
        try {
            m = buscarMaterial(id);
        } catch (Fallo f) {
            return f.getMessage();
        }
        boolean estaba = n(m, "entregado", 0) >= n(m, "cantidad", 0);
        apuntarAporte(m, nick, cantidad, true);
        evento(nick, cantidad, m, "tolva", "aporte");
        if (!estaba && n(m, "entregado", 0) >= n(m, "cantidad", 0)) evento(nick, cantidad, m, "tolva", "completado");
        return nick + " aportó " + cantidad + " × " + s(m, "nombre", "") + ".";
    }

    private static JsonObject novedades(JsonObject yo, long evento, long material) {
        JsonArray eventos = new JsonArray(), nuevos = new JsonArray();
        long ultEvento = 0, ultMaterial = 0;
        for (JsonElement e : a(datos, "eventos")) {
            JsonObject x = e.getAsJsonObject();
            ultEvento = Math.max(ultEvento, n(x, "id", 0));
            if (evento < 0 || n(x, "id", 0) <= evento) continue;
            JsonObject y = x.deepCopy();
            y.addProperty("propio", s(x, "nick", "").equalsIgnoreCase(s(yo, "nick", "")));
            eventos.add(y);
        }
        for (JsonElement e : a(datos, "materiales")) {
            JsonObject x = e.getAsJsonObject();
            ultMaterial = Math.max(ultMaterial, n(x, "id", 0));
            if (material >= 0 && n(x, "id", 0) > material) nuevos.add(material(x));
        }
        return obj("evento", ultEvento, "material", ultMaterial, "eventos", eventos, "nuevos", nuevos);
    }

    private static JsonObject ranking() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : miembros()) if (delClan(m)) l.add(m);
        l.sort(Comparator.comparingLong(m -> -n(o(m, "farmermon"), "unidades", 0)));
        JsonArray r = new JsonArray();
        for (JsonObject m : l) r.add(obj("nick", s(m, "nick", ""), "materiales", n(o(m, "farmermon"), "materiales", 0),
                "unidades", n(o(m, "farmermon"), "unidades", 0)));
        return obj("ranking", r);
    }

    private static JsonObject torneos(String base) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a(datos, "torneos")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("url", abs(base, s(t, "url", "")));
            r.add(t);
        }
        return obj("torneos", r);
    }

    private static JsonObject tolvas(JsonObject yo) {
        return obj("tolvas", a(datos, "tolvas").deepCopy(), "gestor", gestor(yo));
    }

    private static JsonObject tolvaMarcar(JsonObject yo, JsonObject c) {
        if (!gestor(yo)) throw new Fallo(403, "Solo los gestores del clan marcan puntos de entrega.");
        JsonArray l = a(datos, "tolvas");
        long id = 0;
        for (int i = l.size() - 1; i >= 0; i--) {
            JsonObject t = l.get(i).getAsJsonObject();
            id = Math.max(id, n(t, "id", 0));
            if (n(t, "x", 0) == n(c, "x", 1) && n(t, "y", 0) == n(c, "y", 1) && n(t, "z", 0) == n(c, "z", 1)
                    && s(t, "dimension", "").equals(s(c, "dimension", ""))) l.remove(i);
        }
        JsonObject t = c.deepCopy();
        t.addProperty("id", id + 1);
        t.addProperty("marcado_por", s(yo, "nick", ""));
        t.remove("nick");
        l.add(t);
        return tolvas(yo);
    }

    private static JsonObject tolvaQuitar(JsonObject yo, JsonObject c) {
        if (!gestor(yo)) throw new Fallo(403, "Solo los gestores del clan quitan puntos de entrega.");
        JsonArray l = a(datos, "tolvas");
        if (b(c, "todos")) {
            while (!l.isEmpty()) l.remove(0);
        } else {
            boolean quitado = false;
            for (int i = l.size() - 1; i >= 0; i--)
                if (s(l.get(i).getAsJsonObject(), "id", "").equals(s(c, "id", "?"))) { l.remove(i); quitado = true; }
            if (!quitado) throw new Fallo(404, "Ese punto de entrega ya no existe.");
        }
        return tolvas(yo);
    }

    /** Entregas contadas por el mod en un punto del clan; un evento repetido no cuenta dos veces. */
    private static JsonObject tolvaEntrega(JsonObject yo, JsonObject c) {
        String evento = s(c, "evento", "");
        JsonObject hechos = o(datos, "_entregas");
        if (!evento.isEmpty() && hechos.has(evento)) return obj("contado", hechos.get(evento).getAsInt(), "materiales", materiales(yo).get("materiales"));
        boolean hay = false;
        for (JsonElement e : a(datos, "tolvas")) hay |= n(e.getAsJsonObject(), "id", -1) == n(c, "tolva", -2);
        if (!hay) throw new Fallo(404, "Ese punto de entrega ya no existe.");
        String item = s(c, "item", ""), nick = s(yo, "nick", "");
        int cantidad = (int) n(c, "cantidad", 0), contado = 0;
        if (cantidad <= 0) throw new Fallo(400, "Cantidad no válida.");
        List<JsonObject> piden = new ArrayList<>();
        for (JsonElement e : a(datos, "materiales")) if (item.equals(s(e.getAsJsonObject(), "item", null))) piden.add(e.getAsJsonObject());
        piden.sort(Comparator.comparingLong((JsonObject m) -> n(m, "id", 0) == n(c, "preferido", -1) ? -1 : n(m, "id", 0)));
        if (b(c, "retiro")) {
            for (JsonObject m : piden) {
                int quita = (int) Math.min(cantidad - contado, n(aportante(m, nick), "verificadas", 0));
                if (quita <= 0) continue;
                apuntarAporte(m, nick, -quita, true);
                evento(nick, quita, m, "tolva", "retiro");
                contado += quita;
            }
        } else {
            piden.removeIf(m -> n(m, "entregado", 0) >= n(m, "cantidad", 0));
            if (piden.isEmpty()) throw new Fallo(400, "Ningún material pide ese objeto.");
            for (JsonObject m : piden) {
                int pone = (int) Math.min(cantidad - contado, n(m, "cantidad", 0) - n(m, "entregado", 0));
                if (pone <= 0) continue;
                apuntarAporte(m, nick, pone, true);
                evento(nick, pone, m, "tolva", "aporte");
                if (n(m, "entregado", 0) >= n(m, "cantidad", 0)) evento(nick, pone, m, "tolva", "completado");
                contado += pone;
            }
        }
        if (!evento.isEmpty()) hechos.addProperty(evento, contado);
        return obj("contado", contado, "materiales", materiales(yo).get("materiales"));
    }

    // ---- marcadores del clan en el mundo ----------------------------------------------------

    private static JsonObject marcador(JsonObject x, JsonObject yo) {
        JsonObject y = x.deepCopy();
        y.addProperty("borrable", gestor(yo) || s(x, "autor", "").equalsIgnoreCase(s(yo, "nick", "")));
        return y;
    }

    private static JsonObject marcadores(JsonObject yo, String servidor, String dimension) {
        JsonArray l = new JsonArray();
        for (JsonElement e : a(datos, "marcadores")) {
            JsonObject x = e.getAsJsonObject();
            if (s(x, "servidor", "").equalsIgnoreCase(servidor) && s(x, "dimension", "").equals(dimension)) l.add(marcador(x, yo));
        }
        return obj("marcadores", l);
    }

    private static JsonObject marcadorCrear(JsonObject yo, JsonObject c) {
        if (!gestor(yo)) throw new Fallo(403, "Solo el staff pone marcadores del clan.");
        String nombre = s(c, "nombre", "").trim();
        if (nombre.isEmpty() || nombre.length() > 32) throw new Fallo(400, "El nombre del marcador debe tener de 1 a 32 letras.");
        JsonObject x = obj("id", ServidorWeb.nuevoId(), "nombre", nombre, "color", s(c, "color", "rojo"),
                "x", n(c, "x", 0), "y", n(c, "y", 0), "z", n(c, "z", 0), "servidor", s(c, "servidor", "").toLowerCase(Locale.ROOT),
                "dimension", s(c, "dimension", ""), "autor", s(yo, "nick", ""));
        a(datos, "marcadores").add(x);
        return obj("marcador", marcador(x, yo));
    }

    private static JsonObject marcadorBorrar(JsonObject yo, int id) {
        JsonArray l = a(datos, "marcadores");
        for (int i = 0; i < l.size(); i++) {
            JsonObject x = l.get(i).getAsJsonObject();
            if (n(x, "id", -1) != id) continue;
            if (!b(marcador(x, yo), "borrable")) throw new Fallo(403, "No puedes borrar ese marcador.");
            l.remove(i);
            return new JsonObject();
        }
        throw new Fallo(404, "Ese marcador ya no existe.");
    }

    // ---- fotos del chat ---------------------------------------------------------------------

    private static final Map<String, JsonObject> FOTOS = new java.util.HashMap<>();

    private static JsonObject fotoSubir(JsonObject yo, JsonObject c) {
        boolean cuadro = b(c, "cuadro");
        byte[] d;
        try {
            d = Base64.getDecoder().decode(s(c, "datos", ""));
        } catch (IllegalArgumentException e) {
            throw new Fallo(400, "La foto no llegó bien.");
        }
        if (d.length < 3 || (d[0] & 0xff) != 0xFF || (d[1] & 0xff) != 0xD8 || (d[2] & 0xff) != 0xFF)
            throw new Fallo(400, "La foto tiene que ser un JPG.");
        if (d.length > (cuadro ? 150_000 : 50_000)) throw new Fallo(400, "La foto pesa demasiado.");
        if (n(c, "ancho", 0) > 1280 || n(c, "alto", 0) > 1280) throw new Fallo(400, "La foto es demasiado grande (máximo 1280 px).");
        if (cuadro && FOTOS.values().stream().filter(f -> b(f, "cuadro")).count() >= 100)
            throw new Fallo(409, "El clan ya tiene 100 cuadros: borra alguno antes de hacer otro.");
        String codigo;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt((int) (Math.random() * 36)));
            codigo = sb.toString();
        } while (FOTOS.containsKey(codigo));
        long ahora = System.currentTimeMillis();
        JsonObject f = obj("codigo", codigo, "datos", s(c, "datos", ""), "ancho", n(c, "ancho", 0), "alto", n(c, "alto", 0),
                "autor", s(yo, "nick", ""), "creado", ahora, "caduca", cuadro ? null : ahora + 7 * DIA, "cuadro", cuadro);
        FOTOS.put(codigo, f);
        return obj("codigo", codigo, "autor", s(yo, "nick", ""), "creado", ahora, "caduca", f.get("caduca"));
    }

    private static JsonObject foto(String codigo) {
        JsonObject f = FOTOS.get(codigo);
        if (f == null || !f.get("caduca").isJsonNull() && n(f, "caduca", 0) < System.currentTimeMillis())
            throw new Fallo(404, "Esta foto ya no existe: se borró o pasaron sus 7 días.");
        return f;
    }

    private static JsonObject fotoVer(JsonObject yo, String codigo) {
        JsonObject f = foto(codigo).deepCopy();
        f.addProperty("mia", s(f, "autor", "").equalsIgnoreCase(s(yo, "nick", "")));
        return f;
    }

    private static JsonObject fotoBorrar(JsonObject yo, String codigo) {
        if (!s(foto(codigo), "autor", "").equalsIgnoreCase(s(yo, "nick", "")))
            throw new Fallo(403, "Solo quien sacó la foto puede borrarla.");
        FOTOS.remove(codigo);
        return new JsonObject();
    }

    // ---- clan: anuncios, puntos, misiones ---------------------------------------------------

    private static JsonObject anuncios(boolean todos, String base) {
        long ahora = System.currentTimeMillis();
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a(datos, "anuncios")) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparingLong(x -> -n(x, "creado", 0))); // los más nuevos primero
        JsonArray r = new JsonArray();
        for (JsonObject x : l) {
            boolean activo = n(x, "creado", 0) <= ahora && ahora < n(x, "hasta", 0);
            if (todos ? n(x, "creado", 0) < ahora - 30 * DIA : !activo) continue;
            JsonObject y = x.deepCopy();
            y.addProperty("activo", activo);
            y.addProperty("creado", ServidorWeb.iso(n(x, "creado", 0)));
            y.addProperty("hasta", ServidorWeb.iso(n(x, "hasta", 0)));
            if (x.has("imagen") && !x.get("imagen").isJsonNull()) y.addProperty("imagen", abs(base, s(x, "imagen", "")));
            if (x.has("boton")) y.getAsJsonObject("boton").addProperty("enlace", abs(base, s(x.getAsJsonObject("boton"), "enlace", "")));
            r.add(y);
        }
        return obj("anuncios", r);
    }

    /** Orden de consola: un anuncio nuevo, activo una semana. */
    static String anuncio(String titulo, String texto) {
        long id = 0, ahora = System.currentTimeMillis();
        for (JsonElement e : a(datos, "anuncios")) id = Math.max(id, n(e.getAsJsonObject(), "id", 0));
        a(datos, "anuncios").add(obj("id", id + 1, "titulo", titulo, "texto", texto, "imagen", "/img/anuncio-" + (id + 1) + ".png",
                "estilo", "clan", "creado", ahora - 1000, "hasta", ahora + 7 * DIA));
        return "Anuncio #" + (id + 1) + " publicado.";
    }

    /** El primer día del periodo (semana, mes, anio; otro: hoy) de hace {@code atras} periodos. */
    private static LocalDate inicio(String periodo, int atras) {
        LocalDate hoy = LocalDate.now();
        return switch (periodo) {
            case "semana" -> hoy.with(DayOfWeek.MONDAY).minusWeeks(atras);
            case "mes" -> hoy.withDayOfMonth(1).minusMonths(atras);
            case "anio" -> hoy.withDayOfYear(1).minusYears(atras);
            default -> hoy.minusDays(atras);
        };
    }

    private static long ms(LocalDate d) {
        return d.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** La suma de las entradas de puntos de m fechadas en [desde, hasta). */
    private static long puntosEntre(JsonObject m, long desde, long hasta) {
        long t = 0;
        for (JsonElement e : a(m, "puntos")) {
            long f = n(e.getAsJsonObject(), "fecha", 0);
            if (f >= desde && f < hasta) t += n(e.getAsJsonObject(), "puntos", 0);
        }
        return t;
    }

    /** Los puntos de m en ese periodo de hace {@code atras} (total: todos), sumados de sus entradas fechadas. */
    private static long puntosDe(JsonObject m, String periodo, int atras) {
        if (periodo.equals("total")) return puntosEntre(m, Long.MIN_VALUE, Long.MAX_VALUE);
        return puntosEntre(m, ms(inicio(periodo, atras)), ms(inicio(periodo, atras - 1))); // hasta el siguiente
    }

    private static JsonObject puntos(JsonObject yo, String periodo, int atras) {
        int porPokemon = (int) n(datos, "por_pokemon", 2), gotas100 = (int) n(datos, "gotas_por_100", 0);
        List<JsonObject> clan = new ArrayList<>();
        for (JsonObject m : miembros()) if (delClan(m)) clan.add(m);
        clan.sort(Comparator.comparingLong(m -> -puntosDe(m, "total", 0)));
        JsonArray jugadores = new JsonArray();
        Integer puesto = null;
        for (int i = 0; i < clan.size(); i++) {
            JsonObject m = clan.get(i);
            if (m == yo) puesto = i + 1;
            jugadores.add(obj("puesto", i + 1, "nick", s(m, "nick", ""), "yo", m == yo, "hoy", puntosDe(m, "hoy", 0),
                    "semana", puntosDe(m, "semana", 0), "total", puntosDe(m, "total", 0)));
        }
        long total = puntosDe(yo, "total", 0);
        JsonObject r = obj("jugadores", jugadores, "por_pokemon", porPokemon, "gotas_por_100", gotas100, "moneda", "Gotas");
        JsonObject mio = obj("puesto", puesto, "total", total, "hoy", puntosDe(yo, "hoy", 0), "semana", puntosDe(yo, "semana", 0),
                "gotas", total * gotas100 / 100, "derrotados", total / porPokemon);
        r.add("yo", mio);
        if (periodo == null) return r;
        String clave = switch (periodo) { case "semana", "mes", "anio" -> periodo; default -> "total"; };
        if (clave.equals("total")) atras = 0;
        int atr = atras;
        List<JsonObject> orden = new ArrayList<>(clan);
        orden.sort(Comparator.comparingLong(m -> -puntosDe(m, clave, atr)));
        JsonArray tabla = new JsonArray();
        for (int i = 0; i < orden.size(); i++) {
            JsonObject m = orden.get(i);
            long pts = puntosDe(m, clave, atras);
            JsonObject fila = obj("puesto", i + 1, "nick", s(m, "nick", ""), "yo", m == yo, "derrotados", pts / porPokemon, "puntos", pts);
            tabla.add(fila);
            if (m == yo) mio.add("periodo", obj("puesto", i + 1, "puntos", pts, "derrotados", pts / porPokemon));
        }
        r.add("tabla", tabla);
        LocalDate hoy = LocalDate.now();
        long antes = 0; // puntos de antes de este periodo: hay uno anterior que mirar
        if (!clave.equals("total")) for (JsonObject m : clan) antes += puntosEntre(m, Long.MIN_VALUE, ms(inicio(clave, atras)));
        String nombre = switch (clave) {
            case "semana" -> {
                LocalDate ini = inicio(clave, atras);
                DateTimeFormatter f = DateTimeFormatter.ofPattern("d/M");
                yield "Semana del " + ini.format(f) + " al " + ini.plusDays(6).format(f);
            }
            case "mes" -> {
                YearMonth ym = YearMonth.now().minusMonths(atras);
                yield ym.getMonth().getDisplayName(TextStyle.FULL, new Locale("es")) + " de " + ym.getYear();
            }
            case "anio" -> "Año " + (hoy.getYear() - atras);
            default -> "Desde el principio";
        };
        r.add("periodo", obj("clave", clave, "atras", atras, "nombre", nombre,
                "anterior", antes > 0, "jugadores", orden.size()));
        return r;
    }

    private static JsonObject punto(JsonObject yo) {
        int por = (int) n(datos, "por_pokemon", 2);
        a(yo, "puntos").add(obj("fecha", System.currentTimeMillis(), "puntos", por));
        return obj("puntos", por, "total", puntosDe(yo, "total", 0));
    }

    private static JsonObject misiones() {
        JsonArray r = a(datos, "misiones").deepCopy();
        for (JsonElement per : r)
            for (JsonElement e : a(per.getAsJsonObject(), "misiones")) {
                JsonObject m = e.getAsJsonObject();
                m.addProperty("lista", "auto".equals(s(m, "tipo", "")) && !"hecha".equals(s(m, "estado", ""))
                        && n(m, "progreso", 0) >= n(m, "meta", 1));
            }
        return obj("periodos", r);
    }

    private static JsonObject mision(JsonObject yo, int id, boolean reclamar) {
        for (JsonElement per : a(datos, "misiones"))
            for (JsonElement e : a(per.getAsJsonObject(), "misiones")) {
                JsonObject m = e.getAsJsonObject();
                if (n(m, "id", 0) != id) continue;
                String estado = s(m, "estado", "");
                if (estado.equals("hecha")) throw new Fallo(400, "Esa misión ya está cobrada.");
                if (reclamar) {
                    if (!"auto".equals(s(m, "tipo", "")) || n(m, "progreso", 0) < n(m, "meta", 1))
                        throw new Fallo(400, "Aún no has terminado esa misión.");
                    m.addProperty("estado", "hecha");
                    gotas(yo, n(m, "recompensa", 0), "Misión", s(m, "titulo", ""), "recibido");
                } else {
                    if (estado.equals("revision")) throw new Fallo(400, "Esa misión ya está en revisión.");
                    m.addProperty("estado", "revision");
                    m.remove("motivo");
                }
                return new JsonObject();
            }
        throw new Fallo(404, "No existe la misión #" + id + ".");
    }

    // ---- Gotas ------------------------------------------------------------------------------

    static String fecha(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), java.time.ZoneId.systemDefault()).format(FECHA);
    }

    /** Suma (o resta) Gotas y lo apunta en el historial. tipo: farmermon, pvp, puntos, recibido o gasto. */
    static void gotas(JsonObject m, long cantidad, String titulo, String detalle, String tipo) {
        m.addProperty("gotas", n(m, "gotas", 0) + cantidad);
        a(m, "movimientos").add(obj("cantidad", cantidad, "titulo", titulo, "detalle", detalle, "tipo", tipo,
                "fecha", fecha(System.currentTimeMillis())));
    }

    /** Cobra Gotas o falla si no llegan. */
    static void cobrar(JsonObject m, long cantidad, String titulo, String detalle) {
        if (n(m, "gotas", 0) < cantidad)
            throw new Fallo(400, "No tienes Gotas suficientes: te faltan " + (cantidad - n(m, "gotas", 0)) + ".");
        gotas(m, -cantidad, titulo, detalle, "gasto");
    }

    private static JsonObject historial(JsonObject yo, int pagina, String filtro) {
        List<JsonObject> l = new ArrayList<>();
        long[] suma = new long[5];
        for (JsonElement e : a(yo, "movimientos")) {
            JsonObject x = e.getAsJsonObject();
            long c = n(x, "cantidad", 0);
            switch (s(x, "tipo", "")) {
                case "farmermon" -> suma[0] += c;
                case "pvp" -> suma[1] += c;
                case "puntos" -> suma[2] += c;
                default -> { if (c > 0) suma[3] += c; else suma[4] -= c; }
            }
            if (filtro.equals("gastos") && c >= 0 || filtro.equals("ingresos") && c <= 0) continue;
            l.add(0, obj("cantidad", c, "titulo", s(x, "titulo", ""), "detalle", s(x, "detalle", ""), "fecha", s(x, "fecha", "")));
        }
        JsonArray pag = new JsonArray();
        int paginas = Math.max(1, (l.size() + 19) / 20);
        pagina = Math.max(1, Math.min(pagina, paginas));
        l.stream().skip((pagina - 1) * 20L).limit(20).forEach(pag::add);
        return obj("movimientos", pag, "resumen", obj("saldo", n(yo, "gotas", 0), "farmermon", suma[0], "pvp", suma[1],
                "puntos", suma[2], "recibido", suma[3], "gastado", suma[4]), "pagina", pagina, "paginas", paginas, "total", l.size());
    }

    // ---- stickers ---------------------------------------------------------------------------

    private static JsonObject sticker(JsonObject x, JsonObject yo, String base) {
        JsonObject y = x.deepCopy();
        String cod = s(x, "codigo", "");
        y.addProperty("url", abs(base, s(x, "url", "/img/sticker-" + cod + ".png")));
        y.addProperty("mio", s(x, "dueno", "").equalsIgnoreCase(s(yo, "nick", "")));
        boolean guardado = false;
        for (JsonElement g : a(yo, "stickers_guardados")) guardado |= g.getAsLong() == n(x, "id", 0);
        y.addProperty("guardado", guardado);
        y.addProperty("animado", b(x, "animado"));
        y.addProperty("activo", b(x, "activo"));
        return y;
    }

    private static JsonObject stickers(JsonObject yo, String base) {
        JsonObject st = o(datos, "stickers");
        JsonArray todos = new JsonArray(), mios = new JsonArray();
        int pendientes = 0;
        for (JsonElement e : a(st, "lista")) {
            JsonObject x = e.getAsJsonObject();
            if ("pendiente".equals(s(x, "estado", ""))) pendientes++;
            if ("aprobado".equals(s(x, "estado", "")) && b(x, "activo")) todos.add(sticker(x, yo, base));
            if (s(x, "dueno", "").equalsIgnoreCase(s(yo, "nick", ""))) mios.add(sticker(x, yo, base));
        }
        int gratis = (int) n(st, "gratis", 3), comprados = (int) n(yo, "stickers_comprados", 0);
        JsonArray precios = a(st, "precios");
        Integer precio = comprados + 1 < precios.size() ? precios.get(comprados + 1).getAsInt() : null;
        int usados = 0;
        for (JsonElement e : mios) if (!"rechazado".equals(s(e.getAsJsonObject(), "estado", ""))) usados++;
        for (JsonElement e : todos) // los guardados de otros también salen entre los tuyos, sin ocupar espacio
            if (b(e.getAsJsonObject(), "guardado") && !b(e.getAsJsonObject(), "mio")) mios.add(e);
        return obj("puedo", true, "max", gratis + comprados, "web", base + "/stickers", "stickers", todos, "mios", mios,
                "cuenta", obj("premium", false, "comprados", comprados, "gratis", gratis, "max", gratis + comprados,
                        "usados", usados, "precio", precio, "saldo", n(yo, "gotas", 0), "miembro", true),
                "precios", precios, "puede_revisar", gestor(yo), "por_revisar", gestor(yo) ? pendientes : 0);
    }

    private static JsonObject stickerSubir(JsonObject yo, JsonObject c, String base) {
        String nombre = s(c, "nombre", "").trim();
        if (nombre.length() < 2 || nombre.length() > 24) throw new Fallo(400, "El nombre debe tener entre 2 y 24 letras.");
        JsonObject cuenta = stickers(yo, base).getAsJsonObject("cuenta");
        if (n(cuenta, "usados", 0) >= n(cuenta, "max", 0)) throw new Fallo(400, "No te quedan espacios para stickers.");
        byte[] d;
        try {
            d = Base64.getDecoder().decode(s(c, "datos", ""));
        } catch (IllegalArgumentException e) {
            throw new Fallo(400, "La imagen no llegó bien.");
        }
        if (d.length == 0 || d.length > 1_048_576) throw new Fallo(400, "La imagen debe pesar como mucho 1 MB.");
        String cod = java.text.Normalizer.normalize(nombre.toLowerCase(Locale.ROOT), java.text.Normalizer.Form.NFD)
                .replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (cod.length() < 2) cod = "sticker";
        String base0 = cod.length() > 20 ? cod.substring(0, 20) : cod;
        for (int i = 2; existe(cod); i++) cod = base0 + i;
        String tipo = ServidorWeb.tipoImagen(d);
        String ruta = "sticker/" + cod + "." + tipo.substring(6);
        ServidorWeb.ARCHIVOS.put(ruta, d);
        int[] md = ServidorWeb.medidas(d);
        a(o(datos, "stickers"), "lista").add(obj("id", ServidorWeb.nuevoId(), "codigo", cod, "nombre", nombre,
                "url", "/archivos/" + ruta, "animado", tipo.equals("image/gif"), "ancho", md[0], "alto", md[1],
                "dueno", s(yo, "nick", ""), "estado", "pendiente", "activo", false, "motivo", "",
                "creado", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
        return stickers(yo, base);
    }

    private static boolean existe(String codigo) {
        for (JsonElement e : a(o(datos, "stickers"), "lista"))
            if (s(e.getAsJsonObject(), "codigo", "").equals(codigo)) return true;
        return false;
    }

    private static JsonObject stickerBorrar(JsonObject yo, JsonObject c, String base) {
        JsonArray l = a(o(datos, "stickers"), "lista");
        for (int i = 0; i < l.size(); i++) {
            JsonObject x = l.get(i).getAsJsonObject();
            if (n(x, "id", -1) != n(c, "id", -2) && !s(x, "codigo", "").equals(s(c, "codigo", "?"))) continue;
            if (a(yo, "stickers_guardados").remove(new JsonPrimitive(n(x, "id", 0)))) return stickers(yo, base);
            if (!s(x, "dueno", "").equalsIgnoreCase(s(yo, "nick", "")) && !gestor(yo))
                throw new Fallo(403, "Ese sticker no es tuyo.");
            l.remove(i);
            return stickers(yo, base);
        }
        throw new Fallo(404, "Ese sticker ya no existe.");
    }

    private static JsonObject stickerGuardar(JsonObject yo, int id, String base) {
        JsonArray g = a(yo, "stickers_guardados");
        for (int i = 0; i < g.size(); i++)
            if (g.get(i).getAsLong() == id) { g.remove(i); return stickers(yo, base); }
        g.add(id);
        return stickers(yo, base);
    }

    private static JsonObject stickersComprar(JsonObject yo, JsonObject c, String base) {
        JsonObject cuenta = stickers(yo, base).getAsJsonObject("cuenta");
        if (cuenta.get("precio").isJsonNull()) throw new Fallo(400, "Ya compraste los cinco espacios.");
        long precio = n(cuenta, "precio", 0);
        if (n(c, "numero", 0) != n(cuenta, "comprados", 0) + 1 || n(c, "precio", -1) != precio)
            throw new Fallo(409, "El precio ha cambiado: vuelve a abrir la ventana.");
        cobrar(yo, precio, "Stickers", "Espacio n.º " + n(c, "numero", 0));
        yo.addProperty("stickers_comprados", n(yo, "stickers_comprados", 0) + 1);
        return stickers(yo, base);
    }

    private static JsonObject revision(JsonObject yo, String base) {
        if (!gestor(yo)) throw new Fallo(403, "Solo el staff revisa stickers.");
        JsonArray pend = new JsonArray(), apro = new JsonArray();
        for (JsonElement e : a(o(datos, "stickers"), "lista")) {
            JsonObject x = e.getAsJsonObject();
            if ("pendiente".equals(s(x, "estado", ""))) pend.add(sticker(x, yo, base));
            else if ("aprobado".equals(s(x, "estado", "")) && b(x, "activo")) apro.add(sticker(x, yo, base));
        }
        return obj("pendientes", pend, "aprobados", apro);
    }

    private static JsonObject revisar(JsonObject yo, JsonObject c, String base) {
        if (!gestor(yo)) throw new Fallo(403, "Solo el staff revisa stickers.");
        for (JsonElement e : a(o(datos, "stickers"), "lista")) {
            JsonObject x = e.getAsJsonObject();
            if (n(x, "id", -1) != n(c, "id", -2)) continue;
            boolean ok = "aprobado".equals(s(c, "decision", ""));
            if (!ok && s(c, "motivo", "").isBlank()) throw new Fallo(400, "Escribe el motivo.");
            x.addProperty("estado", ok ? "aprobado" : "rechazado");
            x.addProperty("activo", ok);
            x.addProperty("motivo", ok ? "" : s(c, "motivo", ""));
            x.addProperty("revisado_por", s(yo, "nick", ""));
            return revision(yo, base);
        }
        throw new Fallo(404, "Ese sticker ya no existe.");
    }

    // ---- perfil -----------------------------------------------------------------------------

    private static JsonObject perfil(JsonObject yo, String nick, String base) {
        JsonObject m = porNick(nick);
        if (m == null || !delClan(m)) throw new Fallo(404, "No hay nadie del clan con el nick " + nick + ".");
        JsonObject p = obj("nick", s(m, "nick", ""), "yo", m == yo, "insignias", a(m, "insignias"),
                "definiciones", a(datos, "insignias"), "victorias", n(o(m, "pvp"), "wins", 0),
                "farmer", n(o(m, "farmermon"), "unidades", 0));
        p.add("titulo", tituloDe(m));
        if (m.has("banner")) {
            JsonObject bn = m.getAsJsonObject("banner").deepCopy();
            bn.addProperty("url", abs(base, s(bn, "url", "")));
            p.add("banner", bn);
        }
        return obj("perfil", p);
    }

    private static JsonObject banner(JsonObject yo, JsonObject c, String base) {
        byte[] d;
        try {
            d = Base64.getDecoder().decode(s(c, "datos", ""));
        } catch (IllegalArgumentException e) {
            throw new Fallo(400, "La imagen no llegó bien.");
        }
        if (d.length == 0 || d.length > 1_572_864) throw new Fallo(400, "El banner debe pesar como mucho 1,5 MB.");
        int id = ServidorWeb.nuevoId();
        String tipo = ServidorWeb.tipoImagen(d), ruta = "banner/" + id + "." + tipo.substring(6);
        ServidorWeb.ARCHIVOS.put(ruta, d);
        int[] md = ServidorWeb.medidas(d);
        JsonObject bn = obj("id", id, "url", "/archivos/" + ruta, "animado", tipo.equals("image/gif"),
                "ancho", md[0], "alto", md[1], "estado", "aprobado", "motivo", ""); // se aprueba al momento
        yo.add("banner", bn);
        JsonObject r = bn.deepCopy();
        r.addProperty("url", abs(base, s(bn, "url", "")));
        return obj("banner", r);
    }

    /** El título puesto, {id, nombre, efecto}, o null. */
    static JsonElement tituloDe(JsonObject m) {
        String id = s(m, "titulo", "");
        for (JsonElement e : a(datos, "titulos")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "id", "").equals(id)) return obj("id", id, "nombre", s(t, "nombre", ""), "efecto", s(t, "efecto", ""));
        }
        return com.google.gson.JsonNull.INSTANCE;
    }

    private static boolean tiene(JsonObject m, String titulo) {
        return a(m, "titulos").contains(new JsonPrimitive(titulo));
    }

    private static JsonObject identidad(JsonObject yo, String base) {
        JsonObject perfil = perfil(yo, s(yo, "nick", ""), base).getAsJsonObject("perfil");
        if (!perfil.has("banner")) perfil.add("banner", com.google.gson.JsonNull.INSTANCE);
        JsonArray titulos = new JsonArray();
        for (JsonElement e : a(datos, "titulos")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("tuyo", tiene(yo, s(t, "id", "")));
            t.addProperty("puesto", s(t, "id", "").equals(s(yo, "titulo", "")));
            titulos.add(t);
        }
        return obj("saldo", n(yo, "gotas", 0), "perfil", perfil, "titulos", titulos, "regalos", a(yo, "regalos_pendientes"));
    }

    private static JsonObject titulo(JsonObject yo, JsonObject c) {
        String id = s(c, "titulo", "");
        String accion = s(c, "accion", "");
        if (accion.equals("quitar")) {
            yo.remove("titulo");
            return obj("saldo", n(yo, "gotas", 0));
        }
        JsonObject t = null;
        for (JsonElement e : a(datos, "titulos")) if (s(e.getAsJsonObject(), "id", "").equals(id)) t = e.getAsJsonObject();
        if (t == null) throw new Fallo(404, "No existe el título «" + id + "».");
        if (accion.equals("comprar")) {
            if (tiene(yo, id)) throw new Fallo(409, "Ese título ya es tuyo.");
            if (c.has("precio") && n(c, "precio", 0) != n(t, "precio", 0))
                throw new Fallo(400, "El precio ha cambiado: ahora cuesta " + n(t, "precio", 0) + " Gotas.");
            cobrar(yo, n(t, "precio", 0), "Título", s(t, "nombre", ""));
            a(yo, "titulos").add(id);
        } else if (accion.equals("poner")) {
            if (!tiene(yo, id)) throw new Fallo(403, "Ese título no es tuyo.");
            yo.addProperty("titulo", id);
        } else {
            throw new Fallo(400, "Acción de título desconocida: " + accion);
        }
        return obj("saldo", n(yo, "gotas", 0));
    }

    private static JsonObject abrirRegalo(JsonObject yo, int id) {
        JsonArray l = a(yo, "regalos_pendientes");
        for (int i = 0; i < l.size(); i++) {
            JsonObject r = l.get(i).getAsJsonObject();
            if (n(r, "id", -1) != id) continue;
            l.remove(i);
            switch (s(r, "tipo", "")) {
                case "titulo" -> { if (!tiene(yo, s(r, "titulo", ""))) a(yo, "titulos").add(s(r, "titulo", "")); }
                case "gotas" -> gotas(yo, n(r, "cantidad", 0), "Regalo", "De " + s(r, "de", ""), "recibido");
                case "accesorio" -> {
                    String acc = s(r, "accesorio", "");
                    if (!a(yo, "accesorios").contains(new JsonPrimitive(acc))) a(yo, "accesorios").add(acc);
                    o(yo, "regalados").add(acc, obj("de", s(r, "de", ""), "dedicatoria", s(r, "dedicatoria", "")));
                    a(yo, "regalos_nuevos").add(obj("de", s(r, "de", ""), "nombre", s(r, "nombre", ""), "dedicatoria", s(r, "dedicatoria", "")));
                }
                default -> { }
            }
            return obj("regalo", r, "saldo", n(yo, "gotas", 0));
        }
        throw new Fallo(404, "Ese regalo ya no está.");
    }
}
