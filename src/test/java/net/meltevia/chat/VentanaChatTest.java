package net.meltevia.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.web.ServidorWeb;

/** La ventana de chat (tecla K), con líneas del lanzador y la web de prueba. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VentanaChatTest {

    /**
     * Starts without linking, so the first test can check that non-members are refused.
     */
    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
    }

    /** Centro de la primera textura dibujada cuyo nombre contiene {@code nombre}, como "x y". */
    static String centro(String pantalla, String nombre) {
        // The name is quoted so that dots or brackets in it match literally. Halves use integer
        // division: a texture at (100,50) sized 21x10 gives "110 55".
        Matcher m = Pattern.compile("textura \\((\\d+),(\\d+)\\) (\\d+)x(\\d+) [^\\n]*" + Pattern.quote(nombre))
                .matcher(pantalla);
        assertTrue(m.find(), "no se dibujó " + nombre + ":\n" + pantalla);
        return (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2);
    }

    /** Tecla K (el anuncio del clan ya se dio por visto al vincular). */
    static String abrirVentana() {
        return Partida.linea("tecla K");
    }

    @Test
    @Order(1)
    void laVentanaEsSoloDeMiembros() {
        // Not linked yet, so K opens the access screen instead of the chat window.
        assertTrue(Partida.linea("tecla K").contains("farmers.PantallaAcceso"));
        Partida.linea("tecla esc");
        // Linking here opens the window for the rest of the class.
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
        String s = abrirVentana();
        s += Partida.ver("tick", "\"Clan (2)\"");   // el historial de la sala llega de la web
        assertTrue(s.contains("chat.screen.ChatScreen") && s.contains("\"MelteVia\""), s);
        assertTrue(s.contains("\"Clan (2)\""), "no cuenta los no leídos:\n" + s);
    }

    @Test
    @Order(2)
    void susurroRecibidoYRespuesta() {
        Partida.linea("tecla esc");
        Partida.linea("chat Has recibido un mensaje de Alex » hola que tal");
        String s = abrirVentana();
        assertTrue(s.contains("\"Susurros\"") && s.contains("\"hola que tal\""), s);
        Partida.linea("escribir bien y tu");
        // The reply goes to the sender of the whisper as /msg.
        assertTrue(Partida.linea("tecla enter").contains("[al servidor] /msg Alex bien y tu"));
        // Lo mío va con mi cara, no con la de un jugador «Yo» (slim/kai).
        s = Partida.linea("chat Has enviado un mensaje a Alex » bien y tu");
        assertTrue(s.contains("\"bien y tu\"") && s.contains("wide/noor.png") && !s.contains("slim/kai.png"), s);
    }

    @Test
    @Order(3)
    void salaDelClan() throws Exception {
        Partida.linea("clic Clan");
        Partida.linea("escribir hola clan desde el mod");
        Partida.ver("tecla enter", "\"content\":\"hola clan desde el mod\"");   // ya en la web
        // Reads the stub's endpoint directly, to prove the message reached the web and not just
        // the local view.
        String url = "http://127.0.0.1:" + Partida.puerto + "/chat/messages?clan=meltevia";
        String web = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(web.contains("hola clan desde el mod") && web.contains("Steve"), web);
        ServidorWeb.orden("clan Alex os veo en la base");
        String s = Partida.ver("tick", "\"os veo en la base\"");
        assertTrue(s.contains("\"hola clan desde el mod\"") && s.contains("\"os veo en la base\""), s);
    }

    @Test
    @Order(4)
    void mencionSeCompletaConTab() {
        Partida.linea("escribir hola @Al");
        String s = Partida.linea("tecla tab");
        assertTrue(s.contains("campo (227,290) 263x10 \"hola @Alex"), s);
        // Sending clears the field for the next test.
        Partida.linea("tecla enter");
    }

    @Test
    @Order(5)
    void tpaDesdeLaListaDelClan() {
        String s = Partida.linea("pantalla");
        // The button position is taken from the drawn frame, not from fixed coordinates.
        String boton = centro(s, "tp_enabled.png");
        Partida.linea("clic " + boton); // aún no armado: no manda nada
        Partida.ver("tick", "tp_disabled.png"); // armado tras medio segundo encima
        String tras = Partida.linea("clic " + boton);
        assertTrue(tras.contains("[al servidor] /tpa Alex"), tras);
    }

    @Test
    @Order(6)
    void canalDelClanDelJuego() {
        Partida.linea("clic Alianza");
        Partida.linea("escribir vamos a la mina");
        String s = Partida.linea("tecla enter");
        assertTrue(s.contains("[al servidor] /clan chat vamos a la mina"), s);
    }

    @Test
    @Order(7)
    void aceptarTeletransporte() {
        Partida.linea("tecla esc");
        Partida.linea("chat Alex quiere teletransportarse a ti");
        abrirVentana();
        String s = Partida.linea("clic TP");
        assertTrue(s.contains("Teletransporte") && s.contains("Aceptar"), s);
        String tras = Partida.linea("clic Aceptar");
        assertTrue(tras.contains("[al servidor] /tpaccept Alex"), tras);
        // After accepting, the prompt is gone.
        assertFalse(Partida.linea("pantalla").contains("\"Aceptar\""));
    }

    @Test
    @Order(8)
    void stickerDelSelector() {
        Partida.linea("clic Clan");
        String s = Partida.ver("clic 524 294", "meltevia:sticker/"); // botón de stickers, junto a la cámara
        assertTrue(s.contains("Tus stickers"), s);
        String puesto = Partida.linea("clic " + centro(s, "meltevia:sticker/"));
        assertTrue(puesto.contains("\"[sticker:pikachu_feliz]\" [foco]"), puesto);
        Partida.linea("tecla enter");
        Partida.linea("esperar 1500");
        String tras = Partida.linea("pantalla");
        // The code must be drawn as a sticker, so its raw text must not show. The centro call
        // below fails if no sticker texture was drawn.
        assertFalse(tras.contains("\"[sticker:pikachu_feliz]\""), "el código se vio como texto:\n" + tras);
        centro(tras, "meltevia:sticker/");
        // La primera casilla del selector, bajo «Tus stickers» (la textura es la misma que la del mensaje).
        Matcher m = Pattern.compile("texto \\((\\d+),(\\d+)\\) \\S+ \\S+ \"Tus stickers\"").matcher(Partida.linea("clic 524 294"));
        assertTrue(m.find());
        // Offsets from the label's corner reach the first slot: a label at (400,100) gives "clic
        // derecho 412 124".
        String borrar = "clic derecho " + (Integer.parseInt(m.group(1)) + 12) + " " + (Integer.parseInt(m.group(2)) + 24);
        assertTrue(Partida.linea(borrar).contains("¿Borrar «Pikachu feliz»?")); // pide otro clic derecho
        // A second right-click on the same slot confirms and sends the delete.
        Partida.ver(borrar, "accion=sticker_borrar");
    }

    /** Si se pierde el backend, la lista del clan deja de dar gente en línea. */
    @Test
    @Order(9)
    void sinBackendNadieEnLinea() throws Exception {
        // Must run last, because stopping the stub breaks every later request to the web.
        ServidorWeb.parar();
        Juego.estatico("net.meltevia.chat.PresenceService", "pokeNow");
        String s = Partida.ver("clic Clan", "\"(sin conexión\"");
        assertTrue(s.contains("\"0 en línea\""), s);
    }
}
