// Stand-in de la web del clan: /api/mod.php (AccionesMod), /api/dex.php (RutasDex), el backend
// de presencia y chat del clan, las imágenes y el jar firmado de actualización. Escucha en
// 127.0.0.1 en el puerto que se le da; su estado vive en memoria, sembrado desde web/datos.json.
// Lo pagado contesta "sin pagar" (premium false). Uso: java ... stubs.web.ServidorWeb 8765 [datos.json]
package stubs.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public final class ServidorWeb {
    private ServidorWeb() {}

    static final Gson GSON = new Gson();
    static final Object CERROJO = new Object();

    /** El estado: datos.json tal cual, cambiado por los POST. */
    static JsonObject datos;
    static final Map<String, JsonObject> TOKENS = new HashMap<>();
    /** Lo subido (stickers, banners): "sticker/x.png" → bytes. */
    static final Map<String, byte[]> ARCHIVOS = new HashMap<>();
    private static final Map<String, byte[]> GENERADOS = new HashMap<>();
    private static final Map<String, Long> EN_LINEA = new LinkedHashMap<>();
    private static final List<JsonObject> CHAT = new ArrayList<>();
    private static PrivateKey clave;
    private static int siguienteId = 1000;
    private static HttpServer servidor;

    record Peticion(String metodo, String ruta, Map<String, String> q, String cuerpo,
                    String token, String base) {
        JsonObject json() {
            if (cuerpo.isBlank()) return new JsonObject();
            JsonElement e = JsonParser.parseString(cuerpo);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    record Respuesta(int estado, String tipo, byte[] datos) {}

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        arrancar(puerto, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("[web] Escuchando en http://127.0.0.1:" + puerto + " · escribe «ayuda» para ver las órdenes.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String l; (l = in.readLine()) != null; ) {
            if (l.trim().equals("salir")) { parar(); System.exit(0); }
            if (!l.isBlank()) System.out.println("[web] " + orden(l.trim()));
        }
        Thread.currentThread().join(); // sin entrada (en segundo plano): sigue sirviendo
    }

    /** Arranca (o rearranca) con el estado de partida; {@code fichero} null = web/datos.json. */
    public static void arrancar(int puerto, Path fichero) throws Exception {
        parar();
        synchronized (CERROJO) {
            String texto = fichero != null ? Files.readString(fichero) : recurso("/web/datos.json");
            datos = JsonParser.parseString(texto).getAsJsonObject();
            TOKENS.clear(); ARCHIVOS.clear(); GENERADOS.clear(); EN_LINEA.clear(); CHAT.clear();
            AccionesMod.preparar();
            RutasDex.preparar();
            long ahora = System.currentTimeMillis();
            for (JsonElement e : a(o(datos, "presencia"), "mensajes")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("id", String.valueOf(++siguienteId));
                m.addProperty("timestamp", ahora + n(m, "minutos", 0) * 60_000L);
                m.remove("minutos");
                CHAT.add(m);
            }
            StringBuilder k = new StringBuilder();
            for (String l : recurso("/web/clave-firma.txt").split("\n"))
                if (!l.startsWith("#")) k.append(l.trim());
            clave = KeyFactory.getInstance("Ed25519")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(k.toString())));
        }
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", ServidorWeb::atender);
        servidor.setExecutor(Executors.newFixedThreadPool(4));
        servidor.start();
    }

    public static void parar() {
        if (servidor != null) servidor.stop(0);
        servidor = null;
    }

    private static String recurso(String nombre) throws Exception {
        try (InputStream in = ServidorWeb.class.getResourceAsStream(nombre)) {
            if (in == null) throw new IllegalStateException("Falta el recurso " + nombre);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- órdenes escritas en la consola (o desde una prueba) --------------------------------

    /** Ejecuta una orden como las que se escriben en la consola y devuelve qué hizo. */
    public static String orden(String linea) {
        String[] p = linea.split("\\s+", 3);
        synchronized (CERROJO) {
            switch (p[0]) {
                case "clan", "discord" -> {
                    if (p.length < 3) return "Uso: " + p[0] + " <nick> <texto>";
                    boolean dc = p[0].equals("discord");
                    JsonObject m = obj("id", String.valueOf(++siguienteId), "name", p[1], "content", p[2],
                            "clan", dc ? "Discord" : "meltevia", "rank", dc ? "Discord" : "miembro",
                            "timestamp", System.currentTimeMillis());
                    CHAT.add(m);
                    return "Mensaje del clan de " + p[1] + " publicado.";
                }
                case "aporte" -> {
                    String[] r = linea.split("\\s+");
                    if (r.length < 4) return "Uso: aporte <nick> <id de material> <cantidad>";
                    return AccionesMod.aporte(r[1], Integer.parseInt(r[2]), Integer.parseInt(r[3]));
                }
                case "cola" -> {
                    JsonObject m = p.length < 2 ? null : porNick(p[1]);
                    String modo = p.length > 2 ? p[2] : "singles";
                    if (m == null || !delClan(m)) return "Uso: cola <nick del clan> [singles|doubles|hardcore]";
                    RutasDex.buscar(m, modo, "clan");
                    return s(m, "nick", "") + " busca partida clasificatoria (" + modo + ").";
                }
                case "anuncio" -> {
                    if (p.length < 2) return "Uso: anuncio <título> | <texto>";
                    String[] t = linea.substring(8).split("\\|", 2);
                    return AccionesMod.anuncio(t[0].trim(), t.length > 1 ? t[1].trim() : "");
                }
                case "firma" -> {
                    boolean mala = p.length > 1 && p[1].equals("mala");
                    o(datos, "version").addProperty("firma_mala", mala);
                    return mala ? "La acción version servirá una firma que NO corresponde al jar."
                            : "La acción version servirá la firma buena.";
                }
                case "version" -> {
                    if (p.length < 2) return "Versión servida: " + s(o(datos, "version"), "version", "");
                    o(datos, "version").addProperty("version", p[1]);
                    return "Ahora se sirve la versión " + p[1] + ".";
                }
                case "ayuda" -> {
                    return "Órdenes: clan <nick> <texto> · discord <nick> <texto> · aporte <nick> <id> <cantidad>"
                            + " · cola <nick> [modo] · anuncio <título> | <texto> · firma mala|buena · version [x.y.z] · salir";
                }
                default -> {
                    return "Orden desconocida: " + p[0] + " (escribe «ayuda»)";
                }
            }
        }
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private static void atender(HttpExchange x) {
        String cuerpo = "";
        Respuesta r;
        Peticion p = null;
        try {
            cuerpo = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = x.getRequestHeaders().getFirst("Host");
            String auth = x.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim()
                    : x.getRequestHeaders().getFirst("X-MelteVia-Token");
            p = new Peticion(x.getRequestMethod(), x.getRequestURI().getPath(), consulta(x.getRequestURI().getRawQuery()),
                    cuerpo, token, "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort()));
            synchronized (CERROJO) {
                r = encaminar(p);
            }
        } catch (Exception e) {
            r = json(500, obj("ok", false, "error", "Fallo del stand-in: " + e));
            e.printStackTrace();
        }
        boolean callado = p != null && p.ruta().equals("/chat/messages") && r.datos().length < 20;
        if (!callado) {
            String c = cuerpo.replaceAll("\\s+", " ");
            System.out.println("[web] " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " "
                    + x.getRequestMethod() + " " + x.getRequestURI() + (c.isEmpty() ? "" : " "
                    + (c.length() > 200 ? c.substring(0, 200) + "…" : c)) + " → " + r.estado());
        }
        try {
            x.getResponseHeaders().set("Content-Type", r.tipo());
            x.sendResponseHeaders(r.estado(), r.datos().length == 0 ? -1 : r.datos().length);
            x.getResponseBody().write(r.datos());
        } catch (Exception ignorada) { /* el cliente colgó */ }
        x.close();
    }

    private static Respuesta encaminar(Peticion p) throws Exception {
        String ruta = p.ruta();
        if (ruta.equals("/api/mod.php")) return AccionesMod.atender(p);
        if (ruta.equals("/api/dex.php")) return RutasDex.atender(p);
        if (ruta.startsWith("/img/")) return new Respuesta(200, "image/png", png(ruta.substring(5)));
        if (ruta.startsWith("/archivos/")) return archivo(ruta.substring(10));
        return switch (ruta) {
            case "/ping", "/leave", "/bank-deposit", "/kill", "/chat/send", "/chat/messages" -> presencia(p);
            default -> json(404, obj("ok", false, "error", "No existe " + ruta));
        };
    }

    private static Map<String, String> consulta(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String par : raw.split("&")) {
            int i = par.indexOf('=');
            if (i < 0) q.put(URLDecoder.decode(par, StandardCharsets.UTF_8), "");
            else q.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static Respuesta json(int estado, JsonElement j) {
        return new Respuesta(estado, "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- backend de presencia y chat del clan -----------------------------------------------

    private static Respuesta presencia(Peticion p) {
        JsonObject c = p.json();
        long ahora = System.currentTimeMillis();
        switch (p.ruta()) {
            case "/ping" -> {
                EN_LINEA.put(s(c, "name", "?"), ahora);
                LinkedHashSet<String> online = new LinkedHashSet<>();
                for (JsonElement e : a(o(datos, "presencia"), "en_linea")) online.add(e.getAsString());
                EN_LINEA.forEach((n, t) -> { if (ahora - t < 180_000) online.add(n); });
                JsonArray l = new JsonArray();
                online.forEach(l::add);
                return json(200, obj("online", l));
            }
            case "/leave" -> EN_LINEA.remove(s(c, "name", ""));
            case "/chat/send" -> {
                if (s(c, "name", "").isBlank() || s(c, "content", "").isBlank())
                    return json(400, obj("ok", false, "error", "Faltan name o content"));
                JsonObject m = obj("id", String.valueOf(++siguienteId), "name", s(c, "name", ""),
                        "content", s(c, "content", ""), "clan", c.has("clan") ? s(c, "clan", null) : "meltevia",
                        "rank", c.has("rank") ? s(c, "rank", null) : "miembro", "timestamp", n(c, "timestamp", ahora));
                CHAT.add(m);
            }
            case "/chat/messages" -> {
                long desde = p.q().containsKey("since") ? Long.parseLong(p.q().get("since")) : 0;
                JsonArray l = new JsonArray();
                for (JsonObject m : CHAT) if (n(m, "timestamp", 0) > desde) l.add(m);
                return json(200, obj("messages", l));
            }
            default -> { /* /kill y /bank-deposit: el bot lo apunta, aquí solo se imprime */ }
        }
        return json(200, obj("ok", true));
    }

    // ---- imágenes y archivos ----------------------------------------------------------------

    /** Un PNG pequeño de un color sacado del nombre, con un marco más claro. */
    static byte[] png(String nombre) throws Exception {
        byte[] hecho = GENERADOS.get(nombre);
        if (hecho != null) return hecho;
        int w = 64, h = 64;
        if (nombre.startsWith("anuncio")) { w = 320; h = 160; }
        else if (nombre.startsWith("banner")) { w = 300; h = 100; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        float tono = (nombre.hashCode() & 0xffff) / 65535f;
        g.setColor(new Color(Color.HSBtoRGB(tono, 0.6f, 0.8f)));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(Color.HSBtoRGB(tono, 0.3f, 1f)));
        g.fillRect(4, 4, w - 8, 4);
        g.fillRect(4, h - 8, w - 8, 4);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        GENERADOS.put(nombre, b.toByteArray());
        return b.toByteArray();
    }

    private static Respuesta archivo(String nombre) throws Exception {
        byte[] d = ARCHIVOS.get(nombre);
        if (d != null) return new Respuesta(200, tipoImagen(d), d);
        if (nombre.matches("meltevia-[0-9.]+\\.jar"))
            return new Respuesta(200, "application/java-archive", jar(nombre.substring(9, nombre.length() - 4)));
        if (nombre.startsWith("modelo/")) return json(200, JsonParser.parseString(MODELO));
        return json(404, obj("ok", false, "error", "No existe " + nombre));
    }

    /** Modelo de bloque mínimo para los accesorios (elements con from/to/rotation). */
    private static final String MODELO = "{\"texture_size\":[16,16],\"textures\":{\"0\":\"accesorio\"},"
            + "\"elements\":[{\"from\":[4,8,4],\"to\":[12,12,12],\"rotation\":{\"angle\":0,\"axis\":\"y\","
            + "\"origin\":[8,8,8]},\"faces\":{\"north\":{\"uv\":[0,0,8,4],\"texture\":\"#0\"},\"south\":{\"uv\":"
            + "[0,0,8,4],\"texture\":\"#0\"},\"east\":{\"uv\":[0,0,8,4],\"texture\":\"#0\"},\"west\":{\"uv\":"
            + "[0,0,8,4],\"texture\":\"#0\"},\"up\":{\"uv\":[0,0,8,8],\"texture\":\"#0\"},\"down\":{\"uv\":"
            + "[0,0,8,8],\"texture\":\"#0\"}}}]}";

    static String tipoImagen(byte[] d) {
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 2 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
        return "image/png";
    }

    /** {ancho, alto} de una imagen, o 64×64 si Java no la sabe leer. */
    static int[] medidas(byte[] d) {
        try {
            BufferedImage i = ImageIO.read(new ByteArrayInputStream(d));
            if (i != null) return new int[]{i.getWidth(), i.getHeight()};
        } catch (Exception ignorada) { /* formato raro */ }
        return new int[]{64, 64};
    }

    // ---- el jar de actualización y su firma -------------------------------------------------

    /** Un jar pequeño con el fabric.mod.json de esa versión; el mismo cada vez. */
    static byte[] jar(String version) throws Exception {
        byte[] hecho = GENERADOS.get("jar:" + version);
        if (hecho != null) return hecho;
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (JarOutputStream j = new JarOutputStream(b, mf)) {
            JarEntry e = new JarEntry("fabric.mod.json");
            e.setTime(0);
            j.putNextEntry(e);
            j.write(("{\"schemaVersion\":1,\"id\":\"meltevia\",\"version\":\"" + version + "\",\"name\":\"MelteVia\"}")
                    .getBytes(StandardCharsets.UTF_8));
            j.closeEntry();
        }
        GENERADOS.put("jar:" + version, b.toByteArray());
        return b.toByteArray();
    }

    /** Ed25519 sobre "meltevia\n" + versión + "\n" + SHA-256 del jar en hex (como FirmaMod).
     *  Con {@code mala} se firma el resumen de otros bytes: una firma válida que no cuadra. */
    static String firma(String version, boolean mala) throws Exception {
        byte[] d = jar(version);
        if (mala) d = (new String(d, StandardCharsets.ISO_8859_1) + "x").getBytes(StandardCharsets.ISO_8859_1);
        byte[] resumen = MessageDigest.getInstance("SHA-256").digest(d);
        Signature s = Signature.getInstance("Ed25519");
        s.initSign(clave);
        s.update(("meltevia\n" + version + "\n" + HexFormat.of().formatHex(resumen)).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    // ---- miembros ---------------------------------------------------------------------------

    static List<JsonObject> miembros() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a(datos, "miembros")) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject porToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    static JsonObject porNick(String nick) {
        for (JsonObject m : miembros()) if (s(m, "nick", "").equalsIgnoreCase(nick)) return m;
        return null;
    }

    static JsonObject porUuid(String uuid) {
        for (JsonObject m : miembros()) if (uuid(m).equalsIgnoreCase(uuid)) return m;
        return null;
    }

    /** La UUID con la que se vinculó, o la de modo offline de su nick. */
    static String uuid(JsonObject m) {
        String u = s(m, "uuid", "");
        return !u.isEmpty() ? u : UUID.nameUUIDFromBytes(("OfflinePlayer:" + s(m, "nick", ""))
                .getBytes(StandardCharsets.UTF_8)).toString();
    }

    static boolean delClan(JsonObject m) {
        return !"fuera".equals(s(m, "rol", ""));
    }

    static boolean gestor(JsonObject m) {
        return "gestor".equals(s(m, "rol", ""));
    }

    static String nuevoToken() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
    }

    static int nuevoId() {
        return ++siguienteId;
    }

    // ---- JSON -------------------------------------------------------------------------------

    /** Objeto JSON a partir de pares clave, valor (String, Number, Boolean, JsonElement o null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement j ? j : GSON.toJsonTree(v));
        }
        return o;
    }

    static String s(JsonObject o, String k, String def) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }

    static long n(JsonObject o, String k, long def) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }

    /** El array de esa clave; si no está, se crea. */
    static JsonArray a(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    /** El objeto de esa clave; si no está, se crea. */
    static JsonObject o(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    /** Las rutas que empiezan por / se sirven desde aquí: se ponen absolutas. */
    static String abs(String base, String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    static String iso(long epochMs) {
        return OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(epochMs), ZoneId.systemDefault()).toString();
    }
}
