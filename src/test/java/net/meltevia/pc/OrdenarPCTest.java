/*
 * Drives the sort panel of the in-game PC through Partida text commands, in @Order. Test 1 picks
 * the sort options and checks that they are written to config/meltevia.json. Test 2 relies on
 * those choices still being selected: it prepares a plan with Enter, runs it, and then sees that a
 * third run has nothing to do.
 */
package net.meltevia.pc;

import static net.meltevia.Partida.ver;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Ordenar la PC de Cobblemon desde su pantalla, con los paquetes de mover e intercambiar. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OrdenarPCTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
    }

    @Test
    @Order(1)
    void opcionesDelPanel() throws Exception {
        String s = Partida.linea("cobblemon pc");
        assertTrue(s.contains("ORDENAR PC"), s);
        s = Partida.linea("clic ORDENAR PC");
        assertTrue(s.contains("ORDENAR POR"), s);
        // Key 7 picks the Pokédex order, which shows up as POKEDEX in the saved JSON.
        Partida.linea("tecla 7");                      // Pokédex
        // Each click cycles the option, so one click moves Rápido to Normal.
        s = Partida.linea("clic Ritmo: Rápido");
        assertTrue(s.contains("Ritmo: Normal"), s);
        s = Partida.linea("clic Marcados: con el resto");
        assertTrue(s.contains("Marcados: primero"), s);
        // Options are saved as soon as they change, so the file can be read straight after the
        // clicks.
        String json = Files.readString(Path.of("config", "meltevia.json"));
        assertTrue(json.contains("POKEDEX") && json.contains("NORMAL") && json.contains("PRIMERO"), json);
    }

    @Test
    @Order(2)
    void prepararYOrdenar() {
        // The first Enter only prepares the plan and reports how many Pokémon it will move.
        String s = Partida.linea("tecla enter");
        assertTrue(s.contains("movimientos para 14 Pokémon"), s);
        assertTrue(s.contains("azul"), s);
        // The second Enter executes the plan; ver waits for the completion message.
        s = ver("tecla enter", "Listo: 14 Pokémon ordenados");
        // Running again with the same order finds nothing to move.
        s = Partida.linea("tecla enter");
        assertTrue(s.contains("Ya está ordenado así"), s);
        s = Partida.linea("clic No tocar: ninguna caja");
        assertTrue(s.contains("CAJAS QUE NO SE TOCAN"), s);
        assertTrue(Partida.linea("clic LISTO").contains("No tocar: ninguna caja"));
    }
}
