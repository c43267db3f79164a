package net.meltevia.farmers;

import static net.meltevia.farmers.FarmermonTest.tras;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Ventana del clan, comandos y avisos contra la web de prueba: J10–J21, J24–J27, J88, J89; al final
 *  desvincula y entra con un código de fuera del clan (J17, J19). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClanTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        FarmermonTest.cerrarAnuncio();
    }

    static String ver(String linea) {
        Partida.linea(linea);
        return Partida.linea("esperar 600");
    }

    @Test
    @Order(1)
    void listaDeComandos() {
        String s = Partida.linea("/meltevia");
        System.out.println("=====DBG bd " + s);
        assertTrue(s.contains("/bd materiales") && s.contains("/bd tolva marcar"), s);
    }

    @Test
    @Order(2)
    void anunciosDelClan() {
        String s = ver("/bd clan");
        System.out.println("=====DBG clan " + s);
        assertTrue(s.contains("PantallaClan") && s.contains("Torneo del sábado") && s.contains("Bienvenidos"), s);
    }

    @Test
    @Order(3)
    void misiones() {
        String s = ver("/bd misiones");
        System.out.println("=====DBG misiones " + s);
        assertTrue(s.contains("Derrota 10 Pokémon salvajes") && s.contains("20/64"), s);
    }

    @Test
    @Order(4)
    void puntosPorPeriodo() {
        String s = ver("/bd puntos");
        System.out.println("=====DBG puntos " + s);
        assertTrue(s.contains("CÓMO SE GANAN"), s);
        s = ver("clic MES");
        System.out.println("=====DBG puntos mes " + s);
    }

    @Test
    @Order(5)
    void comandosRapidos() {
        String s = ver("/bd comandos");
        System.out.println("=====DBG comandos " + s);
        assertTrue(s.contains("DEL CLAN · 2") && s.contains("Ir al castillo"), s);
        Partida.linea("tecla esc");
        s = Partida.linea("tecla comando1");
        System.out.println("=====DBG tecla " + s);
        assertTrue(s.contains("La tecla rápida 1 no tiene comando"), s);
    }

    @Test
    @Order(6)
    void otraWeb() {
        String s = Partida.linea("/bd web");
        assertTrue(s.contains("Web: http://127.0.0.1:" + Partida.puerto), s);
        s = Partida.linea("/bd web ftp://x");
        assertTrue(s.contains("La dirección debe empezar por https://"), s);
    }

    @Test
    @Order(7)
    void anuncioOtraVez() {
        String s = ver("/bd anuncio");
        System.out.println("=====DBG anuncio " + s);
        assertTrue(s.contains("PantallaAnuncio") && s.contains("Torneo del sábado"), s);
        Partida.linea("tecla esc");
    }

    @Test
    @Order(8)
    void torneos() {
        String s = tras("/bd torneos", "Liga de verano");
        System.out.println("=====DBG torneos " + s);
        assertTrue(s.contains("Copa de otoño"), s);
    }

    @Test
    @Order(9)
    void pestanasTamanoColoresLetra() {
        String s = ver("/bd colores");
        System.out.println("=====DBG colores " + s);
        s = ver("tecla ctrl+equal");
        System.out.println("=====DBG ctrl+ " + s);
        s = ver("clic Letra");
        System.out.println("=====DBG letra " + s);
        s = ver("/bd abrir");
        s = ver("clic 404 38");
        System.out.println("=====DBG pestaña " + s);
        Partida.linea("tecla esc");
    }

    @Test
    @Order(10)
    void carpetaModsYConexion() {
        String s = Partida.linea("/bd mods");
        System.out.println("=====DBG mods " + s);
        s = tras("/bd conexion", "health");
        s += Partida.linea("esperar 1000");
        System.out.println("=====DBG conexion " + s);
    }

    @Test
    @Order(11)
    void estadoDesvincularYCodigoMalo() {
        String s = tras("/bd estado", "Vinculado con Discord");
        assertTrue(s.contains("steve.mv"), s);
        s = tras("/bd desvincular", "Desvinculado");
        s = Partida.linea("/bd vincular MAL-0000");
        s += Partida.linea("esperar 800");
        System.out.println("=====DBG malo " + s);
    }

    @Test
    @Order(12)
    void fueraDelClan() {
        Partida.vincular("FUERA-3333");
        String s = ver("esperar 800");
        s = ver("/bd clan");
        System.out.println("=====DBG fuera " + s);
        assertTrue(s.contains("PantallaAcceso") && s.contains("SIN ACCESO"), s);
    }
}
