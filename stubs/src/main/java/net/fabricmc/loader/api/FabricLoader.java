// Stand-in de Fabric Loader: net.fabricmc.loader.api.FabricLoader. Carpeta del juego = directorio de
// trabajo, config = <juego>/config. Los mods cargados son un conjunto que fija el lanzador; el de
// "meltevia" lee su versión de fabric.mod.json del classpath y su origen es la ruta de donde sale.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class FabricLoader {
    private static final FabricLoader INSTANCIA = new FabricLoader();

    /** Mods que el lanzador da por cargados (por defecto el mod, Fabric API, Minecraft y Cobblemon). */
    private final Set<String> cargados = ConcurrentHashMap.newKeySet();
    private final Map<String, ModContainer> contenedores = new ConcurrentHashMap<>();

    private FabricLoader() {
        cargados.addAll(List.of("meltevia", "fabric-api", "minecraft", "cobblemon"));
    }

    public static FabricLoader getInstance() {
        return INSTANCIA;
    }

    /** Para el lanzador: añade (true) o quita (false) un mod del conjunto de cargados. */
    public void ponerMod(String id, boolean cargado) {
        if (cargado) cargados.add(id);
        else cargados.remove(id);
    }

    public boolean isModLoaded(String id) {
        return cargados.contains(id);
    }

    public Path getGameDir() {
        return Paths.get("").toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException ignorada) { /* la usará quien la pida y verá el error */ }
        return dir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        if (!isModLoaded(id)) return Optional.empty();
        return Optional.of(contenedores.computeIfAbsent(id, FabricLoader::crear));
    }

    public Collection<ModContainer> getAllMods() {
        List<ModContainer> todos = new ArrayList<>();
        for (String id : new LinkedHashSet<>(cargados)) getModContainer(id).ifPresent(todos::add);
        return todos;
    }

    private static ModContainer crear(String id) {
        ClassLoader cargador = FabricLoader.class.getClassLoader();
        if (!"meltevia".equals(id)) {
            String version = switch (id) {
                case "minecraft" -> "1.21.1";
                case "fabric-api" -> "0.116.0+1.21.1";
                case "cobblemon" -> "1.6.1+1.21.1";
                default -> "1.0.0";
            };
            // Sus datos (data/<id>/...) si están en otra raíz del classpath que la de la mod.
            Path[] donde = situar(cargador.getResource("data/" + id), "data/" + id);
            Path[] mod = situar(cargador.getResource("fabric.mod.json"), "fabric.mod.json");
            List<Path> raices = donde == null || mod != null && donde[1].equals(mod[1]) ? List.of() : List.of(donde[1]);
            return new ModContainer(new ModMetadata(id, version), new ModOrigin(ModOrigin.Kind.UNKNOWN, List.of()),
                    raices);
        }
        String version = "0.0.0";
        URL url = cargador.getResource("fabric.mod.json");
        if (url != null) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                if (json.has("version")) version = json.get("version").getAsString();
            } catch (Exception e) {
                System.err.println("[fabric] no se pudo leer fabric.mod.json: " + e);
            }
        }
        Path[] donde = situar(url, "fabric.mod.json");
        ModOrigin o = donde == null ? new ModOrigin(ModOrigin.Kind.UNKNOWN, List.of())
                : new ModOrigin(ModOrigin.Kind.PATH, List.of(donde[0]));
        return new ModContainer(new ModMetadata(id, version), o, donde == null ? List.of() : List.of(donde[1]));
    }

    /** Para un recurso del classpath: {jar o carpeta de donde sale, raíz de esa entrada}; null si no está. */
    private static Path[] situar(URL url, String recurso) {
        if (url == null) return null;
        try {
            String texto = url.toString();
            if (texto.startsWith("jar:")) {
                Path jar = Paths.get(new URI(texto.substring(4, texto.indexOf("!/"))));
                try {
                    return new Path[]{jar, FileSystems.newFileSystem(jar).getPath("/")};
                } catch (FileSystemAlreadyExistsException e) {
                    return new Path[]{jar, FileSystems.getFileSystem(URI.create("jar:" + jar.toUri())).getPath("/")};
                }
            }
            Path dir = Paths.get(url.toURI());
            for (int i = recurso.split("/").length; i > 0; i--) dir = dir.getParent();
            return new Path[]{dir, dir};
        } catch (Exception e) {
            System.err.println("[fabric] no se pudo situar " + recurso + ": " + e);
            return null;
        }
    }
}
