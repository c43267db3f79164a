/*
 * Runs the /dex chat commands and the O key against the test web server in the @Order sequence.
 * The first steps run unlinked: the access screen appears and the hardcore list still works. From
 * estado onward the session is linked as GESTOR-1234, and the later steps on abilities, formats,
 * recommendations, team saving and reload depend on that link.
 */
package net.meltevia.dex;

import static net.meltevia.Partida.ver;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Los comandos /dex contra /api/dex.php de la web de prueba. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComandosDexTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
    }

    @Test
    @Order(1)
    void sinVincularLaDexEstaCerrada() {
        // While unlinked, a data command answers with the prompt to link instead of data.
        String s = Partida.linea("/dex formatos");
        assertTrue(s.contains("Vincúlate con /bd vincular"), s);
        s = Partida.linea("tecla O");
        assertTrue(s.contains("[pantalla] net.meltevia.farmers.PantallaAcceso"), s);
        Partida.linea("tecla esc");
    }

    @Test
    @Order(2)
    void hardcoreSinVincular() {
        // The hardcore list is available without linking and names 3 banned species.
        String s = ver("/dex hardcore", "Si alguien lo lleva a la batalla, pierde.");
        assertTrue(s.contains("Hardcore = batalla individual sin estos Pokémon (3):"), s);
        assertTrue(s.contains("Mewtwo, Rayquaza, Arceus"), s);
    }

    @Test
    @Order(3)
    void ayuda() {
        String s = Partida.linea("/dex ayuda");
        assertTrue(s.contains("/dex recomendar <1–6>"), s);
        assertTrue(s.contains("Ranking completo en http://127.0.0.1:" + Partida.puerto + "/ranking"), s);
    }

    @Test
    @Order(4)
    void estado() {
        String s = Partida.vincular("GESTOR-1234");
        // The URL-encoded client/me request may already appear in vincular's output. Only when it
        // does not does the test wait for it before asking for the status.
        if (!s.contains("client%2Fme")) Partida.esperar("client%2Fme"); // ya es miembro: la Dex pide «me»
        s = ver("/dex estado", "Jugador Steve · MMR 1180 · 12V / 5D");
        assertTrue(s.contains("Conectado a http://127.0.0.1:" + Partida.puerto + ". Catálogo del 2024-05-01."), s);
    }

    @Test
    @Order(5)
    void habilidades() {
        String s = Partida.linea("/dex habilidades 1");
        assertTrue(s.contains("Habilidades de Pikachu:"), s);
        assertTrue(s.contains("(oculta)"), s);
        s = Partida.linea("/dex habilidades 6");
        // Slot 6 of the party is empty, and the command reports that instead of failing.
        assertTrue(s.contains("El hueco 6 está vacío."), s);
    }

    @Test
    @Order(6)
    void formatosYRecomendar() {
        String s = ver("/dex formatos", "gen9vgc · VGC (dobles)");
        assertTrue(s.contains("gen9ou · OU"), s);
        s = ver("/dex recomendar 2 gen9vgc", "4. Tajo Aéreo");
        assertTrue(s.contains("VGC (dobles) · Configuración 1/1 · Sol"), s);
        assertTrue(s.contains("Objeto: Vidasfera"), s);
        // Only one configuration exists for this format, so asking for number 5 returns the valid
        // range 1 to 1.
        ver("/dex recomendar 2 gen9ou 5", "Elige una configuración entre 1 y 1.");
        // Gengar, in slot 4, has no sets, so the reply falls back to listing the available
        // formats.
        s = ver("/dex recomendar 4", "Formatos disponibles:");
        assertTrue(s.contains("No hay sets de Gengar"), s);
    }

    @Test
    @Order(7)
    void equipo() {
        ver("/dex equipo", "Equipo guardado en tu espacio del clan. Revisión 1.");
        // Saving the same team a second time raises the revision from 1 to 2.
        ver("/dex equipo", "Revisión 2.");
    }

    @Test
    @Order(8)
    void recargar() {
        String s = Partida.linea("/dex recargar");
        assertTrue(s.contains("Configuración recargada."), s);
        // Reload must report success and print no error text.
        assertFalse(s.contains("Error"), s);
    }
}
