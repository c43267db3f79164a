package net.meltevia.farmers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Comunicados del clan con imagen: se consultan cada 60 segundos y se muestran a
 * pantalla completa (con su imagen y su botón) o se avisan por el chat. Se ven una vez
 * y no vuelven a salir solos.
 */
public final class Anuncios {
    private Anuncios() {}

    /**
     * Counted in ticks, at 20 per second.
     */
    private static final int INTERVALO = 60 * 20; // consulta cada 60 segundos
    /** Hasta cuánto se espera a que baje la imagen antes de mostrarlo sin ella. */
    private static final long ESPERA_IMAGEN = 10_000;
    /**
     * The limit is 6,291,456 bytes for an image body.
     */
    private static final int MAX_BYTES = 6 * 1024 * 1024;

    public record Anuncio(int id, String titulo, String texto, String imagen,
            String botonTexto, String botonEnlace, String estilo) {}

    /** Una imagen ya bajada y registrada como textura de Minecraft. */
    public record Imagen(class_2960 textura, int ancho, int alto) {}

    /**
     * The counter starts 160 ticks short of INTERVALO, so the first query comes 8 seconds after
     * entering.
     */
    private static int ticks = INTERVALO - 160; // la primera consulta al poco de entrar
    private static boolean enCurso = false;
    /** Una petición expresa (/bd anuncio): mostrar la pantalla aunque el jugador haya
     *  apagado los anuncios a pantalla completa. Se consume en la primera pantalla que salga. */
    private static boolean forzarPantalla = false;
    private static final Deque<Anuncio> cola = new ArrayDeque<>();
    private static final Set<Integer> enCola = new HashSet<>();
    private static final Map<Integer, Imagen> imagenes = new HashMap<>();
    /**
     * This maps id to download start time in ms; mostrarSiToca uses it to wait up to
     * ESPERA_IMAGEN.
     */
    private static final Map<Integer, Long> descargando = new HashMap<>();

    public static void reiniciar() { ticks = INTERVALO - 160; }

    public static void tick(class_310 mc) {
        if (mc.field_1724 == null || !Config.vinculado()) return;
        // While a query is pending, the counter does not advance and no second query starts.
        if (!enCurso && ++ticks >= INTERVALO) {
            ticks = 0;
            consultar(false, null);
        }
        mostrarSiToca(mc);
    }

    /** /bd anuncio: trae los comunicados aunque ya se hubieran visto. */
    public static void reabrir() {
        forzarPantalla = true; // pedido expreso: se verá aunque la pantalla completa esté apagada
        consultar(true, n -> {
            if (n == 0) Mensajes.info("Ahora mismo no hay ningún anuncio del clan.");
        });
    }

    private interface AlTerminar { void cuantos(int total); }

    /** {@code todos}: no saltarse los ya vistos (para el comando). Al volver del
     *  hilo de red se está en el de cliente, así que la cola se toca sin cuidado. */
    private static void consultar(boolean todos, AlTerminar alTerminar) {
        class_310 mc = class_310.method_1551();
        enCurso = true;
        Api.get("anuncios").thenAccept(r -> mc.execute(() -> {
            enCurso = false;
            if (!r.ok()) {
                // After 401 or 403 the counter restarts at -10,800. The next query then comes
                // after 10,800 + 1,200 = 12,000 ticks, ten minutes.
                if (r.estado() == 401 || r.estado() == 403) ticks = -INTERVALO * 9;
                // The error is shown only for a command request; periodic queries fail silently.
                if (alTerminar != null) Mensajes.error(r.error());
                return;
            }
            JsonArray lista = r.json().has("anuncios") && r.json().get("anuncios").isJsonArray()
                    ? r.json().getAsJsonArray("anuncios") : new JsonArray();
            List<Anuncio> nuevos = new ArrayList<>();
            for (JsonElement e : lista) {
                Anuncio a = leer(e.getAsJsonObject());
                // Se saltan los ya vistos (salvo con todos) y los que ya esperan en cola.
                if ((!todos && Config.anuncioVisto(a.id())) || enCola.contains(a.id())) continue;
                // Server order [A, B, C] ends up queued as C, B, A.
                nuevos.add(0, a); // en orden inverso al de la lista
            }
            for (Anuncio a : nuevos) {
                cola.addLast(a);
                enCola.add(a.id());
                // The image download starts at queueing so it is likely ready when shown.
                if (a.imagen() != null && !imagenes.containsKey(a.id())) descargar(a); // para cuando salga
            }
            // This counts the server's whole list, including ones already seen or queued, so
            // reabrir says there are none only when the list is empty.
            if (alTerminar != null) alTerminar.cuantos(lista.size());
        }));
    }

    static Anuncio leer(JsonObject o) {
        JsonObject b = o.has("boton") && o.get("boton").isJsonObject() ? o.getAsJsonObject("boton") : null;
        // Defaults: title "Anuncio", text "", style "clan". image and link are null when absent,
        // and the button text is null without a boton object.
        return new Anuncio(o.get("id").getAsInt(), texto(o, "titulo", "Anuncio"), texto(o, "texto", ""),
                texto(o, "imagen", null),
                b != null ? texto(b, "texto", "Abrir enlace") : null,
                b != null ? texto(b, "enlace", null) : null,
                texto(o, "estilo", "clan"));
    }
    private static String texto(JsonObject o, String k, String porDefecto) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : porDefecto;
    }

    /** Abre un anuncio concreto; {@code volver} es la pantalla a la que regresar, o null. */
    public static void ver(Anuncio a, class_437 volver) {
        // Si tiene imagen y aún no se ha bajado ni se está bajando, se baja ahora.
        if (a.imagen() != null && !imagenes.containsKey(a.id()) && !descargando.containsKey(a.id())) descargar(a);
        class_310.method_1551().method_1507(new PantallaAnuncio(List.of(a), volver));
    }

    /** Baja la imagen en segundo plano y la registra como textura de Minecraft. Si algo
     *  falla, el anuncio se mostrará sin imagen. */
    private static void descargar(Anuncio a) {
        class_310 mc = class_310.method_1551();
        // The entry is removed on every path, whether the URI is bad or the request completes, so
        // the wait in mostrarSiToca never outlasts the download.
        descargando.put(a.id(), System.currentTimeMillis());
        HttpRequest req;
        try {
            req = HttpRequest.newBuilder(URI.create(a.imagen()))
                    .timeout(Duration.ofSeconds(20))
                    .header("User-Agent", "MelteVia/" + MelteViaFarmers.version() + " (Minecraft 1.21.1)")
                    .GET().build();
        } catch (IllegalArgumentException e) {
            descargando.remove(a.id());
            return;
        }
        // Decoding runs on the HTTP client's thread; the texture is registered on the client
        // thread below.
        Red.cliente().sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((resp, err) -> {
            class_1011 img = null;
            try {
                if (err != null) {
                    MelteViaFarmers.LOG.warn("No se pudo descargar la imagen del anuncio {}: {}", a.id(), err.toString());
                } else if (resp.statusCode() != 200) {
                    MelteViaFarmers.LOG.warn("La imagen del anuncio {} respondió {} ({})", a.id(), resp.statusCode(), a.imagen());
                } else if (resp.body().length == 0 || resp.body().length > MAX_BYTES) {
                    MelteViaFarmers.LOG.warn("La imagen del anuncio {} pesa {} bytes", a.id(), resp.body().length);
                } else {
                    img = class_1011.method_4309(new ByteArrayInputStream(resp.body()));
                }
            } catch (Throwable t) { // imagen corrupta: se muestra el anuncio sin imagen
                MelteViaFarmers.LOG.warn("La imagen del anuncio {} no se pudo leer: {}", a.id(), t.toString());
            }
            class_1011 lista = img;
            mc.execute(() -> {
                descargando.remove(a.id());
                if (lista == null) return;
                // There is one texture id per announcement id; visto releases it.
                class_2960 rl = class_2960.method_60655("meltevia", "anuncio/" + a.id());
                mc.method_1531().method_4616(rl, new class_1043(lista));
                imagenes.put(a.id(), new Imagen(rl, lista.method_4307(), lista.method_4323()));
            });
        });
    }

    private static void mostrarSiToca(class_310 mc) {
        // Announcements appear only with a player present and no other screen open.
        if (cola.isEmpty() || mc.field_1755 != null || mc.field_1724 == null) return;
        // Si la primera ya se está bajando, se espera un rato a que salga CON imagen.
        Anuncio primero = cola.peekFirst();
        Long desde = descargando.get(primero.id());
        // Only the first in the queue is waited on. After ESPERA_IMAGEN ms it is shown without its
        // image.
        if (desde != null && System.currentTimeMillis() - desde < ESPERA_IMAGEN) return;
        // The whole queue is taken at once. enCola keeps the ids until visto, so a query meanwhile
        // does not queue them again.
        List<Anuncio> lista = new ArrayList<>(cola);
        cola.clear();

        boolean directamente = Config.anunciosPantalla() || forzarPantalla;
        forzarPantalla = false; // la petición expresa no se repite sola
        if (!directamente) {
            // Con la pantalla completa apagada: aviso en el chat, salvo los urgentes.
            List<Anuncio> grandes = new ArrayList<>();
            for (Anuncio a : lista) {
                // Urgent announcements still go full screen with full screen turned off.
                if ("urgente".equals(a.estilo())) grandes.add(a);
                else avisarEnChat(a);
            }
            lista = grandes;
        }
        if (!lista.isEmpty()) mc.method_1507(new PantallaAnuncio(lista));
    }

    /** Un anuncio por el chat en vez de a pantalla completa, con un toast; queda como visto. */
    private static void avisarEnChat(Anuncio a) {
        Mensajes.chat(class_2561.method_43470("📢 ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("Anuncio del clan: ").method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(class_2561.method_43470(a.titulo() + " ").method_27692(class_124.field_1068))
                .method_10852(Mensajes.boton("[VER]", "/bd anuncio", "Verlo a pantalla completa", class_124.field_1054)));
        Mensajes.toast("Anuncio del clan", a.titulo());
        // Seen after the chat notice, so it does not return by itself; [VER] brings it back
        // through /bd anuncio.
        visto(a);
    }

    /** Apaga o enciende los anuncios a pantalla completa. */
    public static void ignorar(boolean si) {
        Config.anunciosPantalla(!si);
    }

    /** La imagen si ya bajó, para la pantalla. */
    public static Imagen imagen(int id) { return imagenes.get(id); }

    /** Ya está visto: no se vuelve a mostrar y su imagen se libera. */
    public static void visto(Anuncio a) {
        enCola.remove(a.id());
        Config.anuncioVisto(a.id(), true);
        JsonObject c = new JsonObject();
        c.addProperty("id", a.id());
        Api.post("anuncio_visto", c);
        // With the image released, showing it again through ver downloads the image anew.
        Imagen img = imagenes.remove(a.id());
        if (img != null) class_310.method_1551().method_1531().method_4615(img.textura());
    }
}
