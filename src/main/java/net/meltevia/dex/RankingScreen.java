/*
 * Draws and drives a clan PvP ranking window with several parts: a header with mode folders and
 * action icons, a player card with tier progress, a ranked-queue card, and one scrollable list
 * that shows the player table with a podium, per-Pokémon usage stats or a help page. Downloaded
 * data lives in static maps keyed by mode (mode plus period for Pokémon), filled through cargar,
 * whose completions are posted back to the class_310 executor; the profile and player tables are
 * also mirrored to a JSON file in the config directory so a reopen paints at once. Each
 * method_25394 call clears the click zones and tooltip, redraws everything and registers zones
 * again, and method_25402 tests clicks against them from last to first. While the list paints, a
 * clip band (clipY1, clipY2) drops hover and zones outside the visible strip, and finally blocks
 * reset it. Keys 1–3 pick modes, Tab cycles views, R refreshes and arrow or page keys scroll.
 */
package net.meltevia.dex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.meltevia.chat.PlayerFaces;
import net.meltevia.farmers.PantallaAcceso;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Lienzo;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.meltevia.tienda.TarjetaPerfil;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7532;
import net.minecraft.class_7923;

/**
 * Panel del ranking PvP del clan: tarjeta del jugador con su rango y MMR, la
 * cola de clasificatorias y, como pestañas, Jugadores, Pokémon y la explicación.
 *
 * <p>Los datos se descargan en segundo plano y se guardan en disco, así que al
 * abrir se pinta al instante con la última copia. Todo lo de debajo de la barra
 * de vistas va en un solo desplazamiento.</p>
 */
public final class RankingScreen extends class_437 {

    // ── Alturas fijas ────────────────────────────────────────────────────────
    private static final int CAB = 24;

    /**
     * Footer strip height; contenido puts the footer at the bottom of the inner area and ends the
     * list 5 pixels above it.
     */
    private static final int PIE = 13;
    /**
     * Height of one player row; filasJugadores spaces rows FILA + 2 apart, so each row takes 28
     * pixels of scroll.
     */
    private static final int FILA = 26;
    /**
     * Height of the podium block above the player table; the steps stand on its baseline at y +
     * PODIO.
     */
    private static final int PODIO = 100;
    /**
     * Mode keys in folder order; an index here is both the folder index from Marco.pestanaEn and
     * the 1–3 key code minus 49.
     */
    private static final String[] MODOS = {"singles", "doubles", "hardcore"};

    /** Vistas de la lista, en el orden de sus pestañas. */
    private enum Vista {
        /**
         * Declaration order is the tab order, and Tab cycles through the ordinals modulo the
         * constant count.
         */
        JUGADORES("Jugadores"),
        POKEMON("Pokémon"),
        AYUDA("Cómo funciona");

        final String etiqueta;

        Vista(String etiqueta) {
            this.etiqueta = etiqueta;
        }
    }

    /** Modo, vista y periodo de Pokémon sobreviven a reabrir el ranking. */
    private static String modo = "singles";

    /**
     * Starts on the player table; being static, the choice carries over to the next instance.
     */
    private static Vista vista = Vista.JUGADORES;
    /**
     * Pokémon period in days, where 0 is shown as "Siempre" (all time); the header offers 0, 30
     * and 7, and the value is part of the Pokémon cache key.
     */
    private static int dias = 0;

    /**
     * Supplies the lock state, config, API calls and the ranking key binding used throughout.
     */
    private final Dex mod;

    /**
     * Clickable rectangle in canvas coordinates, already trimmed to the visible band by zona; the
     * list of these is rebuilt every frame.
     */
    private record Hit(int x, int y, int w, int h, Runnable accion) {
    }

    /** Pinta un icono en (x, y) con el color dado. */
    private interface Dibujo {
        /**
         * Icons are drawn inside an 8-pixel box; icono centres that box with (s - 8) / 2.
         */
        void pintar(class_332 g, int x, int y, int color);
    }

    /**
     * Zones registered during the last render; method_25402 scans them from the end, so a zone
     * registered later takes the click first.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Tooltip lines for whatever is hovered; set to null at the start of each frame and drawn
     * after the content so it lies on top.
     */
    private List<class_5481> tooltip;

    // ── Datos compartidos entre aperturas ────────────────────────────────────

    private static JsonObject yo;
    /**
     * Player tables keyed by mode; rows read from disk are added only when no download has already
     * filled that key.
     */
    private static final Map<String, JsonObject> jugadores = new HashMap<>();
    /**
     * Pokémon stats keyed by "mode|days"; unlike the player tables they are not written to disk.
     */
    private static final Map<String, JsonObject> pokemon = new HashMap<>();
    /**
     * Keys of requests in flight ("yo", "jugadores|mode", "pokemon|mode|days"); a key present here
     * stops the same request being sent again.
     */
    private static final Set<String> cargando = new HashSet<>();
    /**
     * Last error text per request key; a later success for the same key removes it.
     */
    private static final Map<String, String> errores = new HashMap<>();

    /** La copia sobrevive a reiniciar el juego: abrir el ranking pinta al instante. */
    private static final Path DISCO = FabricLoader.getInstance().getConfigDir()
            .resolve("meltevia-ranking-cache.json");

    /**
     * Whether the file was already read for the current account; set back to false when the
     * account changes, so the file is read again for the new one.
     */
    private static boolean leidoDisco;
    /** Cuenta a la que pertenecen los datos en memoria; si cambia, se descartan. */
    private static String cuentaDatos = "";

    /**
     * Footer notice text, shown while the clock is before avisoHasta (epoch milliseconds).
     */
    private String aviso = "";
    private long avisoHasta;
    /**
     * Makes the first refresh happen once per instance, from method_25426 or, if that ran while
     * locked, from the first unlocked tick.
     */
    private boolean iniciado;
    /**
     * Counts unlocked calls of method_25393 to time the periodic refresh.
     */
    private int ticks;

    // ── Vista: todo lo de debajo de la barra es UNA lista desplazable ────────
    private double scroll;
    /**
     * Content height measured on the previous frame; lista uses it to clamp scroll and size the
     * scrollbar before measuring again.
     */
    private int altoContenido;
    /**
     * vx, vy, vw and vh keep the list viewport from the last frame so mouse handlers can find the
     * scrollbar and the page keys know the page height.
     */
    private int vx;
    private int vy;
    private int vw;
    private int vh;
    /**
     * True from a press on the scrollbar strip until the next button release.
     */
    private boolean arrastrandoBarra;
    /**
     * Franja vertical visible mientras se pinta dentro de la lista; fuera de
     * ella no hay límite. El hover y las zonas de clic se recortan a esta
     * franja, así nada recibe clics donde no se ve.
     */
    private int clipY1 = Integer.MIN_VALUE;

    /**
     * Exclusive lower edge of the band: sobre and zona accept only rows with my below it.
     */
    private int clipY2 = Integer.MAX_VALUE;

    /**
     * Only stores the holder; loading starts in method_25426 or on the first unlocked tick.
     */
    public RankingScreen(Dex mod) {
        super(class_2561.method_43470("Ranking PvP · MelteVia"));
        this.mod = mod;
    }

    @Override
    protected void method_25426() {
        // Replaces field_22793 with Letra.fuente(); every text draw and width measurement in this
        // class goes through that field.
        this.field_22793 = Letra.fuente();
        // Reading the disk copy before anything else lets the first frame paint cached tables.
        leerDisco();
        // If locked at this point, method_25393 starts the first refresh once the lock is gone.
        if (!iniciado && !mod.locked()) {
            iniciado = true;
            actualizar(false);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        // While locked, each call replaces this screen with PantallaAcceso, handing it a supplier
        // that builds a fresh RankingScreen with the same holder.
        if (mod.locked()) {
            // Sin acceso: se pasa a la pantalla de acceso.
            if (field_22787 != null) {
                field_22787.method_1507(new PantallaAcceso("RANKING", () -> new RankingScreen(mod)));
            }
            return;
        }
        // Covers the case where method_25426 ran while locked and left iniciado false.
        if (!iniciado) {
            iniciado = true;
            actualizar(false);
        }
        // Refresco periódico mientras la ventana está abierta.
        if (++ticks % 600 == 0) {
            // A request still running from the previous round keeps its key in cargando, so it is
            // not sent twice.
            actualizar(false);
        }
    }

    /**
     * Baja de antemano mi rango y la tabla del modo actual, para que al abrir
     * el ranking ya estén aquí. No pide nada sin acceso o sin cuenta enlazada.
     */
    public static void precargar(Dex mod) {
        // Posts the work to class_310's executor, the same one the cargar callbacks use, so the
        // static maps change on one thread.
        class_310.method_1551().execute(() -> {
            // Lock and link are checked when the task runs, not when precargar is called.
            if (mod.locked() || !mod.config().linked()) {
                return;
            }
            leerDisco();
            cargarYo(mod);
            // Preloads only the currently selected mode, which starts as singles.
            cargarJugadores(mod, modo);
        });
    }

    // ── Copia en disco: se pinta al instante y se refresca por detrás ────────

    /** Identifica la copia por la cuenta: un hash del token, que no se guarda tal cual. */
    private static String cuenta() {
        // Hex text of the token's String.hashCode, recomputed on each call; a hashCode of 255
        // gives "ff".
        return Integer.toHexString(net.meltevia.farmers.Config.token().hashCode());
    }

    private static void leerDisco() {
        // Checked on every call, so a token change drops the profile, all tables and all errors
        // before the file is consulted again.
        if (!cuenta().equals(cuentaDatos)) {
            // Cambió la cuenta: se descartan los datos de la anterior.
            cuentaDatos = cuenta();
            yo = null;
            jugadores.clear();
            pokemon.clear();
            errores.clear();
            leidoDisco = false;
        }
        if (leidoDisco) {
            return;
        }
        // Set before reading, so a missing or broken file is not retried until the account
        // changes.
        leidoDisco = true;
        try {
            if (!Files.isRegularFile(DISCO)) {
                return;
            }
            // Any read, parse or type error ends in the catch and leaves what was already loaded
            // untouched.
            JsonObject d = JsonParser.parseString(Files.readString(DISCO, StandardCharsets.UTF_8)).getAsJsonObject();
            // A file saved under a different account hash is ignored as a whole.
            if (!cuenta().equals(Json.str(d, "cuenta", ""))) {
                return;
            }
            // Lo ya cargado en este arranque no se pisa.
            if (yo == null && d.has("yo") && d.get("yo").isJsonObject()) {
                yo = d.getAsJsonObject("yo");
            }
            // putIfAbsent keeps any table already downloaded in this run; disk rows only fill
            // gaps.
            for (Map.Entry<String, JsonElement> e : Json.obj(d, "jugadores").entrySet()) {
                if (e.getValue().isJsonObject()) {
                    jugadores.putIfAbsent(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
        } catch (Exception e) {
            Dex.LOG.debug("No se pudo leer la copia del ranking", e);
        }
    }

    /** Serializa aquí y escribe fuera del hilo de render. */
    private static void guardarDisco() {
        // Builds the snapshot on the calling thread, where the maps are changed, and hands only
        // the finished text to the class_156.method_27958 executor.
        JsonObject d = new JsonObject();
        d.addProperty("cuenta", cuenta());
        if (yo != null) {
            d.add("yo", yo);
        }
        // Only the profile and the player tables are saved; Pokémon stats are fetched again after
        // a restart.
        JsonObject js = new JsonObject();
        jugadores.forEach(js::add);
        d.add("jugadores", js);
        // Serialised here so the background write never reads the shared JsonObjects.
        String texto = d.toString();
        class_156.method_27958().execute(() -> {
            try {
                // Replaces the whole file; a failed write is logged at debug level and the data in
                // memory stays as it is.
                Files.writeString(DISCO, texto, StandardCharsets.UTF_8);
            } catch (Exception e) {
                Dex.LOG.debug("No se pudo guardar la copia del ranking", e);
            }
        });
    }

    // ── Descargas ────────────────────────────────────────────────────────────

    private static void cargar(String clave, CompletableFuture<JsonObject> llamada,
            Consumer<JsonObject> guardar) {
        // Marks the key busy first; the completion is posted back to the client executor, which
        // clears the mark and either records Api.describe(e) or removes the old error and stores
        // the result.
        cargando.add(clave);
        // whenComplete runs on success and failure alike, so the busy mark is removed in both
        // cases.
        llamada.whenComplete((d, e) -> class_310.method_1551().execute(() -> {
            cargando.remove(clave);
            if (e != null) {
                // On failure the stored data for the key is left alone, so a cached table keeps
                // showing while the error text is kept for estado.
                errores.put(clave, Api.describe(e));
            } else {
                errores.remove(clave);
                guardar.accept(d);
            }
        }));
    }

    private static void cargarYo(Dex mod) {
        // Skips while a profile request is already running.
        if (!cargando.contains("yo")) {
            cargar("yo", mod.api().me(), d -> {
                yo = d;
                guardarDisco();
            });
        }
    }

    private static void cargarJugadores(Dex mod, String m) {
        String k = "jugadores|" + m;
        if (!cargando.contains(k)) {
            // Asks for the "clan" scope of the given mode; each success also rewrites the disk
            // copy.
            cargar(k, mod.api().rankingPlayers(m, "clan"), d -> {
                jugadores.put(m, d);
                guardarDisco();
            });
        }
    }

    /**
     * Instance shortcuts that pass this screen's holder to the static loaders.
     */
    private void cargarYo() {
        cargarYo(mod);
    }

    private void cargarJugadores(String m) {
        cargarJugadores(mod, m);
    }

    /** ¿Sigue bajándose algo? Para decirlo en un rincón sin tapar nada. */
    private static boolean actualizando() {
        return !cargando.isEmpty();
    }

    private void cargarPokemon(String m, int d) {
        // Request key "pokemon|singles|30" covers 30 days of singles; the result is stored under
        // "singles|30", without the prefix, and only in memory.
        String k = "pokemon|" + m + "|" + d;
        if (!cargando.contains(k)) {
            cargar(k, mod.api().rankingPokemon(d, m, "clan"), r -> pokemon.put(m + "|" + d, r));
        }
    }

    private void actualizar(boolean avisar) {
        // Nothing is requested until the account is linked.
        if (!mod.config().linked()) {
            return;
        }
        cargarYo();
        cargarJugadores(modo);
        // Pokémon stats are requested only while that view shows, for the current mode and period.
        if (vista == Vista.POKEMON) {
            cargarPokemon(modo, dias);
        }
        // Also refreshes the queue state used by the ranked card.
        Matchmaking.refresh();
        if (avisar) {
            avisar("Actualizando...");
        }
    }

    /** Aviso pasajero en el pie durante cinco segundos. */
    private void avisar(String texto) {
        aviso = texto;
        // piePagina compares this deadline with the clock on each frame, so the notice disappears
        // without a timer.
        avisoHasta = System.currentTimeMillis() + 5_000;
    }

    // ── Estado de la vista ───────────────────────────────────────────────────
    // Cambiar modo, vista o días vuelve arriba y baja lo que falte.

    private void cambiarModo(String m) {
        // Choosing the mode already shown does nothing, so the scroll is kept; a new mode goes
        // back to the top and fetches only tables not cached yet.
        if (!m.equals(modo)) {
            modo = m;
            scroll = 0;
            if (!jugadores.containsKey(m)) {
                cargarJugadores(m);
            }
            // The Pokémon table of the new mode is fetched only when that view is active;
            // otherwise cambiarVista fetches it on the switch.
            if (vista == Vista.POKEMON && !pokemon.containsKey(m + "|" + dias)) {
                cargarPokemon(m, dias);
            }
        }
    }

    private void cambiarVista(Vista v) {
        // Same pattern as cambiarModo: no change keeps the scroll, and entering POKEMON fetches
        // the current mode and period if missing.
        if (v != vista) {
            vista = v;
            scroll = 0;
            if (v == Vista.POKEMON && !pokemon.containsKey(modo + "|" + dias)) {
                cargarPokemon(modo, dias);
            }
        }
    }

    private void cambiarDias(int d) {
        // Loads regardless of the active view, since the period chips that call this are drawn
        // only in the Pokémon header.
        if (d != dias) {
            dias = d;
            scroll = 0;
            if (!pokemon.containsKey(modo + "|" + d)) {
                cargarPokemon(modo, d);
            }
        }
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // No se difumina el mundo.
    }

    @Override
    public void method_25394(class_332 escala, int mouseX, int mouseY, float partialTick) {
        // Zones and tooltip from the previous frame are dropped; everything clickable below
        // registers itself again.
        hits.clear();
        tooltip = null;
        // Velo sobre toda la pantalla y la ventana encima.
        escala.method_25294(0, 0, this.field_22789, this.field_22790, Tema.VELO);
        int[] marco = net.meltevia.farmers.ui.PestanasMod.marco(this.field_22789, this.field_22790);
        Marco.ventana(escala, marco[0], marco[1], marco[2], marco[3]);

        // Las carpetas de arriba son las modalidades.
        String[] nombres = new String[MODOS.length];
        for (int i = 0; i < MODOS.length; i++) {
            nombres[i] = Matchmaking.modeLabel(MODOS[i]);
        }
        // The same label array is passed twice together with a zero array; the selected folder is
        // the current mode's index in MODOS, and fin is handed on to PestanasMod.dibujar.
        int fin = Marco.pestanas(escala, this.field_22793, marco[0], marco[1], marco[2],
                nombres, nombres, new int[MODOS.length],
                java.util.Arrays.asList(MODOS).indexOf(modo), mouseX, mouseY);
        net.meltevia.farmers.ui.PestanasMod.dibujar(escala, this.field_22793, marco[0], marco[1], marco[2],
                fin, net.meltevia.farmers.ui.PestanasMod.Cual.RANKING, mouseX, mouseY);
        // El cursor en coordenadas del lienzo.
        int mx = (int) Math.floor(net.meltevia.farmers.ui.Lienzo.a(mouseX));
        int my = (int) Math.floor(net.meltevia.farmers.ui.Lienzo.a(mouseY));
        // Inner rectangle given to contenido as x, y, width and height.
        int[] in = net.meltevia.farmers.ui.Lienzo.interior(marco);
        net.meltevia.farmers.ui.Lienzo.empezar(escala);
        try {
            contenido(escala, in[0], in[1], in[2], in[3], mx, my);
        } catch (Throwable e) {
            // Que un fallo al pintar no deje la pantalla en negro: se registra y
            // se pinta todo lo demás.
            Dex.LOG.error("Error dibujando el ranking", e);
        } finally {
            // Reset even after an exception, so hover checks in the code after the content are not
            // limited to the last list band.
            this.clipY1 = Integer.MIN_VALUE;
            this.clipY2 = Integer.MAX_VALUE;
            net.meltevia.farmers.ui.Lienzo.terminar(escala);
        }
        Marco.marcaEsquina(escala, this.field_22793, this.field_22789, this.field_22790, marco[0], marco[1], marco[2], marco[3]);
        net.meltevia.farmers.ui.PestanasMod.dibujarAsa(escala, this.field_22793, marco[0], marco[1], marco[2], marco[3], mouseX, mouseY);

        // Drawn after the content and window extras so it lies on top, at the real mouse position.
        if (tooltip != null) {
            escala.method_51447(this.field_22793, tooltip, mouseX, mouseY);
        }
        // Va al ratón real, no a la coordenada del lienzo.
        net.meltevia.farmers.ui.PestanasMod.textoAyuda(escala, this.field_22793, mouseX, mouseY);
    }

    private void contenido(class_332 g, int x0, int y0, int w, int h, int mx, int my) {
        cabecera(g, x0, y0, w, mx, my);

        // Top edge of the footer: the inner bottom minus PIE.
        int pie = y0 + h - PIE;
        piePagina(g, x0, pie, w);

        // Locked or unlinked: only header and footer are drawn, with a waiting message centred in
        // the middle; the list is skipped.
        if (mod.locked() || !mod.config().linked()) {
            String t = "Comprobando tu acceso en portal-clan.example...";
            Ui.text(g, this.field_22793, t, x0 + (w - this.field_22793.method_1727(t)) / 2, y0 + h / 2 - 4, Ui.TEXT2);
            return;
        }

        int y = y0 + CAB + 6;
        // La barra de vistas va fija encima de la lista.
        y += barra(g, x0 + 8, y, w - 16, mx, my) + 6;

        // The list stops 5 pixels above the footer line.
        int abajo = pie - 5;
        // Si cabe, perfil y cola van en una columna a la izquierda de la tabla.
        if (w >= 470 && h >= 230) {
            // Left column is 38 % of the width clamped to 170..232; w = 500 gives 190, while w =
            // 700 gives 266 and is clamped to 232.
            int lw = Math.max(170, Math.min(232, w * 38 / 100));
            // perfil returns its bottom edge, so the queue card starts 6 pixels below it.
            int ly = perfil(g, x0 + 8, y, lw, mx, my) + 6;
            cola(g, x0 + 8, ly, lw, mx, my);
            int rx = x0 + 8 + lw + 8;
            int rw = x0 + w - 8 - rx;
            // In this layout the table header stays fixed above the list, and its height moves the
            // list top down.
            int top = y + cabeceraTabla(g, rx, y, rw, mx, my);
            // false keeps the cards out of the scrolled area.
            lista(g, rx, top, rw, abajo - top, mx, my, false);
        } else {
            // En ventanas estrechas todo va dentro de la lista desplazable.
            lista(g, x0 + 8, y, w - 16, abajo - y, mx, my, true);
        }
    }

    // ── Cabecera ─────────────────────────────────────────────────────────────

    private void cabecera(class_332 g, int x, int y, int w, int mx, int my) {
        // fin is where the title ends; the refresh indicator starts 8 pixels after it.
        int fin = Marco.cabecera(g, this.field_22793, x, y, w, CAB, "Ranking PvP · " + Matchmaking.modeLabel(modo));
        // The indicator appears only while something loads and there is already a profile or table
        // to show; a first empty load shows skeletons instead.
        if (actualizando() && (yo != null || jugadores.containsKey(modo))) {
            // Ya hay copia: el refresco solo se avisa.
            Ui.text(g, this.field_22793, "actualizando" + ".".repeat((int) ((System.currentTimeMillis() / 300) % 4)),
                    fin + 8, y + 8, Ui.TEXT3);
        }
        // Botones de acción alineados a la derecha, de derecha a izquierda.
        int s = 16;
        // Icons are 16-pixel squares centred in the CAB-high header, placed from the right edge
        // leftwards with 3-pixel gaps.
        int by = y + (CAB - s) / 2;
        int bx = x + w - 6 - s;
        icono(g, bx, by, s, mx, my, "Cerrar (Esc)", Pintor::iconoCerrar, this::method_25419);
        bx -= s + 3;
        // Opens Config.url() followed by "/ranking" through class_156.method_668().
        icono(g, bx, by, s, mx, my, "Ver el ranking en la web", Pintor::iconoExterno,
                () -> class_156.method_668().method_670(net.meltevia.farmers.Config.url() + "/ranking"));
        bx -= s + 3;
        icono(g, bx, by, s, mx, my, "Actualizar (R)", Pintor::iconoRecargar, () -> actualizar(true));
        bx -= s + 3;
        // Tamaño de la letra: A+ y A-.
        botonTamano(g, bx, by, 1, mx, my);
        bx -= s + 3;
        botonTamano(g, bx, by, -1, mx, my);
    }

    /** Botón cuadrado con icono; el borde y el icono se doran con el ratón encima. */
    private void icono(class_332 g, int x, int y, int s, int mx, int my, String ayuda, Dibujo dibujo, Runnable accion) {
        // For s = 16 the 8-pixel icon sits 4 pixels in from each side; the zone is registered
        // whether hovered or not.
        boolean hover = sobre(mx, my, x, y, s, s);
        Marco.redondo(g, x, y, x + s, y + s, hover ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + s - 1, y + s - 1, hover ? Marco.PESTANA_ENCIMA : 0xCC000000);
        dibujo.pintar(g, x + (s - 8) / 2, y + (s - 8) / 2, hover ? Marco.ORO : Ui.TEXT2);
        zona(x, y, s, s, accion);
        if (hover) {
            this.tooltip = Ui.wrap(this.field_22793, ayuda, 200);
        }
    }

    /** Botón de tamaño de letra: A+ y A-. En gris cuando ya no puede crecer o encoger. */
    private void botonTamano(class_332 g, int x, int y, int paso, int mx, int my) {
        int s = 16;
        boolean puede = Lienzo.puedeCambiar(paso);
        // A direction that cannot change shows no hover or tooltip, yet its zone is still
        // registered; cambiarTamano then announces only a real change.
        boolean hover = sobre(mx, my, x, y, s, s) && puede;
        Marco.redondo(g, x, y, x + s, y + s, hover ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + s - 1, y + s - 1, hover ? Marco.PESTANA_ENCIMA : 0xCC000000);
        Pintor.iconoTamano(g, x + 4, y + 5, paso > 0, !puede ? Ui.TEXT3 : hover ? Marco.ORO : Ui.TEXT2);
        zona(x, y, s, s, () -> cambiarTamano(paso));
        if (hover) {
            this.tooltip = Ui.wrap(this.field_22793, Lienzo.ayudaTamano(paso), 240);
        }
    }

    private void cambiarTamano(int paso) {
        // Only a change that Lienzo.cambiarTamano reports shows the new size name in the footer.
        if (Lienzo.cambiarTamano(paso)) {
            avisar("Tamaño de la letra: " + Lienzo.nombreTamano());
        }
    }

    /** Pestañas de vista; devuelve su altura para que la lista se acomode debajo. */
    private int barra(class_332 g, int x, int y, int w, int mx, int my) {
        // Tabs flow left to right, each as wide as its label plus 14, with 4-pixel gaps; the
        // active one gets a gold tint and a two-pixel gold underline at its bottom.
        int cx = x;
        for (Vista v : Vista.values()) {
            int cw = this.field_22793.method_1727(v.etiqueta) + 14;
            boolean act = v == vista;
            // The active tab never shows hover.
            boolean hover = !act && sobre(mx, my, cx, y, cw, 16);
            if (act || hover) {
                Ui.round(g, cx, y, cw, 16, act ? Ui.alpha(Marco.ORO, 34) : Ui.CARD2);
            }
            if (act) {
                g.method_25294(cx + 3, y + 14, cx + cw - 3, y + 16, Marco.ORO);
            }
            Ui.text(g, this.field_22793, v.etiqueta, cx + 7, y + 4, act ? Ui.TEXT : hover ? Ui.TEXT2 : Ui.TEXT3);
            zona(cx, y, cw, 16, () -> cambiarVista(v));
            cx += cw + 4;
        }
        String ayuda = "Tab: cambiar";
        // The "Tab" hint is drawn only if it fits at least 10 pixels right of the last tab.
        if (x + w - this.field_22793.method_1727(ayuda) > cx + 10) {
            Ui.right(g, this.field_22793, ayuda, x + w, y + 4, Ui.TEXT3);
        }
        g.method_25294(x, y + 17, x + w, y + 18, Ui.LINE);
        // Fixed height: 16 for the tabs, one spare row and the divider at y + 17.
        return 18;
    }

    private static String abreviatura(String m) {
        // Any value other than doubles and hardcore, singles included, maps to "IND".
        return "doubles".equals(m) ? "DOB" : "hardcore".equals(m) ? "HC" : "IND";
    }

    // ── Perfil y cola ────────────────────────────────────────────────────────

    /** Tarjeta del jugador: rango, MMR, puesto, progreso y récord. Devuelve su borde inferior. */
    private int perfil(class_332 g, int x, int y, int w, int mx, int my) {
        // Fixed 112-pixel card for both the loaded and loading cases, so the queue card below does
        // not jump.
        int h = 112;
        // No profile yet: the stored error for "yo" is shown if there is one, otherwise three
        // skeleton rows.
        if (yo == null) {
            String err = errores.get("yo");
            Ui.round(g, x, y, w, h, Ui.CARD2);
            Ui.text(g, this.field_22793, "TU RANGO", x + 8, y + 5, w - 16, Ui.TEXT3);
            if (err != null) {
                Ui.paragraph(g, this.field_22793, err, x + 8, y + 17, w - 16, Ui.RED);
            } else {
                esqueleto(g, x + 8, y + 18, w - 16, 3);
            }
            return y + h;
        }
        // Per-mode stats sit under the mode key inside the profile; missing fields fall back to
        // Bronce and 1000 MMR.
        JsonObject p = Json.obj(yo, modo);
        String rango = Json.str(p, "tier", "Bronce");
        int color = Ui.tierColor(rango);
        int mmrN = Json.integer(p, "mmr", 1000);
        // Seconds within a 100-second cycle, used to drive the pulse; the modulo keeps the float
        // small.
        float t = (System.currentTimeMillis() % 100_000) / 1000f;
        Ui.round(g, x, y, w, h, Ui.CARD2);
        // El borde va pintado de este mismo color; debajo, la luz del rango.
        g.method_25296(x + 1, y + 1, x + w - 1, y + h * 2 / 3, Ui.alpha(color, 68), Ui.alpha(color, 0));
        Ui.outline(g, x, y, w, h, Ui.alpha(color, 112));
        Ui.corners(g, x + 2, y + 2, w - 4, h - 4, 5, color);

        //  cara+emblema · nombre/rango · MMR · progreso · casillas V/D
        String nombre = Json.str(yo, "name", "");
        // Sine mapped from -1..1 to 0..1, which moves the halo alpha between 32 and 96.
        float pulso = (float) (Math.sin(t * 2.4) * .5 + .5);
        Ui.round(g, x + 5, y + 6, 36, 36, Ui.alpha(color, 32 + (int) (64 * pulso)));
        Ui.round(g, x + 8, y + 9, 30, 30, color);
        cara(g, nombre, x + 9, y + 10, 28);
        emblema(g, rango, x + 28, y + 28, 15);

        Ui.bold(g, this.field_22793, nombre.isEmpty() ? "Tú" : nombre, x + 46, y + 8, w - 54, Ui.TEXT);
        Ui.text(g, this.field_22793, rango + " · " + Matchmaking.modeLabel(modo), x + 46, y + 19, w - 54, color);

        // MMR a lo grande: es el número que de verdad importa.
        String mmr = String.valueOf(mmrN);
        // Scales by 1.5 around the translated origin; the "MMR" label after it is offset by the
        // width times 3 / 2 to match.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x + 46, y + 29, 0);
        g.method_51448().method_22905(1.5f, 1.5f, 1f);
        g.method_51433(this.field_22793, mmr, 0, 0, Ui.TEXT, true);
        g.method_51448().method_22909();
        Ui.text(g, this.field_22793, "MMR", x + 46 + this.field_22793.method_1727(mmr) * 3 / 2 + 3, y + 33, Ui.TEXT3);

        // A missing or JSON-null rank both read "Sin puesto"; the total counts the cached player
        // table of this mode and is 0 when none is cached.
        Integer puesto = p.has("rank") && !p.get("rank").isJsonNull() ? p.get("rank").getAsInt() : null;
        int total = Json.arr(jugadores.getOrDefault(modo, new JsonObject()), "players").size();
        // Places 1 to 3 use medal colours, others gold; rank 2 in a table of 40 reads "#2 de 40".
        Ui.right(g, this.field_22793, puesto == null ? "Sin puesto" : "#" + puesto + (total > 0 ? " de " + total : ""),
                x + w - 7, y + 33, puesto == null ? Ui.TEXT3 : puesto <= 3 ? medalla(puesto) : Marco.ORO);

        // Progreso hacia el siguiente rango, con los cortes de la cuenta.
        int[] c = cortes();
        // Four segments, one per tier: Bronce runs from 100 below the first cut (or lower if MMR
        // is lower) up to it, Diamante from the third cut to 100 above it (or higher). With cuts
        // 1050/1150/1250 and MMR 1200 the fills are 1, 1, 0.5 and 0.
        int[] desde = {Math.min(c[0] - 100, mmrN), c[0], c[1], c[2]};
        int[] hasta = {c[0], c[1], c[2], Math.max(c[2] + 100, mmrN)};
        int ly = y + 50;
        int lx = x + 8;
        int lw = w - 16;
        // Segment width leaves three 2-pixel gaps; the last segment takes the rounding remainder.
        int tw = (lw - 6) / 4;
        int marca = -1;
        for (int i = 0; i < 4; i++) {
            int sx = lx + i * (tw + 2);
            int sw = i == 3 ? lx + lw - sx : tw;
            int tc = Ui.tierColor(RANGOS[i]);
            // Max(1, ...) avoids dividing by zero when two cuts are equal; the fraction is clamped
            // to 0..1.
            float f = Math.max(0, Math.min(1, (float) (mmrN - desde[i]) / Math.max(1, hasta[i] - desde[i])));
            g.method_25294(sx, ly, sx + sw, ly + 5, Ui.alpha(tc, 48));
            if (f > 0) {
                int lleno = Math.round(sw * f);
                g.method_25296(sx, ly, sx + lleno, ly + 5, tc, Ui.mix(tc, 0xFF000000, .35f));
                g.method_25294(sx, ly, sx + lleno, ly + 1, Ui.alpha(0xFFFFFFFF, 85));
                // The arrow goes to the end of a partly filled segment, or of a full Diamante
                // segment; a later segment that qualifies overwrites an earlier one.
                if (f < 1 || i == 3) {
                    marca = sx + lleno;
                }
            }
            icono(g, sx + (sw - 10) / 2, ly + 7, 10, emblemaItem(RANGOS[i]));
        }
        // La flecha marca dónde estás.
        if (marca >= 0) {
            g.method_25294(marca - 2, ly - 4, marca + 3, ly - 3, Ui.TEXT);
            g.method_25294(marca - 1, ly - 3, marca + 2, ly - 2, Ui.TEXT);
            g.method_25294(marca, ly - 2, marca + 1, ly + 5, Ui.TEXT);
        }
        // nivel counts cuts reached: below 1050 gives 0, 1050..1149 gives 1, and 1250 or more
        // gives 3 with the default cuts.
        int nivel = 0;
        while (nivel < 3 && mmrN >= c[nivel]) {
            nivel++;
        }
        // With MMR 1200 and default cuts nivel is 2, so the text says 50 MMR are missing for
        // Diamante; at the top the peak_mmr field is shown instead.
        String falta = nivel < 3 ? "Te faltan " + (c[nivel] - mmrN) + " MMR para " + RANGOS[nivel + 1]
                : "Rango máximo · récord " + Json.integer(p, "peak_mmr", mmrN);
        Ui.text(g, this.field_22793, falta, x + 8, ly + 19, w - 16, nivel < 3 ? Ui.TEXT2 : color);

        // Récord en tres casillas.
        int v = Json.integer(p, "wins", 0);
        int d = Json.integer(p, "losses", 0);
        int cy = y + 82;
        // Three cells share w - 16 with two 2-pixel gaps; the third takes whatever remains after
        // the first two.
        int cw = (w - 16 - 4) / 3;
        casilla(g, x + 8, cy, cw, String.valueOf(v), "Victorias", 0xFF3DDC84);
        casilla(g, x + 8 + cw + 2, cy, cw, String.valueOf(d), "Derrotas", Ui.RED);
        // Win rate rounds 100 * v / (v + d), so 7 wins and 3 losses give 70 %; with no games a
        // dash is shown and no division happens.
        casilla(g, x + 8 + (cw + 2) * 2, cy, w - 16 - (cw + 2) * 2,
                v + d > 0 ? Math.round(100.0 * v / (v + d)) + "%" : "—", "Ganadas",
                v + d > 0 ? Ui.rateColor(100.0 * v / (v + d)) : Ui.TEXT3);
        return y + h;
    }

    /** Casilla del récord: cifra en grande y su etiqueta debajo. */
    private void casilla(class_332 g, int x, int y, int w, String cifra, String nombre, int color) {
        Ui.round(g, x, y, w, 24, Ui.CARD);
        g.method_25294(x + 3, y + 23, x + w - 3, y + 24, Ui.alpha(color, 160));
        Ui.text(g, this.field_22793, cifra, x + (w - this.field_22793.method_1727(cifra)) / 2, y + 3, color);
        // The label is fitted to w - 4 before it is centred under the number.
        String n = Ui.fit(this.field_22793, nombre, w - 4);
        Ui.text(g, this.field_22793, n, x + (w - this.field_22793.method_1727(n)) / 2, y + 13, Ui.TEXT3);
    }

    /** Tarjeta de la cola de clasificatorias; devuelve su borde inferior. */
    private int cola(class_332 g, int x, int y, int w, int mx, int my) {
        Matchmaking.State st = Matchmaking.state();
        // Left edge colour: green when matched, yellow while queued or in a proposal, gold
        // otherwise.
        int borde = st == Matchmaking.State.MATCHED ? 0xFF3DDC84
                : st == Matchmaking.State.QUEUED || st == Matchmaking.State.PROPOSAL ? Ui.YELLOW : Marco.ORO;
        // Texto principal y línea secundaria según el estado de la cola.
        String texto;
        String sub = null;
        int subColor = Ui.TEXT3;
        switch (st) {
            case QUEUED -> {
                // Zero to three dots, stepping every 400 ms.
                String puntos = ".".repeat((int) ((System.currentTimeMillis() / 400) % 4));
                texto = "Buscando rival en " + Matchmaking.modeLabel(Matchmaking.mode())
                        + (Matchmaking.tier().isEmpty() ? "" : " · rango " + Matchmaking.tier()) + puntos;
                // widenIn below 0 means only same-tier rivals, above 0 is the countdown in seconds
                // until the next tier joins, and 0 means it already has; a pending offer overrides
                // all three.
                int wi = Matchmaking.widenIn();
                sub = Matchmaking.offerPending() ? "Ofreciendo partida a un rival de rango más bajo..."
                        : wi < 0 ? Matchmaking.queueSize() + " buscando · solo rivales de tu rango"
                        : wi > 0 ? Matchmaking.queueSize() + " buscando · en " + reloj(wi) + " también el rango de al lado"
                        : Matchmaking.queueSize() + " buscando · tu rango y el de al lado";
            }
            case PROPOSAL -> {
                texto = "Nadie de tu rango (" + Matchmaking.tier() + "). ¿Juegas contra " + Matchmaking.opponentName() + "?";
                sub = "Rango " + Matchmaking.opponentTier() + " · MMR " + Matchmaking.opponentMmr();
                subColor = Ui.tierColor(Matchmaking.opponentTier());
            }
            case MATCHED -> {
                texto = "Tu rival: " + Matchmaking.opponentName()
                        + (Matchmaking.opponentTier().isEmpty() ? "" : " · " + Matchmaking.opponentTier())
                        + " · MMR " + Matchmaking.opponentMmr();
                sub = "Rétalo a una batalla " + Matchmaking.battleLabel(Matchmaking.mode())
                        + ". Quedan " + reloj(Matchmaking.secondsLeft()) + ". Al terminar se cuenta sola.";
                subColor = Ui.YELLOW;
            }
            default -> {
                // IDLE and any other state land here; the hardcore note is added only for that
                // mode.
                texto = "Te toca un rival al azar de tu rango. Solo estas batallas suman o restan MMR.";
                if ("hardcore".equals(modo)) {
                    sub = "Hardcore: individual sin legendarios (lista con /dex hardcore).";
                    subColor = Ui.YELLOW;
                }
            }
        }
        // Heights are measured before drawing so the card background is painted at its final size
        // first.
        int altoTexto = Ui.paragraphHeight(this.field_22793, texto, w - 14);
        int altoSub = sub == null ? 0 : Ui.paragraphHeight(this.field_22793, sub, w - 14) + 2;
        int hoy = hoy(modo);
        // The daily count line appears only while idle and when hoy gives 0 or more.
        boolean conHoy = st == Matchmaking.State.IDLE && hoy >= 0;
        // Título, textos, botón y, si toca, la barra de la propuesta y la línea de hoy.
        int h = 16 + altoTexto + altoSub + 4 + 16
                + (st == Matchmaking.State.PROPOSAL ? 6 : 0) + (conHoy ? 12 : 0) + 6;
        // Height adds the 16 title rows, the text, the optional sub line with its 2-pixel gap, 4
        // spacing, the 16 button, 6 for the proposal bar, 12 for the daily line and 6 padding.
        Ui.round(g, x, y, w, h, Ui.CARD2);
        g.method_25294(x, y, x + 2, y + h, borde);

        Ui.bold(g, this.field_22793, "PARTIDA CLASIFICATORIA", x + 8, y + 5, w - 16, borde);
        int ty = y + 16;
        Ui.paragraph(g, this.field_22793, texto, x + 8, ty, w - 14, st == Matchmaking.State.IDLE ? Ui.TEXT2 : Ui.TEXT);
        ty += altoTexto;
        if (sub != null) {
            Ui.paragraph(g, this.field_22793, sub, x + 8, ty + 2, w - 14, subColor);
            ty += altoSub;
        }
        ty += 4;
        int bw = w - 14;
        // While the queue reports busy, the action labels in the proposal and idle cases become
        // "...".
        boolean ocupado = Matchmaking.busy();
        switch (st) {
            case QUEUED -> boton(g, "Cancelar búsqueda", x + 7, ty, bw, 16, mx, my, Estilo.NORMAL, Matchmaking::cancel);
            case PROPOSAL -> {
                long s = Matchmaking.proposalSecondsLeft();
                // The countdown bar fills s / 30, capped at 1, so 15 seconds left show half.
                Ui.bar(g, x + 7, ty, bw, 3, Math.min(1, s / 30f), Ui.YELLOW);
                ty += 6;
                // The two buttons split the width with a 3-pixel gap; the right one takes the odd
                // pixel.
                int mitad = (bw - 3) / 2;
                boton(g, ocupado ? "..." : "Aceptar · " + s + " s", x + 7, ty, mitad, 16, mx, my, Estilo.PRINCIPAL, Matchmaking::accept);
                boton(g, ocupado ? "..." : "Rechazar", x + 7 + mitad + 3, ty, bw - mitad - 3, 16, mx, my, Estilo.NORMAL, Matchmaking::decline);
            }
            case MATCHED -> boton(g, "Actualizar", x + 7, ty, bw, 16, mx, my, Estilo.NORMAL, Matchmaking::refresh);
            case IDLE -> boton(g, ocupado ? "..." : "BUSCAR PARTIDA · " + Matchmaking.modeLabel(modo).toUpperCase(java.util.Locale.ROOT),
                    x + 7, ty, bw, 16, mx, my, Estilo.PRINCIPAL, () -> Matchmaking.search(modo));
            default -> {
            }
        }
        ty += 16;
        if (conHoy) {
            // Clasificatorias jugadas hoy frente al límite diario.
            Ui.text(g, this.field_22793, "Hoy: " + hoy + " de " + Matchmaking.rankedLimit()
                    + " clasificatorias en " + Matchmaking.modeLabel(modo), x + 8, ty + 4, w - 14, Ui.TEXT3);
        }
        // The returned edge includes a 4-pixel gap and any queue error paragraph under the card.
        y += h + 4;
        // El error de la cola, si lo hay, debajo de la tarjeta.
        if (Matchmaking.error() != null) {
            y += Ui.paragraph(g, this.field_22793, Matchmaking.error(), x + 2, y, w - 4, Ui.RED) + 4;
        }
        return y;
    }

    /** Clasificatorias jugadas hoy en este modo. */
    private static int hoy(String m) {
        // Any mode other than doubles and hardcore reads the singles count.
        return "doubles".equals(m) ? Matchmaking.rankedTodayDoubles()
                : "hardcore".equals(m) ? Matchmaking.rankedTodayHardcore()
                        : Matchmaking.rankedToday();
    }

    private static String reloj(long segundos) {
        // Minutes without padding and seconds with two digits: 125 gives "2:05".
        return segundos / 60 + ":" + String.format(java.util.Locale.ROOT, "%02d", segundos % 60);
    }

    // ── Cabecera de columnas ─────────────────────────────────────────────────

    /** Cabecera de la tabla de la vista actual; devuelve su altura. */
    private int cabeceraTabla(class_332 g, int x, int y, int w, int mx, int my) {
        return switch (vista) {
            case JUGADORES -> {
                Ui.round(g, x, y, w, 18, Ui.CARD2);
                Ui.text(g, this.field_22793, "CLASIFICACIÓN · " + Matchmaking.modeLabel(modo), x + 6, y + 5, w - 55, Ui.TEXT2);
                Ui.right(g, this.field_22793, "MMR", x + w - 8, y + 5, Ui.YELLOW);
                // The returned value is the height reserved for the header: 20 for the player
                // table.
                yield 20;
            }
            case POKEMON -> {
                int cx = x;
                // Period chips in the order all time, 30 and 7 days; each registers a zone that
                // calls cambiarDias with its value.
                for (int d : new int[]{0, 30, 7}) {
                    String etq = d == 0 ? "Siempre" : d + " días";
                    int cw = this.field_22793.method_1727(etq) + 10;
                    boolean act = d == dias;
                    boolean hover = !act && sobre(mx, my, cx, y, cw, 13);
                    Ui.round(g, cx, y, cw, 13, act ? Ui.CARD3 : hover ? Ui.CARD2 : Ui.CARD);
                    if (act) {
                        g.method_25294(cx + 2, y + 12, cx + cw - 2, y + 13, Marco.ORO);
                    }
                    Ui.text(g, this.field_22793, etq, cx + 5, y + 3, act ? Ui.TEXT : Ui.TEXT3);
                    zona(cx, y, cw, 13, () -> cambiarDias(d));
                    cx += cw + 2;
                }
                // The battle count shows only once data is loaded and if it fits 6 pixels right of
                // the chips.
                JsonObject datos = pokemon.get(modo + "|" + dias);
                if (datos != null) {
                    String b = Json.integer(datos, "battles", 0) + " batallas confirmadas";
                    if (x + w - this.field_22793.method_1727(b) > cx + 6) {
                        Ui.right(g, this.field_22793, b, x + w - 2, y + 3, Ui.TEXT3);
                    }
                }
                int y2 = y + 16;
                Ui.round(g, x, y2, w, 13, Ui.CARD2);
                Ui.text(g, this.field_22793, "#", x + 5, y2 + 3, Ui.TEXT3);
                Ui.text(g, this.field_22793, "POKÉMON", x + 26, y2 + 3, Ui.TEXT3);
                Ui.right(g, this.field_22793, "USO", x + w - 46, y2 + 3, Ui.TEXT3);
                Ui.right(g, this.field_22793, "VICT.", x + w - 6, y2 + 3, Ui.TEXT3);
                // Chips are 13 high, the column header starts 16 down and is 13 high, so 30 leaves
                // one spare row.
                yield 30;
            }
            // The help view has no fixed header.
            case AYUDA -> 0;
        };
    }

    /** Posiciones de las columnas de la tabla de jugadores, medidas desde la derecha. */
    private static int[] columnasJugadores(int x, int w) {
        // Measured from the right edge: x = 0 and w = 300 give the name at 26, tier at 134, wins
        // and losses at 230, percent at 260 and MMR at 294.
        int mmr = x + w - 6;
        int pct = mmr - 34;
        int vd = pct - 30;
        int rango = vd - 46 - 50;
        return new int[]{x + 26, rango, vd, pct, mmr};
    }

    // ── La lista única desplazable ───────────────────────────────────────────

    /**
     * Contenido de la vista (y, si toca, perfil, cola y cabecera) bajo un solo
     * desplazamiento, recortado al panel.
     *
     * @param conTarjetas true cuando perfil y cola van dentro de la lista.
     */
    private void lista(class_332 g, int x, int top, int w, int h, int mx, int my, boolean conTarjetas) {
        // The viewport is kept for later mouse events; its height is at least 20.
        this.vx = x;
        this.vy = top;
        this.vw = w;
        this.vh = Math.max(20, h);
        // El fondo del panel queda fijo.
        Ui.round(g, x, top, w, this.vh, Ui.CARD);

        // max comes from last frame's content height: 500 of content in a 300 view allows 204 of
        // scroll.
        int max = Math.max(0, this.altoContenido - this.vh + 4);
        // This clamp bounds the wheel and arrow-key changes, which do not limit scroll themselves.
        this.scroll = Math.max(0, Math.min(this.scroll, max));
        // Content leaves 9 pixels on the right when a scrollbar shows, otherwise 4.
        int iw = w - (max > 0 ? 9 : 4);

        // Content starts 2 pixels below the top, moved up by the scroll offset.
        int inicio = top + 2 - (int) this.scroll;
        int y = inicio;

        // Lienzo.recortar and g.method_44380 bracket the clipped drawing, and the band is set
        // alongside so hover and zones match what is visible.
        Lienzo.recortar(g, x, top, x + w, top + this.vh);
        this.clipY1 = top;
        this.clipY2 = top + this.vh;
        try {
            // The inner catch turns a failure in one view into a red message inside the list; its
            // height still counts toward the content.
            try {
                if (conTarjetas) {
                    y = perfil(g, x + 2, y + 2, iw - 2, mx, my) + 6;
                    y = cola(g, x + 2, y, iw - 2, mx, my) + 2;
                    y += cabeceraTabla(g, x + 2, y, iw - 2, mx, my);
                }
                int lx = conTarjetas ? x + 2 : x;
                int lw = conTarjetas ? iw - 2 : iw;
                switch (vista) {
                    case JUGADORES -> y = filasJugadores(g, lx, y, lw, mx, my);
                    case POKEMON -> y = filasPokemon(g, lx, y, lw, mx, my);
                    case AYUDA -> y = ayuda(g, lx + 4, y + 4, lw - 8, mx, my);
                }
            } catch (Throwable e) {
                // Un fallo al pintar se registra y se avisa dentro de la ventana.
                Dex.LOG.error("Error dibujando la lista del ranking", e);
                y += Ui.paragraph(g, this.field_22793,
                        "Algo falló al mostrar esta lista: " + e.getClass().getSimpleName(), x + 6, y + 4, w - 12, Ui.RED)
                        + 8;
            }
        } finally {
            g.method_44380();
            this.clipY1 = Integer.MIN_VALUE;
            this.clipY2 = Integer.MAX_VALUE;
        }
        // Measured height for the next frame, so a change in content length reaches the clamp and
        // scrollbar one frame later.
        this.altoContenido = y - inicio;

        if (max > 0) {
            int track = x + w - 4;
            g.method_25294(track, top + 2, track + 2, top + this.vh - 2, Ui.CARD3);
            // Thumb height is proportional to view over content, at least 12: a 300 view with 500
            // of content gives 176.
            int alto = Math.max(12, (this.vh - 4) * this.vh / Math.max(this.vh, this.altoContenido + 4));
            // The thumb moves along the free part of the track in proportion to scroll / max.
            int pos = top + 2 + (int) ((this.vh - 4 - alto) * (this.scroll / max));
            g.method_25294(track, pos, track + 2, pos + alto, this.arrastrandoBarra ? Marco.ORO_OSCURO : Marco.ORO);
        }
    }

    /**
     * Shows the error with a retry button only when the key failed and is not loading again;
     * otherwise draws six skeleton rows and reserves 8 + 84 pixels.
     */
    private int estado(class_332 g, String clave, int x, int y, int w, int mx, int my, Runnable reintentar) {
        String err = errores.get(clave);
        if (err != null && !cargando.contains(clave)) {
            y += Ui.paragraph(g, this.field_22793, err, x + 6, y + 6, w - 12, Ui.RED) + 10;
            boton(g, "Reintentar", x + 6, y, 80, 15, mx, my, Estilo.PRINCIPAL, reintentar);
            return y + 22;
        }
        esqueleto(g, x + 6, y + 8, w - 12, 6);
        return y + 8 + 12 * 7;
    }

    private int filasJugadores(class_332 g, int x, int y, int w, int mx, int my) {
        // No table yet for this mode: estado shows either the error with retry or the skeleton.
        JsonObject datos = jugadores.get(modo);
        if (datos == null) {
            return estado(g, "jugadores|" + modo, x, y, w, mx, my, () -> cargarJugadores(modo));
        }
        List<JsonObject> lista = Json.objects(Json.arr(datos, "players"));
        if (lista.isEmpty()) {
            // An empty table gets a card with a ball icon and an invitation instead of the podium.
            Ui.round(g, x + 4, y + 4, w - 8, 60, Ui.CARD2);
            icono(g, x + (w - 24) / 2, y + 10, 24, item("cobblemon:poke_ball", class_1802.field_8251));
            String t = "Todavía nadie ha jugado clasificatorias en " + Matchmaking.modeLabel(modo) + ". ¡Sé el primero!";
            return y + 38 + Ui.paragraph(g, this.field_22793, t, x + 10, y + 38, w - 20, Ui.TEXT2) + 10;
        }
        // Lo mío se resalta por uuid.
        String miUuid = yo == null ? "" : Json.str(yo, "uuid", "");
        // Podio con los tres primeros encima de la tabla.
        y = podio(g, lista, x, y, w, mx, my, miUuid);
        // Cabecera de columnas.
        Ui.text(g, this.field_22793, "#", x + 6, y + 2, Ui.TEXT3);
        Ui.text(g, this.field_22793, "JUGADOR", x + 44, y + 2, Ui.TEXT3);
        Ui.right(g, this.field_22793, "MMR", x + w - 8, y + 2, Ui.TEXT3);
        y += 12;
        int i = 0;
        for (JsonObject pl : lista) {
            // Rows outside the band are not drawn but still move y, so the measured height stays
            // right.
            if (y + FILA > this.clipY1 && y < this.clipY2) {
                fila(g, pl, i, x, y, w, mx, my, miUuid);
            }
            y += FILA + 2;
            i++;
        }
        return y + 4;
    }

    /** El podio #1·#2·#3 grande arriba de la lista de Jugadores. */
    private int podio(class_332 g, List<JsonObject> lista, int x, int y, int w, int mx, int my, String miUuid) {
        // Called only with a non-empty list, so n is 1, 2 or 3; each step is up to 110 wide.
        int n = Math.min(3, lista.size());
        int ancho = Math.min(110, (w - 12) / 3);
        int cx = x + w / 2;
        // Orden visual 2º·1º·3º; si solo hay uno, él se sienta solo.
        int[] orden = n == 1 ? new int[]{0} : n == 2 ? new int[]{1, 0} : new int[]{1, 0, 2};
        // Step heights by place: first 32, second 22, third 14.
        int[] escalon = {32, 22, 14};
        int base = y + PODIO;
        // Fondo de celebración: degradado dorado desde abajo, rayos de luz y chispas.
        float t = (System.currentTimeMillis() % 100_000) / 1000f;
        int oro = medalla(1);
        // Gold wash from transparent at the top to faint at the podium baseline.
        g.method_25296(x + 1, y + 1, x + w - 1, base, Ui.alpha(oro, 0), Ui.alpha(oro, 28));
        // Rayos de luz por el centro, más tenues hacia los lados.
        for (int k = -3; k <= 3; k++) {
            // Seven rays at k = -3..3, 13 pixels apart; width falls from 6 at the centre to 3 at
            // the edges and alpha fades with the distance.
            int rx = cx + k * 13 - 3;
            int rw = 6 - Math.abs(k);
            float brillo = (float) (Math.sin(t * 1.6 + k * 1.3) * .5 + .5);
            int a = (int) ((24 + 40 * brillo) * (1 - Math.abs(k) / 4.5f));
            g.method_25296(rx, y + 2, rx + rw, base - escalon[0], Ui.alpha(oro, 0), Ui.alpha(oro, a));
        }
        // Chispas a intervalos distintos por posición (pura matemática: sin RNG).
        for (int k = 0; k < 16; k++) {
            // Spark positions depend only on k, so each spark stays in place from frame to frame
            // within the width and a 70-pixel band.
            int sx = x + 8 + Math.floorMod(k * 7919 + 13, Math.max(1, w - 16));
            int sy = y + 4 + Math.floorMod(k * 104729 + 7, Math.max(1, 70));
            float b = (float) Math.sin(t * (1.2 + (k % 5) * .35) + k);
            // A spark shows only while its sine is above 0.35, with alpha scaled from 0 up to 192;
            // above 0.8 it grows into a small cross.
            if (b > .35f) {
                int col = Ui.alpha(k % 3 == 0 ? 0xFFFFFFFF : oro, (int) (192 * ((b - .35f) / .65f)));
                g.method_25294(sx, sy, sx + 1, sy + 1, col);
                if (b > .8f) {
                    g.method_25294(sx - 1, sy, sx + 2, sy + 1, col);
                    g.method_25294(sx, sy - 1, sx + 1, sy + 2, col);
                }
            }
        }
        g.method_25294(x + 6, base, x + w - 6, base + 1, Ui.alpha(oro, 96));
        for (int k = 0; k < orden.length; k++) {
            int puesto = orden[k];
            JsonObject pl = lista.get(puesto);
            // Centres the row of steps: three steps of 110 with 4-pixel gaps make 338, so the
            // first begins 169 left of the centre.
            int px = cx - (orden.length * ancho + (orden.length - 1) * 4) / 2 + k * (ancho + 4);
            int color = medalla(puesto + 1);
            // orden holds list indices, so puesto is zero-based here and place numbers add one.
            int alto = escalon[puesto];
            // El escalón con su brillo de metal.
            g.method_25296(px, base - alto, px + ancho, base, Ui.alpha(color, 128), Ui.alpha(color, 38));
            g.method_25294(px, base - alto, px + ancho, base - alto + 1, color);
            g.method_25294(px, base - alto + 1, px + ancho, base - alto + 2, Ui.alpha(0xFFFFFFFF, 64));
            g.method_25294(px, base - alto, px + 1, base, Ui.alpha(0xFF000000, 80));
            g.method_25294(px + ancho - 1, base - alto, px + ancho, base, Ui.alpha(0xFF000000, 80));
            // El número del puesto, a doble tamaño y algo aclarado.
            String num = String.valueOf(puesto + 1);
            g.method_51448().method_22903();
            // Shifting by the full text width centres the digit once the 2x scale doubles it.
            g.method_51448().method_46416(px + ancho / 2f - this.field_22793.method_1727(num), base - alto + (alto - 16) / 2f + 1, 0);
            g.method_51448().method_22905(2f, 2f, 1f);
            g.method_51433(this.field_22793, num, 0, 0, Ui.mix(color, 0xFFFFFFFF, .25f), true);
            g.method_51448().method_22909();
            // La cara sobre el escalón; el primero lleva un halo que late y un
            // objeto flotando encima.
            int cara = puesto == 0 ? 26 : 20;
            // The face sits 22 pixels above the step, leaving room for the name at +3 and the MMR
            // at +12 below the face.
            int fy = base - alto - cara - 22;
            int fx = px + (ancho - cara) / 2;
            float pulso = puesto == 0 ? (float) (Math.sin(t * 3) * .5 + .5) : .4f;
            Ui.round(g, fx - 4, fy - 4, cara + 8, cara + 8, Ui.alpha(color, 24 + (int) (56 * pulso)));
            if (puesto == 0) {
                // The first place's floating item bobs up and down by 1.5 pixels.
                float flota = (float) Math.sin(t * 2.2) * 1.5f;
                g.method_51448().method_22903();
                g.method_51448().method_46416(0, flota, 0);
                icono(g, fx + (cara - 16) / 2, fy - 15, 16, new class_1799(class_1802.field_8862));
                g.method_51448().method_22909();
            }
            Ui.round(g, fx - 1, fy - 1, cara + 2, cara + 2, color);
            cara(g, Json.str(pl, "name", ""), fx, fy, cara);
            emblema(g, Json.str(pl, "tier", ""), fx + cara - 7, fy + cara - 7, 10);
            // The player's own entry on the podium is drawn with a gold name, matched by uuid.
            boolean mio = miUuid.equals(Json.str(pl, "uuid", ""));
            String nombre = Ui.fit(this.field_22793, Json.str(pl, "name", "?"), ancho - 2);
            g.method_51433(this.field_22793, nombre, px + (ancho - this.field_22793.method_1727(nombre)) / 2, fy + cara + 3,
                    mio ? Marco.ORO : Ui.TEXT, true);
            String mmr = Json.integer(pl, "mmr", 0) + " MMR";
            Ui.text(g, this.field_22793, mmr, px + (ancho - this.field_22793.method_1727(mmr)) / 2, fy + cara + 12, color);
            // The hover area runs from 12 above the face down to the baseline.
            if (sobre(mx, my, px, fy - 12, ancho, base - fy + 12)) {
                this.tooltip = ficha(pl);
            }
        }
        return base + 6;
    }

    private void fila(class_332 g, JsonObject pl, int i, int x, int y, int w, int mx, int my, String miUuid) {
        boolean mio = miUuid.equals(Json.str(pl, "uuid", ""));
        boolean hover = sobre(mx, my, x, y, w, FILA);
        // Falls back to list position plus one when the rank field is missing.
        int puesto = Json.integer(pl, "rank", i + 1);
        String rango = Json.str(pl, "tier", "");
        int color = Ui.tierColor(rango);
        // Los tres primeros se bañan de su metal sin aplastar el contenido.
        Ui.round(g, x, y, w, FILA, hover ? Ui.CARD3 : (i % 2 == 0 ? Ui.CARD2 : Ui.CARD));
        if (puesto <= 3) {
            degradadoLado(g, x + 2, y, x + w / 2, y + FILA, Ui.alpha(medalla(puesto), 48));
        }
        if (mio) {
            Ui.round(g, x, y, w, FILA, Ui.alpha(Marco.ORO, 34));
            Ui.outline(g, x, y, w, FILA, Marco.ORO);
        }
        // Left edge uses the medal colour for the top three and the tier colour for the rest.
        g.method_25294(x, y, x + 2, y + FILA, puesto <= 3 ? medalla(puesto) : color);
        String num = String.valueOf(puesto);
        Ui.text(g, this.field_22793, num, x + 6 + (14 - this.field_22793.method_1727(num)) / 2, y + 9,
                puesto <= 3 ? medalla(puesto) : Ui.TEXT3);

        cara(g, Json.str(pl, "name", ""), x + 24, y + 5, 16);
        emblema(g, rango, x + 33, y + 14, 9);

        int v = Json.integer(pl, "wins", 0);
        int d = Json.integer(pl, "losses", 0);
        String titulo = Json.str(pl, "titulo_cosmetico", "");
        String mmr = String.valueOf(Json.integer(pl, "mmr", 0));
        // derecha leaves at least 24 pixels for the MMR column.
        int derecha = x + w - 8 - Math.max(this.field_22793.method_1727(mmr), 24);
        // Mini barra de victorias y derrotas justo antes del MMR, si cabe.
        int barraW = Math.min(60, Math.max(0, derecha - x - 160));
        // Text width runs from x + 44 to 6 pixels before the bar, or before the MMR if there is no
        // bar.
        int texto = derecha - 6 - (barraW > 0 ? barraW + 6 : 0) - (x + 44);
        Ui.text(g, this.field_22793, Json.str(pl, "name", "?") + (mio ? " · tú" : ""), x + 44, y + 4, texto, mio ? Marco.ORO : Ui.TEXT);
        String linea = rango + " · " + v + "V " + d + "D" + (titulo.isEmpty() ? "" : " · " + titulo);
        Ui.text(g, this.field_22793, linea, x + 44, y + 15, texto, titulo.isEmpty() ? Ui.TEXT3 : Ui.alpha(Ui.YELLOW, 192));
        if (barraW > 0 && v + d > 0) {
            int bx = derecha - 6 - barraW;
            // The green share rounds barraW * v / (v + d): 40 wide with 3 wins and 1 loss gives
            // 30.
            int verde = Math.round((float) (barraW * v) / (v + d));
            g.method_25294(bx, y + 11, bx + verde, y + 14, 0xFF3DDC84);
            g.method_25294(bx + verde, y + 11, bx + barraW, y + 14, Ui.alpha(Ui.RED, 176));
        }
        Ui.right(g, this.field_22793, mmr, x + w - 8, y + 9, puesto <= 3 ? medalla(puesto) : mio ? Marco.ORO : Ui.TEXT);

        if (hover) {
            this.tooltip = ficha(pl);
        }
    }

    /** Fundido lateral para dar a los tres primeros más presencia. */
    private static void degradadoLado(class_332 g, int x1, int y1, int x2, int y2, int color) {
        // Alpha falls linearly from the colour's own alpha to 0 across 3-pixel strips.
        int a0 = color >>> 24;
        // Trozos verticales: el degradado de la interfaz solo va de arriba abajo.
        int paso = 3;
        for (int xx = x1; xx < x2; xx += paso) {
            float f = 1 - (float) (xx - x1) / Math.max(1, x2 - x1);
            g.method_25294(xx, y1, Math.min(x2, xx + paso), y2, Ui.alpha(color, (int) (a0 * f)));
        }
    }

    /** Líneas de la ficha flotante de un jugador. */
    private List<class_5481> ficha(JsonObject pl) {
        String rango = Json.str(pl, "tier", "");
        int v = Json.integer(pl, "wins", 0);
        int d = Json.integer(pl, "losses", 0);
        double pct = Json.number(pl, "win_rate", 0);
        String tituloCosmetico = Json.str(pl, "titulo_cosmetico", "");
        java.util.List<class_5481> t = new java.util.ArrayList<>();
        // The first line is the name in bold.
        t.add(class_2561.method_43470(Json.str(pl, "name", "?")).method_27694(s -> s.method_10982(true)).method_30937());
        t.addAll(Ui.wrap(this.field_22793, "Rango " + (rango.isEmpty() ? "—" : rango) + " · MMR "
                + Json.integer(pl, "mmr", 0) + " · récord " + Json.integer(pl, "peak_mmr", 0), 240));
        // win_rate is shown rounded to a whole percent, 0 when missing.
        t.addAll(Ui.wrap(this.field_22793, v + " victorias · " + d + " derrotas (" + String.format(java.util.Locale.ROOT, "%.0f", pct) + "%)", 240));
        if (!tituloCosmetico.isEmpty()) {
            t.addAll(Ui.wrap(this.field_22793, "Título: " + tituloCosmetico, 240));
        }
        for (com.google.gson.JsonElement insignia : Json.arr(pl, "insignias")) {
            // Badge ids without an entry in TarjetaPerfil.NOMBRES show a generic label.
            String nombre = net.meltevia.tienda.TarjetaPerfil.NOMBRES.getOrDefault(insignia.getAsString(), "Insignia del clan");
            t.addAll(Ui.wrap(this.field_22793, "Insignia: " + nombre, 240));
        }
        java.util.List<String> favs = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement f : Json.arr(pl, "favorites")) {
            favs.add(Text.species(f.getAsString()));
        }
        if (!favs.isEmpty()) {
            t.addAll(Ui.wrap(this.field_22793, "Favoritos: " + String.join(", ", favs), 240));
        }
        return t;
    }

    // ── Pokémon ──────────────────────────────────────────────────────────────

    /** Los rangos en orden, de menor a mayor. */
    private static final String[] RANGOS = {"Bronce", "Plata", "Oro", "Diamante"};

    /** Bolas de los tres primeros puestos de Pokémon, con su reserva si falta el mod. */
    private static final class_1799[] BALLS = {
        item("cobblemon:master_ball", class_1802.field_8137),
        item("cobblemon:ultra_ball", class_1802.field_8449),
        item("cobblemon:great_ball", class_1802.field_8634),
    };

    /** Cortes de MMR entre rangos: los de la cuenta si llegaron, si no los de serie. */
    private static int[] cortes() {
        // Defaults 1050, 1150 and 1250; up to three values from tier_cuts replace them in order,
        // so a list of two keeps the third default.
        int[] c = {1050, 1150, 1250};
        if (yo != null) {
            java.util.List<com.google.gson.JsonElement> l = new java.util.ArrayList<>();
            Json.arr(yo, "tier_cuts").forEach(l::add);
            for (int i = 0; i < Math.min(3, l.size()); i++) {
                c[i] = l.get(i).getAsInt();
            }
        }
        return c;
    }

    /** Oro, plata y bronce para los tres primeros puestos. */
    private static int medalla(int puesto) {
        // Any place other than 1 or 2 gets the bronze colour.
        return puesto == 1 ? 0xFFFFD166 : puesto == 2 ? 0xFFC9D1E0 : 0xFFE0A26E;
    }

    /** El objeto que representa cada rango. */
    private static class_1799 emblemaItem(String rango) {
        // Bronce and any unknown name share the default item.
        class_1792 it = switch (rango) {
            case "Plata" ->
                class_1802.field_8620;
            case "Oro" ->
                class_1802.field_8695;
            case "Diamante" ->
                class_1802.field_8477;
            default ->
                class_1802.field_27022;
        };
        return new class_1799(it);
    }

    private void emblema(class_332 g, String rango, int x, int y, int tam) {
        // A null or empty tier draws nothing.
        if (rango == null || rango.isEmpty()) {
            return;
        }
        icono(g, x, y, tam, emblemaItem(rango));
    }

    /** Un objeto al tamaño que se pida. */
    private static void icono(class_332 g, int x, int y, int tam, class_1799 st) {
        // Scales by tam / 16 around x, y, so 12 gives 0.75; push and pop keep the scale from
        // leaking into later drawing.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        float e = tam / 16f;
        g.method_51448().method_22905(e, e, 1f);
        g.method_51427(st, 0, 0);
        g.method_51448().method_22909();
    }

    /** El objeto del id dado, o la reserva si no está registrado. */
    private static class_1799 item(String id, class_1792 reserva) {
        // When the registry yields class_1802.field_8162 for the id, the fallback item is used
        // instead.
        class_1792 it = (class_1792) class_7923.field_41178.method_10223(class_2960.method_60654(id));
        return new class_1799(it == class_1802.field_8162 ? reserva : it);
    }

    /** La cara del jugador vía PlayerFaces; fondo liso si no hay nombre. */
    private static void cara(class_332 g, String nombre, int x, int y, int tam) {
        // Without a name a plain CARD3 square fills the face area.
        if (nombre == null || nombre.isEmpty()) {
            g.method_25294(x, y, x + tam, y + tam, Ui.CARD3);
            return;
        }
        class_7532.method_52722(g, PlayerFaces.get(nombre), x, y, tam);
    }

    /** Filas grises que laten mientras llegan los datos, en vez de la palabra "Cargando". */
    private void esqueleto(class_332 g, int x, int y, int w, int filas) {
        // The pulse mixes up to 60 % toward LINE2; odd rows are two-thirds wide, and rows are 8
        // tall on a 14-pixel pitch.
        float t = (float) (Math.sin(System.currentTimeMillis() / 250.0) * .5 + .5);
        int c = Ui.mix(Ui.CARD3, Ui.LINE2, t * .6f);
        for (int i = 0; i < filas; i++) {
            int ancho = i % 2 == 0 ? w : w * 2 / 3;
            Ui.round(g, x, y + i * 14, ancho, 8, c);
        }
    }

    private int filasPokemon(class_332 g, int x, int y, int w, int mx, int my) {
        // No stats yet for this mode and period: estado shows the error with retry or the
        // skeleton.
        JsonObject datos = pokemon.get(modo + "|" + dias);
        if (datos == null) {
            return estado(g, "pokemon|" + modo + "|" + dias, x, y, w, mx, my, () -> cargarPokemon(modo, dias));
        }
        List<JsonObject> lista = Json.objects(Json.arr(datos, "pokemon"));
        if (lista.isEmpty()) {
            return y + 6 + Ui.paragraph(g, this.field_22793, "Aún no hay batallas confirmadas en este periodo.",
                    x + 6, y + 6, w - 12, Ui.TEXT2) + 6;
        }
        int alto = 24;
        // The name column is 30 % of the width kept within 70..120.
        int nombreW = Math.max(70, Math.min(120, w * 30 / 100));
        int i = 0;
        for (JsonObject mon : lista) {
            // Rows outside the band are skipped but still move y by 24.
            if (y + alto > this.clipY1 && y < this.clipY2) {
                int puesto = Json.integer(mon, "rank", i + 1);
                // Los tres primeros con su bola en vez del número.
                Ui.round(g, x, y, w, alto, i % 2 == 0 ? Ui.CARD2 : Ui.CARD);
                // The top three show the ball at BALLS[puesto - 1] instead of the number.
                if (puesto <= 3) {
                    g.method_25294(x, y, x + 2, y + alto, medalla(puesto));
                    icono(g, x + 4, y + 4, 16, BALLS[puesto - 1]);
                } else {
                    String num = String.valueOf(puesto);
                    Ui.text(g, this.field_22793, num, x + 4 + (16 - this.field_22793.method_1727(num)) / 2, y + 8, Ui.TEXT3);
                }
                Ui.text(g, this.field_22793, Text.species(Json.str(mon, "species", "")), x + 26, y + 4, nombreW, puesto <= 3 ? medalla(puesto) : Ui.TEXT);

                // Columnas fijas a la derecha: uso y % de victorias.
                double uso = Json.number(mon, "usage", 0);
                double vict = Json.number(mon, "win_rate", 0);
                int bx = x + 26 + nombreW + 6;
                // The usage bar fills the space between the name column and the two numeric
                // columns and is drawn only if wider than 16.
                int bw = (x + w - 46 - 34) - bx;
                if (bw > 16) {
                    // usage is a percentage, so 45.5 fills 0.455 of the bar.
                    Ui.bar(g, bx, y + 6, bw, 4, (float) (uso / 100), Marco.ORO);
                }
                Ui.right(g, this.field_22793, String.format(java.util.Locale.ROOT, "%.1f%%", uso), x + w - 46, y + 4, Ui.TEXT);
                Ui.right(g, this.field_22793, String.format(java.util.Locale.ROOT, "%.0f%%", vict), x + w - 6, y + 4, Ui.rateColor(vict));

                // Línea secundaria: usos, objeto más usado y hasta cuatro movimientos.
                List<String> partes = new ArrayList<>();
                partes.add(Json.integer(mon, "uses", 0) + " usos · " + Json.integer(mon, "players", 0) + " jugadores");
                JsonObject objetos = Json.obj(mon, "items");
                if (!objetos.entrySet().isEmpty()) {
                    // Gson keeps insertion order, so this is the first item key in the response.
                    partes.add(Text.item(objetos.entrySet().iterator().next().getKey()));
                }
                List<String> movs = new ArrayList<>();
                for (Map.Entry<String, JsonElement> m : Json.obj(mon, "moves").entrySet()) {
                    // At most four moves, taken in the response's order.
                    if (movs.size() >= 4) {
                        break;
                    }
                    movs.add(Text.move(m.getKey()));
                }
                if (!movs.isEmpty()) {
                    partes.add(String.join(", ", movs));
                }
                Ui.text(g, this.field_22793, String.join(" · ", partes), x + 26, y + 14, w - 32, Ui.TEXT3);
            }
            y += alto;
            i++;
        }
        return y + 4;
    }

    // ── Cómo funciona ────────────────────────────────────────────────────────

    /** Explicación del sistema: la escalera de rangos y las tarjetas de ayuda. */
    private int ayuda(class_332 g, int x, int y, int w, int mx, int my) {
        final String[][] tarjetas = {
            {"Cómo se juega", "Elige arriba la modalidad y pulsa Buscar partida. Te toca un rival al azar del clan, de tu mismo rango. R\u00e9talo a una batalla en Cobblemon y, al terminar, se cuenta sola: los dos ven el resultado."},
            {"Modalidades", "Individual (1 contra 1), Dobles (2 contra 2) y Hardcore. Cada una tiene su propio MMR, su rango y su tabla."},
            {"Hardcore", "Individual sin legendarios (lista con /dex hardcore). Con uno en el equipo no puedes buscar partida; si alguien lo saca en la batalla, pierde aunque gane."},
            {"Rangos", "Bronce, Plata, Oro y Diamante según tu MMR. Si en 2 minutos no hay nadie de tu rango y eres el de rango más bajo, te ofrecemos un rival del rango de al lado y tú decides: Aceptar o Rechazar."},
            {"Qué cuenta", "Solo las clasificatorias que te asigna la búsqueda suman o restan MMR. Las demás batallas son amistosas. Hay un máximo de clasificatorias al día y no se repite rival enseguida."},
            {"Comandos", "/dex ranking · /dex buscar individual | dobles | hardcore · /dex cancelar · /dex aceptar · /dex rechazar · /dex hardcore"},
            {"Tamaño", "Letra: botones A- y A+ arriba a la derecha (o Ctrl - y Ctrl +), pequeña, mediana o grande. Para agrandar la ventana entera, arrastra el asa de la esquina de abajo a la derecha (doble clic: tamaño normal). Vale para las cuatro ventanas, también el chat."},};
        // Escalera de rangos con sus cortes de MMR.
        int[] c = cortes();
        // The ladder card is 56 high and is drawn only when it meets the band, though y moves past
        // it either way.
        int alto0 = 56;
        if (y + alto0 > this.clipY1 && y < this.clipY2) {
            Ui.round(g, x, y, w, alto0, Ui.CARD2);
            g.method_25294(x, y, x + 2, y + alto0, Ui.YELLOW);
            Ui.bold(g, this.field_22793, "LOS RANGOS", x + 7, y + 4, w - 12, Ui.YELLOW);
            int cw = (w - 14) / 4;
            // The player's tier in the current mode highlights one step.
            String mio = yo == null ? "" : Json.str(Json.obj(yo, modo), "tier", "");
            for (int i = 0; i < 4; i++) {
                int px = x + 7 + i * cw;
                int color = Ui.tierColor(RANGOS[i]);
                boolean actual = RANGOS[i].equals(mio);
                // Escalera: Bronce bajito, Diamante arriba.
                int top = y + 25 - i * 3;
                int alto = y + alto0 - 3 - top;
                Ui.round(g, px + 1, top, cw - 2, alto, actual ? Ui.alpha(color, 64) : Ui.CARD);
                if (actual) {
                    Ui.outline(g, px + 1, top, cw - 2, alto, color);
                }
                g.method_25294(px + 2, top, px + cw - 2, top + 1, color);
                // El rango con su objeto.
                icono(g, px + 4, top + 3, 12, emblemaItem(RANGOS[i]));
                Ui.text(g, this.field_22793, RANGOS[i], px + 18, top + 5, cw - 20, color);
                // The first tier reads "inicio"; the others show the previous cut, e.g. Plata from
                // 1050 with the defaults.
                String desde = i == 0 ? "inicio" : "desde " + c[i - 1];
                Ui.text(g, this.field_22793, desde + (actual ? " · tú" : ""), px + 4, top + 17, cw - 6, Ui.TEXT3);
            }
        }
        y += alto0 + 4;
        for (String[] t : tarjetas) {
            // Card height is 15 for the title plus the paragraph and 3 padding, computed before
            // the band test so skipped cards still move y.
            int alto = 15 + Ui.paragraphHeight(this.field_22793, t[1], w - 12) + 3;
            if (y + alto > this.clipY1 && y < this.clipY2) {
                Ui.round(g, x, y, w, alto, Ui.CARD2);
                g.method_25294(x, y, x + 2, y + alto, Marco.ORO);
                Ui.bold(g, this.field_22793, t[0].toUpperCase(java.util.Locale.ROOT), x + 7, y + 4, w - 12, Ui.YELLOW);
                Ui.paragraph(g, this.field_22793, t[1], x + 7, y + 15, w - 12, Ui.TEXT2);
            }
            y += alto + 4;
        }
        // The button is as wide as its label plus 20, but no wider than the column.
        boton(g, "Ver el ranking completo en la web", x, y + 2, Math.min(w,
                this.field_22793.method_1727("Ver el ranking completo en la web") + 20), 16, mx, my, Estilo.NORMAL,
                () -> class_156.method_668().method_670(net.meltevia.farmers.Config.url() + "/ranking"));
        return y + 24;
    }

    // ── Pie y botones ────────────────────────────────────────────────────────

    private void piePagina(class_332 g, int x, int y, int w) {
        g.method_25294(x, y, x + w, y + 1, Ui.LINE);
        // Shows the notice until avisoHasta, otherwise the list of shortcuts.
        String t = System.currentTimeMillis() < this.avisoHasta
                ? this.aviso
                : "1 2 3 modalidad · Tab cambia la vista · R actualiza · Rueda desplaza · /dex ranking";
        Ui.text(g, this.field_22793, t, x + 8, y + 3, w - 16, Ui.TEXT3);
    }

    /**
     * Only PRINCIPAL maps to Boton's primary style; NORMAL and CERRAR both draw as secondary.
     */
    private enum Estilo {
        NORMAL, PRINCIPAL, CERRAR
    }

    private boolean sobre(int mx, int my, int x, int y, int w, int h) {
        // Also requires the mouse inside the band, so rows scrolled out of view show no hover.
        return Ui.inside(mx, my, x, y, w, h)
                && my >= this.clipY1 && my < this.clipY2;
    }

    /**
     * Registra una zona de clic recortada a la franja visible, para que lo que
     * queda fuera de la lista no reciba clics.
     */
    private void zona(int x, int y, int w, int h, Runnable accion) {
        // Trims to the band: a 26-high row at y = 90 with the band starting at 100 keeps 100..116
        // as a 16-high zone; fully hidden zones are not added.
        int y1 = Math.max(y, this.clipY1);
        int y2 = Math.min(y + h, this.clipY2);
        if (y2 > y1) {
            this.hits.add(new Hit(x, y1, w, y2 - y1, accion));
        }
    }

    /** Pinta un botón y registra su zona; devuelve si el ratón está encima. */
    private boolean boton(class_332 g, String texto, int x, int y, int w, int h, int mx, int my,
            Estilo estilo, Runnable accion) {
        boolean hover = sobre(mx, my, x, y, w, h);
        net.meltevia.farmers.ui.Boton.pintar(g, this.field_22793, x, y, w, h, texto,
                estilo == Estilo.PRINCIPAL
                ? net.meltevia.farmers.ui.Boton.Estilo.PRINCIPAL : net.meltevia.farmers.ui.Boton.Estilo.SECUNDARIO,
                true,
                net.meltevia.farmers.ui.Boton.hover(x, y, w, hover), false);
        zona(x, y, w, h, accion);
        return hover;
    }

    // ── Entrada ──────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // El asa manda sobre todo lo de debajo.
        if (button == 0 && net.meltevia.farmers.ui.PestanasMod.pulsarAsa(mouseX, mouseY)) {
            return true;
        }
        if (button == 0) {
            // A click on another mod tab opens that window; a click on the ranking tab is consumed
            // and does nothing.
            net.meltevia.farmers.ui.PestanasMod.Cual p
                    = net.meltevia.farmers.ui.PestanasMod.en(mouseX, mouseY);
            if (p != null) {
                if (p != net.meltevia.farmers.ui.PestanasMod.Cual.RANKING) {
                    net.meltevia.farmers.ui.PestanasMod.abrir(p);
                }
                return true;
            }
            // Las carpetas son modalidades.
            int carpeta = Marco.pestanaEn(mouseX, mouseY);
            // Folder clicks play the click sound and switch mode.
            if (carpeta >= 0 && carpeta < MODOS.length) {
                class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
                cambiarModo(MODOS[carpeta]);
                return true;
            }
            // Content zones and the scrollbar are in canvas coordinates, so the mouse is converted
            // first.
            double mx = net.meltevia.farmers.ui.Lienzo.a(mouseX);
            double my = net.meltevia.farmers.ui.Lienzo.a(mouseY);
            // Arrastrar la barrita de la derecha mueve la lista.
            if (this.altoContenido > this.vh && Ui.inside(mx, my, this.vx + this.vw - 7, this.vy, 7, this.vh)) {
                // The scrollbar area is the rightmost 7 pixels of the last viewport and reacts
                // only when content overflows; a press jumps straight to the pointed place.
                this.arrastrandoBarra = true;
                desplazarA(my);
                return true;
            }
            // Reverse order gives zones registered later the first chance at the click.
            for (int i = this.hits.size() - 1; i >= 0; i--) {
                Hit h = this.hits.get(i);
                if (Ui.inside(mx, my, h.x(), h.y(), h.w(), h.h())) {
                    class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
                    // Only the first matching zone runs, after the click sound.
                    h.accion().run();
                    return true;
                }
            }
        }
        // Unhandled presses reach the superclass with converted coordinates.
        return super.method_25402(net.meltevia.farmers.ui.Lienzo.a(mouseX), net.meltevia.farmers.ui.Lienzo.a(mouseY), button);
    }

    /** Lleva el scroll a donde señala el ratón en la barrita, sin pasarse del máximo. */
    private void desplazarA(double my) {
        int max = Math.max(0, this.altoContenido - this.vh + 4);
        // Maps the pointer's share of the view height onto the content height: halfway in a 300
        // view with 500 of content gives 252, clamped to the max of 204.
        this.scroll = Math.max(0, Math.min(max, (my - this.vy) / Math.max(1, this.vh) * (this.altoContenido + 4)));
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        // Handle dragging comes first and works in raw mouse coordinates.
        if (net.meltevia.farmers.ui.PestanasMod.arrastrarAsa(mouseX, mouseY)) {
            return true;
        }
        // While dragging, each move projects the pointer onto the scroll range again.
        if (this.arrastrandoBarra) {
            desplazarA(net.meltevia.farmers.ui.Lienzo.a(mouseY));
            return true;
        }
        return super.method_25403(net.meltevia.farmers.ui.Lienzo.a(mouseX), net.meltevia.farmers.ui.Lienzo.a(mouseY), button,
                net.meltevia.farmers.ui.Lienzo.a(dx), net.meltevia.farmers.ui.Lienzo.a(dy));
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The drag ends on any button release, before the handle gets its turn.
        this.arrastrandoBarra = false;
        if (net.meltevia.farmers.ui.PestanasMod.soltarAsa()) {
            return true;
        }
        return super.method_25406(net.meltevia.farmers.ui.Lienzo.a(mouseX), net.meltevia.farmers.ui.Lienzo.a(mouseY), button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 24 pixels per wheel step; lista applies the bounds on the next frame.
        this.scroll -= scrollY * 24;
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Ctrl - / Ctrl + cambian el tamaño de la letra.
        int paso = net.meltevia.farmers.ui.Lienzo.teclaTamano(key, scan);
        // A non-zero step means a font size key, handled before tab or mode keys.
        if (paso != 0) {
            cambiarTamano(paso);
            return true;
        }
        if (net.meltevia.farmers.ui.PestanasMod.teclaCambia(
                net.meltevia.farmers.ui.PestanasMod.Cual.RANKING, key, scan)) {
            return true;
        }
        // La propia tecla del ranking lo cierra.
        class_304 propia = mod.teclaRanking();
        // The ranking key closes the screen only when propia.method_1415() is false and
        // method_1417 matches this key and scan code.
        if (propia != null && !propia.method_1415() && propia.method_1417(key, scan)) {
            method_25419();
            return true;
        }
        // 1–3 eligen modalidad como las carpetas; Tab rota las vistas, R actualiza.
        switch (key) {
            case 49, 50, 51 -> { // 1, 2, 3
                // Key codes 49..51 index MODOS, so 49 selects singles.
                cambiarModo(MODOS[key - 49]);
                return true;
            }
            case 82 -> { // R
                actualizar(true);
                return true;
            }
            case 258 -> { // Tab
                // Tab wraps around, so AYUDA goes back to JUGADORES.
                cambiarVista(Vista.values()[(vista.ordinal() + 1) % Vista.values().length]);
                return true;
            }
            // Arrows move 52 pixels and page keys move the view height minus 20; none is bounded
            // here, and lista clamps them on the next frame before the method returns true.
            case 264 -> // flecha abajo
                scroll += 52;
            case 265 -> // flecha arriba
                scroll -= 52;
            case 266 -> // Re Pág
                scroll -= vh - 20;
            case 267 -> // Av Pág
                scroll += vh - 20;
            default -> {
                // Any other key goes to the superclass, whose result is returned.
                return super.method_25404(key, scan, mods);
            }
        }
        return true;
    }
}
