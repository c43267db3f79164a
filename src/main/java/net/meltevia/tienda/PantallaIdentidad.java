/*
 * Profile screen that shows the player's card on the left and one section on the right: card
 * summary, titles, banner or gifts. Wardrobe and Gotas are handed to Perfil. Each frame draws
 * everything and, at the same time, rebuilds the lists of clickable and tooltip rectangles.
 * Clicks, tooltips and scroll are resolved against what the last frame recorded, walking backwards
 * so the last-drawn zone wins. Server calls through Api finish in callbacks that go through the
 * client's execute before touching fields; a request counter drops stale loads, and the ocupado
 * flag blocks overlapping actions. While a gift animation exists, it sits on top and captures
 * mouse and keys. Buying a title needs two presses, tracked by a key in confirmar.
 */
package net.meltevia.tienda;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meltevia.chat.PlayerFaces;
import net.meltevia.farmers.Api;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_8685;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Tu perfil: la tarjeta que ven los demás, los títulos, el banner y los regalos
 * que te han mandado. El vestuario y las Gotas los abre {@link Perfil#vestidor}.
 */
public final class PantallaIdentidad extends class_437 {
    /**
     * Vertical layout in pixels: the header strip at the top of the frame, the footer strip at the
     * bottom, and the gap between the header and the panels.
     */
    private static final int CAB_H = 24;
    private static final int PIE_H = 16;
    private static final int HUECO = 6;

    // Los efectos de los títulos se mueven; se pueden dejar quietos mientras dure la partida.
    private static boolean animar = true;

    /** ¿Se mueven los efectos de los títulos en las tarjetas? */
    public static boolean animar() { return animar; }

    /**
     * A rectangle recorded while drawing. A null accion makes it tooltip-only, and a null ayuda
     * shows no tooltip. Bounds are half-open, so x + w itself is outside.
     */
    private record Zona(int x, int y, int w, int h, Runnable accion, String ayuda) {
        boolean dentro(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /**
     * Draws one JSON row at the given position and width; lista calls it for each visible item.
     */
    private interface Fila { void pintar(class_332 g, JsonObject o, int x, int y, int w, int mx, int my); }
    /**
     * Has the same shape as the Pintor icon methods so they can be passed as method references.
     */
    private interface Icono { void pintar(class_332 g, int x, int y, int c); }

    /**
     * The screen restored on close; it is also handed to Perfil.abrir so the wardrobe screens can
     * return there.
     */
    private final class_437 volver;
    /**
     * Cleared and refilled every frame in draw order; the input handlers read the last frame's
     * list.
     */
    private final List<Zona> zonas = new ArrayList<>();
    private final List<TarjetaPerfil.Ayuda> ayudas = new ArrayList<>();
    /**
     * Holds a Perfil section constant; irA only lets TARJETA, TITULOS, BANNER or REGALOS stay
     * here.
     */
    private int seccion = Perfil.TARJETA;

    private JsonObject perfil;
    private JsonArray titulos = new JsonArray();
    private JsonArray regalos = new JsonArray();
    private long saldo;
    private boolean haySaldo;
    private String error;
    private boolean cargando, ocupado;
    /**
     * Each cargar takes the next value, and only the callback whose value still matches applies
     * its result.
     */
    private int peticion;
    private String aviso = "";
    private boolean avisoError;
    // Lo que se paga con Gotas pide una segunda pulsación.
    private String confirmar = "";
    // El título que se prueba en la tarjeta (en Títulos).
    private String tituloElegido;
    /**
     * scroll is the pixel offset into the list and altoLista its full content height, both set by
     * lista.
     */
    private int scroll, altoLista;
    /**
     * The list rectangle as x, y, w, h. It is reset to zeros every frame so the wheel only scrolls
     * when a list was actually drawn.
     */
    private int[] areaLista = new int[4];

    // El banner elegido, antes de subirlo: sus bytes y su nombre.
    private byte[] bannerDatos;
    private String bannerNombre = "";
    private boolean preparando;

    // El regalo que se está abriendo, encima de todo.
    private AnimacionRegalo animacion;
    private String regaloNombre = "";

    /**
     * The frame rectangle (r), the card panel (p) and the section column (l), all computed by
     * colocar.
     */
    private int rx, ry, rw, rh, px, py, pw, ph, lx, ly, lw, lh;

    public PantallaIdentidad(class_437 volver) {
        super(class_2561.method_43470("Mi perfil"));
        this.volver = volver;
    }

    /**
     * Va a una sección del perfil. Vestuario y Mis Gotas son del vestidor: si no
     * lo hay, se queda en la tarjeta.
     */
    public void irA(int s) {
        // Wardrobe and Gotas open another screen through Perfil and leave this one. Without a
        // vestidor they fall back to the card.
        if (s == Perfil.VESTIDOR || s == Perfil.GOTAS) {
            if (Perfil.vestidor != null) {
                Perfil.abrir(s, volver);
                return;
            }
            s = Perfil.TARJETA;
        }
        // Any other unknown value also becomes the card section.
        if (s != Perfil.TITULOS && s != Perfil.BANNER && s != Perfil.REGALOS) s = Perfil.TARJETA;
        seccion = s;
        // Changing section cancels any purchase waiting for its second press and returns to the
        // top of the list.
        confirmar = "";
        scroll = 0;
    }

    @Override
    protected void method_25426() {
        // The font is set before layout because later drawing measures text with it.
        field_22793 = Letra.fuente();
        colocar();
        // Loads only when nothing is loaded, no error is recorded and no load is running.
        // Re-initialising after a resize keeps the data, and after an error the player reloads
        // with R or the refresh button.
        if (perfil == null && error == null && !cargando) cargar();
    }

    private void colocar() {
        int[] m = PestanasMod.marco(field_22789, field_22790);
        rx = m[0]; ry = m[1]; rw = m[2]; rh = m[3];
        // La tarjeta a la izquierda, la sección a la derecha.
        pw = Math.max(130, Math.min(220, rw * 40 / 100));
        px = rx + 8;
        py = ry + CAB_H + HUECO;
        // The panels fill from below the header to 4 px above the footer: with ry=20 and rh=200,
        // py is 50 and ph is 20+200-16-4-50 = 150.
        ph = ry + rh - PIE_H - 4 - py;
        // The section column starts 10 px right of the card and ends 8 px inside the frame's right
        // edge.
        lx = px + pw + 10;
        lw = rx + rw - 8 - lx;
        ly = py;
        lh = ph;
    }

    @Override public boolean method_25421() { return false; }

    @Override public void method_25419() { class_310.method_1551().method_1507(volver); }

    @Override
    public void method_25432() {
        // La vista previa ocupa una textura: fuera de aquí no sirve.
        Banners.quitarPrevia();
        // Drops the chosen bytes, so a reopened screen starts with no pending banner.
        bannerDatos = null;
    }

    // ── Datos ────────────────────────────────────────────────────────────────

    private void cargar() {
        // Capturing the new value lets a slower, older response be recognised and ignored.
        int esta = ++peticion;
        cargando = true;
        // The response is handled only after being passed through the client's execute, so the
        // screen fields are never changed from the completing thread.
        Api.get("tienda_identidad_mia").thenAccept(r -> class_310.method_1551().execute(() -> {
            // A newer cargar was started, so this result is discarded.
            if (esta != peticion) return;
            cargando = false;
            if (!r.ok()) {
                if (r.noVinculado()) Mensajes.comoVincular();
                error = r.error();
                // Without any data, the error shows in the empty panel instead of the footer.
                if (perfil != null) decir(error, true); // con datos viejos, el fallo va al pie
                return;
            }
            JsonObject j = r.json();
            error = null;
            // A missing perfil object becomes an empty one, so perfil is non-null and the card
            // draws with default values.
            perfil = objeto(j, "perfil") != null ? objeto(j, "perfil") : new JsonObject();
            titulos = lista(j, "titulos");
            regalos = lista(j, "regalos");
            haySaldo = j.has("saldo");
            // The balance is only known when the response carries it. haySaldo decides whether the
            // header shows it and whether buttons check affordability.
            if (haySaldo) saldo = j.get("saldo").getAsLong();
        }));
    }

    private void decir(String t, boolean mal) {
        // Null becomes the empty string, which means no notice, and the footer shows the section
        // hint instead.
        aviso = t == null ? "" : t;
        avisoError = mal;
    }

    private static String texto(JsonObject o, String k) {
        // A missing key and a JSON null both read as "", so callers can compare and draw without
        // null checks.
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static long numero(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }

    private static boolean si(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static JsonObject objeto(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    private static JsonArray lista(JsonObject o, String k) {
        // Returns a new empty array when the key is absent or not an array, so callers can always
        // iterate.
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    /** El título de la tarjeta: el que se prueba en Títulos o el que llevas. */
    private JsonObject tituloVista() {
        // In Titles, the card previews the clicked title. If that id is no longer in the list, it
        // falls back to the worn title.
        if (seccion == Perfil.TITULOS && tituloElegido != null)
            for (JsonElement e : titulos) if (texto(e.getAsJsonObject(), "id").equals(tituloElegido)) return e.getAsJsonObject();
        return objeto(perfil, "titulo");
    }

    // ── Títulos ──────────────────────────────────────────────────────────────

    private void accionTitulo(JsonObject t, String accion) {
        // Ignored while another request is running.
        if (ocupado) return;
        String nombre = texto(t, "nombre");
        if (accion.equals("comprar")) {
            String clave = "titulo:" + texto(t, "id");
            // The first press stores a key for this title and asks; only a second press with the
            // same key pays. Pressing buy on another title starts over with its own key.
            if (!confirmar.equals(clave)) {
                confirmar = clave;
                decir("¿Seguro? Pulsa otra vez para pagar " + Pintor.miles(numero(t, "precio"))
                        + " Gotas por «" + nombre + "». Será tuyo para siempre.", false);
                return;
            }
        }
        // Other actions, and a confirmed purchase, clear the key so the next buy asks again.
        confirmar = "";
        ocupado = true;
        decir(accion.equals("comprar") ? "Comprando…" : "Guardando…", false);
        JsonObject c = new JsonObject();
        c.addProperty("titulo", texto(t, "id"));
        c.addProperty("accion", accion);
        // El precio que se ve, para que sea el mismo que se cobra.
        if (accion.equals("comprar")) c.addProperty("precio", numero(t, "precio"));
        Api.post("tienda_identidad_titulo", c).thenAccept(r -> class_310.method_1551().execute(() -> {
            ocupado = false;
            if (!r.ok()) { decir(r.error(), true); return; }
            // Updates the balance from the response when it is present.
            if (r.json().has("saldo")) { saldo = r.json().get("saldo").getAsLong(); haySaldo = true; }
            decir(switch (accion) {
                case "comprar" -> "¡«" + nombre + "» ya es tuyo! Pulsa «Ponérmelo» para lucirlo.";
                case "poner" -> "Ahora luces «" + nombre + "».";
                default -> "Te quitaste el título.";
            }, false);
            // Reloads so ownership and the worn title come from the server.
            cargar();
        }));
    }

    // ── Banner ───────────────────────────────────────────────────────────────

    private void elegirArchivo() {
        // El diálogo va en su hilo, salvo en macOS, donde tiene que salir del principal.
        Runnable abrir = () -> {
            String ruta;
            // The filter strings live on the MemoryStack and are freed when the try block ends.
            // The dialog returns the path, or null when cancelled.
            try (MemoryStack st = MemoryStack.stackPush()) {
                String[] patrones = {"*.png", "*.gif", "*.jpg", "*.jpeg"};
                PointerBuffer filtros = st.mallocPointer(patrones.length);
                for (String p : patrones) filtros.put(st.UTF8(p));
                // flip sets the buffer limit to the number of patterns written.
                filtros.flip();
                ruta = TinyFileDialogs.tinyfd_openFileDialog("Elige la imagen del banner", null, filtros,
                        "Imágenes (PNG, GIF, JPG)", false);
            } catch (Throwable t) {
                // On failure, the message is queued to the client, because this may be running on
                // the dialog thread.
                ruta = null;
                class_310.method_1551().execute(() ->
                        decir("No se pudo abrir la ventana para elegir: arrastra la imagen a la ventana del juego.", true));
            }
            // An effectively final copy, so the lambda can capture it.
            String elegida = ruta;
            // Null means the dialog was cancelled, so nothing changes.
            if (elegida != null) class_310.method_1551().execute(() -> cargarArchivo(Path.of(elegida)));
        };
        // On the platform this condition matches, the dialog runs on the calling thread. Elsewhere
        // it runs on a daemon thread, so waiting for the player does not block the caller and
        // cannot keep the JVM alive.
        if (class_156.method_668() == class_156.class_158.field_1137) {
            abrir.run();
        } else {
            Thread t = new Thread(abrir, "MelteVia-elegir-banner");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Arrastrar una imagen sobre la ventana: se toma como banner. */
    @Override
    public void method_29638(List<Path> archivos) {
        // Only the first dropped file is used, and drops are ignored while a request or a gift
        // animation is running.
        if (!archivos.isEmpty() && !ocupado && animacion == null) cargarArchivo(archivos.get(0));
    }

    private void cargarArchivo(Path p) {
        // Switches to the banner section first so any error shows where the banner is handled.
        seccion = Perfil.BANNER;
        try {
            long tam = Files.size(p);
            // Checks the size before reading so oversized files are never loaded. The KB figures
            // use integer division.
            if (tam > Banners.MAX_BYTES) {
                decir("Pesa " + Pintor.miles(tam / 1024) + " KB: como mucho " + Pintor.miles(Banners.MAX_BYTES / 1024) + " KB.", true);
                return;
            }
            bannerDatos = Files.readAllBytes(p);
        } catch (Exception e) {
            decir("No se pudo leer el archivo.", true);
            return;
        }
        bannerNombre = p.getFileName().toString();
        preparando = true;
        decir("", false);
        // The callback compares by identity with this array to tell whether a newer file replaced
        // it meanwhile.
        byte[] estos = bannerDatos;
        Banners.prepararPrevia(estos, ok -> {
            if (bannerDatos != estos) return; // ya se eligió otra
            preparando = false;
            if (!ok) {
                // A failed decode clears the bytes, so the section goes back to the choose button.
                bannerDatos = null;
                decir("No se pudo leer la imagen: tiene que ser PNG, JPG o GIF.", true);
            }
        });
    }

    private void descartarBanner() {
        Banners.quitarPrevia();
        bannerDatos = null;
        preparando = false;
        decir("", false);
    }

    private void subirBanner() {
        // Needs chosen bytes and a finished preview.
        if (ocupado || bannerDatos == null || !Banners.hayPrevia()) return;
        ocupado = true;
        decir("Subiendo el banner…", false);
        // The current banner is read before uploading so it can be evicted from the cache after
        // success.
        Banners.Banner viejo = Banners.de(perfil, "banner");
        Banners.subir(bannerDatos).thenAccept(r -> class_310.method_1551().execute(() -> {
            ocupado = false;
            if (!r.ok()) { decir(r.error(), true); return; }
            // El viejo fuera de la caché: el nuevo puede venir en la misma dirección.
            Banners.olvidar(viejo);
            descartarBanner();
            Banners.Banner nuevo = Banners.de(r.json(), "banner");
            // Writes the returned banner JSON into perfil, so the card and the status line update
            // without a reload.
            if (nuevo != null && perfil != null) perfil.add("banner", r.json().get("banner"));
            if (r.json().has("saldo")) { saldo = r.json().get("saldo").getAsLong(); haySaldo = true; }
            // The status "pendiente" means review is still needed; any other status counts as
            // published.
            decir(nuevo != null && "pendiente".equals(nuevo.estado())
                    ? "Banner enviado: el staff lo revisa antes de que salga en tu tarjeta."
                    : "¡Banner puesto! Ya sale en tu tarjeta.", false);
        }));
    }

    // ── Regalos ──────────────────────────────────────────────────────────────

    private void abrirRegalo(JsonObject r) {
        // Only one gift opens at a time, and never while another request is running.
        if (animacion != null || ocupado) return;
        String tipo = texto(r, "tipo");
        // "accesorio" and "gotas" map to their own type; any other value is treated as a title.
        AnimacionRegalo.Tipo t = tipo.equals("accesorio") ? AnimacionRegalo.Tipo.ACCESORIO
                : tipo.equals("gotas") ? AnimacionRegalo.Tipo.GOTAS : AnimacionRegalo.Tipo.TITULO;
        // A Gotas gift with a quantity is named by that amount, for example "1.500 Gotas";
        // otherwise by its nombre.
        regaloNombre = t == AnimacionRegalo.Tipo.GOTAS && r.has("cantidad")
                ? Pintor.miles(numero(r, "cantidad")) + " Gotas" : texto(r, "nombre");
        // Las Gotas se pintan con la gota de la animación; lo demás, con su objeto.
        class_1799 icono = t == AnimacionRegalo.Tipo.GOTAS ? null : r.has("icono") ? Tienda.icono(texto(r, "icono"))
                : new class_1799(t == AnimacionRegalo.Tipo.ACCESORIO ? class_1802.field_8577 : class_1802.field_8448);
        // Titles take their effect colour, Gotas a fixed red, and accessories the frame gold.
        int color = t == AnimacionRegalo.Tipo.TITULO ? IdentidadEfectos.color(texto(r, "efecto"))
                : t == AnimacionRegalo.Tipo.GOTAS ? 0xFFFF5252 : Marco.ORO;
        // The animation starts at once while the request runs, and the response reaches it through
        // fallo or listo.
        animacion = new AnimacionRegalo(t, texto(r, "de"), regaloNombre, texto(r, "dedicatoria"), icono, color);
        // Captured so the response reaches this animation even if the field is cleared meanwhile.
        AnimacionRegalo esta = animacion;
        JsonObject c = new JsonObject();
        c.add("regalo", r.get("id"));
        Api.post("tienda_identidad_regalo_abrir", c).thenAccept(resp -> class_310.method_1551().execute(() -> {
            if (!resp.ok()) { esta.fallo(resp.error()); return; }
            if (resp.json().has("saldo")) { saldo = resp.json().get("saldo").getAsLong(); haySaldo = true; }
            esta.listo();
        }));
    }

    /** Cierra la animación: 2 = "Ver en el vestuario". */
    private void cerrarAnimacion(int como) {
        // Read before clearing the field, because the animation object is dropped next.
        boolean bien = animacion.abiertoBien();
        AnimacionRegalo.Tipo t = animacion.tipo();
        animacion = null;
        // Code 2 goes to the wardrobe only when opening succeeded and a vestidor exists. That
        // leaves this screen, so no reload happens here.
        if (bien && como == 2 && Perfil.vestidor != null) {
            Perfil.avisoVestuario = "¡«" + regaloNombre + "» ya es tuyo! Pruébatelo y pulsa «Ponérmelo» para llevarlo.";
            Perfil.abrir(Perfil.VESTIDOR, volver);
            return;
        }
        if (bien && t == AnimacionRegalo.Tipo.TITULO) decir("«" + regaloNombre + "» ya está en tus títulos.", false);
        // The reload also runs after a failure, so the gift list always reflects the server.
        cargar();
    }

    private void regalarAccesorio() {
        // A flag read by the wardrobe screen, which then starts the accessory gifting flow.
        Perfil.regaloAccesorio = true;
        Perfil.abrir(Perfil.VESTIDOR, volver);
    }

    // ── Pintado ──────────────────────────────────────────────────────────────

    @Override public void method_25420(class_332 g, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        int[] m = PestanasMod.marco(field_22789, field_22790);
        // Re-lays out when the shared frame has moved or resized, for example after dragging the
        // handle.
        if (m[0] != rx || m[1] != ry || m[2] != rw || m[3] != rh) colocar();
        zonas.clear();
        ayudas.clear();
        // A new zeroed array, so the wheel only works over a list drawn in this frame.
        areaLista = new int[4];
        // Mientras se abre un regalo, lo de debajo no responde al ratón.
        int ax = mx, ay = my;
        // The mouse is moved off-screen for everything beneath, so nothing highlights. ax and ay
        // keep the real position for the animation.
        if (animacion != null) { mx = -1; my = -1; }
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
        Marco.ventana(g, rx, ry, rw, rh);
        String[] secciones = Perfil.secciones();
        int[] avisos = new int[secciones.length];
        // The Regalos tab shows the number of unopened gifts as its badge.
        avisos[Perfil.indice(Perfil.REGALOS)] = regalos.size();
        int fin = Marco.pestanas(g, field_22793, rx, ry, rw, secciones, Perfil.cortas(), avisos,
                Perfil.indice(seccion), mx, my);
        PestanasMod.dibujar(g, field_22793, rx, ry, rw, fin, PestanasMod.Cual.PERFIL, mx, my);

        cabecera(g, secciones[Perfil.indice(seccion)], mx, my);
        // With no data, the card panel stays empty and the message spans the whole frame. The R
        // hint appears only when not loading.
        if (perfil == null) {
            Marco.caja(g, px, py, pw, ph, false);
            vacio(g, rx, py, rw, ph, cargando ? "Cargando tu perfil…" : "No se pudo cargar tu perfil",
                    cargando ? "" : (error == null ? "" : error) + " · R para reintentar");
        } else {
            tarjeta(g);
            if (seccion == Perfil.TITULOS) titulos(g, mx, my);
            else if (seccion == Perfil.BANNER) banner(g, mx, my);
            else if (seccion == Perfil.REGALOS) regalos(g, mx, my);
            else miTarjeta(g, mx, my);
        }
        pie(g);

        // The base screen draws after the panels, and tooltips and the frame decorations go on top
        // of it.
        super.method_25394(g, mx, my, delta);
        ayuda(g, mx, my);
        Marco.marcaEsquina(g, field_22793, field_22789, field_22790, rx, ry, rw, rh);
        PestanasMod.dibujarAsa(g, field_22793, rx, ry, rw, rh, mx, my);
        PestanasMod.textoAyuda(g, field_22793, mx, my);
        // Drawn last so it covers everything, using the real mouse position.
        if (animacion != null) animacion.dibujar(g, field_22793, field_22789, field_22790, ax, ay);
    }

    private void ayuda(class_332 g, int mx, int my) {
        // Walks backwards so the last-drawn zone wins. Zone tooltips take precedence over the
        // card's own tooltip areas.
        for (int i = zonas.size() - 1; i >= 0; i--) {
            Zona z = zonas.get(i);
            if (z.ayuda() != null && z.dentro(mx, my)) {
                // Tooltip text is wrapped at 220 px.
                g.method_51447(field_22793, field_22793.method_1728(class_2561.method_43470(z.ayuda()), 220), mx, my);
                return;
            }
        }
        for (TarjetaPerfil.Ayuda a : ayudas)
            if (mx >= a.x() && mx < a.x() + a.w() && my >= a.y() && my < a.y() + a.h()) {
                g.method_51447(field_22793, a.lineas().stream().map(class_2561::method_30937).toList(), mx, my);
                return;
            }
    }

    private void cabecera(class_332 g, String nombre, int mx, int my) {
        // 14-px square buttons centred vertically in the header: Close sits 8 px from the right
        // edge, and Refresh 4 px to its left.
        int s = 14, by = ry + (CAB_H - s) / 2, bx = rx + rw - 8 - s;
        botonIcono(g, bx, by, s, mx, my, "Cerrar (Esc)", Pintor::iconoCerrar, this::method_25419);
        bx -= s + 4;
        botonIcono(g, bx, by, s, mx, my, "Actualizar (R)", Pintor::iconoRecargar, this::cargar);
        int fin = bx - 6;
        if (haySaldo) {
            String num = Pintor.miles(saldo);
            // Box width is a 14-px icon area, the number, a 4-px gap, the word "Gotas" and 6 px of
            // padding.
            int sw = 14 + field_22793.method_1727(num) + 4 + field_22793.method_1727("Gotas") + 6;
            int sx = fin - sw, sy = ry + 4;
            Marco.caja(g, sx, sy, sw, 16, false);
            PantallaTienda.gota(g, sx + 5, sy + 4);
            g.method_51433(field_22793, num, sx + 14, sy + 4, Tema.TEXTO, false);
            g.method_51433(field_22793, "Gotas", sx + 18 + field_22793.method_1727(num), sy + 4, 0xFFFF7A7A, false);
            // Clicking opens Gotas only when a vestidor exists; otherwise the box only shows its
            // tooltip.
            zonas.add(new Zona(sx, sy, sw, 16, Perfil.vestidor == null ? null : () -> irA(Perfil.GOTAS),
                    "Tus Gotas: con ellas se compran títulos, accesorios y lo de la tienda."));
            fin = sx - 6;
        }
        // The title is truncated to the space left of the balance and buttons, never below 20 px.
        Marco.cabecera(g, field_22793, rx, ry, rw, CAB_H,
                Pintor.recortar(field_22793, "Mi perfil · " + nombre, Math.max(20, fin - rx - 27)));
    }

    private void tarjeta(class_332 g) {
        class_310 mc = class_310.method_1551();
        String nick = texto(perfil, "nick");
        // Falls back to the local player's profile name when the server sent no nick.
        if (nick.isEmpty() && mc.field_1724 != null) nick = mc.field_1724.method_7334().getName();
        // Uses the local player's skin when one exists, otherwise looks it up by nick.
        class_8685 piel = mc.field_1724 != null ? mc.field_1724.method_52814() : PlayerFaces.get(nick);
        List<String> insignias = new ArrayList<>();
        for (JsonElement e : lista(perfil, "insignias")) insignias.add(e.getAsString());
        // The banner preview replaces the real banner on the card only in the banner section, once
        // the preview is ready.
        boolean previa = seccion == Perfil.BANNER && Banners.hayPrevia();
        JsonObject titulo = tituloVista();
        // An identity comparison: objeto returns the very object stored in perfil, so showing the
        // worn title is not a preview.
        boolean probando = titulo != null && titulo != objeto(perfil, "titulo");
        TarjetaPerfil.dibujar(g, field_22793, px, py, pw, ph,
                new TarjetaPerfil.Datos(previa || probando ? "Vista previa" : "", nick, piel, titulo, insignias,
                        definiciones(), Banners.de(perfil, "banner"), previa, ""),
                animar, ayudas);
    }

    private Map<String, JsonObject> definiciones() {
        Map<String, JsonObject> defs = new HashMap<>();
        // Maps an id to its definition; a later duplicate id overwrites the earlier one.
        for (JsonElement e : lista(perfil, "definiciones")) defs.put(texto(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        return defs;
    }

    /** El título de la sección y su explicación, en el ancho que deje lo de la derecha. */
    private void titular(class_332 g, String titulo, String sub, int w) {
        // The subtitle sits 11 px below the title, and both are truncated to w.
        g.method_51433(field_22793, Pintor.recortar(field_22793, titulo, w), lx, ly, Marco.TITULO, true);
        g.method_51433(field_22793, Pintor.recortar(field_22793, sub, w), lx, ly + 11, Marco.PISTA, false);
    }

    private void chipEfectos(class_332 g, int x, int y, int w, int mx, int my) {
        // animar is static, so the toggle holds across every instance of this screen until the
        // game closes.
        chip(g, x, y, w, animar ? "Efectos animados" : "Efectos quietos", mx, my,
                () -> animar = !animar, "Mover o dejar quietos los efectos de los títulos en las tarjetas.");
    }

    // Mi tarjeta: cómo te ven, y atajos a lo que se puede cambiar.
    private void miTarjeta(class_332 g, int mx, int my) {
        titular(g, "Así te ven los demás", "Al pulsar tu cara en el chat del clan.", lw);
        int y = ly + 26;
        g.method_51433(field_22793, Pintor.recortar(field_22793, Pintor.miles(numero(perfil, "victorias")) + " victorias · "
                + Pintor.miles(numero(perfil, "farmer")) + " pts de Farmermon", lw), lx, y, Tema.TEXTO_2, false);
        y += 16;
        JsonObject t = objeto(perfil, "titulo");
        linea(g, y, "Título", t == null ? "Sin título" : "« " + texto(t, "nombre") + " »",
                t == null ? Tema.TEXTO_3 : IdentidadEfectos.color(texto(t, "efecto")), mx, my, () -> irA(Perfil.TITULOS));
        y += 20;
        Banners.Banner b = Banners.de(perfil, "banner");
        linea(g, y, "Banner", estadoBanner(b), colorBanner(b), mx, my, () -> irA(Perfil.BANNER));
        y += 20;
        chipEfectos(g, lx, y, Math.min(lw, 110), mx, my);
        y += 22;

        List<String> insignias = new ArrayList<>();
        for (JsonElement e : lista(perfil, "insignias")) insignias.add(e.getAsString());
        // With more than three badges, the heading notes that the card shows only three.
        g.method_51433(field_22793, Pintor.recortar(field_22793, insignias.isEmpty() ? "Aún no tienes insignias"
                : "Insignias (" + insignias.size() + (insignias.size() > 3 ? " · 3 en la tarjeta" : "") + ")", lw),
                lx, y, Marco.TITULO, true);
        y += 12;
        Map<String, JsonObject> defs = definiciones();
        // Rows are 20 px apart, and the loop stops when an 18-px row would no longer fit in the
        // column.
        for (int i = 0; i < insignias.size() && y + 18 <= ly + lh; i++, y += 20) {
            String id = insignias.get(i);
            JsonObject def = defs.get(id);
            g.method_51427(TarjetaPerfil.icono(id, def), lx, y);
            // The name comes from the server definition, then from NOMBRES, and finally the raw
            // id.
            String nombre = def != null ? texto(def, "nombre") : TarjetaPerfil.NOMBRES.getOrDefault(id, id);
            g.method_51433(field_22793, Pintor.recortar(field_22793, nombre, lw - 20), lx + 20, y, Marco.TITULO, false);
            // Without a definition, texto returns "", so the second line is blank.
            g.method_51433(field_22793, Pintor.recortar(field_22793, texto(def, "meta"), lw - 20), lx + 20, y + 9, Marco.PISTA, false);
        }
    }

    /** Una línea "Etiqueta: valor" con el botón Cambiar a la derecha. */
    private void linea(class_332 g, int y, String etiqueta, String valor, int color, int mx, int my, Runnable cambiar) {
        // The value sits between a 46-px label column and the 60-px button, with a 6-px gap.
        int bw = 60;
        g.method_51433(field_22793, etiqueta, lx, y + 4, Marco.PISTA, false);
        int vx = lx + 46;
        g.method_51433(field_22793, Pintor.recortar(field_22793, valor, lw - 46 - bw - 6), vx, y + 4, color, false);
        boton(g, lx + lw - bw, y, bw, "Cambiar", false, mx, my, cambiar, null);
    }

    private static String estadoBanner(Banners.Banner b) {
        // A null banner or an empty url both count as having no banner.
        if (b == null || b.url().isEmpty()) return "Sin banner";
        return switch (b.estado()) {
            case "pendiente" -> "En revisión por el staff";
            case "rechazado" -> "Rechazado" + (b.motivo().isEmpty() ? "" : ": " + b.motivo());
            // Any status other than pending or rejected, including unknown ones, shows as
            // published.
            default -> "Puesto" + (b.animado() ? " · animado" : "");
        };
    }

    private static int colorBanner(Banners.Banner b) {
        if (b == null || b.url().isEmpty()) return Tema.TEXTO_3;
        return switch (b.estado()) {
            case "pendiente" -> Marco.ORO;
            case "rechazado" -> Tema.ROJO_VIVO;
            // These colours follow the same branches as estadoBanner so text and colour match.
            default -> 0xFF3DDC84;
        };
    }

    // Títulos: los que tienes y los que se compran; al pulsar uno se prueba en la tarjeta.
    private void titulos(class_332 g, int mx, int my) {
        // The effects chip takes half the column, capped at 110 px, and the heading is truncated
        // to the rest.
        int cw = Math.min(lw / 2, 110);
        titular(g, "Títulos", "Pulsa uno para probarlo en tu tarjeta.", lw - cw - 6);
        chipEfectos(g, lx + lw - cw, ly, cw, mx, my);
        lista(g, titulos, 26, this::filaTitulo, "Aún no hay títulos",
                "Los títulos los pone el staff desde la web; también llegan como regalo.", mx, my);
    }

    private void filaTitulo(class_332 g, JsonObject t, int x, int y, int w, int mx, int my) {
        String id = texto(t, "id");
        // A worn title always counts as owned.
        boolean puesto = si(t, "puesto"), tuyo = puesto || si(t, "tuyo");
        int color = IdentidadEfectos.color(texto(t, "efecto"));
        boolean sel = id.equals(tituloElegido);
        // Outline priority: the selected title is gold, the worn one takes its effect colour at
        // 70%, and the rest take the plain border.
        Marco.redondo(g, x, y, x + w, y + 26, sel ? Marco.ORO : puesto ? Tema.alfa(color, 0.7f) : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + 25, sel || sobre(mx, my, x, y, w, 26) ? Marco.PESTANA_ENCIMA : 0xCC000000);
        // Clicking the row previews the title and cancels any pending purchase. This zone is added
        // before the button's, so the button wins where they overlap.
        zona(x, y, w, 26, () -> { tituloElegido = id; confirmar = ""; }, null);
        // An 84-px button, right-aligned 4 px inside the row and centred in its 26-px height.
        int bw = 84, bx = x + w - bw - 4, by = y + 5;
        long precio = numero(t, "precio");
        if (puesto) {
            boton(g, bx, by, bw, "Quitármelo", false, mx, my, () -> accionTitulo(t, "quitar"), null);
        } else if (tuyo) {
            boton(g, bx, by, bw, "Ponérmelo", true, mx, my, () -> accionTitulo(t, "poner"), null);
        } else if (haySaldo && saldo < precio) {
            boton(g, bx, by, bw, "Te faltan " + Pintor.miles(precio - saldo), false, mx, my, null,
                    "Cuesta " + Pintor.miles(precio) + " Gotas.");
        } else {
            // True while this title's purchase waits for its second press; the button then shows
            // the confirm text in the highlighted style.
            boolean seguro = confirmar.equals("titulo:" + id);
            String tx = seguro ? Boton.confirmar(field_22793, bw) : Pintor.miles(precio) + "  ";
            boolean encima = !ocupado && sobre(mx, my, bx, by, bw, 16);
            Boton.pintar(g, field_22793, bx, by, bw, 16, tx, seguro ? Boton.Estilo.DESTACADO : Boton.Estilo.PRINCIPAL,
                    !ocupado, Boton.hover(bx, by, bw, encima), false);
            // The centred text ends at bx + (bw + width)/2, and the drop icon is placed 5 px back
            // from there, over the two trailing spaces.
            if (!seguro) PantallaTienda.gota(g, bx + (bw + field_22793.method_1727(tx)) / 2 - 5, by + 4);
            zona(bx, by, bw, 16, ocupado ? null : () -> accionTitulo(t, "comprar"),
                    seguro ? null : "Comprar por " + Pintor.miles(precio) + " Gotas · pide confirmación");
        }
        // Name and effect text get the row width up to the button, minus margins.
        int tw = bx - x - 10;
        g.method_51433(field_22793, Pintor.recortar(field_22793, "« " + texto(t, "nombre") + " »", tw), x + 6, y + 4, color, true);
        String efecto = IdentidadEfectos.nombre(texto(t, "efecto"));
        String sub = (efecto.isEmpty() ? "Sin efecto" : "Efecto: " + efecto) + (puesto ? " · lo llevas" : tuyo ? " · es tuyo" : "");
        g.method_51433(field_22793, Pintor.recortar(field_22793, sub, tw), x + 6, y + 15, Marco.PISTA, false);
    }

    // Banner: el estado del que tienes, y elegir, previsualizar y subir otro.
    private void banner(class_332 g, int mx, int my) {
        titular(g, "Banner", "La franja de arriba de tu tarjeta.", lw);
        int y = ly + 26;
        Banners.Banner b = Banners.de(perfil, "banner");
        g.method_51433(field_22793, "Ahora:", lx, y, Marco.PISTA, false);
        g.method_51433(field_22793, Pintor.recortar(field_22793, estadoBanner(b), lw - 40), lx + 36, y, colorBanner(b), false);
        y += 14;
        String info = "PNG, JPG o GIF animado, de " + Pintor.miles(Banners.MAX_BYTES / 1024)
                + " KB como mucho. Se recorta al centro: mejor apaisada, unas tres veces más ancha que alta.";
        for (class_5481 l : field_22793.method_1728(class_2561.method_43470(info), lw)) {
            g.method_51430(field_22793, l, lx, y, Tema.TEXTO_2, false);
            y += 10;
        }
        y += 6;
        // The action buttons are pinned to the bottom of the column.
        int by = ly + lh - 16;
        // With no pending image, only the drag hint and the choose button are shown.
        if (bannerDatos == null) {
            g.method_51433(field_22793, Pintor.recortar(field_22793, "También puedes arrastrarla a la ventana del juego.", lw),
                    lx, y, Marco.PISTA, false);
            boton(g, lx, by, lw, "Elegir imagen…", true, mx, my, this::elegirArchivo, null);
            return;
        }
        String estado = preparando ? "Preparando la vista previa…"
                : Banners.cuadrosPrevia() > 1 ? "GIF animado · " + Banners.cuadrosPrevia() + " cuadros · mírala en tu tarjeta"
                : "Mírala en tu tarjeta antes de subirla";
        // The size is rounded up to whole KB: 1 byte is 1 KB, 1024 is 1 and 1025 is 2.
        g.method_51433(field_22793, Pintor.recortar(field_22793, bannerNombre + " · " + Pintor.miles((bannerDatos.length + 1023) / 1024) + " KB", lw),
                lx, y, Marco.TITULO, false);
        g.method_51433(field_22793, Pintor.recortar(field_22793, estado, lw), lx, y + 11, Marco.PISTA, false);
        // Three buttons with 4-px gaps, the last taking the remainder so the row fills lw exactly:
        // with lw=200, tercio is 64 and the last starts at lx+136.
        int tercio = (lw - 8) / 3;
        boton(g, lx, by, tercio, "Otra…", false, mx, my, this::elegirArchivo, "Elegir otra imagen");
        boton(g, lx + tercio + 4, by, tercio, "Descartar", false, mx, my, this::descartarBanner, null);
        boton(g, lx + 2 * (tercio + 4), by, lw - 2 * (tercio + 4), "Subir", true, mx, my,
                preparando || !Banners.hayPrevia() ? null : this::subirBanner, "El staff puede revisarlo antes de que salga");
    }

    // Regalos: los que esperan a abrirse, y regalar tú un accesorio.
    private void regalos(class_332 g, int mx, int my) {
        // The gift button exists only with a vestidor; when bw is 0, the heading keeps the full
        // width less 6 px.
        int bw = Perfil.vestidor != null ? Math.min(lw / 2, 130) : 0;
        titular(g, "Regalos", "Ábrelos cuando quieras: cada uno es una sorpresa.", lw - bw - 6);
        if (bw > 0) {
            boton(g, lx + lw - bw, ly, bw, "Regalar un accesorio…", false, mx, my, this::regalarAccesorio,
                    "Elige un accesorio del vestuario y a quién mandárselo (lo pagas tú).");
        }
        lista(g, regalos, 30, this::filaRegalo, "No tienes regalos por abrir",
                "Cuando alguien del clan te regale algo, aparecerá aquí.", mx, my);
    }

    private void filaRegalo(class_332 g, JsonObject r, int x, int y, int w, int mx, int my) {
        Marco.redondo(g, x, y, x + w, y + 30, Marco.ORO_OSCURO);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + 29, 0xCC000000);
        // The 12×14 parcel sits 7 px down in the 30-px row.
        paquete(g, x + 6, y + 7, Marco.ORO);
        int bw = 60, bx = x + w - bw - 4;
        boton(g, bx, y + 7, bw, "Abrir", true, mx, my, () -> abrirRegalo(r), null);
        int tw = bx - x - 30;
        g.method_51433(field_22793, Pintor.recortar(field_22793, "Un regalo de " + texto(r, "de"), tw), x + 26, y + 5, Marco.TITULO, false);
        String ded = texto(r, "dedicatoria");
        g.method_51433(field_22793, Pintor.recortar(field_22793, ded.isEmpty() ? "Sin dedicatoria" : "“" + ded + "”", tw),
                x + 26, y + 16, Marco.PISTA, false);
        // A tooltip-only zone, so a truncated dedication can still be read in full.
        if (!ded.isEmpty()) zona(x + 26, y + 15, tw, 10, null, "“" + ded + "”");
    }

    /** Un paquete con lazo, 12×14, pintado a rectángulos. */
    private static void paquete(class_332 g, int x, int y, int c) {
        // Two bow loops, a lid, a translucent body and a vertical ribbon over both.
        Pintor.rect(g, x + 2, y, 3, 2, c);
        Pintor.rect(g, x + 7, y, 3, 2, c);
        Pintor.rect(g, x, y + 2, 12, 3, c);
        Pintor.rect(g, x + 1, y + 5, 10, 9, Tema.alfa(c, 0.55f));
        Pintor.rect(g, x + 5, y + 2, 2, 12, c);
    }

    private void pie(class_332 g) {
        int y = ry + rh - PIE_H;
        g.method_25294(rx + 3, y, rx + rw - 3, y + 1, Marco.DIVISOR);
        String t;
        int c;
        if (!aviso.isEmpty()) {
            t = aviso;
            // Errors show red, a pending purchase confirmation gold, and other notices use the
            // secondary text colour.
            c = avisoError ? Tema.ROJO_VIVO : confirmar.isEmpty() ? Tema.TEXTO_2 : Marco.ORO;
        } else {
            c = Marco.PISTA;
            t = switch (seccion) {
                case Perfil.TITULOS -> "Los títulos se compran con Gotas y son tuyos para siempre · Tab: siguiente sección";
                case Perfil.BANNER -> "Elige una imagen o arrástrala a la ventana · Tab: siguiente sección · Esc: cerrar";
                case Perfil.REGALOS -> "Cada regalo se abre con su sorpresa · Tab: siguiente sección · Esc: cerrar";
                default -> "Tab: siguiente sección · R actualiza · Esc: cerrar";
            };
        }
        String corto = Pintor.recortar(field_22793, t, rw - 16);
        Pintor.texto(g, field_22793, corto, rx + 8, y + 4, c);
        // A truncated footer gets a tooltip over the whole strip with the full text.
        if (!corto.equals(t)) zonas.add(new Zona(rx, y, rw, PIE_H, null, t));
    }

    // ── Piezas ───────────────────────────────────────────────────────────────

    /** Una lista de filas iguales bajo el título de la sección, con scroll. */
    private void lista(class_332 g, JsonArray items, int alto, Fila fila, String vacio, String pista, int mx, int my) {
        int x = lx, y = ly + 26, w = lw, h = lh - 26;
        // Stored even when the list is empty, so the wheel area matches what was drawn.
        areaLista = new int[] {x, y, w, h};
        if (items.isEmpty()) {
            vacio(g, x, y, w, h, vacio, pista);
            return;
        }
        // Rows plus 3-px gaps, with no gap after the last: 4 rows of 26 give 4*29-3 = 113.
        altoLista = items.size() * (alto + 3) - 3;
        // Clamps scroll to 0..altoLista-h; when the content fits, the upper bound is negative and
        // scroll becomes 0.
        scroll = Math.max(0, Math.min(scroll, altoLista - h));
        // Rows are narrowed by 5 px to leave room for the scrollbar only when the content
        // overflows.
        int ww = altoLista > h ? w - 5 : w;
        // Clips drawing to the list. recorte clips zones in the same way so hidden parts of rows
        // take no clicks.
        g.method_44379(x, y, x + w, y + h);
        recorte = new int[] {y, y + h};
        for (int i = 0; i < items.size(); i++) {
            int yy = y - scroll + i * (alto + 3);
            // Rows that lie fully outside the visible band are skipped.
            if (yy + alto > y && yy < y + h) fila.pintar(g, items.get(i).getAsJsonObject(), x, yy, ww, mx, my);
        }
        g.method_44380();
        recorte = null;
        if (altoLista > h) {
            // Thumb height is proportional with a 12-px minimum: h=100 and altoLista=400 give 25.
            // Its position follows scroll over the scrollable range.
            int bh = Math.max(12, h * h / altoLista);
            int sy = y + (h - bh) * scroll / Math.max(1, altoLista - h);
            g.method_25294(x + w - 3, y, x + w - 1, y + h, 0x33000000);
            g.method_25294(x + w - 3, sy, x + w - 1, sy + bh, Marco.ORO_OSCURO);
        }
    }

    // Límites de la lista abierta: los clics fuera de lo visible no cuentan.
    private int[] recorte;

    private void zona(int x, int y, int w, int h, Runnable accion, String ayuda) {
        // Trims zones to the visible list band; a zone left with no height is dropped.
        int y1 = recorte == null ? y : Math.max(y, recorte[0]);
        int y2 = recorte == null ? y + h : Math.min(y + h, recorte[1]);
        if (y2 > y1) zonas.add(new Zona(x, y1, w, y2 - y1, accion, ayuda));
    }

    private void vacio(class_332 g, int x, int y, int w, int h, String titulo, String pista) {
        // The message is centred horizontally and placed 10 px above the vertical middle.
        int cx = x + w / 2, cy = y + h / 2 - 10;
        Pintor.textoCentro(g, field_22793, Pintor.recortar(field_22793, titulo, w - 8), cx, cy, Marco.TITULO);
        int ty = cy + 13;
        // The hint wraps at the width less 20 px, but never below 10 px.
        for (class_5481 l : field_22793.method_1728(class_2561.method_43470(pista), Math.max(10, w - 20))) {
            g.method_51430(field_22793, l, cx - field_22793.method_30880(l) / 2, ty, Marco.PISTA, false);
            ty += 10;
        }
    }

    private static boolean sobre(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void boton(class_332 g, int x, int y, int w, String t, boolean rojo, int mx, int my, Runnable accion, String ayuda) {
        // Active only with an action and no request running. An inactive button still records a
        // zone so its tooltip shows.
        boolean activo = accion != null && !ocupado;
        boolean encima = activo && sobre(mx, my, x, y, w, 16);
        Boton.pintar(g, field_22793, x, y, w, 16, t, rojo ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO,
                activo, Boton.hover(x, y, w, encima), false);
        zona(x, y, w, 16, activo ? accion : null, ayuda);
    }

    private void chip(class_332 g, int x, int y, int w, String t, int mx, int my, Runnable accion, String ayuda) {
        // Chips highlight on hover and react even while a request is running.
        boolean encima = sobre(mx, my, x, y, w, 14);
        Marco.redondo(g, x, y, x + w, y + 14, encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + w - 1, y + 13, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        t = Pintor.recortar(field_22793, t, w - 6);
        g.method_51433(field_22793, t, x + (w - field_22793.method_1727(t)) / 2, y + 3, encima ? Marco.TITULO : Tema.TEXTO_2, false);
        zona(x, y, w, 14, accion, ayuda);
    }

    private void botonIcono(class_332 g, int x, int y, int s, int mx, int my, String ayuda, Icono icono, Runnable accion) {
        boolean encima = sobre(mx, my, x, y, s, s);
        Marco.redondo(g, x, y, x + s, y + s, encima ? Marco.ORO : Marco.BORDE);
        Marco.redondo(g, x + 1, y + 1, x + s - 1, y + s - 1, encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
        icono.pintar(g, x + (s - 8) / 2, y + (s - 8) / 2, encima ? Marco.ORO : Tema.TEXTO_2);
        // Icon buttons live in the header, outside any list, so their zone is added without
        // clipping.
        zonas.add(new Zona(x, y, s, s, accion, ayuda));
    }

    // ── Entrada ──────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int boton) {
        // While the animation exists it takes every click; a positive code closes it in that way.
        if (animacion != null) {
            int c = animacion.clic(mx, my);
            if (c > 0) cerrarAnimacion(c);
            return true;
        }
        // The drag handle is checked first, then the mod's screen tabs.
        if (boton == 0 && PestanasMod.pulsarAsa(mx, my)) return true;
        PestanasMod.Cual otra = PestanasMod.en(mx, my);
        if (otra != null) {
            // Clicking this screen's own tab is consumed without doing anything.
            if (otra != PestanasMod.Cual.PERFIL) PestanasMod.abrir(otra);
            return true;
        }
        if (boton == 0) {
            // Section tabs come from the header tabs drawn in the last frame.
            int p = Marco.pestanaEn(mx, my);
            if (p >= 0) {
                PantallaTienda.sonido();
                irA(Perfil.seccionEn(p));
                return true;
            }
            // Topmost first; tooltip-only zones are skipped, so they never block an active zone
            // beneath them.
            for (int i = zonas.size() - 1; i >= 0; i--) {
                Zona z = zonas.get(i);
                if (z.accion() != null && z.dentro(mx, my)) {
                    PantallaTienda.sonido();
                    z.accion().run();
                    return true;
                }
            }
        }
        return super.method_25402(mx, my, boton);
    }

    @Override
    public boolean method_25403(double mx, double my, int boton, double dx, double dy) {
        // Moving the frame changes every panel position, so the layout is recomputed at once.
        if (PestanasMod.arrastrarAsa(mx, my)) { colocar(); return true; }
        return super.method_25403(mx, my, boton, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int boton) {
        if (PestanasMod.soltarAsa()) { colocar(); return true; }
        return super.method_25406(mx, my, boton);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        int[] a = areaLista;
        // Ignored during the animation. Each notch moves 20 px, wheel up lowering scroll; the
        // upper clamp is applied by lista on the next frame.
        if (animacion == null && sobre((int) mx, (int) my, a[0], a[1], a[2], a[3])) {
            scroll = Math.max(0, scroll - (int) (v * 20));
            return true;
        }
        return super.method_25401(mx, my, h, v);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // While a gift is open, every key is swallowed so nothing reaches the screen beneath.
        if (animacion != null) {
            // Esc, Enter o Espacio cierran el regalo cuando ya se puede.
            if ((key == 256 || key == 257 || key == 335 || key == 32) && animacion.puedeCerrar()) cerrarAnimacion(1);
            return true;
        }
        // The shared tab keys are checked before this screen's own keys.
        if (PestanasMod.teclaCambia(PestanasMod.Cual.PERFIL, key, scan)) return true;
        if (key == 256) { method_25419(); return true; }
        // Tab cycles the sections. When method_25442 is true, adding n - 1 steps back by one
        // modulo n.
        if (key == 258) {
            int n = Perfil.secciones().length;
            PantallaTienda.sonido();
            irA(Perfil.seccionEn((Perfil.indice(seccion) + (method_25442() ? n - 1 : 1)) % n));
            return true;
        }
        if (key == 82) { cargar(); return true; } // R
        return super.method_25404(key, scan, mods);
    }
}
