// Stand-in del cliente de Discord: escucha en su socket IPC local (discord-ipc-0 en
// $XDG_RUNTIME_DIR, si no $TMPDIR, si no /tmp, como busca chat/DiscordPresence), imprime cada
// trama que manda el mod (opcode + longitud little-endian + JSON) y contesta como Discord:
// READY al saludo y el eco de cada orden. Uso: java ... stubs.discord.IpcDiscord [ruta del socket]
package stubs.discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class IpcDiscord {
    private IpcDiscord() {}

    public static void main(String[] args) throws Exception {
        Path ruta = args.length > 0 ? Path.of(args[0]) : rutaPorDefecto();
        Files.deleteIfExists(ruta);
        ServerSocketChannel srv = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        srv.bind(UnixDomainSocketAddress.of(ruta));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try { Files.deleteIfExists(ruta); } catch (IOException ignorada) { /* al salir */ }
        }));
        System.out.println("[discord] Escuchando en " + ruta);
        while (true) {
            SocketChannel ch = srv.accept();
            Thread t = new Thread(() -> atender(ch), "IpcDiscord");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Donde lo busca el mod en Linux/macOS: el primero, discord-ipc-0. */
    public static Path rutaPorDefecto() {
        String dir = System.getenv("XDG_RUNTIME_DIR");
        if (dir == null) dir = System.getenv("TMPDIR");
        if (dir == null) dir = "/tmp";
        return Path.of(dir, "discord-ipc-0");
    }

    private static void atender(SocketChannel ch) {
        System.out.println("[discord] Conexión nueva");
        try (ch) {
            while (true) {
                ByteBuffer cab = leer(ch, 8);
                if (cab == null) break;
                int op = cab.getInt(0), largo = cab.getInt(4);
                if (largo < 0 || largo > 1_048_576) break;
                ByteBuffer cuerpo = leer(ch, largo);
                if (cuerpo == null) break;
                String texto = new String(cuerpo.array(), StandardCharsets.UTF_8);
                System.out.println("[discord] op=" + op + " " + texto.replaceAll("\\s+", " "));
                JsonObject j = JsonParser.parseString(texto).getAsJsonObject();
                switch (op) {
                    // The handshake always gets this fixed READY with a test user, whatever
                    // client_id it carried; Discord closes the connection on an unknown client id.
                    case 0 -> escribir(ch, 1, "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\",\"nonce\":null,\"data\":{\"v\":1,"
                            + "\"config\":{\"cdn_host\":\"cdn.discordapp.com\",\"environment\":\"production\"},"
                            + "\"user\":{\"id\":\"1\",\"username\":\"prueba\",\"discriminator\":\"0\"}}}");
                    case 1 -> {
                        JsonObject r = new JsonObject();
                        r.add("cmd", j.get("cmd"));
                        r.add("data", j.has("args") && j.getAsJsonObject("args").has("activity")
                                ? j.getAsJsonObject("args").get("activity") : new JsonObject());
                        r.add("evt", null);
                        r.add("nonce", j.get("nonce"));
                        escribir(ch, 1, r.toString());
                        if (j.has("args") && j.getAsJsonObject("args").has("activity")) {
                            JsonObject a = j.getAsJsonObject("args").getAsJsonObject("activity");
                            System.out.println("[discord] Actividad: " + (a.has("details") ? a.get("details").getAsString() : "")
                                    + " · " + (a.has("state") ? a.get("state").getAsString() : ""));
                        }
                    }
                    case 3 -> escribir(ch, 4, texto); // ping → pong
                    default -> { return; } // 2 = cerrar
                }
            }
        } catch (Exception e) {
            System.out.println("[discord] Conexión cortada: " + e.getMessage());
        }
        System.out.println("[discord] Conexión cerrada");
    }

    private static ByteBuffer leer(SocketChannel ch, int n) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) if (ch.read(b) < 0) return null;
        return b;
    }

    private static void escribir(SocketChannel ch, int op, String json) throws IOException {
        byte[] d = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(8 + d.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(op).putInt(d.length).put(d).flip();
        while (b.hasRemaining()) ch.write(b);
    }
}
