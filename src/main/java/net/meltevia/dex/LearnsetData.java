/*
 * Builds, once and in the background, a map from species id (and "species|form") to the TM, egg
 * and tutor moves listed in the JSON data of every loaded mod. load lazily starts scan through
 * CompletableFuture.supplyAsync, and preload only triggers it early. scan visits each mod root's
 * data/<namespace>/species and species_additions folders through scanDir, which parses each JSON
 * file and passes its move entries to add. get reads the finished map, merges the base and form
 * entries, and returns null while loading or after a failure.
 */
package net.meltevia.dex;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Índice de movimientos aprendibles por MT (tm:), de cría (egg:) y por tutor
 * (tutor:) leídos de los data packs de todos los mods instalados:
 *  - data/<ns>/species/**         ({"moves": ["tm:...", "egg:..."]})
 *  - data/<ns>/species_additions  (mismo formato, target = especie)
 * Las entradas con otros prefijos se ignoran. Se construye una vez en segundo
 * plano.
 */
public final class LearnsetData {

    private LearnsetData() {}

    /**
     * LinkedHashSet keeps the first-seen order and drops duplicates when several files add the
     * same move to one key.
     */
    public record Moves(Set<String> tm, Set<String> egg, Set<String> tutor) {
        static Moves empty() {
            return new Moves(new LinkedHashSet<>(), new LinkedHashSet<>(), new LinkedHashSet<>());
        }
    }

    /**
     * volatile lets the double-checked lock in load publish the future correctly to other threads.
     */
    private static volatile CompletableFuture<Map<String, Moves>> data;

    public static void preload() {
        load();
    }

    private static CompletableFuture<Map<String, Moves>> load() {
        // The second null check inside the lock ensures that only one scan starts, even if several
        // threads call this first.
        if (data == null) {
            synchronized (LearnsetData.class) {
                if (data == null) data = CompletableFuture.supplyAsync(LearnsetData::scan);
            }
        }
        return data;
    }

    /** true mientras el escaneo de los archivos sigue en marcha. */
    public static boolean cargando() { return !load().isDone(); }

    /** @return movimientos de la especie (y, si se conoce, la forma), o null si aún cargan, fallaron o no hay datos. */
    public static Moves get(String species, String form) {
        CompletableFuture<Map<String, Moves>> f = load();
        // This never blocks: it returns null until the scan is done or if it completed
        // exceptionally, and join after isDone does not wait.
        if (!f.isDone() || f.isCompletedExceptionally()) return null;
        Map<String, Moves> map = f.join();
        String s = Text.id(species);
        Moves base = map.get(s);
        // Form entries use the key "species|form", with both parts normalised the same way as in
        // scanDir.
        Moves specific = form == null ? null : map.get(s + "|" + Text.id(form));
        if (specific == null) return base;
        if (base == null) return specific;
        // When both entries exist, a fresh Moves object is filled (base first, then form), so the
        // cached sets are never modified.
        Moves merged = Moves.empty();
        for (Moves m : new Moves[]{base, specific}) {
            merged.tm().addAll(m.tm());
            merged.egg().addAll(m.egg());
            merged.tutor().addAll(m.tutor());
        }
        return merged;
    }

    private static Map<String, Moves> scan() {
        Map<String, Moves> out = new HashMap<>();
        int files = 0;
        // Any failure, down to a Throwable, is only logged, so the future still completes normally
        // with whatever was collected.
        try {
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                for (Path root : mod.getRootPaths()) {
                    Path dataDir = root.resolve("data");
                    if (!Files.isDirectory(dataDir)) continue;
                    try (Stream<Path> namespaces = Files.list(dataDir)) {
                        for (Path ns : namespaces.toList()) {
                            // Both folders of each namespace feed the same map, so species and
                            // additions for one key accumulate into the same sets.
                            files += scanDir(ns.resolve("species"), out, false);
                            files += scanDir(ns.resolve("species_additions"), out, true);
                        }
                    } catch (Exception e) {
                        Dex.LOG.debug("No se pudo leer data/ de {}", mod.getMetadata().getId(), e);
                    }
                }
            }
        } catch (Throwable t) {
            Dex.LOG.warn("No se pudieron leer los learnsets de especies", t);
        }
        Dex.LOG.info("Learnsets MT/DT cargados: {} archivos, {} especies/formas", files, out.size());
        return out;
    }

    private static int scanDir(Path dir, Map<String, Moves> out, boolean additions) {
        if (!Files.isDirectory(dir)) return 0;
        int count = 0;
        // Files.walk descends into subfolders, and the ".json" test ignores case.
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path file : walk.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                    .toList()) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    String species;
                    if (additions) {
                        // Files in species_additions name their species through "target"; files in
                        // species take it from the file name.
                        species = Json.str(json, "target", "");
                    } else {
                        String name = file.getFileName().toString();
                        // Strips the five-character ".json" suffix. For example, "Bulbasaur.JSON"
                        // becomes "Bulbasaur" before it is normalised.
                        species = name.substring(0, name.length() - 5);
                    }
                    species = Text.id(species);
                    // Files without a usable species id are skipped and not counted.
                    if (species.isEmpty()) continue;
                    add(out, species, Json.arr(json, "moves"));
                    // learnsets por forma, con clave "especie|forma"
                    for (var f : Json.arr(json, "forms")) {
                        // Only entries in "forms" that are objects with their own "moves" create a
                        // form key.
                        if (f.isJsonObject() && f.getAsJsonObject().has("moves")) {
                            add(out, species + "|" + Text.id(Json.str(f.getAsJsonObject(), "name", "")),
                                    Json.arr(f.getAsJsonObject(), "moves"));
                        }
                    }
                    count++;
                } catch (Exception e) {
                    // An unreadable file is logged at debug level and the walk moves on to the
                    // next file.
                    Dex.LOG.debug("Especie ilegible: {}", file, e);
                }
            }
        } catch (Exception e) {
            Dex.LOG.debug("No se pudo recorrer {}", dir, e);
        }
        return count;
    }

    private static void add(Map<String, Moves> out, String key, JsonArray moves) {
        // computeIfAbsent lets repeated files for one key add to the same sets.
        Moves target = out.computeIfAbsent(key, k -> Moves.empty());
        for (com.google.gson.JsonElement e : moves) {
            if (!e.isJsonPrimitive()) continue;
            String entry = e.getAsString().toLowerCase(Locale.ROOT);
            int colon = entry.indexOf(':');
            // Entries without a prefix, or that start with ':', are skipped. For example,
            // "TM:Thunderbolt" is lower-cased and split into the kind "tm" and the move
            // Text.id("thunderbolt").
            if (colon <= 0) continue;
            String kind = entry.substring(0, colon);
            String move = Text.id(entry.substring(colon + 1));
            switch (kind) {
                case "tm" -> target.tm().add(move);
                case "egg" -> target.egg().add(move);
                case "tutor" -> target.tutor().add(move);
                default -> { } // otros prefijos se ignoran
            }
        }
    }
}
