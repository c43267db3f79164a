package net.meltevia.dex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client configuration, persisted as JSON in the config directory.
 */
public final class Config {

    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("meltevia-dex.json");

    /** Format opened by default when the GUI shows a Pokémon. */
    public String defaultFormat = "nationaldex";
    /** Whether finished battles are reported to the ranking. */
    public boolean reportBattles = true;

    static Config load() {
        try {
            if (Files.exists(FILE)) {
                // Fields missing from the file keep their initialiser defaults.
                Config loaded = JSON.fromJson(Files.readString(FILE), Config.class);
                if (loaded != null) {
                    // An explicit null or blank value in the file overrides the default, so it is
                    // restored here.
                    if (loaded.defaultFormat == null || loaded.defaultFormat.isBlank())
                        loaded.defaultFormat = "nationaldex";
                    loaded.save(); // keep the file complete (e.g. new defaults)
                    return loaded;
                }
            }
        } catch (Exception e) {
            // Defaults are returned but not saved, so the unreadable file stays on disk.
            Dex.LOG.warn("No se pudo leer {}; se usan valores por defecto", FILE, e);
            return new Config();
        }
        // Reached when the file is absent or parses to null.
        Config fresh = new Config();
        fresh.save();
        return fresh;
    }

    void save() {
        try {
            // Write failures are only logged. The in-memory config stays in effect.
            Files.writeString(FILE, JSON.toJson(this));
        } catch (Exception e) {
            Dex.LOG.warn("No se pudo guardar {}", FILE, e);
        }
    }

    /** True when the mod is loaded and not locked. */
    boolean linked() {
        return Dex.get() != null && !Dex.get().locked();
    }
}
