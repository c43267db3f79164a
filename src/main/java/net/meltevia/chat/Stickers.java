package net.meltevia.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.meltevia.chat.screen.PantallaRevisarStickers;
import net.meltevia.farmers.Api;
import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Config;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.Red;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Stickers del chat: el catálogo (GET stickers), el código {@code [sticker:codigo]} que viaja en el
 * mensaje, y la caché de imágenes bajadas de la web y convertidas en tiras de cuadros para dibujarlas.
 */
public final class Stickers {

    private Stickers() {}

    /** Un sticker tal como lo da la web. */
    public record Sticker(int id, String codigo, String nombre, String url, boolean animado, int ancho, int alto,
                          String dueno, boolean mio, String estado, String motivo, boolean activo, String creado,
                          String revisadoPor, boolean guardado) {
        /**
         * The literal comes first, so a null estado gives false.
         */
        public boolean pendiente() { return "pendiente".equals(estado); }
        public boolean rechazado() { return "rechazado".equals(estado); }
    }

    /** Tu cuenta de stickers (lo que dice el servidor). */
    public record Cuenta(boolean premium, int comprados, int gratis, int max, int usados, Integer precio, Integer saldo, boolean miembro) {}

    /** Los pendientes y los aprobados para la revisión, o el error. */
    public record Revision(List<Sticker> pendientes, List<Sticker> aprobados, String error) {}

    /** {@code [sticker:codigo]}: de 2 a 24 letras minúsculas, dígitos o guiones bajos. */
    private static final Pattern CODIGO = Pattern.compile("\\[sticker:([a-z0-9_]{2,24})\\]");

    /** Tiempo mínimo entre refrescos al abrir el chat. */
    private static final long CADA = 120_000;

    /** Con un código desconocido en un mensaje, tiempo mínimo antes de volver a pedir el catálogo. */
    private static final long REINTENTO_DESCONOCIDO = 30_000;

    /** Refresco de rutina (cada 5 min, en ticks). */
    private static final int INTERVALO = 20 * 60 * 5;

    /** Tamaño máximo de una imagen bajada. */
    private static final int MAX_BYTES = 1024 * 1024 + 1024 * 64;

    /** Lado máximo de cada cuadro de la tira. */
    private static final int LADO_MAX = 128;

    /** Altura máxima de la tira (en px de la textura). */
    private static final int TIRA_MAX = 8192;

    private static volatile Map<String, Sticker> porCodigo = Map.of();
    private static volatile List<Sticker> mios = List.of();
    private static volatile Cuenta cuenta = new Cuenta(false, 0, 0, 0, 0, null, null, false);
    private static volatile int[] precios = new int[0];
    private static volatile boolean puedo = false;
    private static volatile boolean revisor = false;
    private static volatile int porRevisar = 0;
    private static volatile String web = "https://chat-site.example/stickers";
    private static volatile boolean cargado = false;
    private static volatile boolean pidiendo = false;
    private static volatile long pedidoEn = 0;
    private static volatile String error = null;
    /**
     * Accessed only on the game thread, so it is not volatile.
     */
    private static int avisadosRevision = -1;

    /** Empieza cerca del intervalo para que el primer pedido llegue pronto. */
    private static int ticks = INTERVALO - 400;

    /**
     * Plain collections touched only on the game thread.
     */
    private static final Map<String, Imagen> imagenes = new HashMap<>();
    private static final Set<String> bajando = new HashSet<>();
    private static final Set<String> fallidos = new HashSet<>();
    private static int texturas = 0;

    // ── Refresco ────────────────────────────────────────────────────────

    /** Abres el chat: si el catálogo tiene rato sin refrescar, lo pide. */
    public static void alAbrirChat() {
        // pedidoEn is set when the request starts, not when it answers, so the 120 s wait starts
        // at the request.
        if (!pidiendo && System.currentTimeMillis() - pedidoEn > CADA) pedir();
    }

    /**
     * The next request comes 400 ticks later, 20 s at 20 ticks per second.
     */
    public static void reiniciar() { ticks = INTERVALO - 400; }

    public static void tick(class_310 mc) {
        if (mc.field_1724 == null || !Config.vinculado()) return;
        // Counts only while a player exists and the account is linked. INTERVALO is 6000 ticks,
        // five minutes at 20 ticks per second.
        if (++ticks < INTERVALO) return;
        ticks = 0;
        if (!pidiendo) pedir();
    }

    private static void pedir() {
        if (!Config.vinculado()) return;
        pidiendo = true;
        pedidoEn = System.currentTimeMillis();
        Api.get("stickers").thenAccept(r -> class_310.method_1551().execute(() -> {
            pidiendo = false;
            if (!r.ok()) { error = r.error(); return; }
            error = null;
            aplicar(r.json());
        }));
    }

    private static Sticker leer(JsonObject o, String estadoPorDefecto, boolean activoPorDefecto) {
        return new Sticker(entero(o, "id", 0), texto(o, "codigo"), texto(o, "nombre"), texto(o, "url"),
                o.has("animado") && o.get("animado").getAsBoolean(),
                entero(o, "ancho", 64), entero(o, "alto", 64),
                texto(o, "dueno"), o.has("mio") && o.get("mio").getAsBoolean(),
                o.has("estado") ? texto(o, "estado") : estadoPorDefecto,
                texto(o, "motivo"),
                o.has("activo") ? o.get("activo").getAsBoolean() : activoPorDefecto,
                texto(o, "creado"), texto(o, "revisado_por"),
                o.has("guardado") && o.get("guardado").getAsBoolean());
    }

    private static String texto(JsonObject o, String clave) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsString() : "";
    }

    private static int entero(JsonObject o, String clave, int porDefecto) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsInt() : porDefecto;
    }

    /** Un entero que puede ser null (precio/saldo): ausente o json-null → null. */
    private static Integer enteroONulo(JsonObject o, String clave) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? Integer.valueOf(o.get(clave).getAsInt()) : null;
    }

    /**
     * Runs on the game thread, since every caller goes through execute. porCodigo and mios are
     * published only after everything is built, and cargado is set last. precios and web keep
     * their old values when the response omits them. revisor and porRevisar fall back to false and
     * 0.
     */
    private static void aplicar(JsonObject j) {
        puedo = j.has("puedo") && j.get("puedo").getAsBoolean();
        int max = j.has("max") ? j.get("max").getAsInt() : 0;
        if (j.has("web") && !j.get("web").isJsonNull()) web = j.get("web").getAsString();

        Map<String, Sticker> m = new LinkedHashMap<>();
        if (j.has("stickers") && j.get("stickers").isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray("stickers")) {
                Sticker s = leer(e.getAsJsonObject(), "aprobado", true);
                m.put(s.codigo(), s);
            }
        }

        // Los tuyos, con el estado que da la web (aprobado/pendiente/rechazado).
        List<Sticker> mis = new ArrayList<>();
        if (j.has("mios") && j.get("mios").isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray("mios")) {
                Sticker s = leer(e.getAsJsonObject(), "aprobado", false);
                // Each own sticker is rebuilt with an empty dueno, mio = true and guardado =
                // false.
                mis.add(new Sticker(s.id(), s.codigo(), s.nombre(), s.url(), s.animado(),
                        s.ancho(), s.alto(), "", true, s.estado(), s.motivo(),
                        s.activo(), s.creado(), s.revisadoPor(), false));
            }
        } else {
            m.values().stream().filter(Sticker::mio).forEach(mis::add);
        }

        if (j.has("cuenta") && j.get("cuenta").isJsonObject()) {
            JsonObject c = j.getAsJsonObject("cuenta");
            // max falls back to the top-level max and usados to the count of own stickers. miembro
            // counts as true when absent. Without a cuenta, miembro takes the value of puedo.
            cuenta = new Cuenta(
                    c.has("premium") && c.get("premium").getAsBoolean(),
                    entero(c, "comprados", 0), entero(c, "gratis", 0),
                    entero(c, "max", max), entero(c, "usados", mis.size()),
                    enteroONulo(c, "precio"), enteroONulo(c, "saldo"),
                    !c.has("miembro") || c.get("miembro").getAsBoolean());
        } else {
            // Sin cuenta en la respuesta: se arma con "puedo" y "max".
            cuenta = new Cuenta(false, 0, 0, max, mis.size(), null, null, puedo);
        }

        if (j.has("precios") && j.get("precios").isJsonArray()) {
            JsonArray a = j.getAsJsonArray("precios");
            int[] p = new int[a.size()];
            for (int i = 0; i < p.length; i++) p[i] = a.get(i).getAsInt();
            precios = p;
        }

        revisor = j.has("puede_revisar") && j.get("puede_revisar").getAsBoolean();
        porRevisar = j.has("por_revisar") ? j.get("por_revisar").getAsInt() : 0;

        porCodigo = m;
        mios = List.copyOf(mis);
        cargado = true;
        // avisarCambios must run after mios is built. The first time a code is seen there is no
        // earlier state, so no notice is given.
        avisarCambios(mis);
        avisarRevision();
    }

    /** Lo que el staff hizo con tus stickers mientras no mirabas. */
    private static void avisarCambios(List<Sticker> mis) {
        // Only pendiente → aprobado and any change to rechazado give notices. Other changes are
        // only recorded. Codes missing from mis disappear from the saved map.
        Map<String, String> antes = Config.stickersEstados();
        Map<String, String> ahora = new LinkedHashMap<>();
        for (Sticker s : mis) {
            ahora.put(s.codigo(), s.estado());
            String previo = antes.get(s.codigo());
            if (previo == null || previo.equals(s.estado())) continue;
            // pendiente → aprobado: aviso en verde.
            if ("pendiente".equals(previo) && "aprobado".equals(s.estado())) {
                Mensajes.chat(class_2561.method_43470("✔ El staff aprobó tu sticker «" + s.nombre()
                        + "»: ya lo puedes mandar desde la carita del chat del mod.").method_27692(class_124.field_1060));
                Mensajes.toast("Sticker aprobado", "«" + s.nombre() + "» ya se puede usar");
                continue;
            }
            // Rechazado, venga de pendiente o de aprobado: aviso en rojo.
            if (s.rechazado()) {
                String motivo = s.motivo().isBlank() ? "" : " Motivo: " + s.motivo();
                Mensajes.chat(class_2561.method_43470((("aprobado".equals(previo) ? "El staff retiró tu sticker «"
                                : "El staff rechazó tu sticker «") + s.nombre() + "».") + motivo
                        + " Su espacio quedó libre: puedes borrarlo y subir otro.").method_27692(class_124.field_1061));
                Mensajes.toast("aprobado".equals(previo) ? "Sticker retirado" : "Sticker rechazado",
                        "«" + s.nombre() + "»");
            }
        }
        Config.stickersEstados(ahora);
    }

    /** Avisa al revisor cuando hay más stickers por revisar que en el último aviso. */
    private static void avisarRevision() {
        // Losing the reviewer role resets the mark, so regaining it announces again.
        if (!revisor) { avisadosRevision = -1; return; }
        // -1 means nothing has been announced yet. Math.max(0, …) ensures porRevisar = 0 never
        // notifies. Example: after announcing 3, 4 notifies. Dropping to 2 stays silent but lowers
        // the mark, so a later 3 notifies again.
        if (porRevisar > Math.max(0, avisadosRevision)) {
            // Si ya tienes la ventana de revisión abierta, no tiene caso avisar.
            if (!(class_310.method_1551().field_1755 instanceof PantallaRevisarStickers)) {
                Mensajes.chat(class_2561.method_43470(porRevisar == 1 ? "Hay 1 sticker esperando revisión. "
                                : "Hay " + porRevisar + " stickers esperando revisión. ")
                        .method_27692(class_124.field_1065)
                        .method_10852(Mensajes.boton("[REVISAR]", "/bd stickers revisar",
                                "Ver los stickers que quieren subir y aceptarlos o rechazarlos", class_124.field_1054)));
            }
        }
        // Recorded even when the review window hid the notice.
        avisadosRevision = porRevisar;
    }

    /** Pide el catálogo si no hay un pedido en curso. */
    public static void recargar() {
        if (!pidiendo) pedir();
    }

    // ── Acciones de stickers ────────────────────────────────────────────

    public static Cuenta cuenta() { return cuenta; }

    /** Los precios de los espacios, tal como los da el servidor. */
    public static int[] precios() { return precios.clone(); }

    /** ¿Cabe otro sticker? Solo si eres miembro y no llegaste a tu máximo. */
    public static boolean cabeOtro() {
        Cuenta c = cuenta;
        return c.miembro() && c.usados() < c.max();
    }

    /** ¿Puedes comprar otro espacio? Solo si eres miembro y el servidor da un precio. */
    public static boolean puedeComprar() {
        Cuenta c = cuenta;
        return c.miembro() && c.precio() != null;
    }

    public static boolean revisor() { return revisor; }
    public static int porRevisar() { return porRevisar; }

    /** Sube una figurita; {@code alTerminar} recibe null si salió bien o el error. */
    public static void subir(String nombre, byte[] datos, Consumer<String> alTerminar) {
        JsonObject c = new JsonObject();
        c.addProperty("nombre", nombre);
        c.addProperty("datos", Base64.getEncoder().encodeToString(datos));
        Api.post("sticker_subir", c).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (r.ok()) { aplicar(r.json()); alTerminar.accept(null); }
            else alTerminar.accept(r.error());
        }));
    }

    public static void borrar(Sticker s, Consumer<String> alTerminar) {
        JsonObject c = new JsonObject();
        // id is sent only when positive. codigo is always sent.
        if (s.id() > 0) c.addProperty("id", s.id());
        c.addProperty("codigo", s.codigo());
        Api.post("sticker_borrar", c).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (r.ok()) {
                aplicar(r.json());
                // Se libera su textura.
                soltar(s.url());
                alTerminar.accept(null);
            } else alTerminar.accept(r.error());
        }));
    }

    /** Pide al servidor guardar el sticker; si falla, recarga el catálogo. */
    public static void guardar(Sticker s, Consumer<String> alTerminar) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.id());
        Api.post("sticker_guardar", c).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (r.ok()) { aplicar(r.json()); alTerminar.accept(null); }
            else { recargar(); alTerminar.accept(r.error()); }   // que veas de verdad cómo quedó
        }));
    }

    /** Compra el siguiente espacio al precio que dio la cuenta; si falla, recarga el catálogo. */
    public static void comprar(Consumer<String> alTerminar) {
        Cuenta c = cuenta;
        if (c.precio() == null) { alTerminar.accept("Ya compraste los cinco espacios."); return; }
        JsonObject cuerpo = new JsonObject();
        // comprados + 1 is sent together with the precio shown, so the request names the exact
        // space and price the user saw.
        cuerpo.addProperty("numero", c.comprados() + 1);   // el número del siguiente espacio
        cuerpo.addProperty("precio", c.precio());
        Api.post("stickers_comprar", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (r.ok()) { aplicar(r.json()); alTerminar.accept(null); }
            else { recargar(); alTerminar.accept(r.error()); }   // que vea de verdad cuánto le sigue costando
        }));
    }

    /** Los pendientes y los aprobados, para la pantalla de revisión. */
    public static void revision(Consumer<Revision> alTerminar) {
        // The result reaches alTerminar on the game thread, with the error filled in when the
        // request fails.
        Api.get("stickers_revision").thenAccept(r ->
                class_310.method_1551().execute(() -> alTerminar.accept(leerRevision(r))));
    }

    /** Manda la decisión del revisor sobre un sticker. */
    public static void revisar(int id, String decision, String motivo,
                               Consumer<Revision> alTerminar) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("decision", decision);
        c.addProperty("motivo", motivo == null ? "" : motivo);
        Api.post("stickers_revisar", c).thenAccept(r -> class_310.method_1551().execute(() -> {
            Revision rev = leerRevision(r);
            if (rev.error() == null) {
                // The remaining queue size comes from this response instead of waiting for the
                // catalogue.
                porRevisar = rev.pendientes().size();
                avisadosRevision = porRevisar;   // lo que queda ya se vio: no es "nuevo"
                recargar();                      // y se refresca el catálogo
            }
            alTerminar.accept(rev);
        }));
    }

    private static Revision leerRevision(Api.Respuesta r) {
        if (!r.ok()) return new Revision(List.of(), List.of(), r.error());
        return new Revision(
                lista(r.json(), "pendientes", "pendiente"),
                lista(r.json(), "aprobados", "aprobado"), null);
    }

    private static List<Sticker> lista(JsonObject j, String clave, String estado) {
        List<Sticker> l = new ArrayList<>();
        if (j.has(clave) && j.get(clave).isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray(clave)) l.add(leer(e.getAsJsonObject(), estado, false));
        }
        return l;
    }

    // ── Vista previa ────────────────────────────────────────────────────

    /** Un solo sticker en vista previa a la vez: el nuevo reemplaza al viejo (y a su textura). */
    private static final class_2960 PREVIA = class_2960.method_60655("meltevia", "sticker/previa");
    private static volatile Imagen previa = null;
    private static int previaPedida = 0;

    /** Prepara la vista previa de los bytes dados; {@code alTerminar} recibe, en el hilo del juego,
     * si se pudo leer. */
    public static void prepararPrevia(byte[] datos, Consumer<Boolean> alTerminar) {
        // The counter is read again on the game thread. Only the newest request may register
        // PREVIA, and an older result closes its image.
        int pedido = ++previaPedida;   // la más nueva manda: los pedidos viejos se descartan
        // A GIF is detected by its first three bytes. Anything else goes straight to ImageIO.read
        // as a still image.
        boolean gif = datos.length > 4 && datos[0] == 'G' && datos[1] == 'I' && datos[2] == 'F';
        CompletableFuture.supplyAsync(() -> {
            try { return leer(datos, gif); }
            catch (Throwable t) {
                MelteViaFarmers.LOG.warn("Vista previa del sticker: {}", t.toString());
                return null;
            }
        }, class_156.method_18349()).thenAccept(tira ->
                class_310.method_1551().execute(() -> {
                    if (pedido != previaPedida) {
                        if (tira != null) tira.imagen().close();   // pedido viejo: se descarta
                        return;
                    }
                    class_310 mc = class_310.method_1551();
                    // PREVIA is a fixed id, so the old texture is released before the new one is
                    // registered under the same name.
                    if (previa != null) { mc.method_1531().method_4615(PREVIA); previa = null; }
                    if (tira != null) {
                        mc.method_1531().method_4616(PREVIA, new class_1043(tira.imagen()));
                        previa = new Imagen(PREVIA, tira.ancho(), tira.alto(),
                                tira.cuadros(), tira.tiempos(), tira.total());
                    }
                    alTerminar.accept(tira != null);   // false = no se pudo leer
                }));
    }

    /** Quita la vista previa y su textura. */
    public static void quitarPrevia() {
        previaPedida++;   // lo que aún se esté leyendo se descarta, aunque termine después
        if (previa != null) {
            class_310.method_1551().method_1531().method_4615(PREVIA);
            previa = null;
        }
    }

    /** Dibuja la vista previa centrada en el cuadro. ¿Había vista previa? */
    public static boolean dibujarPrevia(class_332 g, int x, int y, int lado) {
        Imagen img = previa;
        if (img == null) return false;
        dibujarEnCuadro(g, img, x, y, lado);
        return true;
    }

    // ── Estado para el chat y la rueda ──────────────────────────────────

    public static boolean cargado() { return cargado; }
    public static boolean puedo() { return puedo; }
    public static int max() { return cuenta.max(); }
    public static String web() { return web; }
    public static String error() { return error; }
    public static List<Sticker> mios() { return mios; }

    public static String codigoDe(Sticker s) { return "[sticker:" + s.codigo() + "]"; }

    /**
     * El sticker del mensaje, solo si es de quien lo manda (con {@code deMi}, tiene que ser tuyo). Si
     * el código no se conoce, pide el catálogo (con un mínimo de espera entre pedidos). Si
     * {@code texto} no trae código, devuelve null.
     */
    public static Sticker enMensaje(String texto, String remitente, boolean deMi) {
        // The contains check avoids the regex on ordinary messages. Only the first code in the
        // text counts.
        if (texto == null || !texto.contains("[sticker:")) return null;
        Matcher m = CODIGO.matcher(texto);
        if (!m.find()) return null;
        Sticker s = porCodigo.get(m.group(1));
        if (s == null) {
            // An unknown code asks for the catalogue at most once every 30 s, and only if no
            // request is in flight.
            if (!pidiendo && System.currentTimeMillis() - pedidoEn > REINTENTO_DESCONOCIDO) pedir();
            return null;
        }
        // A null sender never matches. Otherwise the owner is compared with the trimmed sender,
        // ignoring case.
        boolean suyo = deMi ? s.mio() : remitente != null && s.dueno().equalsIgnoreCase(remitente.trim());
        return suyo ? s : null;
    }

    /** El mensaje sin su {@code [sticker:codigo]}. */
    public static String sinCodigo(String texto) {
        // texto must not be null. Only the first code is removed, and runs of whitespace collapse
        // to one space. Example: "hola [sticker:ok]  adiós" becomes "hola adiós".
        return CODIGO.matcher(texto).replaceFirst("").replaceAll("\\s{2,}", " ").trim();
    }

    /** El texto con cada código cambiado por "(sticker)", para resúmenes y avisos. */
    public static String paraAviso(String texto) {
        // Unlike sinCodigo, every code is replaced.
        return texto == null ? null : CODIGO.matcher(texto).replaceAll("(sticker)");
    }

    /**
     * Dibuja la figurita al alto dado; devuelve cuánto ocupó de ancho. Mientras no esté la imagen,
     * un cuadrito neutro.
     */
    public static int dibujar(class_332 g, Sticker s, int x, int y, int alto) {
        int ancho = anchoEn(s, alto);
        Imagen img = imagenes.get(s.url());
        if (img == null) {
            bajar(s);
            // The translucent box has the final width, so the layout does not move when the image
            // arrives.
            g.method_25294(x, y, x + ancho, y + alto, 0x33FFFFFF);
            return ancho;
        }
        dibujarImagen(g, img, x, y, ancho, alto);
        return ancho;
    }

    /** Cuánto ocupa de ancho una figurita a ese alto, sin dibujarla: entre la mitad y el doble del alto. */
    public static int anchoEn(Sticker s, int alto) {
        // Math.max(1, …) avoids dividing by zero when alto is 0. Example at alto 16: a 64×32
        // sticker is 32 wide, and a 300×10 one would be 480 but is clamped to 32.
        return Math.max(alto / 2, Math.min(alto * 2, Math.round((float) (alto * s.ancho()) / Math.max(1, s.alto()))));
    }

    /** Para la rueda: la figurita centrada y entera en un cuadrado. */
    public static void dibujarEnCuadrado(class_332 g, Sticker s, int x, int y, int lado) {
        Imagen img = imagenes.get(s.url());
        if (img == null) {
            bajar(s);
            // Mientras baja, un puntito; si ya falló, nada.
            if (!fallidos.contains(s.url())) {
                g.method_25294(x + lado / 2 - 1, y + lado / 2 - 1, x + lado / 2 + 1, y + lado / 2 + 1, 0x66FFFFFF);
            }
            return;
        }
        dibujarEnCuadro(g, img, x, y, lado);
    }

    /** ¿Ya se intentó bajar y falló? */
    public static boolean sinImagen(Sticker s) { return fallidos.contains(s.url()); }

    /** El cuadro centrado y entero en su cuadrado (lo comparten la rueda y la vista previa). */
    private static void dibujarEnCuadro(class_332 g, Imagen img, int x, int y, int lado) {
        int ancho = lado;
        int alto = lado;
        // Fits the longer side to lado and centres the shorter one. Example: lado 32 and a 128×64
        // image give 32×16, drawn 8 px below y.
        if (img.ancho() >= img.alto()) alto = Math.max(1, Math.round((float) (lado * img.alto()) / img.ancho()));
        else ancho = Math.max(1, Math.round((float) (lado * img.ancho()) / img.alto()));
        dibujarImagen(g, img, x + (lado - ancho) / 2, y + (lado - alto) / 2, ancho, alto);
    }

    /** Dibuja el cuadro que toca (o el único) de la tira. */
    private static void dibujarImagen(class_332 g, Imagen img, int x, int y, int ancho, int alto) {
        int cuadro = 0;
        if (img.cuadros() > 1 && img.total() > 0) {
            // Picks the frame whose time slot contains the current millisecond. Example: tiempos
            // {100, 200, 100} and total 400. At t = 250, subtracting 100 leaves 150 and
            // subtracting 200 leaves -50, so frame 1 is drawn. A frame is always found because
            // total is the sum of tiempos and t < total.
            long t = System.currentTimeMillis() % img.total();
            for (int i = 0; i < img.cuadros(); i++) {
                t -= img.tiempos()[i];
                if (t < 0) { cuadro = i; break; }
            }
        }
        // Blending lets the sticker's transparent pixels show what lies behind.
        RenderSystem.enableBlend();
        // El cuadro actual de la tira, escalado al ancho/alto del dibujo.
        g.method_25293(img.textura(), x, y, ancho, alto, 0, cuadro * img.alto(),
                img.ancho(), img.alto(), img.ancho(), img.alto() * img.cuadros());
    }

    // ── Caché de imágenes ───────────────────────────────────────────────

    /** Suelta la textura de la URL para que se vuelva a bajar si hace falta. */
    private static void soltar(String url) {
        // Textures are keyed by URL, so stickers that share a URL also share one texture.
        Imagen img = imagenes.remove(url);
        if (img != null) class_310.method_1551().method_1531().method_4615(img.textura());
        fallidos.remove(url);
    }

    /** ¿{@code u} es del servidor configurado (mismo esquema, host y puerto)? */
    private static boolean deLaWeb(URI u) {
        try {
            URI w = URI.create(Config.url());
            // Compares literally: getPort() is -1 when no port is given, so an explicit default
            // port does not match an omitted one.
            return Objects.equals(u.getScheme(), w.getScheme())
                    && u.getHost() != null && u.getHost().equalsIgnoreCase(w.getHost())
                    && u.getPort() == w.getPort();
        } catch (IllegalArgumentException e) { return false; }
    }

    /** Baja la imagen del sticker en segundo plano y la registra como textura en el hilo del juego. */
    private static void bajar(Sticker s) {
        String url = s.url();
        // bajando stops duplicate downloads of the same URL. fallidos stops retries until soltar
        // clears the URL. An empty URL is never downloaded, so its placeholder stays.
        if (url.isEmpty() || bajando.contains(url) || fallidos.contains(url)) return;
        bajando.add(url);
        HttpRequest req;
        try {
            URI uri = URI.create(url);
            HttpRequest.Builder b = HttpRequest.newBuilder(uri)
                    .timeout(Duration.ofSeconds(20))
                    .header("User-Agent", "MelteVia/" + MelteViaFarmers.version()
                            + " (Minecraft 1.21.1)")
                    .GET();
            // El token solo va al servidor configurado; a otros hosts la petición va sin credenciales.
            if (Config.vinculado() && deLaWeb(uri)) {
                b.header("Authorization", "Bearer " + Config.token());
                b.header("X-MelteVia-Token", Config.token());
            }
            req = b.build();
        } catch (IllegalArgumentException e) {
            // URL inválida: se marca como fallida.
            bajando.remove(url);
            fallidos.add(url);
            return;
        }
        class_310 mc = class_310.method_1551();
        // This callback runs outside the game thread. Decoding happens here, but imagenes,
        // bajando, fallidos and texturas are touched only inside mc.execute. When err is not null,
        // resp is null, which is why err is tested first. The body is already fully in memory
        // before the MAX_BYTES check, which allows 1,114,112 bytes.
        Red.cliente().sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((resp, err) -> {
            Tira tira = null;
            try {
                if (err == null && resp.statusCode() == 200 && resp.body().length != 0
                        && resp.body().length <= MAX_BYTES) {
                    tira = leer(resp.body(), s.animado());
                } else {
                    MelteViaFarmers.LOG.warn("No se pudo bajar el sticker {}: {}",
                            s.codigo(), err != null ? err.toString() : "respuesta " + resp.statusCode());
                }
            } catch (Throwable t) {
                MelteViaFarmers.LOG.warn("El sticker {} no se pudo leer: {}",
                        s.codigo(), t.toString());
            }
            final Tira lista = tira;
            mc.execute(() -> {
                bajando.remove(url);
                if (lista == null) { fallidos.add(url); return; }
                // Ids are never reused, so a sticker downloaded again after soltar gets a new
                // texture.
                class_2960 rl = class_2960.method_60655("meltevia", "sticker/i" + (texturas++));
                mc.method_1531().method_4616(rl, new class_1043(lista.imagen()));
                imagenes.put(url, new Imagen(rl, lista.ancho(), lista.alto(),
                        lista.cuadros(), lista.tiempos(), lista.total()));
            });
        });
    }

    /** Una tira de cuadros ya registrada como textura. */
    private record Imagen(class_2960 textura, int ancho, int alto,
                          int cuadros, int[] tiempos, int total) {}

    /** La tira de cuadros ya convertida, todavía sin registrar como textura. */
    private record Tira(class_1011 imagen, int ancho, int alto, int cuadros, int[] tiempos, int total) {}

    /** Animados → {@link #leerGif}; si no salen cuadros, se lee como una imagen fija. */
    private static Tira leer(byte[] datos, boolean animado) throws Exception {
        List<BufferedImage> cuadros = new ArrayList<>();
        List<Integer> tiempos = new ArrayList<>();
        if (animado) leerGif(datos, cuadros, tiempos);
        // Also covers GIFs whose reading produced no frames. A single frame has cuadros == 1, so
        // it is never animated.
        if (cuadros.isEmpty()) {
            BufferedImage b = ImageIO.read(new ByteArrayInputStream(datos));
            if (b == null) throw new IllegalArgumentException("formato desconocido");
            cuadros.add(b);
            tiempos.add(100);
        }

        // Escala para que el lado mayor no pase de LADO_MAX ni la tira de TIRA_MAX.
        int w0 = cuadros.get(0).getWidth(), h0 = cuadros.get(0).getHeight();
        // Scales down only, never up. Example: 10 frames of 200×100 give min(1, 128/200) = 0.64,
        // so each frame is 128×64 and the strip is 128×640. Math.max(1, …) keeps at least one
        // pixel after rounding.
        float escala = Math.min(1f, (float) LADO_MAX / Math.max(w0, h0));
        escala = Math.min(escala, (float) TIRA_MAX / (h0 * cuadros.size()));
        int w = Math.max(1, Math.round(w0 * escala));
        int h = Math.max(1, Math.round(h0 * escala));

        // Frame i occupies rows i*h to i*h+h-1. dibujarImagen relies on this layout when it reads
        // at v = cuadro * alto.
        class_1011 tira = new class_1011(w, h * cuadros.size(), true);
        int total = 0;
        int[] t = new int[cuadros.size()];
        for (int i = 0; i < cuadros.size(); i++) {
            BufferedImage c = cuadros.get(i);
            // Frames are redrawn only when their size or pixel type differs. Afterwards every
            // frame is w×h TYPE_INT_ARGB.
            if (c.getWidth() != w || c.getHeight() != h || c.getType() != BufferedImage.TYPE_INT_ARGB) {
                BufferedImage r = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = r.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(c, 0, 0, w, h, null);
                g.dispose();
                c = r;
            }
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                int argb = c.getRGB(x, y);
                // Example: 0xFF112233 becomes 0xFF332211. Alpha and green keep their places and
                // red and blue swap. The arithmetic shift of a negative ARGB value is harmless
                // because the result is masked to its low byte.
                int abgr = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16); // ARGB → ABGR
                tira.method_4305(x, i * h + y, abgr);
            }
            t[i] = tiempos.get(i);
            total += t[i];
        }
        return new Tira(tira, w, h, cuadros.size(), t, total);
    }

    /**
     * Lee los cuadros de un GIF (hasta 60). Repinta cada cuadro sobre un lienzo (los GIF pueden traer
     * cuadros parciales) respetando el método de "disposal" y los tiempos.
     */
    public static void leerGif(byte[] datos,
                                List<BufferedImage> cuadros,
                                List<Integer> tiempos) throws Exception {
        Iterator<ImageReader> lectores = ImageIO.getImageReadersByFormatName("gif");
        // With no GIF reader, no frames are added and leer falls back to reading a still image.
        if (!lectores.hasNext()) return;
        ImageReader r = lectores.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(datos))) {
            r.setInput(in, false);
            // getNumImages(true) scans the whole stream to count the frames. Only the first 60
            // frames are read.
            int n = Math.min(60, r.getNumImages(true));   // tope de cuadros
            int ancho = -1, alto = -1;
            IIOMetadata sm = r.getStreamMetadata();
            if (sm != null) {
                IIOMetadataNode raiz = (IIOMetadataNode) sm.getAsTree("javax_imageio_gif_stream_1.0");
                if (raiz.getElementsByTagName("LogicalScreenDescriptor").getLength() > 0) {
                    IIOMetadataNode d = (IIOMetadataNode) raiz.getElementsByTagName("LogicalScreenDescriptor").item(0);
                    ancho = Integer.parseInt(d.getAttribute("logicalScreenWidth"));
                    alto = Integer.parseInt(d.getAttribute("logicalScreenHeight"));
                }
            }
            // Checked before the canvas is allocated at the logical screen size. Each frame's own
            // size is checked again inside the loop.
            if (ancho > TIRA_MAX || alto > TIRA_MAX) throw new IllegalArgumentException("GIF demasiado grande");
            BufferedImage lienzo = null;
            for (int i = 0; i < n; i++) {
                if (r.getWidth(i) > TIRA_MAX || r.getHeight(i) > TIRA_MAX) {
                    throw new IllegalArgumentException("GIF demasiado grande");
                }
                // Los cuadros se guardan al tamaño del lienzo: no más de TIRA_MAX × TIRA_MAX px entre todos.
                if (lienzo != null && (long) (i + 1) * lienzo.getWidth() * lienzo.getHeight()
                        > (long) TIRA_MAX * TIRA_MAX) break;
                BufferedImage img = r.read(i);
                IIOMetadataNode m = (IIOMetadataNode) r.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode desc = (IIOMetadataNode) m
                        .getElementsByTagName("ImageDescriptor").item(0);
                int x = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
                int y = Integer.parseInt(desc.getAttribute("imageTopPosition"));
                int retraso = 100;
                String quitar = "none";
                if (m.getElementsByTagName("GraphicControlExtension").getLength() > 0) {
                    IIOMetadataNode gce = (IIOMetadataNode)
                            m.getElementsByTagName("GraphicControlExtension").item(0);
                    retraso = Integer.parseInt(gce.getAttribute("delayTime")) * 10;   // centésimas → ms
                    quitar = gce.getAttribute("disposalMethod");
                }
                if (retraso < 20) retraso = 100;   // retrasos muy cortos se toman como 100 ms
                if (lienzo == null) {
                    // With no stream metadata, or a zero size, the first frame's size becomes the
                    // canvas size. Later frames drawn past it are clipped.
                    if (ancho <= 0 || alto <= 0) { ancho = img.getWidth(); alto = img.getHeight(); }
                    lienzo = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB);
                }
                // The copy must be taken before this frame is painted, so that afterwards the
                // canvas returns to its earlier state.
                BufferedImage antes =
                        "restoreToPrevious".equals(quitar) ? copia(lienzo) : null;
                Graphics2D g = lienzo.createGraphics();
                g.drawImage(img, x, y, null);
                g.dispose();
                cuadros.add(copia(lienzo));   // copia: el lienzo sigue repintándose
                tiempos.add(retraso);
                // The frame's rectangle is cleared to fully transparent, not filled with a
                // background colour.
                if ("restoreToBackgroundColor".equals(quitar)) {
                    Graphics2D b = lienzo.createGraphics();
                    b.setComposite(AlphaComposite.Clear);
                    b.fillRect(x, y, img.getWidth(), img.getHeight());
                    b.dispose();
                } else if (antes != null) {
                    lienzo = antes;   // el siguiente cuadro se pinta sobre el lienzo de antes de este
                }
            }
        } finally { r.dispose(); }
    }

    private static BufferedImage copia(BufferedImage b) {
        BufferedImage c = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = c.createGraphics();
        g.drawImage(b, 0, 0, null);
        g.dispose();
        return c;
    }

}
