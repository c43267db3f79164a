package net.meltevia.farmers;

import static net.meltevia.farmers.FarmermonTest.tras;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import stubs.web.ServidorWeb;

/** El actualizador con el mod en mods/meltevia-1.0.0.jar y la web sirviendo una versión firmada: J86, J87. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ActualizacionTest {
    static Path mods;

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        mods = Path.of((String) Escena.en("jarEnMods", 0));
        Partida.linea("/bd actualizacion no");
    }

    @Test
    @Order(1)
    void apagadaSoloAvisa() {
        String s = tras("/bd version", "Hay una versión nueva del mod: 1.1.0");
        s += Partida.linea("esperar 500");
        assertFalse(s.contains("/archivos/meltevia-1.1.0.jar →"), s);
        assertFalse(Files.exists(mods.resolve("meltevia-1.1.0.jar")));
    }

    @Test
    @Order(2)
    void firmaMalaRechazada() {
        ServidorWeb.orden("firma mala");
        Partida.linea("/bd actualizacion si");
        String s = tras("/bd version", "No se pudo instalar sola");
        assertTrue(s.contains("la firma no corresponde al archivo descargado"), s);
        assertFalse(Files.exists(mods.resolve("meltevia-1.1.0.jar")));
    }

    @Test
    @Order(3)
    void descargaYCambiaElJar() {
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
        Process juego = new ProcessBuilder("sleep", "1").start();
        String clases = Path.of(Instalador.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", clases,
                Instalador.class.getName(), String.valueOf(juego.pid()), actual.toString(), nuevo.toString(),
                destino.toString(), log.toString()).inheritIO().start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertFalse(juego.isAlive());
        assertTrue(Files.readString(destino).equals("nuevo") && !Files.exists(actual) && !Files.exists(nuevo));
        String registro = Files.readString(log);
        assertTrue(registro.contains("Minecraft cerrado") && registro.contains("Instalado meltevia-1.2.0.jar"), registro);
    }
}
