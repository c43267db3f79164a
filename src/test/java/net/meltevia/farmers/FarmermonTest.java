package net.meltevia.farmers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Farmermon contra la web de prueba, vinculado como gestor. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FarmermonTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
    }

    /** Cierra la pantalla abierta (la primera Esc puede soltar una caja de texto). */
    static void cerrar() {
        // At most four Esc presses. It stops as soon as no screen is open, and it gives up instead
        // of looping if a screen never closes.
        for (int i = 0; i < 4 && !Partida.linea("tecla esc").contains("[pantalla] ninguna"); i++) {}
    }

    /** Escribe la línea y espera a que salga {@code texto} (respuesta de la web). */
    static String tras(String linea, String texto) {
        String s = Partida.linea(linea);
        // Waits only if the text is not already in the first output; the trailing tick adds the
        // frame that shows the reply.
        return (s.contains(texto) ? s : s + Partida.esperar(texto)) + Partida.linea("tick");
    }

    @Test
    @Order(1)
    void materialesEnElChat() {
        String s = tras("/bd materiales", "Diamante");
        assertTrue(s.contains("#11 5 stacks × Bloque de hierro") && s.contains("llevas 0"), s);
        assertFalse(s.contains("Trigo"), s); // ya entregado: no sale entre los pendientes
    }

    @Test
    @Order(2)
    void ventanaConLaTeclaJ() {
        String s = Partida.ver("tecla J", "Bloque de hierro", "Diamante");
        assertTrue(s.contains("PantallaMateriales") && s.contains("Bloque de hierro") && s.contains("Diamante"), s);
        s = Partida.linea("clic Diamante"); // un clic en la fila abre quién aportó
        assertTrue(s.contains("\"QUIÉN APORTÓ\"") && s.contains("\"Alex\""), s);
        // J toggles: a second press closes the window.
        s = Partida.linea("tecla J");
        assertTrue(s.contains("[pantalla] ninguna"), s);
        Partida.linea("tecla J");
        // After reopening, "/" focuses the search box, so the typed text filters the rows down to
        // Diamante only.
        Partida.linea("tecla /");
        s = Partida.linea("escribir diam");
        assertTrue(s.contains("\"diam\" [foco]") && s.contains("\"Diamante\"") && !s.contains("\"Bloque de hierro\""), s);
        cerrar();
    }

    @Test
    @Order(3)
    void completarAMano() {
        // The event is queued before completing because completing brings the update check
        // forward.
        stubs.web.ServidorWeb.orden("aporte Alex 14 3"); // lo avisa Notificador, adelantado al completar
        String s = tras("/bd completar 12", "Marcado como entregado");
        assertTrue(s.contains("Ladrillos de piedra") && s.contains("[toast] ✔ Marcado a mano"), s);
        // After marking #12, the window must show 2 pending.
        String v = Partida.ver("/bd abrir", " pendientes", "\"2\"");
        assertTrue(v.contains("\"2\"") && v.contains(" pendientes"), v);
        s += v + Partida.linea("tecla esc");
        // La comprobación de novedades, adelantada al completar, trae el aporte de Alex.
        if (!s.contains("Alex aportó")) s += Partida.esperar("Alex aportó") + Partida.linea("tick");
        assertTrue(s.contains("3 × Diamante"), s);
    }

    @Test
    @Order(4)
    void topFarmers() {
        String s = tras("/bd top", "2. Steve");
        assertTrue(s.contains("1. Alex · ") && s.contains("2. Steve · 3840 pts en 15 materiales"), s);
    }

    @Test
    @Order(5)
    void ayuda() {
        Partida.linea("/bd ayuda");
        // The reply to /bd ayuda is only read on the next tick.
        String s = Partida.linea("tick");
        assertTrue(s.contains("Farmermon · Ayuda") && s.contains("tolva del clan (100 64 -20)"), s);
        Partida.linea("tecla esc");
    }

    @Test
    @Order(6)
    void puntosDeEntrega() {
        String s = tras("/bd tolva", "Comprobación");
        s += Partida.linea("tick");
        // The clan hopper is 121 blocks away, beyond the 8-block limit.
        assertTrue(s.contains("Tolva 100 64 -20 · a 121 bloques") && s.contains("acércate a menos de 8"), s);
    }

    @Test
    @Order(7)
    void marcarEntregarYQuitar() {
        // Without a hopper in view, marking fails with "Mira una tolva"; the next line puts one in
        // view.
        String s = tras("/bd tolva marcar", "Mira una tolva");
        Partida.linea("mundo tolva");
        s = tras("/bd tolva marcar", "marcado como punto de entrega");
        assertTrue(s.contains("✔ La tolva"), s);
        Partida.linea("mundo mano emerald 3"); // ningún material pide esmeraldas: no cuentan
        Partida.linea("mundo tirar 3");
        Partida.linea("mundo mano diamond 5");
        s = Partida.linea("mundo tirar 5");
        // "+5 …" is the local, unconfirmed count; "+5 ✔" below is the web's confirmation.
        assertTrue(s.contains("+5 …") && !s.contains("\"+3"), s);
        s = Partida.ver("esperar 2000", "tolva_entrega", "+5 ✔");
        assertTrue(s.contains("+5 ✔") && !s.contains("\"+3"), s);
        // Un cofre marcado: lo que se mete cuenta y lo que se saca se descuenta.
        Partida.linea("mundo cofre");
        tras("/bd tolva marcar", "El cofre");
        Partida.linea("mundo dar diamond 2");
        Partida.linea("mundo abrir");
        Partida.linea("mundo meter diamond 2");
        // The first deposit must be sent before taking one out, so the withdrawal goes in its own
        // report with "retiro":true.
        tras("esperar 1500", "tolva_entrega");
        Partida.linea("mundo sacar diamond 1");
        s = Partida.ver("esperar 1500", "\"retiro\":true", "−1 ✔");
        assertTrue(s.contains("−1 ✔"), s);
        cerrar();
        s = tras("/bd materiales", "Diamante");
        // 2 put in and 1 taken out leaves 1 counted.
        assertTrue(s.contains("Diamante · llevas 1 · 81% entregado"), s);
        s = tras("/bd tolva quitar", "Punto de entrega quitado");
        // Two points were marked (hopper and chest), so removing one leaves 1.
        assertTrue(s.contains("Quedan 1"), s);
    }

    @Test
    @Order(8)
    void prioridad() throws Exception {
        cerrar();
        Partida.linea("/bd abrir");
        Partida.ver("clic Materiales", "Priorizar"); // la ventana vuelve a la última pestaña (Ayuda)
        String s = Partida.linea("clic Priorizar");
        assertTrue(s.contains("PRIORIDAD") || s.contains("Prioridad"), s);
        // The drag moves 30 px right and 15 down; the stored width must end up at 500.
        Partida.linea("arrastrar 538 308 568 323"); // el asa de la esquina, el doble de lo movido
        assertTrue(Files.readString(Path.of("config/meltevia.json")).contains("\"ventana_w\": 500"));
        cerrar();
    }

    @Test
    @Order(9)
    void marcadores() {
        cerrar();
        String s = tras("/bd marcar Casa", "Marcador «Casa» puesto aquí");
        assertTrue(s.contains("mundo (") && s.contains("\"Casa · "), s); // su nombre, dibujado en el mundo
        s = Partida.ver("/bd marcadores", "Casa", "Base");
        assertTrue(s.contains("Casa") && s.contains("Base"), s);
        cerrar();
    }

    /** Entregar en la ventana, ya sin puntos de entrega: el segundo clic lo completa y suena cuando el material se va. */
    @Test
    @Order(10)
    void completarEnLaVentana() {
        // With no delivery points left, completing has to go through the window's two-step button.
        tras("/bd tolva quitar todo", "Quedan 0");
        Partida.ver("/bd abrir", "\"Completar\"");
        Partida.linea("clic Completar");
        // The second click confirms; the test waits for the sound, not just the toast.
        String s = Partida.ver("clic ¿Seguro?", "[sonido] minecraft:entity.experience_orb.pickup");
        assertTrue(s.contains("✔ Marcado como entregado: 5 stacks × Bloque de hierro"), s);
        cerrar();
    }
}
