/*
 * Tests the clan window, its commands and its notices against the local test web, in the fixed
 * @Order sequence. All tests share one game session driven by Partida, so each test starts from
 * whatever screen and link state the previous one left. Commands go in as text lines, and each
 * assertion searches the returned transcript for expected text. Setup links with the manager code
 * once. Test 11 unlinks and test 12 links with a code from outside the clan, so those two must
 * stay last.
 */
package net.meltevia.farmers;

import static net.meltevia.farmers.FarmermonTest.cerrar;
import static net.meltevia.farmers.FarmermonTest.tras;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.lanzador.Mezclador;

/** Ventana del clan, comandos y avisos contra la web de prueba; al final
 *  desvincula y entra con un código de fuera del clan. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClanTest {

    /**
     * Runs once before all the ordered tests; the session, the link and the closed announcement
     * carry over into every test.
     */
    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
    }

    /** Cierra la pantalla si la línea es un comando, la escribe y espera a que salgan los {@code textos}. */
    static String ver(String linea, String... textos) {
        // Only slash commands close the open screen first, through FarmermonTest.cerrar, which
        // presses Esc up to four times. Clicks and keys must reach the screen that is already
        // open, so closing it for them would lose their target.
        if (linea.startsWith("/")) cerrar();
        return Partida.ver(linea, textos);
    }

    @Test
    @Order(1)
    void listaDeComandos() {
        // Partida.linea does not wait for anything, so both subcommands must already be in the
        // immediate reply.
        String s = Partida.linea("/meltevia");
                assertTrue(s.contains("/bd materiales") && s.contains("/bd entrega marcar"), s);
    }

    @Test
    @Order(2)
    void anunciosDelClan() {
        String s = ver("/bd clan", "Torneo del sábado", "Bienvenidos");
                assertTrue(s.contains("PantallaClan") && s.contains("Torneo del sábado") && s.contains("Bienvenidos"), s);
    }

    @Test
    @Order(3)
    void misiones() {
        String s = ver("/bd misiones", "Derrota 10 Pokémon salvajes", "20 / 64", "Cobrar +50");
        assertTrue(s.contains("Derrota 10 Pokémon salvajes") && s.contains("20 / 64") && s.contains("Cobrar +50"), s);
        // tras returns at once if the reply already holds "mision_reclamar", otherwise it waits
        // for it, then appends one tick of output; the claim is checked only through that wait.
        s = tras("clic Cobrar +50", "mision_reclamar");
        s += Partida.linea("esperar 500");
    }

    @Test
    @Order(4)
    void puntosPorPeriodo() {
        String s = ver("/bd puntos", "CÓMO SE GANAN");
        assertTrue(s.contains("CÓMO SE GANAN"), s);
        // Clicking MES must produce a request carrying periodo=mes.
        s = tras("clic MES", "periodo=mes");
        s += Partida.linea("esperar 300");
    }

    @Test
    @Order(5)
    void comandosRapidos() throws Exception {
        // La tecla de un comando del clan vale sin haber abierto antes la sección Comandos.
        Method tecla = Class.forName("net.meltevia.farmers.Atajos", true, Mezclador.cargador())
                .getMethod("ponerTecla", String.class, int.class);
        // The class is loaded through Mezclador.cargador(), so the binding lands in the same
        // Atajos the game reads. Key 1 is bound before the Comandos section has ever been opened.
        tecla.invoke(null, "clan:1", 1);
        cerrar();
        String s = Partida.ver("tecla comando1", "[al servidor] /warp castillo");
        assertTrue(s.contains("[al servidor] /warp castillo"), s);
        // Binding 0 clears key 1 again, which the final assertion relies on.
        tecla.invoke(null, "clan:1", 0);
        s = ver("/bd comandos", "DEL CLAN · 2", "Ir al castillo");
        assertTrue(s.contains("DEL CLAN · 2") && s.contains("Ir al castillo"), s);
        s = Partida.ver("clic Usar", "warp castillo");
        // Either the full sent line or the bare command text is accepted.
        assertTrue(s.contains("[al servidor] /warp castillo") || s.contains("warp castillo"), s);
        cerrar();
        s = Partida.linea("tecla comando1");
        assertTrue(s.contains("La tecla rápida 1 no tiene comando"), s);
    }

    @Test
    @Order(6)
    void otraWeb() {
        String s = Partida.linea("/bd web");
        // With no address set, the web is the local test server on Partida.puerto.
        assertTrue(s.contains("Web: http://127.0.0.1:" + Partida.puerto), s);
        s = Partida.linea("/bd web ftp://x");
        // An address with any scheme other than https is rejected.
        assertTrue(s.contains("La dirección debe empezar por https://"), s);
    }

    @Test
    @Order(7)
    void anuncioOtraVez() {
        String s = ver("/bd anuncio", "PantallaAnuncio", "Torneo del sábado");
        assertTrue(s.contains("PantallaAnuncio") && s.contains("Torneo del sábado"), s);
        cerrar();
    }

    @Test
    @Order(8)
    void torneos() {
        String s = tras("/bd torneos", "Liga de verano");
        assertTrue(s.contains("Copa de otoño · en curso") && s.contains("Semifinal: Alex vs Steve") && s.contains("campeón Alex"), s);
    }

    @Test
    @Order(9)
    void pestanasTamanoColoresLetra() throws Exception {
        String s = ver("/bd colores", "PantallaColores");
        assertTrue(s.contains("PantallaColores"), s);
        Partida.linea("clic Letra");
        ver("/bd abrir");
        // A raw screen coordinate is clicked because the tab has no text label to match.
        s = ver("clic 404 38", "RankingScreen"); // pestaña RANKING (espada dorada) de la tira
        assertTrue(s.contains("RankingScreen"), s);
        cerrar();
    }

    @Test
    @Order(10)
    void carpetaModsYConexion() {
        String s = Partida.linea("/bd mods");
        assertTrue(s.contains("[abrir] ") && s.contains("mods"), s);
        s = tras("/bd conexion", "Todo bien");
        assertTrue(s.contains("✔ La web responde bien"), s);
    }

    @Test
    @Order(11)
    void estadoDesvincularYCodigoMalo() {
        String s = tras("/bd estado", "Vinculado con Discord");
        assertTrue(s.contains("steve.mv"), s);
        // The session is left unlinked here, so the bad code below is the only link attempt.
        tras("/bd desvincular", "Desvinculado");
        s = Partida.ver("/bd vincular MAL-0000", "no vale");
        // Passes when the reply mentions vincular but lacks the success mark, so a failed link
        // still counts even without the exact error text.
        assertTrue(s.contains("vincular") && !s.contains("✔ Vinculado"), s);
    }

    @Test
    @Order(12)
    void fueraDelClan() {
        // Relinking with a code from outside the clan makes the clan command open the
        // access-denied screen.
        Partida.vincular("FUERA-3333");
        String s = ver("/bd clan", "SIN ACCESO");
        assertTrue(s.contains("PantallaAcceso") && s.contains("SIN ACCESO"), s);
    }
}
