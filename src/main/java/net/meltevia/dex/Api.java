/*
 * Wraps a web bridge as an asynchronous JSON client. Each public call builds its request through
 * request(), which puts the route in a query parameter and, on authenticated routes, adds the
 * stored token as headers. send() dispatches the request and retries once with a new client if the
 * connection fails. parse() then decompresses gzip bodies and either unwraps the "data" object on
 * success or throws an ApiException built from the "error" object. The static onDenied callback is
 * shared by every instance and fires when a token-bearing request gets a 401 or a not_in_clan
 * code. cause() and describe() turn failed futures into text for the player.
 */
package net.meltevia.dex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Red;

/**
 * Cliente HTTP hacia el bridge {@code api/dex.php} de la web. Las rutas autenticadas
 * llevan {@code Authorization: Bearer <token>} (vínculo guardado) y las respuestas
 * gzip se descomprimen aquí.
 */
public final class Api {

    /** El bridge rechazó nuestro token (401) o el clan ({@code not_in_clan}). */
    static Consumer<String> onDenied;

    /** Error de la API ya traducido a algo legible. */
    public static final class ApiException extends RuntimeException {
        /**
         * HTTP status of the response, or 401 for the local not_linked check made before any
         * request is sent.
         */
        public final int status;
        /**
         * Taken from error.code, or synthesized as "http_<status>", "bad_response" or "not_linked"
         * when the server gives none.
         */
        public final String code;

        ApiException(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpClient http = Red.cliente();
    private final URI endpoint;
    private final String token;

    /**
     * base must not be null, since it is trimmed before parsing; a malformed URI also throws
     * IllegalArgumentException from URI.create.
     */
    Api(String base, String token) {
        URI uri = URI.create(base.trim());
        // Solo http/https con host, sin query ni credenciales en la dirección
        if (!"https".equals(uri.getScheme()) && !"http".equals(uri.getScheme()) || uri.getHost() == null
                || uri.getRawQuery() != null || uri.getUserInfo() != null) {
            throw new IllegalArgumentException("La dirección de la web no es válida: " + base);
        }
        // The endpoint may keep a path but no query, because request() appends "?route=" by plain
        // concatenation and an existing query would break it.
        this.endpoint = uri;
        // A null token becomes empty, so every bearer route later fails the length check with
        // not_linked instead of throwing a NullPointerException.
        this.token = token == null ? "" : token;
    }

    private HttpRequest.Builder request(String route, String query, boolean bearer) {
        // The route is URL-encoded, so "/v1/health" becomes "route=%2Fv1%2Fhealth", but the query
        // is appended raw and must already start with "&".
        HttpRequest.Builder b = HttpRequest
                .newBuilder(URI.create(endpoint + "?route=" + URLEncoder.encode(route, StandardCharsets.UTF_8) + query))
                .timeout(Duration.ofSeconds(25))
                .header("User-Agent", "BloodDex/" + MelteViaFarmers.version() + " (Fabric; Minecraft 1.21.1)")
                .header("Accept", "application/json");
        if (bearer) {
            // A token shorter than 32 characters is rejected here, before any network call; get()
            // and body() turn this synchronous throw into a failed future.
            if (token.length() < 32) {
                throw new ApiException(401, "not_linked", "Primero vincula tu Minecraft: /bd vincular CÓDIGO (te lo da portal.example)");
            }
            // Authorization is the header parse() checks to decide whether the request was
            // authenticated and onDenied may fire.
            b.header("Authorization", "Bearer " + token);
            b.header("X-MelteVia-Token", token);
        }
        return b;
    }

    // --------------------------------------------------------------- HTTP core

    private CompletableFuture<JsonObject> send(HttpRequest request) {
        // Only exceptions from sendAsync count as errors here; HTTP error statuses still reach
        // parse(). handle() returns a future of a future, which thenCompose flattens. If the retry
        // fails too, that failure propagates with no further attempt.
        return http.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                .handle((response, error) -> error != null ? retryAfterConnectionError(request, error)
                        : CompletableFuture.completedFuture(response))
                .thenCompose(response -> response)
                .thenApply(this::parse);
    }

    /** Tras un fallo de conexión, reintenta una vez con un cliente nuevo. */
    private CompletableFuture<HttpResponse<byte[]>> retryAfterConnectionError(HttpRequest request, Throwable error) {
        // cause() is used so the log shows the underlying network exception rather than its
        // CompletionException wrapper.
        Dex.LOG.warn("Conexión fallida con {} ({}); reintentando", request.uri().getHost(), cause(error).toString());
        return fresh().sendAsync(request, HttpResponse.BodyHandlers.ofByteArray());

    }

    private static HttpClient fresh() {
        return Red.cliente();
    }

    private JsonObject parse(HttpResponse<byte[]> response) {
        String text;
        try {
            // The header value is compared case-insensitively; a missing header counts as an
            // uncompressed body.
            boolean gz = response.headers().firstValue("Content-Encoding").orElse("").equalsIgnoreCase("gzip");

            if (gz) {
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(response.body()))) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else
                text = new String(response.body(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped in CompletionException so the IOException fails the future from inside
            // thenApply; describe() unwraps it through cause().
            throw new CompletionException(e);
        }

        JsonObject json;
        try {
            // Invalid text or a top-level JSON value that is not an object (such as an array) both
            // end up as bad_response, keeping the real status.
            json = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            throw new ApiException(response.statusCode(), "bad_response",
                    "portal.example no respondió como la API de BloodDex (HTTP " + response.statusCode() + ").");
        }
        // Success needs both a 2xx status and a "data" member; a 200 without "data" falls through
        // and throws with code "http_200".
        if (response.statusCode() >= 200 && response.statusCode() < 300 && json.has("data"))
            return json.getAsJsonObject("data");

        // A missing or non-object "error" is treated as empty, so the defaults below apply.
        JsonObject error = json.has("error") && json.get("error").isJsonObject()
                ? json.getAsJsonObject("error") : new JsonObject();

        String code = Json.str(error, "code", "");
        boolean authenticated = response.request().headers().firstValue("Authorization").isPresent();
        if (authenticated && onDenied != null
                && (response.statusCode() == 401 || "not_in_clan".equals(code))) {
            // Gets the server message, or an empty string, and runs before the throw, so the
            // caller still receives the ApiException afterwards.
            onDenied.accept(Json.str(error, "message", ""));
        }
        // Example: a 503 with no error object gives code "http_503" and message "Error HTTP 503".
        throw new ApiException(response.statusCode(), Json.str(error, "code", "http_" + response.statusCode()),
                Json.str(error, "message", "Error HTTP " + response.statusCode()));
    }

    private CompletableFuture<JsonObject> get(String route, String query, boolean bearer) {
        try {
            // Catching RuntimeException also covers a bad URI from URI.create, so callers see
            // every failure only through the returned future.
            return send(request(route, query, bearer).GET().build());
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /**
     * body must be non-null because it is serialized with toString().
     */
    private CompletableFuture<JsonObject> body(String method, String route, JsonElement body, boolean bearer) {
        try {
            return send(request(route, "", bearer)
                    .header("Content-Type", "application/json")
                    .method(method, HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build());
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    // ---------------------------------------------------------------- lectura

    public CompletableFuture<JsonObject> health() {
        // Runs without the token so the bridge can be checked before the account is linked.
        return get("/v1/health", "", false);
    }

    public CompletableFuture<JsonObject> catalog() {
        return get("/v1/catalog", "", true);
    }

    public CompletableFuture<JsonObject> me() {
        return get("/v1/client/me", "", true);
    }

    // -------------------------------------------------------------- escrituras

    public CompletableFuture<JsonObject> putTeam(JsonObject team) {
        return body("PUT", "/v1/client/team", team, true);
    }

    /** Informa un combate terminado. */
    public CompletableFuture<JsonObject> reportBattle(JsonObject report) {
        return body("POST", "/v1/client/battle", report, true);
    }

    /** Entra a la cola de emparejamiento. {@code party} es opcional. */
    public CompletableFuture<JsonObject> queueJoin(String server, String mode, String scope, JsonArray party) {
        JsonObject body = new JsonObject();
        body.addProperty("server", server);
        body.addProperty("mode", mode);
        body.addProperty("scope", scope);
        // When party is null the key is left out of the JSON instead of being sent as null.
        if (party != null)
            body.add("party", party);
        body.addProperty("proposals", true); // la web nos propone: aceptamos/declinamos combates
        return body("POST", "/v1/queue/join", body, true);
    }

    /** Hardcore; no requiere vínculo. */
    public CompletableFuture<JsonObject> hardcore() {
        return get("/v1/hardcore", "", false);
    }

    /** Confirma un combate propuesto. */
    public CompletableFuture<JsonObject> queueAccept(int proposalId) {
        return answer("/v1/queue/accept", proposalId);
    }

    /** Rechaza un combate propuesto. */
    public CompletableFuture<JsonObject> queueDecline(int proposalId) {
        return answer("/v1/queue/decline", proposalId);
    }

    /**
     * Shared by accept and decline; both send {"id": proposalId} with the token.
     */
    private CompletableFuture<JsonObject> answer(String route, int proposalId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", proposalId);
        return body("POST", route, body, true);
    }

    public CompletableFuture<JsonObject> queueLeave() {
        // Sends an empty object "{}" as the body, since this route needs no fields.
        return body("POST", "/v1/queue/leave", new JsonObject(), true);
    }

    public CompletableFuture<JsonObject> queueStatus() {
        return get("/v1/queue/status", "", true);
    }

    /** Tops de jugadores (hasta 100). */
    public CompletableFuture<JsonObject> rankingPlayers(String mode, String scope) {
        // mode and scope are concatenated without URL encoding, so they must already be
        // query-safe.
        return get("/v1/ranking/players", "&limit=100&mode=" + mode + "&scope=" + scope, true);
    }

    /** Tarjeta de un jugador cualquiera por UUID. */
    public CompletableFuture<JsonObject> playerCard(UUID uuid, String mode) {
        // The UUID goes in its standard hyphenated toString() form.
        return get("/v1/player/card", "&uuid=" + uuid + "&mode=" + mode, true);
    }

    /** Ranking de Pokémon de los últimos {@code days} días. */
    public CompletableFuture<JsonObject> rankingPokemon(int days, String mode, String scope) {
        return get("/v1/ranking/pokemon", "&days=" + days + "&mode=" + mode + "&scope=" + scope, true);
    }

    // ------------------------------------------------------------------- auth

    /** Inicia la vinculación de la cuenta. */
    public CompletableFuture<JsonObject> authStart(JsonObject body) {
        // Auth routes go without the bearer token because no stored token exists yet while
        // linking.
        return body("POST", "/v1/auth/start", body, false);
    }

    /** Consulta si la vinculación se completó. */
    public CompletableFuture<JsonObject> authFinish(JsonObject body) {
        return body("POST", "/v1/auth/finish", body, false);
    }

    /** El error más interno, sin las envolturas de CompletionException/ExecutionException. */
    static Throwable cause(Throwable t) {
        // Stops at the first wrapper whose cause is null and returns that wrapper itself.
        while ((t instanceof CompletionException
                || t instanceof ExecutionException) && t.getCause() != null)
            t = t.getCause();
        return t;
    }

    /** Mensaje legible para mostrar al jugador, tanto {@link ApiException} como error de red. */
    static String describe(Throwable t) {
        t = cause(t);
        if (t instanceof ApiException api) {
            return switch (api.status) {
                // A 404 that carries the not_found code means the bridge script itself is absent;
                // any other 404 keeps the server message.
                case 404 -> "not_found".equals(api.code)
                        ? "La web aún no tiene BloodDex instalado (falta subir api/dex.php)."
                        : api.getMessage();
                // Server errors keep their message and add the status, for example "... (HTTP
                // 502)".
                case 502, 503, 500 -> api.getMessage() + " (HTTP " + api.status + ")";
                // A 429 gets fixed text and ignores whatever message the server sent.
                case 429 -> "Espera un momento antes de volver a intentarlo.";
                default -> api.getMessage();
            };
        }
        // Covers the constructor's invalid-address message and other local argument or state
        // errors, shown as they are.
        if (t instanceof IllegalArgumentException || t instanceof IllegalStateException)
            return t.getMessage();
        // Anything left is treated as a network failure: it is logged in full and shown only by
        // its exception class name.
        Dex.LOG.warn("Error de red de BloodDex", t);
        return "No se pudo conectar con portal.example (" + t.getClass().getSimpleName()
                + "). Pulsa Reintentar; si sigue, escribe /bd conexion.";
    }
}
