package net.meltevia.farmers;

import static net.meltevia.farmers.FarmermonTest.tras;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import stubs.web.ServidorWeb;

/** El actualizador con el mod en mods/meltevia-1.0.0.jar (como lo arranca el README) y la web sirviendo una
 *  versión firmada. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ActualizacionTest {
    /**
     * Relative to the working directory, which is where the launched game looks for its mods.
     */
    static final Path mods = Path.of("mods");
    static Process minecraft;

    @BeforeAll
    static void arrancar() throws Exception {
        // Starts from an empty mods folder and a running web stub before writing the config the
        // game reads.
        Partida.borrar(mods);
        Partida.web();
        Files.writeString(Path.of("config", "meltevia.json"),   // apagada ya al arrancar
                "{\"url\":\"http://127.0.0.1:" + Partida.puerto + "\",\"actualizar_solo\":false}");
        minecraft = Partida.conJar();
    }

    @Test
    @Order(1)
    void apagadaSoloAvisa() {
        // With auto-update off the new version is only announced. After 500 ms there must be
        // neither a download line nor a file.
        String s = tras("/bd version", "Hay una versión nueva del mod: 1.1.0");
        s += Partida.linea("esperar 500");
        assertFalse(s.contains("/archivos/meltevia-1.1.0.jar →"), s);
        assertFalse(Files.exists(mods.resolve("meltevia-1.1.0.jar")));
    }

    @Test
    @Order(2)
    void firmaMalaRechazada() {
        ServidorWeb.orden("firma mala");
        // Turns auto-update on while the stub serves a bad signature, so nothing may land in mods.
        Partida.linea("/bd actualizacion si");
        String s = tras("/bd version", "No se pudo instalar sola");
        assertTrue(s.contains("la firma no corresponde al archivo descargado"), s);
        assertFalse(Files.exists(mods.resolve("meltevia-1.1.0.jar")));
    }

    @Test
    @Order(3)
    void descargaYCambiaElJar() {
        // The signature is switched back before 1.2.0 is announced.
        ServidorWeb.orden("firma buena");
        ServidorWeb.orden("version 1.2.0");
        String s = tras("/bd version", "ya está descargada");
        assertTrue(s.contains("Se está descargando sola"), s);
        assertTrue(Files.exists(mods.resolve("meltevia-1.2.0.jar")), s);
    }

    /** El procesito, desde las clases de la mod solas, espera a que acabe el proceso y cambia los jars. */
    @Test
    @Order(4)
    void instaladorAlCerrar(@TempDir Path dir) throws Exception {
        Path actual = Files.writeString(dir.resolve("meltevia-1.0.0.jar"), "viejo");
        Path nuevo = Files.writeString(dir.resolve("meltevia-1.2.0.jar.nuevo"), "nuevo");
        Path destino = dir.resolve("meltevia-1.2.0.jar"), log = dir.resolve("registro.log");
        // sleep 1 gives a real pid that exits within a second, so the installer's wait on that pid
        // ends. It needs a sleep program on the path.
        Process juego = new ProcessBuilder("sleep", "1").start();
        // The class path is only the location holding Instalador, so it runs without the game.
        String clases = Path.of(Instalador.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // Argument order: game pid, current jar, .nuevo file, destination, log.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", clases,
                Instalador.class.getName(), String.valueOf(juego.pid()), actual.toString(), nuevo.toString(),
                destino.toString(), log.toString()).inheritIO().start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertFalse(juego.isAlive());
        // Afterwards only the destination remains, holding the .nuevo content.
        assertTrue(Files.readString(destino).equals("nuevo") && !Files.exists(actual) && !Files.exists(nuevo));
        String registro = Files.readString(log);
        assertTrue(registro.contains("Minecraft cerrado") && registro.contains("Instalado meltevia-1.2.0.jar"), registro);
    }

    /** Un .nuevo más viejo esperando y la web con otra más nueva: gana la nueva y al cerrar queda un solo jar. */
    @Test
    @Order(5)
    void laMasNuevaGana() throws Exception {
        Partida.salir();
        assertTrue(minecraft.waitFor(20, TimeUnit.SECONDS));
        arrancarConNuevoEsperando(false);
        // Waits up to 100 × 100 ms for the 1.2.0 download.
        for (int i = 0; i < 100 && !Files.exists(mods.resolve("meltevia-1.2.0.jar")); i++) Partida.linea("esperar 100");
        Partida.salir();
        assertTrue(minecraft.waitFor(20, TimeUnit.SECONDS));
        soloQuedaLa120();
    }

    /** El .nuevo que esperaba tenía ya su procesito y el jar no se puede cambiar en el momento (la carpeta
     *  .viejo hace de bloqueo de Windows): al cerrar se instala la más nueva, la que se anunció. */
    @Test
    @Order(6)
    void laMasNuevaSeInstalaAlCerrar() throws Exception {
        arrancarConNuevoEsperando(true);
        Partida.ver("/bd version", "stá descargada");   // «Ya está descargada» o «✔ … ya está descargada»
        Partida.salir();
        assertTrue(minecraft.waitFor(20, TimeUnit.SECONDS));
        Partida.borrar(mods.resolve("meltevia-1.0.0.jar.viejo"));   // Minecraft cerrado: el bloqueo se va
        soloQuedaLa120();
    }

    /** mods/ con un .nuevo de 1.1.0 que no llegó a instalarse ({@code bloqueado}: y el jar que no se puede cambiar
     *  en el momento, con la carpeta .viejo de bloqueo), la web sirviendo 1.2.0 y el juego arrancado con el jar. */
    private static void arrancarConNuevoEsperando(boolean bloqueado) throws Exception {
        Partida.borrar(mods);
        Partida.borrar(Path.of("meltevia-actualizador"));
        Files.createDirectories(mods);
        // A directory with the .viejo name blocks replacing the jar. The file inside keeps the
        // directory from being empty.
        if (bloqueado) Files.writeString(Files.createDirectories(mods.resolve("meltevia-1.0.0.jar.viejo")).resolve("bloqueo"), "en uso");
        Files.writeString(mods.resolve("meltevia-1.1.0.jar.nuevo"), "comprobado antes");
        Partida.web();
        ServidorWeb.orden("version 1.2.0");
        minecraft = Partida.conJar();
    }

    /** Con Minecraft cerrado, espera a lo que diga el procesito y mira que en mods/ solo quede el jar de 1.2.0. */
    private static void soloQuedaLa120() throws Exception {
        Path log = Path.of("meltevia-actualizador", "registro.log");
        // Polls up to 300 × 100 ms for one of the installer's final messages before listing.
        for (int i = 0; i < 300 && !(Files.exists(log) && Files.readString(log).matches("(?s).*(nada que instalar|Instalado|No se pudo).*")); i++) Thread.sleep(100);
        try (var jars = Files.list(mods)) {
            // Only names ending in .jar are compared, so .nuevo and .viejo entries do not count.
            // The log becomes the failure message.
            assertEquals(List.of("meltevia-1.2.0.jar"), jars.map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".jar")).toList(), Files.readString(log));
        }
    }
}
