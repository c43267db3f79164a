package net.meltevia.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Configuración persistente del usuario (config/chatwindows-settings.json):
 * qué chats están activos, sonidos, panel de notificaciones y dónde está cada ventana.
 * Las posiciones se guardan como fracciones 0-1 de la pantalla.
 */
public final class Settings {

    // tipos recibidos por chat
    public static final int WHISPER = 0;
    public static final int ALLIANCE = 1;       // toggle compartido con el clan del juego
    public static final int TP = 2;
    public static final int EXTERNAL_CLAN = 3;  // chat del clan vía el backend de presencia (toggle independiente)
    /** Alias: el canal "clan" es el mismo bucket que "alianza". */
    public static final int CLAN = ALLIANCE;

    private static final File FILE = new File("config/chatwindows-settings.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * load() replaces this object whole.
     */
    private static Data data = new Data();

    private Settings() {}

    public static void load() {
        try {
            if (FILE.exists()) {
                try (FileReader r = new FileReader(FILE)) {
                    Data d = GSON.fromJson(r, Data.class);
                    // An empty file parses to null and keeps the current data.
                    if (d != null) data = d;
                }
            } else {
                // Persists the built-in defaults on first run.
                save(); // crea el archivo si no existe (para editarlo fácilmente)
            }
        } catch (Throwable e) {
            System.err.println("[ChatWindows] No se pudo leer settings: " + e.getMessage());
        }
    }

    public static void save() {
        try {
            File parent = FILE.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (FileWriter w = new FileWriter(FILE)) {
                GSON.toJson(data, w);
            }
        } catch (Throwable e) {
            System.err.println("[ChatWindows] No se pudo guardar settings: " + e.getMessage());
        }
    }

    // ---------- Estado on/off ----------
    public static boolean enabled(int type) {
        // Any unknown type falls back to the whisper setting.
        switch (type) {
            case ALLIANCE: return data.alliance; // = clan
            case TP: return data.tp;
            case EXTERNAL_CLAN: return data.externalClan;
            default: return data.whisper;
        }
    }
    public static void setEnabled(int type, boolean value) {
        switch (type) {
            // Keeps the mirrored clan field equal to alliance in the saved file.
            case ALLIANCE: data.alliance = value; data.clan = value; break;
            case TP: data.tp = value; break;
            case EXTERNAL_CLAN: data.externalClan = value; break;
            default: data.whisper = value;
        }
        save();
    }

    // ---------- Sonido por canal ----------
    public static boolean soundEnabled(int type) {
        switch (type) {
            case ALLIANCE: return data.soundAlliance;
            case TP: return data.soundTp;
            case EXTERNAL_CLAN: return data.soundExternalClan;
            default: return data.soundWhisper;
        }
    }
    public static void setSound(int type, boolean b) {
        switch (type) {
            // soundClan mirrors soundAlliance the same way.
            case ALLIANCE: data.soundAlliance = b; data.soundClan = b; break;
            case TP: data.soundTp = b; break;
            case EXTERNAL_CLAN: data.soundExternalClan = b; break;
            default: data.soundWhisper = b;
        }
        save();
    }

    // ---------- Limpieza de chat ----------
    /** Esconder la etiqueta del clan en los chats recibidos. */
    public static boolean hideClanInChat() { return data.hideClanInChat; }
    public static void setHideClanInChat(boolean b) {
        data.hideClanInChat = b;
        save();
    }

    /** Estado de Discord. ON por defecto. */
    public static boolean discordStatus() { return data.discordStatus; }
    public static void setDiscordStatus(boolean b) { data.discordStatus = b; save(); }

    /** Ignorar retos. OFF por defecto. */
    public static boolean ignorarRetos() { return data.ignorarRetos; }
    public static void setIgnorarRetos(boolean b) { data.ignorarRetos = b; save(); }

    // ---------- Ajustes del panel de notificaciones ----------
    /** Escala con la que se dibuja el panel (0.5–1.5). Default 0.8. */
    public static float notifScale() {
        // protección: si settings.json viene sin el campo (o corrupto), un 0 dibujaría el panel
        // invisible. Se cae al valor por defecto.
        return data.notifScale <= 0f ? 0.8f : range(data.notifScale, 0.5f, 1.5f);
    }
    public static float notifOpacity() {
        // 0 or less falls back to 0.85; otherwise clamped, e.g. 0.1 becomes 0.2.
        return data.notifOpacity <= 0f ? 0.85f : range(data.notifOpacity, 0.2f, 1.0f);
    }

    // SOLO en memoria: se persiste al llamar a save().
    public static void setNotifScaleTransient(float v) { data.notifScale = range(v, 0.5f, 1.5f); }
    /**
     * Changes are persisted only when save() is called.
     */
    public static void setNotifOpacityTransient(float v) { data.notifOpacity = range(v, 0.2f, 1.0f); }

    private static float range(float v, float lo, float hi) {
        // un NaN pasaría el clamp intacto y la escala saldría NaN -> nada se dibuja.
        if (Float.isNaN(v)) return lo;
        // Example: range(2f, 0.5f, 1.5f) gives 1.5 and range(0.3f, 0.5f, 1.5f) gives 0.5.
        return Math.max(lo, Math.min(hi, v));
    }

    // ---------- Posiciones (fracciones 0-1 de la pantalla) ----------
    public static float posX(int type) {
        switch (type) {
            case ALLIANCE: return data.allianceX;
            case TP: return data.tpX;
            case EXTERNAL_CLAN: return data.externalClanX;
            default: return data.whisperX;
        }
    }
    public static float posY(int type) {
        switch (type) {
            case ALLIANCE: return data.allianceY;
            case TP: return data.tpY;
            case EXTERNAL_CLAN: return data.externalClanY;
            default: return data.whisperY;
        }
    }
    // SOLO en memoria: se persiste al llamar a save(), no en cada movimiento de la ventana.
    public static void setPosTransient(int type, float x, float y) {
        // Out-of-screen fractions are pinned, e.g. -0.1 becomes 0 and 1.2 becomes 1.
        x = clamp01(x); y = clamp01(y);
        switch (type) {
            case ALLIANCE:
                // el canal "clan" y "alianza" son el mismo bucket (ALLIANCE) -> misma posición.
                data.allianceX = x; data.allianceY = y; data.clanX = x; data.clanY = y; break;
            case TP: data.tpX = x; data.tpY = y; break;
            case EXTERNAL_CLAN: data.externalClanX = x; data.externalClanY = y; break;
            default: data.whisperX = x; data.whisperY = y; break;
        }
    }

    /** Vuelve a las posiciones centradas en el tope (default). */
    public static void resetPositions() {
        data.whisperX = 0.5f;      data.whisperY = 0.05f;
        data.allianceX = 0.5f;     data.allianceY = 0.15f;
        data.clanX = 0.5f;         data.clanY = 0.15f;
        data.tpX = 0.5f;           data.tpY = 0.25f;
        data.externalClanX = 0.5f; data.externalClanY = 0.35f;
        // Saved immediately, unlike setPosTransient.
        save();
    }

    private static float clamp01(float v) { return v < 0f ? 0f : v > 1f ? 1f : v; }

    // ---------- Objeto interno ----------
    private static final class Data {
        boolean whisper = true;
        boolean alliance = true;
        boolean clan = true; // espejo de alliance
        boolean tp = true;
        boolean externalClan = true;
        boolean soundWhisper = true;
        boolean soundAlliance = true;
        boolean soundClan = true;
        boolean soundTp = true;
        boolean soundExternalClan = true;
        boolean hideClanInChat = true;
        boolean discordStatus = true;
        boolean ignorarRetos = false;
        float whisperX = 0.5f, whisperY = 0.05f;
        float allianceX = 0.5f, allianceY = 0.15f;
        /**
         * Kept equal to allianceX/allianceY by the setters above.
         */
        float clanX = 0.5f, clanY = 0.15f;
        float tpX = 0.5f, tpY = 0.25f;
        float externalClanX = 0.5f, externalClanY = 0.35f;
        // panel de notificaciones (un 0 en disco cae al respaldo de notifScale()/notifOpacity())
        float notifScale = 0.8f;
        float notifOpacity = 0.85f;
    }
}
