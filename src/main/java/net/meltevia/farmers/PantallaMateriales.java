/*
 * Draws and drives a windowed screen with three tabs: a clan's pending materials (a grouped list
 * or a chest-style grid, with a project sidebar), a farmer ranking and a help page. Data arrives
 * through Acciones callbacks into lista, resumen and top. recalcular then filters lista by
 * project, search text and inventory counts, and lays it out into filas, orden and posicion, which
 * painting, arrow keys and scrolling all read. Each frame the paint pass rebuilds the clickable
 * zonas in drawing order, and the mouse handler searches them back to front so the topmost drawn
 * widget wins. View, filter, tab and chosen project are static, so they carry over to the next
 * opening. Whenever the frame, scale, tab or view changes, maquetar must run before recalcular,
 * because row layout reads columnas and lh.
 */
package net.meltevia.farmers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.meltevia.chat.PlayerFaces;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Lienzo;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7532;
import org.lwjgl.glfw.GLFW;

/**
 * Ventana Farmermon: materiales pendientes del clan (en lista o en cuadrícula tipo cofre),
 * el top de farmers y una pestaña de ayuda.
 */
public class PantallaMateriales extends class_437 {

    // ---------- medidas lógicas ----------

    private static final int CAB_H = 28;
    /**
     * Height of the toolbar row with the search box, filter chips and view buttons. maquetar
     * starts the list BARRA_H plus 6 below the toolbar top, but only on the materials tab.
     */
    private static final int BARRA_H = 24;
    private static final int PIE_H = 15;
    /**
     * Base height of a list row. The selected row grows by altoDesglose so its contributor
     * breakdown fits underneath, and rows are stacked with a 1 px gap.
     */
    private static final int FILA_H = 30;
    /**
     * Height of a project header row. recalcular adds 2 more below it before the group's first
     * material.
     */
    private static final int GRUPO_H = 20;
    /** Hueco de una ranura del modo cofre. */
    private static final int CELDA = 26;
    /** Altura de la franja de detalle bajo la cuadrícula (estilo cofre). */
    private static final int DETALLE_H = 40;
    /** Anchura de la barra lateral de proyectos. */
    private static final int LATERAL_W = 124;
    /** Alto de cada proyecto de la barra lateral. */
    private static final int ITEM_LATERAL_H = 26;
    /** Plazo para el segundo clic que confirma «Completar» (ms). */
    private static final long TIEMPO_CONFIRMAR = 3000L;

    /**
     * Kept in the static vista, so the chosen layout carries over to the next opening. CUADRICULA
     * also shortens the list box to make room for the detail strip.
     */
    private enum Vista { LISTA, CUADRICULA }
    /**
     * LISTOS keeps materials the player already carries enough of, and FALTAN keeps the rest. Keys
     * 1 to 3 index values() directly, so the declaration order matters.
     */
    private enum Filtro {
        TODO("TODO"), LISTOS("LISTOS"), FALTAN("FALTAN");
        final String etiqueta;
        Filtro(String etiqueta) { this.etiqueta = etiqueta; }
    }

    /** Pestañas propias de la ventana (las de los otros mods van aparte). */
    private enum Pestana {
        MATERIALES("Materiales", "Mat."),
        TOP("Top farmers", "Top"),
        AYUDA("Ayuda", "?");
        final String nombre;
        final String corta;
        Pestana(String nombre, String corta) { this.nombre = nombre; this.corta = corta; }
    }

    /** Recuerdan entre aperturas cómo prefiere mirar el jugador. */
    private static Vista vista = Vista.LISTA;
    private static Filtro filtro = Filtro.TODO;
    private static Pestana pestana = Pestana.MATERIALES;
    /**
     * Project chosen in the sidebar, where null shows all projects. recalcular clears it when the
     * project no longer appears in the pending materials or in resumen.
     */
    private static String proyectoSel = null;

    public PantallaMateriales() {
        super(class_2561.method_43470("MelteVia · Farmermon"));
    }

    /** Hace que la ventana muestre la pestaña de ayuda. */
    public static void abrirEnAyuda() {
        // Only sets the static tab. Set-up never resets pestana, so a window opened afterwards
        // starts on help.
        pestana = Pestana.AYUDA;
    }

    // ---------- datos y disposición ----------

    private List<Material> lista = new ArrayList<>();
    /**
     * Per-project summary from the last load, keyed by project name. It supplies progress and
     * done/total counts, and it also names projects that have nothing pending.
     */
    private Map<String, Acciones.Proyecto> resumen = new LinkedHashMap<>();
    /**
     * Maps each project name to its pending material count, rebuilt by recalcular from the
     * unfiltered list. Insertion order sets the sidebar order, with summary-only projects appended
     * at 0.
     */
    private final LinkedHashMap<String, Integer> proyectos = new LinkedHashMap<>();
    /** Top de farmers del clan (null = sin cargar). */
    private List<Acciones.Farmer> top = null;
    /**
     * Message from a failed ranking request. contenidoTop shows it instead of the table, and
     * cargarTop clears it before each request.
     */
    private String errorTop = null;
    /**
     * Message from a failed materials load. While it is non-null, the materials area shows only
     * the message and a retry button.
     */
    private String aviso = null;
    /**
     * True between a load request and its callback. The loading text shows only while the list is
     * still empty, so a reload keeps the old rows on screen.
     */
    private boolean cargando = false;
    /**
     * Set while a completion request is in flight. It makes pedirCompletar return early and
     * disables every Completar button until a load callback clears it.
     */
    private boolean ocupado = false;
    /** Material que se está completando ahora (-1 = ninguno). */
    private int completando = -1;
    /** Para sonar cuando el material recién completado desaparece de la lista. */
    private int recienCompletado = -1;
    /** Completar sin querer es fácil: el primer clic solo PREPARA, el segundo confirma. */
    private int confirmar = -1;
    /**
     * Deadline for the second click, TIEMPO_CONFIRMAR after the first. The paint pass also clears
     * confirmar once this time has passed.
     */
    private long confirmarHasta = 0L;
    /** Material seleccionado (detalle + flechas de teclado). */
    private int sel = -1;

    /**
     * Maps each material id to its count from Inventario.contar, refreshed every 10 ticks and
     * after each load. Ids missing from it read as -1 through tengo(Material).
     */
    private final Map<Integer, Integer> tengo = new HashMap<>();
    /**
     * Item stacks cached per material id. icono fills it lazily, and each successful load empties
     * it.
     */
    private final Map<Integer, class_1799> iconos = new HashMap<>();

    /** Una fila de la lista ya resuelta (tipo 0=grupo, 1=material, 2=fila de ranuras cofre). */
    private static final class Fila {
        final int tipo;
        final String proyecto;
        final Material m;             // tipo 1
        final List<Material> celdas;  // tipo 2: las ranuras de esa fila
        final int y;                  // posición en el contenido (sin scroll)
        final int h;
        Fila(int tipo, String proyecto, Material m, List<Material> celdas, int y, int h) {
            this.tipo = tipo; this.proyecto = proyecto; this.m = m; this.celdas = celdas;
            this.y = y; this.h = h;
        }
    }

    /**
     * Laid-out rows for the current filters and view, in content order, with y measured from the
     * top of the content. Painting walks it, and the pinned-header search reads it.
     */
    private final List<Fila> filas = new ArrayList<>();
    /** Materiales en orden de recorrido (lo que persiguen las flechas del teclado). */
    private final List<Material> orden = new ArrayList<>();
    /** y del inicio y alto de cada material (sin scroll) → asegurar visibles y las flechas. */
    private final Map<Integer, int[]> posicion = new HashMap<>();
    /**
     * Total content height from the last recalcular. It feeds maxScroll and the scrollbar thumb
     * size.
     */
    private int altoTotal = 0;
    /**
     * Grid cells per row: lw divided by CELDA, and never less than 1. Up and down keys step by
     * this many in grid view.
     */
    private int columnas = 1;
    /**
     * Number of materials whose carried count covers what remains. It is counted over the whole
     * list regardless of filters and shown in the footer.
     */
    private int listos = 0;

    // cajas de dibujo en coordenadas lógicas del lienzo
    private int rx, ry, rw, rh;          // la ventana
    private int wx, wy, ww, wh;          // su interior
    /** La escala con la que se colocó la ventana (para saber cuándo hay que recolocarla). */
    private float escalaColocada;
    private int lateral;                 // ancho de la barra lateral de proyectos (0 = estrecha)
    private int cx, cw;                  // zona de contenido (entre la lateral y el borde)
    private int lx, ly, lw, lh;          // la lista
    private int bx, by, bw;              // caja de búsqueda

    /**
     * Search text field, created once per instance so its text and change listener survive
     * repeated set-up calls.
     */
    private class_342 buscador;
    /**
     * Search text as typed. recalcular trims it and lowercases it before matching.
     */
    private String consulta = "";
    /**
     * Set when a key press opens the search box. The character event from that same press is then
     * swallowed instead of typed into the box.
     */
    private boolean ignorarCaracter = false;

    /** Zona clicable con su acción (zonas se registran en orden de pintado, se buscan al revés). */
    private record Zona(int x, int y, int w, int h, Runnable accion) {
        /**
         * Half-open bounds: a point on the right or bottom edge belongs to the neighbouring zone,
         * so adjacent zones never both match.
         */
        boolean dentro(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }
    /**
     * Emptied and refilled on every frame while painting. Clicks are matched against the zones of
     * the last frame drawn.
     */
    private final List<Zona> zonas = new ArrayList<>();

    /**
     * Hover progress per widget key, written by animar. Keys must be unique per widget, or two
     * widgets would share one animation.
     */
    private final Map<String, Float> anim = new HashMap<>();
    /**
     * scroll is the value drawn and scrollObjetivo is where it is heading. Input only moves the
     * target, except dragging the thumb, which sets both.
     */
    private double scroll = 0, scrollObjetivo = 0;
    private double scrollLateral = 0, scrollLateralObjetivo = 0;
    /**
     * True while the list scrollbar thumb is held. Drag events then move the scroll, and releasing
     * the button clears it.
     */
    private boolean arrastrando = false;
    /**
     * Time of the first set-up on this instance. Zero means set-up has not run yet, and that is
     * what triggers the first load.
     */
    private long abiertoEn = 0L;
    /**
     * Time of the previous frame, used to derive dt for all easing and hover animation.
     */
    private long ultimoFotograma = 0L;
    /** Detección de doble clic en la cuadrícula. */
    private long ultimoClic = 0L;
    /**
     * Id of the grid cell clicked last. A double click needs the same id again within 350 ms.
     */
    private int ultimoClicId = -1;
    /**
     * Counter that drives the inventory recount on every tenth tick.
     */
    private int ticks = 0;
    /**
     * Mouse button held state, passed to buttons so they draw their pressed look.
     */
    private boolean ratonPulsado = false;

    // ---------- ciclo de vida ----------

    /** Alto del contenido de la ayuda (scroll). */
    private int altoAyuda = 0;
    /**
     * Help tab scroll: the drawn value and its target. The target's upper limit is applied only
     * after drawing, once the content height is known.
     */
    private double scrollAyuda = 0, scrollAyudaObjetivo = 0;

    /** Coloca la ventana con la escala actual del lienzo. */
    private void colocarMarco() {
        // Takes the outer frame box from PestanasMod.marco, remembers the scale it was placed
        // with, and derives the interior box from it with Lienzo.interior.
        int[] m = PestanasMod.marco(this.field_22789, this.field_22790);
        rx = m[0]; ry = m[1]; rw = m[2]; rh = m[3];
        escalaColocada = Lienzo.escala();
        int[] v = Lienzo.interior(m);
        wx = v[0]; wy = v[1]; ww = v[2]; wh = v[3];

        // The project sidebar appears only when the interior is at least 420 wide; otherwise
        // lateral is 0 and content takes the full width. Example: ww = 500 gives lateral = 124, cx
        // = wx + 124 and cw = 376.
        lateral = ww >= 420 ? LATERAL_W : 0;
        cx = wx + lateral;
        cw = ww - lateral;
    }

    /** Si el marco o la escala cambian, recoloca. */
    private void recolocarSiCambio() {
        // Called at the start of every frame. If the frame box or the canvas scale differ from
        // what colocarMarco stored, it rebuilds everything in the order frame, boxes, rows.
        int[] m = PestanasMod.marco(this.field_22789, this.field_22790);
        if (m[0] != rx || m[1] != ry || m[2] != rw || m[3] != rh
                || Lienzo.escala() != escalaColocada) {
            colocarMarco();
            maquetar();
            recalcular();
        }
    }

    @Override
    protected void method_25426() {
        // The font comes from Letra before colocarMarco and maquetar run, because maquetar
        // measures text with it.
        this.field_22793 = Letra.fuente();
        colocarMarco();

        // Built only once. Later set-up calls reuse the existing field, text included, and
        // maquetar just moves it.
        if (buscador == null) {
            buscador = new class_342(field_22793, 0, 0, 100, 10, class_2561.method_43470("Buscar"));
            buscador.method_1858(false);
            buscador.method_1880(60);
            buscador.method_1868(Tema.TEXTO);
            buscador.method_47404(class_2561.method_43470("Buscar material o proyecto…").method_27692(class_124.field_1063));
            // Every edit stores the text, jumps back to the top and refilters the rows at once.
            buscador.method_1863(texto -> {
                consulta = texto;
                scrollObjetivo = 0;
                recalcular();
            });
        }
        method_25429(buscador);

        // maquetar positions buscador, so the field must exist before this call.
        maquetar();

        // The first set-up loads the materials, plus the ranking if that is the remembered tab.
        // Later set-ups only rebuild rows from data already held.
        if (abiertoEn == 0L) {
            abiertoEn = class_156.method_658();
            ultimoFotograma = abiertoEn;
            if (pestana == Pestana.TOP) cargarTop();
            cargar();
        } else {
            recalcular();
        }
    }

    private void maquetar() {
        // by2 is the toolbar top, 6 below the header. This method depends on cx and cw from
        // colocarMarco, and recalcular must run after it because row layout reads columnas.
        int by2 = wy + CAB_H + 6;

        int vistaW = 40;
        int chipsW = 0;
        // Each chip is its label width plus 12 of padding, matching the widths drawn in
        // barraHerramientas.
        for (Filtro f : Filtro.values()) chipsW += field_22793.method_1727(f.etiqueta) + 12;

        bx = cx + 6; by = by2;
        // The search box gets whatever is left after the chips, two 20 px view buttons and the
        // margins, but never less than 60. Example: cw = 376 and chipsW = 120 give bw = 376 - 12 -
        // 120 - 40 - 12 = 192.
        bw = Math.max(60, cw - 12 - chipsW - vistaW - 12);
        // The text field starts 16 right of the box edge, leaving space for the magnifier icon,
        // and is 20 narrower than the box.
        buscador.method_46421(bx + 16);
        buscador.method_46419(by + 7);
        buscador.method_25358(bw - 20);

        lx = cx + 6;
        // Six narrower than the box, leaving room for the 4 px scrollbar drawn at lx + lw + 2.
        lw = cw - 12 - 6;
        // Only the materials tab has a toolbar, so the other tabs start their content right below
        // the header.
        if (pestana != Pestana.MATERIALES) {
            ly = wy + CAB_H + 6; // sin fila de herramientas: el contenido arranca arriba
        } else {
            ly = by2 + BARRA_H + 6;
        }

        int pieY = wy + wh - PIE_H;
        int hueco = pieY - 4 - ly;
        // Grid view reserves DETALLE_H plus a 4 px gap under the list for the selected material's
        // detail strip.
        if (pestana == Pestana.MATERIALES && vista == Vista.CUADRICULA) hueco -= DETALLE_H + 4;
        lh = Math.max(20, hueco);
        // Example: lw = 240 gives 240 / 26 = 9 columns. A list narrower than one cell still gets
        // 1.
        columnas = Math.max(1, lw / CELDA);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // El inventario cambia por su cuenta: se recuenta cada 10 ticks.
        if (++ticks % 10 == 0) {
            contarInventario();
            if (filtro != Filtro.TODO) recalcular();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ---------- carga de datos ----------

    private void cargar() {
        // Without a link no request is made: the list is emptied, and the materials area shows the
        // linking instructions.
        if (!Config.vinculado()) {
            aviso = null;
            lista = new ArrayList<>();
            recalcular();
            return;
        }
        cargando = true;
        aviso = null;
        // Both callbacks clear cargando and ocupado, so a failed load after a completion also
        // re-enables the Completar buttons.
        Acciones.materialesConProyectos((materialesNuevos, resumenNuevo) -> {
            cargando = false;
            ocupado = false;

            // Si el que acabamos de completar ya no aparece en la lista, suena el aviso.
            if (recienCompletado >= 0
                    && materialesNuevos.stream().noneMatch(m -> m.id() == recienCompletado)) {
                sonido(true);
            }
            recienCompletado = -1;

            // The new materials are copied into a fresh list. Counts are then refreshed before
            // rows are rebuilt, so the filters see current counts.
            lista = new ArrayList<>(materialesNuevos);
            resumen = resumenNuevo;
            // Icons are keyed by id, and a reload may change what an id stands for, so the cache
            // starts empty.
            iconos.clear();
            contarInventario();
            recalcular();
        }, err -> {
            // On error the old list stays, but aviso makes the materials area show only the
            // message and a retry button.
            cargando = false;
            ocupado = false;
            aviso = err;
            recalcular();
        });
    }

    /** Pide el top de farmers. */
    private void cargarTop() {
        // Clearing top makes the tab show its loading text until the callback fills it. The two
        // callbacks only set top or errorTop.
        top = null;
        errorTop = null;
        Acciones.rankingDatos(f -> top = f, e -> errorTop = e);
    }

    /**
     * Each material is counted on its own with Inventario.contar, so listos counts materials, not
     * items. A material counts as ready when its count reaches restante, for example carrying 64
     * with 64 remaining.
     */
    private void contarInventario() {
        tengo.clear();
        listos = 0;
        for (Material m : lista) {
            int n = Inventario.contar(m);
            tengo.put(m.id(), n);
            if (n >= m.restante()) listos++;
        }
    }

    /**
     * -1 means not counted yet. The row shows a dash for it, LISTOS hides it, and FALTAN keeps it
     * whenever restante is zero or more.
     */
    private int tengo(Material m) {
        return tengo.getOrDefault(m.id(), -1);
    }

    /**
     * Looks the stack up by id and calls Inventario.icono only when it is missing.
     */
    private class_1799 icono(Material m) {
        return iconos.computeIfAbsent(m.id(), k -> Inventario.icono(m));
    }

    /**
     * Rebuilds the project counts, then filters lista and lays out the visible rows. It must run
     * after maquetar, and after any change to filters, search text, view, selection or data.
     */
    private void recalcular() {
        proyectos.clear();
        for (Material m : lista) proyectos.merge(m.proyecto(), 1, Integer::sum);
        // Los proyectos sin materiales pendientes también salen: los conoce el resumen.
        for (String p : resumen.keySet()) proyectos.putIfAbsent(p, 0);
        // A remembered project that vanished after a reload is dropped, so the list does not stay
        // empty behind it.
        if (proyectoSel != null && !proyectos.containsKey(proyectoSel)) proyectoSel = null;

        // Matching is a case-insensitive substring test on name, project or item text, plus an
        // exact match of '#' followed by the id. For example, '#42' picks material 42 by id, while
        // '42' alone only matches text containing it.
        String q = consulta.trim().toLowerCase(Locale.ROOT);
        LinkedHashMap<String, List<Material>> grupos = new LinkedHashMap<>();
        for (Material m : lista) {
            if (proyectoSel != null && !proyectoSel.equals(m.proyecto())) continue;
            if (!q.isEmpty()) {
                boolean coincide = m.nombre().toLowerCase(Locale.ROOT).contains(q)
                        || m.proyecto().toLowerCase(Locale.ROOT).contains(q)
                        || (m.item() != null && m.item().toLowerCase(Locale.ROOT).contains(q))
                        || ("#" + m.id()).equals(q);
                if (!coincide) continue;
            }
            int t = tengo(m);
            if (filtro == Filtro.LISTOS && t < m.restante()) continue;
            if (filtro == Filtro.FALTAN && t >= m.restante()) continue;

            // Groups keep the order in which each project first appears in lista.
            grupos.computeIfAbsent(m.proyecto(), k -> new ArrayList<>()).add(m);
        }

        filas.clear();
        orden.clear();
        posicion.clear();
        // y runs in content coordinates without scroll. Each group adds its header (GRUPO_H + 2),
        // then its materials, then a 6 px gap.
        int y = 0;

        for (Map.Entry<String, List<Material>> g : grupos.entrySet()) {
            filas.add(new Fila(0, g.getKey(), null, null, y, GRUPO_H));
            y += GRUPO_H + 2;

            List<Material> ms = g.getValue();
            if (vista == Vista.LISTA) {
                for (Material m : ms) {
                    // The selected material's row is taller so its breakdown fits. Example: a
                    // group of 5 rows with none selected spans 22 + 5 × 31 + 6 = 183.
                    int h = FILA_H + (m.id() == sel ? altoDesglose(m) : 0);
                    filas.add(new Fila(1, g.getKey(), m, null, y, h));
                    orden.add(m);
                    posicion.put(m.id(), new int[]{y, h});
                    y += h + 1;
                }
            } else {
                for (int i = 0; i < ms.size(); i += columnas) {
                    // Each grid row is a sublist of at most columnas materials, all sharing the
                    // row's y, with no gap between rows. Example: 20 materials and 9 columns give
                    // rows of 9, 9 and 2, so the group spans 22 + 3 × 26 + 6 = 106.
                    List<Material> trozo = ms.subList(i, Math.min(ms.size(), i + columnas));
                    filas.add(new Fila(2, g.getKey(), null, trozo, y, CELDA));
                    for (Material m : trozo) {
                        orden.add(m);
                        posicion.put(m.id(), new int[]{y, CELDA});
                    }
                    y += CELDA;
                }
            }
            y += 6;
        }

        altoTotal = y;
        // A selection hidden by the new filters is dropped, so keyboard moves and the detail strip
        // never point at an invisible row.
        if (sel >= 0 && !posicion.containsKey(sel)) sel = -1;
        // Pulls the scroll target back into range when the content has shrunk.
        scrollObjetivo = Math.max(0, Math.min(scrollObjetivo, maxScroll()));
    }

    /**
     * Zero when all content fits in the list box.
     */
    private int maxScroll() {
        return Math.max(0, altoTotal - lh);
    }

    // ---------- acciones ----------

    /** Con punto de entrega, prioriza o despriorizar el material; sin él, pide completarlo. */
    private void accionPrincipal(Material m) {
        if (m == null) return;
        if (Entregas.tolva() != null) {
            // With a delivery point known, clicking the material that is already preferred clears
            // the preference (-1); clicking any other makes it the preferred one.
            Entregas.preferido(Entregas.preferido() == m.id() ? -1 : m.id());
            return;
        }
        pedirCompletar(m);
    }

    /**
     * «Completar» marca el material ENTERO a mano, sin verificar: lo revisa el staff.
     * El primer clic solo prepara; el segundo, dentro del plazo, confirma.
     */
    private void pedirCompletar(Material m) {
        // Two clicks on the same material within TIEMPO_CONFIRMAR are needed. A first click, a
        // click on a different material, or a click after the deadline only arms confirmar and
        // returns. Example: first click at t and second at t + 2000 completes; a second click at t
        // + 3000 or later re-arms instead.
        if (ocupado || m == null) return;
        long ahora = class_156.method_658();
        if (confirmar != m.id() || ahora >= confirmarHasta) {
            confirmar = m.id();
            confirmarHasta = ahora + TIEMPO_CONFIRMAR;
            return;
        }

        // recienCompletado lets the next load play the success sound once this id stops coming
        // back. Meanwhile completando makes this material's button show an ellipsis.
        confirmar = -1;
        ocupado = true;
        completando = m.id();
        recienCompletado = m.id();
        // When the request finishes the list reloads, and only that reload's callbacks clear
        // ocupado.
        Acciones.completar(m.id(), () -> {
            completando = -1;
            cargar();
        });
    }

    /**
     * Switching view changes list height and column count. So layout runs first, then rows, and
     * then the selection is scrolled to its new position.
     */
    private void cambiarVista(Vista v) {
        if (vista == v) return;
        vista = v;
        maquetar();
        recalcular();
        asegurarVisible(sel);
    }

    private void cambiarPestana(Pestana p) {
        if (pestana == p) return;
        pestana = p;
        // The ranking is fetched the first time its tab opens with nothing loaded. R or the reload
        // button fetch it again.
        if (p == Pestana.TOP && top == null) cargarTop();
        method_25395(null);   // una pestaña nueva no debe abrir con la caja de búsqueda marcada
        // Layout runs first because the list top and height depend on the tab.
        maquetar();
        recalcular();
    }

    /**
     * Picking a project resets the scroll to the top. null stands for the all-projects item.
     */
    private void elegirProyecto(String p) {
        proyectoSel = p;
        scrollObjetivo = 0;
        recalcular();
    }

    private void asegurarVisible(int id) {
        int[] p = posicion.get(id);
        if (p == null) return;
        // Scrolls by the least amount that brings the material's row inside the box, keeping 24 of
        // space above when scrolling up. Example: a row at y = 300 with a target of 400 sets the
        // target to 276.
        int margen = 24;
        if (p[0] - margen < scrollObjetivo) scrollObjetivo = Math.max(0, p[0] - margen);
        else if (p[0] + p[1] > scrollObjetivo + lh) scrollObjetivo = Math.min(maxScroll(), p[0] + p[1] - lh + 4);
    }

    /**
     * Moves the selection d steps through orden, clamping at both ends instead of wrapping. With
     * no selection, a forward move picks the first material and a backward one the last. In grid
     * view callers pass ±columnas to step a whole row, since orden follows cells left to right,
     * top to bottom.
     */
    private void moverSeleccion(int d) {
        if (orden.isEmpty()) return;
        int i = -1;
        for (int k = 0; k < orden.size(); k++) {
            if (orden.get(k).id() == sel) {
                i = k;
                break;
            }
        }
        if (i < 0) i = d > 0 ? 0 : orden.size() - 1;
        else i = Math.max(0, Math.min(orden.size() - 1, i + d));
        elegir(orden.get(i).id());
        asegurarVisible(sel);
    }

    private void elegir(int id) {
        if (sel == id) return;
        sel = id;
        // Rows are rebuilt because in list view the selected row is the taller one.
        recalcular();
    }

    /**
     * Searches only orden, so a material hidden by the filters gives null, which accionPrincipal
     * ignores.
     */
    private Material seleccionado() {
        for (Material m : orden) if (m.id() == sel) return m;
        return null;
    }

    /**
     * true plays the success cue when a completed material is gone after a reload. false is the
     * click played by every button and zone.
     */
    private void sonido(boolean exito) {
        class_310 mc = class_310.method_1551();
        if (exito) {
            mc.method_1483().method_4873(class_1109.method_4758(class_3417.field_14627, 1.25f));
        } else {
            mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
        }
    }

    // ---------- pintura ----------

    @Override
    public void method_25394(class_332 realG, int realX, int realY, float delta) {
        // Each frame runs the layout check, timing and eased scroll, then draws the window, tabs,
        // the active tab's content, footer and tooltip, registering clickable zones along the way.
        recolocarSiCambio();
        long ahora = class_156.method_658();
        // dt is the frame time in seconds, capped at 0.1 so a stall does not make animations jump.
        // Example: 250 ms between frames still gives dt = 0.1.
        double dt = Math.min(0.1, (ahora - ultimoFotograma) / 1000.0);
        ultimoFotograma = ahora;

        // Expires an armed confirmation even if the mouse never comes back, so the button stops
        // showing its confirm label.
        if (confirmar >= 0 && ahora > confirmarHasta) confirmar = -1;

        scroll = Tema.acercar(scroll, scrollObjetivo, 18.0, dt);
        scrollLateral = Tema.acercar(scrollLateral, scrollLateralObjetivo, 18.0, dt);
        // Zones must be emptied before any widget is drawn, because each widget adds its own
        // during this frame.
        zonas.clear();

        realG.method_25294(0, 0, this.field_22789, this.field_22790, Tema.VELO);
        Marco.ventana(realG, rx, ry, rw, rh);

        // Pestañas propias y, a continuación, las de los otros mods.
        Pestana[] todas = Pestana.values();
        String[] nombres = new String[todas.length];
        String[] cortas = new String[todas.length];
        for (int i = 0; i < todas.length; i++) {
            nombres[i] = todas[i].nombre;
            cortas[i] = todas[i].corta;
        }
        // Own tabs are drawn in Pestana declaration order, so the index that Marco.pestanaEn
        // returns on a click maps back through Pestana.values().
        int finPestanas = Marco.pestanas(realG, field_22793, rx, ry, rw,
                nombres, cortas, new int[todas.length], pestana.ordinal(), realX, realY);
        PestanasMod.dibujar(realG, field_22793, rx, ry, rw, finPestanas,
                PestanasMod.Cual.FARMERMON, realX, realY);

        // mx and my are the mouse position passed through Lienzo.a. Everything between
        // Lienzo.empezar and Lienzo.terminar uses them, while the tabs and the corner handle use
        // the raw position.
        int mx = (int) Math.floor(Lienzo.a(realX));
        int my = (int) Math.floor(Lienzo.a(realY));
        Lienzo.empezar(realG);

        cabecera(realG, mx, my, dt);

        if (pestana == Pestana.MATERIALES) {
            if (lateral > 0) barraLateral(realG, mx, my, dt);
            barraHerramientas(realG, mx, my, dt);
            contenidoMateriales(realG, mx, my, dt);
            if (vista == Vista.CUADRICULA) detalle(realG, mx, my, dt);
        } else if (pestana == Pestana.TOP) {
            contenidoTop(realG, mx, my);
        } else {
            scrollAyuda = Tema.acercar(scrollAyuda, scrollAyudaObjetivo, 18.0, dt);
            contenidoAyuda(realG);
        }

        pie(realG);
        // The tooltip is drawn after all content, because widgets only record what it should show
        // while they paint.
        tooltip(realG, mx, my);

        Lienzo.terminar(realG);
        Marco.marcaEsquina(realG, field_22793, this.field_22789, this.field_22790, rx, ry, rw, rh);
        // Por encima de todo: el asa y su texto de ayuda.
        PestanasMod.dibujarAsa(realG, field_22793, rx, ry, rw, rh, realX, realY);
        PestanasMod.textoAyuda(realG, field_22793, realX, realY);
    }

    /** Progreso 0→1 que persigue el hover: un valor por clave. */
    private float animar(String clave, boolean activo, double dt) {
        // Moves the stored value toward 1 while active and toward 0 otherwise, using Tema.acercar
        // at rate 22. Once it falls to 0.001 or below while inactive, the key is removed, so the
        // map only holds widgets still animating or hovered.
        float v = anim.getOrDefault(clave, 0f);
        v = (float) Tema.acercar(v, activo ? 1.0 : 0.0, 22.0, dt);
        if (v <= 0.001f && !activo) { anim.remove(clave); return 0f; }
        anim.put(clave, v);
        return v;
    }

    /**
     * The same half-open test as Zona.dentro, used for hover checks before a zone exists.
     */
    private static boolean sobre(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Local button styles, mapped onto Boton.Estilo in boton. OSCURO falls to the default,
     * SECUNDARIO.
     */
    private enum Estilo { ROJO, OSCURO, AMARILLO, FANTASMA }

    private void boton(class_332 g, int x, int y, int w, int h, String etiqueta, Estilo estilo,
                       boolean activo, int mx, int my, double dt, String clave, Runnable accion) {
        // A disabled button never shows hover and registers no zone, so a click on it goes to
        // whatever lies below. Every active button's zone plays the click sound before running its
        // action.
        boolean encima = activo && sobre(mx, my, x, y, w, h);
        float a = animar(clave, encima, dt);
        Boton.pintar(g, field_22793, x, y, w, h, etiqueta,
                switch (estilo) {
                    case ROJO -> Boton.Estilo.PRINCIPAL;
                    case AMARILLO -> Boton.Estilo.DESTACADO;
                    case FANTASMA -> Boton.Estilo.FANTASMA;
                    default -> Boton.Estilo.SECUNDARIO;
                }, activo, a, encima && ratonPulsado);

        if (activo) zonas.add(new Zona(x, y, w, h, () -> { sonido(false); accion.run(); }));
    }

    private void botonIcono(class_332 g, int x, int y, int s, int mx, int my, double dt,
                            String clave, String ayuda, IconoPintor icono, Runnable accion) {
        // Unlike boton, icon buttons are always active. Hover blends border, fill and glyph toward
        // the gold colour, and also sets the tooltip text.
        boolean encima = sobre(mx, my, x, y, s, s);
        float a = animar(clave, encima, dt);
        Marco.redondo(g, x, y, x + s, y + s, Tema.mezclar(Marco.BORDE, Marco.ORO, a));
        Marco.redondo(g, x + 1, y + 1, x + s - 1, y + s - 1,
                Tema.mezclar(0xCC000000, Marco.PESTANA_ENCIMA, a));
        icono.pintar(g, x + (s - 8) / 2, y + (s - 8) / 2,
                Tema.mezclar(Tema.TEXTO_2, Marco.ORO, a));
        zonas.add(new Zona(x, y, s, s, () -> { sonido(false); accion.run(); }));
        if (encima) tooltipTexto = ayuda;
    }

    @FunctionalInterface
    private interface IconoPintor { void pintar(class_332 g, int x, int y, int color); }

    /** Botón de tamaño de letra (paso −1/+1). */
    private void botonTamano(class_332 g, int x, int y, int s, int paso, int mx, int my, double dt) {
        // The button is disabled when Lienzo.puedeCambiar refuses the step, and its glyph is then
        // drawn dim. The label is empty because the size icon is painted on top.
        boolean puede = Lienzo.puedeCambiar(paso);
        boton(g, x, y, s, s, "", Estilo.OSCURO, puede, mx, my, dt,
                "letra" + paso, () -> cambiarTamano(paso));
        Pintor.iconoTamano(g, x + (s - 9) / 2, y + (s - 7) / 2, paso > 0,
                !puede ? Tema.TEXTO_3
                        : sobre(mx, my, x, y, s, s) ? Tema.AMARILLO : Tema.TEXTO_2);
        if (sobre(mx, my, x, y, s, s)) {
            tooltipTexto = Lienzo.ayudaTamano(paso);
        }
    }

    private void cambiarTamano(int paso) {
        // method_41843 runs only when Lienzo.cambiarTamano reports that the size actually changed.
        if (Lienzo.cambiarTamano(paso)) method_41843();
    }

    // CABECERA

    private void cabecera(class_332 g, int mx, int my, double dt) {
        int ty = wy + 10;
        // The title is cut to leave room for the icon buttons on the right. Marco.cabecera returns
        // where the title ends, which decides below whether the nick fits.
        int x = Marco.cabecera(g, field_22793, wx, wy, ww, CAB_H + 1,
                Pintor.recortar(field_22793, "Farmermon · " + pestana.nombre, Math.max(0, ww - 27 - 110 - 10)));

        // Buttons are 18 square and placed right to left: close, web page, reload, then the two
        // text size buttons. They sit 4 apart, with 2 between the size pair.
        int s = 18;
        int botonX = wx + ww - 6 - s;
        int botonY = wy + (CAB_H - s) / 2;

        botonIcono(g, botonX, botonY, s, mx, my, dt, "cerrar", "Cerrar (J / Esc)",
                Pintor::iconoCerrar, this::method_25419);
        botonX -= s + 4;
        botonIcono(g, botonX, botonY, s, mx, my, dt, "web", "Abrir " + Config.url() + "/farmermon/clan",
                Pintor::iconoExterno,
                () -> class_156.method_668().method_670(Config.url() + "/farmermon/clan"));
        // «Actualizar» recarga lo que muestra la pestaña actual.
        botonX -= s + 4;
        botonIcono(g, botonX, botonY, s, mx, my, dt, "recargar", "Actualizar (R)",
                Pintor::iconoRecargar, () -> {
                    if (pestana == Pestana.TOP) cargarTop();
                    else cargar();
                });
        botonX -= s + 4;
        botonTamano(g, botonX, botonY, s, 1, mx, my, dt);
        botonX -= s + 2;
        botonTamano(g, botonX, botonY, s, -1, mx, my, dt);

        class_310 mc = class_310.method_1551();
        String nick = Acciones.nick();
        int nickW = field_22793.method_1727(nick);
        // The nick block is the 12 px face, a 4 px gap and the name, placed 10 left of the
        // leftmost button.
        int px = botonX - 10 - nickW - 16;

        // Drawn only if it clears the end of the title by more than 4 and a player object is
        // present.
        if (px > x + 4 && mc.field_1724 != null) {
            class_7532.method_52722(g, mc.field_1724.method_52814(), px, wy + 8, 12);
            Pintor.texto(g, field_22793, nick, px + 16, ty, Tema.TEXTO);

            // Green dot when linked, red otherwise.
            int punto = Config.vinculado() ? 0xFF3DDC84 : Tema.ROJO;
            Pintor.rect(g, px + 16 + nickW + 4, ty + 3, 3, 3, punto);
        }
    }

    // BARRA LATERAL (proyectos)

    private void barraLateral(class_332 g, int mx, int my, double dt) {
        // The sidebar box spans from under the header to above the footer. Its items scroll on
        // their own, with scrollLateral.
        int x = wx + 1;
        int y = wy + CAB_H + 1;
        int w = lateral - 1;
        int h = wh - CAB_H - PIE_H - 2;
        Marco.redondo(g, x + 3, y + 3, x + w - 1, y + h - 1, 0x38000000);
        Pintor.texto(g, field_22793, "PROYECTOS", x + 10, y + 9, Tema.TEXTO_3);
        Pintor.textoDerecha(g, field_22793, String.valueOf(Math.max(0, proyectos.size())), x + w - 8, y + 9, Tema.TEXTO_3);

        int iy0 = y + 24;
        int ih = h - 26;
        // One item per project, plus the all-projects item. Example: 10 projects give 11 × 26 =
        // 286, so with ih = 200 the target is held at 86 or less.
        int total = (proyectos.size() + 1) * ITEM_LATERAL_H;
        // The wheel only clamps at zero, so the upper clamp is applied here on every frame.
        scrollLateralObjetivo = Math.max(0, Math.min(scrollLateralObjetivo, total - ih));

        // Items are clipped to their area, so a partly scrolled item does not spill over the title
        // or the footer.
        Lienzo.recortar(g, x, iy0, x + w, iy0 + ih);
        int iy = iy0 - (int) Math.round(scrollLateral);
        // The first item has a null key, which selects all projects. It shows the full list size
        // and passes -1 as progress, so it never shows the check or a bar.
        itemLateral(g, mx, my, dt, x, iy, w, null, "Todos los proyectos", lista.size(), -1f, iy0, ih);
        iy += ITEM_LATERAL_H;
        for (var e : proyectos.entrySet()) {
            Acciones.Proyecto r = resumen.get(e.getKey());
            itemLateral(g, mx, my, dt, x, iy, w, e.getKey(), nombreProyecto(e.getKey()),
                    e.getValue(), r != null ? r.progreso() : -1f, iy0, ih);
            iy += ITEM_LATERAL_H;
        }
        g.method_44380();

        if (total > ih) {
            // Thumb height follows the visible share, at least 12. Example: ih = 200 and total =
            // 286 give 200 × 200 / 286 = 139.
            int barH = Math.max(12, ih * ih / total);
            int barY = iy0 + (int) ((ih - barH) * (scrollLateral / Math.max(1, total - ih)));
            Pintor.rect(g, x + w - 3, barY, 2, barH, Tema.LINEA_2);
        }
    }

    private void itemLateral(class_332 g, int mx, int my, double dt, int x, int y, int w,
                             String clave, String nombre, int pendientes, float progreso, int clipY, int clipH) {
        // Items wholly outside the clip area are skipped and register nothing.
        if (y + ITEM_LATERAL_H < clipY || y > clipY + clipH) return;

        boolean act = clave == null ? proyectoSel == null : clave.equals(proyectoSel);
        // Hover also needs the cursor inside the clip band, so a part of an item cut off above or
        // below does not react.
        boolean encima = sobre(mx, my, x, y, w, ITEM_LATERAL_H) && my >= clipY && my < clipY + clipH;
        // The key 'lat' plus the project name keeps one animation per item; the all-projects item
        // uses 'latnull'.
        float a = animar("lat" + clave, encima, dt);

        Pintor.rect(g, x, y, w, ITEM_LATERAL_H, act ? Tema.principal(0xFF1A0D0D)
                : Tema.mezclar(0x00000000, Tema.fondo(0xFF161616), a));
        if (act) Pintor.rect(g, x, y + 3, 2, ITEM_LATERAL_H - 6, Tema.ROJO);

        // Progreso o marca de «terminado».
        boolean terminado = progreso >= 1f || (clave != null && pendientes == 0);
        // A project shows a check instead of its count when its summary progress reaches 1, or
        // when it is a real project with nothing pending.
        String cuenta = terminado ? "" : String.valueOf(pendientes);
        int cuentaW = terminado ? 9 : field_22793.method_1727(cuenta);
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, nombre, w - 14 - 12 - cuentaW),
                x + 10, y + 5, act ? Tema.TEXTO : Tema.mezclar(Tema.TEXTO_2, Tema.TEXTO, a));
        if (terminado) {
            Pintor.iconoCheck(g, x + w - 16, y + 5, Tema.AMARILLO);
        } else {
            Pintor.textoDerecha(g, field_22793, cuenta, x + w - 8, y + 5, act ? Tema.AMARILLO : Tema.TEXTO_3);
        }
        // Projects with a summary get a progress bar. The all-projects item gets a thin line
        // instead, and a project missing from the summary gets neither.
        if (progreso >= 0) {
            Pintor.barra(g, x + 10, y + 17, w - 20, 4, progreso,
                    progreso >= 1f ? Tema.AMARILLO : Tema.ROJO, 0);
        } else if (clave == null) {
            Pintor.rect(g, x + 10, y + 18, w - 20, 1, Tema.LINEA);
        }

        // The zone starts no higher than the clip top, so clicks above the visible band do not
        // reach a partly hidden item.
        if (encima) zonas.add(new Zona(x, Math.max(y, clipY), w, ITEM_LATERAL_H,
                () -> { sonido(false); elegirProyecto(clave); }));
    }

    /**
     * Blank or null project names read as 'Sin proyecto' wherever a project name is shown.
     */
    private static String nombreProyecto(String p) {
        return p == null || p.isBlank() ? "Sin proyecto" : p;
    }

    // BARRA DE HERRAMIENTAS (búsqueda + filtros + vista)

    private void barraHerramientas(class_332 g, int mx, int my, double dt) {
        // The box is highlighted while focused, or once the hover animation is past half.
        boolean foco = buscador.method_25370();
        float a = animar("buscar", foco || sobre(mx, my, bx, by, bw, 20), dt);
        Marco.caja(g, bx, by, bw, 20, foco || a > 0.5f);
        Pintor.iconoLupa(g, bx + 5, by + 6, foco ? Marco.ORO : Tema.TEXTO_3);
        buscador.method_25394(g, mx, my, 0);
        // The '/' shortcut hint shows only while the box is unfocused, empty and wider than 150.
        if (!foco && consulta.isEmpty() && bw > 150) {
            Pintor.textoDerecha(g, field_22793, "/", bx + bw - 6, by + 6, Tema.TEXTO_3);
        }
        // The click handler recognises this zone by its x and y, so it can pass the click on to
        // the text field.
        zonas.add(new Zona(bx, by, bw, 20, () -> { method_25395(buscador); buscador.method_25365(true); }));

        // Chips start 6 right of the search box. Each overlaps the previous by 1 px, so their
        // borders merge.
        int x = bx + bw + 6;
        for (Filtro f : Filtro.values()) {
            int w = field_22793.method_1727(f.etiqueta) + 12;
            boolean act = filtro == f;
            boolean encima = sobre(mx, my, x, by, w, 20);
            float h = animar("fil" + f, encima, dt);

            // An active LISTOS chip is green, any other active chip red. Inactive chips brighten
            // with hover.
            int fondo = act ? (f == Filtro.LISTOS ? 0xFF143323 : Tema.principal(0xFF2A0D0D))
                    : Tema.mezclar(Tema.fondo(0xFF141414), Tema.fondo(0xFF1D1D1D), h);
            int borde = act ? (f == Filtro.LISTOS ? 0xFF3DDC84 : Tema.ROJO) : Tema.LINEA_2;
            Pintor.rect(g, x, by, w, 20, fondo);
            Pintor.borde(g, x, by, w, 20, borde);
            Pintor.textoCentro(g, field_22793, f.etiqueta, x + w / 2, by + 6,
                    act ? Tema.TEXTO : Tema.mezclar(Tema.TEXTO_3, Tema.TEXTO_2, h));

            // Changing the filter resets the scroll to the top, since every row position changes.
            zonas.add(new Zona(x, by, w, 20, () -> { sonido(false); filtro = f; scrollObjetivo = 0; recalcular(); }));
            x += w - 1;
        }

        // View buttons are 20 square and, like the chips, overlap by 1 px.
        x += 7;
        for (Vista v : Vista.values()) {
            boolean act = vista == v;
            boolean encima = sobre(mx, my, x, by, 20, 20);
            float h = animar("vis" + v, encima, dt);

            Pintor.rect(g, x, by, 20, 20, act ? Tema.principal(0xFF2A0D0D)
                    : Tema.mezclar(Tema.fondo(0xFF141414), Tema.fondo(0xFF1D1D1D), h));
            Pintor.borde(g, x, by, 20, 20, act ? Tema.ROJO : Tema.LINEA_2);
            int c = act ? Tema.TEXTO : Tema.mezclar(Tema.TEXTO_3, Tema.TEXTO_2, h);
            if (v == Vista.LISTA) Pintor.iconoLista(g, x + 6, by + 5, c);
            else Pintor.iconoCuadricula(g, x + 6, by + 6, c);

            zonas.add(new Zona(x, by, 20, 20, () -> { sonido(false); cambiarVista(v); }));
            if (encima) tooltipTexto = v == Vista.LISTA ? "Vista en lista (G)" : "Vista en cuadrícula tipo cofre (G)";
            x += 19;
        }
    }

    // LISTA / CUADRÍCULA

    private void contenidoMateriales(class_332 g, int mx, int my, double dt) {
        // States are checked in order: not linked, load error, first load still running, then no
        // rows after filtering. Each draws its own panel and returns before any rows.
        Marco.redondo(g, lx - 2, ly - 2, lx + lw + 8, ly + lh + 2, 0x38000000);

        if (!Config.vinculado()) {
            estadoVacio(g, mx, my, dt, new class_1799(class_1802.field_8366), "SIN VINCULAR",
                    new String[]{"1. Pulsa CONSEGUIR MI CÓDIGO (se abre la web con tu código)",
                            "   o pídelo con /vincular en el Discord del clan.",
                            "2. Escribe en el chat: /bd vincular CÓDIGO"},
                    "CONSEGUIR MI CÓDIGO", () -> class_156.method_668().method_670(Config.url() + "/vincular"));
            return;
        }

        if (aviso != null) {
            // The error text is wrapped by the font to the list width (at least 80). Each wrapped
            // line is turned back into a String by collecting its code points, because estadoVacio
            // takes plain strings.
            estadoVacio(g, mx, my, dt, new class_1799(class_1802.field_8077), "NO SE PUDO CARGAR",
                    field_22793.method_1728(class_2561.method_43470(aviso), Math.max(80, lw - 40))
                            .stream().map(linea -> {
                                StringBuilder b = new StringBuilder();
                                linea.accept((pos, estilo, cp) -> {
                                    b.appendCodePoint(cp);
                                    return true;
                                });
                                return b.toString();
                            }).toArray(String[]::new),
                    "REINTENTAR", this::cargar);
            return;
        }

        if (cargando && lista.isEmpty()) {
            // Cycles through 0 to 3 dots, one step every 300 ms.
            int puntos = (int) ((class_156.method_658() / 300) % 4);
            Pintor.textoCentro(g, field_22793, "CARGANDO" + ".".repeat(puntos), lx + lw / 2, ly + lh / 2 - 4, Tema.TEXTO_3);
            return;
        }

        // With no rows, there are three cases. An empty list means everything is delivered. A
        // chosen project with no pending materials is finished. Anything else means the filter or
        // search hides everything, and the button resets both.
        if (filas.isEmpty()) {
            if (lista.isEmpty()) {
                estadoVacio(g, mx, my, dt, new class_1799(class_1802.field_8861), "TODO ENTREGADO",
                        new String[]{"No hay materiales pendientes en el clan.", "¡Buen trabajo, farmer!"}, null, null);
            } else if (proyectoSel != null && proyectos.getOrDefault(proyectoSel, 0) == 0) {
                estadoVacio(g, mx, my, dt, new class_1799(class_1802.field_8137), "PROYECTO TERMINADO",
                        new String[]{nombreProyecto(proyectoSel) + " no tiene materiales pendientes."},
                        "VER TODOS", () -> elegirProyecto(null));
            } else {
                estadoVacio(g, mx, my, dt, new class_1799(class_1802.field_27070), "SIN RESULTADOS",
                        new String[]{filtro == Filtro.LISTOS ? "No llevas encima ningún material completo."
                                : "Nada coincide con la búsqueda o el filtro."}, "QUITAR FILTROS", () -> {
                            filtro = Filtro.TODO; buscador.method_1852(""); recalcular();
                        });
            }
            return;
        }

        // The drawn scroll is rounded, so rows land on whole coordinates.
        int s = (int) Math.round(scroll);
        // Rows react to hover only while the cursor is inside the list box, so clipped rows do not
        // light up under the toolbar.
        boolean dentroLista = sobre(mx, my, lx, ly, lw, lh);
        Lienzo.recortar(g, lx, ly, lx + lw, ly + lh);

        // Solo se pintan las filas visibles; el índice alterna el fondo de los materiales.
        int indice = 0;
        for (Fila f : filas) {
            int y = ly + f.y - s;
            // Rows outside the box are skipped, but skipped material rows still advance indice, so
            // each row keeps its stripe colour as the list scrolls.
            if (y + f.h < ly || y > ly + lh) { if (f.tipo == 1) indice++; continue; }
            switch (f.tipo) {
                case 0 -> cabeceraGrupo(g, f.proyecto, lx, y, lw);
                case 1 -> {
                    filaMaterial(g, f.m, lx, y, lw, mx, my, dt, dentroLista, indice++);
                    // A row taller than FILA_H is the selected one, and its breakdown fills the
                    // extra height below.
                    if (f.h > FILA_H) desglose(g, f.m, lx, y + FILA_H, lw, f.h - FILA_H);
                }
                default -> filaCeldas(g, f.celdas, lx, y, mx, my, dt, dentroLista);
            }
        }

        // La cabecera del proyecto vigente se queda fija arriba de la lista.
        Fila fija = null, siguiente = null;
        // fija ends as the last group header at or above the scroll top, and siguiente as the
        // first header below it.
        for (Fila f : filas) {
            if (f.tipo != 0) continue;
            if (f.y > s) { siguiente = f; break; }
            fija = f;
        }
        // Pinned only once the list has scrolled; at scroll 0 the real header is already in place.
        if (fija != null && s > 0) {
            int y = ly;
            // When the next header reaches the pinned one, the pinned one is pushed up so it
            // slides out. Example: s = 100 and siguiente.y = 110 place it at ly - 10.
            if (siguiente != null && siguiente.y - s < GRUPO_H) y = ly + (siguiente.y - s) - GRUPO_H;
            g.method_51448().method_22903();
            // Lifted to depth 300 so it covers the rows drawn before it.
            g.method_51448().method_46416(0f, 0f, 300f);
            cabeceraGrupo(g, fija.proyecto, lx, y, lw);
            Pintor.rect(g, lx, y + GRUPO_H, lw, 1, 0x66000000);
            g.method_51448().method_22909();
            // An empty zone over the pinned header is added after the rows' zones, so it catches
            // clicks there first and the rows underneath are not hit.
            zonas.add(new Zona(lx, Math.max(ly, y), lw, y + GRUPO_H - Math.max(ly, y), () -> {}));
        }

        g.method_44380();

        int max = maxScroll();
        int tx = lx + lw + 2;
        Pintor.rect(g, tx, ly, 4, lh, Tema.fondo(0xFF111111));

        if (max > 0) {
            // Thumb size follows lh over altoTotal, at least 16. Example: lh = 200 and altoTotal =
            // 800 give 50, and at scroll 300 of a 600 maximum the thumb sits 75 below ly.
            int barH = Math.max(16, lh * lh / Math.max(1, altoTotal));
            int barY = ly + (int) ((lh - barH) * (scroll / max));
            boolean encima = arrastrando || sobre(mx, my, tx - 1, barY, 6, barH);
            float a = animar("scroll", encima, dt);
            Pintor.rect(g, tx, barY, 4, barH, Tema.mezclar(Tema.LINEA_2, Tema.ROJO, a));
        }
    }

    /**
     * The right side is laid out right to left, shrinking derecha after each piece, so the project
     * name gets whatever room is left.
     */
    private void cabeceraGrupo(class_332 g, String proyecto, int x, int y, int w) {
        Pintor.rect(g, x, y, w, GRUPO_H, Tema.fondo(0xFF151515));
        Pintor.rect(g, x, y + GRUPO_H - 1, w, 1, Tema.LINEA);
        Pintor.rect(g, x, y, 2, GRUPO_H, Tema.ROJO);

        // El progreso del proyecto (no del material).
        Acciones.Proyecto r = resumen.get(proyecto);
        int pend = proyectos.getOrDefault(proyecto, 0);
        int derecha = x + w - 8;
        // With a summary, shows a percentage, an optional bar and done/total. Without one, shows
        // the number of pending materials.
        if (r != null && r.total() > 0) {
            int pct = Math.round(r.progreso() * 100f);
            String pctS = pct + "%";
            int col = pct >= 100 ? Tema.AMARILLO : Tema.TEXTO;
            Pintor.textoDerecha(g, field_22793, pctS, derecha, y + 6, col);
            // Always reserves the width of '100%', so the bar and counts stay put as the
            // percentage changes.
            derecha -= field_22793.method_1727("100%") + 6;
            // The 80 px bar only appears in rows wider than 300.
            if (w > 300) {
                Pintor.barra(g, derecha - 80, y + 7, 80, 6, r.progreso(),
                        pct >= 100 ? Tema.AMARILLO : Tema.ROJO, 8);
                derecha -= 88;
            }
            String hechos = r.completados() + "/" + r.total();
            Pintor.textoDerecha(g, field_22793, hechos, derecha, y + 6, Tema.TEXTO_3);
            derecha -= field_22793.method_1727(hechos) + 8;
        } else {
            // Singular only for exactly 1, so '1 pendiente' but '0 pendientes'.
            String p = pend + (pend == 1 ? " pendiente" : " pendientes");
            Pintor.textoDerecha(g, field_22793, p, derecha, y + 6, Tema.TEXTO_3);
            derecha -= field_22793.method_1727(p) + 8;
        }

        String nombre = nombreProyecto(proyecto).toUpperCase(Locale.ROOT);
        g.method_51439(field_22793, class_2561.method_43470(Pintor.recortar(field_22793, nombre, derecha - x - 14))
                .method_27692(class_124.field_1067), x + 8, y + 6, Tema.TEXTO, false);
    }

    private void filaMaterial(class_332 g, Material m, int x, int y, int w,
                              int mx, int my, double dt, boolean dentroLista, int indice) {
        boolean encima = dentroLista && sobre(mx, my, x, y, w, FILA_H);
        boolean elegido = m.id() == sel;
        float a = animar("m" + m.id(), encima, dt);

        // Stripes alternate by indice, counted over material rows only, and the fill brightens
        // with hover.
        int base = indice % 2 == 0 ? 0xFF111111 : 0xFF131313;
        Pintor.rect(g, x, y, w, FILA_H, Tema.mezclar(Tema.fondo(base), Tema.fondo(0xFF1B1B1B), a));
        if (elegido) {
            Pintor.rect(g, x, y, w, FILA_H, Tema.ROJO_TINTE);
            Pintor.borde(g, x, y, w, FILA_H, Tema.principal(0x88E32626));
        }
        // The red side bar is full height when selected. Otherwise it grows with the hover
        // animation, centred vertically.
        int barra = elegido ? FILA_H : Math.round(FILA_H * a);
        Pintor.rect(g, x, y + (FILA_H - barra) / 2, 2, barra, Tema.ROJO);

        int sx = x + 8;
        int sy = y + 4;
        Pintor.ranura(g, sx, sy, 22, 0);
        g.method_51427(icono(m), sx + 3, sy + 3);
        // The material tooltip appears only over the icon slot, not over the whole row.
        if (encima && sobre(mx, my, sx, sy, 22, 22)) tooltipMaterial = m;

        // Botón centrado en su fila.
        int bwBtn = 74;
        // The 74-wide button is right-aligned with 6 of margin and centred vertically in the
        // 30-high row (7 + 16 + 7).
        int btnX = x + w - bwBtn - 6;
        botonPrincipal(g, m, btnX, y + 7, bwBtn, 16, mx, my, dt, "btn" + m.id());

        int t = tengo(m);
        // Lo que llevas encima frente a lo que falta, si hay sitio.
        int infoW = w >= 330 ? 86 : 0;
        // The carried block is 86 wide and only shown in rows at least 330 wide. It is green when
        // the count covers restante, yellow for a partial count, and grey for none or unknown.
        if (infoW > 0) {
            int ix = btnX - 10 - infoW;
            String llevas = t < 0 ? "—"
                    : Pintor.corto(t) + "/" + Pintor.corto(m.restante());
            int col = t < 0 ? Tema.TEXTO_3
                    : t >= m.restante() ? 0xFF3DDC84 : t > 0 ? Tema.AMARILLO : Tema.TEXTO_3;
            Pintor.texto(g, field_22793, "LLEVAS", ix, y + 6, Tema.TEXTO_3);
            Pintor.textoDerecha(g, field_22793, llevas, ix + infoW, y + 6, col);
            // Bar fill is the count over restante, capped at 1, with restante taken as at least 1
            // to avoid dividing by zero. Example: 40 carried of 64 gives 0.625.
            float p = t <= 0 ? 0f : Math.min(1f, (float) t / Math.max(1, m.restante()));
            Pintor.barra(g, ix, y + 18, infoW, 5, p, t >= m.restante() ? 0xFF3DDC84 : Tema.AMARILLO, 0);
        }

        int tx = sx + 30;
        // Text width runs from after the icon to before the carried block, or up to the button
        // when that block is hidden.
        int tw = btnX - 10 - infoW - (infoW > 0 ? 10 : 0) - tx;
        // La etiqueta de nivel va junto al nombre, si cabe.
        int nivelW = m.nivel().isEmpty() ? 0 : field_22793.method_1727(m.nivel()) + 8;
        // The level tag is shown only if the text area is more than 40 wider than the tag, and the
        // name is then cut short to leave the tag room.
        String nombre = Pintor.recortar(field_22793, m.nombre(), nivelW > 0 && tw > nivelW + 40 ? tw - nivelW - 6 : tw);
        Pintor.texto(g, field_22793, nombre, tx, y + 6, Tema.TEXTO);
        if (nivelW > 0 && tw > nivelW + 40) etiquetaNivel(g, m, tx + field_22793.method_1727(nombre) + 6, y + 4);
        String cant = m.cantidadLegible();
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, cant, tw), tx, y + 17, Tema.AMARILLO);
        int cantW = field_22793.method_1727(cant);
        // The second line adds one extra: a warning when the material has no item; otherwise the
        // delivered percentage when some was delivered and it fits; otherwise the id when there is
        // room.
        if (m.item() == null) {
            String av = "⚠ sin objeto: no cuenta en el punto de entrega";
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, av, Math.max(0, tw - cantW - 6)),
                    tx + cantW + 6, y + 17, Tema.AMARILLO);
        } else if (m.entregado() > 0) {
            String av = Math.round(m.progreso() * 100f) + "% entregado";
            if (cantW + field_22793.method_1727(av) + 10 < tw) Pintor.texto(g, field_22793, av, tx + cantW + 6, y + 17, Tema.TEXTO_2);
        } else if (cantW + 40 < tw) {
            Pintor.texto(g, field_22793, "#" + m.id(), tx + cantW + 6, y + 17, Tema.TEXTO_3);
        }

        // A 1 px progress line under the text, drawn only when wider than 20.
        int barW = btnX - 10 - tx;
        if (barW > 20) {
            Pintor.rect(g, tx, y + FILA_H - 3, barW, 1, Tema.LINEA);
            Pintor.rect(g, tx, y + FILA_H - 3, Math.round(barW * m.progreso()), 1,
                    m.progreso() >= 1f ? Tema.AMARILLO : Tema.ROJO);
        }

        // The row zone stops 4 short of the button, so a click on the button never also toggles
        // the selection. Clicking the selected row again deselects it.
        if (encima) zonas.add(new Zona(x, y, btnX - x - 4, FILA_H, () -> elegir(sel == m.id() ? -1 : m.id())));
    }

    /** Altura del desglose de aportantes de un material (en la lista). */
    private int altoDesglose(Material m) {
        // Header line plus one 11-high line per contributor (at least 1, at most 7), plus 4.
        // Examples: no contributors gives 32, 3 give 54, and 10 are capped at 98.
        return 17 + Math.max(1, Math.min(7, m.aportantes().size())) * 11 + 4;
    }

    /** Color de la etiqueta de nivel según la clase del material. */
    private static int colorNivel(Material m) {
        // Any other clase value gets the grey default.
        return switch (m.clase()) {
            case 2 -> 0xFFD8D0D4;
            case 4 -> 0xFF8CC8FF;
            case 8 -> 0xFFD6A8FF;
            case 16 -> 0xFFF2C14E;
            default -> 0xFF8B7D84;
        };
    }

    /** Caja pequeña del nivel en una fila. */
    private void etiquetaNivel(class_332 g, Material m, int x, int y) {
        int c = colorNivel(m);
        int w = field_22793.method_1727(m.nivel()) + 6;
        // Clase 16 gets a tinted fill, and the rest a faint dark one.
        Pintor.rect(g, x, y, w, 11, m.clase() == 16 ? 0x40F2C14E : 0x26000000);
        Pintor.borde(g, x, y, w, 11, Tema.mezclar(c, 0xFF000000, 0.35f));
        Pintor.texto(g, field_22793, m.nivel(), x + 3, y + 2, c);
    }

    /**
     * Desglose bajo la fila elegida: quién ha aportado y cuánto, los puntos que le da (unidades
     * por el valor del material) y en qué estado de verificación está.
     */
    private void desglose(class_332 g, Material m, int x, int y, int w, int h) {
        Pintor.rect(g, x, y, w, h, Tema.fondo(0xFF0D0D0D));
        Pintor.rect(g, x, y, 2, h, Tema.ROJO);

        int tx = x + 38;
        int ty = y + 4;
        Pintor.texto(g, field_22793, "QUIÉN APORTÓ", tx, ty, Tema.TEXTO_3);

        List<Material.Aporte> aportes = m.aportantes();
        if (aportes.isEmpty()) {
            Pintor.texto(g, field_22793, "Nadie todavía. ¡Sé el primero!", tx, ty + 14, Tema.TEXTO_2);
            return;
        }

        // Units are summed into a long, and points are shown only when valor is positive. Example:
        // 3 contributors with 200 units in total and valor 5 report 1000 points.
        long total = 0;
        for (Material.Aporte a : aportes) total += a.unidades();
        String resumen = aportes.size() + (aportes.size() == 1 ? " farmer · " : " farmers · ")
                + Pintor.miles(total)
                + (m.valor() > 0 ? " · " + Pintor.miles(total * m.valor()) + " pts" : "");
        Pintor.textoDerecha(g, field_22793, resumen, x + w - 10, ty, Tema.TEXTO_3);

        String yo = Acciones.nick();
        int yFila = ty + 14;
        // At most 7 lines. With more than 7 contributors, the seventh line sums up the rest: 10
        // contributors show 6 names and '… y 4 más'.
        for (int i = 0; i < aportes.size() && i < 7; i++) {
            Material.Aporte a = aportes.get(i);
            if (i == 6 && aportes.size() > 7) {
                Pintor.texto(g, field_22793, "… y " + (aportes.size() - 6) + " más (en la web, Farmermon → Clan)",
                        tx, yFila, Tema.TEXTO_3);
                break;
            }
            // The player's own row is matched by nick ignoring case, and never for an empty nick.
            boolean propio = !a.nick().isEmpty() && a.nick().equalsIgnoreCase(yo);
            // La cara del aportante; si no se puede pintar, la fila sigue sin ella.
            try {
                class_7532.method_52722(g, PlayerFaces.get(a.nick().isEmpty() ? "?" : a.nick()), tx, yFila, 8);
            } catch (Throwable e) { /* jamás tirar la lista por una cara */ }
            // Status order: anything pending review comes first, then fully verified, then partly
            // verified, and otherwise manual.
            String estado = a.pendientes() > 0 ? "por revisar"
                    : a.verificadas() >= a.unidades() ? "✔ verificado"
                    : a.verificadas() > 0 ? "en parte verificado" : "a mano";
            int estadoColor = a.pendientes() > 0 ? Tema.AMARILLO
                    : a.verificadas() >= a.unidades() ? 0xFF3DDC84 : Tema.TEXTO_3;
            String hace = hace(a.hace());
            int rx = x + w - 10;
            // The age column appears only when the breakdown is wider than 360 and hace returns
            // text; it takes 62 of the width.
            if (w > 360 && !hace.isEmpty()) {
                Pintor.textoDerecha(g, field_22793, hace, rx, yFila, Tema.TEXTO_3);
                rx -= 62;
            }
            Pintor.textoDerecha(g, field_22793, estado, rx, yFila, estadoColor);
            rx -= field_22793.method_1727(estado) + 10;
            // The cast to long keeps units times valor from overflowing an int.
            String cifras = Pintor.miles(a.unidades())
                    + (m.valor() > 0 ? " · " + Pintor.miles((long) a.unidades() * m.valor()) + " pts" : "");
            Pintor.textoDerecha(g, field_22793, cifras, rx, yFila, propio ? Tema.AMARILLO : Tema.TEXTO);
            rx -= field_22793.method_1727(cifras) + 10;
            String nombre = (a.nick().isEmpty() ? "?" : a.nick()) + (propio ? "  (tú)" : "");
            // 8 px de la cara + su hueco: el nombre arranca después de ella.
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, nombre, Math.max(0, rx - tx - 12)),
                    tx + 11, yFila, propio ? Tema.AMARILLO : Tema.TEXTO_2);
            yFila += 11;
        }
    }

    /** «hace 12 min», «hace 4 h», «ayer»… */
    private static String hace(long seg) {
        // A negative age returns an empty string, which hides the column. Examples: 45 gives
        // 'ahora', 600 'hace 10 min', 7300 'hace 2 h', 90000 'ayer' and 259200 'hace 3 d'.
        if (seg < 0) return "";
        if (seg < 60) return "ahora";
        if (seg < 3600) return "hace " + (seg / 60) + " min";
        if (seg < 86400) return "hace " + (seg / 3600) + " h";
        if (seg < 172800) return "ayer";
        return "hace " + (seg / 86400) + " d";
    }

    /** Botón principal según haya o no punto de entrega. */
    private void botonPrincipal(class_332 g, Material m, int x, int y, int w, int h,
                                int mx, int my, double dt, String clave) {
        // With a delivery point the button toggles priority; without one it is the two-step
        // Completar.
        if (Entregas.tolva() != null) {
            boolean prio = Entregas.preferido() == m.id();
            boton(g, x, y, w, h, prio ? "PRIORIDAD" : "PRIORIZAR",
                    prio ? Estilo.AMARILLO : Estilo.OSCURO, true, mx, my, dt, clave,
                    () -> { elegir(m.id()); accionPrincipal(m); });
            if (sobre(mx, my, x, y, w, h)) {
                tooltipTexto = prio ? "Tus entregas en el punto de entrega van primero aquí (clic para quitar)"
                        : "Si varios piden este objeto, tus entregas irán primero aquí";
            }
        } else {
            boolean confirmando = confirmar == m.id();
            // Shows an ellipsis while this material's request runs, the confirm label while armed,
            // and Completar otherwise.
            String etq = completando == m.id() ? "…" : confirmando ? Boton.confirmar(field_22793, w) : "Completar";
            // All Completar buttons are disabled while any completion is in flight.
            boton(g, x, y, w, h, etq, confirmando ? Estilo.AMARILLO : Estilo.ROJO, !ocupado, mx, my, dt, clave,
                    () -> { elegir(m.id()); pedirCompletar(m); });
            if (sobre(mx, my, x, y, w, h)) {
                tooltipTexto = "Marcar a mano todo lo que falta (sin verificar: lo revisa el staff)";
            }
        }
    }

    /**
     * Modo cofre: los materiales como ranuras de inventario con su objeto. Un clic
     * selecciona (muestra el detalle abajo) y el doble clic hace la acción principal.
     */
    private void filaCeldas(class_332 g, List<Material> celdas, int x, int y,
                            int mx, int my, double dt, boolean dentroLista) {
        // Cells are CELDA square from the row's left edge. The slot is inset by 2 and the item by
        // 5.
        int cxl = x;
        for (Material m : celdas) {
            boolean encima = dentroLista && sobre(mx, my, cxl, y, CELDA, CELDA);
            boolean elegido = m.id() == sel;
            float a = animar("c" + m.id(), encima, dt);

            // The border is red when selected and blends toward yellow while hovered. Otherwise it
            // is 0, which skips drawing it.
            int borde = elegido ? Tema.ROJO : a > 0.01f ? Tema.mezclar(Tema.LINEA_2, Tema.AMARILLO, a) : 0;
            if (elegido) Pintor.rect(g, cxl + 1, y + 1, CELDA - 2, CELDA - 2, Tema.ROJO_TINTE);
            Pintor.ranura(g, cxl + 2, y + 2, CELDA - 4, 0);
            if (borde != 0) Pintor.borde(g, cxl + 1, y + 1, CELDA - 2, CELDA - 2, borde);

            class_1799 st = icono(m);
            g.method_51427(st, cxl + 5, y + 5);
            // Lo que falta, como cantidad sobre el icono.
            g.method_51432(field_22793, st, cxl + 5, y + 5, Pintor.corto(m.restante()));

            int t = tengo(m);
            // Markers are pushed to depth 250 so they sit above the item and its count. Top left
            // is green when the carried count covers restante and yellow when some is carried; the
            // bottom line is delivered progress; top right marks the preferred material.
            g.method_51448().method_22903();
            g.method_51448().method_46416(0f, 0f, 250f);
            if (t > 0) Pintor.rect(g, cxl + 3, y + 3, 3, 3, t >= m.restante() ? 0xFF3DDC84 : Tema.AMARILLO);
            if (m.entregado() > 0) {
                Pintor.rect(g, cxl + 3, y + CELDA - 4, CELDA - 6, 1, 0xFF000000);
                Pintor.rect(g, cxl + 3, y + CELDA - 4, Math.max(1, Math.round((CELDA - 6) * m.progreso())), 1, Tema.ROJO_VIVO);
            }
            if (Entregas.preferido() == m.id()) Pintor.rect(g, cxl + CELDA - 6, y + 3, 3, 3, Tema.AMARILLO);
            g.method_51448().method_22909();

            if (encima) {
                tooltipMaterial = m;
                final int id = m.id();
                zonas.add(new Zona(cxl, y, CELDA, CELDA, () -> {
                    long ahora = class_156.method_658();
                    // A double click is a second click on the same cell within 350 ms. Both clicks
                    // select the cell, and the second also runs the main action.
                    boolean doble = ultimoClicId == id && ahora - ultimoClic < 350;
                    ultimoClic = ahora;
                    ultimoClicId = id;
                    elegir(id);
                    if (doble) accionPrincipal(m);
                }));
            }
            cxl += CELDA;
        }
    }

    /** Detalle del material elegido en la vista de cuadrícula. */
    private void detalle(class_332 g, int mx, int my, double dt) {
        // The strip sits 4 below the list box and spans the list plus its scrollbar.
        int x = lx - 1;
        int y = ly + lh + 4;
        int w = lw + 8;
        int h = DETALLE_H;
        Pintor.panel(g, x, y, w, h, Tema.PANEL, Tema.LINEA_2);
        Pintor.rect(g, x, y, w, 1, Tema.ROJO_OSCURO);

        // With no selection, a hint line is shown instead.
        Material m = seleccionado();
        if (m == null) {
            Pintor.textoCentro(g, field_22793, "Elige un material · doble clic o Enter para completarlo",
                    x + w / 2, y + (h - 8) / 2, Tema.TEXTO_3);
            return;
        }

        Pintor.ranura(g, x + 8, y + 7, 26, 0);
        g.method_51427(icono(m), x + 13, y + 12);

        int bwBtn = 84;
        int btnX = x + w - bwBtn - 8;
        botonPrincipal(g, m, btnX, y + 11, bwBtn, 18, mx, my, dt, "detalle");

        int t = tengo(m);
        int tx = x + 42;
        int tw = btnX - tx - 10;
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, m.nombre(), tw), tx, y + 9, Tema.TEXTO);
        // The line joins amount, delivered percentage, level, contributor count and project, each
        // only when it has something to show, and is then cut to fit.
        String linea = m.cantidadLegible()
                + (m.entregado() > 0 ? "  ·  " + Math.round(m.progreso() * 100f) + "% entregado" : "")
                + (m.nivel().isEmpty() ? "" : "  ·  " + m.nivel())
                + (m.aportantes().isEmpty() ? "" : "  ·  " + m.aportantes().size()
                        + (m.aportantes().size() == 1 ? " farmer" : " farmers"))
                + "  ·  " + nombreProyecto(m.proyecto());
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, linea, tw), tx, y + 22, Tema.TEXTO_2);
        // The carried count shows only when it is known and the text area is wider than 220.
        if (t >= 0 && tw > 220) {
            String ll = "llevas " + Pintor.miles(t);
            Pintor.textoDerecha(g, field_22793, ll, btnX - 10, y + 9,
                    t >= m.restante() ? 0xFF3DDC84 : t > 0 ? Tema.AMARILLO : Tema.TEXTO_3);
        }
    }

    // ---------- estados vacíos ----------

    private void estadoVacio(class_332 g, int mx, int my, double dt, class_1799 icono, String titulo,
                             String[] lineas, String accion, Runnable alPulsar) {
        // Example: 2 lines and a button give 54 + 22 + 30 = 106. The block is centred in lh, but
        // never closer than 8 to the top.
        int alto = 54 + lineas.length * 11 + (accion != null ? 30 : 0);
        int y = ly + Math.max(8, (lh - alto) / 2);
        int cxm = lx + lw / 2;

        // el icono, a doble tamaño, en su ranura
        Pintor.ranura(g, cxm - 18, y, 36, Tema.LINEA_2);
        // The icon is drawn at twice its size by scaling the pose about its translated origin.
        g.method_51448().method_22903();
        g.method_51448().method_46416(cxm - 16, y + 2, 0f);
        g.method_51448().method_22905(2f, 2f, 1f);
        g.method_51427(icono, 0, 0);
        g.method_51448().method_22909();
        y += 46;

        g.method_51439(field_22793, class_2561.method_43470(titulo).method_27692(class_124.field_1067),
                cxm - field_22793.method_27525(class_2561.method_43470(titulo).method_27692(class_124.field_1067)) / 2,
                y, Tema.TEXTO, false);
        y += 14;
        for (String l : lineas) {
            Pintor.textoCentro(g, field_22793, l, cxm, y, Tema.TEXTO_2);
            y += 11;
        }

        if (accion != null) {
            int w = field_22793.method_1727(accion) + 24;
            boton(g, cxm - w / 2, y + 8, w, 18, accion, Estilo.OSCURO, true, mx, my, dt, "vacio", alPulsar);
        }
    }

    // ---------- Top farmers ----------

    private void contenidoTop(class_332 g, int mx, int my) {
        // Ranking rows are 24 high and 25 apart, below a header line.
        int x = wx + 10, w = ww - 20, y = wy + CAB_H + 10;
        Pintor.texto(g, field_22793, "RANKING DE FARMERS", x, y, Tema.TEXTO_3);
        Pintor.textoDerecha(g, field_22793, "puntos de farmer · materiales", x + w, y, Tema.TEXTO_3);
        y += 16;

        if (!Config.vinculado()) {
            Pintor.textoCentro(g, field_22793, "Vincula este Minecraft para ver el ranking: /bd vincular CÓDIGO",
                    wx + ww / 2, y + 30, Tema.TEXTO_2);
            return;
        }
        if (errorTop != null) {
            Pintor.textoCentro(g, field_22793, errorTop, wx + ww / 2, y + 30, Tema.ROJO);
            return;
        }
        if (top == null) {
            Pintor.textoCentro(g, field_22793, "CARGANDO" + ".".repeat((int) ((class_156.method_658() / 300) % 4)),
                    wx + ww / 2, y + 30, Tema.TEXTO_3);
            return;
        }
        if (top.isEmpty()) {
            Pintor.textoCentro(g, field_22793, "Todavía nadie ha completado materiales.", wx + ww / 2, y + 30, Tema.TEXTO_2);
            return;
        }

        // maxP starts at 1, so a ranking where everyone has zero units does not divide by zero.
        // Each bar is that farmer's units over the highest.
        long maxP = 1;
        for (Acciones.Farmer f : top) maxP = Math.max(maxP, f.unidades());
        String yo = Acciones.nick();
        int fondoMax = wy + wh - PIE_H - 6;          // todo queda DENTRO del marco
        int i = 0;
        // Rows stop when the next one would cross fondoMax, so a long ranking is cut off rather
        // than scrolled.
        for (; i < top.size() && y + 24 <= fondoMax; y += 25, i++) {
            Acciones.Farmer f = top.get(i);
            boolean propio = f.nick().equalsIgnoreCase(yo);

            // La fila propia va resaltada y con la marca a la izquierda.
            Pintor.rect(g, x, y, w, 24, propio ? Tema.principal(0xFF1A0D0D)
                    : Tema.fondo(i % 2 == 0 ? 0xFF111111 : 0xFF131313));
            if (propio) Pintor.rect(g, x, y, 2, 24, Tema.ROJO);

            // Medalla con el puesto: oro, plata y bronce para el podio.
            int medalla = switch (i) { case 0 -> 0xFFF4C430; case 1 -> 0xFFC9C9C9; case 2 -> 0xFFC07A3E;
                default -> Tema.fondo(0xFF1D1D1D); };
            Pintor.rect(g, x + 6, y + 4, 16, 16, medalla);
            Pintor.rect(g, x + 6, y + 4, 16, 1, Tema.mezclar(medalla, 0xFFFFFFFF, 0.3f));
            Pintor.textoCentro(g, field_22793, String.valueOf(i + 1), x + 14, y + 8,
                    i < 3 ? 0xFF111111 : Tema.TEXTO_2);

            Pintor.texto(g, field_22793, f.nick() + (propio ? "  (tú)" : ""), x + 30, y + 8,
                    propio ? Tema.TEXTO : Tema.TEXTO_2);
            String datos = Pintor.corto(f.unidades()) + " pts · " + f.materiales()
                    + (f.materiales() == 1 ? " material" : " materiales");
            Pintor.textoDerecha(g, field_22793, datos, x + w - 8, y + 8, i == 0 ? Tema.AMARILLO : Tema.TEXTO);

            // The bar starts 150 in and ends before the figures text; it is skipped when narrower
            // than 40.
            int barX = x + 150;
            int barW = w - 150 - field_22793.method_1727(datos) - 24;
            if (barW > 40) Pintor.barra(g, barX, y + 9, barW, 6,
                    (float) f.unidades() / maxP, i == 0 ? Tema.AMARILLO : Tema.ROJO, 6);
        }
    }

    // ---------- Ayuda ----------

    private record Seccion(class_1799 icono, String titulo, List<String> lineas) {}

    /**
     * Built anew every time the help is drawn, so it follows the current delivery point and staff
     * status. The delivery section changes with the point's type, and the staff section is added
     * only when Entregas.gestor() is true.
     */
    private List<Seccion> secciones() {
        Entregas.Tolva t = Entregas.tolva();
        List<Seccion> out = new ArrayList<>();

        // 1) lo básico: dónde está el punto de entrega y cómo se usa
        String donde = t == null ? "" : " (" + t.x() + " " + t.y() + " " + t.z() + ")";
        List<String> entregar = new ArrayList<>();
        if (t == null) {
            entregar.add("El clan aún no ha marcado su punto de entrega. Un líder lo marcará con /bd entrega marcar.");
            entregar.add("Mientras tanto puedes marcar materiales a mano (sin verificar): lo revisa el staff.");
        } else {
            switch (t.tipo()) {
                case VAGONETA -> {
                    entregar.add("Ve a la vagoneta con tolva del clan" + donde + " y lanza los materiales encima con Q (o el stack entero con Ctrl+Q).");
                    entregar.add("Cuenta solo lo que TÚ lanzas y la vagoneta se traga. Puede moverse por raíles: el mod la sigue.");
                }
                case COFRE -> {
                    entregar.add("Ve al cofre del clan" + donde + ", ábrelo y mete los materiales (también con mayús + clic).");
                    entregar.add("Si sacas algo del cofre, se descuenta de lo que aportaste.");
                }
                default -> {
                    entregar.add("Ve a la tolva del clan" + donde + " y lánzale los materiales con Q (o el stack entero con Ctrl+Q).");
                    entregar.add("Cuenta solo lo que TÚ lanzas y la tolva se traga, no lo que recoja otro jugador.");
                }
            }
            entregar.add("Arriba a la izquierda verás el panel de entrega: «+320 …» se está enviando y «+320 ✔» ya está registrado.");
        }
        // The section icon follows the delivery point type. No point and the default type share
        // one icon.
        out.add(new Seccion(new class_1799(t == null ? class_1802.field_8239
                : t.tipo() == Entregas.Tipo.COFRE ? class_1802.field_8106
                : t.tipo() == Entregas.Tipo.VAGONETA ? class_1802.field_8836 : class_1802.field_8239),
                "CÓMO ENTREGAR", entregar));

        // 2) las entregas por partes
        out.add(new Seccion(new class_1799(class_1802.field_27023), "ENTREGAS POR PARTES", List.of(
                "No hace falta llevarlo todo de golpe: si se piden 1000 stacks y entregas 5, cuentan y la barra avanza.",
                "El material se completa solo cuando entre todos se llega a lo pedido. Lo que sobra no cuenta.")));

        // 3) verificado o sin verificar
        out.add(new Seccion(new class_1799(class_1802.field_27070), "VERIFICADO O SIN VERIFICAR", List.of(
                "✔ Verificado: el mod vio entrar tus materiales en el punto de entrega del clan.",
                "Sin verificar: lo marcaste a mano (web, Discord o /bd completar). El staff lo revisa y puede rechazarlo.")));

        // 4) la ventana, la búsqueda, los clics
        out.add(new Seccion(new class_1799(class_1802.field_8465), "ESTA VENTANA", List.of(
                "Izquierda: proyectos con su progreso. Haz clic en uno para ver solo sus materiales.",
                "TODO / LISTOS / FALTAN: LISTOS son los que ya llevas encima para cubrir lo que falta.",
                "Botones de vista: lista o cuadrícula tipo cofre (mejor para proyectos enormes).",
                "PRIORIZAR: si varios materiales piden el mismo objeto, tus entregas irán primero a ese.")));

        // 5) teclas y comandos
        out.add(new Seccion(new class_1799(class_1802.field_8448), "TECLAS", List.of(
                "J abre y cierra · TAB cambia de pestaña · / o Ctrl+F busca · G cambia la vista",
                "1 2 3 filtros · ↑ ↓ ← → eligen material · Enter prioriza · R actualiza · Esc cierra",
                "A- y A+ (arriba) o Ctrl - y Ctrl + cambian el tamaño de la letra: pequeña, mediana o grande",
                "El asa de la esquina de abajo a la derecha agranda la ventana entera (doble clic: tamaño normal)")));
        out.add(new Seccion(new class_1799(class_1802.field_8866), "COMANDOS", List.of(
                "/bd entrega · dónde está el punto de entrega y a qué distancia",
                "/bd materiales · lista en el chat · /bd top · ranking · /bd torneos",
                "/bd vincular CÓDIGO · /bd estado · /bd desvincular · /bd ayuda")));

        // 6) problemas frecuentes
        out.add(new Seccion(new class_1799(class_1802.field_8077), "PROBLEMAS FRECUENTES", List.of(
                "No cuenta mi entrega: acércate a menos de 8 bloques, en el mismo servidor y dimensión. El objeto tiene que pedirlo algún material.",
                "«No traga»: la tolva o la vagoneta está llena, bloqueada o sobre un raíl activador. Avisa al staff.",
                "«No vinculado»: tu código está en la web (/vincular) o pídelo con /vincular en Discord, y escribe /bd vincular CÓDIGO.")));

        // 7) staff
        if (Entregas.gestor()) {
            out.add(new Seccion(new class_1799(class_1802.field_8862), "PARA EL STAFF", List.of(
                    "Mira una tolva, una vagoneta con tolva o un cofre/barril y escribe /bd entrega marcar. Puedes marcar varios: cuenta cualquiera.",
                    "/bd entrega quitar quita el que miras (o el más cercano) · /bd entrega quitar todo los quita todos.",
                    "Si hay una tolva o vagoneta sin marcar al lado, se puede tragar los materiales: márcala también.",
                    "Los aportes a mano aparecen en la web, en /farmermon/clan → «Por revisar»: apruébalos o recházalos.")));
        }
        return out;
    }

    /**
     * Draws every section in a clipped area and only then learns the content height, which clamps
     * the scroll target for the next frame.
     */
    private void contenidoAyuda(class_332 g) {
        int x = wx + 14;
        int y0 = wy + CAB_H + 8;
        int h = wy + wh - PIE_H - 6 - y0;
        // The text column is at most 560 wide.
        int ancho = Math.min(ww - 40, 560);
        Lienzo.recortar(g, wx + 1, y0, wx + ww - 1, y0 + h);

        int y = y0 - (int) Math.round(scrollAyuda);
        for (Seccion sec : secciones()) {
            Pintor.rect(g, x, y, ancho, 20, Tema.fondo(0xFF151515));
            Pintor.rect(g, x, y, 2, 20, Tema.ROJO);
            g.method_51427(sec.icono(), x + 6, y + 2);
            g.method_51439(field_22793, class_2561.method_43470(sec.titulo()).method_27692(class_124.field_1067),
                    x + 28, y + 6, Tema.TEXTO, false);
            y += 24;

            for (String l : sec.lineas()) {
                // Each line is wrapped to the column minus the bullet indent: 10 per wrapped line,
                // and 3 more between lines.
                List<class_5481> partes = field_22793.method_1728(class_2561.method_43470(l), ancho - 18);
                Pintor.rect(g, x + 8, y + 3, 2, 2, Tema.AMARILLO);
                for (class_5481 parte : partes) {
                    g.method_51430(field_22793, parte, x + 16, y, Tema.TEXTO_2, false);
                    y += 10;
                }
                y += 3;
            }
            y += 8;
        }

        g.method_44380();
        // Adding the scroll back turns the final y into the content height. Example: y0 = 40,
        // scroll 100 and a final y of 500 give altoAyuda = 560.
        altoAyuda = (y + (int) Math.round(scrollAyuda)) - y0;
        int max = Math.max(0, altoAyuda - h);
        // Keys and the wheel only clamp at zero, so the upper limit is applied here.
        scrollAyudaObjetivo = Math.max(0, Math.min(scrollAyudaObjetivo, max));

        if (max > 0) {
            int barH = Math.max(16, h * h / Math.max(1, altoAyuda));
            int barY = y0 + (int) ((h - barH) * (scrollAyuda / max));
            Pintor.rect(g, wx + ww - 7, y0, 3, h, Tema.fondo(0xFF111111));
            Pintor.rect(g, wx + ww - 7, barY, 3, barH, Tema.LINEA_2);
        }
    }

    // ---------- pie: estado de la entrega + ayuda rápida ----------

    private void pie(class_332 g) {
        // A 15-high strip along the bottom of the interior, under a divider line.
        int y = wy + wh - PIE_H;
        g.method_25294(wx + 3, y, wx + ww - 3, y + 1, Marco.DIVISOR);

        int x = wx + 8;
        int ty = y + 4;

        // Stats and the delivery point show only on the materials tab for a linked player.
        // Otherwise the footer holds only the key hint, when it fits.
        if (pestana == Pestana.MATERIALES && Config.vinculado()) {
            x = segmento(g, x, ty, String.valueOf(lista.size()), Tema.TEXTO, " pendientes");
            x = segmento(g, x, ty, String.valueOf(proyectos.size()), Tema.TEXTO, " proyectos");
            x = segmento(g, x, ty, String.valueOf(listos), listos > 0 ? 0xFF3DDC84 : Tema.TEXTO,
                    " listos para entregar");
            // The visible count appears only when filters hide some materials and at least one is
            // still shown.
            if (!orden.isEmpty() && orden.size() != lista.size()) {
                x = segmento(g, x, ty, String.valueOf(orden.size()), Tema.AMARILLO, " visibles");
            }

            Entregas.Tolva tv = Entregas.tolva();
            if (tv != null) {
                // A negative distance leaves out the metres part.
                int d = Entregas.distancia();
                String nombre = tv.tipo() == Entregas.Tipo.COFRE ? "COFRE"
                        : tv.tipo() == Entregas.Tipo.VAGONETA ? "VAGONETA" : "TOLVA";
                String txt = nombre + " " + tv.x() + " " + tv.y() + " " + tv.z()
                        + (d >= 0 ? " · " + d + "m" : "");
                // Dot and text turn green when Entregas.activo() is true; otherwise they are
                // yellow and grey.
                Pintor.rect(g, x, ty + 2, 4, 4, Entregas.activo() ? 0xFF3DDC84 : Tema.AMARILLO);
                Pintor.texto(g, field_22793, txt, x + 7, ty, Entregas.activo() ? 0xFF3DDC84 : Tema.TEXTO_2);
            } else {
                Pintor.texto(g, field_22793, "SIN PUNTO DE ENTREGA · manual", x, ty, Tema.TEXTO_3);
            }
        }

        String ayuda = pestana == Pestana.MATERIALES
                ? "/ buscar   G vista   H ayuda   J cerrar"
                : "TAB cambiar   J cerrar";
        // The hint is drawn only when it fits beside the 470 reserved for the left side.
        if (field_22793.method_1727(ayuda) + 470 < ww) {
            Pintor.textoDerecha(g, field_22793, ayuda, wx + ww - 8, ty, Tema.TEXTO_3);
        }
    }

    /**
     * Draws the number and its label, and returns the x for the next segment, 10 past the label.
     */
    private int segmento(class_332 g, int x, int y, String num, int color, String texto) {
        Pintor.texto(g, field_22793, num, x, y, color);
        x += field_22793.method_1727(num);
        Pintor.texto(g, field_22793, texto, x, y, Tema.TEXTO_3);
        return x + field_22793.method_1727(texto) + 10;
    }

    // ---------- emergente ----------

    private Material tooltipMaterial = null;
    /**
     * Set by widgets while they paint and cleared after each tooltip pass. A material tooltip
     * takes precedence over plain text.
     */
    private String tooltipTexto = null;

    /** Lo que está bajo el cursor apunta aquí su emergente, que se pinta al final del fotograma. */
    private void tooltip(class_332 g, int mx, int my) {
        List<String> lineas = new ArrayList<>();
        List<Integer> colores = new ArrayList<>();

        if (tooltipMaterial != null) {
            Material m = tooltipMaterial;
            lineas.add(m.nombre());
            colores.add(Tema.TEXTO);
            if (m.item() != null) {
                lineas.add(m.item());
                colores.add(Tema.TEXTO_3);
            } else {
                lineas.add("Sin objeto de Minecraft: el punto de entrega no puede contarlo.");
                colores.add(Tema.AMARILLO);
                lineas.add("El staff debe borrarlo y volver a pedirlo eligiendo el objeto.");
                colores.add(Tema.TEXTO_3);
            }
            lineas.add("Pedido: " + m.cantidadLegible());
            colores.add(Tema.AMARILLO);
            if (m.valor() > 0) {
                lineas.add(m.nivel() + " · cada unidad vale " + m.valor()
                        + (m.valor() == 1 ? " punto" : " puntos") + " de farmer");
                colores.add(colorNivel(m));
            }
            if (!m.aportantes().isEmpty()) {
                int n = 0;
                for (Material.Aporte a : m.aportantes()) {
                    // At most 4 contributors are listed, and a fifth triggers the '… y N más'
                    // line. Example: 6 contributors show 4 and '… y 2 más'.
                    if (n++ == 4) {
                        lineas.add("… y " + (m.aportantes().size() - 4) + " más (pulsa el material)");
                        colores.add(Tema.TEXTO_3);
                        break;
                    }
                    lineas.add("  " + (a.nick().isEmpty() ? "?" : a.nick()) + ": "
                            + Pintor.miles(a.unidades())
                            + (m.valor() > 0 ? " · " + Pintor.miles((long) a.unidades() * m.valor()) + " pts" : ""));
                    colores.add(Tema.TEXTO_2);
                }
            }
            if (m.entregado() > 0) {
                lineas.add("Entregado: " + Pintor.miles(m.entregado()) + " (" + Math.round(m.progreso() * 100f)
                        + "%) · faltan " + Pintor.miles(m.restante()));
                colores.add(Tema.TEXTO);
            }
            int t = tengo(m);
            if (t >= 0) {
                // falta is what would remain after handing over everything carried, never below 0.
                // Example: restante 64 and 80 carried give 0, so the full-cover line shows.
                int falta = Math.max(0, m.restante() - t);
                lineas.add(t == 0 ? "No llevas ninguno"
                        : falta == 0 ? "Llevas " + Pintor.miles(t) + " · ¡cubres todo lo que falta!"
                        : "Llevas " + Pintor.miles(t) + " · cada entrega cuenta");
                colores.add(t == 0 ? Tema.TEXTO_3 : falta == 0 ? 0xFF3DDC84 : Tema.TEXTO_2);
            }
            lineas.add(nombreProyecto(m.proyecto()) + " · #" + m.id());
            colores.add(Tema.TEXTO_3);
        } else if (tooltipTexto != null) {
            lineas.add(tooltipTexto);
            colores.add(Tema.TEXTO);
        }
        // Both sources are reset before drawing, so a tooltip lasts only while something keeps
        // setting it each frame.
        tooltipMaterial = null;
        tooltipTexto = null;
        if (lineas.isEmpty()) return;

        int w = 0;
        for (String l : lineas) w = Math.max(w, field_22793.method_1727(l));
        w += 12;
        int h = lineas.size() * 11 + 8;

        // tamaño de la pantalla en coordenadas del lienzo, para no salirse de ella
        int ancho = (int) Lienzo.a(this.field_22789);
        int alto = (int) Lienzo.a(this.field_22790);
        int x = mx + 12;
        int y = my - 4;
        // The tooltip normally sits 12 right of the cursor. If that would cross the right edge it
        // flips to the left, and it is pushed up to stay 4 above the bottom.
        if (x + w > ancho - 4) x = mx - w - 8;
        if (y + h > alto - 4) y = alto - 4 - h;

        g.method_51448().method_22903();
        g.method_51448().method_46416(0f, 0f, 400f);   // por encima de todo lo demás
        Pintor.panel(g, x, y, w, h, Tema.fondo(0xF20B0B0B), Tema.LINEA_2);
        Pintor.rect(g, x, y, w, 1, Tema.ROJO);

        int ty = y + 5;
        for (int i = 0; i < lineas.size(); i++) {
            Pintor.texto(g, field_22793, lineas.get(i), x + 6, ty, colores.get(i));
            ty += 11;
        }
        g.method_51448().method_22909();
    }

    // ---------- entrada ----------

    @Override
    public boolean method_25402(double realX, double realY, int boton) {
        // Handles a press in priority order: corner handle, other mods' tabs, own tabs, the
        // scrollbar, and finally the zones.
        ratonPulsado = true;

        // El asa de la esquina: agarrarla antes que nada (no la come ni un botón ni la lista).
        if (boton == 0 && PestanasMod.pulsarAsa(realX, realY)) return true;

        // Tabs and the handle use the raw position; the scrollbar and zones use mx and my.
        double mx = Lienzo.a(realX);
        double my = Lienzo.a(realY);
        // Only the main button is handled here; any other goes straight to super with the
        // converted position.
        if (boton != 0) return super.method_25402(mx, my, boton);

        // Las pestañas de los otros mods: abrir la pulsada.
        PestanasMod.Cual pestanaMod = PestanasMod.en(realX, realY);
        // A click on this window's own entry in the mod tabs is consumed without doing anything.
        if (pestanaMod != null) {
            if (pestanaMod != PestanasMod.Cual.FARMERMON) PestanasMod.abrir(pestanaMod);
            return true;
        }

        int apartado = Marco.pestanaEn(realX, realY);
        if (apartado >= 0) {
            sonido(false);
            // The index from Marco.pestanaEn follows Pestana declaration order, as drawn.
            cambiarPestana(Pestana.values()[apartado]);
            return true;
        }

        // The scrollbar grab area is wider than the 4 px track, from tx - 2 to tx + 6.
        int tx = lx + lw + 2;
        if (pestana == Pestana.MATERIALES && maxScroll() > 0
                && mx >= tx - 2 && mx < tx + 6 && my >= ly && my < ly + lh) {
            arrastrando = true;
            moverScrollA(my);
            return true;
        }

        // Zones are searched from last to first, so the widget drawn on top wins, such as the
        // pinned header over the rows.
        for (int i = zonas.size() - 1; i >= 0; i--) {
            Zona z = zonas.get(i);
            if (z.dentro(mx, my)) {
                // La búsqueda es un widget: le pasamos el clic para que ponga el cursor.
                if (z.x() == bx && z.y() == by) {
                    method_25395(buscador);
                    buscador.method_25365(true);
                    if (!buscador.method_25402(mx, my, boton)) {}
                    return true;
                }
                // Clicking any other zone takes focus from the search field before running its
                // action.
                if (buscador.method_25370()) { buscador.method_25365(false); method_25395(null); }
                z.accion().run();
                return true;
            }
        }

        // Clic fuera de los botones cierra la búsqueda si estaba abierta.
        if (buscador.method_25370()) { buscador.method_25365(false); method_25395(null); }

        return super.method_25402(mx, my, boton);
    }

    @Override
    public boolean method_25406(double realX, double realY, int boton) {
        // Release always ends dragging and the pressed look, before the handle gets a chance to
        // consume it.
        ratonPulsado = false;
        arrastrando = false;
        if (PestanasMod.soltarAsa()) return true;
        return super.method_25406(Lienzo.a(realX), Lienzo.a(realY), boton);
    }

    @Override
    public boolean method_25403(double realX, double realY, int boton, double dx, double dy) {
        // Handle dragging comes first; otherwise an active scrollbar drag follows the cursor.
        if (PestanasMod.arrastrarAsa(realX, realY)) return true;
        double mx = Lienzo.a(realX);
        double my = Lienzo.a(realY);
        if (arrastrando) { moverScrollA(my); return true; }
        return super.method_25403(mx, my, boton, Lienzo.a(dx), Lienzo.a(dy));
    }

    private void moverScrollA(double my) {
        // Uses the same thumb height as the painted scrollbar and centres the thumb on the cursor.
        // Example: lh = 200, altoTotal = 800 (maximum 600) and the cursor 100 below ly give p = 75
        // / 150 = 0.5, so the scroll becomes 300.
        int barH = Math.max(16, lh * lh / Math.max(1, altoTotal));
        double p = (my - ly - barH / 2.0) / Math.max(1, lh - barH);
        scrollObjetivo = Math.max(0, Math.min(maxScroll(), p * maxScroll()));
        // The drawn scroll jumps straight to the target, so the thumb stays under the cursor
        // without easing.
        scroll = scrollObjetivo;
    }

    @Override
    public boolean method_25401(double realX, double realY, double scrollX, double scrollY) {
        double mx = Lienzo.a(realX);
        // The help tab scrolls 30 per notch, and its upper clamp comes from the next paint.
        if (pestana == Pestana.AYUDA) {
            scrollAyudaObjetivo = Math.max(0, scrollAyudaObjetivo - scrollY * 30);
            return true;
        }
        // la rueda sobre la barra lateral desplaza la lista de proyectos
        if (lateral > 0 && pestana == Pestana.MATERIALES && mx < wx + lateral) {
            // Over the sidebar, one notch scrolls two items; barraLateral applies the upper clamp.
            scrollLateralObjetivo = Math.max(0, scrollLateralObjetivo - scrollY * ITEM_LATERAL_H * 2);
            return true;
        }
        // Anywhere else the list scrolls 40 per notch, kept within 0 to maxScroll.
        scrollObjetivo = Math.max(0, Math.min(maxScroll(), scrollObjetivo - scrollY * 40));
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Lo primero: las teclas de tamaño de letra y la búsqueda, que se come las teclas
        // mientras tenga el cursor.
        int paso = Lienzo.teclaTamano(key, scan);
        // Text size keys work even while typing in the search box.
        if (paso != 0) { cambiarTamano(paso); return true; }
        // While the field has focus it receives every key not handled here, so shortcuts do not
        // fire while typing.
        if (buscador.method_25370()) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                // The first Esc clears the text, and a second one leaves the field.
                if (!buscador.method_1882().isEmpty()) buscador.method_1852("");
                else { buscador.method_25365(false); method_25395(null); }
                return true;
            }
            // Enter or down leaves the field and moves to the next visible material, or to the
            // first one when none is selected.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER
                    || key == GLFW.GLFW_KEY_DOWN) {
                buscador.method_25365(false);
                method_25395(null);
                moverSeleccion(1);
                return true;
            }
            buscador.method_25404(key, scan, mods);
            return true;
        }

        // Atajos a las pestañas de los otros mods.
        if (PestanasMod.teclaCambia(PestanasMod.Cual.FARMERMON, key, scan)) return true;
        // Esc o la tecla de abrir cierran la ventana desde cualquier pestaña.
        if (key == GLFW.GLFW_KEY_ESCAPE || (MelteViaFarmers.teclaAbrir() != null
                && MelteViaFarmers.teclaAbrir().method_1417(key, scan))) {
            method_25419();
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) {
            // Tab cycles through the three own tabs in order, wrapping back to the first.
            cambiarPestana(Pestana.values()[(pestana.ordinal() + 1) % Pestana.values().length]);
            return true;
        }
        // H toggles between help and materials from any tab.
        if (key == GLFW.GLFW_KEY_H) {
            cambiarPestana(pestana == Pestana.AYUDA ? Pestana.MATERIALES : Pestana.AYUDA);
            return true;
        }

        if (pestana == Pestana.AYUDA) {
            if (key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_PAGE_DOWN) {
                // On the help tab, arrows scroll by 30 and page keys by 150. The lower clamp is
                // applied here, the upper one at paint time.
                scrollAyudaObjetivo += key == GLFW.GLFW_KEY_DOWN ? 30 : 150;
                return true;
            }
            if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_PAGE_UP) {
                scrollAyudaObjetivo = Math.max(0, scrollAyudaObjetivo - (key == GLFW.GLFW_KEY_UP ? 30 : 150));
                return true;
            }
        }

        // R reloads the current tab's data, like the header button.
        if (key == GLFW.GLFW_KEY_R) {
            if (pestana == Pestana.TOP) cargarTop(); else cargar();
            return true;
        }

        // The remaining shortcuts act only on the materials tab.
        if (pestana != Pestana.MATERIALES) return super.method_25404(key, scan, mods);

        boolean cuadricula = vista == Vista.CUADRICULA;
        switch (key) {
            // Opening search from a key sets ignorarCaracter, so that key's character is not
            // typed.
            case GLFW.GLFW_KEY_SLASH, GLFW.GLFW_KEY_KP_DIVIDE -> {
                method_25395(buscador); buscador.method_25365(true); ignorarCaracter = true; return true;
            }
            case GLFW.GLFW_KEY_F -> {
                // F opens search only when class_437.method_25441() is true; otherwise the key
                // goes on to super after the switch.
                if (class_437.method_25441()) { method_25395(buscador); buscador.method_25365(true); ignorarCaracter = true; return true; }
            }
            case GLFW.GLFW_KEY_G -> { cambiarVista(cuadricula ? Vista.LISTA : Vista.CUADRICULA); return true; }
            case GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_3 -> {
                filtro = Filtro.values()[key - GLFW.GLFW_KEY_1];
                scrollObjetivo = 0; recalcular();
                return true;
            }
            // In grid view, up and down step by a whole row of columnas, while left and right
            // always step by one.
            case GLFW.GLFW_KEY_DOWN -> { moverSeleccion(cuadricula ? columnas : 1); return true; }
            case GLFW.GLFW_KEY_UP -> { moverSeleccion(cuadricula ? -columnas : -1); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { moverSeleccion(1); return true; }
            case GLFW.GLFW_KEY_LEFT -> { moverSeleccion(-1); return true; }
            // Enter or space runs the main action on the selection. With nothing selected,
            // accionPrincipal gets null and returns.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE ->
                { accionPrincipal(seleccionado()); return true; }
            // Page keys move by the list height minus 30, keeping some overlap between pages.
            case GLFW.GLFW_KEY_PAGE_DOWN -> { scrollObjetivo = Math.min(maxScroll(), scrollObjetivo + lh - 30); return true; }
            case GLFW.GLFW_KEY_PAGE_UP -> { scrollObjetivo = Math.max(0, scrollObjetivo - lh + 30); return true; }
            case GLFW.GLFW_KEY_HOME -> { scrollObjetivo = 0; return true; }
            case GLFW.GLFW_KEY_END -> { scrollObjetivo = maxScroll(); return true; }
            default -> {}
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        // Swallows exactly one character after a key has opened search.
        if (ignorarCaracter) { ignorarCaracter = false; return true; }
        if (buscador.method_25370()) return buscador.method_25400(c, mods);
        return super.method_25400(c, mods);
    }

    @Override
    public void method_25410(class_310 mc, int w, int h) {
        super.method_25410(mc, w, h);
        // After a resize, layout is redone before the rows, which depend on columnas and lh.
        maquetar();
        recalcular();
    }
}
