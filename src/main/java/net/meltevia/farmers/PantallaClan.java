/*
 * Draws one clan window with four sections (announcements, missions, clan points and quick
 * commands) and turns mouse and keyboard input into actions on them. Data comes from Api requests
 * whose replies are re-posted through execute before they replace the fields the painting code
 * reads; until a reply exists, a section shows a loading or error message. Every frame clears the
 * list of clickable zones and refills it while painting, so a click is matched against what was
 * last drawn, newest zone first. Scrollable lists share four scroll slots: each list's content
 * height is measured at the end of one frame and used to bound its scroll at the start of the
 * next. The open section, the points period and the mission period are static fields, so they
 * survive reopening the screen.
 */
package net.meltevia.farmers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

/**
 * Una sola pantalla con lo del clan: los anuncios, las misiones, los puntos y los comandos
 * rápidos.
 */
public class PantallaClan extends class_437 {

    // Alto de la cabecera, del pie y de cada fila de la tabla de puntos.
    private static final int CAB_H = 28, PIE_H = 15, FILA = 15;
    /**
     * Day/month plus 24-hour time, with no year; fecha uses it for the creation and end dates of
     * announcements.
     */
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM HH:mm");

    /**
     * Declaration order matters: the ordinal picks the highlighted tab, indexes the tab label and
     * badge arrays in the render method, and is compared with what Marco.pestanaEn returns on a
     * click.
     */
    public enum Seccion {ANUNCIOS, MISIONES, PUNTOS, COMANDOS}
    /** Qué casilla de scroll usa cada apartado. */
    private static int lista(Seccion s) {
        // The slot numbers do not follow the ordinals (MISIONES is ordinal 1 but slot 3). The same
        // numbers are hard-coded in each section's empezarLista and terminarLista calls, so both
        // places must change together.
        return switch (s) {
            case ANUNCIOS -> 0; case PUNTOS -> 1; case COMANDOS -> 2; case MISIONES -> 3;
        };
    }
    /** Por qué apartado se entra; se recuerda entre aperturas. */
    private static Seccion seccion = Seccion.ANUNCIOS;

    // ---- periodo de los puntos ------------------------------------------------------------

    /** Cuál se mira; se recuerda entre aperturas. */
    private enum Periodo {
        /**
         * clave is sent as the "periodo" query parameter and compared with the "clave" the server
         * echoes back; etiqueta is only the tab text. Declaration order is the left-to-right order
         * of the tabs.
         */
        SEMANA("semana", "SEMANA"), MES("mes", "MES"), ANIO("anio", "AÑO"), TOTAL("total", "TOTAL");
        final String clave, etiqueta;
        Periodo(String clave, String etiqueta) { this.clave = clave; this.etiqueta = etiqueta; }
    }
    /**
     * Starts on TOTAL, where there is nothing to step through. atras is a per-instance field that
     * starts at 0, so a reopened screen shows the current stage of the remembered period kind.
     */
    private static Periodo periodo = Periodo.TOTAL;
    /** Cuántas etapas atrás. 0 = la actual. */
    private int atras;

    // ---- zonas clicables y marco ----------------------------------------------------------

    private record Zona(int x, int y, int w, int h, Runnable accion) {
        /**
         * Half-open on both axes, the same test as sobre, so two zones that share an edge never
         * both claim a point.
         */
        boolean dentro(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    /**
     * Cleared at the start of every render and refilled in paint order. The click handler walks it
     * from the end, so the zone added last wins where zones overlap.
     */
    private final List<Zona> zonas = new ArrayList<>();
    // El marco (rx…) y su interior (wx…).
    private int rx, ry, rw, rh, wx, wy, ww, wh;
    /** Escala con la que se colocó, para saber si hay que moverlo. */
    private float escalaColocada;

    /**
     * The window's visible caption is painted per section by cabecera; this title only goes to the
     * parent constructor.
     */
    public PantallaClan() { super(class_2561.method_43470("MelteVia · Clan")); }

    /** La próxima vez que se abra, lo hará en este apartado. */
    public static void abrirEn(Seccion s) { seccion = s; }

    /**
     * Stores the outer frame, its interior and the canvas scale at that moment. The render method
     * compares against these to know when the layout must be redone.
     */
    private void colocarMarco() {
        int[] m = PestanasMod.marco(field_22789, field_22790);
        rx = m[0]; ry = m[1]; rw = m[2]; rh = m[3];
        escalaColocada = Lienzo.escala();
        int[] v = Lienzo.interior(m);
        wx = v[0]; wy = v[1]; ww = v[2]; wh = v[3];
    }

    // ---- estado ---------------------------------------------------------------------------

    private List<Anuncios.Anuncio> anuncios;
    /**
     * Parallel to anuncios: entry i of activos and of fechas describes anuncios.get(i), because
     * all three are rebuilt in the same callback.
     */
    private final List<Boolean> activos = new ArrayList<>();
    private final List<String> fechas = new ArrayList<>();
    /** La respuesta cruda de /puntos: el periodo viene como objeto y lo demás en la raíz. */
    private JsonObject puntos;
    private String errorAnuncios, errorPuntos;
    private boolean cargandoAnuncios, cargandoPuntos;
    /**
     * ticks counts update calls since the screen was built. pedidoPuntos is the sequence number of
     * the latest points request and is used to drop late replies.
     */
    private int ticks, pedidoPuntos;

    /** Desplazamiento y altura del contenido de cada lista. */
    private final double[] scroll = new double[4];
    /**
     * Content height of each list. terminarLista writes it at the end of a frame and empezarLista
     * reads it on the next one to bound the scroll.
     */
    private final int[] altoLista = new int[4];

    // Misiones; la pestaña lleva el número de las que están por cobrar.
    /** Qué periodo se está mirando; se recuerda entre aperturas. */
    private static int periodoMisiones = 0;
    /**
     * One JSON object per mission period, each with its own "misiones" array; null until the first
     * successful reply.
     */
    private JsonArray misiones;
    private String errorMisiones, avisoMision;
    private boolean cargandoMisiones, avisoMisionBueno;
    /**
     * Expiry in System.currentTimeMillis time; seccionMisiones shows the notice only while the
     * clock is below it.
     */
    private long avisoMisionHasta;

    /** Comando elegido en la lista ("nuevo" si se está creando uno). */
    private String cmdSel;
    /** Las cajas del panel: el nombre y hasta cinco líneas de comandos. */
    private class_342 cmdNombre;
    /**
     * Always five boxes. guardarComando keeps only the non-blank ones, so a saved command has at
     * most five lines.
     */
    private final class_342[] cmdLineas = new class_342[5];
    private String cmdAviso;
    private boolean cmdAvisoBueno;
    private long cmdAvisoHasta;
    /** «Borrar» pide confirmarlo. */
    private boolean cmdConfirmarBorrar;
    /**
     * Deadline of the armed delete. The button label and its click handler both compare it with
     * the same clock, so the armed state lapses by itself after three seconds.
     */
    private long cmdConfirmarHasta;
    /** Límites del recorte de la lista abierta; MIN/MAX = sin recorte. */
    private int recorteArriba = Integer.MIN_VALUE, recorteAbajo = Integer.MAX_VALUE;

    /**
     * Reset to null each frame. The last widget under the cursor that sets it wins, and it is
     * painted after the sections so it sits on top.
     */
    private String tooltip;

    // ---- la pantalla ----------------------------------------------------------------------

    @Override
    protected void method_25426() {
        // Runs each time the screen is initialised, not only on first opening, so each load is
        // guarded by its null and cargando flags to avoid duplicate requests.
        field_22793 = Letra.fuente();
        colocarMarco();
        if (anuncios == null && !cargandoAnuncios) cargarAnuncios();
        if (puntos == null && !cargandoPuntos) cargarPuntos();
        if (misiones == null && !cargandoMisiones) cargarMisiones();
        // The boxes are created once per instance and kept, so text typed into them survives later
        // calls of this method; only their registration below repeats.
        if (cmdNombre == null) {
            cmdNombre = caja("Ir a la base", 40);
            for (int i = 0; i < cmdLineas.length; i++) {
                // Pistas de ejemplo en las dos primeras líneas.
                cmdLineas[i] = caja(i == 0 ? "/warp clan"
                        : i == 1 ? "/clan chat ¡Ya llegué!" : "", 256);
            }
        }
        // Registering the boxes as children lets focus changes and key routing reach them. They
        // stay hidden until cajaClan places and shows one.
        method_25429(cmdNombre);
        for (class_342 b : cmdLineas) method_25429(b);
    }

    /** Una caja de texto sin fondo propio, oculta hasta que se coloca. */
    private class_342 caja(String pista, int max) {
        // Position and width here are placeholders; cajaClan sets the real ones each frame.
        class_342 e = new class_342(field_22793, 0, 0, 100, 10, class_2561.method_43470(pista));
        e.method_1858(false);
        e.method_1880(max);
        e.method_1868(Tema.TEXTO);
        // La pista va en gris.
        if (!pista.isEmpty()) e.method_47404(class_2561.method_43470(pista).method_27692(class_124.field_1063));
        // Hidden from creation, so a box is not drawn or shown until a section paints it.
        e.method_1862(false);
        return e;
    }

    @Override
    public void method_25393() {
        // Tracing the condition: in Puntos it fires at ticks 300, 600, 900…; elsewhere only at
        // 600, 1200…. It never fires while a points request is still pending.
        ticks++;
        // Los puntos se vuelven a mirar cada 15 s mientras se está en Puntos y cada 30 s
        // desde cualquier otra sección.
        if (ticks % 300 == 0 && (seccion == Seccion.PUNTOS || ticks % 600 == 0) && !cargandoPuntos) cargarPuntos();
        // Announcements reload every 600 ticks in any section, with no pending check. Missions
        // reload only while their section is open and no request is pending.
        if (ticks % 600 == 0) { cargarAnuncios(); if (seccion == Seccion.MISIONES && !cargandoMisiones) cargarMisiones(); }
    }

    @Override public boolean method_25421() { return false; }

    // Sin fondo propio: el velo se pinta en method_25394.
    @Override public void method_25420(class_332 g, int mx, int my, float delta) {}

    // ---- datos ----------------------------------------------------------------------------

    private void cargarAnuncios() {
        // Set before the request and cleared only in the callback, so the init method does not
        // start a second load in the meantime.
        cargandoAnuncios = true;
        // As in every loader here, the reply is handled inside execute before any field changes.
        // On a failed reply the previous list stays and only the error is stored; seccionAnuncios
        // shows that error only while nothing has been loaded yet.
        Api.get("anuncios", Map.of("todos", "1")).thenAccept(r -> class_310.method_1551().execute(() -> {
            cargandoAnuncios = false;
            if (!r.ok()) { errorAnuncios = r.error(); return; }
            errorAnuncios = null;
            List<Anuncios.Anuncio> l = new ArrayList<>();
            // Cleared after the ok check, so a failed reload leaves the old flags and dates
            // matching the old list.
            activos.clear(); fechas.clear();
            // Sin lista en la respuesta, se toma como vacía.
            JsonArray arr = r.json().has("anuncios") && r.json().get("anuncios").isJsonArray()
                    ? r.json().getAsJsonArray("anuncios") : new JsonArray();
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                l.add(Anuncios.leer(o));
                // A missing "activo" counts as ended: the card gets the "terminó el" wording and
                // no AHORA badge.
                boolean activo = o.has("activo") && o.get("activo").getAsBoolean();
                activos.add(activo);
                fechas.add(fecha(o, "creado") + (activo ? " · saliendo hasta el " + fecha(o, "hasta")
                        : " · terminó el " + fecha(o, "hasta")));
            }
            // Assigned last, once activos and fechas hold one entry for each element of l.
            anuncios = l;
        }));
    }

    // ---- misiones -------------------------------------------------------------------------

    private void cargarMisiones() {
        cargandoMisiones = true;
        Api.get("misiones", Map.of()).thenAccept(r -> class_310.method_1551().execute(() -> {
            cargandoMisiones = false;
            if (!r.ok()) { errorMisiones = r.error(); return; }
            errorMisiones = null;
            // A reply without a "periodos" array becomes an empty array, which seccionMisiones
            // reports as "no missions" rather than as still loading.
            misiones = r.json().has("periodos") && r.json().get("periodos").isJsonArray()
                    ? r.json().getAsJsonArray("periodos") : new JsonArray();
        }));
    }

    /** Pide (manual) o cobra (auto, la barra llena) una misión y luego recarga las misiones. */
    private void accionMision(JsonObject m, boolean reclamar) {
        // Only the id is sent; the mission object itself is kept to word the success notice.
        JsonObject c = new JsonObject();
        c.addProperty("id", m.get("id").getAsInt());
        avisarMision("Un momento…", true);
        Api.post(reclamar ? "mision_reclamar" : "mision_pedir", c)
                .thenAccept(r -> class_310.method_1551().execute(() -> {
            if (!r.ok()) { avisarMision(r.error(), false); return; }
            // The reward in the notice comes from the locally held mission, not from the reply; a
            // missing "recompensa" shows as 0.
            int premio = m.has("recompensa") ? m.get("recompensa").getAsInt() : 0;
            avisarMision(reclamar
                            ? "¡Cobrada! +" + Pintor.miles(premio) + " Gotas por «" + texto(m, "titulo") + "»."
                            : "Mandada al staff: cuando la revisen, cobrarás " + Pintor.miles(premio) + " Gotas.",
                    true);
            // The reload is what replaces the card with its new server state once the reply
            // arrives.
            cargarMisiones();
        }));
    }

    /**
     * A six-second notice. The last call wins, so "Un momento…" is replaced by the result when the
     * request returns.
     */
    private void avisarMision(String t, boolean bueno) {
        avisoMision = t; avisoMisionBueno = bueno; avisoMisionHasta = System.currentTimeMillis() + 6_000L;
    }

    /**
     * Missing keys and JSON nulls both read as the empty string; any other value is converted with
     * getAsString.
     */
    private static String texto(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
    /**
     * Missing keys and JSON nulls both give 0; any other value goes straight to getAsInt.
     */
    private static int entero(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    /**
     * Sends the current period key and how many stages back to look; the whole reply is stored in
     * puntos.
     */
    private void cargarPuntos() {
        cargandoPuntos = true;
        // Una petición por vista: si llega tarde la respuesta de una vista anterior, se descarta.
        int pedido = ++pedidoPuntos;
        Api.get("puntos", Map.of("periodo", periodo.clave, "atras", String.valueOf(atras)))
                .thenAccept(r -> class_310.method_1551().execute(() -> {
                    // Example: choosing SEMANA and then MES quickly sends requests 1 and 2. When
                    // reply 1 arrives, pedido is 1 but pedidoPuntos is 2, so the reply is dropped
                    // and cargandoPuntos stays true until reply 2 lands.
                    if (pedido != pedidoPuntos) return;
                    cargandoPuntos = false;
                    if (!r.ok()) { errorPuntos = r.error(); return; }
                    errorPuntos = null;
                    puntos = r.json();
                }));
    }

    /**
     * Parses an ISO-8601 timestamp with an offset, converts it to the machine's time zone and
     * formats it with FECHA. A missing key, a non-string value or unparsable text gives "?".
     */
    private static String fecha(JsonObject o, String k) {
        try {
            return OffsetDateTime.parse(o.get(k).getAsString()).atZoneSameInstant(ZoneId.systemDefault()).format(FECHA);
        } catch (Exception e) { return "?"; }
    }

    // ---- pintado --------------------------------------------------------------------------

    @Override
    public void method_25394(class_332 g, int realX, int realY, float delta) {
        // Se recoloca sólo si el marco o la escala cambiaron.
        int[] m = PestanasMod.marco(field_22789, field_22790);
        // Comparing the four frame numbers and the scale every frame means the layout is redone
        // only when the screen size fields or the canvas scale change.
        if (m[0] != rx || m[1] != ry || m[2] != rw || m[3] != rh
                || Lienzo.escala() != escalaColocada) colocarMarco();
        // Zones and the tooltip are rebuilt from scratch below; anything not painted this frame
        // cannot be clicked.
        zonas.clear();
        tooltip = null;
        // The screen-wide veil is drawn first, in real coordinates, before the canvas is entered,
        // because the background hook draws nothing.
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
        // Marco y pestañas se dibujan fuera del lienzo; sus clics se miden también fuera.
        Marco.ventana(g, rx, ry, rw, rh);
        // Tab clicks do not go through zones: the click handler asks Marco.pestanaEn using the
        // real mouse position, which is why the tabs are painted before Lienzo.empezar.
        int finPestanas = Marco.pestanas(g, field_22793, rx, ry, rw,
                new String[]{"Anuncios", "Misiones", "Puntos del clan", "Comandos"},
                new String[]{"Anuncios", "Misiones", "Puntos", "Cmds."},
                // El globo: anuncios activos y misiones por cobrar.
                new int[]{activos(), porCobrar(), 0, 0},
                seccion.ordinal(), realX, realY);
        PestanasMod.dibujar(g, field_22793, rx, ry, rw, finPestanas, PestanasMod.Cual.CLAN, realX, realY);
        // El contenido se pinta en el lienzo: el ratón se pasa a sus coordenadas.
        int mx = (int) Math.floor(Lienzo.a(realX));
        // realX/realY are screen coordinates. Lienzo.a converts them to the canvas, so every sobre
        // check and zone inside the canvas uses one coordinate space; the click handler repeats
        // the same conversion.
        int my = (int) Math.floor(Lienzo.a(realY));
        // Everything from here to Lienzo.terminar is drawn in canvas coordinates at the current
        // text scale.
        Lienzo.empezar(g);

        cabecera(g, mx, my);
        // The body starts 8 pixels below the header. Passing abajo - y as the height makes each
        // section stop above the footer divider.
        int y = wy + CAB_H + 8;
        // El cuerpo llega hasta la línea divisora del pie, no hasta su texto.
        int abajo = wy + wh - PIE_H - 6;
        // Las cajas se esconden; cajaClan vuelve a mostrar las que se pintan.
        cmdNombre.method_1862(false);
        // Hiding all six boxes first means only the Comandos form boxes that cajaClan reaches this
        // frame are visible; in any other section none are shown.
        for (class_342 b : cmdLineas) b.method_1862(false);
        if (seccion == Seccion.ANUNCIOS) seccionAnuncios(g, wx + 10, y, ww - 20, abajo - y, mx, my);
        else if (seccion == Seccion.MISIONES) seccionMisiones(g, wx + 10, y, ww - 20, abajo - y, mx, my);
        else if (seccion == Seccion.PUNTOS) seccionPuntos(g, wx + 10, y, ww - 20, abajo - y, mx, my);
        else seccionComandos(g, wx + 10, y, ww - 20, abajo - y, mx, my);

        pie(g);
        // La ayuda del botón señalado va al final, encima de lo demás.
        if (tooltip != null) ayuda(g, tooltip, mx, my);
        // After terminar, the frame corner, drag handle and tab help are drawn back in real
        // coordinates with the real mouse position.
        Lienzo.terminar(g);
        Marco.marcaEsquina(g, field_22793, field_22789, field_22790, rx, ry, rw, rh);
        PestanasMod.dibujarAsa(g, field_22793, rx, ry, rw, rh, realX, realY);
        // Ayuda de las pestañas al final, encima de todo.
        PestanasMod.textoAyuda(g, field_22793, realX, realY);
    }

    private void cabecera(class_332 g, int mx, int my) {
        Marco.cabecera(g, this.field_22793, wx, wy, ww, CAB_H + 1, switch (seccion) {
            case ANUNCIOS -> "Clan · Anuncios";
            case MISIONES -> "Clan · Misiones";
            case PUNTOS -> "Clan · Puntos del clan";
            case COMANDOS -> "Clan · Comandos";
        });
        // Botones a la derecha: cerrar, recargar y tamaño de texto.
        int s = 18;
        // Buttons go right to left, each 18 pixels square with a 4-pixel gap. With wx=100 and
        // ww=400, close sits at x 476, refresh at 454, A+ at 432 and A- at 410.
        int bx = wx + ww - 6 - s;
        int by = wy + (CAB_H - s) / 2;
        botonCuadrado(g, bx, by, s, "✕", true, mx, my, "Cerrar (Esc)", this::method_25419);
        bx -= s + 4;
        botonCuadrado(g, bx, by, s, "↻", true, mx, my, "Actualizar (R)", this::actualizar);
        bx -= s + 4;
        // Lienzo.puedeCambiar greys out a text-size button when that step is not possible; the
        // help text of both size buttons also comes from Lienzo.
        botonCuadrado(g, bx, by, s, "A+", Lienzo.puedeCambiar(1), mx, my, Lienzo.ayudaTamano(1), () -> Lienzo.cambiarTamano(1));
        bx -= s + 4;
        botonCuadrado(g, bx, by, s, "A-", Lienzo.puedeCambiar(-1), mx, my, Lienzo.ayudaTamano(-1), () -> Lienzo.cambiarTamano(-1));
    }

    /** Cuántos anuncios siguen activos. */
    private int activos() {
        int n = 0;
        for (boolean b : activos) if (b) n++;
        return n;
    }

    /** Arriba, cómo llegan los anuncios nuevos; debajo, la lista con VER en cada uno. */
    private void seccionAnuncios(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // Config.anunciosPantalla picks both the caption and what the toggle offers. The toggle
        // passes the current mode to Anuncios.ignorar, where the actual change is made.
        boolean grandes = Config.anunciosPantalla();
        String etq = grandes ? "Al llegar: a pantalla completa" : "Al llegar: en el chat (urgentes, en grande)";
        String accion = grandes ? "IGNORAR" : "PANTALLA COMPLETA";
        int aw = field_22793.method_1727(accion) + 16;
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, etq, w - aw - 16), x, y + 5,
                grandes ? Tema.TEXTO_3 : Tema.AMARILLO);
        // aw is the label width plus 16. The caption on the left is cut to what remains, w - aw -
        // 16.
        int ax = x + w - aw - 10;
        boolean encimaA = sobre(mx, my, ax, y, aw, 16);
        Pintor.rect(g, ax, y, aw, 16, Tema.fondo(encimaA ? 0xFF242424 : 0xFF1A1A1A));
        Pintor.borde(g, ax, y, aw, 16, encimaA ? Tema.AMARILLO : Tema.LINEA_2);
        Pintor.textoCentro(g, field_22793, accion, ax + aw / 2, y + 4, encimaA ? Tema.AMARILLO : Tema.TEXTO_2);
        // Added directly instead of through zona because the toggle sits above the list and
        // outside its clip; the tooltip check below repeats the same hit test.
        zonas.add(new Zona(ax, y, aw, 16, () -> { sonar(); Anuncios.ignorar(grandes); }));
        if (sobre(mx, my, ax, y, aw, 16)) {
            tooltip = grandes
                    ? "Que lleguen al chat con [VER] en vez de a pantalla completa (los urgentes, sí en grande)"
                    : "Que vuelvan a salir a pantalla completa";
        }
        y += 22;
        h -= 22;

        if (anuncios == null) {
            mensaje(g, x, y, w, errorAnuncios != null ? errorAnuncios : "Cargando los anuncios…", errorAnuncios != null);
            return;
        }
        if (anuncios.isEmpty()) {
            mensaje(g, x, y, w, "No hay anuncios del clan en los últimos 30 días. Cuando el staff mande uno, te saldrá a pantalla completa y quedará aquí.", false);
            return;
        }

        // From here, drawing is clipped to the list area, and scroll[0] is bounded by the height
        // measured last frame.
        empezarLista(g, 0, x, y, w, h);
        // Rows start 2 pixels below the top and move up by the scroll offset. Each row takes 44
        // pixels, of which the card uses 40.
        int cy = y + 2 - (int) scroll[0];
        int alto = 44;
        for (int i = 0; i < anuncios.size(); i++) {
            Anuncios.Anuncio a = anuncios.get(i);
            boolean activo = activos.get(i);
            // Only cards that overlap the visible band are drawn and get a zone, but cy still
            // advances for every card so the measured height covers the whole list.
            if (cy + alto > y && cy < y + h) {
                // La franja de la izquierda va en el color del estilo.
                int c = switch (a.estilo()) {
                    case "evento" -> Tema.AMARILLO;
                    case "urgente" -> 0xFFFF4040;
                    default -> Tema.ROJO;
                };
                // The card leaves 10 pixels on the right for the scroll area. VER sits inside the
                // card, and the text column ends 8 pixels before it.
                int lw = w - 10;
                boolean encima = sobre(mx, my, x, cy, lw, alto - 4);
                Pintor.rect(g, x, cy, lw, alto - 4, encima ? Tema.PANEL_3 : Tema.PANEL_2);
                Pintor.borde(g, x, cy, lw, alto - 4, encima ? Tema.AMARILLO : Tema.LINEA);
                Pintor.rect(g, x, cy, 3, alto - 4, c);

                int tx = x + 10;
                String vb = "VER";
                int bw = field_22793.method_1727(vb) + 18;
                int bxv = x + lw - bw - 8;
                int tw = bxv - 8 - tx;
                // The title is bold. For an active announcement, 50 more pixels are cut off to
                // leave room for the AHORA badge, which is placed after the title's actual drawn
                // width.
                class_2561 titulo = class_2561.method_43470(Pintor.recortar(field_22793, a.titulo(),
                        tw - (activo ? 50 : 0))).method_27692(class_124.field_1067);
                g.method_51439(field_22793, titulo, tx, cy + 5, Tema.TEXTO, false);
                if (activo) {
                    int ahx = tx + field_22793.method_27525(titulo) + 6;
                    Pintor.rect(g, ahx - 2, cy + 4, field_22793.method_1727("AHORA") + 4, 10, 0x263DDC84);
                    Pintor.texto(g, field_22793, "AHORA", ahx, cy + 5, 0xFF3DDC84);
                }
                String sub = fechas.get(i) + (a.imagen() != null ? " · con imagen" : "");
                Pintor.texto(g, field_22793, Pintor.recortar(field_22793, sub, tw), tx, cy + 16, Tema.TEXTO_3);
                String linea = a.texto().replace('\n', ' ');
                Pintor.texto(g, field_22793, Pintor.recortar(field_22793, linea.isEmpty() ? "(solo imagen)" : linea, tw),
                        tx, cy + 27, Tema.TEXTO_2);

                boolean encimaB = sobre(mx, my, bxv, cy + 10, bw, 18);
                Pintor.rect(g, bxv, cy + 10, bw, 18, encimaB ? Tema.ROJO_VIVO : Tema.principal(0xFFC81E1E));
                Pintor.textoCentro(g, field_22793, vb, bxv + bw / 2, cy + 15, Tema.sobre(Tema.ROJO));
                // One zone covers the whole card, VER included, so a click anywhere on it opens
                // the announcement through Anuncios.ver.
                zona(x, cy, lw, alto - 4, () -> { sonar(); Anuncios.ver(a, this); });
            }
            cy += alto;
        }
        // The height passed back does not depend on scroll. For 3 announcements cy ends at y + 2 +
        // 132 - scroll, which gives 134.
        terminarLista(g, 0, cy + (int) scroll[0] - y);
    }

    /** Recarga lo de esta pantalla. */
    private void actualizar() {
        // Reloads this screen's three lists and the clan's shared commands. The new points request
        // also supersedes any pending one through its sequence number.
        cargarAnuncios(); cargarPuntos(); cargarMisiones();
        net.meltevia.farmers.Atajos.cargarClan(() -> {});
    }

    // ---- comandos -------------------------------------------------------------------------

    private void seccionComandos(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // Loads the clan commands the first time the section is drawn, if they have neither loaded
        // nor started loading.
        if (!net.meltevia.farmers.Atajos.clanLeido() && !net.meltevia.farmers.Atajos.cargandoClan()) {
            net.meltevia.farmers.Atajos.cargarClan(() -> {});
        }
        // La lista se lleva algo más de la mitad del ancho.
        int lw = Math.max(160, (w - 12) * 55 / 100);
        // Example: w = 400 gives 388*55/100 = 213 for the list, and the panel then gets 400 - 213
        // - 12 = 175. For w of 302 or less, the 160 minimum takes over.
        listaComandos(g, x, y, lw, h, mx, my);
        int px = x + lw + 12;
        panelComando(g, px, y, w - lw - 12, h, mx, my);
    }

    /** La lista, con su propio scroll: los tuyos y luego los del clan. */
    private void listaComandos(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // Uses scroll slot 2; the headers and notes scroll together with the cards.
        empezarLista(g, 2, x, y, w, h);
        int cy = y - (int) scroll[2];
        int lw = w - 8;

        // Section headers are drawn with no visibility test; the clip opened above hides them once
        // they are scrolled away.
        Pintor.texto(g, field_22793, "TUS COMANDOS · " + net.meltevia.farmers.Atajos.mios().size(), x + 2, cy + 5, Tema.TEXTO_3);
        String nuevo = "+ NUEVO";
        int nw = field_22793.method_1727(nuevo) + 14;
        // + NUEVO is disabled while Atajos.lleno() reports the limit reached, and a disabled
        // botonTexto adds no zone.
        botonTexto(g, x + lw - nw, cy, nw, 16, nuevo, false,
                !net.meltevia.farmers.Atajos.lleno(), mx, my, () -> elegirComando("nuevo"));
        cy += 20;
        if (net.meltevia.farmers.Atajos.mios().isEmpty()) cy += notaLista(g, x, cy, lw,
                "Aún no tienes ninguno. Pulsa + NUEVO y guarda los que más usas: /home, /warp clan, /pc…");
        for (net.meltevia.farmers.Atajos.Atajo a : net.meltevia.farmers.Atajos.mios()) {
            // tarjetaComando returns the next y, always 36 below the y it was given, whether or
            // not it drew anything.
            cy = tarjetaComando(g, a, x, cy, lw, y, h, mx, my);
        }

        cy += 8;
        Pintor.texto(g, field_22793, "DEL CLAN · " + net.meltevia.farmers.Atajos.delClan().size(), x + 2, cy + 5, Tema.TEXTO_3);
        cy += 20;
        if (net.meltevia.farmers.Atajos.delClan().isEmpty()) {
            String t = net.meltevia.farmers.Atajos.cargandoClan() ? "Cargando los del clan…"
                    : net.meltevia.farmers.Atajos.errorClan() != null ? net.meltevia.farmers.Atajos.errorClan()
                    : "El staff aún no ha puesto ninguno (en la web: Panel staff → Comandos del clan).";
            cy += notaLista(g, x, cy, lw, t);
        }
        for (net.meltevia.farmers.Atajos.Atajo a : net.meltevia.farmers.Atajos.delClan()) {
            cy = tarjetaComando(g, a, x, cy, lw, y, h, mx, my);
        }
        // The measured height runs from the first header to after the last card and does not
        // depend on scroll.
        terminarLista(g, 2, cy + (int) scroll[2] - y);
    }

    /**
     * Wraps at w - 16, with 10 pixels per line plus 10 of padding. Two lines give a 30-pixel note,
     * and the caller moves down 34.
     */
    private int notaLista(class_332 g, int x, int y, int w, String t) {
        List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(t), w - 16);
        int alto = ls.size() * 10 + 10;
        Marco.redondo(g, x, y, x + w, y + alto, 0x38000000);
        for (int i = 0; i < ls.size(); i++) g.method_51430(field_22793, ls.get(i), x + 8, y + 5 + i * 10, Tema.TEXTO_3, false);
        return alto + 4;
    }

    /** Una tarjeta de la lista: el nombre, la pista de lo que hace y USAR. Clic = elegirlo. */
    private int tarjetaComando(class_332 g, net.meltevia.farmers.Atajos.Atajo a,
                               int x, int y, int w, int arriba, int alto, int mx, int my) {
        // Each card is 32 pixels tall and is drawn only if part of it lies between arriba and
        // arriba + alto.
        int ch = 32;
        if (y + ch > arriba && y < arriba + alto) {
            boolean sel = a.id().equals(cmdSel);
            boolean encima = sobre(mx, my, x, y, w, ch);
            Marco.redondo(g, x, y, x + w, y + ch, sel ? Marco.ORO : encima ? Marco.BORDE : 0x30ffffff);
            Marco.redondo(g, x + 1, y + 1, x + w - 1, y + ch - 1,
                    sel ? Marco.PESTANA_ENCIMA : encima ? 0xE01A1714 : 0xD0100D0C);

            String usar = "USAR";
            int bw = field_22793.method_1727(usar) + 14;
            // From the right edge: the USAR button, then an optional "Tecla n" chip. derecha
            // tracks where the name and subtitle must stop.
            int bx = x + w - bw - 6;
            int tecla = net.meltevia.farmers.Atajos.tecla(a.id());
            int derecha = bx - 6;
            if (tecla > 0) {
                String t = "Tecla " + tecla;
                int tw = field_22793.method_1727(t) + 8;
                derecha -= tw;
                Marco.redondo(g, derecha, y + 10, derecha + tw, y + 22, 0x40000000);
                Pintor.texto(g, field_22793, t, derecha + 4, y + 12, Marco.ORO);
                derecha -= 6;
            }

            int tx = x + 8;
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, a.nombre(), derecha - tx), tx, y + 6,
                    sel ? Marco.TITULO : Tema.TEXTO);
            // Sin descripción, se enseña lo que manda.
            String sub = a.descripcion().isEmpty() ? String.join("  ›  ", a.lineas()) : a.descripcion();
            // With no description, the subtitle joins all the command lines with "  ›  ", cut to
            // the same width as the name.
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, sub, derecha - tx), tx, y + 18, Tema.TEXTO_3);

            // The selection zone stops 2 pixels before USAR, so the card zone and the USAR zone do
            // not overlap.
            zona(x, y, bx - x - 2, ch, () -> { sonar(); elegirComando(a.id()); });
            botonTexto(g, bx, y + 8, bw, 16, usar, true, true, mx, my, () -> usarComando(a));
            if (sobre(mx, my, bx, y + 8, bw, 16)) tooltip = String.join("  ›  ", a.lineas());
        }
        // Leaves a 4-pixel gap between cards.
        return y + ch + 4;
    }

    /** Cierra la pantalla y manda el comando. */
    private void usarComando(net.meltevia.farmers.Atajos.Atajo a) {
        // The screen closes before the command is sent.
        method_25419();
        net.meltevia.farmers.Atajos.usar(a);
    }

    /**
     * Elige un comando para el panel de la derecha: carga los tuyos en las cajas, o las deja
     * en blanco si es nuevo o del clan.
     */
    private void elegirComando(String id) {
        // Any change of selection also disarms delete and clears the panel notice.
        cmdSel = id;
        cmdConfirmarBorrar = false;
        cmdAviso = null;
        net.meltevia.farmers.Atajos.Atajo a = "nuevo".equals(id) ? null : net.meltevia.farmers.Atajos.buscar(id);
        // The boxes are filled only for one's own commands. For a clan command, "nuevo" or an id
        // that buscar does not find, they are emptied.
        cmdNombre.method_1852(a != null && !a.delClan() ? a.nombre() : "");
        cmdNombre.method_1870(false);
        for (int i = 0; i < cmdLineas.length; i++) {
            cmdLineas[i].method_1852(a != null && !a.delClan() && i < a.lineas().size() ? a.lineas().get(i) : "");
            cmdLineas[i].method_1870(false);
        }
        // Focus back to the name field if new
        method_25395(null);
        if ("nuevo".equals(id)) method_25395(cmdNombre);
    }

    /**
     * Uses a different clock from avisarMision; avisoPanel compares against this same clock, so
     * the notice lasts five seconds.
     */
    private void avisoComando(String t, boolean bueno) {
        cmdAviso = t; cmdAvisoBueno = bueno; cmdAvisoHasta = class_156.method_658() + 5_000L;
    }

    /** El panel de la derecha: el comando elegido, el formulario o la explicación. */
    private void panelComando(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // The background spans x..x+w; cx and cw leave an 8-pixel inner margin.
        Marco.redondo(g, x, y, x + w, y + h, 0x38000000);
        int cx = x + 8, cw = w - 16, ty = y + 8;

        net.meltevia.farmers.Atajos.Atajo a = cmdSel == null || "nuevo".equals(cmdSel)
                ? null : net.meltevia.farmers.Atajos.buscar(cmdSel);
        // A selection that Atajos.buscar no longer finds is reset here, so the help text replaces
        // the form.
        if (cmdSel == null || (a == null && !"nuevo".equals(cmdSel))) {
            cmdSel = null;
            Pintor.texto(g, field_22793, "COMANDOS RÁPIDOS", cx, ty, Tema.TEXTO_3);
            ty += 16;
            String sobre = "Guarda los comandos que más usas y lánzalos con USAR o con una tecla, sin escribirlos.";
            ty = parrafoClan(g, sobre, cx, ty, cw, Tema.TEXTO_2) + 6;
            String varios = "Cada uno puede mandar varios seguidos (por ejemplo /warp clan y luego un mensaje al chat).";
            ty = parrafoClan(g, varios, cx, ty, cw, Tema.TEXTO_3) + 6;
            String teclas = "Teclas rápidas: Opciones → Controles → MelteVia → «Comando rápido 1…5». Luego elige aquí qué comando va en cada una.";
            ty = parrafoClan(g, teclas, cx, ty, cw, Tema.TEXTO_3) + 6;
            parrafoClan(g, "Los del clan los pone el staff en la web; puedes usarlos tal cual o copiarlos a los tuyos para cambiarlos.", cx, ty, cw, Tema.TEXTO_3);
            return;
        }

        // Clan commands are read-only here: no boxes are shown, only the lines, the key selector,
        // USAR and COPIAR.
        if (a != null && a.delClan()) {
            // Del clan: se ve entero y se usa. Para cambiarlo se copia a los tuyos.
            Pintor.texto(g, field_22793, "DEL CLAN", cx, ty, Tema.TEXTO_3);
            ty += 14;
            ty = parrafoClan(g, a.nombre(), cx, ty, cw, Marco.TITULO) + 2;
            if (!a.descripcion().isEmpty()) ty = parrafoClan(g, a.descripcion(), cx, ty, cw, Tema.TEXTO_2) + 2;
            ty += 4;
            for (String l : a.lineas()) {
                Pintor.texto(g, field_22793, Pintor.recortar(field_22793, "› " + l, cw), cx, ty, Tema.TEXTO);
                ty += 11;
            }
            ty = selectorTecla(g, a, cx, ty + 8, cw, mx, my);
            int bh = 16, abajo = y + h - 8;
            botonTexto(g, cx, abajo - bh, cw, bh, "USAR", true, true, mx, my, () -> usarComando(a));
            // Copying saves a new own command with the same name and lines (the description is not
            // passed). When guardarMio returns an id, that command is selected so it opens in the
            // form.
            botonTexto(g, cx, abajo - bh * 2 - 4, cw, bh, "COPIAR A LOS MÍOS", false,
                    !net.meltevia.farmers.Atajos.lleno(), mx, my, () -> {
                        String id = net.meltevia.farmers.Atajos.guardarMio(null, a.nombre(), a.lineas());
                        if (id != null) { elegirComando(id); avisoComando("Copiado: ya es tuyo y lo puedes cambiar.", true); }
                    });
            avisoPanel(g, cx, abajo - bh * 2 - 18, cw);
            return;
        }

        // For an own or new command: the name box, then the five line boxes stacked 18 pixels
        // apart (15 tall plus 3).
        Pintor.texto(g, field_22793, a == null ? "NUEVO COMANDO" : "TU COMANDO", cx, ty, Tema.TEXTO_3);
        ty += 14;
        ty = campoClan(g, cmdNombre, "NOMBRE", cx, ty, cw, mx, my);
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, "COMANDOS · uno por línea, se mandan en orden", cw), cx, ty, Tema.TEXTO_3); ty += 11;
        for (class_342 b : cmdLineas) ty = cajaClan(g, b, cx, ty, cw, mx, my) + 3;
        // Sin guardar aún no hay selector: el texto lo explica.
        if (a != null) ty = selectorTecla(g, a, cx, ty + 4, cw, mx, my);
        else { String t = "Guárdalo para ponerle una tecla rápida."; ty = parrafoClan(g, t, cx, ty + 4, cw, Tema.TEXTO_3); }

        int bh = 16, abajo = y + h - 8;
        // GUARDAR takes half the width minus the 4-pixel gap and the right button takes the rest,
        // so an odd pixel goes to the right. With cw=159: bw=77 and the right button is 78.
        int bw = (cw - 4) / 2;
        botonTexto(g, cx, abajo - bh, bw, bh, "GUARDAR", true, true, mx, my, this::guardarComando);
        if (a != null) {
            // Delete takes two clicks. The first arms it for 3000 ms and swaps the label for
            // Boton.confirmar's text; a second click inside that window deletes the command and
            // clears the selection.
            boolean seguro = cmdConfirmarBorrar && class_156.method_658() < cmdConfirmarHasta;
            botonTexto(g, cx + bw + 4, abajo - bh, cw - bw - 4, bh,
                    seguro ? Boton.confirmar(field_22793, cw - bw - 4) : "Borrar", false, true, mx, my, () -> {
                        if (cmdConfirmarBorrar && class_156.method_658() < cmdConfirmarHasta) {
                            net.meltevia.farmers.Atajos.borrarMio(a.id()); elegirComando(null);
                            avisoComando("Borrado.", true);
                        } else { cmdConfirmarBorrar = true; cmdConfirmarHasta = class_156.method_658() + 3_000L; }
                    });
            botonTexto(g, cx, abajo - bh * 2 - 4, cw, bh, "USAR", false, true, mx, my, () -> usarComando(a));
        } else {
            // Nuevo: sin borrar, sólo cancelar el formulario.
            botonTexto(g, cx + bw + 4, abajo - bh, cw - bw - 4, bh, "CANCELAR", false, true, mx, my,
                    () -> elegirComando(null));
        }
        avisoPanel(g, cx, abajo - bh * 2 - 18, cw);
    }

    /** El aviso del panel (si lo hay): éxito o lo que ha fallado. */
    private void avisoPanel(class_332 g, int x, int y, int w) {
        if (cmdAviso != null && class_156.method_658() < cmdAvisoHasta) {
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, cmdAviso, w), x, y,
                    cmdAvisoBueno ? 0xFF3DDC84 : Tema.ROJO_VIVO);
        }
    }

    /**
     * Lines are trimmed and blank ones dropped, so filling only the first and third boxes saves a
     * two-line command in that order.
     */
    private void guardarComando() {
        List<String> ls = new ArrayList<>();
        for (class_342 b : cmdLineas) {
            String t = b.method_1882().trim();
            if (!t.isBlank()) ls.add(t);
        }
        String error = net.meltevia.farmers.Atajos.comprobar(cmdNombre.method_1882().trim(), ls);
        if (error != null) { avisoComando(error, false); return; }
        // "nuevo" maps to a null id, which asks guardarMio for a new entry; otherwise the selected
        // id is passed along.
        String id = net.meltevia.farmers.Atajos.guardarMio(
                "nuevo".equals(cmdSel) ? null : cmdSel, cmdNombre.method_1882().trim(), ls);
        // A null id here is read as the command limit having been reached.
        if (id == null) { avisoComando("Ya tienes el máximo de comandos: borra alguno.", false); return; }
        sonar();
        // Selecting the returned id reloads the boxes from the stored command, so the form shows
        // the saved form of the text, trimmed and with blank lines removed.
        elegirComando(id);
        avisoComando("Guardado. Úsalo con USAR o ponle una tecla rápida.", true);
    }

    /** Los botones 0–5 para elegir la tecla rápida del comando (0 = sin tecla). */
    private int selectorTecla(class_332 g, net.meltevia.farmers.Atajos.Atajo a,
                              int x, int y, int w, int mx, int my) {
        // Returns the y below the explanation so the caller can stack more content.
        Pintor.texto(g, field_22793, "TECLA RÁPIDA", x, y, Tema.TEXTO_3);
        y += 11;
        int actual = net.meltevia.farmers.Atajos.tecla(a.id());
        // Six buttons with 3-pixel gaps need 6*bs + 15 pixels, and bs is capped at 18. With w =
        // 100: 85/6 = 14, so the row spans 99 pixels.
        int bs = Math.min(18, (w - 15) / 6);
        for (int n = 0; n <= 5; n++) {
            int bx = x + n * (bs + 3);
            boolean act = actual == n;
            boolean encima = sobre(mx, my, bx, y, bs, 16);
            Marco.redondo(g, bx, y, bx + bs, y + 16, act ? Marco.ORO : encima ? Marco.BORDE : 0x30ffffff);
            Marco.redondo(g, bx + 1, y + 1, bx + bs - 1, y + 15, act ? Marco.PESTANA_ENCIMA : 0xCC000000);
            Pintor.textoCentro(g, field_22793, n == 0 ? "—" : String.valueOf(n), bx + bs / 2, y + 4,
                    act ? Marco.ORO : encima ? Tema.TEXTO : Tema.TEXTO_2);
            int fn = n;
            zona(bx, y, bs, 16, () -> { sonar(); net.meltevia.farmers.Atajos.ponerTecla(a.id(), fn); });
            if (encima && n > 0) tooltip = "Comando rápido " + n + ": " + net.meltevia.farmers.Atajos.nombreTecla(n);
        }
        y += 20;
        // Three cases: slot 0 means no key. A slot whose key name from Atajos is "sin tecla" has
        // no binding yet, and the text points to the controls menu. Otherwise the bound key is
        // named, in gold.
        String t = actual == 0 ? "Sin tecla rápida"
                : "sin tecla".equals(net.meltevia.farmers.Atajos.nombreTecla(actual))
                ? "Rápido " + actual + ": ponle tecla en Opciones → Controles → MelteVia"
                : "Se lanza con la tecla " + net.meltevia.farmers.Atajos.nombreTecla(actual);
        return parrafoClan(g, t, x, y, w, actual > 0 && !"sin tecla".equals(net.meltevia.farmers.Atajos.nombreTecla(actual))
                ? Marco.ORO : Tema.TEXTO_3);
    }

    /** Etiqueta chica encima de una caja. */
    private int campoClan(class_332 g, class_342 b, String etiqueta,
                          int x, int y, int w, int mx, int my) {
        Pintor.texto(g, field_22793, etiqueta, x, y, Tema.TEXTO_3);
        return cajaClan(g, b, x, y + 11, w, mx, my) + 6;
    }

    /** Una caja del panel: el marco lo pinta Marco.caja y la caja va dentro. */
    private int cajaClan(class_332 g, class_342 b, int x, int y, int w, int mx, int my) {
        int bh = 15;
        // Called each frame for every visible box. It reads focus before painting so the frame
        // shows it, moves the box 4 pixels inside that frame, shows it and paints it.
        Marco.caja(g, x, y, w, bh, b.method_25370());
        b.method_46421(x + 4);
        b.method_46419(y + 4);
        b.method_25358(w - 8);
        b.method_1862(true);
        b.method_25394(g, mx, my, 0);
        // Clic en el campo = foco.
        zona(x, y, w, bh, () -> method_25395(b));
        return y + bh;
    }

    /**
     * Wraps to w, advancing 10 pixels per line, and returns the y after the last line.
     */
    private int parrafoClan(class_332 g, String t, int x, int y, int w, int color) {
        for (class_5481 l : field_22793.method_1728(class_2561.method_43470(t), w)) {
            g.method_51430(field_22793, l, x, y, color, false);
            y += 10;
        }
        return y;
    }

    /** Un botón con texto con el estilo de la casa. */
    private void botonTexto(class_332 g, int x, int y, int w, int h, String t,
                            boolean rojo, boolean activo, int mx, int my, Runnable accion) {
        // Hover is suppressed on disabled buttons. Their zone is added only when enabled, so a
        // click on a disabled button reaches whatever zone lies underneath.
        boolean enc = activo && sobre(mx, my, x, y, w, h);
        Boton.pintar(g, field_22793, x, y, w, h, t, rojo ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO,
                activo, Boton.hover(x, y, w, enc), false);
        // Goes through zona, so inside a list the clickable part is clipped to the visible band.
        if (activo) zona(x, y, w, h, () -> { sonar(); accion.run(); });
    }

    /** La caja con el foco, si la hay (para Esc, Enter y Tab). */
    private class_342 cajaConFoco() {
        // Checks the name box first, then the lines. The result routes keys and typed characters
        // to that box instead of the screen.
        if (cmdNombre != null && cmdNombre.method_25370()) return cmdNombre;
        for (class_342 b : cmdLineas) {
            if (b != null && b.method_25370()) return b;
        }
        return null;
    }

    /**
     * Checked in order: nothing loaded; loaded but with no "yo" (explained as points not yet
     * counted); then the full layout.
     */
    private void seccionPuntos(class_332 g, int x, int y, int w, int h, int mx, int my) {
        if (puntos == null) { mensaje(g, x, y, w, errorPuntos != null ? errorPuntos : "Cargando los puntos…", errorPuntos != null); return; }

        JsonObject yo = objeto(puntos, "yo");
        if (yo == null) {
            mensaje(g, x, y, w, "La web aún no cuenta los puntos del clan: falta que un admin pulse «Actualizar base de datos» en el Panel staff.", false);
            return;
        }

        // Con selector hay una fila más arriba; sin él, el contenido sube.
        if (objeto(puntos, "periodo") != null) {
            // barraPeriodos reports its height (20 or 44), and the rest of the section moves down
            // by that plus 6.
            int alto = barraPeriodos(g, x, y, w, mx, my);
            y += alto + 6;
            h -= alto + 6;
        }

        // Con sitio, tu tarjeta al lado de la tabla; si no, encima.
        boolean dos = w >= 420;
        // In two columns the card width is 38% of w, clamped to 170..230: w = 500 gives 190, and w
        // = 700 gives 266, clamped to 230.
        int lw = dos ? Math.max(170, Math.min(230, w * 38 / 100)) : w;
        int ly = tusPuntos(g, x, y, lw, yo);
        if (dos) {
            comoSeGanan(g, x, ly + 6, lw, (y + h) - (ly + 6));
            // The table takes the remaining width after a 10-pixel gap. In one column it starts
            // under the card, and its height shrinks by what the card used.
            tabla(g, x + lw + 10, y, w - lw - 10, h, mx, my);
        } else {
            tabla(g, x, ly + 6, w, h - (ly + 6 - y), mx, my);
        }
    }

    // ---- selector de periodo ----------------------------------------------------------------

    /** El periodo que viene pintado; puede ser uno viejo si aún no ha llegado la respuesta. */
    private JsonObject periodoVisto() {
        // The period object the server returned; while a request is pending it can lag behind
        // periodo and atras.
        return puntos == null ? null : objeto(puntos, "periodo");
    }

    /** Si lo que se ve es el total. */
    private boolean vistaTotal() {
        JsonObject p = periodoVisto();
        // Also true when nothing is loaded or the reply has no key, so the total layout is the
        // fallback.
        return p == null || !p.has("clave") || "total".equals(p.get("clave").getAsString());
    }

    /** Si lo que se ve es ya el periodo elegido y no uno anterior. */
    private boolean alDia() {
        JsonObject p = periodoVisto();
        // True when there is no period object, so the controls are not blocked when the server
        // sends none. Otherwise both the key and the number of steps back must match the last
        // request.
        return p == null
                || (p.has("clave") && periodo.clave.equals(p.get("clave").getAsString())
                && num(p, "atras") == atras);
    }

    /**
     * Picking the same period does nothing. A new one always starts at the current stage and at
     * the top of the table.
     */
    private void elegirPeriodo(Periodo p) {
        if (periodo == p) return;
        periodo = p;
        atras = 0;
        scroll[1] = 0;
        sonar();
        cargarPuntos();
    }

    /**
     * dir +1 goes one stage further into the past and -1 back toward the present; the ← key and
     * the left arrow use +1.
     */
    private void moverPeriodo(int dir) {
        if (periodo == Periodo.TOTAL || !puedeMover(dir)) return;
        atras += dir;
        scroll[1] = 0;
        sonar();
        cargarPuntos();
    }

    /** Si tiene sentido mover la vista y lo pintado ya corresponde al periodo elegido. */
    private boolean puedeMover(int dir) {
        // Blocked while the shown data belongs to an older request, so repeated clicks cannot
        // stack steps before the reply arrives.
        if (periodo == Periodo.TOTAL || !alDia()) return false;
        if (dir < 0) return atras > 0;
        JsonObject p = periodoVisto();
        // Going further back depends on the server's "anterior" flag; going forward only requires
        // not being at the present stage.
        return p != null && p.has("anterior") && p.get("anterior").getAsBoolean();
    }

    /**
     * Las cuatro pestañas del periodo y, al lado o debajo si no cabe, las flechas con el
     * rango. Devuelve el alto que ocupa.
     */
    private int barraPeriodos(class_332 g, int x, int y, int w, int mx, int my) {
        // Tab widths come from their labels. cx += bw - 1 makes neighbouring tabs share a border
        // pixel.
        int h = 20;
        int cx = x;
        for (Periodo p : Periodo.values()) {
            int bw = field_22793.method_1727(p.etiqueta) + 16;
            boolean act = periodo == p;
            boolean encima = sobre(mx, my, cx, y, bw, h);
            Pintor.rect(g, cx, y, bw, h, act ? Tema.principal(0xFF2A0D0D) : Tema.fondo(encima ? 0xFF1D1D1D : 0xFF141414));
            Pintor.borde(g, cx, y, bw, h, act ? Tema.ROJO : encima ? Tema.AMARILLO : Tema.LINEA_2);
            Pintor.textoCentro(g, field_22793, p.etiqueta, cx + bw / 2, y + 6,
                    act ? Tema.TEXTO : encima ? Tema.TEXTO_2 : Tema.TEXTO_3);
            zonas.add(new Zona(cx, y, bw, h, () -> elegirPeriodo(p)));
            cx += bw - 1;
        }

        // Sin sitio al lado, el rango baja a su propia línea.
        int nx = cx + 10, ny = y, nw = (x + w) - nx;
        // Example: with x=10, w=300 and tabs ending at 250, nx=260 leaves 50 < 170, so the range
        // drops to its own line at y+24 and takes the full width.
        if (nw < 170) { nx = x; ny = y + h + 4; nw = w; }

        // Atrás, rango, adelante. En TOTAL no hay nada que mover.
        JsonObject p = periodoVisto();
        String nombre = !alDia()
                ? (errorPuntos != null && !cargandoPuntos ? "No se pudo cargar · R para reintentar" : "Cargando…")
                : (p != null && p.has("nombre") ? p.get("nombre").getAsString() : "");
        if (periodo == Periodo.TOTAL) {
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, nombre, nw), nx, ny + 6, Tema.TEXTO_3);
        } else {
            int fw = 20;
            // The left arrow steps back (dir 1) and the right one forward (dir -1), matching the ←
            // and → keys.
            flecha(g, nx, ny, fw, h, 1, mx, my, "Anterior (←)");
            flecha(g, nx + nw - fw, ny, fw, h, -1, mx, my, "Siguiente (→)");
            Pintor.rect(g, nx + fw + 2, ny, nw - 2 * fw - 4, h, Tema.PANEL_2);
            Pintor.textoCentro(g, field_22793, Pintor.recortar(field_22793, nombre, nw - 2 * fw - 12),
                    nx + nw / 2, ny + 6, alDia() ? Tema.TEXTO : Tema.TEXTO_3);
        }
        // The height is 20 when the range fits beside the tabs and 44 when it drops below them.
        return ny + h - y;
    }

    private void flecha(class_332 g, int x, int y, int w, int h,
                        int dir, int mx, int my, String ayuda) {
        // Disabled arrows still get a zone, but moverPeriodo checks puedeMover again, so clicking
        // one does nothing.
        boolean activa = puedeMover(dir);
        boolean encima = activa && sobre(mx, my, x, y, w, h);
        Pintor.rect(g, x, y, w, h, Tema.fondo(encima ? 0xFF242424 : 0xFF1A1A1A));
        Pintor.borde(g, x, y, w, h, encima ? Tema.AMARILLO : Tema.LINEA_2);
        // Triangulito a píxel: indica hacia dónde se va (dir>0 atrás, dir<0 adelante).
        int c = !activa ? Tema.LINEA_2 : encima ? Tema.AMARILLO : Tema.TEXTO_2;
        int cx = x + w / 2, cy = y + h / 2;
        // Draws four one-pixel columns of heights 1, 3, 5 and 7. For dir > 0 the 1-pixel tip is at
        // cx-2 and the base at cx+1, pointing left; for dir < 0 they are mirrored and point right.
        for (int i = 0; i < 4; i++) {
            Pintor.rect(g, dir > 0 ? cx - 2 + i : cx + 1 - i, cy - i, 1, 2 * i + 1, c);
        }
        if (encima) tooltip = ayuda;
        zonas.add(new Zona(x, y, w, h, () -> moverPeriodo(dir)));
    }

    /** Tu tarjeta y los números. Vuelve la coordenada Y donde acabó. */
    private int tusPuntos(class_332 g, int x, int y, int w, JsonObject yo) {
        int h = 66;
        boolean total = vistaTotal();
        // Con periodo, tus números salen de yo.periodo; si no, del total.
        JsonObject per = periodoVisto();
        // With a period object and a "yo.periodo" block, rank and points come from that block and
        // the player count from the period. Otherwise they come from the totals in "yo" and the
        // size of "jugadores".
        JsonObject mio = per != null ? objeto(yo, "periodo") : null;
        Integer puesto;
        int cuantos, numero;
        if (mio != null) {
            puesto = mio.has("puesto") && !mio.get("puesto").isJsonNull() ? mio.get("puesto").getAsInt() : null;
            cuantos = num(per, "jugadores");
            numero = num(mio, "puntos");
        } else {
            puesto = yo.has("puesto") && !yo.get("puesto").isJsonNull() ? yo.get("puesto").getAsInt() : null;
            cuantos = puntos.has("jugadores") && puntos.get("jugadores").isJsonArray()
                    ? puntos.getAsJsonArray("jugadores").size() : 0;
            numero = num(yo, "total");
        }
        // The heading word depends on the period key returned and on whether it is the current
        // stage; for example, clave "mes" with atras 2 reads ESE MES.
        String cuando = switch (per == null ? "total" : per.has("clave") ? per.get("clave").getAsString() : "total") {
            case "semana" -> num(per, "atras") == 0 ? "ESTA SEMANA" : "ESA SEMANA";
            case "mes" -> num(per, "atras") == 0 ? "ESTE MES" : "ESE MES";
            case "anio" -> num(per, "atras") == 0 ? "ESTE AÑO" : "ESE AÑO";
            default -> "DEL CLAN";
        };
        Pintor.rect(g, x, y, w, h, Tema.PANEL_2);
        Pintor.rect(g, x, y, 2, h, Tema.AMARILLO);

        String lugar = puesto == null ? (total ? "Sin puntos aún" : "Sin puntos")
                : ("#" + puesto + " de " + cuantos);
        Pintor.textoDerecha(g, field_22793, lugar, x + w - 6, y + 5, puesto == null ? Tema.TEXTO_3 : Tema.AMARILLO);
        // El rótulo usa el hueco que deja el puesto y se encoge sólo si no cabe.
        int cabe = (w - 22) - field_22793.method_1727(lugar);
        // If "TUS PUNTOS ESTA SEMANA" is wider than cabe, only ESTA SEMANA is drawn, and it is cut
        // further if it still does not fit.
        String titulo = (field_22793.method_1727("TUS PUNTOS " + cuando) <= cabe) ? ("TUS PUNTOS " + cuando) : cuando;
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, titulo, cabe), x + 8, y + 5, Tema.TEXTO_3);

        String grande = Pintor.miles(numero);
        // The big number is drawn at double size by scaling the matrix around it, and the push/pop
        // pair keeps the scale from affecting later drawing. "puntos" is placed at twice the
        // unscaled width plus 4.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x + 8, y + 17, 0);
        g.method_51448().method_22905(2, 2, 1);
        g.method_51433(field_22793, grande, 0, 0, alDia() ? Tema.TEXTO : Tema.TEXTO_3, false);
        g.method_51448().method_22909();
        Pintor.texto(g, field_22793, "puntos", x + 8 + field_22793.method_1727(grande) * 2 + 4, y + 26, Tema.TEXTO_3);

        // La segunda línea: en el total, lo de hoy y de los últimos 7 días; en los otros, los
        // Pokémon derrotados en ese periodo.
        String linea = total
                ? "Hoy +" + num(yo, "hoy") + " · 7 días +" + num(yo, "semana")
                : "Pokémon derrotados: " + Pintor.miles(mio != null ? num(mio, "derrotados") : 0);
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, linea, w - 16), x + 8, y + 40, Tema.TEXTO_2);
        Pintor.rect(g, x + 8, y + 51, w - 14, 1, Tema.LINEA);
        int g100 = num(puntos, "gotas_por_100");
        String moneda = puntos.has("moneda") ? puntos.get("moneda").getAsString() : "Gotas";
        String gotas = Pintor.miles(num(yo, "gotas")) + " " + moneda;
        // Total view: the shop value when gotas_por_100 is positive, otherwise the defeated count.
        // Period view: the all-time total, with the shop value added when it applies, and a
        // shorter form when that is too wide.
        String pie = total
                ? (g100 > 0 ? "= " + gotas + " en la tienda" : "Pokémon derrotados: " + num(yo, "derrotados"))
                : "Total: " + Pintor.miles(num(yo, "total")) + " puntos"
                + (g100 > 0 ? " = " + gotas : "");
        if (!total && field_22793.method_1727(pie) > w - 16) {
            // Si no cabe, una forma más corta.
            pie = "Total " + Pintor.miles(num(yo, "total")) + (g100 > 0 ? " = " + gotas : "");
        }
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, pie, w - 16), x + 8, y + 55, Tema.AMARILLO);
        return y + h;
    }

    /** Cómo se ganan los puntos, debajo de tu tarjeta. */
    private void comoSeGanan(class_332 g, int x, int y, int w, int disponible) {
        // por is at least 1, so the text never says a Pokémon gives zero points.
        int por = Math.max(1, num(puntos, "por_pokemon"));
        int g100 = num(puntos, "gotas_por_100");
        String moneda = puntos.has("moneda") ? puntos.get("moneda").getAsString() : "Gotas";
        String t = "Derrota Pokémon salvajes en combate: cada uno da " + por + " puntos para el clan."
                + (g100 > 0 ? " Cada 100 puntos (del total) son " + g100 + " " + moneda + " en la tienda." : "")
                + " El total es el del bot de Discord. Las semanas van de lunes a domingo.";
        List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(t), w - 14);
        // Si no cabe entera se queda lo que entre; con menos de dos líneas, no se pinta.
        int caben = (disponible - 20) / 10;
        // Example: 75 pixels available gives (75-20)/10 = 5 lines of text. Below 40 pixels there
        // is room for fewer than 2 lines and the box is skipped.
        if (caben < 2) return;
        ls = ls.subList(0, Math.min(ls.size(), caben));
        int alto = 16 + ls.size() * 10 + 4;
        Pintor.rect(g, x, y, w, alto, Tema.PANEL_2);
        Pintor.rect(g, x, y, 2, alto, Tema.ROJO);
        g.method_51439(field_22793, class_2561.method_43470("CÓMO SE GANAN").method_27692(class_124.field_1067), x + 8, y + 5, Tema.AMARILLO, false);
        for (int i = 0; i < ls.size(); i++) {
            g.method_51430(field_22793, ls.get(i), x + 8, y + 16 + i * 10, Tema.TEXTO_2, false);
        }
    }

    /** La tabla de jugadores del periodo, o la del total. */
    private void tabla(class_332 g, int x, int y, int w, int h, int mx, int my) {
        // Columnas ancladas a la derecha.
        boolean total = vistaTotal();
        // Columns are right-aligned, measured from the right edge. With x=0 and w=300, TOTAL ends
        // at 284, 7 DÍAS at 228 and HOY at 182.
        int c3 = x + w - 16, c2 = c3 - 56, c1 = c2 - 46;
        Pintor.rect(g, x, y, w, 13, Tema.PANEL_2);
        Pintor.texto(g, field_22793, "#", x + 5, y + 3, Tema.TEXTO_3);
        Pintor.texto(g, field_22793, "JUGADOR", x + 26, y + 3, Tema.TEXTO_3);
        if (total) {
            Pintor.textoDerecha(g, field_22793, "HOY", c1, y + 3, Tema.TEXTO_3);
            Pintor.textoDerecha(g, field_22793, "7 DÍAS", c2, y + 3, Tema.TEXTO_3);
            Pintor.textoDerecha(g, field_22793, "TOTAL", c3, y + 3, Tema.TEXTO_3);
        } else {
            Pintor.textoDerecha(g, field_22793, "POKÉMON", c2, y + 3, Tema.TEXTO_3);
            Pintor.textoDerecha(g, field_22793, "PUNTOS", c3, y + 3, Tema.TEXTO_3);
        }

        int ly = y + 15;
        String clave = total ? "jugadores" : "tabla";
        // The total view reads "jugadores" and a period view reads "tabla"; a missing or non-array
        // value shows the empty message.
        JsonArray filas = puntos.has(clave) && puntos.get(clave).isJsonArray()
                ? puntos.getAsJsonArray(clave) : new JsonArray();
        if (filas.isEmpty()) {
            mensaje(g, x, ly, w, total
                    ? "Todavía nadie tiene puntos. Derrota un Pokémon salvaje en combate y saldrás aquí."
                    : "Nadie sumó puntos en ese tiempo. Usa las flechas para ver otro.", false);
            return;
        }

        // Donde el nombre se corta: antes de la primera columna de números.
        int nombreHasta = (total ? c1 : c2) - 46;
        // Numbers are dimmed while the table still shows a previous period.
        int numColor = alDia() ? Tema.TEXTO : Tema.TEXTO_3;
        // The list starts below the 13-pixel header row, gets h - 15 of height and uses scroll
        // slot 1.
        empezarLista(g, 1, x, ly, w, h - 15);
        int cy = ly + 1 - (int) scroll[1];
        int i = 0;
        for (JsonElement e : filas) {
            JsonObject f = e.getAsJsonObject();
            // Rows outside the visible band are skipped but still counted in cy, so the measured
            // height covers every row.
            if (cy + FILA > ly && cy < ly + h - 15) {
                boolean mio = f.has("yo") && f.get("yo").getAsBoolean();
                boolean encima = sobre(mx, my, x, cy, w - 10, FILA);
                Pintor.rect(g, x, cy, w - 10, FILA, mio ? Tema.principal(0xFF2A0C0C) : encima ? Tema.PANEL_3 : (i % 2 == 0 ? Tema.PANEL_2 : Tema.PANEL));
                if (mio) Pintor.rect(g, x, cy, 2, FILA, Tema.ROJO);
                int puesto = num(f, "puesto");
                // Places 1 to 3 get their own colours. The player's own row ("yo") gets a
                // highlighted fill and a red stripe instead of the hover or alternating fill.
                int medalla = puesto == 1 ? 0xFFFFD166 : puesto == 2 ? 0xFFC9D1E0 : puesto == 3 ? 0xFFE0A26E : Tema.TEXTO_3;
                Pintor.texto(g, field_22793, String.valueOf(puesto), x + 5, cy + 4, medalla);
                String nick = f.has("nick") ? f.get("nick").getAsString() : "?";
                Pintor.texto(g, field_22793, Pintor.recortar(field_22793, nick, nombreHasta - (x + 26)), x + 26, cy + 4, mio ? Tema.TEXTO : Tema.TEXTO_2);
                if (total) {
                    int hoy = num(f, "hoy"), semana = num(f, "semana");
                    Pintor.textoDerecha(g, field_22793, hoy > 0 ? "+" + hoy : "—", c1, cy + 4, hoy > 0 ? 0xFF3DDC84 : Tema.TEXTO_3);
                    Pintor.textoDerecha(g, field_22793, semana > 0 ? "+" + semana : "—", c2, cy + 4, semana > 0 ? Tema.TEXTO_2 : Tema.TEXTO_3);
                    Pintor.textoDerecha(g, field_22793, Pintor.miles(num(f, "total")), c3, cy + 4, mio ? Tema.AMARILLO : numColor);
                } else {
                    Pintor.textoDerecha(g, field_22793, Pintor.miles(num(f, "derrotados")), c2, cy + 4, Tema.TEXTO_2);
                    Pintor.textoDerecha(g, field_22793, Pintor.miles(num(f, "puntos")), c3, cy + 4, mio ? Tema.AMARILLO : numColor);
                }
            }
            cy += FILA;
            i++;
        }
        terminarLista(g, 1, cy + (int) scroll[1] - ly);
    }

    // ---- las misiones ---------------------------------------------------------------------

    /** Cuántas esperan a que las cobres: el número de su pestaña. */
    private int porCobrar() {
        // Counts every mission with "lista" true across all periods; returns 0 before the first
        // load.
        int n = 0;
        if (misiones == null) return 0;
        for (JsonElement p : misiones) for (JsonElement e : p.getAsJsonObject().getAsJsonArray("misiones")) {
            if (e.getAsJsonObject().has("lista") && e.getAsJsonObject().get("lista").getAsBoolean()) n++;
        }
        return n;
    }

    private void seccionMisiones(class_332 g, int x, int y, int w, int h, int mx, int my) {
        int fondo = y + h;
        if (misiones == null) {
            mensaje(g, x, y, w, errorMisiones != null ? errorMisiones : "Cargando misiones…", errorMisiones != null);
            return;
        }
        if (misiones.isEmpty()) {
            mensaje(g, x, y, w, "El staff aún no ha puesto misiones.", false);
            return;
        }
        // periodoMisiones is static and the number of periods can shrink between loads, so it is
        // clamped into range. The empty case returned above, so size - 1 is at least 0.
        periodoMisiones = Math.max(0, Math.min(periodoMisiones, misiones.size() - 1));

        // Las pestañas: una por periodo, con las que están por cobrar al lado del nombre.
        int cx = x;
        for (int i = 0; i < misiones.size(); i++) {
            JsonObject p = misiones.get(i).getAsJsonObject();
            // Each tab shows how many of its missions are ready to claim: a period named X with
            // two ready shows "X (2)".
            int listas = 0;
            for (JsonElement e : p.getAsJsonArray("misiones")) {
                if (e.getAsJsonObject().has("lista") && e.getAsJsonObject().get("lista").getAsBoolean()) listas++;
            }
            String t = texto(p, "nombre") + (listas > 0 ? " (" + listas + ")" : "");
            int bw = field_22793.method_1727(t) + 16;
            int indice = i;
            if (i == periodoMisiones) {
                Marco.redondo(g, cx, y, cx + bw, y + 16, Marco.ORO);
                Marco.redondo(g, cx + 1, y + 1, cx + bw - 1, y + 15, Marco.PESTANA_ENCIMA);
                Pintor.textoCentro(g, field_22793, t, cx + bw / 2, y + 4, Marco.TITULO);
            } else {
                // Switching period resets the mission list's scroll. The selected tab is drawn as
                // plain text and gets no zone.
                botonTexto(g, cx, y, bw, 16, t, false, true, mx, my, () -> { periodoMisiones = indice; scroll[3] = 0; });
            }
            cx += bw + 4;
        }
        JsonObject per = misiones.get(periodoMisiones).getAsJsonObject();
        String quedan = "Se renuevan: " + texto(per, "quedan");
        g.method_51433(field_22793, quedan, x + w - field_22793.method_1727(quedan), y + 4, Tema.TEXTO_3, false);
        y += 22;

        // The notice pushes the list down 12 pixels, but only while it is still showing.
        if (avisoMision != null && System.currentTimeMillis() < avisoMisionHasta) {
            g.method_51433(field_22793, Pintor.recortar(field_22793, avisoMision, w), x, y,
                    avisoMisionBueno ? 0xFF3DDC84 : Tema.ROJO_VIVO, false);
            y += 12;
        }

        // Keeps at least 20 pixels of list even when the space left is smaller.
        int disponible = Math.max(20, fondo - y);
        JsonArray lista = per.getAsJsonArray("misiones");
        empezarLista(g, 3, x, y, w, disponible);
        // Cards stack 44 pixels apart: 40 tall plus the 4-pixel gap added by the loop.
        int cy = y - (int) scroll[3];
        if (lista.isEmpty()) {
            g.method_51433(field_22793, "No hay misiones en este periodo.", x + 4, cy + 4, Tema.TEXTO_3, false);
            cy += 16;
        }
        for (JsonElement e : lista) {
            cy += tarjetaMision(g, e.getAsJsonObject(), x, cy, w, mx, my) + 4;
        }
        terminarLista(g, 3, cy + (int) scroll[3] - y);
    }

    private int tarjetaMision(class_332 g, JsonObject m, int x, int y, int w, int mx, int my) {
        // estado decides the right side: "hecha" shows the mission as claimed; an auto mission
        // gets a claim button that is enabled only when "lista"; "revision" shows the waiting
        // label; any other state, "rechazada" included, offers ¡La hice! again.
        String estado = texto(m, "estado");
        boolean auto = "auto".equals(texto(m, "tipo"));
        boolean hecha = "hecha".equals(estado);
        boolean lista = m.has("lista") && m.get("lista").getAsBoolean();
        int alto = 40;

        // The border is green once claimed, gold when ready to claim, and the default colour
        // otherwise.
        int borde = hecha ? 0xFF3DDC84 : lista ? Marco.ORO : Marco.BORDE;
        Marco.redondo(g, x, y, x + w, y + alto, borde);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + alto - 1, 0xCC000000);

        // El icono de la misión; si el id no vale, uno por defecto.
        class_1799 icono;
        // The icon id comes from the mission. If building the item throws, a fixed default item is
        // used instead.
        try {
            icono = new class_1799(class_7923.field_41178.method_10223(
                    class_2960.method_60654(texto(m, "icono"))));
        } catch (RuntimeException ex) {
            icono = new class_1799(class_1802.field_8529);
        }
        g.method_51427(icono, x + 6, y + 12);

        int premio = entero(m, "recompensa");
        int bw = 84;
        int bx = x + w - bw - 6, by = y + 12;
        if (hecha) {
            Pintor.textoCentro(g, field_22793, "✓ Cobrada", bx + bw / 2, by + 4, 0xFF3DDC84);
        } else if (auto) {
            // The first boolean picks the red style and the second enables the button; both depend
            // on lista, so an unfinished auto mission shows its reward on a disabled grey button.
            botonTexto(g, bx, by, bw, 16, lista ? "Cobrar +" + Pintor.miles(premio) : "+" + Pintor.miles(premio) + " Gotas",
                    lista, lista, mx, my, () -> accionMision(m, true));
        } else if ("revision".equals(estado)) {
            Pintor.textoCentro(g, field_22793, "En revisión", bx + bw / 2, by + 4, Marco.ORO);
        } else {
            botonTexto(g, bx, by, bw, 16, "¡La hice!", true, true, mx, my, () -> accionMision(m, false));
        }

        int tx = x + 28, tw = bx - 8 - tx;
        g.method_51433(field_22793, Pintor.recortar(field_22793, texto(m, "titulo"), tw), tx, y + 5,
                hecha ? Tema.TEXTO_2 : Marco.TITULO, false);
        // A rejected mission with a reason shows that reason in red instead of its description.
        String que = "rechazada".equals(estado) && !texto(m, "motivo").isEmpty()
                ? "Rechazada: " + texto(m, "motivo") : texto(m, "texto");
        g.method_51433(field_22793, Pintor.recortar(field_22793, que, tw), tx, y + 16,
                "rechazada".equals(estado) ? Tema.ROJO_VIVO : Tema.TEXTO_3, false);

        if (auto) {
            // meta is at least 1 to keep the division defined, and progress is capped at meta.
            // With meta 50, progress 20 and barW 100, the bar fills 40 pixels.
            int meta = Math.max(1, entero(m, "meta"));
            int prog = Math.min(meta, entero(m, "progreso"));
            String cifra = Pintor.miles(prog) + " / " + Pintor.miles(meta);
            int barW = Math.max(10, tw - field_22793.method_1727(cifra) - 6);
            g.method_25294(tx, y + 30, tx + barW, y + 33, 0xFF2A2622);
            g.method_25294(tx, y + 30, tx + (int) (barW * ((double) prog / meta)), y + 33,
                    hecha || lista ? 0xFF3DDC84 : Marco.ORO_OSCURO);
            g.method_51433(field_22793, cifra, tx + barW + 6, y + 27, Tema.TEXTO_3, false);
        } else if (!hecha) {
            g.method_51433(field_22793, Pintor.recortar(field_22793, "La revisa el staff · premio " + Pintor.miles(premio) + " Gotas", tw),
                    tx, y + 27, Tema.TEXTO_3, false);
        }
        return alto;
    }

    // ---- lista con scroll -----------------------------------------------------------------

    /**
     * Abre un área recortada para una lista y ajusta su scroll al alto medido la vez
     * anterior. Se cierra con terminarLista.
     */
    private void empezarLista(class_332 g, int lista, int x, int y, int w, int h) {
        // Opens the clip and records its bounds so zona can cut click areas to it.
        Lienzo.recortar(g, x, y, x + w, y + h);
        recorteArriba = y;
        recorteAbajo = y + h;
        int max = Math.max(0, altoLista[lista] - h);
        // Scroll is clamped to 0..(content - view) using last frame's height: content 300 with a
        // 200 view allows 0..100, and a list that became shorter snaps back.
        scroll[lista] = Math.max(0, Math.min(scroll[lista], max));
    }

    /**
     * Must follow every empezarLista. It closes the clip, resets the zone bounds to the "no clip"
     * values, and the alto given becomes next frame's scroll limit.
     */
    private void terminarLista(class_332 g, int lista, int alto) {
        g.method_44380();
        recorteArriba = Integer.MIN_VALUE;
        recorteAbajo = Integer.MAX_VALUE;
        altoLista[lista] = alto;
    }

    /**
     * Una zona de clic, cortada al área visible de la lista abierta: un clic fuera de lo
     * pintado no hace nada.
     */
    private void zona(int x, int y, int w, int h, Runnable accion) {
        // Example: a card at y=90, h=32 with the list clipped to 100..200 gets a zone from 100 to
        // 122; a card entirely outside gets none.
        int y1 = Math.max(y, recorteArriba);
        int y2 = Math.min(y + h, recorteAbajo);
        if (y2 <= y1) return;
        zonas.add(new Zona(x, y1, w, y2 - y1, accion));
    }

    /**
     * Wraps at w - 16. The left stripe and the text turn red when malo.
     */
    private void mensaje(class_332 g, int x, int y, int w, String t, boolean malo) {
        List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(t), w - 16);
        int alto = ls.size() * 10 + 12;
        Pintor.rect(g, x, y, w, alto, Tema.PANEL_2);
        Pintor.rect(g, x, y, 2, alto, malo ? Tema.ROJO_VIVO : Tema.LINEA_2);
        for (int i = 0; i < ls.size(); i++) {
            g.method_51430(field_22793, ls.get(i), x + 8, y + 6 + i * 10, malo ? Tema.ROJO_VIVO : Tema.TEXTO_2, false);
        }
    }

    // ---- cabecera, pie y ayuda ------------------------------------------------------------

    /** Botón cuadrado de la cabecera, con ayuda al pasar el cursor. */
    private void botonCuadrado(class_332 g, int x, int y, int s, String t, boolean activo,
                               int mx, int my, String ayuda, Runnable accion) {
        // A disabled button shows no hover, but its tooltip still appears and its zone still
        // catches the click without running the action.
        boolean encima = activo && sobre(mx, my, x, y, s, s);
        Marco.redondo(g, x, y, x + s, y + s, encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + s - 1, y + s - 1, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        int color = !activo ? Tema.TEXTO_3 : encima ? Marco.ORO : Tema.TEXTO_2;
        if (t.equals("A+") || t.equals("A-")) {
            // Las A del tamaño de texto, dibujadas a píxel.
            Pintor.iconoTamano(g, x + (s - 9) / 2, y + (s - 7) / 2, t.equals("A+"), color);
        } else if (t.equals("✕")) {
            Pintor.iconoCerrar(g, x + (s - 8) / 2, y + (s - 8) / 2, color);
        } else if (t.equals("↻")) {
            Pintor.iconoRecargar(g, x + (s - 8) / 2, y + (s - 8) / 2, color);
        } else {
            Pintor.textoCentro(g, field_22793, t, x + s / 2 + 1, y + 5, color);
        }
        if (sobre(mx, my, x, y, s, s)) tooltip = ayuda;
        zonas.add(new Zona(x, y, s, s, () -> { if (activo) { sonar(); accion.run(); } }));
    }

    /**
     * One footer line per section, cut to the window width minus 16 and drawn just below the
     * divider.
     */
    private void pie(class_332 g) {
        int y = wy + wh - PIE_H;
        g.method_25294(wx + 3, y, wx + ww - 3, y + 1, Marco.DIVISOR);
        String t = switch (seccion) {
            case ANUNCIOS -> "Pulsa un anuncio para verlo a pantalla completa · TAB cambia de apartado · R actualiza · Esc cerrar";
            case MISIONES -> "Cobra las que tengan la barra llena · las de «¡La hice!» las revisa el staff · R actualiza · Esc cerrar";
            case PUNTOS -> "← → semana, mes o año anterior o siguiente · TAB cambia de apartado · R actualiza · Esc cerrar";
            case COMANDOS -> "USAR lo manda ya · teclas rápidas: Opciones → Controles → MelteVia · TAB cambia de apartado · Esc cerrar";
        };
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, t, ww - 16), wx + 8, y + 4, Tema.TEXTO_3);
    }

    /** La ventanita de ayuda que sigue al cursor; si no cabe a la derecha, salta a la izquierda. */
    private void ayuda(class_332 g, String t, int mx, int my) {
        // The tooltip box is the text width plus 12. If its right edge would pass the canvas width
        // minus 4, it moves to the left of the cursor, but never past x=4.
        int w = field_22793.method_1727(t) + 12;
        int x = mx + 12;
        int y = my - 4;
        // El borde derecho, en coordenadas del lienzo.
        int ancho = (int) Lienzo.a(field_22789);
        if (x + w > ancho - 4) x = Math.max(4, mx - w - 8);
        g.method_51448().method_22903();
        // The z offset lifts the tooltip above everything drawn earlier in the frame.
        g.method_51448().method_46416(0, 0, 400);
        Pintor.panel(g, x, y, w, 19, Tema.fondo(0xF20B0B0B), Tema.LINEA_2);
        Pintor.rect(g, x, y, w, 1, Tema.ROJO);
        Pintor.texto(g, field_22793, t, x + 6, y + 6, Tema.TEXTO);
        g.method_51448().method_22909();
    }

    // ---- utilidades -----------------------------------------------------------------------

    private static int num(JsonObject o, String k) {
        // Missing, null or non-numeric values all read as 0.
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }
        catch (Exception e) { return 0; }
    }

    /**
     * Accepts a null parent, and returns null unless the value is a JSON object.
     */
    private static JsonObject objeto(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    /**
     * Half-open on both axes, like Zona.dentro.
     */
    private static boolean sobre(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Every action plays this same sound.
     */
    private void sonar() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
    }

    // ---- entrada: asa, pestañas, zonas y scroll --------------------------------------------

    @Override
    public boolean method_25402(double realX, double realY, int boton) {
        // El asa va primero.
        if (boton == 0 && PestanasMod.pulsarAsa(realX, realY)) return true;
        // The drag handle is checked first; any button other than the left one is consumed with no
        // effect.
        if (boton != 0) return true;

        // Las pestañas de arriba cambian de ventana.
        PestanasMod.Cual otra = PestanasMod.en(realX, realY);
        // A click on this window's own top tab (CLAN) is swallowed without reopening anything.
        if (otra != null) {
            if (otra != PestanasMod.Cual.CLAN) PestanasMod.abrir(otra);
            return true;
        }
        // Pestañas propias: se miden directamente contra el ratón real.
        int apartado = Marco.pestanaEn(realX, realY);
        // Section tabs are hit-tested by Marco.pestanaEn in real coordinates; the sound plays only
        // when the section actually changes.
        if (apartado >= 0) {
            if (seccion != Seccion.values()[apartado]) { seccion = Seccion.values()[apartado]; sonar(); }
            return true;
        }
        // Focus is cleared before the zones run: a click on a box's zone gives focus back to that
        // box, and any other click leaves no box focused.
        double mx = Lienzo.a(realX), my = Lienzo.a(realY);
        // Un clic quita el foco; la zona de una caja lo vuelve a poner. Las últimas zonas
        // añadidas van encima.
        method_25395(null);
        // Walks from the last-added zone, so the topmost widget wins and only one action runs per
        // click.
        for (int i = zonas.size() - 1; i >= 0; i--) {
            if (zonas.get(i).dentro(mx, my)) { zonas.get(i).accion().run(); return true; }
        }
        // Clicks on empty space are consumed too.
        return true;
    }

    @Override
    public boolean method_25403(double realX, double realY, int boton, double dx, double dy) {
        // Drags and releases go to the handle first, then to the default handling.
        if (PestanasMod.arrastrarAsa(realX, realY)) return true;
        return super.method_25403(realX, realY, boton, dx, dy);
    }

    @Override
    public boolean method_25406(double realX, double realY, int boton) {
        if (PestanasMod.soltarAsa()) return true;
        return super.method_25406(realX, realY, boton);
    }

    @Override
    public boolean method_25401(double realX, double realY, double sx, double sy) {
        // La rueda mueve la lista del apartado abierto.
        int l = lista(seccion);
        // 30 pixels per wheel step. Only the lower bound is applied here; the upper one is applied
        // by empezarLista on the next frame.
        scroll[l] = Math.max(0, scroll[l] - sy * 30);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // While a box has focus, every key goes to the box or to its three shortcuts, so Tab, R
        // and the arrows never reach the screen.
        class_342 foco = cajaConFoco();
        if (foco != null) {
            if (key == 256) { method_25395(null); return true; } // Esc suelta la caja sin cerrar la pantalla
            if (key == 257 || key == 335) { guardarComando(); return true; } // Enter/NumpadEnter = guardar, sin cerrar.
            if (key == 258) { // Tab: a la siguiente caja
                // The cycle order is the name box, then the five line boxes. From the name (index
                // 0), Tab goes to the first line box; when method_25442 reports true, it adds size
                // - 1 = 5 and goes to the fifth.
                java.util.List<class_342> cajas = new java.util.ArrayList<>(java.util.List.of(cmdLineas));
                cajas.add(0, cmdNombre);
                int i = cajas.indexOf(foco);
                method_25395(cajas.get((i + (class_437.method_25442() ? cajas.size() - 1 : 1)) % cajas.size()));
                return true;
            }
            foco.method_25404(key, scan, mods);
            return true;
        }
        // Checked in order: text-size keys, PestanasMod's window-switch keys, then Esc, Tab, the
        // arrows and R.
        int paso = Lienzo.teclaTamano(key, scan);
        if (paso != 0) { Lienzo.cambiarTamano(paso); return true; }
        if (PestanasMod.teclaCambia(PestanasMod.Cual.CLAN, key, scan)) return true;
        if (key == 256) { method_25419(); return true; } // Esc
        if (key == 258) { // Tab: siguiente apartado
            Seccion[] ss = Seccion.values();
            // The same modular step as the box cycle: forward from COMANDOS (3) goes to ANUNCIOS
            // (0), and backward from ANUNCIOS goes to COMANDOS.
            seccion = ss[(seccion.ordinal() + (class_437.method_25442() ? ss.length - 1 : 1)) % ss.length];
            sonar();
            return true;
        }
        // ←/→ cambian de periodo, sólo en Puntos.
        if (seccion == Seccion.PUNTOS && (key == 263 || key == 262)) {
            // Left (263) steps into the past and right (262) toward the present; moverPeriodo
            // ignores the key in TOTAL or when the step is not allowed.
            moverPeriodo(key == 263 ? 1 : -1);
            return true;
        }
        // R reloads everything, the same as the header's refresh button.
        if (key == 82) { actualizar(); return true; }         // R recarga
        return super.method_25404(key, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        // Typed characters follow the same routing as keys: a focused box consumes them.
        class_342 foco = cajaConFoco();
        if (foco != null) return foco.method_25400(c, mods); // a la caja, no a las pestañas
        return super.method_25400(c, mods);
    }
}
