package net.meltevia;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import stubs.lanzador.Mezclador;
import stubs.web.ServidorWeb;

/**
 * Ayuda de las pruebas: arranca la web de prueba y el juego con el lanzador (mixins aplicadas), como
 * dice el README, y escribe líneas como un jugador. Una partida por JVM (surefire no reutiliza forks).
 */
public final class Partida {

    /**
     * Set by web() before the game starts; tests build URLs to the test web from it.
     */
    public static int puerto;
    /**
     * Everything the game has printed in this JVM. It is never cleared, so offsets kept in leido
     * stay valid.
     */
    private static final ByteArrayOutputStream salida = new ByteArrayOutputStream();
    private static PrintStream teclado;
    private static int leido;

    private Partida() {}

    /** Web de prueba en un puerto libre, config apuntando a ella y el juego arrancado con {@code args}. */
    public static void arrancar(String... args) throws Exception {
        web();
        // A 64 KiB pipe lets several lines queue before the game reads them; writes block once it
        // is full.
        PipedInputStream entrada = new PipedInputStream(1 << 16);
        teclado = new PrintStream(new PipedOutputStream(entrada), true, StandardCharsets.UTF_8);
        PrintStream consola = System.out;
        // Game output goes both to the real console and to salida, which every wait below scans.
        System.setOut(new PrintStream(new Doble(consola), true, StandardCharsets.UTF_8));
        // Must be set before the game thread starts so the game reads from the pipe.
        System.setIn(entrada);
        Thread juego = new Thread(() -> {
            try {
                Mezclador.lanzar("stubs.lanzador.Lanzador", args);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }, "juego");
        // Daemon, so the test JVM can exit while the game is still running.
        juego.setDaemon(true);
        juego.start();
        // Fails the test if the launcher is not ready within 20 s.
        esperar("[lanzador] listo");
    }

    /** Como dice el README para el actualizador: target/meltevia-1.0.0.jar copiado a mods/ del directorio del
     *  juego y primero en el class path, y el juego en un proceso propio (que «salir» termina). Antes, {@link #web()}. */
    public static Process conJar(String... args) throws Exception {
        // The jar is looked for next to the folder holding the test classes, which is target/ when
        // they sit in target/test-classes.
        Path jar = Files.copy(Path.of(Partida.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolveSibling("meltevia-1.0.0.jar"), Files.createDirectories(Path.of("mods")).resolve("meltevia-1.0.0.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        // The jar goes first so its classes win over same-named ones later on the test class path.
        List<String> orden = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", jar + File.pathSeparator + System.getProperty("java.class.path"), "stubs.lanzador.Lanzador"));
        orden.addAll(List.of(args));
        // stderr is merged so the single copy thread below sees both streams.
        Process juego = new ProcessBuilder(orden).redirectErrorStream(true).start();
        teclado = new PrintStream(juego.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread copia = new Thread(() -> {
            try {
                // Ends when the process closes its output; an IOException is also taken as the
                // game having ended.
                juego.getInputStream().transferTo(new Doble(System.out));
            } catch (IOException fin) { /* el juego terminó */ }
        }, "salida del juego");
        copia.setDaemon(true);
        copia.start();
        esperar("[lanzador] listo");
        return juego;
    }

    /** Web de prueba en un puerto libre y config (vacía de lo demás) apuntando a ella. */
    public static void web() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed right away so the test web can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        ServidorWeb.arrancar(puerto, null);
        Path config = Path.of("config");
        // Earlier runs are wiped so config holds only the two files written below.
        borrar(config);
        Files.createDirectories(config);
        String url = "http://127.0.0.1:" + puerto;
        Files.writeString(config.resolve("meltevia.json"), "{\"url\":\"" + url + "\"}");
        Files.writeString(config.resolve("chatwindows-presence.json"),
                "{\"enabled\":true,\"backendUrl\":\"" + url + "\",\"clanKey\":\"meltevia\"}");
    }

    /** Borra la carpeta con lo que tenga, si está. */
    public static void borrar(Path carpeta) throws IOException {
        if (!Files.exists(carpeta)) return;
        try (Stream<Path> w = Files.walk(carpeta)) {
            // Reverse order puts children before their folder, so each folder is empty when
            // deleted. A failed delete is ignored.
            w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Escribe una línea y espera a que el juego la atienda; da lo que salió desde entonces. */
    public static String linea(String l) {
        // Markers are counted before writing, so only a marker printed after this line ends the
        // wait.
        int fin = contar("[fin pantalla]");
        teclado.println(l);
        if (!l.strip().equals("pantalla")) teclado.println("pantalla");   // una sola lista: la de esta línea
        long limite = System.currentTimeMillis() + 20_000;
        // The extra "pantalla" makes the game print a listing that ends in "[fin pantalla]". Waits
        // up to 20 s for one more marker than before.
        while (contar("[fin pantalla]") <= fin) {
            if (System.currentTimeMillis() > limite) fail("El juego no atendió «" + l + "»:\n" + nuevo());
            dormir(20);
        }
        // Also returns any earlier output not yet read, not only what this line caused.
        return nuevo();
    }

    /** Hace ticks hasta que {@code cond} se cumpla en el juego (como mucho {@code ms}); da lo que salió entretanto. */
    public static String hasta(long ms, Callable<Boolean> cond) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The condition is checked before each round. If it already holds, nothing is sent and ""
        // is returned.
        long fin = System.currentTimeMillis() + ms;
        while (!cond.call() && System.currentTimeMillis() < fin) sb.append(linea("esperar 100"));
        return sb.toString();
    }

    /** El anuncio del clan sale a pantalla completa al poco de vincular, cuando no hay otra pantalla: se espera
     *  a que salga y se da por visto, para que no se cruce luego con lo que se prueba. */
    public static void cerrarAnuncio() {
        // Fails if the announcement does not show within 25 s. Enter is then pressed until a
        // listing no longer shows it.
        String s = ver("tick", "PantallaAnuncio");
        while (s.contains("PantallaAnuncio")) s = linea("tecla enter");
    }

    /** Escribe «salir»: el juego se desconecta y termina. */
    public static void salir() {
        teclado.println("salir");
    }

    /** Espera hasta que salga {@code texto} (lo nuevo desde la última lectura); da lo que salió. */
    public static String esperar(String texto) {
        long limite = System.currentTimeMillis() + 20_000;
        // Searches only output not yet read. leido moves to the end of the match, so text after it
        // stays for the next read.
        int desde = leido;
        while (true) {
            String todo = todo();
            int i = todo.indexOf(texto, desde);
            if (i >= 0) {
                leido = i + texto.length();
                return todo.substring(desde, leido);
            }
            if (System.currentTimeMillis() > limite) fail("No salió «" + texto + "»:\n" + todo.substring(desde));
            // Makes the game tick 100 ms so the awaited text can be printed.
            teclado.println("esperar 100");
            dormir(100);
        }
    }

    /** Escribe la línea y sigue haciendo ticks hasta que salgan los {@code textos} (en el chat o en la pantalla). */
    public static String ver(String linea, String... textos) {
        String s = linea(linea);
        // One 25 s deadline for all texts. Each is searched in all output gathered so far, so the
        // texts may appear in any order.
        long fin = System.currentTimeMillis() + 25_000;
        for (String texto : textos) {
            while (!s.contains(texto)) {
                if (System.currentTimeMillis() > fin) fail("No salió «" + texto + "» tras «" + linea + "»:\n" + s);
                s += linea("esperar 250");
            }
        }
        return s;
    }

    /** Vincula este Minecraft con el código de un miembro de la web de prueba. */
    public static String vincular(String codigo) {
        String s = linea("/bd vincular " + codigo);   // la respuesta puede llegar ya dentro de esta línea
        // esperar searches only after leido, which linea has already moved past. An answer inside
        // s would not be found again, hence this check.
        return s.contains("Vinculado") ? s : s + esperar("Vinculado");
    }

    private static String nuevo() {
        String todo = todo();
        String r = todo.substring(Math.min(leido, todo.length()));
        leido = todo.length();
        return r;
    }

    /**
     * Same lock as Doble's writes, so a read never sees a chunk half appended.
     */
    private static synchronized String todo() {
        return salida.toString(StandardCharsets.UTF_8);
    }

    private static int contar(String s) {
        String t = todo();
        int n = 0;
        // Steps by one character, so overlapping matches are counted too.
        for (int i = t.indexOf(s); i >= 0; i = t.indexOf(s, i + 1)) n++;
        return n;
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the calling loops still stop at their own deadlines.
            Thread.currentThread().interrupt();
        }
    }

    /** Copia lo que escribe el juego a la consola y a la memoria de la prueba. */
    private static final class Doble extends OutputStream {
        private final OutputStream consola;

        Doble(OutputStream consola) {
            this.consola = consola;
        }

        @Override
        public void write(int b) throws IOException {
            synchronized (Partida.class) {
                salida.write(b);
            }
            consola.write(b);
        }

        @Override
        public void write(byte[] b, int o, int n) throws IOException {
            synchronized (Partida.class) {
                salida.write(b, o, n);
            }
            consola.write(b, o, n);
        }
    }
}
