/*
 * Feeds raw chat lines to the game with «chat …» as Steve and checks how the mod files them.
 * Whispers go into per-player conversations marked as sent or received, public lines are left
 * alone, clan lines are hidden and stored with rank and clan, and teleport requests and bank
 * deposits are recognised. All state sits in the ChatStore singleton, reached through Juego, and
 * is shared across tests in @Order. Unread counters are compared with values read at the start of
 * each test, so earlier tests do not upset them. The last test lets the history be written to
 * disk, then reloads the mod classes in a fresh loader to play a restart.
 */
package net.meltevia.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Líneas de chat escritas con «chat …» como miembro (Steve). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LineasChatTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
        // Waits up to 15 s for ClanGate to allow Steve; the assertion repeats the check so that a
        // timeout fails with a clear message.
        Partida.hasta(15_000, () -> (Boolean) Juego.estatico("net.meltevia.chat.ClanGate", "allowed"));
        assertTrue((Boolean) Juego.estatico("net.meltevia.chat.ClanGate", "allowed"), "Steve no llegó a miembro");
    }

    private static Object store() throws Exception {
        return Juego.estatico("net.meltevia.chat.ChatStore", "get");
    }

    /** Mensajes de la conversación con {@code quien}, como "yo:texto" o "él:texto"; null si no hay. */
    private static String conversacion(String quien) throws Exception {
        // Null means no conversation exists for that name, which the tests use to prove a line was
        // not taken as a whisper.
        Object c = Juego.de(store(), "getConversation", quien);
        if (c == null) return null;
        StringBuilder sb = new StringBuilder();
        for (Object m : (List<?>) Juego.de(c, "getMessages")) {
            // Each message becomes "yo:" or "él:" from its fromMe field, followed by its content
            // and a trailing '|'; with two messages from Ana this gives "él:a|él:b|".
            sb.append((Boolean) Juego.campo(m, "fromMe") ? "yo:" : "él:").append(Juego.campo(m, "content")).append('|');
        }
        return sb.toString();
    }

    /**
     * The counter type follows its use here: 0 is read in the whisper tests and 1 in the clan
     * test.
     */
    private static int sinLeer(int tipo) throws Exception {
        return (Integer) Juego.de(store(), "getUnread", tipo);
    }

    @Test
    @Order(1)
    void susurrosRecibidosConAvisoYSonido() throws Exception {
        int antes = sinLeer(0);
        // Four received whispers in different formats, three from Pedro (one with [MSG] and a
        // [VIP] rank in front) and one from Ana, so unread rises by exactly four and a pling sound
        // plays.
        String s = Partida.linea("chat Has recibido un mensaje de Pedro » hola Steve");
        s += Partida.linea("chat [MSG] Has recibido un mensaje de [VIP] Pedro » ¿vienes?");
        s += Partida.linea("chat Pedro te susurra: estoy en spawn");
        s += Partida.linea("chat Mensaje de Ana » buenas");
        assertEquals("él:hola Steve|él:¿vienes?|él:estoy en spawn|", conversacion("Pedro"));
        assertEquals("él:buenas|", conversacion("Ana"));
        assertEquals(antes + 4, sinLeer(0));
        assertTrue(s.contains("[sonido] minecraft:block.note_block.pling"), s);
        // El aviso del HUD, con la cara y «Susurro · Ana».
        String hud = Partida.linea("tick");
        assertTrue(hud.contains("Ana") && hud.contains("buenas"), hud);
    }

    @Test
    @Order(2)
    void susurrosEnviados() throws Exception {
        int antes = sinLeer(0);
        // Three outgoing formats, Spanish and English, all go to Luis as "yo"; sent lines leave
        // the unread count unchanged.
        Partida.linea("chat Has enviado un mensaje a Luis » voy");
        Partida.linea("chat You whisper to Luis: espera");
        Partida.linea("chat [me -> Luis] ya");
        assertEquals("yo:voy|yo:espera|yo:ya|", conversacion("Luis"));
        assertEquals(antes, sinLeer(0));
    }

    @Test
    @Order(3)
    void desliz1MensajeEnviadoEsMio() throws Exception {
        // Every "Mensaje … a/para Marta" form counts as sent by Steve.
        Partida.linea("chat Mensaje enviado a Marta » uno");
        Partida.linea("chat Mensaje a Marta » dos");
        Partida.linea("chat Mensaje para Marta » tres");
        Partida.linea("chat Mensaje privado a Marta: cuatro");
        assertEquals("yo:uno|yo:dos|yo:tres|yo:cuatro|", conversacion("Marta"));
        // An uppercase "MENSAJE De Rosa a Steve" is received from Rosa, and no conversation is
        // created for Steve himself.
        Partida.linea("chat MENSAJE De Rosa a Steve » te escribo");
        assertEquals("él:te escribo|", conversacion("Rosa"));
        assertNull(conversacion("Steve"));
    }

    @Test
    @Order(4)
    void desliz2ChatPublicoNoEsSusurro() throws Exception {
        // Public lines with » and an optional rank prefix, but no whisper wording, create no
        // conversation and still reach the normal chat.
        String s = Partida.linea("chat Pablo » me voy a dormir");
        s += Partida.linea("chat [Miembro] Pablo » mensaje para todos");
        s += Partida.linea("chat [VIP] Pablo » yo también");
        assertNull(conversacion("Pablo"));
        assertTrue(s.contains("[chat] [VIP] Pablo » yo también"), s);
    }

    @Test
    @Order(5)
    void lineaCorrientePasaIntacta() throws Exception {
        // A "<Pedro>" line must pass through untouched and leave Pedro's earlier whispers as they
        // were.
        String s = Partida.linea("chat <Pedro> hola a todos");
        assertTrue(s.contains("[chat] <Pedro> hola a todos"), s);
        assertEquals("él:hola Steve|él:¿vienes?|él:estoy en spawn|", conversacion("Pedro"));
    }

    @Test
    @Order(6)
    void chatDeClanDelJuego() throws Exception {
        int antes = sinLeer(1);
        // Three clan lines, with no chat output because they are hidden by default. Pedro's
        // [Líder] tag is stored as "lider" and, with no clan tag, his clan as "meltevia"; [Lobos
        // Nocturnos] becomes "lobosnocturnos"; Steve's own line is fromMe. Unread rises by two,
        // not three, because the last line is Steve's own.
        String s = Partida.linea("chat [Clan Chat] [Líder][⏩] Pedro » hola equipo");
        s += Partida.linea("chat [Clan Chat] [Lobos Nocturnos] Ana ⏩ buenas");
        s += Partida.linea("chat [Clan Chat] Steve » mensaje mío");
        assertFalse(s.contains("[chat]"), s);   // "Oculto" por defecto
        List<?> clan = (List<?>) Juego.de(store(), "getClanMessages");
        // The three new messages are the last three in the list, in the order they were sent.
        Object pedro = clan.get(clan.size() - 3);
        assertEquals("Pedro hola equipo lider meltevia", Juego.campo(pedro, "sender") + " " + Juego.campo(pedro, "content")
                + " " + Juego.campo(pedro, "rank") + " " + Juego.campo(pedro, "clan"));
        assertEquals("lobosnocturnos", Juego.campo(clan.get(clan.size() - 2), "clan"));
        assertTrue((Boolean) Juego.campo(clan.get(clan.size() - 1), "fromMe"));
        assertEquals(antes + 2, sinLeer(1));
        // A clan line also records its sender among the clan members.
        assertTrue(((List<?>) Juego.de(store(), "getClanMembers")).contains("Pedro"));
    }

    @Test
    @Order(7)
    void mencionEnElClan() throws Exception {
        // "@Steve" inside a clan line raises a mention toast naming Ana.
        String s = Partida.linea("chat [Clan Chat] Ana » @Steve mira esto");
        assertTrue(s.contains("[toast] @ Ana te arrobó"), s);
    }

    @Test
    @Order(8)
    void peticionDeTeletransporte() throws Exception {
        // Both request phrasings are tracked, but a request naming Steve himself is not, and the
        // chat line still shows.
        String s = Partida.linea("chat Pedro quiere teletransportarse a ti");
        s += Partida.linea("chat Ana quiere teletransportarte a su posición");
        s += Partida.linea("chat Steve quiere teletransportarse a ti");
        String activas = String.valueOf(Juego.estatico("net.meltevia.chat.TpRequests", "active"));
        assertTrue(activas.contains("Pedro") && activas.contains("Ana") && !activas.contains("Steve"), activas);
        assertTrue(s.contains("[chat] Pedro quiere teletransportarse a ti"), s);
    }

    @Test
    @Order(9)
    void depositoEnElBancoDelClan() {
        String s = Partida.ver("chat Pedro ha guardado $1.500 en el banco del clan", "/bank-deposit");
        assertTrue(s.contains("[chat] Pedro ha guardado $1.500"), s);
        // The (?s) regex spans the whole output, while each [^\n]* keeps the match inside the
        // single POST line: the amount is sent as the text "1.500" with Pedro's name, and the
        // server answered 200.
        assertTrue(s.matches("(?s).*POST /bank-deposit[^\n]*\"amount\":\"1\\.500\"[^\n]*\"name\":\"Pedro\"[^\n]*→ 200.*"), s);
    }

    @Test
    @Order(10)
    void historialTrasReiniciar() throws Exception {
        Path archivo = Path.of("config/chatwindows-history.json");
        // Waits up to 8 s until the history file holds a whisper from the first test.
        Callable<Boolean> guardado = () -> Files.exists(archivo) && Files.readString(archivo).contains("estoy en spawn");
        Partida.hasta(8_000, guardado);
        assertTrue(guardado.call(), "no se guardó el historial");
        // Un mensaje de hace 4 días en el archivo: al volver a abrir se descarta.
        JsonObject h = JsonParser.parseString(Files.readString(archivo)).getAsJsonObject();
        // Copies Pedro's first message and backdates it by 4 × 24 × 3,600,000 = 345,600,000 ms,
        // four days; after reloading, Pedro must still have exactly three messages, so this one is
        // dropped.
        JsonObject viejo = h.getAsJsonObject("whispers").getAsJsonArray("Pedro").get(0).getAsJsonObject().deepCopy();
        viejo.addProperty("content", "muy viejo");
        viejo.addProperty("timestamp", System.currentTimeMillis() - 4L * 24 * 3600_000);
        h.getAsJsonObject("whispers").getAsJsonArray("Pedro").add(viejo);
        Files.writeString(archivo, h.toString());
        // Otra carga de las clases de la mod = el juego vuelto a abrir.
        try (Reinicio r = new Reinicio()) {
            Object otro = r.loadClass("net.meltevia.chat.ChatStore").getMethod("get").invoke(null);
            Object c = Juego.de(otro, "getConversation", "Pedro");
            List<?> msgs = (List<?>) Juego.de(c, "getMessages");
            assertEquals("hola Steve", Juego.campo(msgs.get(0), "content"));
            assertEquals(3, msgs.size());
            assertEquals(0, Juego.de(otro, "getUnread", 0));
            assertTrue((Boolean) Juego.campo(((List<?>) Juego.de(Juego.de(otro, "getConversation", "Luis"), "getMessages")).get(0), "fromMe"));
        }
    }

    /** Cargador que vuelve a definir las clases de la mod y del juego (lo demás, del de la prueba). */
    private static final class Reinicio extends java.net.URLClassLoader {
        /**
         * It has no URLs of its own: class bytes are read through the parent, which is the test's
         * loader.
         */
        Reinicio() {
            super(new java.net.URL[0], LineasChatTest.class.getClassLoader());
        }

        @Override
        protected Class<?> loadClass(String n, boolean resolver) throws ClassNotFoundException {
            // Anything outside net.meltevia and net.minecraft is delegated, so JUnit, Gson and the
            // JDK stay shared; mod and game classes are defined again, which gives them new static
            // state.
            if (!n.startsWith("net.meltevia.") && !n.startsWith("net.minecraft.")) return super.loadClass(n, resolver);
            synchronized (getClassLoadingLock(n)) {
                // A name already defined here is returned, since defining the same class twice in
                // one loader throws LinkageError; the per-name lock keeps two threads from racing
                // to define it.
                Class<?> c = findLoadedClass(n);
                if (c != null) return c;
                try (var in = getParent().getResourceAsStream(n.replace('.', '/') + ".class")) {
                    // A class with no resource fails as not found, and read errors are wrapped the
                    // same way.
                    if (in == null) throw new ClassNotFoundException(n);
                    byte[] b = in.readAllBytes();
                    return defineClass(n, b, 0, b.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(n, e);
                }
            }
        }
    }
}
