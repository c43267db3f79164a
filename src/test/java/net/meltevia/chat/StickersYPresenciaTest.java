/*
 * Drives one game session, linked as GESTOR-1234, through presence, clan-room messages, the
 * sticker list, upload and review, buying a slot, ignoring challenges and Discord activity. The
 * steps run in the @Order sequence and depend on each other: the sticker uploaded in step 4 is one
 * of the two awaiting review in step 5, and the ignore-challenges setting from step 7 must hold
 * for that step's second challenge. Game classes are reached by name through Juego's reflective
 * helpers. The test web server is steered with ServidorWeb.orden, and a stub Discord IPC server
 * runs on a background thread for the last step.
 */
package net.meltevia.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.discord.IpcDiscord;
import stubs.web.ServidorWeb;

/** Stickers, presencia y estado de Discord como Steve (gestor), con la web de prueba y el Discord de prueba. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StickersYPresenciaTest {

    /**
     * Starts the Discord stub before Partida.arrancar, then links the session and closes the clan
     * announcement, which every later test takes as given.
     */
    @BeforeAll
    static void arrancar() throws Exception {
        // El Discord de prueba escucha donde lo busca DiscordPresence (XDG_RUNTIME_DIR: target/, lo pone el pom).
        Thread discord = new Thread(() -> {
            // An exception thrown on this thread cannot fail the setup, so it is only printed; a
            // stub that did not start shows up later as the Discord step failing.
            try {
                IpcDiscord.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }, "discord");
        // Daemon, so the stub thread does not keep the JVM running once the tests end.
        discord.setDaemon(true);
        discord.start();
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
    }

    /**
     * Looks up ChatStore's static get on every call, so each read sees the store as it is at that
     * moment.
     */
    private static Object store() throws Exception {
        return Juego.estatico("net.meltevia.chat.ChatStore", "get");
    }

    /**
     * Uses the first public constructor of the named screen, so args must match its parameters:
     * PantallaSubirSticker gets two nulls.
     */
    private static Object pantalla(String clase, Object... args) throws Exception {
        return Juego.clase("net.meltevia.chat.screen." + clase).getConstructors()[0].newInstance(args);
    }

    @Test
    @Order(1)
    void quienEstaEnLinea() throws Exception {
        // Waits up to 10 000 ms for PresenceService.isActive; the text this returns goes into the
        // failure message.
        String s = Partida.hasta(10_000, () -> (Boolean) Juego.estatico("net.meltevia.chat.PresenceService", "isActive"));
        List<?> online = (List<?>) Juego.estatico("net.meltevia.chat.PresenceService", "getOnlineNames");
        assertTrue(online.contains("Steve"), online + s);
    }

    @Test
    @Order(2)
    void mensajeDeLaSalaDelClan() throws Exception {
        ServidorWeb.orden("clan Alex hola a todos");
        String s = Partida.hasta(20_000, () -> {   // el mensaje mismo: el historial de la sala (Bea) puede llegar antes
            // Scans the whole room for the exact content, so history messages from other senders
            // do not count.
            for (Object x : (List<?>) Juego.de(store(), "getExternalClanMessages"))
                if ("hola a todos".equals(Juego.campo(x, "content"))) return true;
            return false;
        });
        List<?> sala = (List<?>) Juego.de(store(), "getExternalClanMessages");
        // Takes the last entry, so the new message must be appended at the end of the list.
        Object m = sala.get(sala.size() - 1);
        assertEquals("Alex: hola a todos", Juego.campo(m, "sender") + ": " + Juego.campo(m, "content"), s);
        String hud = Partida.ver("tick", "hola a todos");   // el aviso del HUD aparece poco a poco
        assertTrue(hud.contains("Alex") && hud.contains("hola a todos"), hud);
    }

    @Test
    @Order(3)
    void misStickers() throws Exception {
        // The first answer may come before the sticker data has loaded, so the command is sent
        // again once Stickers.cargado is true. All outputs are joined, so the checks pass on
        // either answer.
        String s = Partida.linea("/bd stickers");
        s += Partida.hasta(20_000, () -> (Boolean) Juego.estatico("net.meltevia.chat.Stickers", "cargado"));
        s += Partida.linea("/bd stickers");
        // One slot used out of 3, which are the 3 free slots plus 0 bought.
        assertTrue(s.contains("Stickers: 1 de 3 espacios ocupados (3 gratis + 0 comprados)"), s);
        assertTrue(s.contains("1 sticker espera revisión. [REVISAR]"), s);
    }

    @Test
    @Order(4)
    void subirUnSticker() throws Exception {
        Juego.abrir(pantalla("PantallaSubirSticker", null, null));
        Partida.linea("tick");
        // «Elegir imagen…» (TinyFileDialogs) aquí no tiene diálogo: tinyfd lee de la consola; se suelta el archivo.
        Path txt = Files.writeString(Files.createTempFile("nota", ".png"), "no soy una imagen");
        Path png = Files.createTempFile("pika_risa", ".png");
        // Writes a real 32x32 ARGB image as PNG, which the screen has to accept.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        String s = Partida.linea("soltar " + txt);
        assertTrue(s.contains("Tiene que ser PNG, GIF, JPG o WebP."), s);
        s = Partida.linea("soltar " + png);
        // The name field is filled from the file name with '_' replaced by a space, so
        // "pika_risa…" becomes "pika risa". Only the start is checked because createTempFile adds
        // random characters after the prefix.
        assertTrue(s.contains("campo (277,174) 196x18 \"pika risa"), s);
        s = Partida.ver("clic Enviar a revisión", "enviado a revisión");
        assertTrue(s.contains("accion=sticker_subir") && s.contains("enviado a revisión"), s);
    }

    @Test
    @Order(5)
    void revisarStickers() {
        // Two stickers await review: the one already counted in misStickers and the one uploaded
        // in the previous test.
        String s = Partida.ver("/bd stickers revisar", "Por revisar (2)");
        assertTrue(s.contains("PantallaRevisarStickers") && s.contains("Por revisar (2)"), s);
        // Accepting one lowers the count from 2 to 1 and must send accion=stickers_revisar.
        s = Partida.ver("clic Aceptar", "Por revisar (1)");
        assertTrue(s.contains("accion=stickers_revisar") && s.contains("Por revisar (1)"), s);
        // Esc closes the review screen, so the next test opens its own screen with nothing on top.
        Partida.linea("tecla esc");
    }

    @Test
    @Order(6)
    void comprarUnEspacio() throws Exception {
        // The (Object) cast passes a single null argument; without it the varargs array itself
        // would be null.
        Juego.abrir(pantalla("PantallaComprarEspacio", (Object) null));
        Partida.linea("tick");
        // Only the second tick's output is checked, once a full tick has passed since the screen
        // opened.
        String s = Partida.linea("tick");
        assertTrue(s.contains("Espacio n.º 1 de 5") && s.contains("300"), s);
        s = Partida.ver("clic Comprar", "Espacio comprado por 300 Gotas");
        assertTrue(s.contains("Espacio comprado por 300 Gotas"), s);
    }

    @Test
    @Order(7)
    void ajustesEIgnorarRetos() throws Exception {
        Object mc = Juego.mc();
        // Builds a Cobblemon challenge notification with two random UUIDs and a text holding
        // "Alex".
        Object paquete = Juego.clase("com.cobblemon.mod.common.net.messages.client.battle.BattleChallengeNotificationPacket")
                .getConstructors()[0].newInstance(UUID.randomUUID(), UUID.randomUUID(),
                        Juego.estatico("net.minecraft.class_2561", "method_43470", "Alex"));
        Object manejador = Juego.clase("com.cobblemon.mod.common.client.net.battle.BattleChallengeNotificationHandler")
                .getField("INSTANCE").get(null);
        // Runnable cannot throw checked exceptions, so reflective failures are rethrown as
        // IllegalStateException.
        Runnable reto = () -> {
            try {
                Juego.de(manejador, "handle", paquete, mc);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        // The handler runs through mc.execute instead of directly on the test thread.
        Juego.de(mc, "execute", reto);
        String antes = Partida.linea("tick");
        assertTrue(antes.contains("[chat] Alex te reta a un combate"), antes);

        Juego.abrir(pantalla("SettingsScreen", (Object) null));
        Partida.linea("tick");
        String s = Partida.linea("tick");
        assertTrue(s.contains("Ignorar retos: No"), s);
        s = Partida.linea("clic Ignorar retos");
        s += Partida.linea("clic Alianza en chat");
        assertTrue(s.contains("Ignorar retos: Sí") && s.contains("Alianza en chat: Visible"), s);
        // The toggle must also be saved in config/chatwindows-settings.json, not only shown on
        // screen.
        assertTrue(Files.readString(Path.of("config/chatwindows-settings.json")).contains("\"ignorarRetos\": true"));
        Partida.linea("clic Cerrar");

        Juego.de(mc, "execute", reto);
        Object aviso = Juego.estatico("net.minecraft.class_2561", "method_43469", "cobblemon.challenge.received",
                new Object[] {"Alex"});
        Object evento = Juego.clase("net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents")
                .getField("ALLOW_GAME").get(null);
        // With ignoring on, the ALLOW_GAME listeners must return false for the translated
        // challenge text, so the message is blocked. The false argument is Fabric's overlay flag.
        assertFalse((Boolean) Juego.de(Juego.de(evento, "invoker"), "allowReceiveGameMessage", aviso, false));
        s = Partida.linea("chat [Clan Chat] Alex » ya voy");
        assertFalse(s.contains("te reta"), s);
        // An ordinary clan-chat line must still get through after challenges are blocked.
        assertTrue(s.contains("[chat] [Clan Chat] Alex » ya voy"), s);
    }

    @Test
    @Order(8)
    void estadoEnDiscord() throws Exception {
        long fin = System.currentTimeMillis() + 40_000;
        String s = "";
        while (!s.contains("SET_ACTIVITY") && System.currentTimeMillis() < fin) s += Partida.linea("esperar 1000");
        // (?s) lets '.' cross line breaks; "miembros?" accepts both singular and plural.
        assertTrue(s.matches("(?s).*\\[discord\\] op=1 .*SET_ACTIVITY.*miembros? en línea.*"), s);
    }
}
