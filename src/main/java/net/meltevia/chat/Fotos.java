package net.meltevia.chat;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.meltevia.chat.screen.PantallaCamara;
import net.meltevia.chat.screen.PantallaFoto;
import net.meltevia.farmers.Api;
import net.meltevia.farmers.MelteViaFarmers;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_437;

/**
 * Fotos del chat: el visor, la captura del mundo (sin interfaz ni nombres), la compresión a JPG, la
 * subida a la web y la caché de las fotos que llegan por código {@code [foto:codigo]}.
 * <p>
 * Las fotos del chat pesan como mucho 50 KB y la web las borra a los 7 días. Un «cuadro» es una foto
 * permanente con más calidad (hasta 150 KB y 1280 px, 100 por clan) cuyo código va al libro y pluma.
 */
public final class Fotos {

    private Fotos() {}

    /** Foto ya bajada (o recién subida), lista para dibujar. {@code caduca} = 0 si no caduca. */
    public record Foto(String codigo, class_2960 textura, int ancho, int alto, String autor,
                       long creado, long caduca, boolean puedoBorrar, byte[] jpg) {}

    /** Captura recién sacada: el JPG de ≤ 50 KB y la imagen grande para un posible cuadro. */
    public record Captura(int ancho, int alto, byte[] jpg, BufferedImage grande) {}

    /** {@code [foto:codigo]} en un mensaje o en un libro. */
    public static final Pattern CODIGO = Pattern.compile("\\[foto:([A-Za-z0-9_-]{4,40})\\]");

    private static final int FOTO_BYTES = 50_000;
    private static final int FOTO_LADO = 960;
    private static final int CUADRO_BYTES = 150_000;
    private static final int CUADRO_LADO = 1280;
    /** Si en 2 s no se dibujó el mundo, la captura se da por perdida. */
    private static final int ESPERA_CAPTURA = 40;
    /** Fotos en memoria (cada una es una textura). */
    private static final int MAX_CACHE = 48;
    /** Tras un fallo de conexión se vuelve a intentar pasado este tiempo. */
    private static final long REINTENTO = 30_000;

    /** Nombres ocultos aunque no haya foto (la intro del combate). */
    public static boolean ocultarNombres = false;

    private static boolean visorPendiente = false;
    /** Pantalla que espera la captura; null si no se está sacando ninguna. */
    private static PantallaFoto esperando;
    private static boolean capturar = false;
    private static int ticksCaptura = 0;

    private static final Map<String, Foto> fotos = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Foto> e) {
            if (size() <= MAX_CACHE) return false;
            soltarTextura(e.getValue().textura());
            return true;
        }
    };
    private static final Map<String, Long> bajando = new HashMap<>();
    /** Código → por qué no se puede ver (borrada, caducada…). */
    private static final Map<String, String> sinFoto = new HashMap<>();
    /** Código → hora del fallo de conexión (se reintenta). */
    private static final Map<String, Long> fallosRed = new HashMap<>();
    private static int texturas = 0;

    /** La última captura subida y su código: si falla el envío al chat no se vuelve a subir. */
    private static Captura subida;
    private static JsonObject subidaRespuesta;

    // ── Visor y captura ─────────────────────────────────────────────────

    /** En modo foto (visor abierto o captura en curso) no se pintan nombres ni textos flotantes. */
    public static boolean modoFoto() {
        return capturar || class_310.method_1551().field_1755 instanceof PantallaCamara;
    }

    /** Abre el visor de la cámara; al salir se vuelve a {@code volver}. */
    public static void visor(class_437 volver) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        mc.method_1507(new PantallaCamara(volver));
    }

    /** Desde un comando: el chat aún está abierto, así que el visor se abre en el siguiente tick. */
    public static void visorPronto() {
        visorPendiente = true;
    }

    /**
     * Saca la foto: abre «Tu foto» (comprimiendo…) y pide la captura al terminar de dibujar el mundo
     * del siguiente fotograma, sin interfaz ni nombres.
     */
    public static void sacar(class_437 volver) {
        class_310 mc = class_310.method_1551();
        esperando = PantallaFoto.enviar(volver);
        subida = null;
        subidaRespuesta = null;
        capturar = true;
        ticksCaptura = 0;
        mc.method_1507(esperando);
    }

    public static void tick(class_310 mc) {
        if (visorPendiente && mc.field_1755 == null) {
            visorPendiente = false;
            visor(null);
        }
        if (capturar && ++ticksCaptura > ESPERA_CAPTURA) {
            // No llegó ningún fotograma del mundo: sin foto.
            capturar = false;
            PantallaCamara.apagarZoom();
            entregar(null);
        }
    }

    /** Fin del dibujo del mundo: aún sin mano, interfaz ni pantallas encima. */
    public static void alDibujarMundo() {
        if (!capturar) return;
        capturar = false;
        class_310 mc = class_310.method_1551();
        BufferedImage img = null;
        try (class_1011 n = class_318.method_1663(mc.method_1522())) {
            img = aImagen(n);
        } catch (Throwable t) {
            MelteViaFarmers.LOG.warn("No se pudo capturar la foto: {}", t.toString());
        }
        PantallaCamara.apagarZoom();
        if (img == null) { entregar(null); return; }
        BufferedImage original = img;
        CompletableFuture.supplyAsync(() -> {
            BufferedImage grande = escalar(original, CUADRO_LADO);
            Comprimida c = comprimir(grande, FOTO_LADO, FOTO_BYTES);
            return c == null ? null : new Captura(c.ancho(), c.alto(), c.jpg(), grande);
        }, class_156.method_18349()).whenComplete((c, e) -> mc.execute(() -> entregar(e == null ? c : null)));
    }

    private static void entregar(Captura c) {
        PantallaFoto p = esperando;
        esperando = null;
        // Si ya se cerró «Tu foto», la captura se tira.
        if (p != null && class_310.method_1551().field_1755 == p) p.lista(c);
    }

    private static BufferedImage aImagen(class_1011 n) {
        int w = n.method_4307(), h = n.method_4323();
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int abgr = n.method_4315(x, y);
            b.setRGB(x, y, ((abgr & 0xFF) << 16) | (abgr & 0xFF00) | ((abgr >> 16) & 0xFF)); // ABGR → RGB
        }
        return b;
    }

    // ── Compresión ──────────────────────────────────────────────────────

    private record Comprimida(int ancho, int alto, byte[] jpg) {}

    /** La imagen con su lado mayor en {@code lado} como mucho (nunca se agranda). */
    private static BufferedImage escalar(BufferedImage src, int lado) {
        float k = Math.min(1f, (float) lado / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, Math.round(src.getWidth() * k)), h = Math.max(1, Math.round(src.getHeight() * k));
        if (w == src.getWidth() && h == src.getHeight() && src.getType() == BufferedImage.TYPE_INT_RGB) return src;
        BufferedImage r = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = r.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return r;
    }

    /** JPG de como mucho {@code maxBytes}: baja la calidad y, si no basta, el tamaño. */
    private static Comprimida comprimir(BufferedImage src, int lado, int maxBytes) {
        try {
            for (int l = lado; l >= 64; l = l * 4 / 5) {
                BufferedImage img = escalar(src, l);
                for (float q = 0.9f; q >= 0.35f; q -= 0.1f) {
                    byte[] jpg = jpg(img, q);
                    if (jpg.length <= maxBytes) return new Comprimida(img.getWidth(), img.getHeight(), jpg);
                }
            }
        } catch (Exception e) {
            MelteViaFarmers.LOG.warn("No se pudo comprimir la foto: {}", e.toString());
        }
        return null;
    }

    private static byte[] jpg(BufferedImage img, float calidad) throws Exception {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream s = ImageIO.createImageOutputStream(out)) {
            w.setOutput(s);
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(calidad);
            w.write(null, new IIOImage(img, null, null), p);
        } finally { w.dispose(); }
        return out.toByteArray();
    }

    // ── Texturas ────────────────────────────────────────────────────────

    private static class_1011 aTextura(byte[] jpg) throws Exception {
        BufferedImage b = ImageIO.read(new ByteArrayInputStream(jpg));
        if (b == null) throw new IllegalArgumentException("no es una imagen");
        class_1011 n = new class_1011(b.getWidth(), b.getHeight(), true);
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) {
            int rgb = b.getRGB(x, y);
            n.method_4305(x, y, 0xFF000000 | ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF)); // → ABGR
        }
        return n;
    }

    private static class_2960 registrar(class_1011 n) {
        class_2960 id = class_2960.method_60655("meltevia", "foto/f" + (texturas++));
        class_310.method_1551().method_1531().method_4616(id, new class_1043(n));
        return id;
    }

    /** La miniatura de la captura como textura (la suelta quien la pidió, o pasa a la caché al enviarla). */
    public static class_2960 texturaPrevia(Captura c) {
        try {
            return registrar(aTextura(c.jpg()));
        } catch (Exception e) {
            return null;
        }
    }

    public static void soltarTextura(class_2960 id) {
        if (id != null) class_310.method_1551().method_1531().method_4615(id);
    }

    // ── Subir, mandar, cuadro y borrar ─────────────────────────────────

    private static CompletableFuture<Api.Respuesta> subir(byte[] jpg, int ancho, int alto, boolean cuadro) {
        JsonObject c = new JsonObject();
        c.addProperty("datos", Base64.getEncoder().encodeToString(jpg));
        c.addProperty("ancho", ancho);
        c.addProperty("alto", alto);
        c.addProperty("cuadro", cuadro);
        return Api.post("foto_subir", c);
    }

    /**
     * Sube la foto y manda su código (y el texto) por {@code aHilo}. {@code alTerminar} recibe, en el
     * hilo del juego, null si salió bien o el problema. La textura {@code previa} pasa a la caché.
     */
    public static void mandar(Captura c, class_2960 previa, String texto, Predicate<String> aHilo,
                              Consumer<String> alTerminar) {
        // Ya subida, pero no llegó al chat: solo se vuelve a mandar el código.
        if (c == subida) { publicar(c, previa, texto, aHilo, alTerminar); return; }
        subir(c.jpg(), c.ancho(), c.alto(), false).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (!r.ok()) { alTerminar.accept(r.error()); return; }
            subida = c;
            subidaRespuesta = r.json();
            publicar(c, previa, texto, aHilo, alTerminar);
        }));
    }

    private static void publicar(Captura c, class_2960 previa, String texto, Predicate<String> aHilo,
                                 Consumer<String> alTerminar) {
        JsonObject j = subidaRespuesta;
        String codigo = j.get("codigo").getAsString();
        String linea = "[foto:" + codigo + "]" + (texto == null || texto.isBlank() ? "" : " " + texto.trim());
        if (!aHilo.test(linea)) {
            alTerminar.accept("La foto se subió, pero no se pudo mandar al chat. Pulsa Enviar otra vez.");
            return;
        }
        subida = null;
        subidaRespuesta = null;
        if (previa != null) {
            aCache(new Foto(codigo, previa, c.ancho(), c.alto(), yo(), largo(j, "creado", System.currentTimeMillis()),
                    largo(j, "caduca", 0), true, c.jpg()));
        }
        alTerminar.accept(null);
    }

    /**
     * Cuadro: la foto con más calidad, permanente, y su código al libro y pluma de la mano.
     * {@code alTerminar} recibe null si salió bien o el problema.
     */
    public static void hacerCuadro(Captura c, class_2960 previa, String texto, Consumer<String> alTerminar) {
        class_310 mc = class_310.method_1551();
        if (!FotosLibro.libroEnLaMano()) {
            alTerminar.accept("Ponte un libro y pluma en la mano para hacer un cuadro.");
            return;
        }
        CompletableFuture.supplyAsync(() -> comprimir(c.grande(), CUADRO_LADO, CUADRO_BYTES), class_156.method_18349())
                .thenAccept(comp -> {
                    if (comp == null) { mc.execute(() -> alTerminar.accept("No se pudo comprimir la foto.")); return; }
                    subir(comp.jpg(), comp.ancho(), comp.alto(), true).thenAccept(r -> mc.execute(() -> {
                        if (r.ok()) cuadroSubido(r.json(), comp, previa, texto, alTerminar);
                        else alTerminar.accept(r.error());
                    }));
                });
    }

    private static void cuadroSubido(JsonObject j, Comprimida comp, class_2960 previa, String texto,
                                     Consumer<String> alTerminar) {
        String codigo = j.get("codigo").getAsString();
        // La miniatura de 50 KB ya no hace falta: el cuadro se ve con su propia calidad.
        soltarTextura(previa);
        try {
            aCache(new Foto(codigo, registrar(aTextura(comp.jpg())), comp.ancho(), comp.alto(), yo(),
                    largo(j, "creado", System.currentTimeMillis()), 0, true, comp.jpg()));
        } catch (Exception e) {
            MelteViaFarmers.LOG.warn("Cuadro {} sin textura: {}", codigo, e.toString());
        }
        FotosLibro.escribir(codigo, texto, alTerminar);
    }

    /** Borra una foto propia en la web; {@code alTerminar} recibe null o el problema. */
    public static void borrar(Foto f, Consumer<String> alTerminar) {
        JsonObject c = new JsonObject();
        c.addProperty("codigo", f.codigo());
        Api.post("foto_borrar", c).thenAccept(r -> class_310.method_1551().execute(() -> {
            if (!r.ok()) { alTerminar.accept(r.error()); return; }
            Foto vieja = fotos.remove(f.codigo());
            if (vieja != null) soltarTextura(vieja.textura());
            sinFoto.put(f.codigo(), "Foto borrada.");
            alTerminar.accept(null);
        }));
    }

    /** Copia el JPG a la carpeta screenshots del juego. */
    public static Path guardarEnCapturas(Foto f) throws Exception {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("screenshots");
        Files.createDirectories(dir);
        String nombre = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"))
                + "_foto-" + f.codigo() + ".jpg";
        return Files.write(dir.resolve(nombre), f.jpg());
    }

    // ── Fotos por código ────────────────────────────────────────────────

    /** La foto del código si ya está; si no, empieza a bajarla y devuelve null. */
    public static Foto foto(String codigo) {
        Foto f = fotos.get(codigo);
        if (f != null || codigo == null || sinFoto.containsKey(codigo) || bajando.containsKey(codigo)) return f;
        Long fallo = fallosRed.get(codigo);
        if (fallo != null && System.currentTimeMillis() - fallo < REINTENTO) return null;
        bajar(codigo);
        return null;
    }

    /** Por qué no se puede ver la foto (borrada, caducada, sin conexión), o null. */
    public static String motivoSinFoto(String codigo) {
        String m = sinFoto.get(codigo);
        if (m == null && fallosRed.containsKey(codigo) && !bajando.containsKey(codigo)) {
            m = "Sin conexión con la web: se reintenta enseguida.";
        }
        return m;
    }

    private static void bajar(String codigo) {
        bajando.put(codigo, System.currentTimeMillis());
        class_310 mc = class_310.method_1551();
        Api.get("foto_ver", Map.of("codigo", codigo)).thenAccept(r -> {
            // La imagen se decodifica fuera del hilo del juego; la textura se registra en él.
            byte[] jpg = null;
            class_1011 img = null;
            if (r.ok()) {
                try {
                    jpg = Base64.getDecoder().decode(r.json().get("datos").getAsString());
                    img = aTextura(jpg);
                } catch (Exception e) {
                    img = null;
                }
            }
            byte[] datos = jpg;
            class_1011 lista = img;
            mc.execute(() -> {
                bajando.remove(codigo);
                if (!r.ok()) {
                    if (r.estado() == 0) fallosRed.put(codigo, System.currentTimeMillis());
                    else sinFoto.put(codigo, r.error());
                    return;
                }
                if (lista == null) { sinFoto.put(codigo, "La foto llegó dañada."); return; }
                fallosRed.remove(codigo);
                JsonObject j = r.json();
                aCache(new Foto(codigo, registrar(lista), lista.method_4307(), lista.method_4323(),
                        j.has("autor") && !j.get("autor").isJsonNull() ? j.get("autor").getAsString() : "",
                        largo(j, "creado", 0), largo(j, "caduca", 0),
                        j.has("mia") && !j.get("mia").isJsonNull() && j.get("mia").getAsBoolean(), datos));
            });
        });
    }

    private static void aCache(Foto f) {
        Foto vieja = fotos.put(f.codigo(), f);
        if (vieja != null && !vieja.textura().equals(f.textura())) soltarTextura(vieja.textura());
        sinFoto.remove(f.codigo());
    }

    private static long largo(JsonObject j, String clave, long porDefecto) {
        return j.has(clave) && !j.get(clave).isJsonNull() ? j.get(clave).getAsLong() : porDefecto;
    }

    private static String yo() {
        class_310 mc = class_310.method_1551();
        return mc.method_1548() != null ? mc.method_1548().method_1676() : "";
    }

    // ── Textos ──────────────────────────────────────────────────────────

    /** «hace 5 min», «hace 3 h», «ayer»… */
    public static String hace(long creado) {
        if (creado <= 0) return "";
        long s = Math.max(0, (System.currentTimeMillis() - creado) / 1000);
        if (s < 60) return "hace un momento";
        if (s < 3600) return "hace " + s / 60 + " min";
        if (s < 86400) return "hace " + s / 3600 + " h";
        return s < 2 * 86400 ? "ayer" : "hace " + s / 86400 + " días";
    }

    /** Cuándo la borra la web; los cuadros no caducan. */
    public static String caduca(long caduca) {
        if (caduca <= 0) return "no se borra";
        long s = (caduca - System.currentTimeMillis()) / 1000;
        if (s <= 0) return "caducada";
        if (s < 3600) return "se borra en " + Math.max(1, Math.round(s / 60.0)) + " min";
        if (s < 86400) return "se borra en " + Math.round(s / 3600.0) + " h";
        long d = Math.round(s / 86400.0);
        return "se borra en " + d + (d == 1 ? " día" : " días");
    }
}
