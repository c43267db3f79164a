package net.meltevia.tienda;

import com.google.gson.JsonObject;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.meltevia.chat.Stickers;
import net.meltevia.farmers.Api;
import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Config;
import net.meltevia.farmers.Red;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Los banners de perfil.
 *
 * Se bajan como bytes, se reducen a 360 px de ancho como mucho y sus cuadros
 * (si es un GIF animado) se apilan en una tira vertical dentro de un
 * {@link class_1011}, que se registra como {@link class_1043}.
 */
public final class Banners {

    private Banners() {}

    /**
     * 1_572_864 = 1.5 × 1_048_576, i.e. 1.5 MiB.
     */
    public static final int MAX_BYTES = 1_572_864;
    private static final int ANCHO_MAX = 360;
    /**
     * The strip holds every frame stacked vertically, so the scale is also capped at 8192 / (frame
     * height × frames). Example: 64 frames of 360×256 give a scale of 0.5, so 180×128 each and a
     * strip 8192 px tall.
     */
    private static final int TIRA_MAX  = 8192; // alto máximo de la tira, en px
    private static final int GUARDADOS = 16;   // texturas guardadas en memoria (las viejas se descartan)

    /**
     * Un banner como lo manda el servidor. {@code url} vacía = no hay banner
     * ({@link #dibujar} devuelve false).
     */
    public record Banner(int id, String url, boolean animado, int ancho, int alto, String estado, String motivo) {
        /**
         * Missing fields default to 0, "" or false. A JSON null "motivo" also becomes "".
         */
        static Banner de(JsonObject o) {
            if (o == null) return null;
            return new Banner(
                    o.has("id") ? o.get("id").getAsInt() : 0,
                    o.has("url") ? o.get("url").getAsString() : "",
                    o.has("animado") && o.get("animado").getAsBoolean(),
                    o.has("ancho") ? o.get("ancho").getAsInt() : 0,
                    o.has("alto") ? o.get("alto").getAsInt() : 0,
                    o.has("estado") ? o.get("estado").getAsString() : "",
                    o.has("motivo") && !o.get("motivo").isJsonNull() ? o.get("motivo").getAsString() : ""
            );
        }
    }

    /** Lee el banner del campo indicado, o null si no hay. */
    public static Banner de(JsonObject o, String campo) {
        // Returns null when the field is absent or is not an object, for example a JSON null.
        return (o != null && o.has(campo) && o.get(campo).isJsonObject()) ? Banner.de(o.getAsJsonObject(campo)) : null;
    }

    /**
     * ancho and alto describe one frame. The texture itself is alto × cuadros pixels tall.
     */
    private record Imagen(class_2960 textura, int ancho, int alto, int cuadros, int[] tiempos, int total) {}

    /** Texturas ya bajadas, por URL, en orden de uso. */
    private static final Map<String, Imagen> imagenes = new LinkedHashMap<>(GUARDADOS, 0.75F, true);
    /**
     * Holds URLs with a request in flight, so repeated draw calls do not start duplicate
     * downloads.
     */
    private static final Set<String> bajando = new HashSet<>();
    private static final Set<String> fallidos = new HashSet<>(); // no re-bajar cada frame
    /**
     * Never reused, so a URL downloaded again after eviction registers under a new texture name.
     */
    private static int texturas = 0;

    /** Dibuja el banner en su sitio. Devuelve false si aún no está bajado (y empieza a bajarlo). */
    public static boolean dibujar(class_332 g, Banner b, int x, int y, int w, int h) {
        if (b == null || b.url().isEmpty()) return false;
        Imagen img = imagenes.get(b.url());
        // Returns false on every frame until the download finishes on the game thread.
        if (img == null) { bajar(b); return false; }
        dibujarImagen(g, img, x, y, w, h);
        return true;
    }

    /** ¿Esta URL no se pudo bajar? */
    public static boolean fallido(Banner b) { return b != null && fallidos.contains(b.url()); }

    /** Pinta un {@link Imagen} escalado a la caja con recorte centrado, eligiendo el cuadro según la hora. */
    private static void dibujarImagen(class_332 g, Imagen img, int x, int y, int w, int h) {
        // Frame 0 is used for a single frame, or when all delays add up to 0.
        int cuadro = 0;
        if (img.cuadros() > 1 && img.total() > 0) {
            // Frames follow the wall clock. Example: delays [100, 50, 200] give a total of 350. At
            // a remainder of 120, 120−100 = 20, then 20−50 = −30 < 0, so frame 1 is shown.
            long t = System.currentTimeMillis() % img.total();
            for (int i = 0; i < img.cuadros(); i++) {
                t -= img.tiempos()[i];
                if (t < 0) { cuadro = i; break; }
            }
        }
        // se recorta CENTRADO para llenar la caja sin deformar la imagen
        float hueco = (float) w / Math.max(1, h);
        // Example: a 200×50 box has ratio 4 and a 360×120 image has ratio 3. The image is
        // narrower, so vh = 360/4 = 90 and v = (120−90)/2 = 15.
        float propia = (float) img.ancho() / Math.max(1, img.alto());
        float uw = img.ancho(), vh = img.alto(), u = 0, v = 0;
        if (propia > hueco) { uw = img.alto() * hueco;  u = (img.ancho() - uw) / 2; }
        else                { vh = img.ancho() / hueco; v = (img.alto() - vh) / 2; }

        // Blending is needed so transparent pixels of the banner show what is behind them.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // v se desplaza hasta el cuadro actual dentro de la tira
        g.method_25293(img.textura(), x, y, w, h,
                u, v + cuadro * img.alto(), Math.max(1, Math.round(uw)), Math.max(1, Math.round(vh)),
                img.ancho(), img.alto() * img.cuadros());
    }

    /** ¿La URL es del mismo servidor que la web configurada (esquema, host y puerto)? */
    private static boolean deLaWeb(URI u) {
        try {
            java.net.URI w = java.net.URI.create(net.meltevia.farmers.Config.url());
            return Objects.equals(u.getScheme(), w.getScheme())
                    && u.getHost() != null && u.getHost().equalsIgnoreCase(w.getHost())
                    && u.getPort() == w.getPort();
        } catch (IllegalArgumentException e) { return false; }
    }

    /** Baja el banner en segundo plano y lo registra como textura en el hilo del juego. */
    private static void bajar(Banner b) {
        String url = b.url();
        if (bajando.contains(url) || fallidos.contains(url)) return;
        bajando.add(url);
        HttpRequest req;
        try {
            // URI.create and HttpRequest.newBuilder throw IllegalArgumentException for malformed
            // URLs or unsupported schemes. Such a URL is marked failed and is not retried.
            URI uri = URI.create(url);
            HttpRequest.Builder r = HttpRequest.newBuilder(uri)
                    .timeout(Duration.ofSeconds(25))
                    .header("User-Agent", "MelteVia/" + MelteViaFarmers.version() + " (Minecraft 1.21.1)")
                    .GET();
            // el token solo se manda con sesión y a nuestro propio servidor
            if (Config.vinculado() && deLaWeb(uri)) {
                r.header("Authorization", "Bearer " + Config.token());
                r.header("X-MelteVia-Token", Config.token());
            }
            req = r.build();
        } catch (IllegalArgumentException e) { bajando.remove(url); fallidos.add(url); return; } // que no reviente
        class_310 mc = class_310.method_1551();
        Red.cliente().sendAsync(req, HttpResponse.BodyHandlers.ofByteArray())
                .whenComplete((resp, err) -> {
                    Tira tira = null;
                    try {
                        // Only a 200 with a body of 1 to 1_638_400 bytes is decoded. resp is null
                        // whenever err is set, which is why err is checked first.
                        if (err == null && resp.statusCode() == 200 && resp.body().length != 0 && resp.body().length <= 1638400) {
                            tira = leer(resp.body());
                        } else {
                            MelteViaFarmers.LOG.warn("No se pudo bajar el banner {}: {}", b.id(),
                                    err != null ? err.toString() : "respuesta " + resp.statusCode());
                        }
                    } catch (Throwable t) { // leer() también puede fallar por falta de memoria
                        MelteViaFarmers.LOG.warn("El banner {} no se pudo leer: {}", b.id(), t.toString());
                    }
                    final Tira lista = tira;
                    // Textures and both URL sets are only touched on the game thread.
                    mc.execute(() -> {
                        bajando.remove(url);
                        if (lista == null) { fallidos.add(url); return; }
                        class_2960 rl = class_2960.method_60655("meltevia", "banner/b" + (texturas++));
                        class_1043 tex = new class_1043(lista.imagen());
                        tex.method_4527(true, false);
                        mc.method_1531().method_4616(rl, tex);
                        imagenes.put(url, new Imagen(rl, lista.ancho(), lista.alto(), lista.cuadros(), lista.tiempos(), lista.total()));
                        // quita las MENOS USADAS (accessOrder) y libera su textura;
                        // si se vuelven a ver, se bajan de nuevo
                        java.util.Iterator<Map.Entry<String, Imagen>> it = imagenes.entrySet().iterator();
                        // With access order, iteration starts at the least recently drawn URL.
                        // Entries are evicted from there down to 16, and each evicted texture is
                        // released.
                        while (imagenes.size() > GUARDADOS && it.hasNext()) {
                            Imagen vieja = it.next().getValue();
                            it.remove();
                            mc.method_1531().method_4615(vieja.textura());
                        }
                    });
                });
    }

    /** Quita un banner de la caché y libera su textura. */
    public static void olvidar(Banner b) {
        // Also forgets a failure, so the next dibujar retries the download.
        if (b == null) return;
        Imagen img = imagenes.remove(b.url());
        if (img != null) class_310.method_1551().method_1531().method_4615(img.textura());
        fallidos.remove(b.url());
    }

    // ---- Vista previa: misma lectura, con su propia textura ----

    private static final class_2960 PREVIA = class_2960.method_60655("meltevia", "banner/previa");
    private static volatile Imagen previa = null;
    private static int previaPedida = 0; // un cargar lento tardío no pisa al de AHORA

    /** Lee los bytes en segundo plano y los deja como vista previa; avisa de si se pudieron leer. */
    public static void prepararPrevia(byte[] datos, Consumer<Boolean> alTerminar) {
        // Each request, and each quitarPrevia, bumps the counter. A decode that finishes after a
        // newer request sees a different number and is dropped.
        int n = ++previaPedida;
        // leer() es lento: se hace fuera del hilo del juego
        java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            try { return leer(datos); } catch (Throwable t) {
                MelteViaFarmers.LOG.warn("Vista previa del banner: {}", t.toString());
                return null;
            }
        }, net.minecraft.class_156.method_18349()).thenAccept(tira -> class_310.method_1551().execute(() -> {
            // A stale result gets no texture, so its decoded image is closed here.
            if (n != previaPedida) { if (tira != null) tira.imagen().close(); return; } // ya no la quiere
            // The previous preview is released first because both use the same PREVIA id.
            quitarTexturaPrevia();
            if (tira != null) {
                class_1043 tex = new class_1043(tira.imagen());
                tex.method_4527(true, false);
                class_310.method_1551().method_1531().method_4616(PREVIA, tex);
                previa = new Imagen(PREVIA, tira.ancho(), tira.alto(), tira.cuadros(), tira.tiempos(), tira.total());
            }
            // Receives false if decoding failed. Any older preview has already been removed by
            // then.
            alTerminar.accept(tira != null);
        }));
    }

    public static boolean dibujarPrevia(class_332 g, int x, int y, int w, int h) {
        Imagen img = previa;
        if (img == null) return false;
        dibujarImagen(g, img, x, y, w, h);
        return true;
    }

    public static boolean hayPrevia() { return previa != null; }

    /** Cuántos cuadros trae la previa (0 si no hay). */
    public static int cuadrosPrevia() { Imagen p = previa; return p == null ? 0 : p.cuadros(); }

    public static void quitarPrevia() { previaPedida++; quitarTexturaPrevia(); }

    private static void quitarTexturaPrevia() {
        if (previa != null) {
            class_310.method_1551().method_1531().method_4615(PREVIA);
            previa = null;
        }
    }

    // ---- Subir ----

    /** Sube el banner con los bytes en base64. */
    public static CompletableFuture<Api.Respuesta> subir(byte[] datos) {
        // Base64 grows the size by 4/3. Example: 1_572_864 bytes become 2_097_152 characters.
        JsonObject c = new JsonObject();
        c.addProperty("datos", Base64.getEncoder().encodeToString(datos));
        return Api.post("tienda_identidad_banner_subir", c);
    }

    // ---- Decodificar: GIF con Stickers, lo demás con ImageIO ----

    private record Tira(class_1011 imagen, int ancho, int alto, int cuadros, int[] tiempos, int total) {}

    /** Lee y reduce la imagen. Lanza una excepción si no se puede leer. */
    private static Tira leer(byte[] datos) throws Exception {
        List<BufferedImage> cuadros = new ArrayList<>();
        List<Integer> tiempos = new ArrayList<>();
        // Only data starting with "GIF" goes through Stickers. If it yields no frames, ImageIO is
        // tried as well.
        boolean gif = datos.length > 4 && datos[0] == 'G' && datos[1] == 'I' && datos[2] == 'F';
        if (gif) Stickers.leerGif(datos, cuadros, tiempos);
        if (cuadros.isEmpty()) {
            BufferedImage b = javax.imageio.ImageIO.read(new ByteArrayInputStream(datos));
            // ImageIO.read returns null when no reader recognises the data.
            if (b == null) throw new IllegalArgumentException("formato desconocido");
            cuadros.add(b);
            // A still image becomes one 100 ms frame, which dibujarImagen never animates.
            tiempos.add(100);
        }

        int w0 = cuadros.get(0).getWidth(), h0 = cuadros.get(0).getHeight();
        // The scale never enlarges. Example: a single frame 720×240 gives 0.5, so 360×120.
        float escala = Math.min(1f, (float) ANCHO_MAX / w0);
        escala = Math.min(escala, (float) TIRA_MAX / (h0 * cuadros.size()));
        // Rounding can reach 0 for tiny scales, so each side is kept at 1 px at least.
        int w = Math.max(1, Math.round(w0 * escala));
        int h = Math.max(1, Math.round(h0 * escala));

        // La tira: cada cuadro debajo del anterior.
        class_1011 tira = new class_1011(w, h * cuadros.size(), true);
        int total = 0;
        int[] t = new int[cuadros.size()];
        for (int i = 0; i < cuadros.size(); i++) {
            BufferedImage c = cuadros.get(i);
            // Every frame is redrawn at the first frame's scaled size, so frames of a different
            // size are stretched to w×h.
            if (c.getWidth() != w || c.getHeight() != h || c.getType() != BufferedImage.TYPE_INT_ARGB) {
                BufferedImage r = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = r.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.drawImage(c, 0, 0, w, h, null);
                g.dispose();
                c = r;
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Example: 0x80FF2010 becomes 0x801020FF. Alpha and green stay in place.
                    int argb = c.getRGB(x, y);
                    // ARGB → ABGR: se intercambian rojo y azul
                    tira.method_4305(x, i * h + y,
                            (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
                }
            }
            t[i] = tiempos.get(i);
            total += t[i];
        }
        return new Tira(tira, w, h, cuadros.size(), t, total);
    }

}
