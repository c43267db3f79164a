/*
 * Publishes a Discord rich-presence activity over Discord's local IPC channel from a background
 * daemon thread that start() launches. The loop checks three gates (ClanGate, Settings and a
 * non-blank app id), then connects by probing discord-ipc-0 through discord-ipc-9 and sending a
 * handshake frame. After that, every 20 seconds it builds a SET_ACTIVITY frame and sends it only
 * when the activity differs from the last one sent. Each frame is an 8-byte little-endian header
 * (opcode, then length) followed by UTF-8 JSON, written through the Ipc interface, which has a
 * Windows named-pipe implementation and a Unix-socket implementation. The volatile ipc handle and
 * lastPayload are shared state, and closeQuietly clears both together so that a reconnect resends
 * the activity.
 */
package net.meltevia.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Rich Discord Presence — muestra "Clan <nombre>", la hora de inicio y el número de
 * miembros del clan conectados, usando el IPC local de Discord directamente
 * (sin librerías nativas: named pipe en Windows, socket Unix en Linux/macOS).
 */
public final class DiscordPresence {

    private static final File CONFIG = new File("config/chatwindows-discord.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Seconds since the epoch, taken when the class is first used, so the elapsed timer shown in
     * Discord keeps counting from the same moment across reconnects.
     */
    private static final long START_EPOCH = System.currentTimeMillis() / 1000L;

    private static Cfg cfg = new Cfg();
    private static volatile Ipc ipc;
    /**
     * Activity JSON last sent; null forces the next update to be written.
     */
    private static volatile String lastPayload;

    private DiscordPresence() {
    }

    /**
     * Loads the config before the thread starts so that the loop reads the final cfg; each call
     * starts one more thread.
     */
    public static void start() {
        loadConfig();
        Thread t = new Thread(DiscordPresence::loop, "ChatWindows-DiscordRPC");
        t.setDaemon(true);
        t.start();
    }

    /**
     * While a gate is closed, the loop drops any connection and polls every 15 s. Any error other
     * than an interrupt closes the connection and waits 30 s before retrying, and an interrupt
     * ends the thread.
     */
    private static void loop() {
        while (true) {
            try {
                if (!ClanGate.allowed() || !Settings.discordStatus()
                        || cfg.appId == null || cfg.appId.isBlank()) {
                    closeQuietly();
                    Thread.sleep(15_000L);
                    continue;
                }
                // If no pipe accepts the handshake, ipc stays null and the next pass retries after
                // the 20 s sleep.
                if (ipc == null) {
                    connect();
                }
                if (ipc != null) {
                    updateActivity();
                }
                Thread.sleep(20_000L);
            } catch (InterruptedException ie) {
                return;
            } catch (Throwable ex) {
                closeQuietly();
                try {
                    Thread.sleep(30_000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Tries the indexes in order and keeps the first pipe whose handshake (op 0, v=1, trimmed
     * client_id) writes without error. The reply is read but not inspected, and a failed candidate
     * is closed before the next index is tried.
     */
    private static void connect() {
        for (int i = 0; i < 10; i++) {
            Ipc candidate = open(i);
            if (candidate == null) {
                continue;
            }
            try {
                Map<String, Object> hs = new LinkedHashMap<>();
                hs.put("v", 1);
                hs.put("client_id", cfg.appId.trim());
                writeFrame(candidate, 0, GSON.toJson(hs));
                drainOnce(candidate);
                ipc = candidate;
                // Reset so the first updateActivity on the new connection always sends.
                lastPayload = null;
                System.out.println("[ChatWindows] Discord RPC conectado (ipc-" + i + ").");
                return;
            } catch (Throwable ex) {
                try {
                    candidate.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null when the pipe is absent or cannot be opened, and connect then skips that index.
     * On Windows the named pipe is opened as a read/write file; elsewhere the socket is looked up
     * under XDG_RUNTIME_DIR, then TMPDIR, then /tmp.
     */
    private static Ipc open(int index) {
        String os = System.getProperty("os.name", "").toLowerCase();
        try {
            if (os.contains("win")) {
                RandomAccessFile raf = new RandomAccessFile("\\\\.\\pipe\\discord-ipc-" + index, "rw");
                return new WinPipe(raf);
            }
            String dir = System.getenv("XDG_RUNTIME_DIR");
            if (dir == null) {
                dir = System.getenv("TMPDIR");
            }
            if (dir == null) {
                dir = "/tmp";
            }
            Path path = Path.of(dir, "discord-ipc-" + index);
            if (!path.toFile().exists()) {
                return null;
            }
            SocketChannel ch = SocketChannel.open(StandardProtocolFamily.UNIX);
            ch.connect(UnixDomainSocketAddress.of(path));
            return new UnixPipe(ch);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Sends op 1 carrying the process id and the activity.
     */
    private static void updateActivity() throws IOException {
        Map<String, Object> assets = new LinkedHashMap<>();
        assets.put("large_image", cfg.largeImage);
        assets.put("large_text", "Clan " + cfg.clanName);

        Map<String, Object> timestamps = new LinkedHashMap<>();
        timestamps.put("start", START_EPOCH);

        Map<String, Object> activity = new LinkedHashMap<>();
        activity.put("details", "Clan " + cfg.clanName);
        activity.put("state", stateText());
        activity.put("timestamps", timestamps);
        activity.put("assets", assets);

        Map<String, Object> args = new LinkedHashMap<>();
        args.put("pid", ProcessHandle.current().pid());
        args.put("activity", activity);

        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("cmd", "SET_ACTIVITY");
        frame.put("args", args);
        frame.put("nonce", UUID.randomUUID().toString());

        String json = GSON.toJson(frame);
        // Only the activity map is compared, because the frame holds a fresh random nonce on every
        // call, so comparing the whole frame would never match and the activity would be resent
        // every 20 s.
        String sig = GSON.toJson(activity);
        if (sig.equals(lastPayload)) {
            return;
        }
        lastPayload = sig;
        writeFrame(ipc, 1, json);
        drainOnce(ipc);
    }

    /**
     * With presence active, n comes from the online-name list: 1 gives the singular text, while 0
     * or 3 give "0 miembros en línea" or "3 miembros en línea".
     */
    private static String stateText() {
        if (PresenceService.isActive()) {
            int n = PresenceService.getOnlineNames().size();
            return n == 1 ? "1 miembro en línea" : n + " miembros en línea";
        }
        return "Jugando en Minecraft";
    }

    /**
     * Example: op 1 with 50 bytes of JSON gives a 58-byte frame made of bytes 01 00 00 00, then 32
     * 00 00 00, then the JSON.
     */
    private static void writeFrame(Ipc pipe, int op, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(op);
        buf.putInt(data.length);
        buf.put(data);
        pipe.write(buf.array());
    }

    /**
     * Reads one reply into throwaway buffers and swallows every error. A header read shorter than
     * 8 bytes stops early, and a body length outside 1..1048575 skips the body read. Each part is
     * read with a single read call.
     */
    private static void drainOnce(Ipc pipe) {
        try {
            byte[] header = new byte[8];
            if (pipe.read(header) < 8) {
                return;
            }
            // Bytes 4 to 7 of the header hold the payload length.
            int len = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            if (len > 0 && len < 1_048_576) {
                pipe.read(new byte[len]);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes and nulls ipc before closing it, so the loop sees no connection even if close throws.
     */
    private static void closeQuietly() {
        Ipc p = ipc;
        ipc = null;
        lastPayload = null;
        if (p != null) {
            try {
                p.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * When the file is missing, writes a default Cfg as pretty JSON and keeps the in-memory
     * defaults. Otherwise it replaces cfg with the parsed file and fills blank fields from the
     * defaults. A read or parse error is logged and leaves the current cfg.
     */
    private static void loadConfig() {
        try {
            if (!CONFIG.exists()) {
                File parent = CONFIG.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (FileWriter w = new FileWriter(CONFIG)) {
                    GSON.toJson(new Cfg(), w);
                }
                return;
            }
            try (FileReader r = new FileReader(CONFIG)) {
                Cfg c = GSON.fromJson(r, Cfg.class);
                // Gson yields null for an empty file, which keeps the defaults.
                if (c != null) {
                    cfg = c;
                    // Si la config del usuario es vieja / no trae app-id ni clan, usa el
                    // predeterminado para que la presencia funcione sola.
                    if (cfg.appId == null || cfg.appId.isBlank()) {
                        cfg.appId = DEFAULT_APP_ID;
                    }
                    if (cfg.clanName == null || cfg.clanName.isBlank()) {
                        cfg.clanName = DEFAULT_CLAN;
                    }
                    if (cfg.largeImage == null || cfg.largeImage.isBlank()) {
                        cfg.largeImage = DEFAULT_IMAGE;
                    }
                }
            }
        } catch (Throwable ex) {
            System.err.println("[ChatWindows] No se pudo leer la config de Discord: " + ex.getMessage());
        }
    }

    private static final String DEFAULT_APP_ID = "YOUR_DISCORD_APP_ID";
    private static final String DEFAULT_CLAN = "Crimsonhold";
    // Nombre del Art Asset usado como imagen grande.
    private static final String DEFAULT_IMAGE = "logo";

    private static final class Cfg {
        String appId = DEFAULT_APP_ID;
        String clanName = DEFAULT_CLAN;
        String largeImage = DEFAULT_IMAGE;
        /**
         * Written into the generated file as guidance for whoever edits it; no code reads it.
         */
        String _nota = "Valores ya configurados para el clan Crimsonhold. Solo tócalos si quieres "
                + "apuntar a otra app de Discord. Para desactivar el estado, usa el botón del menú ⚙.";
    }

    /**
     * Lets the connect and frame code stay independent of the platform transport.
     */
    private interface Ipc extends Closeable {
        void write(byte[] bytes) throws IOException;

        int read(byte[] bytes) throws IOException;
    }

    /**
     * write loops because a SocketChannel may accept only part of the buffer per call; read
     * returns the count from one read, or -1 at end of stream.
     */
    private record UnixPipe(SocketChannel ch) implements Ipc {
        @Override
        public void write(byte[] bytes) throws IOException {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            while (buf.hasRemaining()) {
                ch.write(buf);
            }
        }

        @Override
        public int read(byte[] bytes) throws IOException {
            return ch.read(ByteBuffer.wrap(bytes));
        }

        @Override
        public void close() throws IOException {
            ch.close();
        }
    }

    /**
     * RandomAccessFile.write writes the whole array, while read may return fewer bytes than
     * requested, or -1 at end of stream.
     */
    private record WinPipe(RandomAccessFile raf) implements Ipc {
        @Override
        public void write(byte[] bytes) throws IOException {
            raf.write(bytes);
        }

        @Override
        public int read(byte[] bytes) throws IOException {
            return raf.read(bytes);
        }

        @Override
        public void close() throws IOException {
            raf.close();
        }
    }
}
