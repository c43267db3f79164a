package net.meltevia.accesorios;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.meltevia.farmers.Api;
import net.meltevia.farmers.Config;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.meltevia.tienda.PantallaElegirCuenta;
import net.meltevia.tienda.Perfil;
import net.fabricmc.loader.api.FabricLoader;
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
import net.minecraft.class_440;
import net.minecraft.class_5481;

// Vestuario: el probador con tu personaje a la izquierda y el catálogo de
// accesorios a la derecha. También muestra el historial de Gotas y el
// formulario para regalar un accesorio.
public final class PantallaAccesorios extends class_437 {
    private static final int CAB_H = 24;
    private static final int PIE_H = 16;
    private static final int HUECO = 6;

    /**
     * Indices match EXPLORAR through GOTAS, and CORTAS follows the same order.
     */
    private static final String[] PESTANAS = {"Explorar", "Mis accesorios", "Lo que llevo", "Favoritos", "Mis Gotas"};
    private static final String[] CORTAS = {"Explorar", "Míos", "Llevo", "Favs", "Gotas"};
    private static final int EXPLORAR = 0, MIOS = 1, LLEVO = 2, FAVORITOS = 3, GOTAS = 4;
    private static final String[] FILTROS_GOTAS = {"todo", "gastos", "ingresos"};
    private static final String[] NOMBRES_FILTRO = {"Todo", "Gastos", "Ingresos"};

    // Tiempo mínimo entre dos pases de página, en milisegundos.
    private static final long ENTRE_PASES = 250;

    /**
     * Index 0 is the empty value, meaning no filter. The display names match by index.
     */
    private static final String[] ZONAS = {"", "head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private static final String[] NOMBRES_ZONA = {"Todas", "Cabeza", "Cuerpo", "Brazo derecho", "Brazo izquierdo",
        "Pierna derecha", "Pierna izquierda"};
    private static final String[] TIPOS = {"", "animados", "estaticos"};
    private static final String[] NOMBRES_TIPO = {"Todos", "Animados", "Estáticos"};

    // Al entrar se vuelve a la última pestaña del catálogo que se usó (Mis Gotas
    // no cuenta). Vive mientras dure la partida; no se guarda en disco.
    private static int ultimoModo = EXPLORAR;

    private final class_437 volver;
    private final VistaPrevia probador = new VistaPrevia();
    private final Map<String, VistaPrevia> miniaturas = new HashMap<>();
    // Lo que se pinta en una tarjeta cuya miniatura no se puede mostrar.
    private static final class_1799 SIN_VISTA = new class_1799(class_1802.field_8577);
    private final List<Zona> zonas = new ArrayList<>();

    /**
     * A half-open rectangle. With no action the zone only shows its tooltip and lets clicks pass
     * through.
     */
    private record Zona(int x, int y, int w, int h, Runnable accion, String ayuda) {
        boolean dentro(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private interface Icono { void pintar(class_332 g, int x, int y, int c); }

    private Favoritos favoritos;
    private class_342 buscador;
    private class_342 paraCaja;
    private class_342 notaCaja;

    // El formulario de regalo: para quién, y su dedicatoria opcional.
    private boolean regalando;
    // ¿Se puede regalar? Lo dice la web al cargar.
    private boolean regalosWeb;
    // El texto escrito a mano sobrevive a rehacer los widgets.
    private String paraTexto = "";
    private String notaTexto = "";
    private String avisoRegalos = "";
    // La cuenta a la que se manda, una vez encontrada.
    private JsonObject destinatario;

    private String busqueda = "";
    private String aviso = "Cargando…";
    private boolean avisoError, ocupado, guardando, girando, cargado, haySaldo;
    private int seccion, zona, tipo, pagina = 1, paginas = 1, desde, total, peticion;
    private long saldo;
    private JsonArray items = new JsonArray();
    private JsonArray puestos = new JsonArray();
    private JsonArray movs = new JsonArray();
    private JsonObject resumen;
    private int filtroGotas;
    // Página que se pidió al pasar; 0 = la actual.
    private int paginaPedida;
    // Dónde colocar la vista al llegar la respuesta: -2 = donde estaba (recortado
    // a lo que llegó); -1 = el último tramo; 0 o más = ese mismo.
    private int desdePedido = -2;
    // Para espaciar los pases de página — ver ENTRE_PASES.
    private long ultimoPase;
    /**
     * elegidoId outlives reloads. elegido is the object from the current list and is found again
     * by that id.
     */
    private JsonObject elegido;
    private String elegidoId = "";
    // Lo que se paga con Gotas pide una segunda pulsación antes de salir.
    private String confirmar = "";

    private int rx, ry, rw, rh;
    private int px, py, pw, ph;
    private int lx, ly, lw, lh;
    private int columnas, filas, celdaW, celdaH;

    // Si se abrió solo para regalar, se ve el formulario encima del catálogo.
    private boolean soloRegalo;

    // Aviso que se muestra cuando termina la primera carga.
    private String avisoInicial;

    public PantallaAccesorios(class_437 volver) { this(volver, false); }

    public PantallaAccesorios(class_437 volver, boolean gotas) {
        super(class_2561.method_43470("Vestuario"));
        this.volver = volver;
        // Mis Gotas only opens when asked for explicitly. Otherwise the screen opens on the last
        // catalog tab.
        seccion = gotas ? GOTAS : ultimoModo;
        // Un aviso pendiente desde Perfil: se abre en Explorar y se muestra al cargar.
        if (Perfil.avisoVestuario != null) {
            // A pending notice from Perfil overrides the gotas flag, and a gift request then
            // overrides both. Both static flags are consumed here so each acts only once.
            seccion = EXPLORAR;
            avisoInicial = Perfil.avisoVestuario;
            Perfil.avisoVestuario = null;
        }
        // Abierto desde Perfil solo para regalar un accesorio.
        if (Perfil.regaloAccesorio) {
            Perfil.regaloAccesorio = false;
            seccion = EXPLORAR;
            soloRegalo = true;
            regalando = true;
        }
    }

    @Override
    protected void method_25426() {
        field_22793 = Letra.fuente();
        // Los favoritos son por servidor y por jugador: el fichero se abre una vez.
        if (favoritos == null) {
            try {
                String ambito = Config.url() + "|" + (field_22787.field_1724 == null ? "menu"
                    : field_22787.field_1724.method_5667().toString());
                // A name-based UUID of the server URL and the player UUID gives a stable file
                // name: the same player on the same server always gets the same file. Outside a
                // world, everyone shares the "menu" file.
                String clave = UUID.nameUUIDFromBytes(
                    ambito.getBytes(StandardCharsets.UTF_8)).toString();
                favoritos = new Favoritos(FabricLoader.getInstance()
                    .getConfigDir().resolve("meltevia-favoritos").resolve(clave + ".json"));
            } catch (IOException e) {
                decir(e.getMessage(), true);
            }
        }
        colocar();

        // Rebuilding throws the old boxes away. What was typed survives in paraTexto and
        // notaTexto.
        notaCaja = null;
        paraCaja = null;
        if (regalando) {
            // El formulario sustituye al buscador: son alternativos, no apilados
            buscador = null;
            // Solo para regalar: las dos cajas en columnas parejas, una al lado de la otra
            int y = ry + CAB_H + HUECO;
            // These y values put the text 4 px inside the boxes that panelRegalo draws (y0 + 38,
            // y0 + 84) and formularioRegalo draws (y0 + 14). If one moves, the other must follow.
            int yPara = soloRegalo ? y + 18 : y + 42;
            int yNota = soloRegalo ? y + 18 : y + 88;
            // The widths are the drawn box widths less the border and the 4-px inset.
            paraCaja = new class_342(field_22793, lx + 4, yPara, soloRegalo ? (lw - 8) / 2 - 70 : lw - 74, 10,
                class_2561.method_43470("Para quién"));
            paraCaja.method_1858(false);
            paraCaja.method_1880(64);
            paraCaja.method_47404(class_2561.method_43470("Su nick o su usuario de Discord").method_27692(class_124.field_1063));
            paraCaja.method_1852(paraTexto);
            // The listener is attached after the saved text is restored, so rebuilding the widgets
            // keeps the recipient already found. Only a real edit clears the recipient and any
            // pending confirmation.
            paraCaja.method_1863(t -> {
                if (!t.equals(paraTexto)) {
                    paraTexto = t;
                    destinatario = null;
                    confirmar = "";
                }
            });
            method_37063(paraCaja);
            notaCaja = new class_342(field_22793, soloRegalo ? lx + (lw + 8) / 2 + 4 : lx + 4, yNota,
                soloRegalo ? (lw - 8) / 2 - 8 : lw - 8, 10, class_2561.method_43470("Dedicatoria"));
            notaCaja.method_1858(false);
            notaCaja.method_1880(120);
            notaCaja.method_47404(class_2561.method_43470("Dedicatoria (opcional)").method_27692(class_124.field_1063));
            notaCaja.method_1852(notaTexto);
            notaCaja.method_1863(t -> { notaTexto = t; confirmar = ""; });
            method_37063(notaCaja);
        } else if (seccion == LLEVO || seccion == GOTAS) {
            buscador = null;
        } else {
            // Same rule: the field sits 4 px inside the search box drawn by filtros, which also
            // moves and resizes it every frame.
            buscador = new class_342(field_22793, lx + 16, ry + CAB_H + 10, lw - 20, 10, class_2561.method_43470("Buscar accesorios"));
            buscador.method_1858(false);
            buscador.method_1880(100);
            buscador.method_47404(class_2561.method_43470("Busca por nombre o autor").method_27692(class_124.field_1063));
            buscador.method_1852(busqueda);
            buscador.method_1863(s -> busqueda = s);
            method_37063(buscador);
        }

        // init runs again on every rebuild. cargado limits the automatic load to the first init,
        // or to a return after a load was cut short.
        if (!cargado) { cargado = true; cargar(); }
    }

    private void colocar() {
        // El mismo marco que el resto del mod (ver PestanasMod); aquí solo se
        // reparte lo de dentro entre el probador y la lista.
        int[] m = PestanasMod.marco(field_22789, field_22790);
        rx = m[0]; ry = m[1]; rw = m[2]; rh = m[3];
        int arriba = ry + CAB_H + HUECO;
        int abajo = ry + rh - HUECO;

        // Probador: un tercio del ancho, con topes.
        pw = Math.max(112, Math.min(210, rw * 32 / 100));
        px = rx + 8;
        py = arriba;
        // Leaves 42 px under the viewer for the name and detail lines and the action button.
        ph = Math.max(40, abajo - py - 42);

        lx = px + pw + 10;
        lw = rx + rw - 8 - lx;
        // Encima de la lista van el buscador y los chips, o los filtros de Gotas,
        // o el formulario de regalo; «Lo que llevo» no tiene nada.
        ly = arriba + (soloRegalo ? 58 : seccion == LLEVO ? 0 : seccion == GOTAS ? 20 : 38);
        // The space above the list is 58 for the gift form, 20 for the Gotas chips, 38 for search
        // plus chips, and none in «Lo que llevo». The list stops 20 px above the bottom edge to
        // leave room for the 16-px buttons.
        lh = Math.max(30, abajo - 16 - 4 - ly); // 16 el botón, 4 aire

        if (seccion == GOTAS) {
            // Una franja por movimiento
            columnas = 1;
            celdaW = lw;
            celdaH = 22;
            // Each entry is a 22-px strip plus a 3-px gap, so lh = 200 fits 203 / 25 = 8 rows.
            // There is at least one row even when lh is tiny.
            filas = Math.max(1, (lh + 3) / (celdaH + 3));
            return;
        }

        if (seccion == LLEVO) {
            // Tiras anchas: aquí lo que importa es el nombre, no la miniatura
            columnas = 1;
            celdaW = lw;
            celdaH = 30;
            filas = Math.max(1, (lh + 4) / (celdaH + 4));
            return;
        }

        // Cards aim at 82 px each including the gap, and at most six. With lw = 400 that is 406 /
        // 82 = 4 columns, each (400 - 18) / 4 = 95 wide. The target height is max(58, 95 * 7 / 10)
        // = 66. With lh = 200 that gives 206 / 72 = 2 rows, stretched to min(140, 194 / 2) = 97.
        columnas = Math.max(1, Math.min(6, (lw + HUECO) / 82));
        celdaW = (lw - HUECO * (columnas - 1)) / columnas;
        // Alto deseado de la tarjeta a partir de su ancho; las filas que no caben
        // enteras se quitan y el resto se estira hasta llenar.
        int objetivo = Math.max(58, Math.min(celdaW, 110) * 7 / 10);
        filas = Math.max(1, (lh + HUECO) / (objetivo + HUECO));
        celdaH = Math.min(140, (lh - HUECO * (filas - 1)) / filas);
    }

    private int porVista() { return columnas * filas; }
    private JsonArray lista() {
        return seccion == LLEVO ? puestos : seccion == GOTAS ? movs : items;
    }
    // Coloca la vista según lo que se anotó al pedir la página (ver desdePedido).
    private void aplicarDesde(int n) {
        // -1 lands on the start of the last full view. With 24 entries and 10 per view, (23 / 10)
        // * 10 = 20. With the default -2 the view stays where it was, pulled back to the last
        // entry if the list shrank, and goes to 0 on an empty list.
        desde = desdePedido == -1 ? Math.max(0, (n - 1) / porVista() * porVista())
            : desdePedido >= 0 ? desdePedido
            : Math.min(desde, Math.max(0, n - 1));
        olvidarPedido();
    }

    private void olvidarPedido() { paginaPedida = 0; desdePedido = -2; }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25432() {
        // Leaving the screen invalidates every pending reply. A load cut short also clears
        // cargado, so the next init asks again. A save in progress keeps ocupado and guardando
        // until its own reply clears them.
        peticion++;
        girando = false;
        // La carga a medias se descarta: al volver se pide otra vez.
        if (ocupado && !guardando) ocupado = cargado = false;
    }

    @Override
    public void method_25419() {
        peticion++;
        field_22787.method_1507(volver);
    }

    @Override
    public void method_25393() {
        probador.tick();
        if (seccion == GOTAS) return;
        // Solo las miniaturas que están a la vista
        JsonArray vista = lista();
        // Only thumbnails in the current view are ticked, so pieces off screen stay still.
        for (int i = desde; i < Math.min(vista.size(), desde + porVista()); i++) {
            miniatura(vista.get(i).getAsJsonObject()).tick();
        }
    }

    private void cambiar(int nueva) {
        if (nueva == seccion || guardando) return;
        seccion = nueva;
        // Mis Gotas is never stored, so a later plain open goes back to a catalog tab.
        if (nueva != GOTAS) ultimoModo = nueva;
        regalando = false;
        pagina = 1;
        desde = 0;
        elegido = null;
        elegidoId = "";
        confirmar = "";
        method_41843();
        cargar();
    }

    /**
     * A missing key or a JSON null gives "", so callers need no null checks.
     */
    private static String texto(JsonObject a, String k) {
        return a != null && a.has(k) && !a.get(k).isJsonNull() ? a.get(k).getAsString() : "";
    }

    private static boolean si(JsonObject a, String k) { return a != null && a.has(k) && a.get(k).getAsBoolean(); }
    /**
     * 0 when the piece has no price.
     */
    private static long precio(JsonObject a) { return a != null && a.has("precio") ? a.get("precio").getAsLong() : 0; }

    private VistaPrevia miniatura(JsonObject a) {
        return miniaturas.computeIfAbsent(texto(a, "id"), id -> {
            VistaPrevia v = new VistaPrevia();
            v.select(List.of(id));
            v.focus = true;
            return v;
        });
    }

    private static String nombreZona(JsonObject a) {
        // Lo que llevan los jugadores trae "attachment" y el catálogo trae "zona"
        String z = a.has("zona") ? texto(a, "zona") : texto(a, "attachment");
        for (int i = 1; i < ZONAS.length; i++) if (ZONAS[i].equals(z)) return NOMBRES_ZONA[i];
        return z;
    }

    /**
     * A null text shows as an empty footer.
     */
    private void decir(String texto, boolean error) {
        aviso = texto == null ? "" : texto;
        avisoError = error;
    }

    private void cargar() {
        // Mientras se guarda o se paga no se recarga
        if (guardando) {
            return;
        }
        // Las respuestas de peticiones anteriores se descartan
        int esta = ++peticion;
        ocupado = true;
        decir("Cargando…", false);

        int pedida = paginaPedida > 0 ? paginaPedida : pagina;
        if (seccion == GOTAS) {
            cargarGotas(esta, pedida);
            return;
        }
        boolean llevo = seccion == LLEVO;
        Api.get("accesorios", Map.of(
            "q", llevo ? "" : busqueda.trim(),
            "zona", llevo ? "" : ZONAS[zona],
            "mios", seccion == MIOS || llevo ? "1" : "0",
            "pagina", Integer.toString(pedida),
            "tipo", llevo ? "" : TIPOS[tipo],
            "solo_favoritos", seccion == FAVORITOS ? "1" : "0",
            // los favoritos se mandan con la búsqueda y los filtra el servidor
            "favoritos", seccion == FAVORITOS && favoritos != null ? favoritos.query() : ""
        )).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (esta != peticion) {
                return;
            }
            if (!r.ok()) {
                ocupado = false;
                olvidarPedido();
                decir(r.error(), true);
                return;
            }
            // Una web antigua ignora estos filtros: mejor avisar que mostrar todo.
            if (seccion == FAVORITOS && !r.json().has("favoritos_filtrados")
                    || !llevo && tipo != 0 && !r.json().has("tipo")) {
                // && binds tighter than ||. This fires for Favoritos when the marker is missing,
                // or for a type filter outside «Lo que llevo» when the reply has no tipo.
                ocupado = false;
                items = new JsonArray();
                elegido = null;
                olvidarPedido();
                decir("La web necesita actualizarse para usar este filtro.", true);
                return;
            }
            // Thumbnails are keyed by id and rebuilt for every new page. Pieces with no id share
            // one entry.
            miniaturas.clear();
            items = r.json().getAsJsonArray("items");
            // La vista que trae cada pieza se guarda para el probador.
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                if (it.has("vista") && it.get("vista").isJsonObject()) {
                    VistaPrevia.registrar(it.getAsJsonObject("vista"));
                }
            }
            // A successful reply is read without checks for saldo, pagina, paginas and total.
            saldo = r.json().get("saldo").getAsLong();
            haySaldo = true;
            regalosWeb = r.json().has("regalos") && r.json().get("regalos").getAsBoolean();
            avisoRegalos = regalosNuevos(r.json());
            pagina = r.json().get("pagina").getAsInt();
            paginas = r.json().get("paginas").getAsInt();
            total = r.json().get("total").getAsInt();
            // In «Lo que llevo» the catalog reply is still used for the balance, the gift flag and
            // the page. ocupado stays set until the worn list arrives.
            aplicarDesde(items.size());
            if (llevo) {
                cargarPuestos(esta);
                return;
            }
            ocupado = false;
            decir(avisoInicial == null ? "" : avisoInicial, false);
            avisoInicial = null;
            avisarRegalos();
            elegido = null;
            // The previous choice is looked up again by id, because the reply brings new objects.
            for (JsonElement e : items) {
                if (texto(e.getAsJsonObject(), "id").equals(elegidoId)) elegido = e.getAsJsonObject();
            }
            if (elegido == null && !items.isEmpty()) {
                // Otherwise the first entry of the current view is chosen, clamped to the list's
                // size.
                elegido = items.get(Math.min(desde, items.size() - 1)).getAsJsonObject();
            }
            if (elegido != null) elegir(elegido);
            else probador.select(List.of());
        }));
    }

    private void cargarGotas(int esta, int pedida) {
        Api.get("gotas_historial", Map.of("pagina", Integer.toString(pedida), "filtro", FILTROS_GOTAS[filtroGotas]))
            .thenAccept(r -> class_310.method_1551().execute(() -> {
                if (esta != peticion) return;
                // ocupado is cleared before the ok check, so the chips come back after an error
                // too.
                ocupado = false;
                if (!r.ok()) {
                    olvidarPedido();
                    decir(r.error(), true);
                    return;
                }
                JsonObject j = r.json();
                movs = j.getAsJsonArray("movimientos");
                resumen = j.getAsJsonObject("resumen");
                saldo = resumen.get("saldo").getAsLong();
                haySaldo = true;
                pagina = j.get("pagina").getAsInt();
                paginas = j.get("paginas").getAsInt();
                total = j.get("total").getAsInt();
                aplicarDesde(movs.size());
                decir("", false);
            }));
    }

    // El catálogo no dice lo que el jugador lleva: se pregunta aparte por su
    // UUID. Sin partida en curso no hay nada que preguntar.
    private void cargarPuestos(int esta) {
        // With no player there is no UUID to ask about, so the list is emptied without a request.
        if (field_22787.field_1724 == null) {
            ocupado = false;
            puestos = new JsonArray();
            probador.select(List.of());
            decir("Entra a un mundo para ver lo que llevas puesto.", false);
            return;
        }
        String uuid = field_22787.field_1724.method_5667().toString();
        JsonObject cuerpo = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(uuid);
        cuerpo.add("uuids", ids);

        AccesoriosApi.postUnaVez("accesorios_jugadores", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (esta != peticion) return;
            ocupado = false;
            puestos = new JsonArray();
            if (!r.ok()) {
                decir(r.error(), true);
                probador.select(List.of());
                return;
            }
            JsonObject jugadores = r.json().getAsJsonObject("jugadores");
            if (jugadores.has(uuid)) puestos = jugadores.getAsJsonArray(uuid);

            List<String> modelos = new ArrayList<>();
            for (JsonElement e : puestos) {
                JsonObject a = e.getAsJsonObject();
                VistaPrevia.registrar(a);
                // guardar reads both: equipado makes it send quitar, and zona is the value it
                // sends.
                a.addProperty("equipado", true); // todo lo de esta lista está puesto
                a.addProperty("zona", texto(a, "attachment")); // aquí la zona viene en attachment; equipar la mira en zona
                modelos.add(texto(a, "id"));
            }
            // Clamped to the worn list, which can be shorter than the catalog page used before.
            desde = Math.min(desde, Math.max(0, puestos.size() - 1));
            probador.select(modelos);
            probador.focus = false;
            decir(avisoInicial == null ? "" : avisoInicial, false);
            avisoInicial = null;
            avisarRegalos();
        }));
    }

    // Se muestra el accesorio elegido en el probador
    private void elegir(JsonObject a) {
        if (!texto(a, "id").equals(elegidoId)) confirmar = "";
        elegido = a;
        elegidoId = texto(a, "id");
        probador.select(List.of(elegidoId));
        probador.focus = false;
        probador.zoom = 1;
    }

    private void guardar(String accion, JsonObject a) {
        if (guardando) return;
        // Moving the ticket here drops any load still in flight, so it cannot repaint the list
        // with data from before this purchase or equip. The reply of this call is not checked
        // against the ticket; guardando alone keeps a second save from starting.
        peticion++;
        guardando = true;
        ocupado = true;
        confirmar = "";
        decir(accion.equals("accesorio_comprar") ? "Comprando…" : "Guardando…", false);
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("id", texto(a, "id"));
        cuerpo.addProperty("zona", texto(a, "zona"));
        if (accion.equals("accesorio_equipar") && si(a, "equipado")) {
            cuerpo.addProperty("quitar", true);
        }
        // El precio que se muestra, para que sea el mismo que se cobra.
        if (a.has("precio")) cuerpo.add("precio", a.get("precio"));

        String nombre = texto(a, "nombre");
        // Read before the request, so the message describes this click even if the list is
        // replaced meanwhile.
        boolean poner = !si(a, "equipado");

        AccesoriosApi.postUnaVez(accion, cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            guardando = false;
            ocupado = false;
            if (!r.ok()) {
                decir(r.error(), true);
                return;
            }
            // Sin esto no se ve ponerse ni quitarse nada en los jugadores ya cargados.
            Accesorios.refrescar();
            // Only a screen that is still shown reloads. After leaving, the next init loads
            // anyway.
            if (field_22787.field_1755 == this) {
                String hecho = accion.equals("accesorio_comprar")
                    ? "¡«" + nombre + "» ya es tuyo! Pulsa «Ponérmelo» para llevarlo."
                    : poner ? "Te pusiste «" + nombre + "», junto con lo que ya llevabas. Así te ven los demás."
                    : "Te quitaste «" + nombre + "».";
                // The reload below clears the footer when its reply arrives. Storing the message
                // in avisoInicial makes that reply show it instead. decir runs after cargar
                // because cargar writes "Cargando…" first.
                avisoInicial = hecho; // que la recarga no lo borre al llegar
                cargar();
                decir(hecho, false);
            }
        }));
    }

    private void comprar(JsonObject a) {
        // Primera pulsada pide confirmación; la segunda compra.
        String clave = "compra:" + texto(a, "id");
        // One key per piece. elegir clears confirmar when another piece is chosen, so the second
        // press only pays for the piece that was asked about.
        if (!confirmar.equals(clave)) {
            confirmar = clave;
            decir("¿Seguro? Pulsa otra vez para pagar " + Pintor.miles(precio(a)) + " Gotas. Será tuyo para siempre.", false);
            return;
        }
        guardar("accesorio_comprar", a);
    }

    private void favorito(JsonObject a) {
        if (favoritos == null) { decir("No se pudieron abrir tus favoritos.", true); return; }
        try {
            favoritos.toggle(texto(a, "id"));
            if (seccion == FAVORITOS) cargar(); // la lista tiene que quedarse sin la pieza
        } catch (IOException e) {
            decir(e.getMessage(), true);
        }
    }

    private void pasar(int paso) {
        long ahora = class_156.method_658();
        // Paging waits for the load in progress and for 250 ms after the last step, so a burst of
        // wheel notches moves one step at a time.
        if (ocupado || ahora - ultimoPase < ENTRE_PASES) return;
        ultimoPase = ahora;
        // «Lo que llevo» es una sola página: solo se recorre lo que ya hay.
        int n = lista().size();
        if (paso > 0) {
            // Moves forward inside the fetched page first. Only at its end is the next page
            // requested, opened at its start (0). Going back, the previous page opens at its last
            // view (-1).
            if (desde + porVista() < n) desde += porVista();
            else if (seccion != LLEVO && pagina < paginas) irA(pagina + 1, 0);
        } else {
            if (desde > 0) desde = Math.max(0, desde - porVista());
            else if (seccion != LLEVO && pagina > 1) irA(pagina - 1, -1);
        }
    }

    // Pide otra página y anota dónde colocar la vista cuando llegue; lo coloca
    // aplicarDesde.
    private void irA(int nuevaPagina, int nuevoDesde) {
        paginaPedida = nuevaPagina;
        desdePedido = nuevoDesde;
        cargar();
    }

    /**
     * && binds tighter than ||. In «Lo que llevo» only the loaded list counts.
     */
    private boolean hayAntes() { return desde > 0 || seccion != LLEVO && pagina > 1; }
    private boolean hayDespues() { return desde + porVista() < lista().size() || seccion != LLEVO && pagina < paginas; }

    // Vuelve a buscar desde la primera página.
    private void buscarYa() {
        pagina = 1;
        desde = 0;
        // el texto del buscador ya está en «busqueda» conforme se escribe
        cargar();
    }

    // Los regalos que te llegaron: dice QUIÉN te acaba de hacer un regalo.
    private String regalosNuevos(JsonObject j) {
        // La web puede no mandar el campo.
        if (!j.has("regalos_nuevos") || !j.get("regalos_nuevos").isJsonArray()) return "";
        JsonArray nuevos = j.getAsJsonArray("regalos_nuevos");
        if (nuevos.isEmpty()) return "";
        // A single gift names the sender and adds the dedication if there is one. Several gifts
        // are only counted.
        if (nuevos.size() > 1) return "¡Tienes " + nuevos.size() + " regalos nuevos! Míralos en Mis accesorios.";
        JsonObject r = nuevos.get(0).getAsJsonObject();
        String ded = texto(r, "dedicatoria");
        return "¡" + texto(r, "de") + " te regaló «" + texto(r, "nombre") + "»!"
            + (ded.isEmpty() ? "" : " «" + ded + "»");
    }

    private void avisarRegalos() {
        if (avisoRegalos.isEmpty()) return;
        decir(avisoRegalos, false);
        Mensajes.exito(avisoRegalos);
        // Shown once. Later loads in the same session stay quiet.
        avisoRegalos = "";
    }

    // ── Regalar ──────────────────────────────────────────────────────────────

    private void abrirRegalo() {
        if (elegido == null || guardando) return;
        regalando = true;
        destinatario = null;
        notaTexto = "";
        confirmar = "";
        decir("", false);
        method_41843(); // formulario y buscador son alternativos: se rehacen los widgets
        if (paraCaja != null) {
            method_25395(paraCaja);
            // paraTexto lasts between openings, so a name typed earlier is searched again at once.
            // The dedication starts empty every time.
            if (!paraTexto.isBlank()) buscarDestinatario();
        }
    }

    private void cerrarRegalo() {
        if (soloRegalo) {
            // Gift-only mode returns to Perfil section 4, the same place the tab for section 4
            // leads.
            Perfil.abrir(4, volver);
            return;
        }
        regalando = false;
        confirmar = "";
        decir("", false);
        method_41843();
    }

    // Busca la cuenta por el nick o el usuario escrito; si hay varias, se elige
    // en otra pantalla.
    private void buscarDestinatario() {
        String nombre = paraTexto.trim();
        // Names under two characters are rejected before the busy check, so the hint shows even
        // while something else is loading.
        if (nombre.length() < 2) {
            decir("Escribe su nick de Minecraft o su usuario de Discord.", true);
            return;
        }
        if (ocupado) return;
        ocupado = true;
        destinatario = null;
        confirmar = "";
        decir("Buscando…", false);
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("nombre", nombre);
        cuerpo.addProperty("selector_cuentas", true);
        AccesoriosApi.postUnaVez("accesorio_regalar_buscar", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            ocupado = false;
            if (!r.ok()) {
                destinatario = null;
                decir(r.error(), true);
                return;
            }
            // A reply is dropped if the screen changed or the name was edited since. Errors are
            // still shown. ocupado is cleared first either way.
            if (class_310.method_1551().field_1755 != this || !paraTexto.trim().equals(nombre)) {
                return;
            }
            // El mismo nombre corresponde a más de una cuenta: se elige.
            if (r.json().has("destinatarios")) {
                decir("Elige a quién se lo regalas.", false);
                class_310.method_1551().method_1507(new PantallaElegirCuenta(
                    this, r.json().getAsJsonArray("destinatarios"), cuenta -> {
                        destinatario = cuenta;
                        confirmar = "";
                        decir("Para @" + texto(cuenta, "cuenta") + " · " + texto(cuenta, "nombre"), false);
                    }));
                return;
            }
            destinatario = r.json().getAsJsonObject("destinatario");
            decir("", false);
        }));
    }

    // Cobra y regala la pieza elegida. Como las compras, pide una segunda
    // pulsación para confirmar.
    private void regalar(JsonObject a) {
        if (destinatario == null) { decir("Primero busca a quién se lo regalas.", true); return; }

        String para = "@" + texto(destinatario, "cuenta") + " (" + texto(destinatario, "nombre") + ")";
        // The key holds both the recipient id and the piece id, so changing either one asks again
        // before paying. The buttons build the same string to show the confirm state.
        String clave = "regalo:" + texto(destinatario, "id") + ":" + texto(a, "id");
        if (!confirmar.equals(clave)) {
            confirmar = clave;
            decir("¿Seguro? Pulsa otra vez para pagar " + Pintor.miles(precio(a)) + " Gotas y regalárselo a " + para + ".", false);
            return;
        }
        confirmar = "";

        // As in guardar, loads in flight are dropped so they cannot reset the list or the balance
        // while the gift is being sent.
        peticion++;
        guardando = true;
        ocupado = true;
        decir("Enviando el regalo…", false);

        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("id", texto(a, "id"));
        // El precio que se muestra, como en comprar.
        cuerpo.addProperty("precio", precio(a));
        // The recipient id is sent as a number here, while the confirmation key uses its text
        // form.
        cuerpo.addProperty("destino", destinatario.get("id").getAsInt());
        cuerpo.addProperty("nota", notaTexto.trim());

        String nombre = texto(a, "nombre");
        AccesoriosApi.postUnaVez("accesorio_regalar", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            guardando = false;
            ocupado = false;
            if (!r.ok()) {
                decir(r.error(), true);
                return;
            }
            if (r.json().has("saldo")) saldo = r.json().get("saldo").getAsLong();
            // Abierto solo para regalar, el formulario sigue abierto con el mismo
            // destinatario; si no, se vuelve al catálogo.
            regalando = soloRegalo;
            // In gift-only mode the same recipient stays, so several pieces can be sent in a row.
            // The dedication is cleared in both modes.
            if (!soloRegalo) destinatario = null;
            notaTexto = "";
            if (field_22787.field_1755 == this) {
                method_41843();
            }
            decir("¡Regalo enviado a " + para + ": «" + nombre + "»!", false);
        }));
    }

    private static void sonido() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
    }

    private boolean enProbador(double mx, double my) {
        return mx >= px && mx < px + pw && my >= py && my < py + ph;
    }

    @Override
    public boolean method_25402(double mx, double my, int boton) {
        // Las pestañas del mod van por encima de todo lo demás.
        if (boton == 0 && PestanasMod.pulsarAsa(mx, my)) return true;
        PestanasMod.Cual otra = PestanasMod.en(mx, my);
        if (otra != null) {
            if (otra != PestanasMod.Cual.PERFIL) PestanasMod.abrir(otra);
            return true;
        }
        if (boton == 0) {
            // Pestaña de las secciones de Perfil
            int p = Marco.pestanaEn(mx, my);
            if (p >= 0) {
                sonido();
                irA(Perfil.seccionEn(p));
                return true;
            }
        }
        // Lo último pintado es lo de encima: se comprueba al revés.
        // El clic derecho solo vale en el chip de zona, y va a la anterior.
        for (int i = zonas.size() - 1; i >= 0; i--) {
            Zona z = zonas.get(i);
            boolean deZona = z.ayuda() != null && z.ayuda().startsWith("Zona");
            // Zones with no action (tooltip-only panels, disabled buttons) are skipped, so the
            // click goes on to whatever lies beneath.
            if (z.accion() != null && z.dentro(mx, my) && (boton == 0 || boton == 1 && deZona)) {
                sonido();
                // The zone chip's own action always adds one, so a right click first steps back
                // two. With seven zones, zone 0 becomes 5 here and then 6 after the action, which
                // is the previous zone. The chip is recognised only by its tooltip starting with
                // "Zona".
                if (boton == 1) zona = (zona + ZONAS.length - 2) % ZONAS.length;
                z.accion().run();
                return true;
            }
        }
        // Arrastrar sobre el probador gira el modelo.
        if (boton == 0 && enProbador(mx, my)) {
            girando = true;
            return true;
        }
        return super.method_25402(mx, my, boton);
    }

    @Override
    public boolean method_25403(double mx, double my, int boton, double dx, double dy) {
        if (PestanasMod.arrastrarAsa(mx, my)) { method_41843(); return true; }
        if (girando && boton == 0) {
            // 1.2 degrees per pixel dragged sideways.
            probador.angle = probador.angle + (float) dx * 1.2f;
            return true;
        }
        return super.method_25403(mx, my, boton, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int boton) {
        if (PestanasMod.soltarAsa()) { method_41843(); return true; }
        girando = false;
        return super.method_25406(mx, my, boton);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // Rueda sobre el probador = zoom; sobre la lista = pasar.
        if (enProbador(mx, my)) {
            // Each wheel notch changes zoom by 0.1, kept between 0.55 and 1.8.
            probador.zoom = Math.max(0.55f, Math.min(1.8f, probador.zoom + (float) v * 0.1f));
            return true;
        }
        if (mx >= lx && mx < lx + lw && my >= ly && my < ly + lh && v != 0) {
            pasar(v < 0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mx, my, h, v);
    }

    private void irA(int s) {
        // Desde el formulario de regalo: la sección 4 vuelve a Perfil; el resto
        // sale del modo regalo.
        if (soloRegalo) {
            // In gift-only mode, section 4 leaves for Perfil and 3 only drops the gift overlay and
            // stays here. Other sections leave gift mode and continue below.
            if (s == 4) { Perfil.abrir(s, volver); return; }
            soloRegalo = false;
            regalando = false;
            if (s == 3) { method_41843(); return; }
        }
        // 3 is this catalog and 5 is Mis Gotas, the same numbering the Tab handler and the tab
        // highlight use.
        if (s == 5) cambiar(GOTAS);
        else if (s == 3) cambiar(seccion == GOTAS ? ultimoModo : seccion);
        else Perfil.abrir(s, volver);
    }

    // Tab / Mayús+Tab recorre las secciones de Perfil.
    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (regalando) {
            // GLFW key codes: 257 and 335 are Enter and keypad Enter.
            if (key == 256 /* ESC */) { cerrarRegalo(); return true; }
            // Enter solo busca desde la caja «para»; el regalo se manda con el botón.
            if ((key == 257 || key == 335) && paraCaja != null && paraCaja.method_25370()) {
                buscarDestinatario();
                return true;
            }
            return super.method_25404(key, scan, mods);
        }
        // Enter en el buscador lanza la búsqueda; el resto de atajos no cuentan
        // mientras se escribe.
        boolean escribiendo = buscador != null && buscador.method_25370();
        if ((key == 257 || key == 335) && escribiendo) {
            buscarYa();
            return true;
        }
        if (!escribiendo && PestanasMod.teclaCambia(PestanasMod.Cual.PERFIL, key, scan)) return true;
        if (!escribiendo && key == /* TAB */ 258) {
            int n = Perfil.secciones().length;
            int actual = Perfil.indice(seccion == GOTAS ? 5 : 3);
            sonido();
            // Shift steps back by adding n - 1. With six sections, index 0 goes to 5.
            irA(Perfil.seccionEn((actual + (method_25442() ? n - 1 : 1)) % n));
            return true;
        }
        // R recarga; las flechas y Re Pág/Av Pág pasan página.
        if (!escribiendo && !ocupado && key == /* R */ 82) { cargar(); return true; }
        if (!escribiendo && !ocupado && (key == /* Right */ 262 || key == /* PgDn */ 267)) { pasar(1); return true; }
        if (!escribiendo && !ocupado && (key == /* Left */ 263 || key == /* PgUp */ 266)) { pasar(-1); return true; }
        return super.method_25404(key, scan, mods);
    }

    // ── Pintado ──────────────────────────────────────────────────────────────

    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {
        // El fondo lo pinta method_25394 con el velo del tema.
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Si el marco cambió (ventana redimensionada o asa movida), se rehace todo.
        int[] m = PestanasMod.marco(field_22789, field_22790);
        // A moved or resized frame rebuilds the widgets before painting, so the text boxes follow
        // the new layout in the same frame.
        if (m[0] != rx || m[1] != ry || m[2] != rw || m[3] != rh) method_41843();
        // zonas is rebuilt every frame in paint order. Clicks and tooltips walk it from the end,
        // so whatever was painted later wins. A click therefore acts on the zones of the last
        // frame drawn.
        zonas.clear();
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
        // Marco del panel, el mismo del resto de pantallas del mod
        Marco.ventana(g, rx, ry, rw, rh);

        // Pestañas de las secciones de Perfil
        String[] secciones = Perfil.secciones();
        int activa = Perfil.indice(soloRegalo ? 4 : seccion == GOTAS ? 5 : 3);
        int fin = Marco.pestanas(g, field_22793, rx, ry, rw, secciones, Perfil.cortas(),
            new int[secciones.length], activa, mx, my);
        PestanasMod.dibujar(g, field_22793, rx, ry, rw, fin, PestanasMod.Cual.PERFIL, mx, my);

        cabecera(g, mx, my);
        probador(g, mx, my);
        if (soloRegalo) {
            formularioRegalo(g, mx, my);
            rejilla(g, mx, my);
        } else if (regalando && elegido != null) {
            panelRegalo(g, mx, my, elegido);
        } else if (seccion == GOTAS) {
            filtrosGotas(g, mx, my);
            historial(g, mx, my);
        } else if (seccion == LLEVO) {
            loQueLlevo(g, mx, my);
        } else {
            filtros(g, mx, my);
            rejilla(g, mx, my);
        }
        pie(g, mx, my);

        // super draws the text fields after the panels, so they sit on top. The tooltip is drawn
        // after them.
        super.method_25394(g, mx, my, delta); // los campos de texto, encima
        // Same reverse order as the click handler, so the tooltip belongs to the zone a click
        // would hit.
        for (int i = zonas.size() - 1; i >= 0; i--) { // la ayuda de lo de encima, como el clic
            Zona z = zonas.get(i);
            if (z.ayuda() != null && z.dentro(mx, my)) {
                g.method_51447(field_22793, field_22793.method_1728(class_2561.method_43470(z.ayuda()), 220), mx, my);
                break;
            }
        }
        Marco.marcaEsquina(g, field_22793, field_22789, field_22790, rx, ry, rw, rh);
        // Asa para mover y redimensionar el marco, y su ayuda. Ver PestanasMod.
        PestanasMod.dibujarAsa(g, field_22793, rx, ry, rw, rh, mx, my);
        PestanasMod.textoAyuda(g, field_22793, mx, my);
    }

    private void cabecera(class_332 g, int mx, int my) {
        int s = 14;
        int by = ry + (CAB_H - s) / 2;
        int bx = rx + rw - 8 - s;
        botonIcono(g, bx, by, s, mx, my, "Cerrar (Esc)", Pintor::iconoCerrar, this::method_25419);
        bx -= s + 4;
        botonIcono(g, bx, by, s, mx, my, "Actualizar (R)", Pintor::iconoRecargar, this::cargar);
        int finTitulo = bx - 6;
        if (haySaldo) {
            String num = Pintor.miles(saldo);
            // La caja se mide por lo que muestra
            int sw = 14 + field_22793.method_1727(num) + 4 + field_22793.method_1727("Gotas") + 6;
            int sx = bx - 6 - sw;
            int sy = ry + 4;
            Marco.caja(g, sx, sy, sw, 16, false);
            gota(g, sx + 5, sy + 4);
            g.method_51433(field_22793, num, sx + 14, sy + 4, Tema.TEXTO, false);
            g.method_51433(field_22793, "Gotas", sx + 14 + field_22793.method_1727(num) + 4, sy + 4, 0xFFFF7A7A, false);
            zonas.add(new Zona(sx, sy, sw, 16, seccion == GOTAS ? null : () -> irA(Perfil.GOTAS),
                "Tus Gotas. Pulsa para ver en qué las gastas y de dónde vienen."));
            finTitulo = sx - 6;
        }
        // En el catálogo, el título va seguido de las pestañas de sus secciones;
        // en Mis Gotas y en el formulario de regalo, solo el título.
        if (seccion != GOTAS && !soloRegalo) {
            String titulo = "Vestuario";
            Marco.cabecera(g, field_22793, rx, ry, rw, CAB_H, titulo);
            int cx = rx + 27 + field_22793.method_1727(titulo) + 10;
            boolean cortos = false;
            // Si los nombres largos no caben entre el título y el saldo, se usan los cortos.
            {
                int total = 0;
                // Each tab is its text plus 12 of padding and 2 of gap. Only the first four tabs
                // go in the header; Mis Gotas is reached through Perfil's tabs.
                for (int i = 0; i < 4; i++) total += field_22793.method_1727(PESTANAS[i]) + 12 + 2;
                if (cx + total > finTitulo) cortos = true;
            }
            int cy = ry + 5;
            for (int i = 0; i < 4; i++) {
                String t = cortos ? CORTAS[i] : PESTANAS[i];
                int cw = field_22793.method_1727(t) + 12;
                // With short names too, a tab that still does not fit is dropped along with every
                // tab after it.
                if (cx + cw > finTitulo) break; // lo que no cabe no se pinta
                boolean act = i == seccion;
                boolean encima = !act && mx >= cx && mx < cx + cw && my >= cy && my < cy + 14;
                Marco.caja(g, cx, cy, cw, 14, act);
                if (act) g.method_25294(cx + 3, cy + 12, cx + cw - 3, cy + 13, Marco.ORO);
                g.method_51433(field_22793, t, cx + 6, cy + 3, act ? Tema.TEXTO : encima ? Tema.TEXTO_2 : Tema.TEXTO_3, false);
                int modo = i;
                zonas.add(new Zona(cx, cy, cw, 14, act ? null : () -> cambiar(modo), PESTANAS[i]));
                cx += cw + 2;
            }
            return;
        }
        String t = soloRegalo ? "Mi perfil · Regalar un accesorio" : "Mi perfil · Mis Gotas";
        Marco.cabecera(g, field_22793, rx, ry, rw, CAB_H, Pintor.recortar(field_22793, t, Math.max(20, finTitulo - (rx + 27))));
    }

    private void probador(class_332 g, int mx, int my) {
        // Mis Gotas no tiene personaje que vestir: su panel es el resumen.
        if (seccion == GOTAS) {
            resumenGotas(g, mx, my);
            return;
        }

        Marco.redondo(g, px - 1, py - 1, px + pw + 1, py + ph + 1, Marco.BORDE);
        Marco.redondo(g, px, py, px + pw, py + ph, 0xCC000000);
        g.method_25296(px + 1, py + 1, px + pw - 1, py + ph * 2 / 3, 0x16F2C14E, 0); // brillo arriba
        // Peana: cinco franjas escalonadas bajo los pies, más oscura la del centro.
        int cx = px + pw / 2;
        int fy = py + ph - 13;
        int[] anchos = {pw * 22 / 100, pw * 30 / 100, pw * 33 / 100, pw * 30 / 100, pw * 22 / 100};
        for (int i = 0; i < anchos.length; i++) {
            g.method_25294(cx - anchos[i], fy + i, cx + anchos[i], fy + i + 1, i == 2 ? 0x55000000 : 0x38000000);
        }
        g.method_25294(cx - pw * 30 / 100, fy + 2, cx + pw * 30 / 100, fy + 3, Tema.alfa(Marco.ORO_OSCURO, 0.35f));

        probador.render(g, px + 3, py + 3, pw - 6, ph - 14);

        // Alternar las capas de la skin: una chaqueta o un pelo largo pueden
        // tapar la pieza.
        if (field_22787.field_1724 != null) {
            String t = VistaPrevia.capas ? "Capas: Sí" : "Capas: No";
            boton(g, px + 4, py + 4, field_22793.method_1727(t) + 12, t, false, mx, my, () -> VistaPrevia.capas = !VistaPrevia.capas,
                VistaPrevia.capas ? "Quitar las capas de encima de tu skin (pelo, chaqueta, mangas…) para ver el accesorio sin ellas." : "Volver a poner las capas de encima de tu skin (pelo, chaqueta, mangas…).");
        }

        // The viewer's status text is the signal. Only a message starting with "Arrastra" means
        // the model is shown, so that prefix must stay in VistaPrevia's wording. tarjeta and
        // loQueLlevo also accept "Cargando".
        String estado = field_22787.field_1724 == null ? "Entra a un mundo para probarte los accesorios." : probador.status();
        // Si el visor funciona, solo una pista abajo; si no, el mensaje en el centro.
        if (estado.startsWith("Arrastra")) {
            Pintor.textoCentro(g, field_22793, Pintor.recortar(field_22793, "Arrastra para girar", pw - 8), cx, py + ph - 10, Tema.TEXTO_3);
        } else {
            int y = py + ph / 2 - 10;
            for (class_5481 linea : field_22793.method_1728(class_2561.method_43470(estado), pw - 16)) {
                g.method_51430(field_22793, linea, cx - field_22793.method_30880(linea) / 2, y, Tema.TEXTO_2, false);
                y += 10;
            }
        }

        // Vuelve al frente y al zoom normal.
        int s = 14;
        int bx = px + pw - 4 - s;
        int by = py + 4;
        botonIcono(g, bx, by, s, mx, my, "De frente", Pintor::iconoRecargar, () -> {
            // 165 is also the angle thumbnails rest at, so "front" looks the same in both.
            probador.angle = 165;
            probador.zoom = 1;
        });
        // «A la pieza»: acerca la cámara al accesorio. En «Lo que llevo» no
        // tiene sentido: ahí se trata del personaje entero.
        if (seccion != LLEVO && elegido != null) {
            bx -= s + 3;
            boolean cerca = probador.focus;
            botonIcono(g, bx, by, s, mx, my,
                cerca ? "Ver el cuerpo entero" : "Acercar a la pieza", Pintor::iconoLupa, () -> {
                probador.focus = !probador.focus;
                probador.zoom = 1;
            });
            if (cerca) g.method_25294(bx + 3, by + s - 2, bx + s - 3, by + s - 1, Marco.ORO);
        }

        // Nombre y detalle bajo el probador
        int ty = py + ph + 6;
        String nombre;
        String detalle;
        if (seccion == LLEVO) {
            nombre = field_22787.field_1724 != null ? field_22787.field_1724.method_7334().getName() : "Tu personaje";
            detalle = puestos.isEmpty() ? "Sin accesorios puestos" : puestos.size() == 1 ? "Llevas 1 accesorio" : "Llevas " + puestos.size() + " accesorios";
        } else if (elegido == null) {
            nombre = "Elige un accesorio";
            detalle = "Pruébatelo gratis";
        } else {
            nombre = texto(elegido, "nombre");
            detalle = nombreZona(elegido) + (si(elegido, "animado") ? " · animado" : "") + " · por " + texto(elegido, "autor");
        }
        g.method_51433(field_22793, Pintor.recortar(field_22793, nombre, pw), px, ty, Marco.TITULO, true);
        g.method_51433(field_22793, Pintor.recortar(field_22793, detalle, pw), px, ty + 11, Marco.PISTA, false);

        // El botón de acción, abajo del todo
        int by2 = ry + rh - HUECO - 16;
        if (seccion == LLEVO) {
            boton(g, px, by2, pw, "Capas de la skin…", false, mx, my, () -> field_22787.method_1507(new class_440(this, field_22787.field_1690)),
                "Las capas de tu skin de Minecraft (capa, chaqueta, mangas…).");
        } else if (soloRegalo) {
            if (elegido == null) {
                boton(g, px, by2, pw, "Elige el accesorio", false, mx, my, null, null);
            } else if (saldo < precio(elegido)) {
                boton(g, px, by2, pw, "Te faltan " + Pintor.miles(precio(elegido) - saldo) + " Gotas", false, mx, my, null, null);
            } else if (destinatario == null) {
                boton(g, px, by2, pw, "Busca a quién primero", false, mx, my, null, null);
            } else {
                JsonObject a = elegido;
                // This must build exactly the key regalar stores, or the button would not match
                // what the second press does.
                boolean seguro = confirmar.equals("regalo:" + texto(destinatario, "id") + ":" + texto(a, "id"));
                botonCompra(g, px, by2, pw, "Regalar · ", seguro, precio(a), mx, my, () -> regalar(a));
            }
        } else if (elegido != null) {
            JsonObject a = elegido;
            boolean mio = si(a, "comprado");
            boolean puesto = si(a, "equipado");
            // Si la web deja regalar, a la derecha va el botón de regalo y el
            // principal se estrecha.
            int bw = regalosWeb ? pw - 20 : pw;
            // The gift button is 16 px wide with a 4-px gap, which is why the main button is pw -
            // 20.
            if (regalosWeb) {
                // La rayita marca que el formulario está abierto.
                botonIcono(g, px + pw - 16, by2, 16, mx, my, regalando ? "Volver al catálogo" : "Regalar a otro del clan (lo pagas tú)", Armario::iconoRegalo, regalando ? this::cerrarRegalo : this::abrirRegalo);
                if (regalando) g.method_25294(px + pw - 13, by2 + 14, px + pw - 3, by2 + 15, Marco.ORO);
            }
            if (mio) {
                // Un solo botón que alterna entre ponérselo y quitárselo.
                boton(g, px, by2, bw, puesto ? "Quitármelo" : "Ponérmelo", !puesto, mx, my,
                    () -> guardar("accesorio_equipar", a),
                    puesto ? null : "Solo se lleva uno por zona: si ya llevas otro en " + nombreZona(a).toLowerCase() + ", se cambia.");
            } else if (saldo < precio(a)) {
                boton(g, px, by2, bw, "Te faltan " + Pintor.miles(precio(a) - saldo) + " Gotas", false, mx, my, null, null);
            } else {
                boolean seguro = confirmar.equals("compra:" + texto(a, "id"));
                botonCompra(g, px, by2, bw, "Comprar · ", seguro, precio(a), mx, my, () -> comprar(a));
            }
        }
    }

    private void filtros(class_332 g, int mx, int my) {
        int y = ry + CAB_H + HUECO;

        // Búsqueda
        Marco.caja(g, lx, y, lw, 16, buscador != null && (buscador.method_25370() || buscador.method_25405(mx, my)));
        Pintor.iconoLupa(g, lx + 5, y + 4, buscador != null && buscador.method_25370() ? Marco.ORO : Tema.TEXTO_3);
        if (buscador != null) {
            buscador.method_48229(lx + 16, y + 4);
            buscador.method_25358(lw - 20);
        }

        // Debajo, los chips de zona y de tipo.
        int fy = y + 20;
        // La zona ocupa lo que su etiqueta necesite, con tope en la mitad.
        String textoZona = "Zona: " + NOMBRES_ZONA[zona];
        int zw = Math.min(lw / 2, field_22793.method_1727(textoZona) + 16);
        // A left click cycles forward through all seven zones. buscarYa restarts at page 1.
        chip(g, lx, fy, zw, textoZona, zona != 0, mx, my, () -> { zona = (zona + 1) % ZONAS.length; buscarYa(); }, "Zona del cuerpo · clic derecho: la anterior");

        // Tipo, alineado a la derecha: un chip por tipo si caben todos.
        int resto = lw - zw - 6;
        int anchoTipos = 0;
        for (String t : NOMBRES_TIPO) anchoTipos += field_22793.method_1727(t) + 12;
        // Type chips fit only if their total width plus 4 of margin fits to the right of the zone
        // chip.
        if (anchoTipos + 4 <= resto) {
            int x = lx + lw - anchoTipos - 4;
            for (int i = 0; i < NOMBRES_TIPO.length; i++) {
                int w = field_22793.method_1727(NOMBRES_TIPO[i]) + 12;
                final int t = i;
                chip(g, x, fy, w, NOMBRES_TIPO[i], tipo == i, mx, my, () -> { tipo = t; buscarYa(); }, null);
                x += w + 2;
            }
        } else {
            // Si no caben, un solo chip que va ciclando y dice en cuál quedó.
            String t = "Tipo: " + NOMBRES_TIPO[tipo];
            int w = Math.min(resto, field_22793.method_1727(t) + 16);
            chip(g, lx + lw - w, fy, w, t, tipo != 0, mx, my,
                () -> { tipo = (tipo + 1) % TIPOS.length; buscarYa(); }, null);
        }
    }

    // Panel de regalar: para quién, la dedicatoria y el botón de pagar. Ocupa
    // el sitio del catálogo.
    private void panelRegalo(class_332 g, int mx, int my, JsonObject a) {
        int y0 = ry + CAB_H + HUECO;
        g.method_51433(field_22793, Pintor.recortar(field_22793, "Regalar «" + texto(a, "nombre") + "»", lw), lx, y0, Marco.TITULO, true);
        g.method_51433(field_22793, Pintor.recortar(field_22793, "Lo pagas tú y será suyo para siempre.", lw), lx, y0 + 12, Marco.PISTA, false);

        g.method_51433(field_22793, "Para quién", lx, y0 + 28, Marco.PISTA, false);
        Marco.caja(g, lx, y0 + 38, lw - 66, 16, paraCaja != null && paraCaja.method_25370());
        boton(g, lx + lw - 60, y0 + 38, 60, "Buscar", false, mx, my, ocupado ? null : this::buscarDestinatario, "Busca su cuenta (Enter)");
        if (destinatario != null) {
            Pintor.iconoCheck(g, lx, y0 + 58, 0xFF3DDC84);
            g.method_51433(field_22793, Pintor.recortar(field_22793, texto(destinatario, "nombre") + " · " + texto(destinatario, "cuenta"), lw - 12), lx + 12, y0 + 58, 0xFF3DDC84, false);
        } else {
            g.method_51433(field_22793, Pintor.recortar(field_22793, "Tiene que ser del clan.", lw), lx, y0 + 58, Marco.PISTA, false);
        }

        g.method_51433(field_22793, "Dedicatoria (opcional)", lx, y0 + 74, Marco.PISTA, false);
        Marco.caja(g, lx, y0 + 84, lw, 16, notaCaja != null && notaCaja.method_25370());

        // The Cancel and pay buttons sit at the bottom of the list area, not under the form.
        int by = ly + lh - 16;
        int bx = lx + 80;
        int bw = lw - 80;
        boton(g, lx, by, 74, "Cancelar", false, mx, my, this::cerrarRegalo, "Volver al catálogo (Esc)");
        if (saldo < precio(a)) {
            boton(g, bx, by, bw, "Te faltan " + Pintor.miles(precio(a) - saldo) + " Gotas", false, mx, my, null, null);
        } else if (destinatario == null) {
            boton(g, bx, by, bw, "Busca a quién primero", false, mx, my, null, null);
        } else {
            boolean seguro = confirmar.equals("regalo:" + texto(destinatario, "id") + ":" + texto(a, "id"));
            botonCompra(g, bx, by, bw, "Regalar · ", seguro, precio(a), mx, my, () -> regalar(a));
        }
    }

    private void formularioRegalo(class_332 g, int mx, int my) {
        int y0 = ry + CAB_H + HUECO;
        // Two equal columns with 8 px between them.
        int mitad = (lw - 8) / 2;        // columna del «para»
        int nx = lx + mitad + 8;         // columna de la dedicatoria
        Armario.iconoRegalo(g, lx, y0, Marco.ORO);
        g.method_51433(field_22793, "1. Para quién", lx + 12, y0, Marco.TITULO, true);
        g.method_51433(field_22793, "2. Dedicatoria (opcional)", nx, y0, Marco.TITULO, true);

        // columna izquierda: para quién
        Marco.caja(g, lx, y0 + 14, mitad - 66, 16, paraCaja != null && paraCaja.method_25370());
        boton(g, lx + mitad - 60, y0 + 14, 60, "Buscar", false, mx, my, ocupado ? null : this::buscarDestinatario, "Busca su cuenta (Enter)");
        // columna derecha: dedicatoria
        Marco.caja(g, nx, y0 + 14, mitad, 16, notaCaja != null && notaCaja.method_25370());
        // lo hallado, o el aviso si todavía no se buscó
        if (destinatario != null) {
            Pintor.iconoCheck(g, lx, y0 + 34, 0xFF3DDC84);
            g.method_51433(field_22793, Pintor.recortar(field_22793, texto(destinatario, "nombre") + " · @" + texto(destinatario, "cuenta"), mitad - 12), lx + 12, y0 + 34, 0xFF3DDC84, false);
        } else {
            g.method_51433(field_22793, Pintor.recortar(field_22793, "Tiene que ser del clan.", mitad), lx, y0 + 34, Marco.PISTA, false);
        }
        g.method_51433(field_22793, Pintor.recortar(field_22793, "Lo pagas tú y será suyo para siempre.", mitad), nx, y0 + 34, Marco.PISTA, false);

        g.method_25294(lx, y0 + 46, lx + lw, y0 + 47, Marco.DIVISOR);
        g.method_51433(field_22793, "3. Elige la pieza", lx, ly - 10, Marco.TITULO, true);
    }

    private void rejilla(class_332 g, int mx, int my) {
        // The error view only replaces the grid when nothing is listed and no load is running.
        if (items.isEmpty() && avisoError && !ocupado) {
            vacio(g, "No se pudo cargar el vestidor", aviso);
            return;
        }
        if (items.isEmpty()) {
            vacio(g, ocupado ? "Cargando…" : seccion == FAVORITOS ? "Aún no tienes favoritos"
                : seccion == MIOS ? "Aún no tienes accesorios" : "No hay nada con esa búsqueda",
                ocupado ? "" : seccion == FAVORITOS ? "Pulsa la estrella de una pieza en Explorar."
                : seccion == MIOS ? "Cómpralos con Gotas en Explorar." : "Prueba con otro nombre, zona o tipo.");
            return;
        }
        for (int i = desde; i < Math.min(items.size(), desde + porVista()); i++) {
            JsonObject a = items.get(i).getAsJsonObject();
            int n = i - desde;
            int x = lx + n % columnas * (celdaW + HUECO);
            int y = ly + n / columnas * (celdaH + HUECO);
            tarjeta(g, a, x, y, celdaW, celdaH, mx, my);
        }
    }

    private void tarjeta(class_332 g, JsonObject a, int x, int y, int w, int h, int mx, int my) {
        boolean elegida = texto(a, "id").equals(elegidoId);
        boolean encima = mx >= x && mx < x + w && my >= y && my < y + h;
        boolean mio = si(a, "comprado");
        boolean puesto = si(a, "equipado");

        Marco.redondo(g, x - 1, y - 1, x + w + 1, y + h + 1, elegida ? Marco.ORO : encima ? Marco.ORO_OSCURO : Marco.BORDE);
        Marco.redondo(g, x, y, x + w, y + h, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        if (elegida) g.method_25296(x + 1, y + 1, x + w - 1, y + h - 22, 0x22F2C14E, 0);

        // La miniatura gira un poco siguiendo al ratón cuando está encima.
        VistaPrevia v = miniatura(a);
        // A hovered thumbnail follows the pointer between 150 and 180 degrees. The pointer halfway
        // across a 100-wide card gives 15, so 165, the same as the resting angle.
        v.angle = encima ? 150 + (float) Math.max(0, Math.min(30, (mx - x) * 30.0 / w)) : 165;
        int vh = Math.max(12, h - 26);
        // A thumbnail that is working or still loading is rendered. Any other status gets the
        // SIN_VISTA item in its place.
        if (v.status().startsWith("Arrastra") || v.status().startsWith("Cargando")) {
            v.render(g, x + 4, y + 3, w - 8, vh);
        } else {
            // Sin vista posible: un objeto en su lugar.
            g.method_51448().method_22903();
            g.method_51448().method_46416(x + w / 2f - 12, y + vh / 2f - 10, 0f);
            g.method_51448().method_22905(1.5f, 1.5f, 1f);
            g.method_51427(SIN_VISTA, 0, 0);
            g.method_51448().method_22909();
        }

        g.method_25294(x + 4, y + h - 22, x + w - 4, y + h - 21, Marco.DIVISOR);
        g.method_51433(field_22793, Pintor.recortar(field_22793, texto(a, "nombre"), w - 8), x + 4, y + h - 18, elegida ? Marco.ORO : Marco.TITULO, false);
        if (puesto) {
            g.method_51433(field_22793, "Puesto", x + 4, y + h - 9, Marco.ORO, false);
        } else if (mio) {
            g.method_51433(field_22793, "Tuyo", x + 4, y + h - 9, 0xFF3DDC84, false);
        } else {
            // El precio, con su gota
            gota(g, x + 4, y + h - 9);
            g.method_51433(field_22793, Pintor.miles(precio(a)), x + 11, y + h - 9, saldo >= precio(a) ? 0xFFFF7A7A : Tema.TEXTO_3, false);
        }
        // Marcas en la esquina: animado y regalo
        if (si(a, "animado")) animado(g, x + 5, y + 5);
        // Only an object counts as a gift mark. Any other value is ignored.
        JsonObject regalo = a.has("regalo") && a.get("regalo").isJsonObject() ? a.getAsJsonObject("regalo") : null;
        if (regalo != null) {
            int gy = y + (si(a, "animado") ? 16 : 5);
            Marco.redondo(g, x + 3, gy - 2, x + 14, gy + 9, 0xB0000000);
            Armario.iconoRegalo(g, x + 4, gy, Marco.ORO);
        }
        String deQuien = regalo == null ? "" : " · regalo de " + texto(regalo, "de")
            + (texto(regalo, "dedicatoria").isEmpty() ? "" : ": «" + texto(regalo, "dedicatoria") + "»");
        zonas.add(new Zona(x, y, w, h, () -> elegir(a),
            texto(a, "nombre") + " · por " + texto(a, "autor") + (si(a, "animado") ? " · animado" : "")
                + (puesto ? " · lo llevas puesto" : mio ? " · es tuyo" : "") + deQuien));

        // La estrella se ve si la pieza es favorita o si el ratón está encima
        boolean guardada = favoritos != null && favoritos.contains(texto(a, "id"));
        // The star's zone is added after the card's, so clicking the star toggles the favourite
        // instead of selecting the card.
        if (guardada || encima) {
            int sx = x + w - 15, sy = y + 3;
            boolean sobreEstrella = mx >= sx && mx < sx + 12 && my >= sy && my < sy + 11;
            estrella(g, sx + 1, sy + 2, guardada ? Marco.ORO : sobreEstrella ? Marco.ORO_OSCURO : Tema.TEXTO_3);
            zonas.add(new Zona(sx, sy, 12, 11, () -> favorito(a), guardada ? "Quitar de favoritos" : "Guardar en favoritos"));
        }
    }

    // La lista de lo que lleva puesto, una tira por pieza con su zona y un
    // botón para quitarla.
    private void loQueLlevo(class_332 g, int mx, int my) {
        if (puestos.isEmpty()) {
            vacio(g, ocupado ? "Cargando…" : "No llevas accesorios", ocupado ? "" : "Compra o elige uno tuyo y pulsa «Ponérmelo».");
            return;
        }
        for (int i = desde; i < Math.min(puestos.size(), desde + porVista()); i++) {
            JsonObject a = puestos.get(i).getAsJsonObject();
            int y = ly + (i - desde) * (celdaH + 4);
            boolean encima = mx >= lx && mx < lx + lw && my >= y && my < y + celdaH;
            Marco.redondo(g, lx - 1, y - 1, lx + lw + 1, y + celdaH + 1, encima ? Marco.ORO_OSCURO : Marco.BORDE);
            Marco.redondo(g, lx, y, lx + lw, y + celdaH, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);

            VistaPrevia v = miniatura(a);
            if (v.status().startsWith("Arrastra") || v.status().startsWith("Cargando")) {
                v.render(g, lx + 3, y + 2, 26, celdaH - 4);
            } else {
                g.method_51427(SIN_VISTA, lx + 8, y + 7);
            }
            g.method_51433(field_22793, Pintor.recortar(field_22793, texto(a, "nombre"), lw - 100), lx + 34, y + 6, Marco.TITULO, false);
            g.method_51433(field_22793, Pintor.recortar(field_22793, nombreZona(a), lw - 100), lx + 34, y + 17, Marco.PISTA, false);
            // Every entry here is flagged equipado, so this press sends quitar.
            boton(g, lx + lw - 62, y + (celdaH - 16) / 2, 56, "Quitar", false, mx, my, () -> guardar("accesorio_equipar", a), null);
        }
    }

    private void vacio(class_332 g, String titulo, String pista) {
        int cx = lx + lw / 2;
        int cy = ly + lh / 2 - 10;
        Pintor.textoCentro(g, field_22793, Pintor.recortar(field_22793, titulo, lw - 8), cx, cy, ocupado ? Tema.TEXTO_3 : Marco.TITULO);
        int y = cy + 13;
        for (class_5481 linea : field_22793.method_1728(class_2561.method_43470(pista), lw - 30)) {
            g.method_51430(field_22793, linea, cx - field_22793.method_30880(linea) / 2, y, Marco.PISTA, false);
            y += 10;
        }
    }

    // En Mis Gotas, el sitio del probador lo ocupa el resumen: el saldo en
    // grande y de dónde vienen y a dónde van las Gotas.
    private void resumenGotas(class_332 g, int mx, int my) {
        Marco.redondo(g, px - 1, py - 1, px + pw + 1, py + ph + 1, Marco.BORDE);
        Marco.redondo(g, px, py, px + pw, py + ph, 0xCC000000);
        g.method_25296(px + 1, py + 1, px + pw - 1, py + ph * 2 / 3, 0x16F2C14E, 0);

        int x = px + 8;
        int w = pw - 16;
        int y = py + 8;
        g.method_51433(field_22793, "Tienes", x, y, Marco.PISTA, false);
        y += 12;
        // El saldo a doble tamaño
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(2f, 2f, 1f);
        gota(g, 0, 1);
        // Inside the doubled pose every unit is two pixels, so the width limit is halved to fit w
        // - 16 real pixels.
        g.method_51433(field_22793, Pintor.recortar(field_22793, Pintor.miles(saldo), (w - 16) / 2), 8, 0, Marco.TITULO, true);
        g.method_51448().method_22909();
        y += 22;
        g.method_51433(field_22793, "Gotas", x, y, 0xFFFF7A7A, false);

        y += 14;
        g.method_25294(x, y, x + w, y + 1, Marco.DIVISOR);
        y += 5;
        if (resumen != null) {
            g.method_51433(field_22793, "Ganado jugando", x, y, Marco.PISTA, false);
            y += 11;
            y = lineaResumen(g, "Farmermon", resumen.get("farmermon").getAsLong(), x, y, w);
            y = lineaResumen(g, "Ranking PvP", resumen.get("pvp").getAsLong(), x, y, w);
            y = lineaResumen(g, "Puntos del clan", resumen.get("puntos").getAsLong(), x, y, w);
            y += 3;
            y = lineaResumen(g, "Recibido", resumen.get("recibido").getAsLong(), x, y, w);
            // Spent arrives as a positive total. Negating it shows it with a minus and in red.
            lineaResumen(g, "Gastado", -resumen.get("gastado").getAsLong(), x, y, w);
            // Qué entra en «Recibido» y en «Gastado», al pasar el ratón.
            zonas.add(new Zona(px, py, pw, ph, null,
                "«Recibido»: misiones, ventas, donaciones, devoluciones y regalos del staff. "
                + "«Gastado»: tienda, accesorios, regalos, títulos, banners…"));
        }

        int ty = py + ph + 6;
        g.method_51433(field_22793, Pintor.recortar(field_22793, "Historial de Gotas", pw), px, ty, Marco.TITULO, true);
        g.method_51433(field_22793, Pintor.recortar(field_22793, "Lo más nuevo, arriba", pw), px, ty + 11, Marco.PISTA, false);
        String web = Config.url() + "/tienda?ver=gotas";
        boton(g, px, ry + rh - HUECO - 16, pw, "Verlo en la web", false, mx, my, () -> class_156.method_668().method_670(web), web);
    }

    private int lineaResumen(class_332 g, String nombre, long n, int x, int y, int w) {
        // Zero shows as "+0" in the neutral colour. The minus is the typographic one, the same
        // used in the width sample in historial.
        String valor = (n >= 0 ? "+" : "−") + Pintor.miles(Math.abs(n));
        int vw = field_22793.method_1727(valor);
        g.method_51433(field_22793, Pintor.recortar(field_22793, nombre, w - vw - 6), x, y, Tema.TEXTO_2, false);
        g.method_51433(field_22793, valor, x + w - vw, y, n > 0 ? 0xFF3DDC84 : n < 0 ? Tema.ROJO_VIVO : Tema.TEXTO_3, false);
        return y + 11;
    }

    // El filtro lo aplica el servidor: se rehace la consulta, no se oculta.
    private void filtrosGotas(class_332 g, int mx, int my) {
        int x = lx;
        int y = ry + CAB_H + HUECO;
        for (int i = 0; i < NOMBRES_FILTRO.length; i++) {
            int w = field_22793.method_1727(NOMBRES_FILTRO[i]) + 14;
            final int f = i;
            // Reloads only when the filter actually changes, starting again from page 1.
            chip(g, x, y, w, NOMBRES_FILTRO[i], filtroGotas == i, mx, my, () -> {
                if (filtroGotas != f) { filtroGotas = f; pagina = 1; desde = 0; cargar(); }
            }, null);
            x += w + 3;
        }
    }

    private void historial(class_332 g, int mx, int my) {
        if (movs.isEmpty()) {
            if (avisoError && !ocupado) {
                vacio(g, "No se pudo cargar el historial", aviso);
            } else {
                vacio(g, ocupado ? "Cargando…" : filtroGotas == 1 ? "Aún no has gastado Gotas" : "Aún no hay movimientos",
                    ocupado ? "" : "Aquí sale cada compra, regalo, misión, venta o donación.");
            }
            return;
        }
        // Measured once on a sample amount and used for every row, so the title column lines up
        // from row to row.
        int anchoCantidad = field_22793.method_1727("−00.000") + 12;
        for (int i = desde; i < Math.min(movs.size(), desde + porVista()); i++) {
            JsonObject m = movs.get(i).getAsJsonObject();
            int y = ly + (i - desde) * (celdaH + 3);
            boolean encima = mx >= lx && mx < lx + lw && my >= y && my < y + celdaH;
            Marco.redondo(g, lx - 1, y - 1, lx + lw + 1, y + celdaH + 1, encima ? Marco.ORO_OSCURO : Marco.BORDE);
            Marco.redondo(g, lx, y, lx + lw, y + celdaH, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);

            long n = m.get("cantidad").getAsLong();
            String valor = (n >= 0 ? "+" : "−") + Pintor.miles(Math.abs(n));
            // A la izquierda la cantidad; a la derecha título y fecha arriba, detalle abajo.
            gota(g, lx + 5, y + 7);
            g.method_51433(field_22793, valor, lx + 12, y + 7, n >= 0 ? 0xFF3DDC84 : Tema.ROJO_VIVO, false);

            int tx = lx + anchoCantidad;
            int tw = lw - anchoCantidad - 6;
            String fecha = texto(m, "fecha");
            int fw = field_22793.method_1727(fecha);
            g.method_51433(field_22793, Pintor.recortar(field_22793, texto(m, "titulo"), tw - fw - 6), tx, y + 2, Marco.TITULO, false);
            g.method_51433(field_22793, fecha, lx + lw - 5 - fw, y + 2, Tema.TEXTO_3, false);
            g.method_51433(field_22793, Pintor.recortar(field_22793, texto(m, "detalle"), tw), tx, y + 12, Marco.PISTA, false);
            // El tooltip repite la fila entera, por si el texto se recortó.
            String detalle = texto(m, "detalle");
            zonas.add(new Zona(lx, y, lw, celdaH, null,
                texto(m, "titulo") + " · " + valor + " Gotas" + (detalle.isEmpty() ? "" : " · " + detalle) + " · " + fecha));
        }
    }

    private void pie(class_332 g, int mx, int my) {
        int y = ry + rh - HUECO - 16;
        int x = lx;
        // No paging arrows in gift mode. The footer text then starts at the left edge of the list.
        if (!regalando) {
            flecha(g, x, y, false, hayAntes() && !ocupado, mx, my);
            flecha(g, x + 18, y, true, hayDespues() && !ocupado, mx, my);
            x += 40;
        }

        // El aviso manda; si no hay, una pista o la cuenta de lo que se ve.
        String texto;
        int color;
        // When the list is empty, vacio already shows an error in the middle, so here an error
        // shows only when there is a list to keep. «Lo que llevo» shows errors nowhere else. Gold
        // text means a payment is waiting for its second press.
        if (!aviso.isEmpty() && (!avisoError || !lista().isEmpty() || seccion == LLEVO)) {
            texto = aviso;
            color = avisoError ? Tema.ROJO_VIVO : confirmar.isEmpty() ? Tema.TEXTO_2 : Marco.ORO;
        } else if (soloRegalo) {
            texto = "1. A quién · 2. Dedicatoria · 3. Elige la pieza y pulsa Regalar · Esc: volver a Regalos.";
            color = Marco.PISTA;
        } else if (regalando) {
            texto = "Esc: volver al catálogo.";
            color = Marco.PISTA;
        } else if (seccion == LLEVO) {
            texto = "Esto es lo que ven los demás jugadores.";
            color = Marco.PISTA;
        } else if (seccion == GOTAS) {
            // History pages are counted as 20 entries each. Page 2 with desde 5 starts at 20 + 5 +
            // 1 = 26. The numbers are added before any string joins in, because + is evaluated
            // left to right.
            int base = (pagina - 1) * 20;
            texto = movs.isEmpty() ? "" : base + desde + 1 + "–" + (base + Math.min(movs.size(), desde + porVista())) + " de " + Pintor.miles(total) + (total == 1 ? " movimiento" : " movimientos");
            color = Marco.PISTA;
        } else {
            // Catalog pages are counted as 24 items each. Page 2, desde 10, 8 per view and 24
            // items shows "35–42".
            int base = (pagina - 1) * 24;
            texto = items.isEmpty() ? "" : base + desde + 1 + "–" + (base + Math.min(items.size(), desde + porVista())) + " de " + Pintor.miles(total);
            color = Marco.PISTA;
        }
        // Si no cabe en una línea, se parte en dos en vez de recortarlo.
        List<class_5481> lineas =
            field_22793.method_1728(class_2561.method_43470(texto), rx + rw - 8 - x);
        // At most two lines are drawn. Any further lines of the wrapped text are not shown.
        if (lineas.size() <= 1) {
            g.method_51433(field_22793, Pintor.recortar(field_22793, texto, rx + rw - 8 - x), x, y + 4, color, false);
        } else {
            g.method_51430(field_22793, lineas.get(0), x, y - 1, color, false);
            g.method_51430(field_22793, lineas.get(1), x, y + 9, color, false);
        }
    }

    // ── Widgets de dibujo ────────────────────────────────────────────────────

    private void boton(class_332 g, int x, int y, int w, String t, boolean rojo, int mx, int my, Runnable accion, String ayuda) {
        // Sin acción, o mientras se guarda, el botón se pinta apagado y no se pulsa.
        boolean activo = accion != null && !guardando;
        // Buttons are disabled only while saving, not while loading.
        boolean encima = activo && mx >= x && mx < x + w && my >= y && my < y + 16;
        Boton.pintar(g, field_22793, x, y, w, 16, t, rojo ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO, activo, Boton.hover(x, y, w, encima), false);
        zonas.add(new Zona(x, y, w, 16, activo ? accion : null, ayuda));
    }

    // El botón de pagar con Gotas: con la etiqueta y el precio, o pidiendo
    // confirmación tras la primera pulsación.
    private void botonCompra(class_332 g, int x, int y, int w, String etiqueta, boolean seguro, long cuanto, int mx, int my, Runnable accion) {
        if (seguro) {
            boolean encima = mx >= x && mx < x + w && my >= y && my < y + 16;
            Boton.pintar(g, field_22793, x, y, w, 16, Boton.confirmar(field_22793, w), Boton.Estilo.DESTACADO, !guardando, Boton.hover(x, y, w, encima), false);
            // Even in the confirm state the button is disabled while a save runs.
            zonas.add(new Zona(x, y, w, 16, guardando ? null : accion, null));
            return;
        }
        // El botón se pinta vacío y el texto va encima, con la gota entre la
        // etiqueta y la cifra; el color del texto se elige según el fondo.
        boolean activo = !guardando;
        boolean encima = activo && mx >= x && mx < x + w && my >= y && my < y + 16;
        Boton.pintar(g, field_22793, x, y, w, 16, "", Boton.Estilo.PRINCIPAL, activo, Boton.hover(x, y, w, encima), false);
        // Mirrors the button's own fill so Tema.sobre can pick a readable text colour. It must
        // follow the colours Boton.pintar uses for PRINCIPAL.
        int fondo = activo ? (encima ? Tema.ROJO_VIVO : Tema.principal(0xFFC81E1E)) : Tema.fondo(0xFF151515);
        // Etiqueta, gota y cifra se miden y se centran juntas.
        String num = Pintor.miles(cuanto);
        String t = etiqueta;
        // The label, 7 px for the drop and its gap, then the number, all centred together. With a
        // 40-px label, a 20-px number and w = 100: ancho = 67 and tx = x + 16.
        int ancho = field_22793.method_1727(t) + 7 + field_22793.method_1727(num);
        int tx = x + (w - ancho) / 2;
        int color = activo ? Tema.sobre(fondo) : Tema.TEXTO_3; // contraste automático
        g.method_51433(field_22793, t, tx, y + 4, color, false);
        gota(g, tx + field_22793.method_1727(t), y + 4);
        g.method_51433(field_22793, num, tx + field_22793.method_1727(t) + 7, y + 4, color, false);
        zonas.add(new Zona(x, y, w, 16, activo ? accion : null,
            etiqueta.startsWith("Regalar") ? "Se paga con tus Gotas y es suyo para siempre." : "Se paga con Gotas y es tuyo para siempre."));
    }

    // Un chip de filtro; mientras se carga no se pulsa.
    private void chip(class_332 g, int x, int y, int w, String t, boolean puesto, int mx, int my, Runnable accion, String ayuda) {
        // Chips go inactive during any load, so the filters cannot change underneath a pending
        // reply.
        boolean activo = !ocupado;
        boolean encima = activo && mx >= x && mx < x + w && my >= y && my < y + 14;
        Marco.redondo(g, x, y, x + w, y + 14, puesto ? Marco.ORO_OSCURO : encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + 13, puesto ? Tema.alfa(Marco.ORO, 0.16f) : encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        t = Pintor.recortar(field_22793, t, w - 6);
        g.method_51433(field_22793, t, x + (w - field_22793.method_1727(t)) / 2, y + 3, puesto ? Marco.ORO : encima ? Marco.TITULO : Tema.TEXTO_2, false);
        zonas.add(new Zona(x, y, w, 14, activo ? accion : null, ayuda));
    }

    // Botón cuadrado con un icono dibujado.
    private void botonIcono(class_332 g, int x, int y, int s, int mx, int my, String ayuda, Icono icono, Runnable accion) {
        boolean encima = mx >= x && mx < x + s && my >= y && my < y + s;
        Marco.redondo(g, x, y, x + s, y + s, encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + s - 1, y + s - 1, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        icono.pintar(g, x + (s - 8) / 2, y + (s - 8) / 2, encima ? Marco.ORO : Tema.TEXTO_2);
        zonas.add(new Zona(x, y, s, s, accion, ayuda));
    }

    private void flecha(class_332 g, int x, int y, boolean derecha, boolean activo, int mx, int my) {
        boolean encima = activo && mx >= x && mx < x + 16 && my >= y && my < y + 16;
        Marco.redondo(g, x, y, x + 16, y + 16, encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + 15, y + 15, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        int c = !activo ? Tema.TEXTO_3 : encima ? Marco.ORO : Tema.TEXTO_2;
        // La punta, dibujada columna a columna
        for (int i = 0; i < 4; i++) {
            // Four columns of height 8, 6, 4 and 2 form the point, mirrored for the left arrow.
            int col = derecha ? x + 6 + i : x + 9 - i;
            g.method_25294(col, y + 4 + i, col + 1, y + 12 - i, c);
        }
        zonas.add(new Zona(x, y, 16, 16, activo ? () -> pasar(derecha ? 1 : -1) : null, derecha ? "Siguientes (→)" : "Anteriores (←)"));
    }

    // La gota de las Gotas, dibujada a píxeles (5x7) para ir junto al texto.
    private static void gota(class_332 g, int x, int y) {
        // 5 px wide and 7 tall. Text that follows starts 7 px after it, as in tarjeta.
        int c = 0xFFE32626;
        Pintor.rect(g, x + 2, y, 1, 2, c);
        Pintor.rect(g, x + 1, y + 2, 3, 1, c);
        Pintor.rect(g, x, y + 3, 5, 3, c);
        Pintor.rect(g, x + 1, y + 6, 3, 1, 0xFFB51818);
        Pintor.rect(g, x + 1, y + 3, 1, 1, 0xFFFF9C9C);
    }

    // Estrella de favorito en 9x7, pintada celda a celda.
    private static void estrella(class_332 g, int x, int y, int c) {
        String[] forma = {
            "    #    ",
            "   ###   ",
            "#########",
            " ####### ",
            "  #####  ",
            " ### ### ",
            " #     # ",
        };
        // Every row string must be exactly 9 characters, since each is read up to index 8.
        for (int fy = 0; fy < forma.length; fy++) {
            for (int fx = 0; fx < 9; fx++) {
                if (forma[fy].charAt(fx) == '#') g.method_25294(x + fx, y + fy, x + fx + 1, y + fy + 1, c);
            }
        }
    }

    private static void animado(class_332 g, int x, int y) {
        // Pastilla con el triángulo de reproducir
        Marco.redondo(g, x - 2, y - 2, x + 7, y + 8, 0xB0000000);
        for (int i = 0; i < 3; i++) g.method_25294(x + 1 + i, y + i, x + 2 + i, y + 6 - i, Marco.ORO);
    }

}
