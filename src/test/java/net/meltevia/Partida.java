package net.meltevia;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import stubs.lanzador.Mezclador;
import stubs.web.ServidorWeb;

/**
 * Ayuda de las pruebas: arranca la web de prueba y el juego con el lanzador (mixins aplicadas), como
 * dice el README, y escribe líneas como un jugador. Una partida por JVM (surefire no reutiliza forks).
 */
public final class Partida {

    public static int puerto;
    private static final ByteArrayOutputStream salida = new ByteArrayOutputStream();
    private static PrintStream teclado;
    private static int leido;

    private Partida() {}

    /** Web de prueba en un puerto libre, config apuntando a ella y el juego arrancado con {@code args}. */
    public static void arrancar(String... args) throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        ServidorWeb.arrancar(puerto, null);
        Path config = Path.of("config");
        if (Files.exists(config)) {
            try (Stream<Path> w = Files.walk(config)) {
                w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(config);
        String url = "http://127.0.0.1:" + puerto;
        Files.writeString(config.resolve("meltevia.json"), "{\"url\":\"" + url + "\"}");
        Files.writeString(config.resolve("chatwindows-presence.json"),
                "{\"enabled\":true,\"backendUrl\":\"" + url + "\",\"clanKey\":\"meltevia\"}");
        PipedInputStream entrada = new PipedInputStream(1 << 16);
        teclado = new PrintStream(new PipedOutputStream(entrada), true, StandardCharsets.UTF_8);
        PrintStream consola = System.out;
        System.setOut(new PrintStream(new Doble(consola), true, StandardCharsets.UTF_8));
        System.setIn(entrada);
        Thread juego = new Thread(() -> {
            try {
                Mezclador.lanzar("stubs.lanzador.Lanzador", args);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }, "juego");
        juego.setDaemon(true);
        juego.start();
        esperar("[lanzador] listo");
    }

    /** Escribe una línea y espera a que el juego la atienda; da lo que salió desde entonces. */
    public static String linea(String l) {
        int fin = contar("[fin pantalla]");
        teclado.println(l);
        teclado.println("pantalla");
        long limite = System.currentTimeMillis() + 20_000;
        while (contar("[fin pantalla]") <= fin) {
            if (System.currentTimeMillis() > limite) fail("El juego no atendió «" + l + "»:\n" + nuevo());
            dormir(20);
        }
        return nuevo();
    }

    /** Espera hasta que salga {@code texto} (lo nuevo desde la última lectura); da lo que salió. */
    public static String esperar(String texto) {
        long limite = System.currentTimeMillis() + 20_000;
        int desde = leido;
        while (true) {
            String todo = todo();
            int i = todo.indexOf(texto, desde);
            if (i >= 0) {
                leido = i + texto.length();
                return todo.substring(desde, leido);
            }
            if (System.currentTimeMillis() > limite) fail("No salió «" + texto + "»:\n" + todo.substring(desde));
            teclado.println("esperar 100");
            dormir(100);
        }
    }

    /** Escribe la línea y sigue haciendo ticks hasta que salga {@code texto} (en el chat o en la pantalla). */
    public static String ver(String linea, String texto) {
        String s = linea(linea);
        long fin = System.currentTimeMillis() + 25_000;
        while (!s.contains(texto)) {
            if (System.currentTimeMillis() > fin) fail("No salió «" + texto + "» tras «" + linea + "»:\n" + s);
            s += linea("esperar 250");
        }
        return s;
    }

    /** Vincula este Minecraft con el código de un miembro de la web de prueba. */
    public static String vincular(String codigo) {
        String s = linea("/bd vincular " + codigo);   // la respuesta puede llegar ya dentro de esta línea
        return s.contains("Vinculado") ? s : s + esperar("Vinculado");
    }

    private static String nuevo() {
        String todo = todo();
        String r = todo.substring(Math.min(leido, todo.length()));
        leido = todo.length();
        return r;
    }

    private static synchronized String todo() {
        return salida.toString(StandardCharsets.UTF_8);
    }

    private static int contar(String s) {
        String t = todo();
        int n = 0;
        for (int i = t.indexOf(s); i >= 0; i = t.indexOf(s, i + 1)) n++;
        return n;
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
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
