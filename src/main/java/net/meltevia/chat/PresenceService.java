package net.meltevia.chat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Mensajes;

/**
 * Presencia, puntos (kills), depósitos al banco y chat del clan contra el backend del clan.
 * Todo el tráfico de red va por un hilo propio y solo si ClanGate lo permite.
 */
public final class PresenceService {

    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final File CONFIG = new File("config/chatwindows-presence.json");
    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5)).build();
    /** Un hilo propio para pegarle al backend -> nunca congela el juego. */
    private static final java.util.concurrent.ExecutorService NET =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                // Daemon so this thread never keeps the JVM alive. A single thread means every
                // request runs one at a time in submission order, so a slow chat send (10 s
                // timeout) delays a queued kill report.
                Thread t = new Thread(r, "ChatWindows-Net"); t.setDaemon(true); return t;
            });

    /** Backend del clan de fábrica; el backendUrl del archivo de config, si lo hay, manda. */
    private static final String DEFAULT_BACKEND_URL = "https://presence-backend.example";
    /** Sala del clan: solo la gente con el mismo clanKey ve a los mismos jugadores e intercambia
     *  el mismo chat. */
    private static final String DEFAULT_CLAN_KEY = "meltevia";
    /** Cada cuánto el cliente mantiene viva su presencia en el bot (ms). */
    private static final long PING_INTERVAL_MS = 60_000L;
    /** Cada cuánto se comprueban mensajes NUEVOS del chat del clan en el backend (ms). */
    private static final long CHAT_POLL_INTERVAL_MS = 500L;

    /**
     * Always replaced as a whole and never mutated, so readers get a consistent snapshot without
     * locking.
     */
    private static volatile List<String> online = List.of();
    private static volatile boolean active = false;
    private static volatile boolean registered = false;
    private static volatile boolean forceTick = false;
    private static volatile long lastSendMs = 0L;

    private static boolean enabled = true;
    private static String backendUrl = DEFAULT_BACKEND_URL; // endpoint del bot (por defecto el del clan)
    private static String clanKey = DEFAULT_CLAN_KEY;

    /** Momento del último sondeo del chat del clan. */
    private static volatile long lastChatPollMs = 0L;
    /** Timestamp del último mensaje del servidor ya visto (se manda como since= en /chat/messages). */
    private static volatile long lastServerChatTimestamp = 0L;
    /** Hay un sondeo del chat encolado o en curso (no se encola otro hasta que termine). */
    private static final java.util.concurrent.atomic.AtomicBoolean chatPollPending =
            new java.util.concurrent.atomic.AtomicBoolean(false);

    private PresenceService() {}

    public static boolean isActive() { return active; }
    public static List<String> getOnlineNames() { return online; }
    /**
     * The argument must already be lowercase: only the list entries are lowercased here.
     */
    public static boolean isOnline(String nameLower) {
        for (String n : online) if (n.toLowerCase().equals(nameLower)) return true;
        return false;
    }

    public static void start() {
        loadConfig();
        Thread t = new Thread(PresenceService::loop, "ChatWindows-Presence");
        t.setDaemon(true);
        t.start();
        if (enabled && !backendUrl.isEmpty()) {
            System.out.println("[ChatWindows] Presencia activada -> " + backendUrl
                    + " (clan: " + clanKey + ")");
        } else {
            System.out.println("[ChatWindows] Presencia desactivada (sin backendUrl). No se hará ninguna conexión.");
        }
    }

    public static void pokeNow() { forceTick = true; }

    // --- loop: latido de presencia cada 60s ---
    private static void loop() {
        while (true) {
            try {
                // The 200 ms sleep is the loop's resolution. With it, the 500 ms chat poll fires
                // no sooner than the third pass, about 600 ms apart.
                Thread.sleep(200);
            } catch (InterruptedException ie) { return; }
            try {
                long now = System.currentTimeMillis();
                // pokeNow() makes the next pass send regardless of the 60 s interval.
                boolean due = forceTick || (now - lastSendMs) >= PING_INTERVAL_MS;
                if (due) {
                    // lastSendMs is set when the ping is queued, not when it succeeds, so a failed
                    // ping waits a full interval. forceTick stays set until tick() queues one, so
                    // a poke keeps retrying every pass.
                    if (tick()) { forceTick = false; lastSendMs = now; }
                }
                // además de la presencia, el chat del clan se sondea cada 0.5s.
                if (now - lastChatPollMs >= CHAT_POLL_INTERVAL_MS) {
                    // Stamped before calling, so the interval holds even when pollChat() returns
                    // early.
                    lastChatPollMs = now;
                    pollChat();
                }
            } catch (Throwable e) {
                // nunca dejar morir el hilo.
            }
        }
    }

    private static boolean tick() {
        // conexión condicionada por ClanGate: si no se permite, no se conecta.
        if (!ClanGate.allowed()) {
            // Clears the list but leaves active as it was.
            online = List.of();
            return false; // reintenta cuando aparezca la condición
        }
        if (!enabled || backendUrl.isEmpty()) {
            // sin URL -> presencia desactivada total (no se conecta a nadie). Chat también.
            active = false;
            online = List.of();
            return false;
        }
        var mc = net.minecraft.class_310.method_1551();
        // No ping until all three values are non-null. false keeps forceTick set for the next
        // pass.
        if (mc == null || mc.field_1724 == null || mc.method_1562() == null) return false;
        String name = (mc.method_1548() != null) ? mc.method_1548().method_1676() : null;
        // Only names of 2–16 letters, digits or underscores are sent: "Steve_01" passes, "a" or a
        // 17-character name is skipped.
        if (name == null || !name.matches("[A-Za-z0-9_]{2,16}")) return false;
        // Set as soon as a ping is queued, before any answer, so leave() still notifies even if
        // that ping fails.
        registered = true;

        NET.submit(() -> {
            try {
                String clanParam = java.net.URLEncoder.encode(clanKey, StandardCharsets.UTF_8);
                String body = GSON.toJson(java.util.Map.of("name", name));
                HttpRequest req = HttpRequest.newBuilder(URI.create(backendUrl + "/ping?clan=" + clanParam))
                        .timeout(Duration.ofSeconds(6))
                        .header("content-type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body))
                        .build();
                HttpResponse<String> r = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                // Only exactly 200 updates the list; a body without "online" leaves the previous
                // state untouched.
                if (r.statusCode() == 200) {
                    OnlineResponse resp = GSON.fromJson(r.body(), OnlineResponse.class);
                    if (resp != null && resp.online != null) {
                        online = new ArrayList<>(resp.online);
                        active = true;
                    }
                } else { active = false; online = List.of(); }
            } catch (Throwable e) { active = false; online = List.of(); /* bot caído/ocupado: en silencio, reintenta el próximo latido */ }
        });
        // true means queued, not answered.
        return true;
    }

    /** Aviso inmediato de salida (al desconectar). No depende de ClanGate. */
    public static void leave() {
        // Every branch clears registered and online; the request goes out only if a ping was
        // queued since the last leave.
        if (!registered || !enabled || backendUrl.isEmpty()) { registered = false; online = List.of(); return; }
        registered = false;
        online = List.of();
        var mc = net.minecraft.class_310.method_1551();
        String name = (mc != null && mc.method_1548() != null) ? mc.method_1548().method_1676() : null;
        if (name == null || !name.matches("[A-Za-z0-9_]{2,16}")) return;
        NET.submit(() -> {
            try {
                String clanParam = java.net.URLEncoder.encode(clanKey, StandardCharsets.UTF_8);
                String body = GSON.toJson(java.util.Map.of("name", name));
                HttpRequest req = HttpRequest.newBuilder(URI.create(backendUrl + "/leave?clan=" + clanParam))
                        .timeout(Duration.ofSeconds(5)).header("content-type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body)).build();
                HTTP.send(req, HttpResponse.BodyHandlers.discarding());
            } catch (Throwable e) { /* ignorar */ }
        });
    }

    /** Avisa al bot de un depósito al banco del clan. */
    public static void reportBankDeposit(String name, String amount) {
        // Deposits are dropped silently, unlike kills.
        if (!ClanGate.allowed() || !enabled || backendUrl.isEmpty()) return;
        if (name == null || amount == null) return;
        NET.submit(() -> {
            try {
                String clanParam = java.net.URLEncoder.encode(clanKey, StandardCharsets.UTF_8);
                java.util.Map<String, String> m = new java.util.HashMap<>();
                m.put("name", name);
                m.put("amount", amount);
                HttpRequest req = HttpRequest.newBuilder(URI.create(backendUrl + "/bank-deposit?clan=" + clanParam))
                        .timeout(Duration.ofSeconds(6)).header("content-type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(m))).build();
                HTTP.send(req, HttpResponse.BodyHandlers.discarding());
            } catch (Throwable e) { /* ignorar */ }
        });
    }

    /**
     * Manda al bot de Discord el nombre de quien mata y el pokémon derrotado para sumar un punto.
     * A diferencia de la presencia y el chat (en silencio), aquí SÍ se avisa si el punto se pierde
     * (motivo del gate, respuesta del bot o error de red) -> puntoPerdido().
     */
    public static void reportKill(String name, String pokemon) {
        if (name == null || pokemon == null) return;
        // A gate reason takes precedence over the config reason.
        String motivo = ClanGate.motivoSinPuntos();
        if (motivo == null && (!enabled || backendUrl.isEmpty())) {
            // sin bot conectado no hay a quién reportarle: se avisa en vez de perderlo en silencio.
            motivo = "el envío al bot está apagado en config/chatwindows-presence.json (\"enabled\": false)";
        }
        if (motivo != null) {
            puntoPerdido(pokemon, motivo);
            return;
        }
        NET.submit(() -> {
            try {
                String clanParam = java.net.URLEncoder.encode(clanKey, StandardCharsets.UTF_8);
                java.util.Map<String, String> m = new java.util.HashMap<>();
                m.put("name", name);
                m.put("pokemon", pokemon);
                HttpRequest req = HttpRequest.newBuilder(URI.create(backendUrl + "/kill?clan=" + clanParam))
                        .timeout(Duration.ofSeconds(8)).header("content-type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(m))).build();
                HttpResponse<String> r = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                // la respuesta del bot queda en el log, recortada a 300 caracteres.
                String cuerpo = r.body() == null ? "" : r.body().replaceAll("\\s+", " ");
                if (cuerpo.length() > 300) cuerpo = cuerpo.substring(0, 300);
                MelteViaFarmers.LOG.info("Punto mandado al bot de Discord: {} derrotó a «{}» → respuesta {} {}",
                        name, pokemon, r.statusCode(), cuerpo);
                // Integer division: 200–299 count as success (204 passes, 302 fails).
                if (r.statusCode() / 100 != 2) {
                    puntoPerdido(pokemon, "el bot respondió con un error (" + r.statusCode()
                            + (cuerpo.isEmpty() ? "" : ": " + cuerpo) + ")");
                } else if (cuerpo.matches("(?is).*\"ok\"\\s*:\\s*false.*")) {
                    // HTTP 2xx pero el bot dijo que no lo aceptó.
                    puntoPerdido(pokemon, "el bot no lo aceptó (" + cuerpo + ")");
                }
            } catch (Throwable e) {
                puntoPerdido(pokemon, "no se pudo conectar con el bot (" + e.getClass().getSimpleName() + ")");
            }
        });
    }

    /** Marca de tiempo del último aviso de punto perdido (su toast es global, no por pokémon). */
    private static volatile long ultimoAvisoPunto = 0;

    /** Registra en el log cada punto perdido; el aviso en pantalla sale como mucho una vez cada
     *  2 minutos, porque el motivo suele afectar a todos los kills por igual. */
    private static void puntoPerdido(String pokemon, String motivo) {
        MelteViaFarmers.LOG.warn("Punto NO mandado al bot de Discord ({}): {}", pokemon, motivo);
        long ahora = System.currentTimeMillis();
        // 120 000 ms = 2 minutes. The log line above is still written for every lost point.
        if (ahora - ultimoAvisoPunto < 120_000) return; // 1 aviso cada 2 min, da igual cuántos mueran
        ultimoAvisoPunto = ahora;
        // The toast is posted through execute() so it runs on the game thread, not the network
        // thread.
        net.minecraft.class_310.method_1551().execute(() -> Mensajes.error(
                "Este punto no llegó al bot de Discord: " + motivo + "."));
    }

    // ── Chat del clan vía backend (mismo endpoint que presencia/puntos) ──

    /**
     * Guarda local + manda el mensaje al chat del clan. Devuelve false si NO se pudo
     * ni empezar el envío.
     */
    public static boolean sendExternalChatMessage(String text) {
        // The overloads fill a null clan or rank from ClanGate.
        return sendExternalChatMessage(text, ClanGate.getMyClan(), ClanGate.getMyRank());
    }

    public static boolean sendExternalChatMessage(String text, String myClan) {
        return sendExternalChatMessage(text, myClan, ClanGate.getMyRank());
    }

    /** Aviso de que el mensaje no se envió. */
    private static void noEnviado(String motivo) {
        net.minecraft.class_310.method_1551().execute(() -> Mensajes.toast(
                "Tu mensaje no se envió", motivo));
    }

    public static boolean sendExternalChatMessage(String text, String myClan, String myRank) {
        if (text == null || text.isBlank()) return false;
        // lo que no va a llegar (chat apagado, sin permiso) se avisa.
        String motivo = ClanGate.motivoSinChat();
        if (motivo == null && (!enabled || backendUrl.isEmpty())) {
            motivo = "El chat del clan está apagado";
        }
        if (motivo != null) { noEnviado(motivo); return false; }
        var mc = net.minecraft.class_310.method_1551();
        String name = (mc != null && mc.method_1548() != null) ? mc.method_1548().method_1676() : null;
        // A missing player name returns false without any toast.
        if (name == null) return false;
        String finalText = text.trim();
        String finalClan = myClan != null ? myClan : ClanGate.getMyClan();
        String finalRank = myRank != null ? myRank : ClanGate.getMyRank();
        long now = System.currentTimeMillis();
        // Shown locally before sending. `now` is both the stored timestamp and the key
        // marcarNoEnviado uses on failure, so both must use this same value.
        ChatStore.get().addExternalClan(name, finalText, true, finalRank, finalClan, now);
        NET.submit(() -> {
            try {
                String clanParam = java.net.URLEncoder.encode(clanKey, StandardCharsets.UTF_8);
                java.util.Map<String, Object> map = new java.util.HashMap<>();
                map.put("name", name);
                map.put("content", finalText);
                if (finalClan != null) map.put("clan", finalClan);
                if (finalRank != null) map.put("rank", finalRank);
                map.put("timestamp", now);
                HttpRequest req = HttpRequest.newBuilder(
                                URI.create(backendUrl + "/chat/send?clan=" + clanParam))
                        .timeout(Duration.ofSeconds(10)).header("content-type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(map))).build();
                // Any status of 300 or more is thrown so the catch below marks the message and
                // notifies.
                HttpResponse<Void> resp = HTTP.send(req, HttpResponse.BodyHandlers.discarding());
                if (resp.statusCode() >= 300) {
                    throw new java.io.IOException("respuesta " + resp.statusCode());
                }
                // éxito -> trae de una vez los mensajes nuevos, sin esperar el siguiente sondeo.
                pollChat();
            } catch (Throwable e) {
                // The pending poll queued after success never runs here, because the throw skips
                // it.
                System.err.println("[ChatWindows] No llegó el mensaje al chat del clan: " + e);
                // el cambio en el store se hace en el hilo del juego.
                net.minecraft.class_310.method_1551().execute(
                        () -> ChatStore.get().marcarNoEnviado(name, now));
                noEnviado("Sin conexión con el chat del clan: vuelve a mandarlo");
            }
        });
        // true only means the send was queued.
        return true;
    }

    /**
     * Trae los mensajes NUEVOS del chat del clan desde el backend (/chat/messages?since=...)
     * y los mete al store.
     */
    public static void pollChat() {
        if (ClanGate.motivoSinChat() != null) return;
        if (!enabled || backendUrl.isEmpty()) return;
        var mc = net.minecraft.class_310.method_1551();
        // The local name is read on the calling thread, before the task is queued.
        String local = (mc != null && mc.method_1548() != null) ? mc.method_1548().method_1676() : null;
        // At most one poll is queued or running. The flag is cleared in finally, including on
        // non-200 and empty replies.
        if (!chatPollPending.compareAndSet(false, true)) return;
        // Captured at queue time. 0 omits since= entirely.
        long since = lastServerChatTimestamp;
        NET.submit(() -> {
            try {
                String clanParam = java.net.URLEncoder.encode(clanKey, StandardCharsets.UTF_8);
                HttpRequest req = HttpRequest.newBuilder(
                                URI.create(backendUrl + "/chat/messages?clan=" + clanParam
                                        + (since > 0 ? "&since=" + since : "")))
                        .timeout(Duration.ofSeconds(5)).GET().build();
                HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                if (resp.statusCode() != 200) return;
                ChatMessagesResponse r = GSON.fromJson(resp.body(), ChatMessagesResponse.class);
                if (r == null || r.messages == null) return;

                for (IncomingChatMessage msg : r.messages) {
                    if (msg.name == null || msg.content == null) continue;
                    // Keeps the highest timestamp seen. It is only written on the single network
                    // thread.
                    if (msg.timestamp > lastServerChatTimestamp) lastServerChatTimestamp = msg.timestamp;
                    // Own messages echoed back by the backend match case-insensitively and never
                    // raise a notification.
                    boolean fromMe = local != null && msg.name.equalsIgnoreCase(local);
                    String rank = msg.rank != null ? msg.rank : ChatStore.get().getPlayerRank(msg.name);
                    String clan = msg.clan != null ? msg.clan : ChatStore.get().getPlayerClan(msg.name);
                    // With neither the message nor the store giving a clan, it defaults to the
                    // built-in room name.
                    if (clan == null) clan = "meltevia";
                    if (rank != null) ChatStore.get().setPlayerRank(msg.name, rank); // cacheamos el rango para futuras inserciones de historial
                    // Either field equal to "Discord" (any case) flags the message as coming from
                    // Discord.
                    boolean isDc = "Discord".equalsIgnoreCase(rank) || "Discord".equalsIgnoreCase(clan);
                    boolean added = ChatStore.get().addExternalClan(msg.name, msg.content, fromMe,
                            rank, clan, msg.timestamp);
                    // Only messages the store reports as newly added raise a notification.
                    if (added && !fromMe) {
                        Notifications.incoming(Settings.EXTERNAL_CLAN, msg.name, msg.content, isDc);
                    }
                }
            } catch (Throwable ignored) {
                // si el backend está caído, nos quedamos callados; reintenta en el siguiente sondeo
            } finally {
                chatPollPending.set(false);
            }
        });
    }

    // --- config ---
    private static void loadConfig() {
        try {
            // Without a file, defaults are written and the built-in values stay in effect.
            if (!CONFIG.exists()) { writeDefault(); return; }
            try (FileReader r = new FileReader(CONFIG)) {
                Config c = GSON.fromJson(r, Config.class);
                if (c != null) {
                    // enabled is taken from the file as is, including false.
                    enabled = c.enabled;
                    // backendUrl puesto en el archivo -> se usa y se conserva; vacío -> el de fábrica.
                    if (!normalizeUrl(c.backendUrl).isEmpty()) backendUrl = normalizeUrl(c.backendUrl);
                    // config con otra sala que la de fábrica -> se reescribe.
                    if (!DEFAULT_CLAN_KEY.equals(c.clanKey)) {
                        // clanKey from the file is never applied. A different value only triggers
                        // a rewrite, which keeps a custom backendUrl.
                        System.out.println("[ChatWindows] Config de presencia desactualizado; se reescribe.");
                        writeDefault();
                    }
                }
            }
        } catch (Throwable e) {
            // A read failure leaves the built-in values in effect.
            System.err.println("[ChatWindows] No se pudo leer la config de presencia: " + e.getMessage());
        }
    }

    /** Escribe el archivo de config con los valores por defecto de Config. */
    private static void writeDefault() {
        try {
            File parent = CONFIG.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (FileWriter w = new FileWriter(CONFIG)) {
                Config c = new Config();
                // The built-in URL is not written, so the file keeps "" and loadConfig falls back
                // to DEFAULT_BACKEND_URL.
                if (!DEFAULT_BACKEND_URL.equals(backendUrl)) c.backendUrl = backendUrl;
                GSON.newBuilder().setPrettyPrinting().create().toJson(c, w);
            }
        } catch (Throwable ignored) {}
    }

    /** ¿Es una URL del bot de presencia VIEJO? */
    private static boolean isLegacyUrl(String url) {
        return url != null && url.toLowerCase().contains("legacy-status.");
    }

    private static String normalizeUrl(String url) {
        if (url == null) return "";
        String u = url.trim();
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u;
    }

    private static final class Config {
        boolean enabled = true;
        String backendUrl = "";
        String clanKey    = "meltevia";   // sala compartida del clan
        String _nota      = "Pega en backendUrl la URL de tu Worker (sin barra final). Todos los del clan deben usar la misma URL y clanKey. Si backendUrl está vacío, el mod no hace ninguna conexión.";
    }
    /**
     * Gson maps the JSON keys to these field names, so they must match the backend's keys.
     */
    private static final class OnlineResponse { List<String> online; }
    /** Respuesta de GET /chat/messages del backend. */
    private static final class ChatMessagesResponse { List<IncomingChatMessage> messages; }
    /**
     * id is parsed but not read here.
     */
    private static final class IncomingChatMessage {
        String id; String name; String content; String clan; String rank; long timestamp;
    }
}
