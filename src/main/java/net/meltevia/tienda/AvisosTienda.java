package net.meltevia.tienda;

import java.util.List;

import net.meltevia.farmers.Acceso;
import net.meltevia.farmers.Api;
import net.meltevia.farmers.Config;

/**
 * Vigila los pedidos y trabajos de la tienda en segundo plano y, cuando cambia el estado de
 * uno que te afecta, salta la noticia por el chat con un botón para ir a verlo.
 *
 * Guarda un mapa (id → último estado) y, en cada tanda, compara: si un pedido es
 * nuevo, o cambió de estado, hay algo que contar. La primera tanda solo
 * sincroniza (no avisa de lo que ya había mientras no mirabas).
 */
public final class AvisosTienda {

    /**
     * At 20 client ticks per second, 1200 ticks between checks is 60 s.
     */
    private static final int INTERVALO = 1200;                 // ticks ≈ 1 min
    private static int ticks = INTERVALO - 200;                //  primera tanda en ~10 s
    private static final java.util.Map<Integer, String> estados      = new java.util.HashMap<>(); // pedidos
    private static final java.util.Map<Integer, String> estadosTrabajos = new java.util.HashMap<>(); // tablero
    private static boolean primera = true;
    private static boolean enCurso = false;
    /**
     * Set only by a 401 or 403 response. Once set, polling stops until reiniciar() clears it.
     */
    private static boolean pausado = false;                    // 401/403 → deja de preguntar

    /** Cuántas acciones pendientes tiene el jugador (pedidos + trabajos). */
    private static volatile int porHacer = 0;
    public static int porHacer() { return porHacer; }

    private AvisosTienda() {}

    /** Adelanta la siguiente comprobación (en unos 2 s). */
    public static void pronto() { ticks = Math.max(ticks, INTERVALO - 40); }

    /** Apunta el estado que el jugador ya ha visto, para no avisarle de él. */
    public static void visto(Tienda.Pedido p) { estados.put(p.id(), p.estado()); }
    /**
     * Storing the current state makes the next response for this id compare equal, so that state
     * produces no notice.
     */
    public static void visto(Tienda.Trabajo t) { estadosTrabajos.put(t.id(), t.estado()); }

    /** Recalcula lo pendiente a partir de los datos del panel. */
    static void sincronizar(Tienda.Datos d) {
        int n = 0;
        // List.of rejects null elements, so compras, ventas and gestion must all be non-null. A
        // pedido is counted once per list it appears in; only trabajos are deduplicated by id.
        for (List<Tienda.Pedido> l : java.util.List.of(d.compras(), d.ventas(), d.gestion()))
            for (Tienda.Pedido p : l) if (p.meToca()) n++;
        if (d.tablero() != null) {
            // "mio/gestión" se pinta en dos corros pero es la misma obra si
            // eres autor y admin a la vez: que no cuente dos veces
            java.util.Set<Integer> ids = new java.util.HashSet<>();
            // The same List.of rule applies here: mios and gestion must be non-null whenever
            // tablero is present.
            for (List<Tienda.Trabajo> l : java.util.List.of(d.tablero().mios(), d.tablero().gestion()))
                for (Tienda.Trabajo t : l) if (t.meToca()) ids.add(t.id());
            n += ids.size();
        }
        // procesar also overwrites porHacer, so whichever of the two ran last sets the value.
        porHacer = n;
    }

    /**
     * Runs once per client tick. While any guard holds, the counter does not advance, so a pause
     * or an in-flight request delays the next check rather than queuing one.
     */
    public static void tick(net.minecraft.class_310 mc) {
        if (mc.field_1724 == null || !Config.vinculado() || !Acceso.miembro() || pausado || enCurso) return;
        if (++ticks < INTERVALO) return;
        ticks = 0;
        // Keeps a second request from starting while one is outstanding. It is cleared inside the
        // callback, on the game thread.
        enCurso = true;
        // The callback is moved onto the game thread because the state maps are plain HashMaps and
        // the flags are not volatile.
        Api.get("tienda_avisos").thenAccept(r -> mc.execute(() -> {
            enCurso = false;
            procesar(r);
        }));
    }

    private static void procesar(Api.Respuesta r) {
        // On 401 or 403, polling pauses until reiniciar(). On 503 only this round is skipped.
        if (r.estado() == 401 || r.estado() == 403 || r.estado() == 503) { pausado = (r.estado() != 503); return; }
        if (!r.ok()) return;
        // If the response has no "moneda" field, "Gotas" is used as the currency name.
        String moneda = r.json().has("moneda") ? r.json().get("moneda").getAsString() : "Gotas";
        java.util.List<Tienda.Pedido> pedidos = Tienda.pedidos(r.json(), "pedidos");
        int n = 0;
        for (Tienda.Pedido p : pedidos) {
            if (p.meToca()) n++;
            // Map.put returns the previous state, or null for an id never seen. So a new id always
            // differs from antes and reaches avisar with antes == null.
            String antes = estados.put(p.id(), p.estado());
            // The first successful response only fills the maps. Orders that already existed
            // produce no notices.
            if (!primera && !p.estado().equals(antes)) avisar(p, antes, moneda);
        }
        for (Tienda.Trabajo t : Tienda.trabajos(r.json(), "trabajos")) {
            if (t.meToca()) n++;
            String antes = estadosTrabajos.put(t.id(), t.estado());
            if (!primera && !t.estado().equals(antes)) avisarTrabajo(t, antes, moneda);
        }
        // This count covers every pedido and trabajo in the response with no id deduplication,
        // unlike sincronizar.
        porHacer = n;
        // Cleared only after an ok response, so failed rounds keep the next one silent as well.
        primera = false;
    }

    private static void avisar(Tienda.Pedido p, String antes, String moneda) {
        // Example: quantity 3 gives "3 × name". A quantity of 1 shows just the name.
        String que = (p.cantidad() > 1 ? p.cantidad() + " × " : "") + p.nombre();
        String el  = Tienda.precio(p.total(), p.moneda(), moneda);
        boolean vendedor = "vendedor".equals(p.rol());
        boolean comprador = "comprador".equals(p.rol());

        switch (p.estado()) {
            case "pendiente" -> {
                // solo los pedidos NUEVOS; el resto ya se conocían
                if (antes != null) return;
                if (vendedor) {
                    linea("♦ ", net.minecraft.class_124.field_1060,
                            p.comprador() + " te ha comprado " + que + " por " + el + ".", p.pista());
                    net.meltevia.farmers.Mensajes.toast("♦ ¡Te han comprado algo!", p.comprador() + ": " + que);
                } else if ("gestor".equals(p.rol()) && p.premio()) {
                    linea("★ ", net.minecraft.class_124.field_1065, p.comprador() + " ha canjeado " + que + ".", p.pista());
                    net.meltevia.farmers.Mensajes.toast("★ Premio canjeado", p.comprador() + ": " + que);
                }
            }
            case "entregado" -> {
                if (comprador) {
                    linea("➜ ", net.minecraft.class_124.field_1075, p.vendedor() + " dice que ya te ha dado " + que + ".", p.pista());
                    net.meltevia.farmers.Mensajes.toast("➜ Confirma tu compra", que + " de " + p.vendedor());
                }
            }
            case "completado" -> {
                if (vendedor) {
                    linea("✔ ", net.minecraft.class_124.field_1060, "Venta completada: " + que
                            + (p.gotas() ? " · +" + el : "") + ".", "");
                    // solo las ventas en GOTAS llevan toast
                    if (p.gotas()) net.meltevia.farmers.Mensajes.toast("✔ +" + el, "Venta a " + p.comprador());
                } else if (comprador && p.premio() && antes != null) {
                    linea("★ ", net.minecraft.class_124.field_1065, "Premio entregado: " + que + ". ¡Disfrútalo!", "");
                }
            }
            case "cancelado" -> {
                if (vendedor || comprador) {
                    linea("✖ ", net.minecraft.class_124.field_1080, "Pedido cancelado: " + que
                            + (p.gotas() ? " (las " + moneda + " vuelven a " + p.comprador() + ")" : "") + ".", "");
                }
            }
            case "disputa" -> {
                // solo al vendedor y al gestor
                if (vendedor || "gestor".equals(p.rol()))
                    linea("⚠ ", net.minecraft.class_124.field_1061, p.comprador() + " dice que no le llegó " + que + ".", p.pista());
            }
            default -> { }
        }
    }

    /** Avisa de los cambios de estado de los trabajos del tablero. */
    private static void avisarTrabajo(Tienda.Trabajo t, String antes, String moneda) {
        String que = "«" + t.titulo() + "»";
        // Empty when pago <= 0. The notices test that emptiness to leave out the ", paga" part.
        String pago = t.pago() > 0 ? Tienda.precio(t.pago(), t.moneda(), moneda) : "";
        boolean autor = "autor".equals(t.rol());
        boolean trabajador = "trabajador".equals(t.rol());

        switch (t.estado()) {
            case "abierto" -> {
                // nuevo en el tablero (no es tuyo ni lo gestionas)
                if (antes == null && "otro".equals(t.rol())) {
                    linea("✎ ", net.minecraft.class_124.field_1065, "Nuevo trabajo en el tablero: " + que
                            + " (lo pide " + t.autor() + (pago.isEmpty() ? "" : ", paga " + pago) + ").", "");
                } else if (autor && "aceptado".equals(antes)) {
                    linea("↩ ", net.minecraft.class_124.field_1080,
                            "Han dejado tu trabajo " + que + ": vuelve al tablero.", "");
                }
            }
            case "aceptado" -> {
                if (autor) {
                    linea("✔ ", net.minecraft.class_124.field_1060, t.trabajador() + " ha aceptado tu trabajo "
                            + que + ". Te devolvemos parte de la fianza.", t.pista());
                    net.meltevia.farmers.Mensajes.toast("✔ Han aceptado tu trabajo", t.trabajador() + ": " + t.titulo());
                }
            }
            case "hecho" -> {
                if (autor) {
                    linea("➜ ", net.minecraft.class_124.field_1075, t.trabajador() + " dice que ya terminó " + que + ".", t.pista());
                    net.meltevia.farmers.Mensajes.toast("➜ Confirma el trabajo", t.titulo() + " de " + t.trabajador());
                }
            }
            case "completado" -> {
                if (trabajador) {
                    linea("✔ ", net.minecraft.class_124.field_1060, "Trabajo completado: " + que
                            + (t.gotas() && t.pago() > 0 ? " · +" + pago : "") + ".", "");
                    // solo el pago en gotas lleva toast
                    if (t.gotas() && t.pago() > 0) net.meltevia.farmers.Mensajes.toast("✔ +" + pago, "Trabajo para " + t.autor());
                }
            }
            case "cancelado" -> {
                if (trabajador) linea("✖ ", net.minecraft.class_124.field_1080, t.autor() + " ha cancelado el trabajo " + que + ".", "");
            }
            case "disputa" -> {
                if (trabajador || "gestor".equals(t.rol()))
                    linea("⚠ ", net.minecraft.class_124.field_1061, t.autor() + " dice que " + que + " no está hecho.", t.pista());
            }
            default -> { }
        }
    }

    /**
     * Every line carries a button that runs "/bd tienda". A second grey line is added only when
     * pista is non-null and non-empty.
     */
    private static void linea(String icono, net.minecraft.class_124 color, String texto, String pista) {
        net.meltevia.farmers.Mensajes.chat(net.minecraft.class_2561.method_43470(icono + texto + " ")
                .method_27692(color)
                .method_10852(net.meltevia.farmers.Mensajes.boton("[Abrir la tienda]", "/bd tienda",
                        "Abrir la pestaña Tienda", net.minecraft.class_124.field_1075)));
        if (pista != null && !pista.isEmpty())
            net.meltevia.farmers.Mensajes.chat(net.minecraft.class_2561.method_43470("   " + pista).method_27692(net.minecraft.class_124.field_1080));
    }

    /** Olvida los estados (la siguiente tanda vuelve a sincronizar). */
    public static void reiniciar() {
        // After clearing, the next response re-fills the maps silently, because primera is set
        // again below.
        estados.clear();
        estadosTrabajos.clear();
        primera = true;
        pausado = false;
        enCurso = false;
        // Uses the same start offset as the initial value, so the first check comes about 10 s
        // later.
        ticks = INTERVALO - 200;
    }
}
