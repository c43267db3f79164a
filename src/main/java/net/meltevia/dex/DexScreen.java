/*
 * Draws the BloodDex window: the player's six party slots, a rotating model of the chosen Pokémon,
 * and a tabbed body with a summary, Showdown sets, a comparison against one set, IV upgrade
 * prices, learnable moves, a searchable wiki and a help page. Each frame clears the list of Hit
 * regions and rebuilds it while drawing, and mouse presses are matched against that list, so
 * layout and click handling always agree. Selection, tab, format, set indices, scroll offset and
 * the wiki page stack persist between frames. The catalog arrives asynchronously and its callback
 * is moved onto the client thread through minecraftExecute before any field changes. When
 * mod.locked() reports true, the tick handler replaces this screen with an access screen.
 */
package net.meltevia.dex;

import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.meltevia.farmers.PantallaAcceso;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Lienzo;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

import org.joml.Quaternionf;

/**
 * Fields are read and written from draw, input and tick callbacks, and from async completions
 * routed through minecraftExecute, so all state changes happen on the client thread.
 */
public final class DexScreen extends class_437 {
    /**
     * Constant order sets the left-to-right tab order, and drawContent splits this order into two
     * rows when the labels do not fit.
     */
    public enum Tab {
        SUMMARY("Resumen"),
        COMPETITIVE("Competitivo"),
        IMPROVE("Mejorar"),
        IVS("IVs"),
        MOVES("Movimientos"),
        WIKI("Wikidex"),
        HELP("Ayuda");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * The label is the chip text in the Moves toolbar; drawMoves maps OTHER to both the EGG and
     * TUTOR sources.
     */
    enum MoveFilter {
        LEVEL("Por nivel"),
        TM("MT / DT"),
        OTHER("Huevo / Tutor"),
        ALL("Todos");

        final String label;

        MoveFilter(String label) {
            this.label = label;
        }
    }

    /**
     * The id is compared with MoveList.Entry.category() in drawMoves; ALL keeps an empty id
     * because that comparison is skipped for it.
     */
    private enum Category {
        ALL("Todas", ""),
        PHYSICAL("Físicos", "physical"),
        SPECIAL("Especiales", "special"),
        STATUS("Estado", "status");

        final String label;
        final String id;

        Category(String label, String id) {
            this.label = label;
            this.id = id;
        }
    }

    /** A clickable region in the canvas, rebuilt every frame. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
    }

    /**
     * Source of the lock state, config, catalog future, team upload and API client used throughout
     * the screen.
     */
    private final Dex mod;

    /**
     * Read with get(i) for i from 0 to 5, where null marks an empty slot; the list is replaced
     * every 20 ticks and by the Actualizar button.
     */
    private List<Pokemon> party = Dex.party();
    /**
     * Index into party; the constructor and the tick refresh move it to the first non-empty slot
     * when needed.
     */
    private int selected;

    /**
     * Stays null until the async load succeeds, and every tab that needs sets checks for null
     * first.
     */
    private Catalog catalog;
    /**
     * Set to a described error when loading fails; footerHint and catalogState show it, and a
     * retry clears it.
     */
    private String catalogError;
    private Tab tab;
    /**
     * Catalog key of the format being browsed; null when the catalog has no format for the
     * selected Pokémon.
     */
    private String format;
    /**
     * Zero-based set shown on the Competitive tab; drawToolbar clamps it to the set count of the
     * current format.
     */
    private int setIndex;
    private int refIndex = -1; // -1 → autoselect the set closest to the Pokémon
    MoveFilter moveFilter = MoveFilter.LEVEL;
    private Category category = Category.ALL;

    /**
     * Shown in the footer instead of the hint until statusUntil passes.
     */
    private String status = "";
    private long statusUntil;

    /**
     * Replaced with a new instance whenever the shown subject changes, so animation state does not
     * carry from one model to the next.
     */
    private FloatingState modelState = new FloatingState();
    /**
     * Degrees of rotation around the vertical axis; it keeps growing each frame while not dragging
     * and is added to during drags.
     */
    private float yaw = 35f;
    /**
     * Multiplies the model scale; the wheel keeps it between 0.5 and 2.2.
     */
    private float zoom = 1.0f;
    private boolean dragging;
    /**
     * Set when drawing the model throws, so later frames show a message instead of retrying until
     * the subject changes.
     */
    private boolean modelFailed;
    /**
     * Start time of the model's grow-in animation.
     */
    private long selectedAt = System.currentTimeMillis();

    /**
     * Every clickable area drawn this frame, in drawing order; the press handler walks it from the
     * end.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Set by whichever element the pointer hovers during drawing and drawn after the canvas, so
     * the last setter in a frame wins.
     */
    private List<class_5481> tooltip;

    /**
     * Pixel offset of the scrolling body; wheel and keys may push it out of range, and drawContent
     * clamps it on the next frame.
     */
    private double scroll;
    /**
     * Height of the last drawn tab body, used on the following frame for scroll limits and by the
     * scrollbar hit test.
     */
    private int contentHeight;
    /**
     * viewX to viewH hold the visible scroll area from the last drawContent call; buttons, rows
     * and chips test against them to decide visibility and clickability.
     */
    private int viewX;
    private int viewY;
    private int viewW;
    private int viewH;
    /**
     * modelX to modelH hold the model area above the info block, used by the drag and wheel
     * handlers.
     */
    private int modelX;
    private int modelY;
    private int modelW;
    private int modelH;
    private boolean draggingScrollbar;
    /**
     * Counts ticks so the party is re-read only every twentieth one.
     */
    private int ticks;

    /**
     * The three text boxes are rebuilt on each init call and hidden every frame unless the active
     * toolbar places them.
     */
    private class_342 search;
    private class_342 clanCode;
    class_342 wikiSearch;

    // Pokédex wiki
    private Wikidex.Kind wikiKind;
    /**
     * Used as a stack: peek is the page shown, openWiki pushes, the back button pops, and typing
     * in the wiki search clears it.
     */
    private final ArrayDeque<Wikidex.Result> wikiStack = new ArrayDeque<>();
    /**
     * Combined query and kind filter of the cached results; the search runs again only when this
     * key changes.
     */
    private String wikiCacheKey = "";
    private List<Wikidex.Result> wikiCache = List.of();
    /**
     * Key of the subject last drawn in the model column, compared each frame to detect a change of
     * Pokémon.
     */
    private String lastSubject = "";

    /**
     * Starts on the first non-empty slot, or slot 0 if all six are empty; while locked, neither
     * the catalog load nor the access check runs.
     */
    public DexScreen(Dex mod, Tab tab) {
        super(class_2561.method_43470("BloodDex"));
        this.mod = mod;
        this.tab = tab;
        for (int i = 0; i < 6; i++) {
            if (this.party.get(i) != null) {
                this.selected = i;
                break;
            }
        }
        // Skipped while locked; the tick handler then swaps in the access screen instead.
        if (!mod.locked()) {
            loadCatalog();
            mod.verifyAccess();
        }
    }

    /**
     * Asks the mod for the catalog and stores either the catalog or a readable error once the
     * future completes.
     */
    private void loadCatalog() {
        // The completion can arrive off the client thread, so the body is handed to
        // minecraftExecute before touching screen fields.
        mod.catalog().whenComplete((cat, error) -> minecraftExecute(() -> {
            if (error != null) {
                catalogError = Api.describe(error);
            } else {
                catalog = cat;
                catalogError = null;
                // Runs after the catalog is stored because pickFormat needs it to list the formats
                // for the selected Pokémon.
                pickFormat();
            }
        }));
    }

    /**
     * Queues the runnable on the client instance from class_310.method_1551 so async results
     * update fields on the same thread as drawing.
     */
    private void minecraftExecute(Runnable r) {
        class_310.method_1551().execute(r);
    }

    /**
     * Returns null both for an out-of-range index and for an empty slot, and every tab checks for
     * that null.
     */
    private Pokemon current() {
        return selected >= 0 && selected < party.size() ? party.get(selected) : null;
    }

    /**
     * Rebuilds the three text boxes each time it runs, reading the old box's text first so typed
     * queries and the clan code survive the rebuild.
     */
    @Override
    protected void method_25426() {
        // Letra variable: BloodDex también respeta el tamaño elegido
        // en el resto del mod (botones A- / A+ de la ventana).
        this.field_22793 = Letra.fuente();
        String query = search == null ? "" : search.method_1882();
        search = new class_342(this.field_22793, 0, 0, 120, 14, class_2561.method_43470("Buscar movimiento"));
        search.method_47404(class_2561.method_43470("Buscar movimiento...").method_27694(s -> s.method_36139(Ui.TEXT3)));
        search.method_1880(40);
        search.method_1852(query);
        // Any edit in the move search scrolls back to the top so the new first match is visible.
        search.method_1863(v -> this.scroll = 0);
        method_37063(search);

        String code = clanCode == null ? "" : clanCode.method_1882();
        clanCode = new class_342(this.field_22793, 0, 0, 120, 16, class_2561.method_43470("Código del clan"));
        clanCode.method_47404(class_2561.method_43470("Código del clan").method_27694(s -> s.method_36139(Ui.TEXT3)));
        clanCode.method_1880(64);
        clanCode.method_1852(code);
        method_37063(clanCode);

        String wq = wikiSearch == null ? "" : wikiSearch.method_1882();
        wikiSearch = new class_342(this.field_22793, 0, 0, 120, 14, class_2561.method_43470("Buscar en la Wikidex"));
        wikiSearch.method_47404(class_2561.method_43470("Busca un Pokémon, habilidad o movimiento...").method_27694(s -> s.method_36139(Ui.TEXT3)));
        wikiSearch.method_1880(40);
        wikiSearch.method_1852(wq);
        // Editing the wiki query drops any open wiki page, so the result list for the new query is
        // what shows.
        wikiSearch.method_1863(v -> {
            this.scroll = 0;
            wikiStack.clear();
        });
        method_37063(wikiSearch);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Checks the lock on every tick, then refreshes the party only when ticks reaches a multiple
     * of 20, for example ticks 20, 40, 60.
     */
    @Override
    public void method_25393() {
        if (mod.locked()) {
            gotoGate();
            return;
        }
        if (++ticks % 20 != 0) return;
        List<Pokemon> fresh = Dex.party();
        Pokemon before = current();
        this.party = fresh;
        Pokemon after = current();
        // Compares by UUID because Dex.party() returns new Pokémon objects, so the same Pokémon in
        // the same slot counts as unchanged.
        if (after == null || before == null || !after.getUuid().equals(before.getUuid())) {
            // When the selected slot became empty, selection moves to the first occupied slot; if
            // none remain, it stays where it was.
            if (after == null) {
                for (int i = 0; i < 6; i++) {
                    if (party.get(i) != null) {
                        this.selected = i;
                        break;
                    }
                }
            }
            // Per-Pokémon state resets only when the chosen object really differs; if the UUID
            // changed but the slot still holds something, this compares object references.
            if (current() != before) onSelectionChanged();
        }
    }

    /**
     * The text stays in the footer for 6000 ms; a newer flash overwrites it and restarts the
     * timer.
     */
    private void flash(String text) {
        this.status = text;
        this.statusUntil = System.currentTimeMillis() + 6000;
    }

    /**
     * Ignores empty slots and the already-selected slot, so clicking the current Pokémon keeps its
     * set, scroll and zoom.
     */
    void select(int slot) {
        if (party.get(slot) == null || slot == selected) return;
        this.selected = slot;
        onSelectionChanged();
    }

    /**
     * Resets everything tied to one Pokémon: model animation and zoom, set and reference choice,
     * scroll, and the format if the new Pokémon lacks it.
     */
    private void onSelectionChanged() {
        modelState = new FloatingState();
        modelFailed = false;
        zoom = 1.0f;
        selectedAt = System.currentTimeMillis();
        setIndex = 0;
        // Minus one returns the Improve tab to picking the closest set automatically.
        refIndex = -1;
        scroll = 0;
        pickFormat();
    }

    /**
     * Keeps the current format when the new Pokémon also has it; otherwise uses the configured
     * default if offered, else the first format. Example: formats [a, b], format c, default b
     * gives b.
     */
    private void pickFormat() {
        Pokemon mon = current();
        // Does nothing until both the catalog and a Pokémon exist, so it is called again after
        // each of them appears.
        if (catalog == null || mon == null) return;
        List<String> formats = catalog.formatsFor(mon);
        if (formats.isEmpty()) {
            format = null;
        } else if (format == null || !formats.contains(format)) {
            format = formats.contains(mod.config().defaultFormat)
                    ? mod.config().defaultFormat
                    : formats.get(0);
        }
    }

    /**
     * Switching tab scrolls to the top since each tab has its own content height.
     */
    void setTab(Tab t) {
        this.tab = t;
        this.scroll = 0;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Everything is drawn by method_25394 inside the canvas.
    }

    /**
     * Clears hits and tooltip first because every draw pass re-adds them; stale regions from a
     * different layout would otherwise react to clicks.
     */
    @Override
    public void method_25394(class_332 g, int realX, int realY, float partialTick) {
        hits.clear();
        tooltip = null;

        // Window chrome is drawn in real coordinates; only renderContenido runs inside the Lienzo
        // canvas.
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
        int[] marco = PestanasMod.marco(field_22789, field_22790);
        Marco.ventana(g, marco[0], marco[1], marco[2], marco[3]);
        Ui.watermark(g, marco[0], marco[1], marco[2], marco[3]);
        PestanasMod.dibujar(g, field_22793, marco[0], marco[1], marco[2],
                marco[0], PestanasMod.Cual.BLOODDEX, realX, realY);
        // Pointer coordinates pass through Lienzo.a before content drawing, matching the mapping
        // the input handlers apply before testing Hit regions.
        int mouseX = (int) Math.floor(Lienzo.a(realX));
        int mouseY = (int) Math.floor(Lienzo.a(realY));
        int[] in = Lienzo.interior(marco);
        Lienzo.empezar(g);
        // The finally block guarantees Lienzo.terminar runs even if content drawing throws, so the
        // chrome drawn after it is not affected.
        try {
            renderContenido(g, in[0], in[1], in[2], in[3], mouseX, mouseY, partialTick);
        } finally {
            Lienzo.terminar(g);
        }
        Marco.marcaEsquina(g, field_22793, field_22789, field_22790,
                marco[0], marco[1], marco[2], marco[3]);
        PestanasMod.dibujarAsa(g, field_22793, marco[0], marco[1], marco[2], marco[3], realX, realY);
        // Drawn after the canvas and at the real pointer position so it sits above every panel.
        if (tooltip != null) g.method_51447(field_22793, tooltip, realX, realY);
        PestanasMod.textoAyuda(g, field_22793, realX, realY);
    }

    /**
     * Lays out the body: party column or strip, then model column, then tab content, then the
     * footer line, all inside the given inner rectangle.
     */
    private void renderContenido(class_332 g, int x0, int y0, int pw, int ph,
                                 int mouseX, int mouseY, float partialTick) {
        drawHeader(g, x0, y0, pw, mouseX, mouseY);
        // All text boxes start hidden each frame; drawToolbar re-shows only the one the active tab
        // uses.
        search.field_22764 = false;
        clanCode.field_22764 = false;
        wikiSearch.field_22764 = false;

        if (mod.locked()) {
            // Respaldo de un instante mientras se abre la pantalla de acceso.
            drawLockScreen(g, x0, y0, pw, ph, mouseX, mouseY);
            // The superclass draw call runs last on both paths so its output lands over the custom
            // panels.
            super.method_25394(g, mouseX, mouseY, partialTick);
            return;
        }

        // Below 540 the party becomes a horizontal strip and partyW is 0. Example: pw 800 gives
        // partyW 132 and modelW 176; pw 500 gives partyW 0 and modelW 110.
        boolean compact = pw < 540;
        int bodyTop = y0 + 30;
        int bodyBottom = y0 + ph - 16;
        int partyW = compact ? 0 : Math.max(96, Math.min(132, pw * 18 / 100));
        int modelW = Math.max(compact ? 92 : 108, Math.min(176, pw * 22 / 100));
        int left = x0 + 8;
        int partyTop = bodyTop;
        if (compact) {
            drawPartyStrip(g, left, bodyTop, pw - 16, mouseX, mouseY);
            // The strip is 22 high plus a 4 pixel gap, so the model and content columns start 26
            // lower.
            partyTop = bodyTop + 26;
        } else {
            drawPartyColumn(g, left, bodyTop, partyW, bodyBottom - bodyTop, mouseX, mouseY);
        }

        int modelLeft = compact ? left : left + partyW + 6;
        drawModelColumn(g, modelLeft, partyTop, modelW, bodyBottom - partyTop, mouseX, mouseY, partialTick);

        int contentLeft = modelLeft + modelW + 6;
        // The content column takes everything right of the model column up to an 8 pixel margin.
        int contentW = (x0 + pw - 8) - contentLeft;
        drawContent(g, contentLeft, partyTop, contentW, bodyBottom - partyTop, mouseX, mouseY);

        // Footer line: status flash or the standard hint.
        String footer = System.currentTimeMillis() < statusUntil ? status : footerHint();
        g.method_25294(x0, y0 + ph - 13, x0 + pw, y0 + ph - 12, Ui.LINE);
        Ui.text(g, field_22793, footer, x0 + 8, y0 + ph - 10, pw - 16, Ui.TEXT3);

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Error takes precedence over the loading notice, which takes precedence over the catalog date
     * and shortcut list.
     */
    private String footerHint() {
        if (catalogError != null) return "Catálogo: " + catalogError;
        if (catalog == null) return "Cargando catálogo de Showdown...";
        return "Catálogo del " + catalog.date + " · Tecla O o /dex · Rueda: desplazar · 1–6: elegir Pokémon · Ranking: pestaña de la espada";
    }

    /**
     * Adds Hit regions for the close button and both font size buttons, which sit left of the
     * close button.
     */
    private void drawHeader(class_332 g, int x, int y, int w, int mx, int my) {
        // Escudo, marca, lema y botones; un trazo tenue separa la cabecera del cuerpo.
        g.method_25294(x + 3, y + 23, x + w - 3, y + 24, Marco.DIVISOR);
        Ui.crest(g, x + 8, y + 4, 16, 1f);
        Ui.brand(g, field_22793, x + 29, y + 3);
        // Ui.text recorta el lema a su ancho.
        Ui.text(g, field_22793, "Pokédex competitiva del clan", x + 29, y + 13, w / 2 - 30, Ui.TEXT3);

        int closeX = x + w - 20;
        boolean hoverClose = Ui.inside(mx, my, closeX, y + 5, 14, 14);
        Ui.round(g, closeX, y + 5, 14, 14, hoverClose ? Ui.VIOLET : Ui.CARD2);
        Ui.text(g, field_22793, "✕", closeX + 4, y + 8, Ui.TEXT);
        // The close region calls method_25419, the same method the O and E keys call.
        hits.add(new Hit(closeX, y + 5, 14, 14, this::method_25419));
        if (hoverClose) tooltip = Ui.wrap(field_22793, "Cerrar (O / Esc)", 200);

        // Botones de tamaño de letra: paso +1 junto a cerrar, paso -1 a su izquierda.
        botonTamano(g, closeX - 4 - 16, y + 5, 1, mx, my);
        botonTamano(g, closeX - 4 - 16 - 18, y + 5, -1, mx, my);
    }

    /** Un botoncito que cambia el tamaño de la letra. */
    private void botonTamano(class_332 g, int x, int y, int paso, int mx, int my) {
        boolean puede = Lienzo.puedeCambiar(paso);
        boolean hover = Ui.inside(mx, my, x, y, 16, 14);
        Ui.round(g, x, y, 16, 14, hover && puede ? Ui.CARD3 : Ui.CARD2);
        Pintor.iconoTamano(g, x + 4, y + 4, paso > 0, !puede ? Ui.TEXT3 : hover ? Ui.YELLOW : Ui.TEXT2);
        hits.add(new Hit(x, y, 16, 14, () -> cambiarTamano(paso)));
        if (hover) tooltip = Ui.wrap(field_22793, Lienzo.ayudaTamano(paso), 240);
    }

    /**
     * Flashes the new size name only when Lienzo.cambiarTamano reports a change, so clicks at a
     * limit are silent.
     */
    private void cambiarTamano(int paso) {
        if (Lienzo.cambiarTamano(paso)) {
            flash("Tamaño de la letra: " + Lienzo.nombreTamano());
        }
    }

    private String monName(Pokemon p) {
        return p.getDisplayName(false).getString();
    }

    /**
     * Slot height fills the column between the title and the two buttons, clamped to 16..36.
     * Example: h 300 gives (300-12-38-15)/6 = 39, clamped to 36 and drawn tall; h 200 gives 22 and
     * single-line slots.
     */
    private void drawPartyColumn(class_332 g, int x, int y, int w, int h, int mx, int my) {
        Ui.text(g, field_22793, "TU EQUIPO", x + 2, y, Ui.TEXT3);
        int buttonsH = 38;
        int slotH = Math.max(16, Math.min(36, (h - 12 - buttonsH - 15) / 6));
        for (int i = 0; i < 6; i++) {
            int sy = y + 11 + i * (slotH + 3);
            drawSlot(g, i, x, sy, w, slotH, mx, my, slotH >= 30);
        }
        // The two buttons are pinned to the bottom of the column regardless of slot height.
        int by = y + h - buttonsH + 2;
        // Re-reads the party and resets per-Pokémon state even if the same Pokémon stays selected.
        button(g, "\u21bb Actualizar", x, by, w, 16, mx, my, false, () -> {
            party = Dex.party();
            onSelectionChanged();
            flash("Equipo actualizado.");
        });
        button(g, "\u21e7 Enviar equipo", x, by + 19, w, 16, mx, my, false, this::sendTeam);
    }

    /**
     * Six slots share the width minus five 3 pixel gaps. Example: w 484 gives slotW 78.
     */
    private void drawPartyStrip(class_332 g, int x, int y, int w, int mx, int my) {
        int slotW = (w - 15) / 6;
        for (int i = 0; i < 6; i++) {
            drawSlot(g, i, x + i * (slotW + 3), y, slotW, 22, mx, my, false);
        }
    }

    /**
     * Empty slots get no Hit region, so they cannot be selected by clicking; sel also requires a
     * Pokémon so an empty selected slot is not outlined.
     */
    private void drawSlot(class_332 g, int i, int x, int y, int w, int h, int mx, int my, boolean tall) {
        Pokemon p = party.get(i);
        boolean sel = i == selected && p != null;
        boolean hover = p != null && Ui.inside(mx, my, x, y, w, h);
        if (sel) {
            // Un marco violeta alrededor del seleccionado.
            Ui.round(g, x - 1, y - 1, w + 2, h + 2, Ui.alpha(Ui.VIOLET, 112));
        }
        Ui.round(g, x, y, w, h, sel ? Ui.VIOLET_DARK : (hover ? Ui.CARD3 : Ui.CARD));
        if (p == null) {
            Ui.text(g, field_22793, (i + 1) + "  Vacío", x + 6, y + (h - 8) / 2, w - 8, Ui.TEXT3);
            return;
        }
        int typeColor = Text.typeColor(p.getPrimaryType());
        // Type stripe on the left edge.
        g.method_25294(x, y + 2, x + 2, y + h - 2, sel ? Ui.VIOLET : typeColor);
        String name = (i + 1) + "  " + monName(p);
        if (tall) {
            Ui.text(g, field_22793, name, x + 6, y + 5, w - 10, sel ? Ui.TEXT : Ui.TEXT2);
            String sub = "Nv. " + p.getLevel() + (p.getShiny() ? "  ✦" : "");
            Ui.text(g, field_22793, sub, x + 17, y + h - 13, w - 22, sel ? Ui.VIOLET_HOVER : Ui.TEXT3);
            // Type dots bottom right.
            int cx = x + w - 6;
            // Dots are placed from the right edge leftward, 7 pixels apart, one per type.
            for (ElementalType t : p.getTypes()) {
                cx -= 7;
                Ui.round(g, cx, y + h - 12, 6, 6, Text.typeColor(t));
            }
        } else {
            Ui.text(g, field_22793, name, x + 6, y + (h - 8) / 2, w - 9, sel ? Ui.TEXT : Ui.TEXT2);
        }
        // The lambda captures this slot's index, so clicking calls select with it.
        hits.add(new Hit(x, y, w, h, () -> select(i)));
    }

    /**
     * Refuses to upload until config().linked() is true, then flashes progress and later either
     * the error or the stored revision number.
     */
    private void sendTeam() {
        if (!mod.config().linked()) {
            flash("Vincula tu Minecraft con /bd vincular CÓDIGO (clan-portal.example).");
            return;
        }
        flash("Enviando equipo...");
        // The upload completion is moved onto the client thread before flashing its result.
        mod.uploadTeam().whenComplete((rev, err) -> minecraftExecute(() -> flash(err != null
                ? Api.describe(err)
                : "Equipo guardado en tu espacio del clan (revisión " + rev + ").")));
    }

    // --------------------------------------------------------------------- model column

    private record Subject(String key, RenderablePokemon renderable, String title, String sub,
                           List<ElementalType> types) {
    }

    /**
     * What the model column is currently showing: the wiki's open Pokémon
     * or the selected party member.
     */
    private Subject subject() {
        // On the Wiki tab an open Pokémon page replaces the party member in the model column; the
        // key prefixes wiki: and party: keep the two from ever comparing equal.
        if (tab == Tab.WIKI && !wikiStack.isEmpty() && wikiStack.peek().kind() == Wikidex.Kind.POKEMON) {
            // If the wiki id does not resolve to a species, the selected party member is shown
            // instead.
            Species s = Wikidex.speciesById(wikiStack.peek().id());
            if (s != null) {
                List<ElementalType> types = new ArrayList<>();
                s.getTypes().forEach(types::add);
                return new Subject("wiki:" + s.getResourceIdentifier(),
                        new RenderablePokemon(s, Set.of(), class_1799.field_8037),
                        Wikidex.speciesName(s),
                        "#" + s.getNationalPokedexNumber() + " · Wikidex", types);
            }
        }
        // Returns null only when no wiki species applies and the selected slot is empty.
        Pokemon p = current();
        if (p == null) return null;
        List<ElementalType> types = new ArrayList<>();
        p.getTypes().forEach(types::add);
        return new Subject("party:" + p.getUuid(), p.asRenderablePokemon(), monName(p),
                p.getSpecies().getTranslatedName().getString() + " · Nv. " + p.getLevel()
                        + (p.getShiny() ? " · ✦ Variocolor" : ""), types);
    }

    /**
     * Detects a subject change by key and restarts the model animation, then records the model
     * rectangle used by drag and wheel handling.
     */
    private void drawModelColumn(class_332 g, int x, int y, int w, int h,
                                 int mx, int my, float partialTick) {
        Ui.round(g, x, y, w, h, Ui.CARD);
        Subject p = subject();
        if (p != null && !p.key().equals(lastSubject)) {
            lastSubject = p.key();
            modelState = new FloatingState();
            modelFailed = false;
            selectedAt = System.currentTimeMillis();
        }
        if (p == null) {
            Ui.paragraph(g, field_22793, "Tu equipo está vacío. Añade un Pokémon y pulsa Actualizar.",
                    x + 8, y + 10, w - 16, Ui.TEXT2);
            return;
        }

        // The bottom 44 pixels hold name, subtitle and type chips, so the model area is the column
        // height minus that.
        int infoH = 44;
        modelX = x;
        modelY = y;
        modelW = w;
        modelH = h - infoH;

        // Degradado suave del color del tipo detrás de la figura.
        g.method_25296(x + 1, y + 1, x + w - 1, y + modelH,
                Ui.alpha(Text.typeColor(p.types().isEmpty() ? null : p.types().get(0)), 48), Ui.CARD);
        // A soft elliptical shadow under the model.
        int cx = x + w / 2;
        int base = y + modelH - 12;
        for (int r = -3; r <= 3; r++) {
            int half = (int) (Math.min(w / 3, 56) * Math.sqrt(1 - (r * r) / 16.0));
            g.method_25294(cx - half, base + r, cx + half, base + r + 1,
                    Ui.alpha(Ui.VIOLET, 34 + (3 - Math.abs(r)) * 8));
        }

        // Auto-rotation pauses while the user drags the model.
        if (!this.dragging) this.yaw += partialTick * 0.35f;
        if (!modelFailed) {
            // Entrada: el modelo crece hasta su tamaño durante 280 ms al
            // cambiar de Pokémon, con desaceleración, empezando al 82 %.
            float appear = Math.min(1f, (System.currentTimeMillis() - selectedAt) / 280f);
            float ease = 1f - (1f - appear) * (1f - appear);
            // Fits the model to the smaller of 42 % of the width and 34 % of the model height.
            // Example: w 176 and modelH 300 give 73.9 before zoom.
            float scale = Math.min(w * 0.42f, modelH * 0.34f) * this.zoom * (0.82f + 0.18f * ease);
            // The Lienzo.recortar call before the try is followed by g.method_44380 in the finally
            // block, so the pair is matched on both the success and failure paths.
            Lienzo.recortar(g, x + 1, y + 1, x + w - 1, y + modelH);
            class_4587 pose = g.method_51448();
            // The pose call here is matched by method_22909 in the finally block even when drawing
            // throws.
            pose.method_22903();
            try {
                pose.method_46416(cx, y + modelH * 0.22f, 150f);
                PokemonGuiUtilsKt.drawProfilePokemon(p.renderable(), pose,
                        new Quaternionf().rotationXYZ((float) Math.toRadians(8), (float) Math.toRadians(this.yaw), 0f),
                        PoseType.PROFILE, this.modelState, partialTick, scale,
                        true, false, 1f, 1f, 1f, 1f, 0f, 0f);
            } catch (Throwable e) {
                // Catches Throwable so a broken model only disables drawing for this subject
                // instead of ending the frame.
                modelFailed = true;
                Dex.LOG.warn("No se pudo dibujar el modelo de {}", p.key(), e);
            } finally {
                pose.method_22909();
                g.method_44380();
            }
        }
        if (modelFailed) {
            Ui.paragraph(g, field_22793, "No se pudo mostrar este modelo.", x + 8, y + modelH / 2 - 5, w - 16, Ui.TEXT3);
        }
        if (Ui.inside(mx, my, x, y, w, modelH)) {
            Ui.text(g, field_22793, "Arrastra · rueda: zoom", x + 5, y + 4, w - 10, Ui.alpha(Ui.TEXT3, 192));
        }

        // Chips stop at the first type whose chip would cross the right edge, leaving the rest
        // off.
        int iy = y + modelH + 4;
        Ui.bold(g, field_22793, p.title(), x + 7, iy, w - 14, Ui.TEXT);
        Ui.text(g, field_22793, p.sub(), x + 7, iy + 11, w - 14, Ui.TEXT2);
        int tx = x + 7;
        for (ElementalType t : p.types()) {
            String n = Text.typeName(t).toUpperCase(java.util.Locale.ROOT);
            if (tx + Ui.chipWidth(field_22793, n) > x + w - 4) break;
            tx += Ui.chip(g, field_22793, n, tx, iy + 24, Text.typeColor(t), 0xFFFFFFFF) + 3;
        }
    }

    // --------------------------------------------------------------------- content column

    private void drawContent(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // Tabs wrap onto a second row when the window is too narrow.
        int total = 0;
        for (Tab t : Tab.values()) total += field_22793.method_1727(t.label) + 14;
        int rows = total + 3 * (Tab.values().length - 1) > w ? 2 : 1;
        int perRow = rows == 1 ? Tab.values().length : (Tab.values().length + 1) / 2;
        int ty = y;
        for (int r = 0; r < rows; r++) {
            int from = r * perRow;
            int to = Math.min(Tab.values().length, from + perRow);
            int tw = (w - 3 * (to - from - 1)) / (to - from);
            for (int i = from; i < to; i++) {
                Tab t = Tab.values()[i];
                int tx = x + (i - from) * (tw + 3);
                boolean active = t == tab;
                boolean hover = Ui.inside(mx, my, tx, ty, tw, 15);
                // Active tab = solid violet. Hover = lavender fill.
                Ui.round(g, tx, ty, tw, 15, active ? Ui.VIOLET : (hover ? Ui.CARD3 : Ui.CARD));
                String label = Ui.fit(field_22793, t.label, tw - 6);
                Ui.text(g, field_22793, label, tx + (tw - field_22793.method_1727(label)) / 2, ty + 4,
                        active ? Ui.ON_ACCENT : (hover ? Ui.TEXT : Ui.TEXT2));
                hits.add(new Hit(tx, ty, tw, 15, () -> setTab(t)));
            }
            ty += 17;
        }
        // drawToolbar is responsible for making visible the one box its tab needs.
        search.field_22764 = false;
        clanCode.field_22764 = false;
        wikiSearch.field_22764 = false;

        // The toolbar height varies per tab, so the scroll view's top is known only after it is
        // drawn.
        int toolbarH = drawToolbar(g, x, ty, w, mx, my);
        int top = ty + toolbarH;
        this.viewX = x;
        this.viewY = top;
        this.viewW = w;
        this.viewH = (y + h) - top;

        // One rounded card holding the scrolling body of the active tab.
        Ui.round(g, x, top, w, viewH, Ui.CARD);
        // Uses last frame's contentHeight plus 8 pixels of bottom padding. Example: contentHeight
        // 500 and viewH 300 allow scrolling up to 208.
        int maxScroll = Math.max(0, contentHeight - viewH + 8);
        // Clamped here because wheel and key handlers change scroll without bounds.
        this.scroll = Math.max(0, Math.min(scroll, maxScroll));
        Lienzo.recortar(g, x, top, x + w, top + viewH);
        // The body narrows by 4 more pixels when a scrollbar is needed, leaving room for the
        // track.
        int innerW = w - (maxScroll > 0 ? 16 : 12);
        // Every tab draws from this shifted top and returns the y after its last element.
        int start = top + 6 - (int) scroll;
        int end;
        // A tab that throws is logged and replaced by a red message, and end is still set so
        // contentHeight stays valid.
        try {
            end = switch (tab) {
                case SUMMARY -> drawSummary(g, x + 6, start, innerW, mx, my);
                case COMPETITIVE -> drawCompetitive(g, x + 6, start, innerW, mx, my);
                case IMPROVE -> drawImprove(g, x + 6, start, innerW, mx, my);
                case IVS -> drawIvs(g, x + 6, start, innerW, mx, my);
                case MOVES -> drawMoves(g, x + 6, start, innerW, mx, my);
                case WIKI -> drawWiki(g, x + 6, start, innerW, mx, my);
                case HELP -> drawHelp(g, x + 6, start, innerW, mx, my);
            };
        } catch (Throwable e) {
            Dex.LOG.error("Error dibujando la pestaña {}", tab, e);
            end = start + Ui.paragraph(g, field_22793,
                    "Algo falló al mostrar esta pestaña: " + e.getClass().getSimpleName()
                            + ". El resto de Dex sigue funcionando.", x + 6, start, innerW, Ui.RED);
        }
        g.method_44380();
        // Stored for the next frame's scroll limit, thumb size and scrollbar hit test.
        this.contentHeight = end - start;

        if (maxScroll > 0) {
            int trackX = x + w - 5;
            g.method_25294(trackX, top + 3, trackX + 3, top + viewH - 3, Ui.CARD3);
            // Thumb height is proportional to visible share, at least 14. Example: viewH 300 and
            // contentHeight 592 give 294*300/600 = 147, and the thumb slides over the remaining
            // 147 pixels as scroll goes from 0 to its maximum.
            int thumbH = Math.max(14, (viewH - 6) * viewH / Math.max(viewH, contentHeight + 8));
            int thumbY = (top + 3) + (int) ((viewH - 6 - thumbH) * (scroll / maxScroll));
            g.method_25294(trackX, thumbY, trackX + 3, thumbY + thumbH,
                    draggingScrollbar ? Ui.VIOLET_HOVER : Ui.VIOLET);
        }
    }

    // --------------------------------------------------------------------- widgets

    private void button(class_332 g, String label, int x, int y, int w, int h,
                        int mx, int my, boolean primary, Runnable action) {
        // Buttons inside the scroll view only highlight while the pointer is inside the view.
        boolean hover = Ui.inside(mx, my, x, y, w, h)
                && (!inView(x, y, w, h) || Ui.inside(mx, my, viewX, viewY, viewW, viewH) || y < viewY);
        Boton.pintar(g, field_22793, x, y, w, h, label,
                primary ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO,
                true, Boton.hover(x, y, w, hover), false);
        hits.add(new Hit(x, y, w, h, action));
    }

    /**
     * Tests only the top-left corner of the rectangle; width and height are not used.
     */
    private boolean inView(int x, int y, int w, int h) {
        return y >= viewY && y < viewY + viewH && x >= viewX && x < viewX + viewW;
    }

    /**
     * Used for buttons inside the scrolling body; an off-view button is still painted but gets no
     * Hit.
     */
    private void contentButton(class_332 g, String label, int x, int y, int w, int h,
                               int mx, int my, boolean primary, Runnable action) {
        // Content-flow button: visible (and clickable) only while it sits inside
        // the scroll viewport, but laid out normally in the scrolling body.
        boolean visible = y + h > viewY && y < viewY + viewH;
        boolean hover = visible && Ui.inside(mx, my, x, y, w, h)
                && Ui.inside(mx, my, viewX, viewY, viewW, viewH);
        Boton.pintar(g, field_22793, x, y, w, h, label,
                primary ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO,
                true, Boton.hover(x, y, w, hover), false);
        if (visible) {
            // The Hit is clipped to the visible slice. Example: y 6 pixels above viewY with h 16
            // gives a region starting at viewY with height 10.
            int cy = Math.max(y, viewY);
            int ch = Math.min(y + h, viewY + viewH) - cy;
            hits.add(new Hit(x, cy, w, ch, action));
        }
    }

    /**
     * Used by scrolling content so hover effects and tooltips do not trigger for parts scrolled
     * out of view.
     */
    private boolean hoverContent(int mx, int my, int x, int y, int w, int h) {
        return Ui.inside(mx, my, x, y, w, h) && Ui.inside(mx, my, viewX, viewY, viewW, viewH);
    }

    /**
     * The label is fitted to w-34 so it never runs under the two 16 pixel arrows; when disabled,
     * neither arrows nor Hits are added.
     */
    private void cycler(class_332 g, String label, int x, int y, int w, int mx, int my,
                        boolean enabled, Runnable prev, Runnable next) {
        Ui.round(g, x, y, w, 16, Ui.CARD2);
        String text = Ui.fit(field_22793, label, w - 34);
        Ui.text(g, field_22793, text, x + (w - field_22793.method_1727(text)) / 2, y + 4, Ui.TEXT);
        if (!enabled) return;
        boolean hl = Ui.inside(mx, my, x, y, 16, 16);
        boolean hr = Ui.inside(mx, my, x + w - 16, y, 16, 16);
        Ui.round(g, x, y, 16, 16, hl ? Ui.VIOLET : Ui.CARD3);
        Ui.round(g, x + w - 16, y, 16, 16, hr ? Ui.VIOLET : Ui.CARD3);
        Ui.text(g, field_22793, "◀", x + 4, y + 4, Ui.TEXT);
        Ui.text(g, field_22793, "▶", x + w - 12, y + 4, Ui.TEXT);
        hits.add(new Hit(x, y, 16, 16, prev));
        hits.add(new Hit(x + w - 16, y, 16, 16, next));
    }

    /**
     * Steps through the formats offered for the selected Pokémon with wrap-around. Example: three
     * formats, current at index 0, dir -1 gives index 2; an unknown format counts as index 0.
     */
    private void cycleFormat(int dir) {
        Pokemon p = current();
        if (catalog == null || p == null) return;
        List<String> formats = catalog.formatsFor(p);
        if (formats.isEmpty()) return;
        int i = Math.max(0, formats.indexOf(format));
        this.format = formats.get(Math.floorMod(i + dir, formats.size()));
        // A new format has its own set list, so set choice, reference choice and scroll all reset.
        this.setIndex = 0;
        this.refIndex = -1;
        this.scroll = 0;
    }

    /** Draws the active tab's toolbar and returns its height. */
    private int drawToolbar(class_332 g, int x, int y, int w, int mx, int my) {
        Pokemon p = current();
        return switch (tab) {
            case COMPETITIVE, IMPROVE -> {
                // Without catalog, Pokémon or format there is nothing to cycle, so the toolbar
                // takes no space.
                if (catalog == null || p == null || format == null) yield 0;
                List<JsonObject> sets = catalog.sets(p, format);
                // The format cycler takes three fifths of the width and the set or reference
                // cycler the rest.
                int fw = (w - 4) * 3 / 5;
                cycler(g, catalog.formatLabel(format), x, y, fw, mx, my, catalog.formatsFor(p).size() > 1,
                        () -> cycleFormat(-1), () -> cycleFormat(1));
                int n = sets.size();
                if (tab == Tab.COMPETITIVE) {
                    // Clamped because the set count differs between formats, so an index from
                    // another format could be out of range.
                    this.setIndex = Math.min(setIndex, Math.max(0, n - 1));
                    cycler(g, "Config. " + (setIndex + 1) + "/" + n, x + fw + 4, y, w - fw - 4, mx, my, n > 1,
                            () -> { setIndex = Math.floorMod(setIndex - 1, n); scroll = 0; },
                            () -> { setIndex = Math.floorMod(setIndex + 1, n); scroll = 0; });
                } else {
                    // With refIndex -1 the shown reference is Improve.closest and the star marks
                    // it; an arrow click stores an explicit index relative to it. Example: four
                    // sets, automatic reference 2, next stores 3.
                    int ref = refIndex < 0 ? Improve.closest(sets, p) : Math.min(refIndex, n - 1);
                    cycler(g, "Ref. " + (ref + 1) + "/" + n + (refIndex < 0 ? " ★" : ""), x + fw + 4, y, w - fw - 4, mx, my, n > 1,
                            () -> { refIndex = Math.floorMod(ref - 1, n); scroll = 0; },
                            () -> { refIndex = Math.floorMod(ref + 1, n); scroll = 0; });
                }
                yield 20;
            }
            case MOVES -> {
                // Filter chips.
                int cx = x;
                for (MoveFilter f : MoveFilter.values()) {
                    int cw = Ui.chipWidth(field_22793, f.label) + 4;
                    boolean active = f == moveFilter;
                    boolean hover = Ui.inside(mx, my, cx, y, cw, 14);
                    Ui.round(g, cx, y, cw, 14, active ? Ui.VIOLET : (hover ? Ui.CARD3 : Ui.CARD2));
                    Ui.text(g, field_22793, f.label, cx + 6, y + 3, active ? Ui.ON_ACCENT : Ui.TEXT2);
                    hits.add(new Hit(cx, y, cw, 14, () -> {
                        moveFilter = f;
                        scroll = 0;
                    }));
                    cx += cw + 3;
                }
                // Category tabs and search share one row; the search box moves
                // to its own row when it would be narrower than 90.
                int y2 = y + 17;
                cx = x;
                for (Category c : Category.values()) {
                    int cw = Ui.chipWidth(field_22793, c.label);
                    boolean active = c == category;
                    boolean hover = Ui.inside(mx, my, cx, y2, cw, 14);
                    Ui.round(g, cx, y2, cw, 14, active ? Ui.CARD3 : (hover ? Ui.CARD2 : Ui.CARD));
                    if (active) g.method_25294(cx + 2, y2 + 12, cx + cw - 2, y2 + 13, Ui.VIOLET);
                    Ui.text(g, field_22793, c.label, cx + 4, y2 + 3, active ? Ui.TEXT : Ui.TEXT3);
                    hits.add(new Hit(cx, y2, cw, 14, () -> {
                        category = c;
                        scroll = 0;
                    }));
                    cx += cw + 3;
                }
                int sx = cx + 4;
                int sw = (x + w) - sx;
                if (sw < 90) {
                    y2 += 17;
                    sx = x;
                    sw = w;
                }
                // Placed every frame because its position depends on chip widths, which depend on
                // the font.
                search.field_22764 = true;
                search.method_46421(sx + 1);
                search.method_46419(y2);
                search.method_25358(sw - 2);
                yield (y2 - y) + 18;
            }
            case WIKI -> {
                // With a page open the toolbar shows a back button and a breadcrumb; otherwise it
                // shows the search box and the kind filter chips.
                if (!wikiStack.isEmpty()) {
                    int bw = field_22793.method_1727("← Volver") + 12;
                    button(g, "← Volver", x, y, bw, 16, mx, my, false, () -> {
                        // Popping returns to the previous page, or to the result list once the
                        // stack is empty.
                        wikiStack.pop();
                        scroll = 0;
                    });
                    Wikidex.Result r = wikiStack.peek();
                    String kind = switch (r.kind()) {
                        case POKEMON -> "Pokémon";
                        case ABILITY -> "Habilidad";
                        case MOVE -> "Movimiento";
                    };
                    Ui.text(g, field_22793, "Wikidex › " + kind + " › " + r.name(),
                            x + bw + 8, y + 4, w - bw - 8, Ui.TEXT2);
                    yield 20;
                }
                wikiSearch.field_22764 = true;
                wikiSearch.method_46421(x + 1);
                wikiSearch.method_46419(y);
                wikiSearch.method_25358(w - 2);
                int cx = x;
                int y2 = y + 18;
                // Parallel to labels by index; the null entry is the all-kinds filter and matches
                // wikiKind's initial null.
                Wikidex.Kind[] kinds = {null, Wikidex.Kind.POKEMON, Wikidex.Kind.ABILITY, Wikidex.Kind.MOVE};
                String[] labels = {"Todo", "Pokémon", "Habilidades", "Movimientos"};
                for (int i = 0; i < kinds.length; i++) {
                    Wikidex.Kind k = kinds[i];
                    int cw = Ui.chipWidth(field_22793, labels[i]) + 6;
                    boolean active = k == wikiKind;
                    boolean hover = Ui.inside(mx, my, cx, y2, cw, 14);
                    Ui.round(g, cx, y2, cw, 14, active ? Ui.VIOLET : (hover ? Ui.CARD3 : Ui.CARD2));
                    Ui.text(g, field_22793, labels[i], cx + 7, y2 + 3, active ? Ui.ON_ACCENT : Ui.TEXT2);
                    hits.add(new Hit(cx, y2, cw, 14, () -> {
                        wikiKind = k;
                        scroll = 0;
                    }));
                    cx += cw + 3;
                }
                yield 36;
            }
            default -> 0;
        };
    }

    /**
     * Returns the y 12 pixels below the title, where the section body starts.
     */
    private int sectionTitle(class_332 g, String title, int x, int y, int color) {
        Ui.text(g, field_22793, title, x, y, color);
        return y + 12;
    }

    /**
     * Returns the tile height, 28 or 38 with a subline; a non-empty icon takes 20 pixels from the
     * text width.
     */
    private int tile(class_332 g, int x, int y, int w, String label, String value, String sub, int accent, class_1799 icon) {
        int h = sub == null ? 28 : 38;
        Ui.round(g, x, y, w, h, Ui.CARD2);
        g.method_25294(x, y + 3, x + 2, y + h - 3, accent);
        int textX = x + 7;
        if (icon != null && !icon.method_7960()) g.method_51427(icon, x + w - 20, y + (h - 16) / 2);
        int textW = w - 10 - (icon == null || icon.method_7960() ? 0 : 20);
        Ui.text(g, field_22793, label, textX, y + 4, textW, Ui.TEXT3);
        Ui.text(g, field_22793, value, textX, y + 15, textW, Ui.TEXT);
        if (sub != null) Ui.text(g, field_22793, sub, textX, y + 26, textW, Ui.TEXT2);
        return h;
    }

    // --------------------------------------------------------------------- tab: summary

    private int drawSummary(class_332 g, int x, int y, int w, int mx, int my) {
        Pokemon p = current();
        if (p == null) return y + Ui.paragraph(g, field_22793, "Selecciona un Pokémon de tu equipo.", x, y, w, Ui.TEXT2);

        // Three columns from 330 pixels wide. Example: w 400 gives tiles (400-8)/3 = 130 wide.
        int cols = w >= 330 ? 3 : 2;
        int tw = (w - 4 * (cols - 1)) / cols;
        Nature nature = p.getEffectiveNature();
        String natureName = Text.nature(nature.getName().method_12832());
        String minted = p.getMintedNature() != null ? " (menta)" : "";
        String tera;
        // Any failure reading the tera type shows a dash instead of breaking the tab.
        try {
            tera = p.getTeraType().getDisplayName().getString();
        } catch (Throwable e) {
            tera = "—";
        }
        class_1799 held = p.heldItem();
        String[][] tiles = {
                {"Nivel", String.valueOf(p.getLevel()), null},
                {"Naturaleza", natureName + minted, Text.natureEffect(nature)},
                {"Habilidad", Text.ability(p.getAbility().getName()), null},
                {"Objeto", held.method_7960() ? "Sin objeto" : held.method_7964().getString(), null},
                {"Amistad", p.getFriendship() + " / 255", null},
                {"Teratipo", tera, null},
        };
        // One accent per tile, matched by index with tiles.
        int[] accents = {Ui.VIOLET, Ui.YELLOW, 0xFF5AA9FF, 0xFF3DDC84, 0xFFFF8FB1, 0xFF46D6E6};
        int rowH = 0;
        // A new row starts whenever the column wraps to 0; rowH keeps the tallest tile in the row,
        // since only the nature tile has a subline.
        for (int i = 0; i < tiles.length; i++) {
            int col = i % cols;
            if (col == 0 && i > 0) {
                y += rowH + 4;
                rowH = 0;
            }
            int tx = x + col * (tw + 4);
            // Index 3 is the Objeto tile, the only one given the held item as its icon.
            int h = tile(g, tx, y, tw, tiles[i][0], tiles[i][1], tiles[i][2], accents[i], i == 3 ? held : null);
            // Index 2 is the Habilidad tile, which shows the ability description on hover when one
            // exists.
            if (i == 2 && hoverContent(mx, my, tx, y, tw, h)) {
                String desc = Text.abilityDescription(p.getAbility().getName());
                if (!desc.isEmpty()) tooltip = Ui.wrap(field_22793, desc, 200);
            }
            rowH = Math.max(rowH, h);
        }
        y += rowH + 10;

        y = sectionTitle(g, "MOVIMIENTOS ACTUALES", x, y, Ui.VIOLET_HOVER);
        List<Move> moves = new ArrayList<>();
        for (Move m : p.getMoveSet()) if (m != null) moves.add(m);
        if (moves.isEmpty()) y += Ui.paragraph(g, field_22793, "No tiene movimientos.", x, y, w, Ui.TEXT3);
        int mw = (w - 4) / 2;
        // Moves are laid out two per row, 30 pixels apart; y advances by the rounded-up row count.
        // Example: three moves use 2 rows, 66 pixels.
        for (int i = 0; i < moves.size(); i++) {
            Move m = moves.get(i);
            int mx0 = x + (i % 2) * (mw + 4);
            int my0 = y + (i / 2) * 30;
            drawMoveCard(g, m.getTemplate(), mx0, my0, mw, 26, mx, my);
        }
        y += ((moves.size() + 1) / 2) * 30 + 6;

        y = sectionTitle(g, "ESTADÍSTICAS", x, y, Ui.VIOLET_HOVER);
        int nameW = 58;
        Ui.text(g, field_22793, "Base", x + nameW, y, Ui.TEXT3);
        Ui.text(g, field_22793, "IV", x + nameW + 30, y, Ui.TEXT3);
        Ui.text(g, field_22793, "EV", x + nameW + 56, y, Ui.TEXT3);
        Ui.right(g, field_22793, "Total", x + w, y, Ui.TEXT3);
        y += 11;
        Map<Stat, Integer> bases = p.getForm().getBaseStats();
        // Starts at 1 so the bar fraction never divides by zero.
        int maxStat = 1;
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = p.getStat(Text.STATS[i]);
            maxStat = Math.max(maxStat, values[i]);
        }
        for (int i = 0; i < 6; i++) {
            int iv = Snapshot.iv(p, i);
            // A nature that raises and lowers the same stat is neutral, so neither arrow is shown.
            boolean up = nature.getIncreasedStat() == Text.STATS[i] && nature.getDecreasedStat() != Text.STATS[i];
            boolean down = nature.getDecreasedStat() == Text.STATS[i] && nature.getIncreasedStat() != Text.STATS[i];
            Ui.text(g, field_22793, Text.STAT_NAMES[i] + (up ? " ▲" : (down ? " ▼" : "")), x, y, nameW,
                    up ? 0xFF3DDC84 : (down ? Ui.RED : Ui.TEXT2));
            Ui.text(g, field_22793, String.valueOf(bases.getOrDefault(Text.STATS[i], 0)), x + nameW, y, Ui.TEXT);
            Ui.text(g, field_22793, String.valueOf(iv), x + nameW + 30, y, Ui.ivColor(iv));
            Ui.text(g, field_22793, String.valueOf(Snapshot.ev(p, i)), x + nameW + 56, y, Ui.TEXT);
            int barX = x + nameW + 84;
            // The bar fills the space between the EV column and the 30 pixel total, and is skipped
            // when that is 20 pixels or less.
            int barW = (w - (nameW + 84)) - 30;
            if (barW > 20) {
                Ui.bar(g, barX, y + 2, barW, 5, (float) values[i] / maxStat,
                        Ui.mix(Ui.VIOLET, 0xFF3DDC84, (float) values[i] / maxStat));
            }
            Ui.right(g, field_22793, String.valueOf(values[i]), x + w, y, Ui.TEXT);
            y += 12;
        }
        y += 8;

        y = sectionTitle(g, "HABILIDADES POSIBLES", x, y, Ui.VIOLET_HOVER);
        for (PotentialAbility pa : p.getForm().getAbilities()) {
            String name = Text.ability(pa.getTemplate().getName());
            boolean hidden = pa instanceof HiddenAbility;
            // Compared through Text.id so differing spellings of one ability still match.
            boolean has = Text.id(pa.getTemplate().getName()).equals(Text.id(p.getAbility().getName()));
            String desc = Text.abilityDescription(pa.getTemplate().getName());
            // Card height grows with the wrapped description so the text fits inside.
            int h = 16 + (desc.isEmpty() ? 0 : Ui.paragraphHeight(field_22793, desc, w - 12));
            Ui.round(g, x, y, w, h, has ? Ui.VIOLET_DARK : Ui.CARD2);
            int cx = x + 6;
            Ui.text(g, field_22793, name, cx, y + 4, has ? Ui.TEXT : Ui.TEXT2);
            cx += field_22793.method_1727(name) + 5;
            if (hidden) cx += Ui.chip(g, field_22793, "Oculta", cx, y + 2, Ui.CARD3, Ui.YELLOW) + 3;
            if (has) Ui.chip(g, field_22793, "La tiene", cx, y + 2, Ui.alpha(0xFF3DDC84, 64), 0xFF3DDC84);
            if (!desc.isEmpty()) Ui.paragraph(g, field_22793, desc, x + 6, y + 15, w - 12, Ui.TEXT3);
            y += h + 4;
        }
        return y;
    }

    private void drawMoveCard(class_332 g, MoveTemplate t, int x, int y, int w, int h, int mx, int my) {
        int color = Text.typeColor(t.getElementalType());
        Ui.round(g, x, y, w, h, Ui.CARD2);
        g.method_25294(x, y + 2, x + 3, y + h - 2, color);
        Ui.text(g, field_22793, t.getDisplayName().getString(), x + 7, y + 4, w - 12, Ui.TEXT);
        String meta = Text.typeName(t.getElementalType()) + " · " + categoryName(t)
                + (t.getPower() > 0 ? " · " + (int) t.getPower() : "");
        Ui.text(g, field_22793, meta, x + 7, y + 15, w - 12, Ui.TEXT3);
        if (hoverContent(mx, my, x, y, w, h)) tooltip = moveTooltip(t);
    }

    /**
     * Returns a dash if reading the damage category throws; categories other than the three known
     * ones go through Text.pretty.
     */
    private static String categoryName(MoveTemplate t) {
        String c;
        try {
            c = t.getDamageCategory().getName().toLowerCase(java.util.Locale.ROOT);
        } catch (Throwable e) {
            return "—";
        }
        return switch (c) {
            case "physical" -> "Físico";
            case "special" -> "Especial";
            case "status" -> "Estado";
            default -> Text.pretty(c);
        };
    }

    /**
     * Builds a bold name line, one wrapped stats line and, when present, the wrapped description;
     * power and accuracy show a dash when not positive.
     */
    private List<class_5481> moveTooltip(MoveTemplate t) {
        List<class_5481> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(t.getDisplayName().getString()).method_27694(s -> s.method_10982(true)).method_30937());
        String stats = Text.typeName(t.getElementalType()) + " · " + categoryName(t)
                + " · Potencia " + (t.getPower() > 0 ? (int) t.getPower() : "—")
                + " · Precisión " + (t.getAccuracy() > 0 ? (int) t.getAccuracy() + "%" : "—")
                + " · PP " + t.getPp()
                + (t.getPriority() != 0 ? " · Prioridad " + (t.getPriority() > 0 ? "+" : "") + t.getPriority() : "");
        lines.addAll(Ui.wrap(field_22793, stats, 220));
        String desc = t.getDescription().getString();
        if (!desc.isBlank() && !desc.startsWith("cobblemon.")) lines.addAll(Ui.wrap(field_22793, desc, 220));
        return lines;
    }

    /** The form's possible abilities, written as readable lines. */
    static List<String> abilityLines(Pokemon p) {
        List<String> out = new ArrayList<>();
        for (PotentialAbility pa : p.getForm().getAbilities()) {
            String desc = Text.abilityDescription(pa.getTemplate().getName());
            out.add(Text.ability(pa.getTemplate().getName()) + (pa instanceof HiddenAbility ? " (oculta)" : "")
                    + (desc.isEmpty() ? "" : ": " + desc));
        }
        if (out.isEmpty()) out.add("Información no disponible.");
        return out;
    }

    // --------------------------------------------------------------------- tab: competitive

    private int catalogState(class_332 g, int x, int y, int w, int mx, int my) {
        if (catalogError != null) {
            y += Ui.paragraph(g, field_22793, "No se pudo cargar el catálogo: " + catalogError, x, y, w, Ui.RED) + 6;
            contentButton(g, "Reintentar", x, y, 90, 16, mx, my, true, () -> {
                // Clearing the error first makes the tab show the loading notice while the new
                // request runs.
                catalogError = null;
                mod.catalog().whenComplete((cat, error) -> minecraftExecute(() -> {
                    if (error != null) catalogError = Api.describe(error);
                    else {
                        catalog = cat;
                        pickFormat();
                    }
                }));
            });
            return y + 20;
        }
        return y + Ui.paragraph(g, field_22793, "Cargando catálogo de Showdown...", x, y, w, Ui.TEXT2);
    }

    /**
     * Returns the y below the 42 pixel card plus a 6 pixel gap.
     */
    private int noSets(class_332 g, Pokemon p, int x, int y, int w) {
        Ui.round(g, x, y, w, 42, Ui.CARD2);
        Ui.bold(g, field_22793, "Sin sets competitivos", x + 8, y + 7, w - 16, Ui.YELLOW);
        Ui.paragraph(g, field_22793, "Showdown no tiene sets publicados para " + monName(p)
                + ". Revisa Movimientos e IVs.", x + 8, y + 19, w - 16, Ui.TEXT2);
        return y + 48;
    }

    /**
     * Joins every option with " o " after passing it through the name function, or returns a dash
     * when there are none. Example: two items become the first item's name, " o ", then the
     * second's.
     */
    static String options(JsonElement e, java.util.function.Function<String, String> name) {
        List<String> o = Json.options(e);
        return o.isEmpty() ? "—" : String.join(" o ", o.stream().map(name).toList());
    }

    /**
     * Fallback order: no Pokémon, catalog not loaded, no format, no sets; only after these is the
     * chosen set drawn, followed by the team coverage list.
     */
    private int drawCompetitive(class_332 g, int x, int y, int w, int mx, int my) {
        Pokemon p = current();
        if (p == null) return y;
        if (catalog == null) return catalogState(g, x, y, w, mx, my);
        if (format == null) return teamCoverage(g, x, noSets(g, p, x, y, w) + 6, w);
        List<JsonObject> sets = catalog.sets(p, format);
        if (sets.isEmpty()) return noSets(g, p, x, y, w);
        // Clamped again here because the set list can shrink between the toolbar and this call.
        JsonObject set = sets.get(Math.min(setIndex, sets.size() - 1));
        Set<String> known = MoveList.known(p);

        Ui.bold(g, field_22793, "SET RECOMENDADO", x, y, w, Ui.VIOLET_HOVER);
        // The badge tells sets from usage data apart from the others by the set's source field.
        boolean usage = "usage".equals(Json.str(set, "source", ""));
        String badge = usage ? "Uso en Showdown" : "Smogon";
        Ui.chip(g, field_22793, badge, x + w - Ui.chipWidth(field_22793, badge), y - 2,
                usage ? Ui.alpha(0xFF46D6E6, 64) : Ui.alpha(Ui.VIOLET, 80),
                usage ? 0xFF46D6E6 : Ui.VIOLET_HOVER);
        y += 11;
        Ui.text(g, field_22793, catalog.formatLabel(format), x, y, w, Ui.TEXT2);
        y += 10;
        Ui.text(g, field_22793, "Configuración " + (setIndex + 1) + " · " + Json.str(set, "title", ""),
                x, y, w, Ui.TEXT);
        y += 14;

        // Structured build rows.
        String[][] rows = {
                {"Habilidad", options(set.get("ability"), Text::ability)},
                {"Naturaleza", options(set.get("nature"), Text::nature)},
                {"Objeto", options(set.get("item"), Text::item)},
                {"Teratipo", options(set.get("teraType"), Text::typeName)},
        };
        for (String[] row : rows) {
            // Rows without any option are left out rather than showing a dash.
            if ("—".equals(row[1])) continue;
            Ui.round(g, x, y, w, 16, Ui.CARD2);
            Ui.text(g, field_22793, row[0], x + 6, y + 4, Ui.TEXT3);
            int vx = x + 70;
            if (row[0].equals("Naturaleza")) {
                // The nature effect comes from the first listed option only.
                Nature n = Text.natureObj(Json.options(set.get("nature")).stream().findFirst().orElse(""));
                String eff = n == null ? "" : "  " + Text.natureEffect(n);
                Ui.text(g, field_22793, row[1] + eff, vx, y + 4, w - 76, Ui.TEXT);
            } else if (row[0].equals("Objeto")) {
                List<String> items = Json.options(set.get("item"));
                // class_1802.field_8162 marks both an empty option list and an item Text.itemObj
                // could not resolve, so no icon is drawn then.
                class_1792 item = items.isEmpty() ? class_1802.field_8162 : Text.itemObj(items.get(0));
                if (item != class_1802.field_8162) {
                    g.method_51448().method_22903();
                    g.method_51448().method_46416(vx, y, 0);
                    g.method_51448().method_22905(0.75f, 0.75f, 1f);
                    g.method_51427(new class_1799(item), 0, 0);
                    g.method_51448().method_22909();
                    vx += 14;
                }
                Ui.text(g, field_22793, row[1], vx, y + 4, (x + w) - vx - 6, Ui.TEXT);
            } else {
                Ui.text(g, field_22793, row[1], vx, y + 4, w - 76, Ui.TEXT);
            }
            y += 18;
        }
        y += 4;

        // Only positive EVs get a row, with the bar as a fraction of 252. Example: 252 fills it, 4
        // fills under 2 %.
        JsonObject evs = Improve.spread(set.get("evs"));
        y = sectionTitle(g, "EVs", x, y, Ui.VIOLET_HOVER);
        boolean anyEv = false;
        for (int i = 0; i < 6; i++) {
            int v = Json.integer(evs, Text.STAT_KEYS[i], 0);
            if (v <= 0) continue;
            anyEv = true;
            Ui.text(g, field_22793, Text.STAT_NAMES[i], x, y, 64, Ui.TEXT2);
            Ui.bar(g, x + 66, y + 2, w - 100, 5, v / 252f, Ui.VIOLET);
            Ui.right(g, field_22793, String.valueOf(v), x + w, y, Ui.TEXT);
            y += 11;
        }
        if (!anyEv) {
            Ui.text(g, field_22793, "No especificados", x, y, Ui.TEXT3);
            y += 11;
        }
        // Only IVs the set lists are shown; the others are described as 31.
        JsonObject ivs = Improve.spread(set.get("ivs"));
        List<String> ivParts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (ivs.has(Text.STAT_KEYS[i])) ivParts.add(Text.STAT_NAMES[i] + " " + Json.integer(ivs, Text.STAT_KEYS[i], 31));
        }
        y += 3;
        Ui.text(g, field_22793, "IVs: " + (ivParts.isEmpty()
                        ? "31 en todo" : String.join(" · ", ivParts) + " (resto 31)"), x, y, w, Ui.TEXT2);
        y += 14;

        y = sectionTitle(g, "MOVIMIENTOS", x, y, Ui.VIOLET_HOVER);
        int slot = 1;
        // Slot numbers count only entries with at least one option, so empty entries leave no gap
        // in numbering.
        for (JsonElement e : Json.arr(set, "moves")) {
            List<String> opts = Json.options(e);
            if (opts.isEmpty()) continue;
            String main = opts.get(0);
            MoveTemplate t = safeMove(main);
            // Marked as known if the Pokémon knows any of the alternatives, not just the first.
            boolean has = opts.stream().anyMatch(o -> known.contains(Text.id(o)));
            int h = opts.size() > 1 ? 28 : 17;
            Ui.round(g, x, y, w, h, Ui.CARD2);
            g.method_25294(x, y + 2, x + 3, y + h - 2, t != null ? Text.typeColor(t.getElementalType()) : Ui.TEXT3);
            Ui.text(g, field_22793, slot + ".", x + 7, y + 4, Ui.TEXT3);
            Ui.text(g, field_22793, Text.move(main), x + 20, y + 4, w - 90, Ui.TEXT);
            if (has) Ui.chip(g, field_22793, "✓ La tiene", x + w - Ui.chipWidth(field_22793, "✓ La tiene") - 4,
                    y + 2, Ui.alpha(0xFF3DDC84, 51), 0xFF3DDC84);
            // The tooltip uses only the top 17 pixels so hovering the alternatives row shows
            // nothing.
            if (t != null && hoverContent(mx, my, x, y, w, 17)) tooltip = moveTooltip(t);
            if (opts.size() > 1) {
                int cx = x + 20;
                Ui.text(g, field_22793, "o", cx, y + 17, Ui.TEXT3);
                cx += 9;
                for (int i = 1; i < opts.size(); i++) {
                    String alt = Text.move(opts.get(i));
                    // Alternative chips stop at the first that would cross the right edge.
                    if (cx + Ui.chipWidth(field_22793, alt) > x + w - 4) break;
                    cx += Ui.chip(g, field_22793, alt, cx, y + 15, Ui.CARD3, Ui.TEXT2) + 3;
                }
            }
            y += h + 3;
            slot++;
        }
        y += 4;
        y += Ui.paragraph(g, field_22793, "Los sets vienen del teambuilder de Pokémon Showdown. Comprueba las reglas del servidor.", x, y, w, Ui.TEXT3) + 10;
        return teamCoverage(g, x, y, w);
    }

    /**
     * Returns null when the lookup throws; callers then grey the stripe and skip the tooltip.
     */
    private MoveTemplate safeMove(String name) {
        try {
            return Moves.getByName(Text.id(name));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * For each occupied slot, shows the total sets across all formats and the number of formats;
     * empty slots are skipped.
     */
    private int teamCoverage(class_332 g, int x, int y, int w) {
        if (catalog == null) return y;
        y = sectionTitle(g, "TU EQUIPO EN EL CATÁLOGO", x, y, Ui.TEXT3);
        for (int i = 0; i < 6; i++) {
            Pokemon p = party.get(i);
            if (p == null) continue;
            int sets = catalog.sets(p).size();
            int formats = catalog.formatsFor(p).size();
            Ui.text(g, field_22793, (i + 1) + ". " + monName(p), x, y, w / 2, i == selected ? Ui.TEXT : Ui.TEXT2);
            Ui.right(g, field_22793, sets == 0 ? "Sin sets" : (sets + " sets · " + formats + " formatos"),
                    x + w, y, sets == 0 ? Ui.TEXT3 : Ui.TEXT2);
            y += 11;
        }
        return y;
    }

    /** A set written out as readable sentences. */
    static List<String> setLines(Catalog catalog, JsonObject set, int index, int total) {
        List<String> out = new ArrayList<>();
        out.add(catalog.formatLabel(Json.str(set, "format", "")) + " · Configuración " + index + "/" + total
                + " · " + Json.str(set, "title", ""));
        out.add("Habilidad: " + options(set.get("ability"), Text::ability) + " · Naturaleza: "
                + options(set.get("nature"), Text::nature));
        out.add("Objeto: " + options(set.get("item"), Text::item)
                + (set.has("teraType") ? " · Teratipo: " + options(set.get("teraType"), Text::typeName) : ""));
        JsonObject evs = Improve.spread(set.get("evs"));
        List<String> ev = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (Json.integer(evs, Text.STAT_KEYS[i], 0) > 0) {
                ev.add(Json.integer(evs, Text.STAT_KEYS[i], 0) + " " + Text.STAT_NAMES[i]);
            }
        }
        out.add("EVs: " + (ev.isEmpty() ? "no especificados" : String.join(" / ", ev)));
        int n = 1;
        for (JsonElement e : Json.arr(set, "moves")) out.add(n++ + ". " + options(e, Text::move));
        return out;
    }

    // --------------------------------------------------------------------- tab: improve

    private int drawImprove(class_332 g, int x, int y, int w, int mx, int my) {
        Pokemon p = current();
        if (p == null) return y;
        if (catalog == null) return catalogState(g, x, y, w, mx, my);
        if (format == null) return noSets(g, p, x, y, w);
        List<JsonObject> sets = catalog.sets(p, format);
        if (sets.isEmpty()) return noSets(g, p, x, y, w);
        // Uses the automatically closest set while refIndex is -1, else the chosen index clamped
        // to the list.
        int ref = refIndex < 0 ? Improve.closest(sets, p) : Math.min(refIndex, sets.size() - 1);
        JsonObject set = sets.get(ref);

        List<Improve.Check> checks = Improve.compare(set, p);
        // ok counts passed checks and ivCost adds every check's cost, which drives the IV banner
        // below.
        long ok = Improve.score(checks);
        long ivCost = checks.stream().mapToLong(Improve.Check::cost).sum();

        Ui.round(g, x, y, w, 40, Ui.CARD2);
        // No checks counts as complete. Example: 5 of 8 gives 0.625, yellow; 0.999 and up is
        // green, under 0.6 is red.
        float frac = checks.isEmpty() ? 1f : (float) ok / checks.size();
        int color = frac >= 0.999f ? 0xFF3DDC84 : frac >= 0.6f ? Ui.YELLOW : Ui.RED;
        Ui.bold(g, field_22793, ok + " de " + checks.size() + " listos", x + 8, y + 6, w / 2, color);
        // The percentage is truncated, so 2 of 3 shows 66 %.
        Ui.right(g, field_22793, (int) (frac * 100) + "%", x + w - 8, y + 6, color);
        Ui.bar(g, x + 8, y + 18, w - 16, 5, frac, color);
        Ui.text(g, field_22793, "Comparado con: " + Json.str(set, "title", "")
                + (refIndex < 0 ? " (el set más parecido)" : ""), x + 8, y + 28, w - 16, Ui.TEXT3);
        y += 46;
        if (ivCost > 0) {
            Ui.round(g, x, y, w, 16, Ui.alpha(Ui.YELLOW, 34));
            Ui.text(g, field_22793, "Subir los IVs que faltan cuesta " + Text.money(ivCost), x + 6, y + 4, w - 12, Ui.YELLOW);
            y += 20;
        }

        y = sectionTitle(g, frac >= 0.999f
                ? "¡TODO LISTO! TU POKÉMON COINCIDE CON EL SET"
                : "QUÉ DEBERÍAS CAMBIAR", x, y, Ui.VIOLET_HOVER);
        // The "already fine" title goes before the first passed check only once; checks after it
        // are drawn in list order whatever their status.
        boolean shownOkHeader = false;
        for (Improve.Check c : checks) {
            if (c.ok() && !shownOkHeader) {
                shownOkHeader = true;
                y += 4;
                y = sectionTitle(g, "YA ESTÁ BIEN", x, y, Ui.TEXT3);
            }
            int icColor = c.status() == Improve.Status.OK ? 0xFF3DDC84
                    : c.status() == Improve.Status.INFO ? Ui.TEXT2 : Ui.YELLOW;
            String icon = c.status() == Improve.Status.OK ? "✓" : (c.status() == Improve.Status.INFO ? "i" : "!");
            int textW = w - 22;
            int h = 14 + Ui.paragraphHeight(field_22793, c.detail(), textW);
            Ui.round(g, x, y, w, h, c.ok() ? Ui.CARD2 : Ui.alpha(Ui.YELLOW, 20));
            Ui.round(g, x + 4, y + 4, 12, 12, Ui.alpha(icColor, 64));
            Ui.text(g, field_22793, icon, x + 10 - field_22793.method_1727(icon) / 2, y + 6, icColor);
            Ui.bold(g, field_22793, c.name(), x + 20, y + 4, textW, Ui.TEXT);
            Ui.paragraph(g, field_22793, c.detail(), x + 20, y + 14, textW, c.ok() ? Ui.TEXT3 : Ui.TEXT2);
            y += h + 3;
        }
        y += 6;
        return y + Ui.paragraph(g, field_22793, "Esta revisión no modifica tu Pokémon. Mentas cambian la naturaleza; los EVs se entrenan o se reinician con bayas.", x, y, w, Ui.TEXT3);
    }

    // --------------------------------------------------------------------- tab: ivs

    private int drawIvs(class_332 g, int x, int y, int w, int mx, int my) {
        Pokemon p = current();
        if (p == null) return y;
        y = sectionTitle(g, "IVs · COSTO DE SUBIR", x, y, Ui.VIOLET_HOVER);
        y += Ui.paragraph(g, field_22793, "31 es el máximo. El precio es por cada punto y cambia según el IV que ya tiene.", x, y, w, Ui.TEXT3) + 4;
        long total = 0;
        for (int i = 0; i < 6; i++) {
            int iv = Snapshot.iv(p, i);
            // The total stays 0 only when every IV is already at its maximum, which switches the
            // summary to the perfect message.
            total += IvCost.toMax(iv);
            Ui.round(g, x, y, w, 30, Ui.CARD2);
            Ui.bold(g, field_22793, Text.STAT_NAMES[i], x + 7, y + 5, 70, Ui.TEXT);
            Ui.text(g, field_22793, iv + " / 31", x + 7, y + 17, Ui.ivColor(iv));
            int barX = x + 80;
            // Price text gets 90 to 150 pixels, and the bar is dropped if under 30 remain for it.
            int infoW = Math.min(150, Math.max(90, w / 3));
            int barW = (w - 80) - infoW - 12;
            if (barW > 30) Ui.bar(g, barX, y + 12, barW, 6, iv / 31f, Ui.ivColor(iv));
            int rx = x + w - 7;
            if (iv >= 31) {
                String perfect = "PERFECTO";
                Ui.chip(g, field_22793, perfect, rx - Ui.chipWidth(field_22793, perfect), y + 9,
                        Ui.alpha(0xFF3DDC84, 64), 0xFF3DDC84);
            } else {
                Ui.right(g, field_22793, "Siguiente +1: " + Text.money(IvCost.nextPoint(iv)), rx, y + 5, Ui.YELLOW);
                Ui.right(g, field_22793, "Hasta 31: " + Text.money(IvCost.toMax(iv)), rx, y + 17, Ui.TEXT2);
            }
            y += 33;
        }
        y += 2;
        Ui.round(g, x, y, w, 18, total == 0 ? Ui.alpha(0xFF3DDC84, 48) : Ui.VIOLET_DARK);
        Ui.bold(g, field_22793, total == 0 ? "¡Todos sus IVs están perfectos!"
                : "Llevar todo a 31: " + Text.money(total), x + 7, y + 5, w - 14, total == 0 ? 0xFF3DDC84 : Ui.TEXT);
        y += 26;

        y = sectionTitle(g, "PRECIO POR PUNTO", x, y, Ui.TEXT3);
        int cw = (w - 10) / 3;
        // Table cells go three per row, 24 pixels apart.
        for (int i = 0; i < IvCost.TABLE.length; i++) {
            int cx = x + (i % 3) * (cw + 5);
            int cy = y + (i / 3) * 24;
            Ui.round(g, cx, cy, cw, 21, Ui.CARD2);
            Ui.text(g, field_22793, "IV " + IvCost.TABLE[i][0], cx + 5, cy + 2, cw - 8, Ui.TEXT3);
            Ui.text(g, field_22793, IvCost.TABLE[i][1], cx + 5, cy + 11, cw - 8, Ui.TEXT);
        }
        return y + 50;
    }

    // --------------------------------------------------------------------- tab: moves

    private int drawMoves(class_332 g, int x, int y, int w, int mx, int my) {
        Pokemon p = current();
        if (p == null) return y;
        List<MoveList.Entry> all = MoveList.of(p);
        if (all.isEmpty()) {
            return y + Ui.paragraph(g, field_22793, "Información no disponible para esta especie.", x, y, w, Ui.TEXT2);
        }
        Set<String> known = MoveList.known(p);
        String query = search.method_1882().trim().toLowerCase(java.util.Locale.ROOT);

        List<MoveList.Entry> shown = new ArrayList<>();
        for (MoveList.Entry e : all) {
            boolean sourceOk = switch (moveFilter) {
                case LEVEL -> e.source() == MoveList.Source.LEVEL;
                case TM -> e.source() == MoveList.Source.TM;
                case OTHER -> e.source() == MoveList.Source.EGG || e.source() == MoveList.Source.TUTOR;
                case ALL -> true;
            };
            if (!sourceOk) continue;
            if (category != Category.ALL && !category.id.equals(e.category())) continue;
            // The query matches the display name as typed, or the move's internal name with spaces
            // removed. Example: "fire punch" is also tried as "firepunch".
            if (!query.isEmpty() && !e.name().toLowerCase(java.util.Locale.ROOT).contains(query)
                    && !e.move().getName().contains(query.replace(" ", ""))) continue;
            shown.add(e);
        }

        String header = switch (moveFilter) {
            case LEVEL -> "POR NIVEL · Nivel actual " + p.getLevel();
            case TM -> "MT / DT COMPATIBLES";
            case OTHER -> "HUEVO Y TUTOR";
            case ALL -> "TODOS LOS MOVIMIENTOS";
        };
        Ui.text(g, field_22793, header, x, y, Ui.VIOLET_HOVER);
        Ui.right(g, field_22793, shown.size() + " movimientos", x + w, y, Ui.TEXT3);
        y += 13;
        // With no filter narrowing beyond the source chip, an empty list means data is loading or
        // missing; otherwise the filter itself excluded everything.
        if (shown.isEmpty()) {
            // Distingue la lista de MT/DT aún cargando de una especie sin datos.
            boolean loading = LearnsetData.cargando();
            String msg = moveFilter != MoveFilter.LEVEL && query.isEmpty() && category == Category.ALL
                    ? (loading ? "Cargando la lista de MT/DT..." : "Información no disponible para esta especie.")
                    : "Ningún movimiento coincide con el filtro.";
            return y + Ui.paragraph(g, field_22793, msg, x, y, w, Ui.TEXT2);
        }

        for (MoveList.Entry e : shown) {
            int h = 26;
            // Only rows overlapping the view are drawn, but y advances for every row so the
            // content height stays complete.
            if (y + h >= viewY && y <= viewY + viewH) {
                MoveTemplate t = e.move();
                boolean has = known.contains(t.getName());
                Ui.round(g, x, y, w, h, has ? Ui.VIOLET_DARK : Ui.CARD2);
                g.method_25294(x, y + 2, x + 3, y + h - 2, Text.typeColor(t.getElementalType()));
                int rightW = Math.min(130, w / 3);
                Ui.text(g, field_22793, e.name(), x + 7, y + 4, w - rightW - 14, Ui.TEXT);
                String meta = Text.typeName(t.getElementalType()) + " · " + categoryName(t)
                        + (t.getPower() > 0 ? " · Pot. " + (int) t.getPower() : "")
                        + (t.getAccuracy() > 0 ? " · " + (int) t.getAccuracy() + "%" : "")
                        + " · PP " + t.getPp();
                Ui.text(g, field_22793, meta, x + 7, y + 15, w - rightW - 14, Ui.TEXT3);

                // Right side: where it comes from and whether it is already known.
                int rx = x + w - 6;
                switch (e.source()) {
                    case LEVEL -> {
                        // Level 0 or below means the move is learned on evolution. Example: a
                        // level 30 move on a level 25 Pokémon shows that 5 levels are missing.
                        String lv = e.level() <= 0 ? "Al evolucionar" : "Nv. " + e.level();
                        Ui.right(g, field_22793, lv, rx, y + 4, Ui.TEXT);
                        int missing = e.level() - p.getLevel();
                        if (has) Ui.right(g, field_22793, "✓ Ya lo conoce", rx, y + 15, Ui.VIOLET_HOVER);
                        else if (missing <= 0) Ui.right(g, field_22793, "✓ Ya puedes aprenderlo", rx, y + 15, 0xFF3DDC84);
                        else Ui.right(g, field_22793, "Te faltan " + missing + (missing == 1 ? " nivel" : " niveles"), rx, y + 15, Ui.YELLOW);
                    }
                    case TM -> {
                        Ui.right(g, field_22793, "MT / DT", rx, y + 4, 0xFF46D6E6);
                        Ui.right(g, field_22793, has ? "✓ Ya lo conoce" : "Compatible", rx, y + 15,
                                has ? Ui.VIOLET_HOVER : 0xFF3DDC84);
                    }
                    case EGG -> Ui.right(g, field_22793, has ? "✓ Ya lo conoce" : "Mov. huevo", rx, y + 9,
                            has ? Ui.VIOLET_HOVER : Ui.TEXT2);
                    case TUTOR -> Ui.right(g, field_22793, has ? "✓ Ya lo conoce" : "Tutor", rx, y + 9,
                            has ? Ui.VIOLET_HOVER : Ui.TEXT2);
                    default -> {
                    }
                }
                if (hoverContent(mx, my, x, y, w, h)) tooltip = moveTooltip(t);
            }
            y += h + 3;
        }
        return y;
    }

    // --------------------------------------------------------------------- wiki

    private void gotoGate() {
        Tab t = this.tab;
        if (field_22787 != null) {
            field_22787.method_1507(new PantallaAcceso("BLOODDEX", () -> new DexScreen(mod, t)));
        }
    }

    /** Navigate INSIDE the wiki (clicking a move pushes a move page, not another tab). */
    void openWiki(Wikidex.Kind kind, String id, String name) {
        wikiStack.push(new Wikidex.Result(kind, id, name, ""));
        scroll = 0;
    }

    private int kindColor(Wikidex.Kind k) {
        return switch (k) {
            case POKEMON -> Ui.VIOLET;
            case ABILITY -> Ui.YELLOW;
            case MOVE -> 0xFF46D6E6;
        };
    }

    /**
     * Rows outside the view are neither drawn nor clickable; rows with a null action get no Hit,
     * and the title is centred vertically when there is no subline.
     */
    private void wikiRow(class_332 g, int x, int y, int w, int h, int accent,
                         String title, String sub, String right, int mx, int my, Runnable open) {
        boolean visible = y + h > viewY && y < viewY + viewH;
        if (!visible) return;
        boolean hover = hoverContent(mx, my, x, y, w, h);
        Ui.round(g, x, y, w, h, hover ? Ui.CARD3 : Ui.CARD2);
        g.method_25294(x, y + 2, x + 3, y + h - 2, accent);
        int rightW = right == null ? 0 : field_22793.method_1727(right) + 10;
        Ui.text(g, field_22793, title, x + 8, y + (sub == null ? (h - 8) / 2 : 3), w - 14 - rightW, Ui.TEXT);
        if (sub != null) Ui.text(g, field_22793, sub, x + 8, y + 13, w - 14 - rightW, Ui.TEXT3);
        if (right != null) Ui.right(g, field_22793, right, x + w - 6, y + (h - 8) / 2, Ui.TEXT2);
        if (open != null) {
            // The clickable region is clipped to the visible part of the row.
            int cy = Math.max(y, viewY);
            int ch = Math.min(y + h, viewY + viewH) - cy;
            hits.add(new Hit(x, cy, w, ch, open));
        }
    }

    /**
     * An open page wins over the result list; otherwise results are reused until the query or kind
     * changes, capped at 20 for the idle list and 150 once searching or filtering.
     */
    private int drawWiki(class_332 g, int x, int y, int w, int mx, int my) {
        if (!wikiStack.isEmpty()) {
            Wikidex.Result r = wikiStack.peek();
            return switch (r.kind()) {
                case POKEMON -> drawWikiSpecies(g, r.id(), x, y, w, mx, my);
                case ABILITY -> drawWikiAbility(g, r.id(), x, y, w, mx, my);
                case MOVE -> drawWikiMove(g, r.id(), x, y, w, mx, my);
            };
        }
        String q = wikiSearch.method_1882();
        String key = q + "|" + wikiKind;
        if (!key.equals(wikiCacheKey)) {
            wikiCacheKey = key;
            wikiCache = Wikidex.search(q, wikiKind, (q.isBlank() && wikiKind == null) ? 20 : 150);
        }
        if (q.isBlank() && wikiKind == null) {
            y += Ui.paragraph(g, field_22793, "Escribe arriba para buscar entre todos los Pokémon, habilidades y movimientos de Cobblemon. "
                            + "Toca un resultado para ver su ficha.", x, y, w, Ui.TEXT2) + 6;
        }
        if (wikiCache.isEmpty()) return y + Ui.paragraph(g, field_22793, "Sin resultados.", x, y, w, Ui.TEXT3);
        for (Wikidex.Result r : wikiCache) {
            String kind = switch (r.kind()) {
                case POKEMON -> "Pokémon";
                case ABILITY -> "Habilidad";
                case MOVE -> "Movimiento";
            };
            wikiRow(g, x, y, w, 24, kindColor(r.kind()), r.name(), r.sub(), kind, mx, my,
                    () -> openWiki(r.kind(), r.id(), r.name()));
            y += 27;
        }
        return y;
    }

    private int drawWikiSpecies(class_332 g, String id, int x, int y, int w, int mx, int my) {
        Species s = Wikidex.speciesById(id);
        if (s == null) return y + Ui.paragraph(g, field_22793, "Información no disponible.", x, y, w, Ui.TEXT3);

        // Height and weight are stored in tenths. Example: 17 and 905 read as 1.7 m and 90.5 kg.
        Ui.bold(g, field_22793, Wikidex.speciesName(s) + "  #" + s.getNationalPokedexNumber(), x, y, w, Ui.TEXT);
        y += 12;
        int tx = x;
        for (ElementalType t : s.getTypes()) {
            tx += Ui.chip(g, field_22793, Text.typeName(t).toUpperCase(java.util.Locale.ROOT),
                    tx, y, Text.typeColor(t), 0xFFFFFFFF) + 3;
        }
        Ui.text(g, field_22793, String.format(java.util.Locale.ROOT, "%.1f m · %.1f kg",
                s.getHeight() / 10f, s.getWeight() / 10f), tx + 6, y + 2, Ui.TEXT3);
        y += 18;

        y = sectionTitle(g, "STATS BASE", x, y, Ui.VIOLET_HOVER);
        int total = 0;
        for (int i = 0; i < 6; i++) {
            int v = s.getBaseStats().getOrDefault(Text.STATS[i], 0);
            total += v;
            Ui.text(g, field_22793, Text.STAT_NAMES[i], x, y, 60, Ui.TEXT2);
            Ui.text(g, field_22793, String.valueOf(v), x + 62, y, Ui.TEXT);
            // Bars are scaled against 200; green from 120, light green from 90, yellow from 60,
            // red below.
            int color = v >= 120 ? 0xFF3DDC84 : v >= 90 ? 0xFF9BE36D : v >= 60 ? Ui.YELLOW : Ui.RED;
            Ui.bar(g, x + 90, y + 2, w - 96, 5, v / 200f, color);
            y += 11;
        }
        Ui.text(g, field_22793, "Total: " + total, x, y, Ui.TEXT3);
        y += 16;

        y = sectionTitle(g, "HABILIDADES", x, y, Ui.VIOLET_HOVER);
        for (PotentialAbility pa : s.getAbilities()) {
            String an = pa.getTemplate().getName();
            String desc = Text.abilityDescription(an);
            String name = Text.ability(an) + (pa instanceof HiddenAbility ? "  (oculta)" : "");
            wikiRow(g, x, y, w, desc.isEmpty() ? 16 : 24, Ui.YELLOW, name, desc.isEmpty() ? null : desc, "›",
                    mx, my, () -> openWiki(Wikidex.Kind.ABILITY, an, Text.ability(an)));
            y += (desc.isEmpty() ? 16 : 24) + 3;
        }
        y += 6;

        // Showdown sets, once the catalog is loaded.
        if (catalog != null) {
            // Looked up by the species' Showdown id and name, independent of any party member.
            List<JsonObject> sets = catalog.setsById(s.showdownId(), s.getName());
            y = sectionTitle(g, "SETS COMPETITIVOS (SHOWDOWN)", x, y, Ui.VIOLET_HOVER);
            if (sets.isEmpty()) {
                y += Ui.paragraph(g, field_22793, "Showdown no tiene sets publicados para esta especie.", x, y, w, Ui.TEXT3) + 4;
            } else {
                JsonObject first = sets.get(0);
                for (String line : setLines(catalog, first, 1, sets.size())) {
                    y += Ui.paragraph(g, field_22793, line, x + 4, y, w - 4, Ui.TEXT2);
                }
                // Formats grouped with their set counts.
                LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject set : sets) counts.merge(catalog.formatLabel(Json.str(set, "format", "")), 1, Integer::sum);
                StringBuilder b = new StringBuilder();
                // The separator is added only once the builder has text, so the list never starts
                // with one.
                counts.forEach((f, c) -> b.append(b.isEmpty() ? "" : " · ").append(f).append(" (").append(c).append(")"));
                y += Ui.paragraph(g, field_22793, "Formatos: " + b, x + 4, y + 2, w - 4, Ui.TEXT3) + 8;
            }
        }

        y = sectionTitle(g, "MOVIMIENTOS POR NIVEL", x, y, Ui.VIOLET_HOVER);
        // Defensivo: si el learnset falla, la sección queda vacía en vez de
        // tumbar la ficha entera.
        List<Map.Entry<Integer, MoveTemplate>> level = new ArrayList<>();
        // The TreeMap orders levels ascending; anything thrown while reading the learnset leaves
        // the section empty.
        try {
            for (var e : new TreeMap<>(s.getMoves().getLevelUpMoves()).entrySet()) {
                for (MoveTemplate t : e.getValue()) if (t != null) level.add(Map.entry(e.getKey(), t));
            }
        } catch (Throwable ignored) {
        }
        if (level.isEmpty()) y += Ui.paragraph(g, field_22793, "Información no disponible.", x, y, w, Ui.TEXT3);
        for (Map.Entry<Integer, MoveTemplate> e : level) {
            MoveTemplate t = e.getValue();
            wikiRow(g, x, y, w, 14, Text.typeColor(t.getElementalType()), t.getDisplayName().getString(),
                    null, (e.getKey() <= 0 ? "Evolución" : "Nv. " + e.getKey()) + " · "
                            + Text.typeName(t.getElementalType()), mx, my,
                    () -> openWiki(Wikidex.Kind.MOVE, t.getName(), t.getDisplayName().getString()));
            y += 16;
        }
        y += 8;

        // The learnset data's TM list; every entry opens a move page.
        LearnsetData.Moves files = LearnsetData.get(s.getResourceIdentifier().method_12832(), null);
        List<MoveTemplate> tms = new ArrayList<>();
        if (files != null) {
            for (String m : files.tm()) {
                MoveTemplate t = Moves.getByName(m);
                if (t != null) tms.add(t);
            }
        }
        tms.sort(java.util.Comparator.comparing(t -> t.getDisplayName().getString(), String.CASE_INSENSITIVE_ORDER));
        y = sectionTitle(g, "MT / DT COMPATIBLES (" + tms.size() + ")", x, y, Ui.VIOLET_HOVER);
        if (tms.isEmpty()) y += Ui.paragraph(g, field_22793, "Información no disponible.", x, y, w, Ui.TEXT3);
        int cx = x;
        for (MoveTemplate t : tms) {
            String n = t.getDisplayName().getString();
            int cw = Ui.chipWidth(field_22793, n);
            // Chips wrap to a new 15 pixel line when the next would pass the right edge.
            if (cx + cw > x + w) {
                cx = x;
                y += 15;
            }
            // Only visible chips are rendered or made clickable.
            boolean vis = y + 12 > viewY && y < viewY + viewH;
            if (vis) {
                boolean hover = hoverContent(mx, my, cx, y, cw, 12);
                Ui.chip(g, field_22793, n, cx, y, hover ? Ui.CARD3
                        : Ui.alpha(Text.typeColor(t.getElementalType()), 85), Ui.TEXT);
                int cy = Math.max(y, viewY);
                int ch = Math.min(y + 12, viewY + viewH) - cy;
                hits.add(new Hit(cx, cy, cw, ch, () -> openWiki(Wikidex.Kind.MOVE, t.getName(), n)));
            }
            cx += cw + 3;
        }
        return y + 20;
    }

    /**
     * Shows the ability description and every species that has it, each row opening that species'
     * page.
     */
    private int drawWikiAbility(class_332 g, String id, int x, int y, int w, int mx, int my) {
        Ui.bold(g, field_22793, Text.ability(id), x, y, w, Ui.YELLOW);
        y += 13;
        String desc = Text.abilityDescription(id);
        y += Ui.paragraph(g, field_22793, desc.isEmpty() ? "Sin descripción disponible." : desc, x, y, w, Ui.TEXT2) + 10;
        List<Species> users = Wikidex.abilityUsers(id);
        y = sectionTitle(g, "POKÉMON CON ESTA HABILIDAD (" + users.size() + ")", x, y, Ui.VIOLET_HOVER);
        for (Species s : users) {
            // The secondary type is appended only when the species has one.
            String types = Text.typeName(s.getPrimaryType())
                    + (s.getSecondaryType() != null ? " / " + Text.typeName(s.getSecondaryType()) : "");
            wikiRow(g, x, y, w, 16, Text.typeColor(s.getPrimaryType()),
                    Wikidex.speciesName(s) + "  #" + s.getNationalPokedexNumber(), null,
                    (Wikidex.isHidden(s, id) ? "Oculta · " : "") + types, mx, my,
                    () -> openWiki(Wikidex.Kind.POKEMON, s.getResourceIdentifier().method_12832(), Wikidex.speciesName(s)));
            y += 18;
        }
        return y;
    }

    /**
     * Looks the move up by its Text.id form and shows a notice when that fails; below the stats it
     * lists every learner with how it learns the move.
     */
    private int drawWikiMove(class_332 g, String id, int x, int y, int w, int mx, int my) {
        MoveTemplate t = Moves.getByName(Text.id(id));
        if (t == null) return y + Ui.paragraph(g, field_22793, "Información no disponible.", x, y, w, Ui.TEXT3);
        Ui.bold(g, field_22793, t.getDisplayName().getString(), x, y, w, Ui.TEXT);
        y += 13;
        int cx = x;
        cx += Ui.chip(g, field_22793, Text.typeName(t.getElementalType()).toUpperCase(java.util.Locale.ROOT),
                cx, y, Text.typeColor(t.getElementalType()), 0xFFFFFFFF) + 3;
        Ui.chip(g, field_22793, categoryName(t), cx, y, Ui.CARD3, Ui.TEXT);
        y += 16;
        String stats = "Potencia " + (t.getPower() > 0 ? (int) t.getPower() : "—")
                + " · Precisión " + (t.getAccuracy() > 0 ? (int) t.getAccuracy() + "%" : "—")
                + " · PP " + t.getPp()
                + (t.getPriority() != 0 ? " · Prioridad " + (t.getPriority() > 0 ? "+" : "") + t.getPriority() : "");
        Ui.text(g, field_22793, stats, x, y, w, Ui.TEXT2);
        y += 12;
        String desc = t.getDescription().getString();
        if (!desc.isBlank() && !desc.startsWith("cobblemon.")) y += Ui.paragraph(g, field_22793, desc, x, y, w, Ui.TEXT2);
        y += 10;

        List<Wikidex.Learner> learners = Wikidex.moveLearners(t.getName());
        y = sectionTitle(g, "POKÉMON QUE LO APRENDEN (" + learners.size() + ")", x, y, Ui.VIOLET_HOVER);
        for (Wikidex.Learner l : learners) {
            Species s = l.species();
            wikiRow(g, x, y, w, 16, Text.typeColor(s.getPrimaryType()),
                    Wikidex.speciesName(s) + "  #" + s.getNationalPokedexNumber(), null,
                    l.how(), mx, my,
                    () -> openWiki(Wikidex.Kind.POKEMON, s.getResourceIdentifier().method_12832(), Wikidex.speciesName(s)));
            y += 18;
        }
        return y;
    }

    // --------------------------------------------------------------------- gate

    private void drawLockScreen(class_332 g, int x0, int y0, int pw, int ph, int mx, int my) {
        // The text is centred horizontally and drawn at mid-height of the panel.
        String t = "Comprobando tu acceso en clan-portal.example...";
        Ui.text(g, field_22793, t, x0 + (pw - field_22793.method_1727(t)) / 2, y0 + ph / 2, Ui.TEXT2);

    }

    // --------------------------------------------------------------------- tab: help

    private int drawHelp(class_332 g, int x, int y, int w, int mx, int my) {
        // A static guide: one card per feature, a command list, then a button to test the
        // connection.
        Ui.bold(g, field_22793, "BLOODDEX · GUÍA RÁPIDA", x, y, w, Ui.VIOLET_HOVER);
        y += 12;
        Ui.text(g, field_22793, "Parte del mod MelteVia · basado en DiosesDex de Nico y sus amigos", x, y, w, Ui.YELLOW);
        y += 14;
        String[][] cards = {
                {"1 · Elige un Pokémon", "Haz clic en tu equipo a la izquierda (o teclas 1–6). Arrastra el modelo para girarlo."},
                {"2 · Resumen", "Nivel, naturaleza, habilidad, objeto, movimientos y estadísticas con IVs y EVs."},
                {"3 · Competitivo", "El set recomendado del teambuilder de Showdown. Cambia formato y configuración con ◀ ▶."},
                {"4 · Mejorar", "Compara tu Pokémon con el set y te dice qué cambiar primero. ✓ bien, ! cambiar."},
                {"5 · IVs", "Cuánto cuesta subir cada IV un punto y hasta 31, sumado punto por punto."},
                {"6 · Movimientos", "Por nivel, MT/DT compatibles, huevo y tutor. Busca por nombre y filtra por categoría."},
                {"7 · Wikidex", "Busca cualquier Pokémon, habilidad o movimiento: stats, habilidades, sets de Showdown, movimientos, MT/DT y quién los aprende."},
                {"8 · Ranking PvP", "Tiene su propia ventana: la pestaña de la espada dorada, arriba (o /dex ranking). Allí buscas partida clasificatoria en Individual, Dobles o Hardcore y ves la tabla del clan."},
                {"9 · Tamaño", "Letra: botones A- y A+ arriba a la derecha (o Ctrl - y Ctrl +), pequeña, mediana o grande. Para agrandar la ventana entera, arrastra el asa de la esquina de abajo a la derecha (doble clic: tamaño normal). Vale para las cuatro ventanas, también el chat."},
        };
        for (String[] c : cards) {
            // Card height grows with the wrapped description so every card fits its text.
            int h = 16 + Ui.paragraphHeight(field_22793, c[1], w - 12);
            Ui.round(g, x, y, w, h, Ui.CARD2);
            Ui.bold(g, field_22793, c[0], x + 6, y + 4, w - 12, Ui.TEXT);
            Ui.paragraph(g, field_22793, c[1], x + 6, y + 15, w - 12, Ui.TEXT2);
            y += h + 4;
        }
        y += 4;
        y = sectionTitle(g, "COMANDOS", x, y, Ui.VIOLET_HOVER);
        String[] cmds = {
                "/dex · tecla O",
                "/dex ranking (ventana del ranking)",
                "/dex buscar individual · dobles · hardcore · cancelar",
                "/dex hardcore (Pokémon prohibidos)",
                "/bd vincular CÓDIGO (una vez, sirve para todo el mod)",
                "/dex recomendar <1–6> [formato] [n]",
                "/dex habilidades <1–6>",
                "/dex equipo · estado · formatos · recargar",
        };
        for (String c : cmds) {
            Ui.text(g, field_22793, c, x + 4, y, w - 4, Ui.TEXT2);
            y += 11;
        }
        y += 6;
        // The health check result is moved to the client thread and shown as a flash, either the
        // error or the catalog date it reports.
        contentButton(g, "Probar conexión", x, y, Math.min(140, w), 16, mx, my, false, () -> {
            flash("Comprobando conexión...");
            mod.api().health().whenComplete((health, err) -> minecraftExecute(() -> flash(
                    err != null ? Api.describe(err)
                            : "Conectado · catálogo del " + Json.str(health, "catalog_date", "?"))));
        });
        return y + 22;
    }

    // --------------------------------------------------------------------- input

    @Override
    public boolean method_25402(double realX, double realY, int button) {
        // Order: window handle, mod tabs, superclass widgets, scrollbar, Hit regions, then model
        // drag; the first match consumes the press.
        if (button == 0 && PestanasMod.pulsarAsa(realX, realY)) return true;
        if (button == 0) {
            PestanasMod.Cual pestanaMod = PestanasMod.en(realX, realY);
            if (pestanaMod != null) {
                // Clicking the already-open BloodDex tab is consumed without reopening anything.
                if (pestanaMod != PestanasMod.Cual.BLOODDEX) PestanasMod.abrir(pestanaMod);
                return true;
            }
        }
        double mx = Lienzo.a(realX);
        double my = Lienzo.a(realY);
        if (super.method_25402(mx, my, button)) return true;
        if (button == 0) {
            // Scrollbar first, then action buttons, then drag the model.
            int trackX = viewX + viewW - 7;
            // The scrollbar zone is the rightmost 7 pixels of the view and only exists when the
            // content is taller than the view.
            if (contentHeight > viewH && Ui.inside(mx, my, trackX, viewY, 7, viewH)) {
                draggingScrollbar = true;
                scrollTo(my);
                return true;
            }
            // Walked from the end because later Hits were drawn on top, so overlapping regions
            // resolve to the visible one.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (Ui.inside(mx, my, h.x, h.y, h.w, h.h)) {
                    method_25395(null);
                    h.action.run();
                    return true;
                }
            }
            // Only a press that missed every Hit starts rotating the model.
            if (Ui.inside(mx, my, modelX, modelY, modelW, modelH)) {
                dragging = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the pointer's position in the view to a proportional scroll. Example: viewH 300 and
     * contentHeight 592 with the pointer halfway give 300, which is also the maximum.
     */
    private void scrollTo(double my) {
        int maxScroll = Math.max(0, contentHeight - viewH + 8);
        this.scroll = Math.max(0, Math.min(maxScroll, ((my - viewY) / Math.max(1, viewH)) * (contentHeight + 8)));
    }

    /**
     * The window handle drag takes precedence; then scrollbar dragging, then model rotation at 2.5
     * degrees per unit of dx.
     */
    @Override
    public boolean method_25403(double realX, double realY, int button, double dx, double dy) {
        // El asa de la ventana tiene prioridad sobre el contenido.
        if (PestanasMod.arrastrarAsa(realX, realY)) return true;
        double mx = Lienzo.a(realX);
        double my = Lienzo.a(realY);
        if (draggingScrollbar) {
            scrollTo(my);
            return true;
        }
        if (dragging) {
            yaw += (float) dx * 2.5f;
            return true;
        }
        return super.method_25403(mx, my, button,
                Lienzo.a(dx), Lienzo.a(dy));
    }

    @Override
    public boolean method_25406(double realX, double realY, int button) {
        // Both flags are cleared before the handle check so a release consumed by the handle still
        // ends any drag.
        this.dragging = false;
        this.draggingScrollbar = false;
        if (PestanasMod.soltarAsa()) return true;
        return super.method_25406(
                Lienzo.a(realX), Lienzo.a(realY), button);
    }

    /**
     * Over the model the wheel zooms by 0.1 per step within 0.5..2.2; elsewhere it scrolls 22
     * pixels per step. The wheel is always consumed.
     */
    @Override
    public boolean method_25401(double realX, double realY, double scrollX, double scrollY) {
        double mx = Lienzo.a(realX);
        double my = Lienzo.a(realY);
        if (Ui.inside(mx, my, modelX, modelY, modelW, modelH)) {
            zoom = Math.max(0.5f, Math.min(2.2f, zoom + (float) scrollY * 0.1f));
            return true;
        }
        // Not clamped here; drawContent clamps it on the next frame.
        scroll -= scrollY * 22;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Font size keys work even while typing.
        int paso = Lienzo.teclaTamano(keyCode, scanCode);
        if (paso != 0) {
            cambiarTamano(paso);
            return true;
        }
        // A box counts as receiving typing only while it is both focused and shown, so hidden
        // boxes never block the shortcuts.
        boolean typing = (search.method_25370() && search.field_22764)
                || (clanCode.method_25370() && clanCode.field_22764)
                || (wikiSearch.method_25370() && wikiSearch.field_22764);
        // Keys 1 to 6 select slots 0 to 5; select ignores empty slots.
        if (!typing && keyCode >= 49 && keyCode <= 54) {
            select(keyCode - 49);
            return true;
        }
        if (!typing && PestanasMod.teclaCambia(PestanasMod.Cual.BLOODDEX, keyCode, scanCode)) {
            return true;
        }
        if (!typing && (keyCode == 79 || keyCode == 69)) { // O or E
            method_25419();
            return true;
        }
        // Page keys scroll by the view height minus 20 and are handled even while typing.
        if (keyCode == 267) {          // page down
            scroll += viewH - 20;
            return true;
        }
        if (keyCode == 266) {          // page up
            scroll -= viewH - 20;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
