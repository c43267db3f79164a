package net.meltevia.farmers;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Cuando sale una versión nueva del mod, se descarga sola y se comprueba su firma. Si el
 * jar no se puede cambiar en el momento, un procesito aparte hace el cambio al cerrar
 * Minecraft y deja lo que hizo en registro.log.
 */
public final class Actualizador {
    private Actualizador() {}

    /** El tamaño máximo del jar descargado. */
    private static final long MAXIMO = 40L * 1024 * 1024;

    /**
     * Los archivos temporales de la actualización: {versión}.jar.nuevo (ya comprobado y a
     * la espera), {versión}.jar.descarga (bajándose) y {versión}.jar.viejo (el jar
     * anterior apartado). Al arrancar se instala el .nuevo si es más reciente y se borra
     * el resto.
     */
    private static final Pattern ARCHIVO =
            Pattern.compile("^meltevia-(\\d{1,4}(?:\\.\\d{1,4}){1,3})\\.jar\\.(nuevo|viejo|descarga)$");

    /** El archivo desde el que arrancó esta copia del mod. Si el mod no está en un .jar,
     *  es null. */
    private static Path jar;
    /** La versión que se está descargando ahora mismo. null si no hay ninguna. */
    private static volatile String descargando;
    /** La última versión descargada y comprobada, que ya tiene quien la instale: no se
     *  vuelve a bajar. */
    private static volatile String lista;
    /** Una versión cuya descarga se canceló: no se vuelve a intentar. */
    private static volatile String fallida;
    /** Una versión que se encontró descargada al arrancar pero sin instalar. Al entrar a
     *  una partida se avisa al jugador. */
    private static volatile String atascada;
    /**
     * This is read and written only in alEntrar, so the warning shows at most once per run.
     */
    private static boolean avisoAtascada;
    /** El procesito instalador que espera al cierre: solo hay UNO, el de la última versión. */
    private static Process instalador;

    /** Al arrancar Minecraft: limpieza de los archivos temporales de la carpeta mods.
     *  Después, se mira en la web si hay versión nueva. */
    public static void arrancar() {
        // Every other path (mods folder, installer copy) derives from jar, so null here turns the
        // whole feature off.
        jar = miJar();
        if (jar == null) {
            MelteViaFarmers.LOG.info("Actualización automática: no disponible aquí"
                    + " (el mod no está en un .jar).");
            return;
        }
        String actual = MelteViaFarmers.version();
        MelteViaFarmers.LOG.info("Actualización automática: {} (mod en {}).",
                Config.actualizarSolo() ? "encendida" : "apagada", jar);
        // Se recorre la carpeta mods: un .nuevo más reciente que la versión actual se
        // instala al cerrar; todo lo demás se borra.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(jar.getParent(),
                "meltevia-*.jar.*")) {
            for (Path p : ds) {
                Matcher m = ARCHIVO.matcher(p.getFileName().toString());
                if (!m.matches()) continue;
                String v = m.group(1);
                // Only a .nuevo newer than the running version is kept. Example: running 1.4,
                // meltevia-1.5.jar.nuevo is kept, while meltevia-1.3.jar.nuevo and any .viejo or
                // .descarga are deleted.
                if (m.group(2).equals("nuevo") && AvisoVersion.comparar(v, actual) > 0) {
                    // Una versión ya bajada y comprobada que no llegó a instalarse.
                    atascada = v;
                    lista = v;
                    lanzarInstalador(p, p.resolveSibling("meltevia-" + v + ".jar"));
                } else {
                    Files.deleteIfExists(p);
                }
            }
        } catch (IOException e) {
            // Que no se vea la carpeta mods no impide jugar.
            MelteViaFarmers.LOG.warn("Actualización automática: no se pudo revisar la carpeta mods: {}",
                    e.getMessage());
        }
        // Solo se mira si hay versión nueva con la actualización automática encendida.
        if (Config.actualizarSolo()) {
            // The answer arrives off the client thread; seEncarga is synchronized, so it
            // serializes with any other caller.
            Api.get("version", AvisoVersion.parametros()).thenAccept(r -> {
                if (!r.ok()) return;
                String v = texto(r.json(), "version");
                if (!v.isEmpty() && AvisoVersion.comparar(v, actual) > 0) {
                    seEncarga(v, texto(r.json(), "url"), texto(r.json(), "firma"));
                }
            });
        }
    }

    /** Al entrar a una partida: si la última actualización se quedó a medias, se lo decimos
     *  al jugador UNA vez (y cómo solucionarlo a mano). */
    public static void alEntrar() {
        String atascada = Actualizador.atascada; // una sola lectura: la descarga puede dejarla en null
        if (atascada == null || avisoAtascada || jar == null) return;
        // The flag is set before sending, so only the first game entered in this run shows the
        // warning.
        avisoAtascada = true;
        Mensajes.chat(class_2561.method_43470("⬆ La versión " + atascada + " del mod ya está descargada"
                + ", pero no se instaló al cerrar Minecraft. ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("Se volverá a intentar al cerrarlo: ciérralo del todo"
                        + " (también el launcher) y vuelve a abrirlo.").method_27692(class_124.field_1054)));
        Mensajes.chat(class_2561.method_43470("   Si sigue igual, hazlo tú: en la carpeta mods borra "
                + jar.getFileName() + " y quita «.nuevo» al nombre de meltevia-" + atascada
                + ".jar.nuevo. ").method_27692(class_124.field_1080)
                .method_10852(Mensajes.boton("[ABRIR CARPETA MODS]", "/bd mods",
                        "Abre la carpeta mods de este Minecraft", class_124.field_1075)));
    }

    /**
     * Se encarga de descargar una versión concreta. Solo actúa si el jugador tiene la
     * actualización automática encendida, si el mod está en un .jar, si hay firma con la
     * que verificar lo bajado y si la url es segura. Devuelve true si la versión ya está
     * o se está descargando.
     */
    public static synchronized boolean seEncarga(String version, String url, String firma) {
        // A version that is already ready or in flight reports true without starting anything.
        // This is checked first so a repeat request does not count as refused.
        if (version.equals(lista) || version.equals(descargando)) return true;
        if (jar == null || !Config.actualizarSolo() || firma.isBlank()
                || !FirmaMod.versionValida(version) || !urlSegura(url)
                || version.equals(fallida)) return false;
        // This is set under the class lock before the thread starts, so a second call for the same
        // version stops at the first check.
        descargando = version;
        Thread t = new Thread(() -> bajar(version, url, firma), "MelteVia-Actualizacion");
        t.setDaemon(true); // no retiene el cierre del juego
        t.start();
        return true;
    }

    /** ¿Ya está descargada y comprobada esta versión? */
    public static boolean lista(String version) {
        return version.equals(lista);
    }

    /** La descarga, la firma y el cambio de archivos, todo en un hilo aparte. */
    private static void bajar(String version, String url, String firma) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofMinutes(4))
                    .header("User-Agent", "MelteViaFarmers/" + MelteViaFarmers.version()
                            + " (Minecraft 1.21.1; actualizacion)")
                    .GET().build();
            HttpResponse<InputStream> r = Red.cliente()
                    .send(req, HttpResponse.BodyHandlers.ofInputStream());
            byte[] datos;
            try (InputStream in = r.body()) {
                if (r.statusCode() != 200)
                    throw new IOException("la web contestó " + r.statusCode());
                // A missing Content-Length counts as 0 and passes this check, so the read cap
                // below is the only limit in that case.
                if (r.headers().firstValueAsLong("Content-Length").orElse(0) > MAXIMO)
                    throw new IOException("el archivo es demasiado grande");
                datos = in.readNBytes((int) MAXIMO + 1); // tope por si la web miente en la cabecera
            }
            // Reading at most MAXIMO + 1 bytes is enough to detect an oversized body without
            // reading all of it: the limit is 41,943,040 bytes, so at most 41,943,041 are read and
            // any extra byte means the file is too big.
            if (datos.length > MAXIMO) throw new IOException("el archivo es demasiado grande");
            // The signature is checked on the bytes in memory before anything is written, so the
            // mods folder only ever receives a verified file.
            var error = FirmaMod.comprobar(datos, version, firma);
            if (error != null) throw new IOException(error);
            // En la carpeta mods, tal cual saldrá meltevia-{versión}.jar
            Path mods = jar.getParent();
            Path descarga = mods.resolve("meltevia-" + version + ".jar.descarga");
            Path nuevo = mods.resolve("meltevia-" + version + ".jar.nuevo");
            Path destino = mods.resolve("meltevia-" + version + ".jar");
            // The bytes are written under .descarga and then renamed to .nuevo, so a .nuevo found
            // at startup is always complete. An interrupted write leaves only a .descarga, which
            // arrancar deletes.
            Files.write(descarga, datos);
            Files.move(descarga, nuevo, StandardCopyOption.REPLACE_EXISTING);
            // La más reciente gana: el .nuevo anterior que esperaba ya no se instala.
            if (atascada != null && !atascada.equals(version))
                Files.deleteIfExists(mods.resolve("meltevia-" + atascada + ".jar.nuevo"));
            atascada = null; // ni se avisa al entrar de la que esperaba
            // Si se puede, el cambio se hace ya y se ahorra el procesito.
            boolean yaEsta = cambiarYa(nuevo, destino);
            // Si no, el procesito lo hace al cerrar Minecraft.
            if (!yaEsta) lanzarInstalador(nuevo, destino);
            // lista is set only once the files are in place. Any earlier failure leaves it
            // unchanged and sets fallida instead.
            lista = version;
            MelteViaFarmers.LOG.info("Actualización automática: {} descargada y comprobada ({}).",
                    version, yaEsta ? "ya instalada" : "se instala al cerrar Minecraft");
            // The chat and toast are posted to the client thread.
            class_310.method_1551().execute(() -> avisarLista(version));
        } catch (Exception e) {
            fallida = version;
            MelteViaFarmers.LOG.warn("Actualización automática de {} cancelada: {}",
                    version, e.getMessage());
            class_310.method_1551().execute(() -> {
                if (class_310.method_1551().field_1724 != null)
                    Mensajes.chat(class_2561.method_43470("No se pudo instalar sola la versión "
                            + version + " del mod (" + e.getMessage()
                            + "). Bájala a mano con /bd version.")
                            .method_27692(class_124.field_1080));
            });
        } finally {
            // This runs on success and failure alike. After a success lista already holds the
            // version, so seEncarga still answers true.
            descargando = null;
        }
    }

    /** En el cliente: aviso de que la versión ya está descargada y comprobada. */
    private static void avisarLista(String version) {
        Mensajes.toast("Mod MelteVia " + version, "Descargado: se instala al cerrar Minecraft");
        if (class_310.method_1551().field_1724 != null) {
            Mensajes.chat(class_2561.method_43470("✔ La versión " + version + " del mod ya está descargada"
                    + " y comprobada. ").method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470("Se instala sola al cerrar Minecraft: la próxima vez"
                            + " que lo abras ya la tendrás.").method_27692(class_124.field_1080)));
        }
    }

    /**
     * Intenta hacer el cambio sin esperar al cierre: aparta el jar actual como .viejo y
     * mete el nuevo en su sitio. Si lo segundo falla, el jar actual vuelve a su sitio.
     * Devuelve true si el cambio quedó hecho.
     */
    private static boolean cambiarYa(Path nuevo, Path destino) {
        // The running jar's own name plus .viejo. arrancar deletes it at the next start only when
        // that name matches ARCHIVO.
        Path apartado = jar.resolveSibling(jar.getFileName() + ".viejo");
        try {
            // If the running jar cannot be moved, the change is left to the installer at shutdown.
            Files.move(jar, apartado, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false; // el jar no se pudo apartar: lo hace el procesito
        }
        try {
            Files.move(nuevo, destino, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            try { // el nuevo no quiso entrar: se devuelve lo de antes a su sitio
                // The jar is moved back without REPLACE_EXISTING, so an existing file at the old
                // name makes this fail and it is logged.
                Files.move(apartado, jar);
            } catch (IOException e2) {
                MelteViaFarmers.LOG.error("Actualización automática: no se pudo devolver"
                        + " el mod a su sitio", e2);
            }
            return false;
        }
    }

    /**
     * Lanza el procesito que termina la instalación cuando se cierre el juego. Una copia
     * del propio jar hace de instalador y escribe lo que hace en registro.log. Si falla,
     * solo se deja un aviso en el log.
     */
    private static synchronized void lanzarInstalador(Path nuevo, Path destino) {
        try {
            // Only one installer may wait. waitFor makes sure the previous one has exited before
            // instalador.jar, its classpath, is overwritten below.
            if (instalador != null) instalador.destroyForcibly().waitFor(); // esperaba a una versión anterior
            Path dir = FabricLoader.getInstance().getGameDir().resolve("meltevia-actualizador");
            Files.createDirectories(dir);
            Path copia = dir.resolve("instalador.jar");
            // The installer runs from a copy, so the jar in mods can be moved or replaced while it
            // runs.
            Files.copy(jar, copia, StandardCopyOption.REPLACE_EXISTING);
            // The arguments are the pid of this game, the running jar, the verified .nuevo, the
            // final name and the log path. -Xmx32m keeps the helper's heap small.
            var pb = new ProcessBuilder(java(), "-Xmx32m", "-cp", copia.toString(),
                    Instalador.class.getName(), String.valueOf(ProcessHandle.current().pid()),
                    jar.toString(), nuevo.toString(), destino.toString(),
                    dir.resolve("registro.log").toString());
            pb.redirectErrorStream(true);
            // Console output is discarded; the installer's record exists only in registro.log.
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            instalador = pb.start();
        } catch (Exception e) {
            MelteViaFarmers.LOG.warn("Actualización automática: no se pudo preparar la"
                    + " instalación: {}", e.getMessage());
        }
    }

    /** El mismo java con el que corre este Minecraft, o el de java.home. */
    private static String java() {
        // This prefers the command of the current process. Otherwise it falls back to
        // java.home/bin with javaw.exe on Windows and java elsewhere.
        return ProcessHandle.current().info().command().orElseGet(() -> Path.of(
                System.getProperty("java.home"), "bin",
                System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")
                        ? "javaw.exe" : "java").toString());
    }

    /** La ruta del jar desde el que arrancó esta copia del mod, o null si no está en
     *  un .jar. */
    private static Path miJar() {
        try {
            ModOrigin origen = FabricLoader.getInstance().getModContainer("meltevia")
                    .orElseThrow().getOrigin();
            // Only a PATH origin can point at a file on disk; any other kind yields null.
            if (origen.getKind() != ModOrigin.Kind.PATH) return null;
            for (Path p : origen.getPaths())
                if (Files.isRegularFile(p) && p.getFileName().toString().toLowerCase(Locale.ROOT)
                        .endsWith(".jar")) return p.toAbsolutePath();
        } catch (Throwable ignorada) { /* sin jar, sin actualización automática */ }
        return null;
    }

    /** https siempre; http solo para localhost. */
    private static boolean urlSegura(String url) {
        try {
            URI u = URI.create(url);
            String host = u.getHost() == null ? "" : u.getHost();
            // Here && binds tighter than ||, so this reads as https, or http with a loopback host.
            // For an IPv6 literal getHost keeps the brackets, hence "[::1]". A malformed url makes
            // URI.create throw, and the method returns false.
            return "https".equalsIgnoreCase(u.getScheme()) || "http".equalsIgnoreCase(u.getScheme())
                    && (host.equals("localhost") || host.equals("127.0.0.1") || host.equals("[::1]"));
        } catch (Exception invalida) {
            return false;
        }
    }

    /** /bd mods: abre la carpeta mods del Minecraft. */
    public static void abrirCarpetaMods() {
        // With no jar, this falls back to the game directory's mods folder.
        Path mods = jar != null ? jar.getParent()
                : FabricLoader.getInstance().getGameDir().resolve("mods");
        class_156.method_668().method_60932(mods);
    }

    /**
     * A missing or JSON null key yields "", so callers test isEmpty rather than null.
     */
    private static String texto(JsonObject o, String clave) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsString() : "";
    }
}
