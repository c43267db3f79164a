/*
 * Tests the camera and photos as Steve in one shared session, run in @Order, against the local
 * test web server. Each test works through Partida text commands and, through Juego's reflection,
 * through static state in the game's own class loader. The tests check that names and markers are
 * hidden in photo mode, that a shot stays under a size limit, and that a photo can be sent to the
 * clan, viewed, saved, turned into a book-and-frame picture and deleted. The photo code read from
 * the clan room after sending is kept in a static field, so the deletion test depends on the send
 * test having run first.
 */
package net.meltevia.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** La cámara y las fotos, como Steve, con la web de prueba. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FotosTest {

    /**
     * Set by the send test from the clan room's "[foto:CODE]" message; the deletion test passes it
     * to motivoSinFoto, so it stays null if sending failed.
     */
    private static String codigo;

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        // Waits until a POST /ping shows up in the output, the sign that the linked player is
        // already a member announcing presence.
        Partida.ver("tick", "POST /ping");   // ya es miembro: la presencia se anuncia
        Partida.cerrarAnuncio();
    }

    /**
     * Reads the clan room straight from the test server on Partida.puerto and returns the raw
     * response body, so the assertions see the stored message text rather than what the screen
     * draws.
     */
    private static String salaDelClan() throws Exception {
        String url = "http://127.0.0.1:" + Partida.puerto + "/chat/messages?clan=meltevia";
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Nombres flotantes que dibuja un EntityRenderer del juego para el jugador (pasa por MixinFotoSinNombres). */
    private static List<?> nombresDibujados() throws Exception {
        // nombresDibujados is a public static list on the game class; it is cleared first so that
        // it holds only the names recorded by this one render call.
        Class<?> c = Juego.clase("net.minecraft.class_897");
        List<?> dibujados = (List<?>) c.getField("nombresDibujados").get(null);
        dibujados.clear();
        // Renders once with a new instance, the game object's field_1724, zero floats, a fresh
        // class_4587 and null, so any name it draws ends up in the list.
        Juego.de(c.getConstructor().newInstance(), "method_3936", Juego.campo(Juego.mc(), "field_1724"),
                0f, 0f, Juego.clase("net.minecraft.class_4587").getConstructor().newInstance(), null, 0);
        return dibujados;
    }

    @Test
    @Order(0)
    void elNombreDeOtroJugadorNoSaleEnLaFoto() {
        // This label is how Alex's floating name appears in the world output; the camera screen's
        // output must not contain it.
        String etiqueta = "desde la cámara) #FFFFFFFF \"Alex\"";   // su nombre flotante, en el mundo
        Partida.ver("mundo jugador Alex", etiqueta);
        String s = Partida.linea("/bd foto");
        assertTrue(s.contains("chat.screen.PantallaCamara") && !s.contains(etiqueta), s);
        Partida.linea("tecla esc");
    }

    @Test
    @Order(1)
    void laCamaraSinNombres() throws Exception {
        // Outside photo mode exactly one name, Steve, is drawn; inside photo mode the same render
        // must draw none.
        assertEquals(List.of("Steve"), nombresDibujados());
        Partida.ver("tick", "\"Base · "); // el marcador del clan, dibujado en el mundo
        String s = Partida.linea("/bd foto");
        assertTrue(s.contains("chat.screen.PantallaCamara") && s.contains("Clic: sacar la foto"), s);
        assertFalse(s.contains("\"Base · "), s); // ni marcadores en la foto
        assertTrue((Boolean) Juego.estatico("net.meltevia.chat.Fotos", "modoFoto"));
        assertTrue(nombresDibujados().isEmpty(), "en modo foto se pintan nombres");
        Partida.ver("rueda 3", "\"×1.7\""); // la rueda acerca
        String foto = Partida.ver("clic 320 180", "enviada se borra a los 7 días");
        // Takes the size in KB from the preview caption; a photo over 50 KB fails.
        Matcher kb = Pattern.compile("\"(\\d+) KB · \\d+ × \\d+ · enviada se borra a los 7 días").matcher(foto);
        assertTrue(kb.find() && Integer.parseInt(kb.group(1)) <= 50, foto);
        // Taking the shot turns photo mode off again.
        assertFalse((Boolean) Juego.estatico("net.meltevia.chat.Fotos", "modoFoto"));
        Partida.linea("clic Cancelar");
    }

    @Test
    @Order(2)
    void mandarUnaFotoAlClan() throws Exception {
        VentanaChatTest.abrirVentana();
        Partida.linea("clic Clan");
        assertTrue(Partida.linea("clic 506 294").contains("PantallaCamara")); // botón de la cámara
        Partida.ver("clic 320 180", "enviada se borra a los 7 días");
        Partida.linea("escribir mi primera foto");
        Partida.ver("clic Enviar al clan", "POST /chat/send");
        String s = Partida.linea("pantalla");
        assertTrue(s.contains("chat.screen.ChatScreen") && s.contains("\"mi primera foto\""), s);
        // The code may only contain letters, digits, underscore and hyphen; it is captured for the
        // deletion test.
        Matcher m = Pattern.compile("\\[foto:([A-Za-z0-9_-]+)\\] mi primera foto").matcher(salaDelClan());
        assertTrue(m.find(), salaDelClan());
        codigo = m.group(1);
    }

    @Test
    @Order(3)
    void verYGuardarLaFotoRecibida() throws Exception {
        String s = Partida.linea("pantalla");
        // centro finds where the photo texture sits in the screen output, and clicking there opens
        // the viewer for Steve's photo with a Borrar button.
        String vista = Partida.linea("clic " + VentanaChatTest.centro(s, "meltevia:foto/"));
        assertTrue(vista.contains("\"Foto de Steve\"") && vista.contains("\"Borrar\""), vista);
        Path capturas = Path.of("screenshots");
        // Counts 0 when the screenshots folder does not exist yet; saving must add exactly one
        // file.
        long antes = Files.isDirectory(capturas) ? Files.list(capturas).count() : 0;
        Partida.linea("clic Guardar en capturas");
        assertEquals(antes + 1, Files.list(capturas).count());
        Partida.linea("clic Cerrar");
    }

    @Test
    @Order(4)
    void cuadroEnElLibroYEnLosMarcos() throws Exception {
        // A writable book is put in hand first so that "Hacer cuadro" has a book to write the
        // photo into.
        Partida.linea("mundo mano writable_book");
        Partida.linea("tecla esc");
        Partida.linea("/bd foto");
        Partida.ver("clic 320 180", "enviada se borra a los 7 días");
        Partida.linea("escribir Nuestra base");
        String s = Partida.ver("clic Hacer cuadro", "Cuadro hecho");
        assertTrue(s.contains("Cuadro hecho"), s);
        s = Partida.linea("mundo");
        // The book text is the photo tag, two spaces, then the caption.
        Matcher m = Pattern.compile("en la mano: 1 × minecraft:writable_book «\\[foto:([A-Za-z0-9_-]+)\\] {2}Nuestra base»").matcher(s);
        assertTrue(m.find(), s);

        // El libro en un marco con otro vacío a su derecha: la foto ocupa los dos.
        Partida.linea("mundo marcos 2 1");
        // Ten ticks is one frame scan; the photo is already cached, so it can be drawn at once.
        Partida.linea("tick 10"); // los marcos se buscan cada 10 ticks; la foto ya está en la caché
        s = Partida.linea("mundo");
        assertTrue(s.contains("dibujado en el mundo: text[meltevia:foto/"), s);
        // cuadros is private, so it is read reflectively; its text must carry the code and the
        // texture coordinates u0=0, v0=0, u1=1, v1=0 expected for the two frames.
        Field f = Juego.clase("net.meltevia.chat.MarcosFoto").getDeclaredField("cuadros");
        f.setAccessible(true);
        String cuadros = f.get(null).toString();
        assertTrue(cuadros.contains("codigo=" + m.group(1)) && cuadros.contains("u0=0, v0=0, u1=1, v1=0"), cuadros);
    }

    @Test
    @Order(5)
    void borrarLaPropiaConDosClics() throws Exception {
        VentanaChatTest.abrirVentana();
        Partida.linea("clic Clan");
        String s = Partida.linea("pantalla");
        Partida.linea("clic " + VentanaChatTest.centro(s, "meltevia:foto/"));
        Partida.linea("clic Borrar");
        // Deleting takes a confirming second click, after which motivoSinFoto gives "Foto
        // borrada." for the code saved earlier.
        Partida.ver("clic ¿Borrar? Pulsa otra vez", "Foto borrada: ya no la verá nadie.");
        assertEquals("Foto borrada.", Juego.estatico("net.meltevia.chat.Fotos", "motivoSinFoto", codigo));
    }
}
