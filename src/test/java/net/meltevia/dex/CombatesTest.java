package net.meltevia.dex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Combates por el registro de combate de Cobblemon (BattleMessageHandlerMixin, issue 8: J83 y los KOs del
 * clan), la cola clasificatoria (J80, J81) y la intro del combate (J82).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CombatesTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
    }

    @Test
    @Order(1)
    void koSalvajeDaPuntosAlClan() {
        Partida.linea("cobblemon salvaje magikarp 10");
        Partida.linea("cobblemon debilitado Magikarp");
        String s = Partida.esperar("accion=punto");
        s += Partida.esperar("Ganaste 2 puntos para el clan");
        s += Partida.linea("tick");
        assertTrue(s.contains("\"pokemon\":\"Magikarp\""), s);
        assertTrue(s.contains("puesto"), s);
        Partida.linea("cobblemon terminar");
    }

    @Test
    @Order(2)
    void buscarYCancelar() {
        String s = Partida.linea("/dex buscar dobles");
        assertTrue(s.contains("Buscando rival al azar (Dobles)"), s);
        Partida.esperar("queue%2Fjoin");
        s = Partida.linea("/dex cancelar");
        assertTrue(s.contains("Saliste de la búsqueda de partida."), s);
        Partida.esperar("queue%2Fleave");
        s = Partida.linea("/dex aceptar");
        assertTrue(s.contains("No tienes ninguna oferta de rival pendiente."), s);
    }

    @Test
    @Order(3)
    void propuestaRechazadaYAceptada() {
        Partida.linea("/dex buscar");
        Partida.esperar("[ACEPTAR]");
        String s = Partida.linea("/dex rechazar");
        assertTrue(s.contains("Rechazado. Sigues buscando"), s);
        Partida.esperar("queue%2Fdecline");
        Partida.linea("/dex buscar");
        Partida.esperar("[ACEPTAR]");
        s = Partida.linea("/dex aceptar");
        assertTrue(s.contains("Aceptado: ¡a pelear contra Alex!"), s);
        s = Partida.esperar("reta a Alex");
        assertTrue(s.contains("queue%2Faccept"), s);
    }

    @Test
    @Order(4)
    void combateClasificatorioConIntroYResultado() {
        Partida.linea("cobblemon pvp Alex");
        Partida.esperar("player%2Fcard");
        Partida.linea("esperar 500");
        String s = Partida.linea("tick");
        assertTrue(s.contains("CLASIFICATORIA"), s);
        Partida.linea("cobblemon gana Steve");
        Partida.linea("cobblemon terminar");
        s = Partida.esperar("client%2Fbattle");
        s += Partida.esperar("[toast]");
        s += Partida.linea("tick");
        assertTrue(s.contains("\"team\":[{\"species\":\"pikachu\""), s);
        assertTrue(s.contains("+16"), s);
    }
}
