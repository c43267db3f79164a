package net.meltevia.dex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Los comandos /dex contra /api/dex.php de la web de prueba (J73, J74, J76, J77, J78). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComandosDexTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
    }

    @Test
    @Order(1)
    void sinVincularLaDexEstaCerrada() {
        String s = Partida.linea("/dex formatos");
        assertTrue(s.contains("Vincúlate con /bd vincular"), s);
    }

    @Test
    @Order(2)
    void hardcoreSinVincular() {
        Partida.linea("/dex hardcore");
        String s = Partida.esperar("Si alguien lo lleva a la batalla, pierde.");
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
        Partida.vincular("GESTOR-1234");
        Partida.linea("/dex estado");
        String s = Partida.esperar("Jugador Steve · MMR 1180 · 12V / 5D");
        assertTrue(s.contains("Conectado a http://127.0.0.1:" + Partida.puerto + ". Catálogo del 2024-05-01."), s);
    }

    @Test
    @Order(5)
    void habilidades() {
        String s = Partida.linea("/dex habilidades 1");
        assertTrue(s.contains("Habilidades de Pikachu:"), s);
        assertTrue(s.contains("(oculta)"), s);
    }

    @Test
    @Order(6)
    void formatosYRecomendar() {
        Partida.linea("/dex formatos");
        String s = Partida.esperar("gen9vgc · VGC (dobles)");
        assertTrue(s.contains("gen9ou · OU"), s);
        Partida.linea("/dex recomendar 2 gen9vgc");
        s = Partida.esperar("4. Tajo Aéreo");
        assertTrue(s.contains("VGC (dobles) · Configuración 1/1 · Sol"), s);
        assertTrue(s.contains("Objeto: Life Orb"), s);
        Partida.linea("/dex recomendar 2 gen9ou 5");
        Partida.esperar("Elige una configuración entre 1 y 1.");
        Partida.linea("/dex recomendar 4");
        s = Partida.esperar("Formatos disponibles:");
        assertTrue(s.contains("No hay sets de Gengar"), s);
    }

    @Test
    @Order(7)
    void equipo() {
        Partida.linea("/dex equipo");
        Partida.esperar("Equipo guardado en tu espacio del clan. Revisión 1.");
        Partida.linea("/dex equipo");
        Partida.esperar("Revisión 2.");
    }

    @Test
    @Order(8)
    void recargar() {
        String s = Partida.linea("/dex recargar");
        assertTrue(s.contains("Configuración recargada."), s);
        assertFalse(s.contains("Error"), s);
    }
}
