/*
 * A client screen for the clan shop. It loads one `Tienda.Datos` snapshot through `Tienda.cargar`,
 * draws one of up to five sections from it, and sends purchases, listings, order actions and job
 * actions back through `Tienda`'s success and error callbacks, reloading after each success. Every
 * frame, painting rebuilds the `zonas` list of click rectangles, and mouse clicks and tooltips
 * test that list from the last entry to the first, so later-drawn controls win over the rows
 * beneath them. Anything that moves money or changes an order runs in two presses, keyed by the
 * string in `confirmar`. `ocupado` blocks new requests while one is pending.
 */
package net.meltevia.tienda;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import net.meltevia.dex.TiendaPokemon;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

/**
 * La tienda del clan: los premios del staff, el mercado entre miembros, lo que
 * vendes tú, tus pedidos y el tablero de trabajos. Los datos y las llamadas son
 * de {@link Tienda}; aquí solo se pintan y se piden.
 */
public final class PantallaTienda extends class_437 {
    /**
     * Vertical layout constants: the content area starts `CAB_H + HUECO` below the frame top and
     * ends `PIE_H + 4` above its bottom, where the footer strip is drawn.
     */
    private static final int CAB_H = 24;
    private static final int PIE_H = 16;
    private static final int HUECO = 6;

    /**
     * These indices also index `SECCIONES`, `CORTAS`, `scroll` and `altoLista`. `TRABAJOS` must
     * stay last, because `secciones()` hides the jobs tab only by returning 4 instead of 5.
     */
    private static final int PREMIOS = 0, MERCADO = 1, VENDER = 2, PEDIDOS = 3, TRABAJOS = 4;
    /**
     * Long tab labels. `CORTAS` holds short ones in the same order, and both arrays are cut to
     * `secciones()` entries before drawing.
     */
    private static final String[] SECCIONES = {"Premios", "Mercado", "Vender", "Mis pedidos", "Trabajos"};
    private static final String[] CORTAS = {"Premios", "Mercado", "Vender", "Pedidos", "Trabajos"};
    /**
     * Parallel to `NOMBRES_CATEGORIA`. Entry 0 is not used for matching, because `filtradas` only
     * filters when `categoria > 0`.
     */
    private static final String[] CATEGORIAS = {"", "objeto", "pokemon", "crianza"};
    private static final String[] NOMBRES_CATEGORIA = {"Todo", "Objetos", "Pokémon", "Crianza"};
    /**
     * Tab labels in the same order as the lists `compras`, `ventas` and `gestion` (and `abiertos`,
     * `mios`, `gestion` for jobs), so `listaPedidos` and `listaTrabajos` index both.
     */
    private static final String[] LISTAS_PEDIDOS = {"Mis compras", "Mis ventas", "Gestión"};
    private static final String[] LISTAS_TRABAJOS = {"Tablero", "Los míos", "Gestión"};
    /** Lo que no son Gotas: el dinero del juego, que se pinta como "$". */
    private static final String DINERO = "dinero";

    // Se vuelve a la última sección usada mientras dure la partida.
    private static int ultima = MERCADO;
    // `/bd tienda pedidos`: la siguiente que se abra empieza en los pedidos.
    private static boolean enPedidos;

    /** La próxima vez que se abra la tienda, lo hará en Mis pedidos. */
    public static void abrirEnPedidos() { enPedidos = true; }

    /**
     * A clickable or tooltip rectangle built during painting. `accion` may be null for
     * tooltip-only areas. `dentro` is half-open, so two adjacent zones never both contain the same
     * pixel.
     */
    private record Zona(int x, int y, int w, int h, Runnable accion, String ayuda) {
        boolean dentro(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /** Un Pokémon del equipo, ya traducido para pintarlo y mandarlo. */
    private record Pkm(String nombre, String linea, JsonObject datos, class_1799 icono) {}

    /**
     * Paints one row of `lista` at the given rectangle. Rows add their own click zones through
     * `zona`, which clips them to the list.
     */
    private interface Fila<T> { void pintar(class_332 g, T t, int x, int y, int w, int h, int mx, int my); }
    private interface Icono { void pintar(class_332 g, int x, int y, int c); }

    /**
     * Cleared at the start of every `method_25394` and refilled in draw order. The mouse handlers
     * read whatever the last frame left here.
     */
    private final List<Zona> zonas = new ArrayList<>();
    // Límites del recorte de la lista abierta; fuera de ellos no se clica.
    private int recorteArriba = Integer.MIN_VALUE, recorteAbajo = Integer.MAX_VALUE;

    /**
     * Null until the first successful load. After that, failed reloads keep the old snapshot and
     * only set `error`.
     */
    private Tienda.Datos datos;
    private String error;
    /**
     * `cargando` marks an outstanding load. `ocupado` marks an outstanding action and dims
     * buttons. `elegirLista` asks the next successful load to pick the order list that needs
     * attention.
     */
    private boolean cargando, ocupado, elegirLista;
    /**
     * `peticion` numbers loads so that only the newest reply is applied. `ticks` drives the
     * periodic reload.
     */
    private int peticion, ticks;
    private String aviso = "";
    private boolean avisoError;
    // Lo que mueve Gotas o cambia un pedido pide una segunda pulsación.
    private String confirmar = "";

    private int seccion;
    private int categoria;
    /**
     * The id of the selected offer, or -1 for none. `lotes` applies only to that offer; every
     * other row is priced for one lot.
     */
    private int elegida = -1;
    private int lotes = 1;
    private int listaPedidos, listaTrabajos;
    private boolean formTrabajo, venderPokemon, enDinero;
    /**
     * Filled only when switching the sale type to Pokémon. `pkElegido` indexes it, with -1 meaning
     * nothing is chosen.
     */
    private List<Pkm> equipo = List.of();
    private int pkElegido = -1;
    /**
     * `scroll` holds the pixel offset per section. `altoLista` holds the content height measured
     * on the previous paint, which `lista` uses to clamp the offset.
     */
    private final int[] scroll = new int[5];
    private final int[] altoLista = new int[5];
    /**
     * Either an empty array, meaning no list was drawn this frame, or `{x, y, w, h, section}` from
     * `lista`. The wheel handler only scrolls when it has five entries.
     */
    private int[] areaLista = new int[4];

    // Las cajas de texto de la sección abierta, y lo escrito (sobrevive a rehacerlas).
    private final Map<String, class_342> cajas = new HashMap<>();
    /**
     * Seeded with the default lot count and days, and wrapped in a `HashMap` so the text listeners
     * can write into it (`Map.of` is immutable). Keys match the names passed to `caja`.
     */
    private final Map<String, String> textos = new HashMap<>(Map.of("veces", "1", "dias", "7"));

    /**
     * Frame rectangle copied from `PestanasMod.marco`. `method_25394` compares it each frame to
     * detect a moved frame.
     */
    private int rx, ry, rw, rh;

    /**
     * Starts in the last section used during this run of the game.
     */
    public PantallaTienda() {
        super(class_2561.method_43470("Tienda del clan"));
        seccion = ultima;
        // The flag is consumed here, so only the first screen opened after `abrirEnPedidos` starts
        // in the orders section.
        if (enPedidos) {
            enPedidos = false;
            seccion = PEDIDOS;
            // The list is chosen only once data arrives; see `cargar`.
            elegirLista = true;
        }
    }

    @Override
    protected void method_25426() {
        // Recreates the text boxes needed by the current section and sale/form mode, using
        // `textos` for their contents. It runs again whenever `method_41843` is called after a
        // mode change, which is why typed text survives the rebuild.
        field_22793 = Letra.fuente();
        int[] m = PestanasMod.marco(field_22789, field_22790);
        rx = m[0]; ry = m[1]; rw = m[2]; rh = m[3];
        cajas.clear();
        // Premios and Mercado share a single search box, so a query typed in one still filters the
        // other after switching tabs.
        if (seccion == PREMIOS || seccion == MERCADO) {
            caja("buscar", 60, "Busca por nombre o vendedor");
        } else if (seccion == VENDER) {
            // A Pokémon sale has no name, quantity or lot boxes. `publicar` then takes those
            // values from the chosen team member instead.
            if (!venderPokemon) {
                caja("nombre", 60, "El de lo que tienes en la mano");
                caja("cantidad", 6, "Lo que tengas en la mano");
                caja("veces", 4, "1");
            }
            caja("precio", 12, venderPokemon ? "Cuánto pides" : "Por lote");
            caja("dias", 3, "7");
            caja("descripcion", 200, "Opcional");
        } else if (seccion == TRABAJOS && formTrabajo) {
            caja("titulo", 60, "Qué necesitas");
            caja("tdesc", 200, "Detalles: dónde, cuánto, para cuándo…");
            caja("pago", 12, "0 = sin pago");
        }
        // Only the first build with no snapshot, no error and no pending load starts a load. Later
        // rebuilds reuse `datos`.
        if (datos == null && error == null && !cargando) cargar();
    }

    private void caja(String clave, int max, String pista) {
        // The box is created at a placeholder position and width. `campo` or `ofertas` move and
        // resize it every frame, and hide it again if it is not drawn.
        class_342 c = new class_342(field_22793, 0, 0, 60, 10, class_2561.method_43470(pista));
        c.method_1858(false);
        c.method_1880(max);
        c.method_47404(class_2561.method_43470(pista).method_27692(class_124.field_1063));
        c.method_1852(textos.getOrDefault(clave, ""));
        // Every keystroke stores the text and cancels any pending confirmation. For example,
        // editing the price after the first "¿Seguro?" press forces a fresh confirmation.
        c.method_1863(t -> { textos.put(clave, t); confirmar = ""; });
        // The registered box is stored by key so that `campo`, `ofertas` and `escribiendo` can
        // find it.
        cajas.put(clave, method_37063(c));
    }

    @Override public boolean method_25421() { return false; }

    @Override public void method_25419() { class_310.method_1551().method_1507(null); }

    @Override
    public void method_25393() {
        // Lo que hace la otra parte (entregar, confirmar…) se ve sin pulsar R.
        if (++ticks % 600 == 0 && !ocupado && !cargando) cargar();
    }

    // ── Datos ────────────────────────────────────────────────────────────────

    private void cargar() {
        // Each load captures its own number. If R is pressed twice, the reply to the first load
        // finds `esta != peticion` and is dropped, even when it arrives last.
        int esta = ++peticion;
        cargando = true;
        Tienda.cargar(d -> {
            if (esta != peticion) return;
            cargando = false;
            datos = d;
            error = null;
            // Every order and job shown in the snapshot is marked as seen, so `AvisosTienda` does
            // not also announce them in chat.
            AvisosTienda.sincronizar(d);
            // Lo que sale aquí ya está visto: el aviso del chat sobraría.
            for (List<Tienda.Pedido> l : List.of(d.compras(), d.ventas(), d.gestion()))
                for (Tienda.Pedido p : l) AvisosTienda.visto(p);
            // A null `tablero` means there is no jobs board. A user sitting on the jobs tab is
            // moved to Mercado, because `secciones()` now returns 4.
            if (d.tablero() != null) {
                for (List<Tienda.Trabajo> l : List.of(d.tablero().abiertos(), d.tablero().mios(), d.tablero().gestion()))
                    for (Tienda.Trabajo t : l) AvisosTienda.visto(t);
            } else if (seccion == TRABAJOS) {
                cambiar(MERCADO);
            }
            if (elegirLista) {
                elegirLista = false;
                // The list is chosen from fresh data, which is why this waits for the load instead
                // of happening in the constructor.
                listaPedidos = listaConTurno();
            }
        }, e -> {
            if (esta != peticion) return;
            cargando = false;
            error = e;
            // With no snapshot, the error is shown by the empty state in `method_25394` instead of
            // the footer.
            if (datos != null) decir(e, true); // con datos viejos, el fallo va al pie
        });
    }

    /** La primera lista de pedidos donde te toca hacer algo; si no, la primera con algo. */
    private int listaConTurno() {
        // Two passes: first the first list holding an order with `meToca()`, then the first
        // non-empty list, and 0 if all are empty. For example, empty purchases, two plain sales
        // and one management order needing you returns 2.
        List<List<Tienda.Pedido>> ls = List.of(datos.compras(), datos.ventas(), datos.gestion());
        for (int i = 0; i < 3; i++) for (Tienda.Pedido p : ls.get(i)) if (p.meToca()) return i;
        for (int i = 0; i < 3; i++) if (!ls.get(i).isEmpty()) return i;
        return 0;
    }

    private int turnoPedidos() {
        // Badge count for the Pedidos tab; it adds up `meToca()` across the three lists.
        int n = 0;
        for (List<Tienda.Pedido> l : List.of(datos.compras(), datos.ventas(), datos.gestion()))
            for (Tienda.Pedido p : l) if (p.meToca()) n++;
        return n;
    }

    private int turnoTrabajos() {
        // Si eres autor y gestor a la vez sale en las dos listas: se cuenta una vez.
        Set<Integer> ids = new HashSet<>();
        // Job ids go into a set, so a job needing you that appears in both lists adds 1, not 2.
        for (List<Tienda.Trabajo> l : List.of(datos.tablero().mios(), datos.tablero().gestion()))
            for (Tienda.Trabajo t : l) if (t.meToca()) ids.add(t.id());
        return ids.size();
    }

    /**
     * Five sections only when a snapshot exists and it carries a jobs board.
     */
    private int secciones() { return datos != null && datos.tablero() != null ? 5 : 4; }

    private void cambiar(int s) {
        // Re-clicking the open tab keeps the pending confirmation and any open job form.
        if (s == seccion) return;
        seccion = s;
        // Stored statically, so the next screen opened reopens this section.
        ultima = s;
        confirmar = "";
        formTrabajo = false;
        // The new section needs different text boxes, so the screen is rebuilt.
        method_41843();
    }

    private void decir(String t, boolean mal) {
        aviso = t == null ? "" : t;
        avisoError = mal;
    }

    /**
     * Before the first load there is no snapshot, so the label falls back to "Gotas".
     */
    private String moneda() { return datos == null ? "Gotas" : datos.moneda(); }

    private String texto(String clave) { return textos.getOrDefault(clave, "").trim(); }

    /** El número escrito en una caja (admite puntos de miles), o -1 si no lo es. */
    private long numero(String clave) {
        // Dots and spaces are stripped before parsing. For example, "1.500" gives 1500, while "",
        // "abc" and a number too large for a long all give -1. Callers treat results of 0 or less
        // as invalid.
        String s = texto(clave).replace(".", "").replace(" ", "");
        try { return s.isEmpty() ? -1 : Long.parseLong(s); } catch (NumberFormatException e) { return -1; }
    }

    // ── Comprar y vender ─────────────────────────────────────────────────────

    private List<Tienda.Oferta> filtradas() {
        // Matching is a case-insensitive substring test, using ROOT so the result does not depend
        // on the player's locale.
        String q = texto("buscar").toLowerCase(Locale.ROOT);
        List<Tienda.Oferta> out = new ArrayList<>();
        // Premios uses the prize list; every other section that calls this uses the market list.
        for (Tienda.Oferta o : seccion == PREMIOS ? datos.premios() : datos.mercado()) {
            // The category filter runs only in Mercado. The Pokémon chip (index 2) also accepts
            // any Pokémon offer that is not breeding, whatever its category string says.
            if (seccion == MERCADO && categoria > 0 && !CATEGORIAS[categoria].equals(o.categoria())
                    && !(categoria == 2 && o.dePokemon() && !o.crianza())) continue;
            // Searchable text joins name, seller, description and, for Pokémon, the species title.
            String todo = (o.nombre() + " " + o.vendedor() + " " + o.descripcion()
                    + (o.dePokemon() ? " " + o.pokemon().titulo() : "")).toLowerCase(Locale.ROOT);
            if (q.isEmpty() || todo.contains(q)) out.add(o);
        }
        return out;
    }

    private void elegir(Tienda.Oferta o) {
        // Clicking the already-selected offer keeps its lot count and its pending confirmation.
        if (o.id() == elegida) return;
        elegida = o.id();
        lotes = 1;
        confirmar = "";
    }

    /** Cuántos lotes se pueden pedir de una vez: los Pokémon, de uno en uno. */
    private static int maxLotes(Tienda.Oferta o) {
        // A Pokémon is one unique creature, so its offers are capped at one lot.
        if (o.dePokemon()) return 1;
        // Starts at 99 and takes the smaller of stock and per-person limit. For example, stock 5
        // and limit 3 gives 3, while stock 0 gives `max(1, 0)` = 1.
        int n = 99;
        if (o.stock() != null) n = Math.min(n, o.stock());
        if (o.limite() != null) n = Math.min(n, o.limite());
        return Math.max(1, n);
    }

    private int lotesDe(Tienda.Oferta o) { return o.id() == elegida ? lotes : 1; }

    /**
     * The confirmation key includes the lot count, so changing lots between presses asks again.
     * The total is computed as a long from the per-lot price.
     */
    private void comprar(Tienda.Oferta o) {
        if (ocupado) return;
        elegir(o);
        long total = o.precio() * lotes;
        String clave = "compra:" + o.id() + ":" + lotes;
        // First press: it only records the key and shows the exact amount to be paid in the
        // footer.
        if (!confirmar.equals(clave)) {
            confirmar = clave;
            decir("¿Seguro? Pulsa otra vez para pagar " + Tienda.precio(total, o.moneda(), moneda())
                    + " por " + (lotes > 1 ? lotes + " × " : "") + "«" + o.nombre() + "».", false);
            return;
        }
        confirmar = "";
        ocupado = true;
        decir(o.premio() ? "Canjeando…" : "Comprando…", false);
        // The callback receives the new order `p`, marks it as seen, lets `AvisosTienda` check
        // again soon, and reloads so balances and stock refresh.
        Tienda.comprar(o.id(), lotes, p -> {
            ocupado = false;
            AvisosTienda.visto(p);
            AvisosTienda.pronto();
            // A reply without a hint gets a generic message naming who will hand the item over.
            decir("Pedido hecho: " + p.que() + ". " + (p.pista().isEmpty()
                    ? (o.premio() ? "El staff te lo dará" : o.vendedor() + " te lo dará") + "; síguelo en Mis pedidos."
                    : p.pista()), false);
            cargar();
        }, e -> { ocupado = false; decir(e, true); });
    }

    /**
     * Same two-press pattern as `comprar`, keyed only by the offer id.
     */
    private void quitar(Tienda.Oferta o) {
        if (ocupado) return;
        String clave = "quitar:" + o.id();
        if (!confirmar.equals(clave)) {
            confirmar = clave;
            decir("¿Seguro? Pulsa otra vez para quitar «" + o.nombre() + "» del mercado.", false);
            return;
        }
        confirmar = "";
        ocupado = true;
        decir("Quitando…", false);
        Tienda.quitar(o.id(), () -> {
            ocupado = false;
            decir("Quitada del mercado: «" + o.nombre() + "».", false);
            cargar();
        }, e -> { ocupado = false; decir(e, true); });
    }

    /**
     * Returns null when there is no player, so callers test for both null and empty stacks.
     */
    private class_1799 mano() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 == null ? null : mc.field_1724.method_6047();
    }

    /**
     * Checks run in order: price, days, then the Pokémon or held-item specifics. Each failure
     * writes a red footer message and returns before `ocupado` is set, so nothing is sent.
     */
    private void publicar() {
        if (ocupado || datos == null) return;
        long precio = numero("precio");
        // An empty days box means 7. Anything typed that does not parse gives -1, which the next
        // checks reject.
        long dias = texto("dias").isEmpty() ? 7 : numero("dias");
        if (precio <= 0) { decir("Pon el precio: un número mayor que 0.", true); return; }
        if (dias <= 0) { decir("Pon cuántos días estará a la venta.", true); return; }
        // "gotas" or `DINERO` is the currency code sent with the listing. `enDinero` is toggled by
        // the currency chip.
        String moneda = enDinero ? DINERO : "gotas";
        String desc = texto("descripcion");
        // Shared failure handler for both kinds of listing. It frees the screen and shows the
        // error in red.
        Consumer<String> mal = e -> { ocupado = false; decir(e, true); };
        if (venderPokemon) {
            // Also rejects a stale index, for example after the team list shrank when it was read
            // again.
            if (pkElegido < 0 || pkElegido >= equipo.size()) { decir("Elige el Pokémon de tu equipo que vendes.", true); return; }
            Pkm p = equipo.get(pkElegido);
            ocupado = true;
            decir("Publicando…", false);
            Tienda.publicarPokemon(p.datos(), precio, moneda, desc, (int) dias,
                    () -> publicado(p.nombre()), mal);
            return;
        }
        class_1799 mano = mano();
        if (mano == null || mano.method_7960()) { decir("Ponte en la mano lo que quieres vender.", true); return; }
        // An empty quantity box sells the whole held stack; an empty lots box means one lot.
        long cantidad = texto("cantidad").isEmpty() ? mano.method_7947() : numero("cantidad");
        long veces = texto("veces").isEmpty() ? 1 : numero("veces");
        if (cantidad <= 0 || veces <= 0) { decir("La cantidad y los lotes tienen que ser números mayores que 0.", true); return; }
        // The item id and display name are read from the held stack at the moment of publishing,
        // not from what the form showed.
        String nombre = texto("nombre").isEmpty() ? mano.method_7964().getString() : texto("nombre");
        String item = class_7923.field_41178.method_10221(mano.method_7909()).toString();
        ocupado = true;
        decir("Publicando…", false);
        Tienda.publicar(item, nombre, (int) cantidad, precio, moneda, (int) veces, desc, (int) dias,
                () -> publicado(nombre), mal);
    }

    /**
     * Clears name, quantity, price and description but keeps lots and days for the next listing.
     * The rebuild makes the boxes show the cleared text.
     */
    private void publicado(String nombre) {
        ocupado = false;
        for (String k : List.of("nombre", "cantidad", "precio", "descripcion")) textos.remove(k);
        pkElegido = -1;
        method_41843();
        decir("¡Publicado en el Mercado: «" + nombre + "»! Te avisamos por el chat cuando te compren.", false);
        cargar();
    }

    // ── Pedidos y trabajos ───────────────────────────────────────────────────

    private void accionPedido(Tienda.Pedido p, String a) {
        // The key pairs order id and action, so pressing a different action on the same order
        // starts a new confirmation.
        if (ocupado) return;
        String clave = "pedido:" + p.id() + ":" + a;
        if (!confirmar.equals(clave)) {
            confirmar = clave;
            decir("¿Seguro? Pulsa otra vez: " + Boton.texto(Tienda.textoAccion(a)) + " · " + p.que(), false);
            return;
        }
        confirmar = "";
        ocupado = true;
        decir("Un momento…", false);
        Tienda.pedido(p.id(), a, np -> {
            ocupado = false;
            AvisosTienda.visto(np);
            AvisosTienda.pronto();
            // Known actions get a fixed message. Any other action shows the order's new status
            // text from the reply.
            decir(switch (a) {
                case "entregar" -> "Marcado como entregado: falta que " + np.comprador() + " lo confirme.";
                case "recibido" -> "¡Listo! Compra completada.";
                case "problema" -> "Avisado: un gestor de la tienda lo revisará.";
                case "cancelar" -> "Pedido cancelado.";
                case "pagar" -> "Pagado al vendedor.";
                case "devolver" -> "Devuelto al comprador.";
                default -> np.estadoTexto();
            }, false);
            cargar();
        }, e -> { ocupado = false; decir(e, true); });
    }

    /**
     * Same two-press flow as `accionPedido`, for jobs.
     */
    private void accionTrabajo(Tienda.Trabajo t, String a) {
        if (ocupado) return;
        String clave = "trabajo:" + t.id() + ":" + a;
        if (!confirmar.equals(clave)) {
            confirmar = clave;
            decir("¿Seguro? Pulsa otra vez: " + Boton.texto(Tienda.textoAccionTrabajo(a)) + " · «" + t.titulo() + "»", false);
            return;
        }
        confirmar = "";
        ocupado = true;
        decir("Un momento…", false);
        Tienda.trabajo(t.id(), a, nt -> {
            ocupado = false;
            AvisosTienda.visto(nt);
            AvisosTienda.pronto();
            // An accepted job now belongs to the player, so the view switches to the "Los míos"
            // list to show it.
            if (a.equals("aceptar")) listaTrabajos = 1; // ahora es de los tuyos
            decir(switch (a) {
                case "aceptar" -> "¡Trabajo aceptado! Cuando lo termines, pulsa «" + Boton.texto(Tienda.textoAccionTrabajo("hecho")) + "».";
                case "hecho" -> "Avisado " + nt.autor() + ": falta que lo confirme.";
                case "confirmar" -> "Trabajo completado: se le paga a " + nt.trabajador() + ".";
                case "problema" -> "Avisado: un gestor de la tienda lo revisará.";
                case "soltar" -> "Lo dejaste: vuelve al tablero.";
                case "cancelar" -> "Trabajo cancelado.";
                case "pagar" -> "Pagado al trabajador.";
                case "devolver" -> "Pago devuelto al autor.";
                default -> nt.estadoTexto();
            }, false);
            cargar();
        }, e -> { ocupado = false; decir(e, true); });
    }

    /**
     * Opening or closing the job form changes which text boxes exist, so the screen is rebuilt.
     * The footer is also cleared.
     */
    private void abrirForm(boolean abrir) {
        formTrabajo = abrir;
        confirmar = "";
        decir("", false);
        method_41843();
    }

    private void publicarTrabajo() {
        // Needs a board in the snapshot; without one, the press does nothing.
        if (ocupado || datos == null || datos.tablero() == null) return;
        String titulo = texto("titulo");
        // An empty pay box means an unpaid job. Text that does not parse becomes -1 and is
        // rejected below.
        long pago = texto("pago").isEmpty() ? 0 : numero("pago");
        if (titulo.length() < 3) { decir("Ponle un título: qué necesitas.", true); return; }
        if (pago < 0) { decir("El pago tiene que ser un número (0 si no pagas).", true); return; }
        int fianza = datos.tablero().fianza();
        // Reads as `fianza > 0 || (pago > 0 && !enDinero)`. A job with no deposit and no Gotas
        // payment is published on the first press. For example, pay 50 in $ with no deposit skips
        // confirmation, while pay 50 in Gotas asks first.
        if (fianza > 0 || pago > 0 && !enDinero) {
            if (!confirmar.equals("trabajo:nuevo")) {
                confirmar = "trabajo:nuevo";
                decir("¿Seguro? Pulsa otra vez para publicarlo" + (fianza > 0
                        ? " (deja una fianza de " + Pintor.miles(fianza) + " " + moneda() + ")" : "") + ".", false);
                return;
            }
        }
        confirmar = "";
        ocupado = true;
        decir("Publicando…", false);
        Tienda.publicarTrabajo(titulo, texto("tdesc"), pago, enDinero ? DINERO : "gotas", t -> {
            ocupado = false;
            AvisosTienda.visto(t);
            AvisosTienda.pronto();
            // On success the form's texts are dropped, so the next job starts empty. The view also
            // switches to the player's own jobs.
            for (String k : List.of("titulo", "tdesc", "pago")) textos.remove(k);
            listaTrabajos = 1;
            abrirForm(false);
            decir("Publicado en el tablero: «" + t.titulo() + "».", false);
            cargar();
        }, e -> { ocupado = false; decir(e, true); });
    }

    // ── Pintado ──────────────────────────────────────────────────────────────

    @Override public void method_25420(class_332 g, int mx, int my, float delta) {}

    /**
     * Draw order: veil and frame, tabs, header, section body, footer, then the superclass (text
     * boxes), then one tooltip, then the corner mark and handle. Zones are collected along the way
     * for the click handler.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        int[] m = PestanasMod.marco(field_22789, field_22790);
        // The frame moved or resized, for example by dragging the handle, so the boxes are rebuilt
        // before drawing.
        if (m[0] != rx || m[1] != ry || m[2] != rw || m[3] != rh) method_41843();
        zonas.clear();
        // Reset so a section without a list leaves the wheel handler nothing to scroll.
        areaLista = new int[4];
        // All boxes start hidden; `campo` and `ofertas` show only those laid out this frame.
        for (class_342 c : cajas.values()) c.method_1862(false); // campo() enseña las que se pintan
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
        Marco.ventana(g, rx, ry, rw, rh);
        int n = secciones();
        // One badge count per visible tab. The jobs count is filled only when that tab exists.
        int[] avisos = new int[n];
        if (datos != null) {
            avisos[PEDIDOS] = turnoPedidos();
            if (n > TRABAJOS) avisos[TRABAJOS] = turnoTrabajos();
        }
        // Both label arrays are cut to the visible count. The returned value is passed to
        // `PestanasMod.dibujar`.
        int fin = Marco.pestanas(g, field_22793, rx, ry, rw, java.util.Arrays.copyOf(SECCIONES, n),
                java.util.Arrays.copyOf(CORTAS, n), avisos, seccion, mx, my);
        PestanasMod.dibujar(g, field_22793, rx, ry, rw, fin, PestanasMod.Cual.TIENDA, mx, my);

        cabecera(g, mx, my);
        // The body rectangle shared by every section: 8 px side margins, below the header gap and
        // above the footer.
        int x = rx + 8, y = ry + CAB_H + HUECO, w = rw - 16, h = ry + rh - PIE_H - 4 - y;
        if (datos == null) {
            // Without a snapshot, the body shows either the loading text or the failure reason
            // with the retry hint.
            vacio(g, x, y, w, h, cargando ? "Cargando la tienda…" : "No se pudo cargar la tienda",
                    cargando ? "" : (error == null ? "" : error) + " · R para reintentar");
        } else if (seccion == VENDER) {
            vender(g, x, y, w, h, mx, my);
        } else if (seccion == PEDIDOS) {
            pedidos(g, x, y, w, h, mx, my);
        } else if (seccion == TRABAJOS) {
            trabajos(g, x, y, w, h, mx, my);
        } else {
            ofertas(g, x, y, w, h, mx, my);
        }
        pie(g);

        super.method_25394(g, mx, my, delta); // las cajas de texto, encima
        // Searches from the last zone to the first, like the click handler, so a tooltip belongs
        // to the same control a click would hit. Only one tooltip is drawn.
        for (int i = zonas.size() - 1; i >= 0; i--) {
            Zona z = zonas.get(i);
            if (z.ayuda() != null && z.dentro(mx, my)) {
                g.method_51447(field_22793, field_22793.method_1728(class_2561.method_43470(z.ayuda()), 220), mx, my);
                break;
            }
        }
        Marco.marcaEsquina(g, field_22793, field_22789, field_22790, rx, ry, rw, rh);
        PestanasMod.dibujarAsa(g, field_22793, rx, ry, rw, rh, mx, my);
        PestanasMod.textoAyuda(g, field_22793, mx, my);
    }

    private void cabecera(class_332 g, int mx, int my) {
        // Icon buttons are laid out from the right edge leftwards, 14 px square with 4 px gaps.
        // `fin` follows the leftmost item so the title is cut before it.
        int s = 14, by = ry + (CAB_H - s) / 2, bx = rx + rw - 8 - s;
        botonIcono(g, bx, by, s, mx, my, "Cerrar (Esc)", Pintor::iconoCerrar, this::method_25419);
        bx -= s + 4;
        botonIcono(g, bx, by, s, mx, my, "Actualizar (R)", Pintor::iconoRecargar, this::cargar);
        int fin = bx - 6;
        if (datos != null) {
            bx -= s + 4;
            String web = datos.web();
            // Only shown once data is loaded, since the address comes from the snapshot.
            botonIcono(g, bx, by, s, mx, my, "Abrir la tienda en la web", Pintor::iconoExterno,
                    () -> class_156.method_668().method_670(web));
            String num = Pintor.miles(datos.saldo());
            // Balance box width: 14 for the drop icon and padding, the number, 4 px gap, the
            // currency name, and 6 px right padding.
            int sw = 14 + field_22793.method_1727(num) + 4 + field_22793.method_1727(moneda()) + 6;
            int sx = bx - 6 - sw, sy = ry + 4;
            Marco.caja(g, sx, sy, sw, 16, false);
            gota(g, sx + 5, sy + 4);
            g.method_51433(field_22793, num, sx + 14, sy + 4, Tema.TEXTO, false);
            g.method_51433(field_22793, moneda(), sx + 18 + field_22793.method_1727(num), sy + 4, 0xFFFF7A7A, false);
            // The balance box opens the profile only when `Perfil.vestidor` is set; otherwise it
            // is just a tooltip holding `ganado()`.
            zonas.add(new Zona(sx, sy, sw, 16, Perfil.vestidor == null ? null
                    : () -> Perfil.abrir(Perfil.GOTAS, this), ganado()));
            fin = sx - 6;
        }
        // Title width is what is left left of the header controls, but never less than 20 px.
        Marco.cabecera(g, field_22793, rx, ry, rw, CAB_H, Pintor.recortar(field_22793,
                "Tienda del clan · " + SECCIONES[seccion], Math.max(20, fin - rx - 27)));
    }

    /** La ayuda del saldo: lo ganado jugando y a cuánto se cambia cada cosa. */
    private String ganado() {
        // Only runs after a load, since it reads the snapshot without a null check.
        Tienda.Datos d = datos;
        StringBuilder s = new StringBuilder("Tus " + d.moneda() + ". Ganado jugando: Farmermon "
                + Pintor.miles(d.ganadoFarmermon()) + " · PvP " + Pintor.miles(d.ganadoPvp())
                + " · Puntos del clan " + Pintor.miles(d.ganadoPuntos()) + ".");
        // Only positive rates are listed. For example, with only a victory rate of 5, the text
        // adds "Cambio: 1 victoria = 5" followed by the currency.
        List<String> tasas = new ArrayList<>();
        if (d.tasaStack() > 0) tasas.add("1 stack entregado = " + d.tasaStack());
        if (d.tasaVictoria() > 0) tasas.add("1 victoria = " + d.tasaVictoria());
        if (d.tasaPuntos() > 0) tasas.add("1 punto del clan = " + d.tasaPuntos());
        if (!tasas.isEmpty()) s.append(" Cambio: ").append(String.join(" · ", tasas)).append(" ").append(d.moneda()).append(".");
        if (Perfil.vestidor != null) s.append(" Pulsa para ver tu historial.");
        return s.toString();
    }

    private void pie(class_332 g) {
        int y = ry + rh - PIE_H;
        g.method_25294(rx + 3, y, rx + rw - 3, y + 1, Marco.DIVISOR);
        String t;
        int c;
        // A footer message wins over the section hint. Errors are red, a pending confirmation is
        // gold, and other messages use normal text.
        if (!aviso.isEmpty()) {
            t = aviso;
            c = avisoError ? Tema.ROJO_VIVO : confirmar.isEmpty() ? Tema.TEXTO_2 : Marco.ORO;
        } else {
            c = Marco.PISTA;
            t = switch (seccion) {
                case PREMIOS -> "Se canjean con tus " + moneda() + " y te los da el staff · R actualiza · Esc cerrar";
                case MERCADO -> "Pagas aquí, el vendedor te lo da en el juego y tú confirmas en Mis pedidos";
                case VENDER -> "Tus ofertas salen en el Mercado · te avisamos por el chat cuando te compren";
                case PEDIDOS -> datos != null && datos.horasConfirmar() > 0
                        ? "Hay " + datos.horasConfirmar() + " h para confirmar una entrega · Tab cambia de sección"
                        : "Lo marcado en dorado espera algo de ti · Tab cambia de sección";
                default -> "Encarga trabajos a los del clan o hazlos tú · Tab cambia de sección";
            };
        }
        String corto = Pintor.recortar(field_22793, t, rw - 16);
        Pintor.texto(g, field_22793, corto, rx + 8, y + 4, c);
        // When the text is cut, the whole footer becomes a tooltip with the full message.
        if (!corto.equals(t)) zonas.add(new Zona(rx, y, rw, PIE_H, null, t));
    }

    // Premios y mercado: la lista a la izquierda y la oferta elegida a la derecha.
    private void ofertas(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // The list takes 58% of the width and the detail panel the rest. Chips are measured only
        // in Mercado.
        int lw = w * 58 / 100;
        int chips = 0;
        if (seccion == MERCADO) for (String t : NOMBRES_CATEGORIA) chips += field_22793.method_1727(t) + 14;
        // Chips are shown only if the search box keeps at least 80 px; otherwise the box falls
        // back to the list width and no category chips are drawn.
        boolean conChips = chips > 0 && w - chips - 6 >= 80;
        int bw = conChips ? w - chips - 6 : lw;
        class_342 b = cajas.get("buscar");
        Marco.caja(g, x, y, bw, 16, b != null && b.method_25370());
        Pintor.iconoLupa(g, x + 5, y + 4, b != null && b.method_25370() ? Marco.ORO : Tema.TEXTO_3);
        if (b != null) {
            b.method_1862(true);
            b.method_48229(x + 16, y + 4);
            b.method_25358(bw - 20);
        }
        if (conChips) {
            // Chips are right-aligned, in the same order as `NOMBRES_CATEGORIA`.
            int cx = x + w - chips + 2;
            for (int i = 0; i < NOMBRES_CATEGORIA.length; i++) {
                int cw = field_22793.method_1727(NOMBRES_CATEGORIA[i]) + 12;
                int c = i;
                // Picking a category jumps the list back to the top, since the old offset may
                // exceed the new list.
                chip(g, cx, y + 1, cw, NOMBRES_CATEGORIA[i], categoria == i, mx, my, () -> { categoria = c; scroll[seccion] = 0; }, null);
                cx += cw + 2;
            }
        }
        List<Tienda.Oferta> lista = filtradas();
        Tienda.Oferta elegidaO = null;
        // An offer is in the detail panel only while it passes the current filter. If filtered
        // out, the panel shows its empty state, though `elegida` keeps its value.
        for (Tienda.Oferta o : lista) if (o.id() == elegida) elegidaO = o;
        boolean filtro = !texto("buscar").isEmpty() || categoria > 0 && seccion == MERCADO;
        // Offer rows have a fixed height of 24 px. The empty-state texts depend on whether a
        // search or category is active.
        lista(g, seccion, x, y + 22, lw, h - 22, lista, o -> 24, this::filaOferta,
                filtro ? "No hay nada con esa búsqueda" : seccion == PREMIOS ? "No hay premios ahora" : "El mercado está vacío",
                filtro ? "Prueba con otro nombre o categoría." : seccion == PREMIOS ? "El staff los pone desde la web."
                        : "Vende tú lo primero desde la pestaña Vender.", mx, my);
        detalle(g, elegidaO, x + lw + 8, y + 22, w - lw - 8, h - 22, mx, my);
    }

    private void filaOferta(class_332 g, Tienda.Oferta o, int x, int y, int w, int h, int mx, int my) {
        boolean sel = o.id() == elegida;
        // Hover also requires the pointer inside the list clip, so a half-hidden row does not
        // light up when the pointer is over the clipped part.
        boolean encima = sobre(mx, my, x, y, w, h) && my >= recorteArriba && my < recorteAbajo;
        Marco.redondo(g, x, y, x + w, y + h, sel ? Marco.ORO : o.destacado() ? Marco.ORO_OSCURO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + h - 1, sel || encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        // The row zone is added before the buy button's zone, so a click on the button hits the
        // button, because clicks test zones from last to first.
        zona(x, y, w, h, () -> elegir(o), null);
        g.method_51427(icono(o), x + 4, y + 4);
        // El precio es el botón de comprar: a la primera pregunta, a la segunda compra.
        String precio = Pintor.miles(o.precio() * lotesDe(o)) + (o.gotas() ? "" : " $");
        // At least 58 px. Gotas prices reserve 24 px instead of 14 to make room for the drop icon.
        int bw = Math.max(58, field_22793.method_1727(precio) + (o.gotas() ? 24 : 14));
        int bx = x + w - bw - 4;
        botonComprar(g, o, bx, y + 4, bw, precio, mx, my);
        int tx = x + 24, tw = bx - tx - 4;
        String nombre = (o.destacado() ? "★ " : "") + (o.cantidad() > 1 ? Pintor.miles(o.cantidad()) + " × " : "") + o.nombre();
        g.method_51433(field_22793, Pintor.recortar(field_22793, nombre, tw), tx, y + 3, o.destacado() ? Marco.ORO : Marco.TITULO, false);
        String sub = o.dePokemon() ? o.pokemon().resumen() : o.premio() ? "Premio del clan" : "de " + o.vendedor();
        // Sold out replaces the deadline in the subtitle.
        if (o.agotado()) sub = "Agotado · " + sub;
        else if (!o.plazo().isEmpty()) sub += " · " + o.plazo();
        g.method_51433(field_22793, Pintor.recortar(field_22793, sub, tw), tx, y + 13, o.vencida() ? Tema.ROJO_VIVO : Marco.PISTA, false);
    }

    /** El botón de pagar una oferta, o por qué no se puede. */
    private void botonComprar(class_332 g, Tienda.Oferta o, int x, int y, int w, String precio, int mx, int my) {
        // The reason buttons are disabled is chosen in a fixed order: own offer, expired, sold
        // out, then too few Gotas. Only Gotas offers are checked against the balance. For example,
        // a balance of 300 with a total of 500 gives "Te faltan 200".
        long total = o.precio() * lotesDe(o);
        String motivo = o.propio() ? "Es tuya: la quitas en Vender" : o.vencida() ? "Vencida"
                : o.agotado() ? "Agotado" : o.gotas() && datos.saldo() < total
                ? "Te faltan " + Pintor.miles(total - datos.saldo()) + " " + moneda() : null;
        if (motivo != null) {
            // En el botón ancho cabe el motivo; en el de la fila, el precio apagado.
            boolean cabe = field_22793.method_1727(motivo) + 10 <= w;
            Boton.pintar(g, field_22793, x, y, w, 16, o.propio() && !cabe ? "Tuya" : cabe ? motivo : precio,
                    Boton.Estilo.SECUNDARIO, false, false);
            if (o.gotas() && !o.propio() && !cabe) gota(g, x + w - 11, y + 5);
            zona(x, y, w, 16, null, motivo);
            return;
        }
        // Confirmation shows only for the same offer and lot count that were pressed before.
        boolean seguro = confirmar.equals("compra:" + o.id() + ":" + lotesDe(o));
        boolean activo = !ocupado;
        boolean encima = activo && sobre(mx, my, x, y, w, 16);
        String t = seguro ? Boton.confirmar(field_22793, w) : o.gotas() ? precio + "  " : precio;
        Boton.pintar(g, field_22793, x, y, w, 16, t, seguro ? Boton.Estilo.DESTACADO : Boton.Estilo.PRINCIPAL,
                activo, Boton.hover(x, y, w, encima), false);
        // `t` carries two trailing spaces for Gotas. The drop is drawn just right of the centred
        // text inside that gap.
        if (!seguro && o.gotas()) gota(g, x + (w + field_22793.method_1727(t)) / 2 - 5, y + 4);
        zona(x, y, w, 16, activo ? () -> comprar(o) : null, seguro ? null
                : (o.premio() ? "Canjear" : "Comprar") + (lotesDe(o) > 1 ? " " + lotesDe(o) + " lotes" : "")
                + " · pide confirmación");
    }

    private void detalle(class_332 g, Tienda.Oferta o, int x, int y, int w, int h, int mx, int my) {
        // The panel is drawn even with no selection, so the empty state sits inside a frame.
        Marco.redondo(g, x - 1, y - 1, x + w + 1, y + h + 1, Marco.BORDE);
        Marco.redondo(g, x, y, x + w, y + h, 0xCC000000);
        if (o == null) {
            vacio(g, x, y, w, h, "Elige una oferta", "Pulsa una fila para ver sus detalles. El precio es el botón de comprar.");
            return;
        }
        int cx = x + 6, cw = w - 12;
        // The icon is drawn at double size by pushing a scaled transform and popping it straight
        // after, so the text that follows is unaffected.
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, y + 6, 0);
        g.method_51448().method_22905(2f, 2f, 1f);
        g.method_51427(icono(o), 0, 0);
        g.method_51448().method_22909();
        int ty = y + 6;
        for (class_5481 l : partir(o.nombre(), cw - 38, 2)) {
            g.method_51430(field_22793, l, cx + 38, ty, o.destacado() ? Marco.ORO : Marco.TITULO, true);
            ty += 10;
        }
        g.method_51433(field_22793, Pintor.recortar(field_22793, o.premio() ? "Premio del clan" : "Lo vende " + o.vendedor(), cw - 38),
                cx + 38, ty + 2, Marco.PISTA, false);

        List<String> lineas = new ArrayList<>();
        lineas.add("Precio: " + Tienda.precio(o.precio(), o.moneda(), moneda())
                + (o.cantidad() > 1 ? " por " + Pintor.miles(o.cantidad()) : ""));
        List<String> extra = new ArrayList<>();
        if (o.stock() != null) extra.add(o.agotado() ? "Agotado" : "Quedan " + o.stock());
        if (o.limite() != null) extra.add("máx. " + o.limite() + " por persona");
        if (o.vendidos() > 0) extra.add(o.vendidos() + " vendidos");
        if (!extra.isEmpty()) lineas.add(String.join(" · ", extra));
        if (!o.plazo().isEmpty()) lineas.add(o.plazo());
        if (o.crianza()) lineas.add("Crianza: te lo crían a medida");
        if (o.dePokemon()) lineas.addAll(lineasPk(o.pokemon()));
        if (!o.descripcion().isEmpty()) lineas.add("“" + o.descripcion() + "”");

        // The action button sits 22 px from the bottom. When the lot stepper is shown, text must
        // stop 20 px higher to leave it room.
        int by = y + h - 22;
        int max = maxLotes(o);
        boolean pasos = max > 1 && !o.propio() && !o.agotado() && !o.vencida();
        int abajo = pasos ? by - 20 : by - 4;
        ty = y + 42;
        for (String s : lineas) {
            for (class_5481 l : partir(s, cw, 3)) {
                // Text lines stop before reaching `abajo`. The `break` only ends the inner loop,
                // so later entries are tried but do not fit either.
                if (ty + 9 > abajo) break;
                g.method_51430(field_22793, l, cx, ty, s.startsWith("Vencida") ? Tema.ROJO_VIVO : Tema.TEXTO_2, false);
                ty += 10;
            }
        }
        if (pasos) {
            int sy = by - 18;
            g.method_51433(field_22793, "Lotes", cx, sy + 4, Marco.PISTA, false);
            int px = cx + field_22793.method_1727("Lotes") + 6;
            // Minus is disabled at 1 and plus at `maxLotes`. Each step clears the pending
            // confirmation, since the purchase key includes the lot count.
            chip(g, px, sy, 14, "−", false, mx, my, lotes > 1 ? () -> { lotes--; confirmar = ""; } : null, null);
            Pintor.textoCentro(g, field_22793, String.valueOf(lotes), px + 27, sy + 3, Marco.TITULO);
            chip(g, px + 40, sy, 14, "+", false, mx, my, lotes < max ? () -> { lotes++; confirmar = ""; } : null, null);
            String total = "= " + Tienda.precio(o.precio() * lotes, o.moneda(), moneda());
            g.method_51433(field_22793, Pintor.recortar(field_22793, total, cw - (px + 60 - cx)), px + 60, sy + 3, Tema.TEXTO, false);
        }
        if (o.propio()) {
            boton(g, cx, by, cw, confirmar.equals("quitar:" + o.id()) ? Boton.confirmar(field_22793, cw) : "Quitar de la venta",
                    false, mx, my, () -> quitar(o), "Deja de venderla (pide confirmación)");
        } else {
            // The wide button gets a label carrying the total for the chosen lots, which
            // `botonComprar` shows unless a reason replaces it.
            botonComprar(g, o, cx, by, cw, (o.premio() ? "Canjear · " : "Comprar · ")
                    + Pintor.miles(o.precio() * lotes) + (o.gotas() ? "" : " $"), mx, my);
        }
    }

    private static List<String> lineasPk(Tienda.Pk p) {
        List<String> l = new ArrayList<>();
        // The sex string is matched case-insensitively in English and Spanish forms; anything else
        // shows no symbol.
        String sexo = switch (p.sexo().toUpperCase(Locale.ROOT)) {
            case "MALE", "M", "MACHO" -> " ♂";
            case "FEMALE", "F", "HEMBRA" -> " ♀";
            default -> "";
        };
        l.add(p.titulo() + sexo + (p.shiny() ? " ✦ shiny" : "") + (p.nivel() != null ? " · Nv. " + p.nivel() : ""));
        if (!p.naturaleza().isEmpty()) l.add("Naturaleza: " + p.naturaleza());
        if (!p.habilidad().isEmpty()) l.add("Habilidad: " + p.habilidad() + (p.oculta() ? " (oculta)" : ""));
        if (!p.objeto().isEmpty()) l.add("Objeto: " + p.objeto());
        if (!p.movimientos().isEmpty()) l.add("Movimientos: " + String.join(", ", p.movimientos()));
        List<String> ivs = new ArrayList<>();
        // Unknown IVs show as "?". EVs are listed only when their sum is positive, so a spread of
        // all zeros is omitted.
        for (Integer v : p.ivs()) ivs.add(v == null ? "?" : String.valueOf(v));
        l.add("IVs: " + String.join("/", ivs));
        int suma = 0;
        List<String> evs = new ArrayList<>();
        for (int v : p.evs()) { suma += v; evs.add(String.valueOf(v)); }
        if (suma > 0) l.add("EVs: " + String.join("/", evs));
        if (!p.entrega().isEmpty()) l.add("Entrega: " + p.entrega());
        return l;
    }

    // Vender: tus ofertas a la izquierda y el formulario para publicar a la derecha.
    private void vender(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // Own offers take 42% of the width; the form fills the rest after a 10 px gap.
        int lw = w * 42 / 100;
        List<Tienda.Oferta> mias = datos.mias();
        // The "n of max" count appears only when the snapshot gives a positive limit.
        String cab = "Tus ofertas" + (datos.maxOfertas() > 0 ? " · " + mias.size() + " de " + datos.maxOfertas() : "");
        g.method_51433(field_22793, Pintor.recortar(field_22793, cab, lw), x, y + 3, Marco.TITULO, true);
        lista(g, VENDER, x, y + 16, lw, h - 16, mias, o -> 24, this::filaMia,
                "Aún no vendes nada", "Rellena el formulario de la derecha para poner algo a la venta.", mx, my);

        int fx = x + lw + 10, fw = w - lw - 10;
        int cw = field_22793.method_1727("Un objeto") + 14;
        chip(g, fx, y, cw, "Un objeto", !venderPokemon, mx, my, () -> tipoVenta(false), null);
        // The Pokémon option exists only when `PestanasMod.hayDex()` is true, which also guards
        // the `Equipo` calls.
        if (PestanasMod.hayDex()) {
            int pw = field_22793.method_1727("Un Pokémon") + 14;
            chip(g, fx + cw + 4, y, pw, "Un Pokémon", venderPokemon, mx, my, () -> tipoVenta(true),
                    "Uno de tu equipo, con sus datos: quien lo compre ve sus IVs, naturaleza y movimientos.");
        }
        int fy = y + 20, mitad = (fw - 6) / 2;
        if (!venderPokemon) {
            class_1799 mano = mano();
            // The preview reads the held stack live each frame, matching what `publicar` will
            // send.
            boolean vacia = mano == null || mano.method_7960();
            Marco.caja(g, fx, fy, 20, 20, false);
            if (!vacia) g.method_51427(mano, fx + 2, fy + 2);
            String que = vacia ? "Ponte en la mano lo que vendes" : mano.method_7964().getString() + " × " + mano.method_7947();
            g.method_51433(field_22793, Pintor.recortar(field_22793, que, fw - 26), fx + 26, fy + 2, vacia ? Tema.ROJO_VIVO : Marco.TITULO, false);
            g.method_51433(field_22793, Pintor.recortar(field_22793, vacia ? "Lo que tengas en la mano al publicar."
                    : class_7923.field_41178.method_10221(mano.method_7909()).toString(), fw - 26), fx + 26, fy + 12, Marco.PISTA, false);
            fy += 24;
            campo(g, "nombre", "Nombre", fx, fy, fw, mx, my);
            fy += 28;
            campo(g, "cantidad", "Cantidad por lote", fx, fy, mitad, mx, my);
            campo(g, "precio", "Precio por lote", fx + mitad + 6, fy, mitad, mx, my);
            fy += 28;
            campo(g, "veces", "Lotes a la venta", fx, fy, mitad, mx, my);
            campo(g, "dias", "Días a la venta", fx + mitad + 6, fy, mitad, mx, my);
        } else {
            // El equipo, en dos columnas.
            if (equipo.isEmpty()) {
                g.method_51433(field_22793, Pintor.recortar(field_22793, "No hay Pokémon en tu equipo.", fw), fx, fy + 4, Tema.ROJO_VIVO, false);
            }
            for (int i = 0; i < equipo.size(); i++) {
                Pkm p = equipo.get(i);
                // Two columns filled row by row. For example, i = 3 goes in column 1 of row 1 (`cy
                // = fy + 22`).
                int cx = fx + (i % 2) * (mitad + 6), cy = fy + (i / 2) * 22;
                boolean sel = i == pkElegido;
                Marco.caja(g, cx, cy, mitad, 20, sel || sobre(mx, my, cx, cy, mitad, 20));
                g.method_51427(p.icono(), cx + 2, cy + 2);
                g.method_51433(field_22793, Pintor.recortar(field_22793, p.nombre(), mitad - 24), cx + 21, cy + 2, sel ? Marco.ORO : Marco.TITULO, false);
                g.method_51433(field_22793, Pintor.recortar(field_22793, p.linea(), mitad - 24), cx + 21, cy + 11, Marco.PISTA, false);
                int k = i;
                zonas.add(new Zona(cx, cy, mitad, 20, () -> { pkElegido = k; confirmar = ""; }, p.linea()));
            }
            // Skips as many rows as the team needs, and at least one. For example, 5 members take
            // 3 rows, so `fy` moves by 66 + 2.
            fy += Math.max(22, (equipo.size() + 1) / 2 * 22) + 2;
            campo(g, "precio", "Precio", fx, fy, mitad, mx, my);
            campo(g, "dias", "Días a la venta", fx + mitad + 6, fy, mitad, mx, my);
        }
        fy += 28;
        campo(g, "descripcion", "Descripción", fx, fy, fw, mx, my);
        // The currency chip and publish button are pinned 16 px above the body bottom, whatever
        // the form above uses.
        int by = y + h - 16;
        moneda(g, fx, by, mitad, mx, my);
        boton(g, fx + mitad + 6, by, mitad, "Publicar", true, mx, my, this::publicar,
                "Sale en el Mercado; cuando te compren, se lo das en el juego (Enter)");
    }

    /**
     * Switching type clears the chosen Pokémon and confirmation, and rebuilds since the boxes
     * differ.
     */
    private void tipoVenta(boolean pokemon) {
        venderPokemon = pokemon;
        pkElegido = -1;
        confirmar = "";
        if (pokemon) {
            // `Throwable` is caught so that a failure to load or read the team, not only an
            // exception, leaves an empty team and a footer message.
            try { equipo = Equipo.leer(); }
            catch (Throwable t) { equipo = List.of(); decir("No se pudo leer tu equipo: " + t.getMessage(), true); }
        }
        method_41843();
    }

    private void moneda(class_332 g, int x, int y, int w, int mx, int my) {
        // Shared with the job form, so both listings and jobs use the same `enDinero` flag.
        chip(g, x, y + 1, w, enDinero ? "En $ del juego" : "En " + moneda(), enDinero, mx, my, () -> { enDinero = !enDinero; confirmar = ""; },
                enDinero ? "Se paga con el dinero del juego. Pulsa para cobrar en " + moneda() + "."
                        : "Se paga con " + moneda() + ". Pulsa para cobrar en dinero del juego ($).");
    }

    private void filaMia(class_332 g, Tienda.Oferta o, int x, int y, int w, int h, int mx, int my) {
        Marco.redondo(g, x, y, x + w, y + h, o.vencida() ? Tema.ROJO_VIVO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + h - 1, 0xCC000000);
        g.method_51427(icono(o), x + 4, y + 4);
        int bw = 50, bx = x + w - bw - 4;
        // The own-offer row has its own "quitar" key, shared with the detail panel's remove
        // button.
        boolean seguro = confirmar.equals("quitar:" + o.id());
        boton(g, bx, y + 4, bw, seguro ? "¿Seguro?" : "Quitar", false, mx, my, () -> quitar(o), "Quitarla del mercado (pide confirmación)");
        int tx = x + 24, tw = bx - tx - 4;
        g.method_51433(field_22793, Pintor.recortar(field_22793, (o.cantidad() > 1 ? Pintor.miles(o.cantidad()) + " × " : "") + o.nombre(), tw),
                tx, y + 3, Marco.TITULO, false);
        // Subtitle: per-lot price, stock if tracked, and deadline if any.
        String sub = Tienda.precio(o.precio(), o.moneda(), moneda()) + (o.stock() != null ? " · " + (o.agotado() ? "agotado" : "quedan " + o.stock()) : "")
                + (o.plazo().isEmpty() ? "" : " · " + o.plazo());
        g.method_51433(field_22793, Pintor.recortar(field_22793, sub, tw), tx, y + 13, o.vencida() ? Tema.ROJO_VIVO : Marco.PISTA, false);
    }

    // Mis pedidos: compras, ventas y, para los gestores, los que hay que resolver.
    private void pedidos(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // The management list appears for managers, or when it already holds orders.
        List<List<Tienda.Pedido>> ls = List.of(datos.compras(), datos.ventas(), datos.gestion());
        int n = datos.gestor() || !datos.gestion().isEmpty() ? 3 : 2;
        // Falls back to the first list if the chosen one is no longer shown.
        if (listaPedidos >= n) listaPedidos = 0;
        int cx = x;
        for (int i = 0; i < n; i++) {
            int turno = 0;
            // A star and tooltip mark lists holding orders that need the player's action.
            for (Tienda.Pedido p : ls.get(i)) if (p.meToca()) turno++;
            String t = (turno > 0 ? "★ " : "") + LISTAS_PEDIDOS[i] + " (" + ls.get(i).size() + ")";
            int cw = field_22793.method_1727(t) + 14, k = i;
            chip(g, cx, y, cw, t, listaPedidos == i, mx, my, () -> { listaPedidos = k; scroll[PEDIDOS] = 0; confirmar = ""; },
                    turno > 0 ? turno + (turno == 1 ? " pedido espera" : " pedidos esperan") + " algo de ti" : null);
            cx += cw + 4;
        }
        // Rows with a hint are 10 px taller to fit the third line.
        lista(g, PEDIDOS, x, y + 20, w, h - 20, ls.get(listaPedidos), p -> p.pista().isEmpty() ? 32 : 42, this::filaPedido,
                listaPedidos == 0 ? "Aún no has comprado nada" : listaPedidos == 1 ? "Aún no has vendido nada" : "Nada que gestionar",
                listaPedidos == 0 ? "Lo que compres en Premios o en el Mercado sale aquí." : "", mx, my);
    }

    private void filaPedido(class_332 g, Tienda.Pedido p, int x, int y, int w, int h, int mx, int my) {
        Marco.redondo(g, x, y, x + w, y + h, p.meToca() ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + h - 1, p.meToca() ? Tema.alfa(Marco.ORO, 0.10f) : 0xCC000000);
        // A Pokémon order uses the species icon; otherwise the item icon.
        g.method_51427(p.pokemon() != null ? iconoPk(p.pokemon(), p.item()) : Tienda.icono(p.item()), x + 4, y + 4);
        String total = Tienda.precio(p.total(), p.moneda(), moneda());
        int tw0 = field_22793.method_1727(total);
        g.method_51433(field_22793, total, x + w - 6 - tw0, y + 4, p.gotas() ? 0xFFFF7A7A : Tema.TEXTO, false);
        int tx = x + 24;
        g.method_51433(field_22793, Pintor.recortar(field_22793, p.que(), x + w - 12 - tw0 - tx), tx, y + 4, Marco.TITULO, false);
        // Buttons sit at the row's bottom right. Delivery, receipt and payment get the main style.
        // The returned left edge limits the status text width.
        int bx = botonesAccion(g, p.acciones(), x + w - 4, y + h - 19, mx, my, a -> accionPedido(p, a),
                a -> "pedido:" + p.id() + ":" + a, Tienda::textoAccion, a -> a.equals("entregar") || a.equals("recibido") || a.equals("pagar"));
        // The second line names the other party, depending on the player's role in this order.
        String quien = switch (p.rol()) {
            case "comprador" -> p.premio() ? "Premio del clan" : "Te lo vende " + p.vendedor();
            case "vendedor" -> "Te lo compró " + p.comprador();
            default -> p.comprador() + " → " + (p.premio() ? "premio" : p.vendedor());
        };
        // The status code is shown when no readable text was sent. Its colour still comes from the
        // code.
        String estado = p.estadoTexto().isEmpty() ? p.estado() : p.estadoTexto();
        String linea = quien + " · ";
        int lw = field_22793.method_1727(linea);
        int ancho = bx - tx - 6;
        g.method_51433(field_22793, Pintor.recortar(field_22793, linea, ancho), tx, y + 15, Marco.PISTA, false);
        // Status is drawn after the "who" text only if that text leaves room.
        if (lw < ancho) g.method_51433(field_22793, Pintor.recortar(field_22793, estado, ancho - lw), tx + lw, y + 15, colorEstado(p.estado()), false);
        if (!p.pista().isEmpty()) {
            g.method_51433(field_22793, Pintor.recortar(field_22793, p.pista(), ancho), tx, y + 26, p.meToca() ? Marco.ORO : Marco.PISTA, false);
            zona(tx, y + 25, ancho, 10, null, p.pista());
        }
    }

    /**
     * Los botones de las acciones, de derecha a izquierda desde {@code derecha}.
     * Devuelve dónde empieza el primero.
     */
    private int botonesAccion(class_332 g, List<String> acciones, int derecha, int y, int mx, int my, Consumer<String> hacer,
                              java.util.function.Function<String, String> clave, java.util.function.Function<String, String> texto,
                              java.util.function.Predicate<String> principal) {
        // Walks from the last action to the first, so the last one ends at `derecha`. Each button
        // is text width + 14 px with a 4 px gap. For example, widths 40 and 50 from 300 place the
        // last at 250 and the first at 206, and return 202.
        int bx = derecha;
        for (int i = acciones.size() - 1; i >= 0; i--) {
            String a = acciones.get(i);
            boolean seguro = confirmar.equals(clave.apply(a));
            String t = texto.apply(a);
            int bw = field_22793.method_1727(t) + 14;
            bx -= bw;
            // The width stays the one computed from the normal label, so the row does not shift
            // when a button shows its confirmation text.
            if (seguro) {
                boolean encima = !ocupado && sobre(mx, my, bx, y, bw, 16);
                Boton.pintar(g, field_22793, bx, y, bw, 16, Boton.confirmar(field_22793, bw), Boton.Estilo.DESTACADO,
                        !ocupado, Boton.hover(bx, y, bw, encima), false);
                zona(bx, y, bw, 16, ocupado ? null : () -> hacer.accept(a), null);
            } else {
                boton(g, bx, y, bw, t, principal.test(a), mx, my, () -> hacer.accept(a), null);
            }
            bx -= 4;
        }
        return bx;
    }

    /**
     * Shared by orders and jobs; codes not listed use the dim text colour.
     */
    private static int colorEstado(String estado) {
        return switch (estado) {
            case "pendiente", "abierto" -> Marco.ORO;
            case "entregado", "aceptado", "hecho" -> 0xFF55D6FF;
            case "disputa" -> Tema.ROJO_VIVO;
            case "completado" -> 0xFF3DDC84;
            default -> Tema.TEXTO_3;
        };
    }

    // Trabajos: el tablero, los tuyos y los que gestionas; o el formulario para publicar uno.
    private void trabajos(class_332 g, int x, int y, int w, int h, int mx, int my) {
        Tienda.Tablero t = datos.tablero();
        if (formTrabajo) {
            formTrabajo(g, t, x, y, w, h, mx, my);
            return;
        }
        List<List<Tienda.Trabajo>> ls = List.of(t.abiertos(), t.mios(), t.gestion());
        // Same rule as orders: the management list appears for managers or when it is non-empty.
        int n = datos.gestor() || !t.gestion().isEmpty() ? 3 : 2;
        if (listaTrabajos >= n) listaTrabajos = 0;
        int cx = x;
        for (int i = 0; i < n; i++) {
            String s = LISTAS_TRABAJOS[i] + " (" + ls.get(i).size() + ")";
            int cw = field_22793.method_1727(s) + 14, k = i;
            chip(g, cx, y, cw, s, listaTrabajos == i, mx, my, () -> { listaTrabajos = k; scroll[TRABAJOS] = 0; confirmar = ""; }, null);
            cx += cw + 4;
        }
        int abiertos = 0;
        // Counts only open jobs the player authored. At the board's maximum, if it is positive,
        // the publish button is disabled and explains why.
        for (Tienda.Trabajo tr : t.mios()) if ("autor".equals(tr.rol()) && tr.abierto()) abiertos++;
        boolean lleno = t.max() > 0 && abiertos >= t.max();
        // Button width is what remains right of the chips, kept between 60 and 130 px.
        int bw = Math.min(130, Math.max(60, x + w - cx - 4));
        boton(g, x + w - bw, y - 1, bw, "Publicar un trabajo", true, mx, my, lleno ? null : () -> abrirForm(true),
                lleno ? "Ya tienes " + abiertos + " trabajos abiertos (máximo " + t.max() + ")." : "Pide ayuda al clan, con pago o sin él");
        // Height grows by 10 px each for a description line and a hint line.
        lista(g, TRABAJOS, x, y + 20, w, h - 20, ls.get(listaTrabajos),
                tr -> 32 + (tr.descripcion().isEmpty() ? 0 : 10) + (tr.pista().isEmpty() ? 0 : 10), this::filaTrabajo,
                listaTrabajos == 0 ? "No hay trabajos en el tablero" : listaTrabajos == 1 ? "No tienes trabajos" : "Nada que gestionar",
                listaTrabajos == 2 ? "" : "Publica uno con el botón de arriba o acepta uno del tablero.", mx, my);
    }

    private void filaTrabajo(class_332 g, Tienda.Trabajo t, int x, int y, int w, int h, int mx, int my) {
        Marco.redondo(g, x, y, x + w, y + h, t.meToca() ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + h - 1, t.meToca() ? Tema.alfa(Marco.ORO, 0.10f) : 0xCC000000);
        String pago = t.pago() > 0 ? Tienda.precio(t.pago(), t.moneda(), moneda()) : "Sin pago";
        int pw = field_22793.method_1727(pago);
        g.method_51433(field_22793, pago, x + w - 6 - pw, y + 4, t.gotas() && t.pago() > 0 ? 0xFFFF7A7A : Tema.TEXTO_2, false);
        int tx = x + 6;
        g.method_51433(field_22793, Pintor.recortar(field_22793, t.titulo(), x + w - 12 - pw - tx), tx, y + 4, Marco.TITULO, false);
        // Accept, done, confirm and pay get the main style. Other actions, such as dropping or
        // cancelling, get the secondary style.
        int bx = botonesAccion(g, t.acciones(), x + w - 4, y + h - 19, mx, my, a -> accionTrabajo(t, a),
                a -> "trabajo:" + t.id() + ":" + a, Tienda::textoAccionTrabajo,
                a -> a.equals("aceptar") || a.equals("hecho") || a.equals("confirmar") || a.equals("pagar"));
        int ancho = bx - tx - 6;
        String quien = "Lo pide " + t.autor() + (t.trabajador().isEmpty() ? "" : " · lo hace " + t.trabajador())
                + (t.publicado() > 0 ? " · " + hace(t.publicado()) : "") + " · ";
        int qw = field_22793.method_1727(quien);
        g.method_51433(field_22793, Pintor.recortar(field_22793, quien, ancho), tx, y + 15, Marco.PISTA, false);
        if (qw < ancho) g.method_51433(field_22793, Pintor.recortar(field_22793, t.estadoTexto().isEmpty() ? t.estado() : t.estadoTexto(), ancho - qw),
                tx + qw, y + 15, colorEstado(t.estado()), false);
        int ly = y + 26;
        if (!t.descripcion().isEmpty()) {
            g.method_51433(field_22793, Pintor.recortar(field_22793, t.descripcion(), ancho), tx, ly, Tema.TEXTO_2, false);
            zona(tx, ly - 1, ancho, 10, null, t.descripcion());
            ly += 10;
        }
        if (!t.pista().isEmpty()) g.method_51433(field_22793, Pintor.recortar(field_22793, t.pista(), ancho), tx, ly, t.meToca() ? Marco.ORO : Marco.PISTA, false);
    }

    private static String hace(long cuando) {
        // Whole minutes since the timestamp, with future times clamped to 0. For example, 90 min
        // gives "hace 1 h", 3000 min gives "hace 2 días", and under 1 min gives "ahora". Up to 48
        // h it stays in hours.
        long min = Math.max(0, (System.currentTimeMillis() - cuando) / 60_000);
        if (min < 1) return "ahora";
        if (min < 60) return "hace " + min + " min";
        if (min < 48 * 60) return "hace " + min / 60 + " h";
        return "hace " + min / 1440 + " días";
    }

    private void formTrabajo(class_332 g, Tienda.Tablero t, int x, int y, int w, int h, int mx, int my) {
        // The form is at most 360 px wide and centred in the body.
        int fw = Math.min(w, 360), fx = x + (w - fw) / 2;
        g.method_51433(field_22793, "Nuevo trabajo", fx, y + 2, Marco.TITULO, true);
        // The deposit sentence appears only for a positive deposit, and the refund clause only for
        // a positive refund.
        String info = (t.fianza() > 0 ? "Al publicarlo dejas una fianza de " + Pintor.miles(t.fianza()) + " " + moneda()
                + (t.devolucion() > 0 ? "; te devolvemos " + Pintor.miles(t.devolucion()) + " cuando alguien lo acepta. " : ". ") : "")
                + "Quien lo acepte te avisa al terminarlo y tú confirmas que está hecho.";
        int ty = y + 14;
        for (class_5481 l : partir(info, fw, 3)) {
            g.method_51430(field_22793, l, fx, ty, Marco.PISTA, false);
            ty += 10;
        }
        ty += 4;
        campo(g, "titulo", "Título", fx, ty, fw, mx, my);
        ty += 28;
        campo(g, "tdesc", "Descripción", fx, ty, fw, mx, my);
        ty += 28;
        int mitad = (fw - 6) / 2;
        campo(g, "pago", "Pago", fx, ty, mitad, mx, my);
        // Moved down 10 px so the chip lines up with the box under the "Pago" label.
        moneda(g, fx + mitad + 6, ty + 10, mitad, mx, my);
        int by = y + h - 16;
        boton(g, fx, by, mitad, "Cancelar", false, mx, my, () -> abrirForm(false), "Volver al tablero (Esc)");
        boolean seguro = confirmar.equals("trabajo:nuevo");
        boton(g, fx + mitad + 6, by, mitad, seguro ? Boton.confirmar(field_22793, mitad) : "Publicar", true, mx, my,
                this::publicarTrabajo, null);
    }

    // ── Piezas ───────────────────────────────────────────────────────────────

    /**
     * Una lista con scroll: cada fila mide lo que diga {@code alto}. Las filas que
     * no se ven no se pintan, y los clics se recortan a lo visible.
     */
    private <T> void lista(class_332 g, int id, int x, int y, int w, int h, List<T> items, ToIntFunction<T> alto,
                           Fila<T> fila, String vacio, String pista, int mx, int my) {
        // Records the area and section for the wheel handler before painting; empty lists record
        // it too.
        areaLista = new int[] {x, y, w, h, id};
        if (items.isEmpty()) {
            vacio(g, x, y, w, h, vacio, pista);
            return;
        }
        // Clamped with last frame's measured height, so a list that shrank is pulled back at most
        // one frame late.
        scroll[id] = Math.max(0, Math.min(scroll[id], altoLista[id] - h));
        boolean barra = altoLista[id] > h;
        int ww = barra ? w - 5 : w;
        // Rows are clipped to the list. `recorteArriba` and `recorteAbajo` mirror the clip so
        // `zona` can cut click areas to match.
        g.method_44379(x, y, x + w, y + h);
        recorteArriba = y;
        recorteAbajo = y + h;
        int yy = y - scroll[id];
        for (T t : items) {
            int fh = alto.applyAsInt(t);
            // Only rows overlapping the visible band are painted, so off-screen rows add no zones.
            if (yy + fh > y && yy < y + h) fila.pintar(g, t, x, yy, ww, fh, mx, my);
            yy += fh + 3;
        }
        g.method_44380();
        recorteArriba = Integer.MIN_VALUE;
        recorteAbajo = Integer.MAX_VALUE;
        // Total content height: rows plus the 3 px gaps between them, without the trailing gap.
        altoLista[id] = yy + scroll[id] - y - 3;
        if (barra) {
            // Thumb size is proportional to the visible fraction, at least 12 px. For example, h =
            // 100 and content 250 give 40 px, and scroll 75 places it at `y + 60 * 75 / 150` = `y
            // + 30`.
            int bh = Math.max(12, h * h / altoLista[id]);
            int by = y + (h - bh) * scroll[id] / Math.max(1, altoLista[id] - h);
            g.method_25294(x + w - 3, y, x + w - 1, y + h, 0x33000000);
            g.method_25294(x + w - 3, by, x + w - 1, by + bh, Marco.ORO_OSCURO);
        }
    }

    private void vacio(class_332 g, int x, int y, int w, int h, String titulo, String pista) {
        // The title sits just above the centre, with up to four wrapped hint lines below it.
        int cx = x + w / 2, cy = y + h / 2 - 10;
        Pintor.textoCentro(g, field_22793, Pintor.recortar(field_22793, titulo, w - 8), cx, cy, Marco.TITULO);
        int ty = cy + 13;
        for (class_5481 l : partir(pista, w - 20, 4)) {
            g.method_51430(field_22793, l, cx - field_22793.method_30880(l) / 2, ty, Marco.PISTA, false);
            ty += 10;
        }
    }

    private List<class_5481> partir(String t, int w, int max) {
        if (t == null || t.isEmpty()) return List.of();
        // Width is floored at 10 px, and the result keeps at most `max` lines. Later text is
        // dropped without an ellipsis.
        List<class_5481> l = field_22793.method_1728(class_2561.method_43470(t), Math.max(10, w));
        return l.size() > max ? l.subList(0, max) : l;
    }

    /** Una caja de texto con su etiqueta encima: el marco aquí, el texto lo pinta la caja. */
    private void campo(class_332 g, String clave, String etiqueta, int x, int y, int w, int mx, int my) {
        class_342 c = cajas.get(clave);
        // A key with no box in the current mode draws nothing.
        if (c == null) return;
        g.method_51433(field_22793, etiqueta, x, y, Marco.PISTA, false);
        // The frame highlights when its box has focus or the mouse is over it.
        Marco.caja(g, x, y + 10, w, 14, c.method_25370() || c.method_25405(mx, my));
        c.method_1862(true);
        c.method_48229(x + 4, y + 13);
        c.method_25358(w - 8);
    }

    private class_1799 icono(Tienda.Oferta o) {
        return o.dePokemon() ? iconoPk(o.pokemon(), o.item()) : Tienda.icono(o.item());
    }

    /** El icono del Pokémon sale de Cobblemon; sin él, el del objeto de la oferta. */
    private static class_1799 iconoPk(Tienda.Pk p, String item) {
        // Without the dex mod, a Pokémon shows the offer's item, or the poké ball id when the item
        // is null.
        if (!PestanasMod.hayDex()) return Tienda.icono(item != null ? item : "cobblemon:poke_ball");
        return Equipo.icono(p);
    }

    private boolean sobre(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Una zona de clic, cortada a lo visible de la lista abierta. */
    private void zona(int x, int y, int w, int h, Runnable accion, String ayuda) {
        // Cuts the zone to the current list clip. For example, a zone spanning y 90–114 with the
        // clip top at 100 becomes 100–114. Outside a list the bounds are the int extremes, so
        // nothing is cut.
        int y1 = Math.max(y, recorteArriba), y2 = Math.min(y + h, recorteAbajo);
        if (y2 > y1) zonas.add(new Zona(x, y1, w, y2 - y1, accion, ayuda));
    }

    private void boton(class_332 g, int x, int y, int w, String t, boolean rojo, int mx, int my, Runnable accion, String ayuda) {
        // Sin acción, o mientras se espera a la web, el botón se pinta apagado.
        boolean activo = accion != null && !ocupado;
        boolean encima = activo && sobre(mx, my, x, y, w, 16);
        Boton.pintar(g, field_22793, x, y, w, 16, t, rojo ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO,
                activo, Boton.hover(x, y, w, encima), false);
        zona(x, y, w, 16, activo ? accion : null, ayuda);
    }

    private void chip(class_332 g, int x, int y, int w, String t, boolean puesto, int mx, int my, Runnable accion, String ayuda) {
        // Chips without an action never highlight and use the dim text colour, but still add a
        // zone for their tooltip.
        boolean encima = accion != null && sobre(mx, my, x, y, w, 14);
        Marco.redondo(g, x, y, x + w, y + 14, puesto ? Marco.ORO_OSCURO : encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + 13, puesto ? Tema.alfa(Marco.ORO, 0.16f) : encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        t = Pintor.recortar(field_22793, t, w - 6);
        g.method_51433(field_22793, t, x + (w - field_22793.method_1727(t)) / 2, y + 3,
                puesto ? Marco.ORO : accion == null ? Tema.TEXTO_3 : encima ? Marco.TITULO : Tema.TEXTO_2, false);
        zona(x, y, w, 14, accion, ayuda);
    }

    private void botonIcono(class_332 g, int x, int y, int s, int mx, int my, String ayuda, Icono icono, Runnable accion) {
        boolean encima = sobre(mx, my, x, y, s, s);
        Marco.redondo(g, x, y, x + s, y + s, encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + s - 1, y + s - 1, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        icono.pintar(g, x + (s - 8) / 2, y + (s - 8) / 2, encima ? Marco.ORO : Tema.TEXTO_2);
        // Header icons are added straight to `zonas`, without list clipping.
        zonas.add(new Zona(x, y, s, s, accion, ayuda));
    }

    /** La gota de las Gotas, a píxeles (5×7). */
    static void gota(class_332 g, int x, int y) {
        // Each rectangle is one block of the 5×7 drop, with a darker bottom row and a lighter
        // highlight pixel.
        int c = 0xFFE32626;
        Pintor.rect(g, x + 2, y, 1, 2, c);
        Pintor.rect(g, x + 1, y + 2, 3, 1, c);
        Pintor.rect(g, x, y + 3, 5, 3, c);
        Pintor.rect(g, x + 1, y + 6, 3, 1, 0xFFB51818);
        Pintor.rect(g, x + 1, y + 3, 1, 1, 0xFFFF9C9C);
    }

    static void sonido() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
    }

    // ── Entrada ──────────────────────────────────────────────────────────────

    private class_342 escribiendo() {
        // The focused box, or null when no box has focus. `method_25404` uses this to decide
        // whether keys go to the text.
        for (class_342 c : cajas.values()) if (c.method_25370()) return c;
        return null;
    }

    @Override
    public boolean method_25402(double mx, double my, int boton) {
        // Click order: the frame handle, the other screens' tabs, this screen's section tabs, then
        // zones. Anything left goes to the superclass, which also handles the text boxes.
        if (boton == 0 && PestanasMod.pulsarAsa(mx, my)) return true;
        PestanasMod.Cual otra = PestanasMod.en(mx, my);
        if (otra != null) {
            // Clicking this screen's own tab is consumed without action.
            if (otra != PestanasMod.Cual.TIENDA) PestanasMod.abrir(otra);
            return true;
        }
        if (boton == 0) {
            int p = Marco.pestanaEn(mx, my);
            if (p >= 0) {
                sonido();
                cambiar(p);
                return true;
            }
            // Un clic fuera suelta la caja de texto; la caja lo recupera en super.
            method_25395(null);
            // Searched from the last zone added, so a button drawn over a row takes the click.
            for (int i = zonas.size() - 1; i >= 0; i--) {
                Zona z = zonas.get(i);
                if (z.accion() != null && z.dentro(mx, my)) {
                    sonido();
                    z.accion().run();
                    return true;
                }
            }
        }
        return super.method_25402(mx, my, boton);
    }

    @Override
    public boolean method_25403(double mx, double my, int boton, double dx, double dy) {
        // While the handle is dragged the frame moves, so the screen is rebuilt to follow it.
        if (PestanasMod.arrastrarAsa(mx, my)) { method_41843(); return true; }
        return super.method_25403(mx, my, boton, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int boton) {
        if (PestanasMod.soltarAsa()) { method_41843(); return true; }
        return super.method_25406(mx, my, boton);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        int[] a = areaLista;
        // Scrolls only when the pointer is over the list drawn last frame. Each wheel step moves
        // 20 px. Only the top is clamped here; `lista` clamps the bottom on the next paint.
        if (a.length == 5 && mx >= a[0] && mx < a[0] + a[2] && my >= a[1] && my < a[1] + a[3]) {
            scroll[a[4]] = Math.max(0, scroll[a[4]] - (int) (v * 20));
            return true;
        }
        return super.method_25401(mx, my, h, v);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // While typing, only Esc and the two Enter codes are taken. Enter publishes from the sale
        // form or the job form, and elsewhere just drops focus. Other keys go to the box.
        if (escribiendo() != null) {
            if (key == 256) { method_25395(null); return true; } // Esc suelta la caja sin cerrar
            if (key == 257 || key == 335) {
                if (seccion == VENDER) publicar();
                else if (formTrabajo) publicarTrabajo();
                else method_25395(null);
                return true;
            }
            return super.method_25404(key, scan, mods);
        }
        if (PestanasMod.teclaCambia(PestanasMod.Cual.TIENDA, key, scan)) return true;
        // With the job form open, Esc returns to the board instead of closing the shop.
        if (key == 256 && formTrabajo) { abrirForm(false); return true; }
        // Esc, o la misma tecla de la tienda, cierran.
        if (key == 256 || PestanasMod.esTecla(PestanasMod.Cual.TIENDA, key, scan)) { method_25419(); return true; }
        if (key == 258) {
            int n = secciones();
            sonido();
            // Key 258 cycles sections. When `method_25442()` is true it steps backwards, by adding
            // `n - 1` mod `n`. For example, with 5 tabs, section 0 goes to 4.
            cambiar((seccion + (method_25442() ? n - 1 : 1)) % n);
            return true;
        }
        if (key == 82) { cargar(); return true; } // R
        return super.method_25404(key, scan, mods);
    }

    /** El equipo de Cobblemon: solo se toca con Cobblemon cargado (sin él no existe la clase). */
    private static final class Equipo {
        /**
         * Builds each member's one-line summary, such as "Nv. 50 · shiny · 2IV · " followed by the
         * nature. The perfect-IV part is present only when positive.
         */
        static List<Pkm> leer() {
            List<Pkm> out = new ArrayList<>();
            for (TiendaPokemon.Miembro m : TiendaPokemon.equipo()) {
                String linea = "Nv. " + m.nivel() + (m.shiny() ? " · shiny" : "")
                        + (m.perfectos() > 0 ? " · " + m.perfectos() + "IV" : "") + " · " + m.naturaleza();
                out.add(new Pkm(m.nombre(), linea, m.datos(), m.icono()));
            }
            return out;
        }

        static class_1799 icono(Tienda.Pk p) {
            // Uses species, shiny flag and form from the offer, so the icon matches the listed
            // creature.
            return TiendaPokemon.icono(p.especie(), p.shiny(), p.forma());
        }
    }
}
