/*
 * Keeps the clan markers of the current server and dimension in memory, draws them in the world
 * and offers a window to hide or delete them. Each client tick, tick resets the list when the
 * server or dimension changes, opens a pending window and reloads through cargar every CADA ticks.
 * crear, cargar and borrar apply web replies on the client thread through execute, and drop
 * replies whose captured context is no longer current. The shared list is always replaced by a new
 * immutable copy, never changed in place, so dibujar and the window each read a consistent
 * snapshot.
 */
package net.meltevia.farmers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import org.lwjgl.glfw.GLFW;

/**
 * Marcadores del clan: puntos con nombre que pone el staff donde está ({@code /bd marcar NOMBRE})
 * y que ven en el mundo todos los del clan en ese servidor y dimensión. {@code /bd marcadores}
 * los lista para verlos, ocultarlos (solo en este Minecraft) o borrarlos.
 */
public final class Marcadores {
    private Marcadores() {}

    /**
     * borrable comes from the server and defaults to false; only markers with it set get a BORRAR
     * button in the window.
     */
    private record Marcador(int id, String nombre, String color, int x, int y, int z, String autor, boolean borrable) {}

    /** Cada cuánto se recarga la lista (1 min). */
    private static final int CADA = 1200;

    /**
     * Readers take this reference once and iterate it; writers only swap in a new List.copyOf or
     * toList result.
     */
    private static List<Marcador> lista = List.of();
    /** Servidor y dimensión de la lista. */
    private static String contexto = "";
    /**
     * Ticks since the last load; setting it to CADA makes the next check in tick load at once.
     */
    private static int ticks = 0;
    /**
     * Stops overlapping loads; it is cleared when the reply is handled on the client thread.
     */
    private static boolean cargando = false;
    /**
     * Message of the last failed load or delete, shown in the window footer; null after a success.
     */
    private static String error = null;
    private static boolean abrirPendiente = false;

    /** Abre la lista en cuanto no haya otra pantalla. */
    public static void abrirPronto() {
        // Only sets a flag; tick opens the window on the first tick with no screen open.
        abrirPendiente = true;
    }

    public static void tick(class_310 mc) {
        // An empty context (no player, or not linked) stops reloading; otherwise it is the server
        // and the dimension joined by a newline, so a change of either one counts as a new
        // context.
        String ctx = mc.field_1724 == null || !Config.vinculado() ? ""
                : Entregas.servidorActual() + "\n" + Entregas.dimensionActual();
        // The old list is dropped at once so markers from another world are never drawn, and ticks
        // = CADA makes the load happen in this same tick.
        if (!ctx.equals(contexto)) {
            contexto = ctx;
            lista = List.of();
            ticks = CADA;
        }
        if (abrirPendiente && mc.field_1755 == null) {
            abrirPendiente = false;
            mc.method_1507(new Ventana());
            // ++ticks below then reaches CADA + 1, so the window's list reloads in the tick it
            // opens.
            ticks = CADA;
        }
        if (!ctx.isEmpty() && ++ticks >= CADA) {
            ticks = 0;
            cargar();
        }
    }

    /** Pone un marcador con ese nombre donde está el jugador; {@code alTerminar} recibe null
     *  si salió bien o el error. */
    public static void crear(String nombre, String color, Consumer<String> alTerminar) {
        class_310 mc = class_310.method_1551();
        String n = nombre.trim();
        String servidor = Entregas.servidorActual();
        // The checks run in order and only the first failing one is reported; the name counts
        // after trimming, so "  " is rejected as empty.
        String falta = !Config.vinculado() ? "Este Minecraft no está vinculado: /bd vincular CÓDIGO."
                : mc.field_1724 == null ? "Entra en un mundo primero."
                : n.isEmpty() || n.length() > 32 ? "El nombre del marcador tiene que tener de 1 a 32 letras."
                : servidor.isEmpty() ? "No se puede saber en qué servidor estás: los marcadores son de un servidor." : null;
        if (falta != null) {
            alTerminar.accept(falta);
            return;
        }
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("nombre", n);
        cuerpo.addProperty("color", color);
        // floor rather than a cast gives the block the player stands in for negative coordinates
        // too: -0.3 becomes -1, while a cast would give 0.
        cuerpo.addProperty("x", (int) Math.floor(mc.field_1724.method_23317()));
        cuerpo.addProperty("y", (int) Math.floor(mc.field_1724.method_23318()));
        cuerpo.addProperty("z", (int) Math.floor(mc.field_1724.method_23321()));
        cuerpo.addProperty("servidor", servidor);
        cuerpo.addProperty("dimension", Entregas.dimensionActual());
        cuerpo.addProperty("nick", Acciones.nick());
        // Captured now so that a reply arriving after a change of world does not add the marker to
        // the new world's list.
        String ctx = contexto;
        Api.post("marcador_crear", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (!r.ok()) {
                if (r.noVinculado()) Config.token(null);
                alTerminar.accept(r.error());
                return;
            }
            JsonElement m = r.json().get("marcador");
            // The new marker is appended locally so it shows before the next reload; when the
            // reply has no marker object or the context changed, the caller is still told it
            // succeeded.
            if (m != null && m.isJsonObject() && ctx.equals(contexto)) {
                List<Marcador> nueva = new ArrayList<>(lista);
                nueva.add(leer(m.getAsJsonObject()));
                lista = List.copyOf(nueva);
            }
            alTerminar.accept(null);
        }));
    }

    /** Dibuja el nombre y la distancia de cada marcador visible encima de su sitio, de cara a
     *  la cámara y a través de las paredes; los lejanos se acercan a 64 bloques. */
    public static void dibujar(WorldRenderContext ctx) {
        // Read once so that a reply swapping lista during this frame does not affect the loop.
        List<Marcador> ms = lista;
        class_310 mc = class_310.method_1551();
        if (ms.isEmpty() || !Config.marcadoresVisibles() || mc.field_1724 == null || net.meltevia.chat.Fotos.modoFoto()) return;
        class_243 cam = ctx.camera().method_19326();
        class_4587 ps = ctx.matrixStack() != null ? ctx.matrixStack() : new class_4587();
        class_4597 buf = ctx.consumers() != null ? ctx.consumers() : mc.method_22940().method_23000();
        class_327 f = mc.field_1772;
        for (Marcador m : ms) {
            if (Config.marcadorOculto(m.id())) continue;
            // The label sits at the block's centre in x and z and 2.2 blocks above y, measured
            // from the camera rather than from the player.
            double dx = m.x() + 0.5 - cam.field_1352, dy = m.y() + 2.2 - cam.field_1351, dz = m.z() + 0.5 - cam.field_1350;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Farther than 64 blocks, the label is placed along the same direction at 64 blocks.
            // For d = 256, k = 0.25 and the scale is 0.025 × (64 / 8) = 0.2, while at d = 4 it
            // stays 0.025; the text still shows the real 256 m.
            double k = d > 64 ? 64 / d : 1;
            float escala = (float) (0.025 * Math.max(1, d * k / 8));   // mismo tamaño pasados 8 bloques
            String texto = m.nombre() + " · " + Math.round(d) + " m";
            ps.method_22903();
            ps.method_46416((float) (dx * k), (float) (dy * k), (float) (dz * k));
            ps.method_22907(ctx.camera().method_23767());
            // The negative y scale flips the glyphs so they stand upright in the world.
            ps.method_22905(escala, -escala, escala);
            // Subtracting half the text width centres the label on the marker.
            f.method_27521(texto, -f.method_1727(texto) / 2f, 0, color(m.color()), false,
                    ps.method_23760().method_23761(), buf, class_327.class_6415.field_33994, 0x66000000, 0xF000F0);
            ps.method_22909();
        }
        if (buf instanceof class_4597.class_4598 inmediato) inmediato.method_22993();
    }

    // ---- web ------------------------------------------------------------------------------

    private static void cargar() {
        String servidor = Entregas.servidorActual();
        // A skipped load waits a further CADA ticks, because tick has already reset ticks to 0.
        if (!Config.vinculado() || servidor.isEmpty() || cargando) return;
        cargando = true;
        String ctx = contexto;
        Api.get("marcadores", Map.of("servidor", servidor, "dimension", Entregas.dimensionActual()))
                .thenAccept(r -> class_310.method_1551().execute(() -> {
                    cargando = false;
                    if (!r.ok()) {
                        // On failure the current list stays as it is and the error is shown in the
                        // window.
                        error = r.error();
                        return;
                    }
                    error = null;
                    // The error state is updated even when the context changed, but a list for
                    // another world is thrown away.
                    if (!ctx.equals(contexto)) return;
                    List<Marcador> nueva = new ArrayList<>();
                    JsonElement a = r.json().get("marcadores");
                    if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) nueva.add(leer(e.getAsJsonObject()));
                    lista = List.copyOf(nueva);
                }));
    }

    private static void borrar(Marcador m) {
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("id", m.id());
        Api.post("marcador_borrar", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (!r.ok()) {
                error = r.error();
                Mensajes.error(r.error());
                return;
            }
            error = null;
            // The marker is removed locally by id without waiting for the next reload, and its
            // hidden flag is cleared in Config.
            lista = lista.stream().filter(x -> x.id() != m.id()).toList();
            Config.ocultarMarcador(m.id(), false);
            Mensajes.exito("Marcador «" + m.nombre() + "» borrado.");
        }));
    }

    private static Marcador leer(JsonObject o) {
        // id, x, y and z must be present as numbers; text fields default to "" and borrable to
        // false.
        return new Marcador(o.get("id").getAsInt(), texto(o, "nombre"), texto(o, "color"),
                o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt(), texto(o, "autor"),
                o.has("borrable") && o.get("borrable").getAsBoolean());
    }

    private static String texto(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int color(String c) {
        // Any other value, including "" or an unknown name, is drawn red.
        return switch (c) {
            case "amarillo" -> 0xFFF2C14E;
            case "verde" -> 0xFF3DDC84;
            case "azul" -> 0xFF5AA9FF;
            case "blanco" -> 0xFFFFFFFF;
            default -> 0xFFFF4D4D;   // rojo
        };
    }

    /** Bloques desde el jugador; -1 sin jugador. */
    private static int distancia(Marcador m) {
        var yo = class_310.method_1551().field_1724;
        if (yo == null) return -1;
        // Unlike dibujar, this measures from the player's feet with no height offset, so the
        // window and the world label can show different distances.
        double dx = m.x() + 0.5 - yo.method_23317(), dy = m.y() - yo.method_23318(), dz = m.z() + 0.5 - yo.method_23321();
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    // ---- ventana de /bd marcadores --------------------------------------------------------

    /** Lista de los marcadores de este mundo, del más cercano al más lejano. */
    private static final class Ventana extends class_437 {
        private record Zona(int x, int y, int w, int h, Runnable accion) {}

        private static final int FILA_H = 24;
        /**
         * Rebuilt on every render by boton; clicks are tested against the zones of the last frame
         * drawn.
         */
        private final List<Zona> zonas = new ArrayList<>();
        private int desde = 0;
        /**
         * The id of the marker waiting for a second click to delete it, and the deadline in
         * milliseconds for that click.
         */
        private int confirmar = -1;
        private long confirmarHasta = 0;

        Ventana() {
            super(class_2561.method_43470("MelteVia · Marcadores"));
        }

        @Override
        protected void method_25426() {
            this.field_22793 = Letra.fuente();
        }

        @Override
        public boolean method_25421() {
            return false;
        }

        @Override
        public void method_25394(class_332 g, int mx, int my, float delta) {
            zonas.clear();
            class_327 f = this.field_22793;
            g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
            int w = Math.min(380, field_22789 - 20), h = Math.min(250, field_22790 - 20);
            int x = (field_22789 - w) / 2, y = (field_22790 - h) / 2;
            Pintor.panel(g, x, y, w, h, Tema.FONDO, Tema.LINEA_2);
            Pintor.rect(g, x + 1, y + 1, 3, 26, Tema.ROJO);
            g.method_51439(f, class_2561.method_43470("MARCADORES DEL CLAN").method_27692(class_124.field_1067),
                    x + 12, y + 10, Tema.TEXTO, false);
            boolean visibles = Config.marcadoresVisibles();
            boton(g, x + w - 8, y + 5, visibles ? "EN EL MUNDO: SÍ" : "EN EL MUNDO: NO", visibles, mx, my,
                    () -> Config.marcadoresVisibles(!visibles));
            Pintor.rect(g, x + 1, y + 27, w - 2, 1, Tema.LINEA);

            List<Marcador> ms = new ArrayList<>(lista);
            // Sorted again every frame; without a player every distance is -1 and the stable sort
            // keeps the server's order.
            ms.sort(Comparator.comparingInt(Marcadores::distancia));
            // caben is how many rows fit: with h = 250, (250 − 62) / 24 = 7 rows, and never fewer
            // than 1.
            int y0 = y + 32, caben = Math.max(1, (h - 62) / FILA_H);
            // Clamps the scroll offset that method_25401 changed, so it stays between 0 and size −
            // caben; with fewer markers than rows it is 0.
            desde = Math.max(0, Math.min(desde, ms.size() - caben));
            if (ms.isEmpty()) {
                String vacio = !Config.vinculado() ? "Este Minecraft no está vinculado: /bd vincular CÓDIGO."
                        : Entregas.servidorActual().isEmpty() ? "En un mundo de un jugador no hay marcadores del clan."
                        : cargando ? "Cargando…" : error == null ? "No hay marcadores del clan en este mundo." : "";
                Pintor.texto(g, f, Pintor.recortar(f, vacio, w - 28), x + 14, y0 + 6, Tema.TEXTO_2);
            }
            long ahora = System.currentTimeMillis();
            for (int i = desde; i < ms.size() && i < desde + caben; i++) {
                Marcador m = ms.get(i);
                int fy = y0 + (i - desde) * FILA_H;
                boolean oculto = Config.marcadorOculto(m.id());
                Pintor.rect(g, x + 8, fy + 3, 3, 17, oculto ? Tema.TEXTO_3 : color(m.color()));
                int bx = x + w - 8;
                if (m.borrable()) {
                    // The first click arms the confirmation for 3 seconds and a second click
                    // within that time deletes; once it expires the label goes back to BORRAR.
                    boolean seguro = confirmar == m.id() && ahora < confirmarHasta;
                    // Buttons are laid out right to left: bx moves left by each width plus a
                    // 4-pixel gap, and the texts are clipped to the space left of bx.
                    bx -= boton(g, bx, fy + 3, seguro ? "¿SEGURO?" : "BORRAR", true, mx, my, () -> {
                        if (seguro) {
                            confirmar = -1;
                            borrar(m);
                        } else {
                            confirmar = m.id();
                            confirmarHasta = System.currentTimeMillis() + 3000;
                        }
                    }) + 4;
                }
                bx -= boton(g, bx, fy + 3, oculto ? "VER" : "OCULTAR", false, mx, my,
                        () -> Config.ocultarMarcador(m.id(), !oculto)) + 4;
                int d = distancia(m);
                String sub = m.x() + " " + m.y() + " " + m.z() + (d >= 0 ? " · a " + d + " bloques" : "")
                        + (m.autor().isEmpty() ? "" : " · " + m.autor()) + (oculto ? " · oculto" : "");
                Pintor.texto(g, f, Pintor.recortar(f, m.nombre(), bx - x - 20), x + 16, fy + 2, oculto ? Tema.TEXTO_3 : Tema.TEXTO);
                Pintor.texto(g, f, Pintor.recortar(f, sub, bx - x - 20), x + 16, fy + 13, Tema.TEXTO_3);
            }

            int py = y + h - 24;
            Pintor.rect(g, x + 1, py - 4, w - 2, 1, Tema.LINEA);
            // The button's width is kept so that the footer text is clipped before it reaches the
            // button.
            int cw = boton(g, x + w - 8, py, "CERRAR", false, mx, my, this::method_25419);
            String pie = error != null ? error : "El staff pone marcadores con /bd marcar NOMBRE.";
            Pintor.texto(g, f, Pintor.recortar(f, pie, w - cw - 30), x + 12, py + 5, error != null ? Tema.ROJO_VIVO : Tema.TEXTO_3);
        }

        /** Botón alineado a la derecha de {@code derecha}; devuelve su ancho. */
        private int boton(class_332 g, int derecha, int y, String texto, boolean rojo, int mx, int my, Runnable accion) {
            int w = this.field_22793.method_1727(texto) + 16, h = 17, x = derecha - w;
            boolean encima = mx >= x && mx < x + w && my >= y && my < y + h;
            Boton.pintar(g, this.field_22793, x, y, w, h, texto,
                    rojo ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO, true, encima);
            zonas.add(new Zona(x, y, w, h, accion));
            return w;
        }

        @Override
        public boolean method_25402(double mx, double my, int boton) {
            if (boton == 0) {
                for (Zona z : zonas) {
                    // Only the left button is handled, and the first zone under the cursor runs
                    // its action.
                    if (mx >= z.x() && mx < z.x() + z.w() && my >= z.y() && my < z.y() + z.h()) {
                        z.accion().run();
                        return true;
                    }
                }
            }
            return super.method_25402(mx, my, boton);
        }

        @Override
        public boolean method_25401(double mx, double my, double h, double v) {
            // Scrolling up (v > 0) moves one row back; the next render clamps the result.
            desde -= (int) Math.signum(v);
            return true;
        }

        @Override
        public boolean method_25404(int key, int scan, int mods) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                method_25419();
                return true;
            }
            return super.method_25404(key, scan, mods);
        }
    }
}
