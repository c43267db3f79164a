/*
 * Keeps the mod's settings as static state that is loaded from, and written to, one pretty-printed
 * JSON file in the Fabric config directory. cargar reads each known key only when it is present
 * and of the expected JSON kind, clamps the numbers, and passes font and colour values on to Letra
 * and Tema. Any exception stops the rest of the load and is logged, so keys read before it keep
 * their new values. Most setters change a field and then call guardar, which rebuilds the whole
 * document from every field and rewrites the file. ocultarMarcador, anuncioVisto and
 * stickersEstados save only when something actually changed, and ventanaAnchoSinGuardar never
 * saves.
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
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Tema;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuración persistida en {@code config/meltevia.json}: URL del servidor, token de
 * dispositivo y preferencias del mod.
 */
public final class Config {

    /** Servidor por defecto. */
    public static final String URL_POR_DEFECTO = "https://servidor.example";

    /**
     * Resolved when the class is initialised, so FabricLoader must already be available the first
     * time Config is touched.
     */
    private static final Path ARCHIVO = FabricLoader.getInstance().getConfigDir().resolve("meltevia.json");
    /**
     * Pretty printing makes guardar write an indented, hand-editable file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Values from the file or from url(String) always pass through limpiarUrl, so they carry no
     * surrounding spaces or trailing slashes.
     */
    private static String url = URL_POR_DEFECTO;
    /**
     * Null means not linked; guardar then leaves out the "token" key entirely, and vinculado also
     * treats a blank token as not linked.
     */
    private static String token = null;
    /** Tamaño de letra del panel, de 0 a 2. */
    private static int tamanoLetra = 0;

    /** Tamaño por defecto de la ventana: 440×260. */
    public static final int VENTANA_ANCHO = 440;
    public static final int VENTANA_ALTO  = 260;

    /** Tamaño de la ventana que eligió el usuario. 0 = el de por defecto. */
    private static int ventanaAncho = 0, ventanaAlto = 0;

    /** Ordenador del PC: modo, ritmo, cajas que no se tocan, marcados. */
    private static String pcModo = "COMBINADO";
    /**
     * Persisted under the key "caja_por_grupo" inside "ordenar_pc".
     */
    private static boolean pcSeparar = false;
    private static String pcRitmo = "RAPIDO";
    /**
     * Box numbers, kept sorted and unique; both cargar and pcNoTocar(Collection) drop any value
     * below 1.
     */
    private static final TreeSet<Integer> pcNoTocar = new TreeSet<>();
    /**
     * Mode, pace and marked-box values are stored as free strings with no validation here.
     */
    private static String pcMarcados = "NO";

    /** Mostrar anuncios en pantalla. */
    private static boolean anunciosPantalla = true;

    /**
     * Persisted as "actualizar_solo"; defaults to true when the key is missing.
     */
    private static boolean actualizarSolo = true;

    /** Marcadores: mostrarlos y cuáles están ocultos. */
    private static boolean marcadoresVisibles = true;
    /**
     * A TreeSet, so guardar writes the hidden ids in ascending order.
     */
    private static final TreeSet<Integer> marcadoresOcultos = new TreeSet<>();

    /** Anuncios ya mostrados, para no repetirlos. */
    private static final LinkedHashSet<Integer> anunciosVistos = new LinkedHashSet<>();

    /** Último estado conocido de cada sticker (id → estado). */
    private static final LinkedHashMap<String, String> stickersEstados = new LinkedHashMap<>();

    /**
     * Only static members; never instantiated.
     */
    private Config() {
    }

    public static void cargar() {
        // With no file the defaults stay in place and nothing is created; only guardar writes the
        // file.
        if (!Files.exists(ARCHIVO)) {
            return;
        }
        try {
            // Malformed JSON throws here and ends up in the catch below, so the defaults are kept.
            JsonObject j = GSON.fromJson(Files.readString(ARCHIVO, StandardCharsets.UTF_8), JsonObject.class);
            // Gson returns null for an empty file, which is treated like a missing file.
            if (j == null) {
                return;
            }
            if (j.has("url") && j.get("url").isJsonPrimitive()) {
                url = limpiarUrl(j.get("url").getAsString());
            }
            if (j.has("token") && j.get("token").isJsonPrimitive()) {
                token = j.get("token").getAsString();
            }
            if (j.has("tamano_letra") && j.get("tamano_letra").isJsonPrimitive()) {
                // Out-of-range sizes are clamped rather than rejected, e.g. 5 → 2 and -1 → 0.
                tamanoLetra = Math.max(0, Math.min(2, j.get("tamano_letra").getAsInt()));
            }
            if (j.has("letra") && j.get("letra").isJsonPrimitive()) {
                Letra.cargar(j.get("letra").getAsString());
            }
            if (j.has("marcadores_visibles") && j.get("marcadores_visibles").isJsonPrimitive()) {
                marcadoresVisibles = j.get("marcadores_visibles").getAsBoolean();
            }
            if (j.has("marcadores_ocultos") && j.get("marcadores_ocultos").isJsonArray()) {
                // The list from the file replaces the current set; a non-integer element throws
                // and aborts the rest of the load.
                marcadoresOcultos.clear();
                j.getAsJsonArray("marcadores_ocultos")
                        .forEach(elemento -> marcadoresOcultos.add(elemento.getAsInt()));
            }
            if (j.has("actualizar_solo") && j.get("actualizar_solo").isJsonPrimitive()) {
                actualizarSolo = j.get("actualizar_solo").getAsBoolean();
            }
            if (j.has("anuncios_pantalla") && j.get("anuncios_pantalla").isJsonPrimitive()) {
                anunciosPantalla = j.get("anuncios_pantalla").getAsBoolean();
            }
            if (j.has("anuncios_vistos") && j.get("anuncios_vistos").isJsonArray()) {
                // Ids are added to whatever is already in the set, without the 100-entry trim that
                // anuncioVisto applies.
                for (JsonElement e : j.getAsJsonArray("anuncios_vistos")) {
                    anunciosVistos.add(e.getAsInt());
                }
            }
            if (j.has("stickers_estados") && j.get("stickers_estados").isJsonObject()) {
                // Each value is read with getAsString, so a nested object or array as a value
                // throws and stops the load.
                for (Map.Entry<String, JsonElement> e : j.getAsJsonObject("stickers_estados").entrySet()) {
                    stickersEstados.put(e.getKey(), e.getValue().getAsString());
                }
            }
            if (j.has("colores") && j.get("colores").isJsonObject()) {
                JsonObject c = j.getAsJsonObject("colores");
                // One slot per Tono in declaration order, looked up under the lower-cased enum
                // name. color() falls back to each tone's porDefecto, so a partial "colores"
                // object still gives a full set to Tema.aplicar.
                int[] v = new int[4];
                Tema.Tono[] tonos = Tema.Tono.values();
                for (int i = 0; i < tonos.length; i++) {
                    v[i] = color(c, tonos[i].name().toLowerCase(Locale.ROOT), tonos[i].porDefecto);
                }
                Tema.aplicar(v[0], v[1], v[2], v[3]);
            }
            if (j.has("ordenar_pc") && j.get("ordenar_pc").isJsonObject()) {
                JsonObject o = j.getAsJsonObject("ordenar_pc");
                if (o.has("modo")) {
                    // These keys are read without a type check, so a wrong JSON kind throws and
                    // skips every key after it, including the window size.
                    pcModo = o.get("modo").getAsString();
                }
                if (o.has("caja_por_grupo")) {
                    pcSeparar = o.get("caja_por_grupo").getAsBoolean();
                }
                if (o.has("ritmo")) {
                    pcRitmo = o.get("ritmo").getAsString();
                }
                if (o.has("marcados")) {
                    pcMarcados = o.get("marcados").getAsString();
                }
                // In the list format, entries below 1 are ignored.
                if (o.has("no_tocar_cajas") && o.get("no_tocar_cajas").isJsonArray()) {
                    for (JsonElement e : o.getAsJsonArray("no_tocar_cajas")) {
                        if (e.getAsInt() >= 1) {
                            pcNoTocar.add(e.getAsInt());
                        }
                    }
                } else if (o.has("no_tocar")) { // formato antiguo: las primeras N cajas
                    // Old format: the value N marks boxes 1 through min(5, N). For example, N=3
                    // gives {1,2,3}, N=9 gives {1..5}, and N≤0 adds nothing.
                    for (int c = 1; c <= Math.min(5, o.get("no_tocar").getAsInt()); c++) {
                        pcNoTocar.add(c);
                    }
                }
            }
            // Width and height are applied only as a pair; one key on its own is ignored.
            if (j.has("ventana_w") && j.get("ventana_w").isJsonPrimitive()
                    && j.has("ventana_h") && j.get("ventana_h").isJsonPrimitive()) {
                ventanaAncho = limitar(j.get("ventana_w").getAsInt());
                ventanaAlto = limitar(j.get("ventana_h").getAsInt());
            }
        } catch (Exception e) {
            // Only the message is logged; the load is not retried.
            MelteViaFarmers.LOG.warn("No se pudo leer {}: {}", ARCHIVO, e.getMessage());
        }
    }

    public static void guardar() {
        // The whole document is rebuilt from the in-memory fields on every call, so keys that this
        // class does not write are lost on the next save.
        JsonObject j = new JsonObject();
        j.addProperty("url", url);
        if (token != null) {
            j.addProperty("token", token);
        }
        j.addProperty("tamano_letra", tamanoLetra);
        j.addProperty("letra", Letra.actual().name().toLowerCase(Locale.ROOT));
        // A size of 0 is written as is; limitar keeps it as 0 on reload, meaning the default size.
        j.addProperty("ventana_w", ventanaAncho);
        j.addProperty("ventana_h", ventanaAlto);
        JsonArray vistos = new JsonArray();
        // Insertion order, oldest first, is kept in the file, so the oldest-first trim in
        // anuncioVisto still works after a reload.
        anunciosVistos.forEach(vistos::add);
        j.add("anuncios_vistos", vistos);
        j.addProperty("anuncios_pantalla", anunciosPantalla);
        j.addProperty("actualizar_solo", actualizarSolo);
        j.addProperty("marcadores_visibles", marcadoresVisibles);
        JsonArray ocultos = new JsonArray();
        marcadoresOcultos.forEach(ocultos::add);
        j.add("marcadores_ocultos", ocultos);
        JsonObject estados = new JsonObject();
        stickersEstados.forEach(estados::addProperty);
        j.add("stickers_estados", estados);
        JsonObject colores = new JsonObject();
        // Each tone is written as #RRGGBB through hex, the same form color() reads back.
        for (Tema.Tono t : Tema.Tono.values()) {
            colores.addProperty(t.name().toLowerCase(Locale.ROOT),
                    hex(Tema.elegido(t)));
        }
        j.add("colores", colores);
        JsonObject pc = new JsonObject();
        pc.addProperty("modo", pcModo);
        pc.addProperty("caja_por_grupo", pcSeparar);
        pc.addProperty("ritmo", pcRitmo);
        JsonArray noTocar = new JsonArray();
        pcNoTocar.forEach(noTocar::add);
        // Only the list form is written, so after the first save a file in the old "no_tocar"
        // format becomes the new format.
        pc.add("no_tocar_cajas", noTocar);
        pc.addProperty("marcados", pcMarcados);
        j.add("ordenar_pc", pc);
        try {
            // Creates the config directory if it does not exist yet, so the write can succeed.
            Files.createDirectories(ARCHIVO.getParent());
            Files.writeString(ARCHIVO, GSON.toJson(j), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // On failure the in-memory values stay changed but are not persisted.
            MelteViaFarmers.LOG.warn("No se pudo guardar {}: {}", ARCHIVO, e.getMessage());
        }
    }

    public static String url() {
        return url;
    }

    public static void url(String nueva) {
        url = limpiarUrl(nueva);
        guardar();
    }

    public static String token() {
        return token;
    }

    public static void token(String nuevo) {
        // Stored exactly as given, with no trimming; an empty or blank token still makes vinculado
        // return false.
        token = nuevo;
        guardar();
    }

    /** De 0 a 2. */
    public static int tamanoLetra() {
        return tamanoLetra;
    }

    public static void tamanoLetra(int nuevo) {
        // Same 0–2 clamp as in cargar.
        tamanoLetra = Math.max(0, Math.min(2, nuevo));
        guardar();
    }

    public static int ventanaAncho() {
        return ventanaAncho;
    }

    public static int ventanaAlto() {
        return ventanaAlto;
    }

    /** Guarda el tamaño que eligió el usuario (0 = opción por defecto). */
    public static void ventana(int ancho, int alto) {
        // Clamping happens in the helper; this variant also persists.
        ventanaAnchoSinGuardar(ancho, alto);
        guardar();
    }

    /** Fija el tamaño sin reescribir la configuración. */
    public static void ventanaAnchoSinGuardar(int ancho, int alto) {
        // Not persisted here; the values reach the file on the next guardar triggered by any
        // setter.
        ventanaAncho = limitar(ancho);
        ventanaAlto = limitar(alto);
    }

    /** 0 es la opción por defecto; el resto, hasta 4000. */
    private static int limitar(int valor) {
        // Any value ≤0 becomes 0 (the default size), and the rest are capped, e.g. 1200 → 1200 and
        // 9000 → 4000.
        return valor <= 0 ? 0 : Math.min(4000, valor);
    }

    public static String pcModo() {
        return pcModo;
    }

    public static void pcModo(String m) {
        pcModo = m;
        guardar();
    }

    public static boolean pcSeparar() {
        return pcSeparar;
    }

    public static void pcSeparar(boolean s) {
        pcSeparar = s;
        guardar();
    }

    public static String pcRitmo() {
        return pcRitmo;
    }

    public static void pcRitmo(String r) {
        pcRitmo = r;
        guardar();
    }

    /** Cajas cuyo contenido se respeta. */
    public static SortedSet<Integer> pcNoTocar() {
        // A read-only view backed by the live set, so it reflects later changes.
        return Collections.unmodifiableSortedSet(pcNoTocar);
    }

    public static void pcNoTocar(Collection<Integer> cajas) {
        // Replaces the whole set: values below 1 are dropped and duplicates merge, e.g. [0, 3, 3,
        // 1] → {1, 3}.
        pcNoTocar.clear();
        for (int c : cajas) {
            if (c >= 1) {
                pcNoTocar.add(c);
            }
        }
        guardar();
    }

    public static String pcMarcados() {
        return pcMarcados;
    }

    public static void pcMarcados(String m) {
        pcMarcados = m;
        guardar();
    }

    public static boolean anunciosPantalla() {
        return anunciosPantalla;
    }

    public static void anunciosPantalla(boolean si) {
        anunciosPantalla = si;
        guardar();
    }

    public static boolean marcadoresVisibles() {
        return marcadoresVisibles;
    }

    public static void marcadoresVisibles(boolean si) {
        marcadoresVisibles = si;
        guardar();
    }

    public static boolean marcadorOculto(int id) {
        return marcadoresOcultos.contains(id);
    }

    public static void ocultarMarcador(int id, boolean ocultar) {
        // add and remove return whether the set changed, so the file is rewritten only when a
        // marker really changes state.
        if (ocultar ? marcadoresOcultos.add(id) : marcadoresOcultos.remove(id)) {
            guardar();
        }
    }

    public static boolean actualizarSolo() {
        return actualizarSolo;
    }

    public static void actualizarSolo(boolean si) {
        actualizarSolo = si;
        guardar();
    }

    public static boolean anuncioVisto(int id) {
        return anunciosVistos.contains(id);
    }

    public static void anuncioVisto(int id, boolean visto) {
        // Passing false never removes an id; ids leave the set only through the trim below.
        if (visto && anunciosVistos.add(id)) {
            while (anunciosVistos.size() > 100) { // los más viejos se olvidan solos
                // The iterator follows insertion order, so each pass drops the oldest id. The id
                // just added is the newest and is kept.
                anunciosVistos.remove(anunciosVistos.iterator().next());
            }
            guardar();
        }
    }

    /** Vista de solo lectura del último estado conocido de cada sticker. */
    public static Map<String, String> stickersEstados() {
        // A read-only view of the live map.
        return Collections.unmodifiableMap(stickersEstados);
    }

    public static void stickersEstados(Map<String, String> nuevos) {
        // Map equality ignores entry order, so an unchanged set of states causes no write.
        if (!stickersEstados.equals(nuevos)) {
            stickersEstados.clear();
            stickersEstados.putAll(nuevos);
            guardar();
        }
    }

    /** Lee un color #RRGGBB; si falta o no sirve, el valor por defecto. */
    private static int color(JsonObject o, String clave, int porDefecto) {
        try {
            if (!o.has(clave) || !o.get(clave).isJsonPrimitive()) {
                return porDefecto;
            }
            // Whitespace around the value and every "#" are removed, e.g. " #1a2B3c " → "1a2B3c".
            String h = o.get(clave).getAsString().trim().replace("#", "");
            // Exactly six hex digits are required; a short form such as "#fff" falls back to the
            // default.
            if (!h.matches("[0-9A-Fa-f]{6}")) {
                return porDefecto;
            }
            // The alpha byte is forced opaque, so "1a2B3c" becomes 0xFF1A2B3C.
            return 0xFF000000 | Integer.parseInt(h, 16);
        } catch (Exception e) {
            // Catches other read failures, such as a value that cannot be read as a string.
            return porDefecto;
        }
    }

    public static String hex(int color) {
        // Drops the alpha byte and zero-pads, e.g. 0xFF00AB12 → "#00AB12".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public static boolean vinculado() {
        return token != null && !token.isBlank();
    }

    /** Quita espacios y "/" sobrantes al final. */
    private static String limpiarUrl(String u) {
        // Trims first, then strips every trailing slash; slashes inside the URL are kept.
        u = u.trim();
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }
}
