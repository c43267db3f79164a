package net.meltevia.farmers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Farmermon contra la web de prueba: J1–J9. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FarmermonTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
    }

    @Test
    @Order(1)
    void materialesEnElChat() {
        Partida.linea("/bd materiales");
        String s = Partida.esperar("Diamante");
        assertTrue(s.contains("Bloque de hierro"), s);
    }

    @Test
    @Order(2)
    void ventanaDeMateriales() {
        Partida.linea("tecla J");
        String s = Partida.linea("esperar 500");
        assertTrue(s.contains("Farmermon") && s.contains("Bloque de hierro"), s);
        s = Partida.linea("tecla J");
        assertTrue(s.contains("ninguna") || !s.contains("Farmermon"), s);
    }

    @Test
    @Order(3)
    void completarUno() {
        Partida.linea("/bd completar 12");
        Partida.esperar("Marcado como entregado");
        Partida.linea("/bd abrir");
        String s = Partida.linea("esperar 500");
        System.out.println("=====DBG " + s);
    }

    @Test
    @Order(4)
    void topYAyuda() {
        Partida.linea("/bd top");
        Partida.esperar("Top farmers");
        String s = Partida.linea("/bd ayuda");
        System.out.println("=====DBG " + s);
    }

    @Test
    @Order(5)
    void puntosDeEntrega() {
        Partida.linea("/bd tolva");
        String s = Partida.linea("esperar 500");
        System.out.println("=====DBG " + s);
        assertTrue(s.contains("100") && s.contains("-20"), s);
    }
}
