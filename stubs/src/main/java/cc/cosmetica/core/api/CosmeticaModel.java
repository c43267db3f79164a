// Stand-in de Cosmetica (mod cosmetica-core): CosmeticaModel, el modelo de un accesorio. Se
// "hornea" en segundo plano leyendo su JSON; hasta entonces getBakedModel() da null.
package cc.cosmetica.core.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class CosmeticaModel {
    public interface InputStreamSupplier {
        InputStream open() throws IOException;
    }

    private static final Map<String, CosmeticaModel> MODELOS = new ConcurrentHashMap<>();

    private final String id;
    private volatile JsonObject horneado;

    private CosmeticaModel(String id) { this.id = id; }

    public static String textureId(String url) {
        return "cosmetica:textures/" + Integer.toHexString(url.hashCode());
    }

    /**
     * The type, textureId, textureUrl, ticksPerFrame and frames arguments are ignored. The first
     * call for an id starts the only load, and later calls with that id get the same model even if
     * they give another source.
     */
    public static CosmeticaModel getOrCreateModel(String id, String type, String textureId, InputStreamSupplier source,
                                                  String textureUrl, int ticksPerFrame, int frames) {
        return MODELOS.computeIfAbsent(id, k -> {
            CosmeticaModel m = new CosmeticaModel(id);
            CompletableFuture.runAsync(() -> m.hornear(source));
            return m;
        });
    }

    private void hornear(InputStreamSupplier source) {
        try (InputStream in = source.open()) {
            horneado = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            System.out.println("[Cosmetica] No se pudo cargar el modelo " + id + ": " + e);
        }
    }

    public Object getBakedModel() { return horneado; }

    @Override
    public String toString() { return id; }
}
