/*
 * Sends one JSON POST to the configured site's mod endpoint and returns a future. A parsed JSON
 * object comes back with its real HTTP status. An unparsable or non-object body, a transport
 * failure and a bad base address each become a status-0 response whose JSON holds ok false and a
 * message. As a result, every handled failure reaches callers as a normal result rather than an
 * exception.
 */
package net.meltevia.accesorios;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.meltevia.farmers.Api;
import net.meltevia.farmers.Config;
import net.meltevia.farmers.Red;

public final class AccesoriosApi {
    /**
     * One shared client from Red, reused for every request.
     */
    private static final HttpClient HTTP = Red.cliente();

    private AccesoriosApi() {}

    /**
     * action is appended as given to the accion query parameter. Each call makes exactly one
     * attempt, with a 25-second timeout.
     */
    public static CompletableFuture<Api.Respuesta> postUnaVez(String action, JsonObject body) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(
                            URI.create(Config.url() + "/api/mod.php?accion=" + action))
                    .timeout(Duration.ofSeconds(25))
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .header("User-Agent", "MelteViaAccesorios/1.17.17 (base 1.16.17)");
            // Both auth headers carry the same token, and they are sent only when Config reports
            // the client as linked.
            if (Config.vinculado()) builder.header("Authorization", "Bearer " + Config.token())
                    .header("X-MelteVia-Token", Config.token());
            return HTTP.sendAsync(builder.POST(
                            HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)).build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                    .thenApply(response -> {
                        try {
                            JsonElement json = JsonParser.parseString(response.body());
                            // Status codes are not checked here, so a 4xx or 5xx response with a
                            // JSON object body is returned as is.
                            if (json.isJsonObject()) return new Api.Respuesta(response.statusCode(), json.getAsJsonObject());
                        } catch (RuntimeException ignored) {}
                        return error("La web devolvió una respuesta inesperada. Actualiza la colección.");
                    })
                    .exceptionally(fallo -> error("No se pudo confirmar la operación. Actualiza tu colección antes de volver a intentarlo."));
        } catch (RuntimeException e) {
            // Reached when building the request throws, for example when URI.create rejects the
            // address.
            return CompletableFuture.completedFuture(error("Comprueba la dirección de la web en MelteVia."));
        }
    }

    /**
     * Status 0 marks an error built on the client side, not one from the server.
     */
    private static Api.Respuesta error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("ok", false);
        json.addProperty("error", message);
        return new Api.Respuesta(0, json);
    }
}
