package net.meltevia.farmers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Cliente HTTP del mod. Llama a la web y devuelve la respuesta ya como JSON, con el
 * token si este Minecraft está vinculado.
 */
public final class Api {

    /** Respuesta de la web, ya parseada. */
    public record Respuesta(int estado, JsonObject json) {

        public boolean ok() {
            // Success needs both a 2xx status and "ok": true in the body. A 2xx body without "ok"
            // counts as a failure.
            return estado >= 200 && estado < 300 && json.has("ok") && json.get("ok").getAsBoolean();
        }

        /** Mensaje de error amigable (el que manda la web o uno genérico). */
        public String error() {
            JsonElement e = json.get("error");
            // If "error" is missing, or is an object or array, the generic text is used, which
            // shows the status (for example "HTTP 500").
            return e != null && e.isJsonPrimitive() ? e.getAsString()
                    : "Error desconocido (HTTP " + estado + ").";
        }

        /** true si la web dice que este Minecraft no está vinculado. */
        public boolean noVinculado() {
            // Only the status is checked, not the body.
            return estado == 401;
        }
    }

    private Api() {}

    /** Cliente en uso; se recrea antes de cada reintento. */
    private static volatile HttpClient http = Red.cliente();

    /** GET con parámetros en la ruta. */
    public static CompletableFuture<Respuesta> get(String accion, Map<String, String> params) {
        StringBuilder q = new StringBuilder();
        // Each pair starts with '&' because the URL already holds "accion=…". Values are
        // URL-encoded but keys are not: {"nick": "a b"} adds "&nick=a+b".
        params.forEach((k, v) -> q.append('&').append(k).append('=')
                .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return enviar(peticion(accion, q.toString()).GET().build());
    }

    /** GET sin parámetros. */
    public static CompletableFuture<Respuesta> get(String accion) {
        return get(accion, Map.of());
    }

    /**
     * POST con cuerpo JSON. Si la acción es {@code tienda_comprar} y el cuerpo no trae
     * "operacion", se le pone un UUID nuevo.
     */
    public static CompletableFuture<Respuesta> post(String accion, JsonObject cuerpo) {
        cuerpo = cuerpo.deepCopy(); // no mutar el objeto que el llamador pueda reutilizar
        if ("tienda_comprar".equals(accion) && !cuerpo.has("operacion")) {
            // The id goes on the copy, so two calls with the same body get different ids unless
            // the caller sets "operacion" itself.
            cuerpo.addProperty("operacion", UUID.randomUUID().toString());
        }
        return enviar(peticion(accion, "")
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(cuerpo.toString(), StandardCharsets.UTF_8))
                .build());
    }

    /** Builder con URL y cabeceras. El token solo se añade si este Minecraft está vinculado. */
    private static HttpRequest.Builder peticion(String accion, String query) {
        // accion and query go into the URI as they are. A character not allowed in a URI makes
        // URI.create throw here, before any future exists.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(Config.url()+ "/api/mod.php?accion=" + accion + query))
                .timeout(Duration.ofSeconds(25))
                .header("Accept", "application/json")
                .header("User-Agent", "MelteViaFarmers/" + MelteViaFarmers.version()
                        + " (Minecraft 1.21.1)");
        // When not linked, no token header is sent at all.
        if (Config.vinculado()) {
            b.header("Authorization", "Bearer " + Config.token());
            b.header("X-MelteVia-Token", Config.token());
        }
        return b;
    }

    /** Los GET se intentan hasta 3 veces; los POST, una sola. Si todo falla se devuelve
     *  una respuesta de error con el motivo. */
    private static CompletableFuture<Respuesta> enviar(HttpRequest req) {
        // Only GETs are retried. A POST such as a purchase is sent once and never repeated.
        boolean get = "GET".equals(req.method());
        return intentar(req, get ? 3 : 1, 0)
                .exceptionally(e -> {
                    Throwable c = causa(e);
                    MelteViaFarmers.LOG.warn("Sin conexión con {}", Config.url(), c);
                    return new Respuesta(0, error("No se pudo conectar con " + Config.url()
                            + " (" + motivo(c) + "). Escribe /bd conexion para ver qué falla"
                            + " y cómo arreglarlo."));
                });
    }

    /** Envía con reintentos: antes de cada uno se recrea el cliente y se espera
     *  800 ms la primera vez y 2500 ms las siguientes. */
    private static CompletableFuture<Respuesta> intentar(HttpRequest req, int quedan, int hecho) {
        // handle yields a future of a future, and thenCompose(f -> f) flattens it, so retry chains
        // nest without blocking a thread.
        return intento(req).handle((r, e) -> {
            if (e == null) return CompletableFuture.completedFuture(r);
            if (quedan <= 1) return CompletableFuture.<Respuesta>failedFuture(e);
            MelteViaFarmers.LOG.warn("Fallo de conexión con {} ({}); reintentando",
                    Config.url(), causa(e).toString());
            // The client is a shared volatile field, so requests already in flight elsewhere also
            // move to the new client.
            http = Red.cliente(); // socket/pool nuevos antes de reintentar
            // With 3 tries, a GET can take up to about 3 × 25 s of timeouts plus 0.8 s + 2.5 s of
            // pauses.
            long espera = hecho == 0 ? 800 : 2500;
            return CompletableFuture
                    .supplyAsync(() -> (Respuesta) null,
                            CompletableFuture.delayedExecutor(espera, TimeUnit.MILLISECONDS))
                    .thenCompose(x -> intentar(req, quedan - 1, hecho + 1));
        }).thenCompose(f -> f);
    }

    private static CompletableFuture<Respuesta> intento(HttpRequest req) {
        // The field is read on every attempt, so a retry uses the client just recreated.
        return http.sendAsync(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(r -> new Respuesta(r.statusCode(), leer(r.statusCode(), r.body())));
    }

    /** El encadenado suele llegar envuelto: lo que se muestra entonces es la causa real. */
    private static Throwable causa(Throwable t) {
        // Peels off nested wrappers and stops at one with no cause, so the result is never null.
        while ((t instanceof CompletionException
                || t instanceof ExecutionException) && t.getCause() != null)
            t = t.getCause();
        return t;
    }

    /** Traduce la excepción a un motivo legible en español. */
    private static String motivo(Throwable c) {
        // Matches on the simple class name, so an exception type with any other name falls to the
        // default text.
        String n = c.getClass().getSimpleName();
        return switch (n) {
            case "UnresolvedAddressException", "UnknownHostException" -> "no se encuentra la dirección: revisa el internet o el DNS";
            case "HttpConnectTimeoutException", "HttpTimeoutException" -> "la web tardó demasiado en responder";
            case "SSLHandshakeException", "SSLException" -> "fallo de la conexión segura: revisa la fecha y hora del PC o el antivirus";
            case "ConnectException" -> "conexión rechazada";
            default -> n + (c.getMessage() != null ? ": " + c.getMessage() : "");
        };
    }

    /** Parsea el cuerpo; si no es un objeto JSON, devuelve un error genérico. */
    private static JsonObject leer(int estado, String cuerpo) {
        try {
            // An empty body or a JSON value that is not an object gives the generic error. A
            // non-2xx reply with a JSON object keeps the server's own body.
            JsonElement j = JsonParser.parseString(cuerpo);
            if (j.isJsonObject()) return j.getAsJsonObject();
        } catch (Exception ignored) { /* no era JSON */ }
        return error("Respuesta inesperada de la web (HTTP " + estado + ").");
    }

    /**
     * Same shape as the web's replies, so ok() is false and error() returns texto.
     */
    private static JsonObject error(String texto) {
        JsonObject j = new JsonObject();
        j.addProperty("ok", false);
        j.addProperty("error", texto);
        return j;
    }
}
