/*
 * Opens the BloodDex screens in the @Order sequence after linking as GESTOR-1234: the summary,
 * IVs, moves, competitive, upgrade, Wikidex, help, connection test and ranking. Several steps
 * reuse the screen left open by the previous one and close it with esc before the next screen
 * opens. The last two steps change the party through cobblemon commands to cover a species without
 * a learnset and an empty party.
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

/** BloodDex y ranking en pantalla. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PantallasDexTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
    }

    @Test
    @Order(1)
    void teclaOAbreElResumenDelPrimero() {
        // Waits for the moves header because the screen may first show the access check.
        String s = ver("tecla O", "MOVIMIENTOS ACTUALES");   // tras «COMPROBANDO» el acceso, si aún no llegó
        assertTrue(s.contains("[pantalla] net.meltevia.dex.DexScreen"), s);
        assertTrue(s.contains("Pikachu"), s);
        assertTrue(s.contains("Light Ball"), s);
        assertTrue(s.contains("MOVIMIENTOS ACTUALES"), s);
    }

    @Test
    @Order(2)
    void ivsYMovimientosDeOtroHueco() {
        // Key 2 selects the second party slot, Charizard, which the following tabs show.
        Partida.linea("tecla 2");
        String s = Partida.linea("clic IVs");
        assertTrue(s.contains("Charizard"), s);
        assertTrue(s.contains("Siguiente +1: $3.000"), s);   // Ataque 12 → 13
        assertTrue(s.contains("Hasta 31:"), s);
        s = Partida.linea("clic Movimientos");
        assertTrue(s.contains("Ya lo conoce"), s);
    }

    @Test
    @Order(3)
    void competitivoYMejorar() {
        String s = ver("clic Competitivo", "Uso en Showdown");
        assertTrue(s.contains("Uso en Showdown"), s);
        assertTrue(s.contains("La tiene"), s);
        s = Partida.linea("clic Mejorar");
        assertTrue(s.contains("listos"), s);
        assertTrue(s.contains("\"Gafas Elegidas\""), s);   // no «Choicespecs»
    }

    @Test
    @Order(4)
    void wikidexBuscaYAbrePaginas() {
        Partida.linea("clic Wikidex");
        Partida.linea("clic Busca un Pokémon");
        Partida.linea("escribir garchomp");
        // Searching for "garchomp" filters the list, and clicking the result opens its page with
        // breadcrumb and sets.
        String s = Partida.linea("clic Garchomp");
        assertTrue(s.contains("Wikidex › Pokémon › Garchomp"), s);
        assertTrue(s.contains("SETS COMPETITIVOS (SHOWDOWN)"), s);
        s = Partida.linea("clic Piel Tosca");
        assertTrue(s.contains("Wikidex › Habilidad"), s);
        assertTrue(s.contains("Gible"), s);
        // Back returns from the ability page to the Pokémon page it was opened from.
        s = Partida.linea("clic ← Volver");
        assertTrue(s.contains("Wikidex › Pokémon › Garchomp"), s);
        Partida.linea("tecla esc");
    }

    @Test
    @Order(5)
    void ayudaYProbarConexion() {
        Partida.linea("/dex");
        assertTrue(Partida.linea("clic Ayuda").contains("Ayuda"));
        // Six page-downs scroll the help far enough for the connection button to show.
        for (int i = 0; i < 6; i++) Partida.linea("tecla page_down");
        String s = ver("clic Probar conexión", "Conectado · catálogo del 2024-05-01");
        // The connection test must have queried the server's health endpoint.
        assertTrue(s.contains("health"), s);
        Partida.linea("tecla esc");
    }

    @Test
    @Order(5)
    void ranking() {
        String s = ver("/dex ranking", "\"Alex\"");
        assertTrue(s.contains("[pantalla] net.meltevia.dex.RankingScreen"), s);
        assertTrue(s.contains("Alex"), s);
        assertTrue(s.contains("1180"), s);
        ver("clic Pokémon", "· Mineral Evolutivo ·"); // el objeto de Eevee en español, no «Eviolite»
        Partida.linea("tecla esc");
    }

    /** Una especie sin archivo de learnset no se queda en "Cargando la lista de MT/DT…". */
    @Test
    @Order(6)
    void especieSinLearnsetNoSeQuedaCargando() {
        // Gives the party a Snorlax, the species this test expects to have no learnset file.
        Partida.linea("cobblemon equipo snorlax 40");
        Partida.linea("/dex");
        Partida.linea("clic Movimientos");
        String s = Partida.linea("clic Huevo / Tutor");
        assertTrue(s.contains("Snorlax"), s);
        assertTrue(s.contains("Información no disponible para esta especie."), s);
        assertFalse(s.contains("Cargando la lista de MT/DT"), s);
        Partida.linea("tecla esc");
    }

    /** Sin equipo, la Wikidex no vuelve arriba cada segundo. */
    @Test
    @Order(7)
    void sinEquipoLaWikidexConservaElScroll() {
        // With no arguments the party is emptied, which is the case under test.
        Partida.linea("cobblemon equipo");
        Partida.linea("/dex");
        assertTrue(Partida.linea("clic Wikidex").contains("\"Bulbasaur\""));
        assertFalse(Partida.linea("tecla page_down").contains("\"Bulbasaur\""));
        // After page_down, Bulbasaur at the top must stay off screen even after 45 more ticks,
        // which shows no refresh has reset the scroll.
        String s = Partida.linea("tick 45");
        assertFalse(s.contains("\"Bulbasaur\""), s);
    }
}
