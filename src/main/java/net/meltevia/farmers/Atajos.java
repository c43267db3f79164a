/*
 * Keeps short lists of chat lines or commands and binds them to five hotkeys. The user's own lists
 * live in a JSON file in the config folder, and the clan's lists are fetched from the web through
 * Api.get("comandos"). registrar must run first: it registers the keys and loads the file. tick,
 * called once per client tick, handles key presses, fetches the clan list once the player is
 * linked and in a world, and feeds the send queue filled by usar into enviar. All state is static,
 * and guardarMio, borrarMio and ponerTecla each rewrite the whole file.
 */
package net.meltevia.farmers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_634;

/**
 * Los comandos rápidos: hileras de comandos que se mandan de un golpe, propios o del
 * clan, que se pueden asignar a unas teclas rápidas.
 */
public final class Atajos {

    /** Cuántas teclas rápidas hay. */
    public static final int TECLAS = 5;
    /** Cuántos comandos propios caben. */
    private static final int MAX_PROPIOS = 40;
    /** Cuántos comandos caben en una misma hilera. */
    public static final int MAX_LINEAS = 5;
    /** Largo máximo de una línea. */
    public static final int MAX_LARGO = 256;

    private Atajos() {}

    /** Una hilera de comandos que se manda entera. */
    public record Atajo(String id, String nombre, List<String> lineas, String descripcion, boolean delClan) {}

    private static final Path ARCHIVO =
            FabricLoader.getInstance().getConfigDir().resolve("meltevia-comandos.json");
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Own commands in insertion order, with ids of the form "mio:N"; guardarMio stops adding at
     * MAX_PROPIOS.
     */
    private static final List<Atajo> mios = new ArrayList<>();
    /**
     * Replaced as a whole by an immutable list after each successful fetch; ids have the form
     * "clan:N".
     */
    private static List<Atajo> delClan = List.of();
    /**
     * Maps a command id to its hotkey number, 1 to TECLAS; it may hold clan ids as well as own
     * ones.
     */
    private static final Map<String, Integer> teclaDe = new HashMap<>();
    private static final class_304[] teclas = new class_304[TECLAS];
    /**
     * Number for the next new own id; cargar raises it past the highest loaded one, so loading
     * mio:3 and mio:7 makes it 8 and ids are not reused.
     */
    private static int siguiente = 1;

    /**
     * cargandoClan blocks a second request while one is pending, and clanLeido stops tick from
     * asking again once any answer, success or error, has arrived.
     */
    private static volatile boolean cargandoClan;
    private static volatile String errorClan;
    private static volatile boolean clanLeido;

    /** Las líneas que se están mandando y aún no se han repartido entre los tics. */
    private static final ArrayDeque<String> cola = new ArrayDeque<>();
    /** Ticks que faltan para mandar la siguiente. */
    private static int espera;

    /** Tics de espera entre línea y línea (20 por segundo). */
    private static final int PAUSA = 8;

    public static void registrar() {
        for (int i = 0; i < TECLAS; i++) {
            // Each binding is created with no default key, so the user has to assign one.
            teclas[i] = KeyBindingHelper.registerKeyBinding(
                    new class_304("key.meltevia.comando" + (i + 1),
                            class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), // sin tecla de fábrica
                            "category.meltevia"));
        }
        cargar();
    }

    public static void tick(class_310 mc) {
        for (int i = 0; i < TECLAS; i++) {
            // The loop drains every pending press in one tick. Presses made while a screen is open
            // or without a player are consumed and dropped.
            while (teclas[i].method_1436()) {
                if (mc.field_1755 == null && mc.field_1724 != null) {
                    Atajo a = conTecla(i + 1);
                    if (a != null) {
                        usar(a);
                        // Moves on to the next press of the same key without printing the notice.
                        continue;
                    }
                    Mensajes.info("La tecla rápida " + (i + 1)
                            + " no tiene comando: elige uno en la ventana del clan → Comandos.");
                }
            }
        }
        // Los del clan se piden en cuanto hay vínculo y mundo: las teclas rápidas también los buscan.
        if (!clanLeido && !cargandoClan && mc.field_1724 != null && Config.vinculado()) cargarClan(() -> {});
        // Una línea cada PAUSA tics.
        if (!cola.isEmpty() && --espera <= 0) {
            enviar(mc, cola.poll());
            espera = PAUSA;
        }
    }

    /** Por qué tecla va, en breve. */
    public static String nombreTecla(int n) {
        // A number outside 1..TECLAS gives "sin tecla", as does a binding for which method_1415
        // returns true.
        class_304 k = (n >= 1 && n <= TECLAS) ? teclas[n - 1] : null;
        return k == null || k.method_1415() ? "sin tecla" : k.method_16007().getString();
    }

    /** Manda la hilera entera, una línea cada PAUSA tics a través de la cola. */
    public static void usar(Atajo a) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1562() == null) {
            Mensajes.error("Entra a un servidor para usar los comandos.");
            return;
        }
        // Only one list is sent at a time; a second one is refused rather than queued behind the
        // first.
        if (!cola.isEmpty()) {
            Mensajes.info("Espera un momento: aún se está mandando el comando anterior.");
            return;
        }
        cola.addAll(a.lineas());
        espera = 0;
        mc.field_1724.method_7353(class_2561.method_43470("▶ " + a.nombre())
                .method_27692(class_124.field_1065), true);
    }

    /** Las líneas con barra se mandan como comando (sin la barra); el resto, como
     *  mensaje de chat. */
    private static void enviar(class_310 mc, String linea) {
        class_634 c = mc.method_1562();
        if (c == null || mc.field_1724 == null) {
            // If the connection goes away mid-list, the remaining lines are dropped instead of
            // being sent to the next server.
            cola.clear(); // se salió a medias
            return;
        }
        // The slash is stripped before the line goes through method_45730; other lines go through
        // method_45729 unchanged.
        if (linea.startsWith("/")) c.method_45730(linea.substring(1));
        else c.method_45729(linea);
    }

    // ---- catálogo del clan ----------------------------------------------------------

    public static List<Atajo> mios() { return mios; }
    public static List<Atajo> delClan() { return delClan; }
    public static boolean cargandoClan() { return cargandoClan; }
    public static String errorClan() { return errorClan; }
    public static boolean clanLeido() { return clanLeido; }

    public static Atajo buscar(String id) {
        // Own commands are searched before the clan's.
        for (Atajo a : mios) if (a.id().equals(id)) return a;
        for (Atajo a : delClan) if (a.id().equals(id)) return a;
        return null;
    }

    public static int tecla(String id) { return teclaDe.getOrDefault(id, 0); }

    /**
     * Returns the first entry with that number in HashMap order. It gives null when the bound id
     * is in neither list, for example a clan id before the clan list has loaded, and tick then
     * prints the notice.
     */
    private static Atajo conTecla(int n) {
        for (Map.Entry<String, Integer> e : teclaDe.entrySet())
            if (e.getValue() == n) return buscar(e.getKey());
        return null;
    }

    public static void ponerTecla(String id, int n) {
        // Clears any earlier holder of number n and this id's old number, so each number maps to
        // at most one id. An n outside 1..TECLAS, such as 0, just unbinds the id.
        teclaDe.values().removeIf(v -> v == n);
        teclaDe.remove(id);
        if (n >= 1 && n <= TECLAS) teclaDe.put(id, n);
        guardar();
    }

    /** Pide a la web los comandos del clan. Si falla se dice por qué, como el resto. */
    public static void cargarClan(Runnable alTerminar) {
        // When not linked, only the error text is set; clanLeido stays false, so a later call can
        // still fetch.
        if (cargandoClan || !Config.vinculado()) {
            if (!Config.vinculado()) errorClan = "Vincula este Minecraft para ver los comandos del clan: /bd vincular CÓDIGO";
            return;
        }
        cargandoClan = true;
        // Api turns connection failures into a Respuesta with estado 0 rather than a failed
        // future, so this callback always runs. It is posted to the client thread with execute.
        Api.get("comandos").thenAccept(r -> class_310.method_1551().execute(() -> {
            cargandoClan = false;
            // Set even on an error, so tick fetches on its own only once; later loads need an
            // explicit call.
            clanLeido = true;
            if (!r.ok()) {
                // 400: la web todavía no tiene comandos del clan.
                errorClan = r.estado() == 400 ? "La web todavía no tiene comandos del clan." : r.error();
                alTerminar.run();
                return;
            }
            errorClan = null;
            List<Atajo> out = new ArrayList<>();
            JsonObject j = r.json();
            if (j.has("comandos") && j.get("comandos").isJsonArray()) {
                for (JsonElement e : j.getAsJsonArray("comandos")) {
                    // Entries that are malformed or have an empty name or no lines come back null
                    // and are skipped.
                    Atajo a = leer(e.getAsJsonObject(), true);
                    if (a != null) out.add(a);
                }
            }
            delClan = List.copyOf(out);
            alTerminar.run();
        }));
    }

    // ---- mis comandos ---------------------------------------------------------------

    /** Por qué no se guarda, en breve. {@code null} si se puede. */
    public static String comprobar(String nombre, List<String> lineas) {
        // Checks the name length, that there is at least one line, and the length of each line
        // against MAX_LARGO.
        if (nombre.isBlank() || nombre.length() > 40) return "Ponle un nombre (como mucho 40 letras).";
        if (lineas.isEmpty()) return "Escribe al menos un comando, por ejemplo /warp clan.";
        for (String l : lineas)
            if (l.length() > MAX_LARGO) return "Cada comando puede tener como mucho " + MAX_LARGO + " letras.";
        return null;
    }

    /** Crea o cambia uno mío. Devuelve el id, o {@code null} si ya no caben más. */
    public static String guardarMio(String id, String nombre, List<String> lineas) {
        // A null id means a new command; when the list is full it returns null without saving.
        if (id == null) {
            if (mios.size() >= MAX_PROPIOS) return null;
            id = "mio:" + siguiente++;
            mios.add(new Atajo(id, nombre.trim(), List.copyOf(lineas), "", false));
        } else {
            // An id not in the list changes nothing, but the file is still saved and the id
            // returned.
            for (int i = 0; i < mios.size(); i++)
                if (mios.get(i).id().equals(id)) mios.set(i, new Atajo(id, nombre.trim(), List.copyOf(lineas), "", false));
        }
        guardar();
        return id;
    }

    public static void borrarMio(String id) {
        mios.removeIf(a -> a.id().equals(id));
        // The hotkey bound to the command is released with it.
        teclaDe.remove(id);
        guardar();
    }

    public static boolean lleno() { return mios.size() >= MAX_PROPIOS; }

    /**
     * Skips blank lines and keeps at most the first MAX_LINEAS non-blank ones, each cut to
     * MAX_LARGO characters. For example, seven lines with one blank keep the first five non-blank.
     * Any missing field or wrong type is caught and gives null.
     */
    private static Atajo leer(JsonObject o, boolean clan) {
        try {
            List<String> ls = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("lineas")) {
                String l = e.getAsString().trim();
                // Como mucho MAX_LINEAS líneas, y cada una recortada a MAX_LARGO.
                if (!l.isEmpty() && ls.size() < MAX_LINEAS)
                    ls.add(l.length() > MAX_LARGO ? l.substring(0, MAX_LARGO) : l);
            }
            String nombre = o.get("nombre").getAsString().trim();
            if (nombre.isEmpty() || ls.isEmpty()) return null;
            // Clan ids come from an integer "id" with "clan:" prefixed; own ids are read as
            // stored.
            String id = clan ? "clan:" + o.get("id").getAsInt() : o.get("id").getAsString();
            String desc = o.has("descripcion") && !o.get("descripcion").isJsonNull()
                    ? o.get("descripcion").getAsString() : "";
            return new Atajo(id, nombre, List.copyOf(ls), desc, clan);
        } catch (Exception ignored) {
            return null;
        }
    }

    // ---- archivo local --------------------------------------------------------------

    private static void cargar() {
        // With no file, both the own list and the hotkeys start empty.
        if (!Files.exists(ARCHIVO)) {
            return;
        }
        try {
            JsonObject j = GSON.fromJson(Files.readString(ARCHIVO, StandardCharsets.UTF_8), JsonObject.class);
            if (j == null) return;
            if (j.has("comandos") && j.get("comandos").isJsonArray()) {
                for (JsonElement e : j.getAsJsonArray("comandos")) {
                    Atajo a = leer(e.getAsJsonObject(), false);
                    // Only ids starting with "mio:" are accepted. A non-numeric suffix keeps the
                    // command but leaves siguiente unchanged.
                    if (a != null && a.id().startsWith("mio:")) {
                        mios.add(a);
                        try { siguiente = Math.max(siguiente, Integer.parseInt(a.id().substring(4)) + 1); }
                        catch (NumberFormatException ignored) {}
                    }
                }
            }
            if (j.has("teclas") && j.get("teclas").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : j.getAsJsonObject("teclas").entrySet()) {
                    int n = e.getValue().getAsInt();
                    // Numbers outside 1..TECLAS are dropped. Bindings to ids not loaded here, such
                    // as clan ids, are kept.
                    if (n >= 1 && n <= TECLAS) teclaDe.put(e.getKey(), n);
                }
            }
        } catch (Exception e) {
            MelteViaFarmers.LOG.warn("No se pudo leer {}: {}", ARCHIVO, e.getMessage());
        }
    }

    /**
     * Writes only own commands, without descripcion, plus every hotkey binding, so bindings to
     * clan commands persist even though the clan lists are not saved.
     */
    private static void guardar() {
        JsonObject j = new JsonObject();
        JsonArray lista = new JsonArray();
        for (Atajo a : mios) {
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id());
            o.addProperty("nombre", a.nombre());
            JsonArray ls = new JsonArray();
            a.lineas().forEach(ls::add);
            o.add("lineas", ls);
            lista.add(o);
        }
        j.add("comandos", lista);
        JsonObject t = new JsonObject();
        teclaDe.forEach(t::addProperty);
        j.add("teclas", t);
        try {
            Files.createDirectories(ARCHIVO.getParent());
            Files.writeString(ARCHIVO, GSON.toJson(j), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory lists keep the change.
            MelteViaFarmers.LOG.warn("No se pudo guardar {}: {}", ARCHIVO, e.getMessage());
        }
    }
}
