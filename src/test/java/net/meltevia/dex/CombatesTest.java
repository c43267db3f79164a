package net.meltevia.dex;

import static net.meltevia.Partida.ver;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.function.Predicate;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.lanzador.Mezclador;
import stubs.web.ServidorWeb;

/**
 * Combates por el registro de combate de Cobblemon (BattleMessageHandlerMixin: el parte y los KOs del
 * clan), la cola clasificatoria y la intro del combate.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CombatesTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
    }

    /** Hace ticks hasta que el campo estático del mod cumpla {@code cond} (la respuesta de la web ya llegó al juego). */
    private static void hasta(String clase, String campo, Predicate<Object> cond) throws Exception {
        // Loaded through the mixer's class loader so the field read belongs to the game's copy of
        // the class. A copy loaded from the test class path would have separate static fields.
        Field f = Class.forName("net.meltevia." + clase, true, Mezclador.cargador()).getDeclaredField(campo);
        f.setAccessible(true);
        Partida.hasta(20_000, () -> cond.test(f.get(null)));
        // Checked again after the wait so that a timeout fails with the field's current value in
        // the message.
        assertTrue(cond.test(f.get(null)), clase + "." + campo + " sigue en " + f.get(null));
    }

    /** La respuesta de la cola ya llegó al juego. */
    private static void colaAtendida() throws Exception {
        // busy must hold a Boolean, or the cast throws.
        hasta("dex.Matchmaking", "busy", busy -> !(Boolean) busy);
    }

    @Test
    @Order(1)
    void koSalvajeDaPuntosAlClan() throws Exception {
        // Zero or more counts as received, so any negative value means still waiting.
        hasta("farmers.AvisoPuntos", "total", total -> (Integer) total >= 0);   // los puntos del clan ya han llegado de la web
        Partida.linea("cobblemon salvaje magikarp 10");
        String s = ver("cobblemon debilitado Magikarp", "accion=punto");
        assertTrue(s.contains("{\"pokemon\":\"Magikarp\"}"), s);
        assertTrue(s.contains("Ganaste 2 puntos para el clan · llevas "), s);   // con el puesto de AvisoPuntos
        assertTrue(s.contains(" · #1 de "), s);
        Partida.linea("cobblemon terminar");
    }

    @Test
    @Order(2)
    void buscarYCancelar() throws Exception {
        String s = ver("/dex buscar dobles", "queue%2Fjoin");
        assertTrue(s.contains("Buscando rival al azar (Dobles)"), s);
        // The queue must be idle before the next command is sent.
        colaAtendida();
        s = ver("/dex cancelar", "queue%2Fleave");
        assertTrue(s.contains("Saliste de la búsqueda de partida."), s);
        s = Partida.linea("/dex aceptar");
        assertTrue(s.contains("No tienes ninguna oferta de rival pendiente."), s);
    }

    @Test
    @Order(3)
    void propuestaRechazadaYAceptada() throws Exception {
        ServidorWeb.orden("cola Alex");                // la cola solo propone a quien también busca
        ver("/dex buscar", "[ACEPTAR]");
        String s = ver("/dex rechazar", "queue%2Fdecline");
        assertTrue(s.contains("Rechazado. Sigues buscando"), s);
        colaAtendida();
        ver("/dex cancelar", "queue%2Fleave");
        colaAtendida();
        ver("/dex buscar", "[ACEPTAR]");
        s = ver("/dex aceptar", "reta a Alex");
        assertTrue(s.contains("Aceptado: ¡a pelear contra Alex!"), s);
        assertTrue(s.contains("queue%2Faccept"), s);
        assertTrue(s.contains("[IR CON ÉL] -> run_command /tpa Alex"), s);
    }

    @Test
    @Order(4)
    void combateClasificatorioConIntroYResultado() {
        String s = ver("cobblemon pvp Alex", "CLASIFICATORIA");
        assertTrue(s.contains("player%2Fcard"), s);
        Partida.linea("cobblemon gana Steve");
        // +20 from the 1180 reported by the status test.
        s = ver("cobblemon terminar", "¡Victoria! · Individual · MMR 1200 (+20). Victoria contra Alex.");
        assertTrue(s.contains("client%2Fbattle {\"battle_id\""), s);
        assertTrue(s.contains("\"format\":\"singles\",\"team\":[{\"species\":\"p"), s);   // el equipo del principio
    }
}
