package net.meltevia.chat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Almacen central de conversaciones y mensajes recientes. Se guarda a disco para sobrevivir reinicios. */
public final class ChatStore {

    /** Retencion maxima: 3 dias. */
    private static final long RETENTION_MS = 3L * 24 * 60 * 60 * 1000;

    private static final java.io.File HISTORY_FILE = new java.io.File("config/chatwindows-history.json");
    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().setPrettyPrinting().create();

    /**
     * Created when the class is first used, which reads the history file and starts the saver
     * thread.
     */
    private static final ChatStore INSTANCE = new ChatStore();

    private final Map<String, WhisperConversation> whispers = new LinkedHashMap<>();
    private final List<ChatMessage> clanMessages = new ArrayList<>();
    private final List<ChatMessage> externalClanMessages = new ArrayList<>();
    private final Set<String> clanMembers = new LinkedHashSet<>();
    private final java.util.Map<String, String> playerRanks = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, String> playerClans = new java.util.LinkedHashMap<>();

    private int unreadWhispers = 0;
    private int unreadAlliance = 0;
    private int unreadExternalClan = 0;

    /**
     * Volatile because the saver thread reads and clears it without the store lock; mutators only
     * ever set it to true.
     */
    private volatile boolean dirty = false;

    private ChatStore() {
        load();
        startSaver();
    }

    public static ChatStore get() { return INSTANCE; }

    /* ---------------- Whispers ---------------- */

    public synchronized void addWhisper(String playerName, String content, boolean fromMe) {
        if (playerName == null || playerName.isBlank() || content == null || content.isBlank()) return;
        // Keyed by lowercased name so different capitalisations share one conversation; the first
        // spelling seen is kept for display.
        String key = playerName.toLowerCase();
        WhisperConversation convo = whispers.get(key);
        if (convo == null) {
            convo = new WhisperConversation(playerName);
            whispers.put(key, convo);
        }
        convo.add(new ChatMessage(fromMe ? "Yo" : playerName, content, fromMe));
        if (!fromMe) unreadWhispers++;
        dirty = true;
    }

    public synchronized List<WhisperConversation> getConversations() {
        List<WhisperConversation> list = new ArrayList<>(whispers.values());
        list.sort(Comparator.comparingLong(WhisperConversation::getLastActivity).reversed());
        return list;
    }

    public synchronized WhisperConversation getConversation(String playerName) {
        if (playerName == null) return null;
        return whispers.get(playerName.toLowerCase());
    }

    /** Inicia una conversacion vacia (sin mensajes) si aun no existe. */
    public synchronized void ensureConversation(String playerName) {
        if (playerName == null || playerName.isBlank()) return;
        // Leaves dirty unset; a conversation with no messages is skipped by snapshot, so it is
        // never written anyway.
        whispers.computeIfAbsent(playerName.toLowerCase(), k -> new WhisperConversation(playerName));
    }

    /** Elimina la conversacion de un jugador (historial completo). */
    public synchronized void removeConversation(String playerName) {
        if (playerName == null) return;
        if (whispers.remove(playerName.toLowerCase()) != null) dirty = true;
    }

    /* ---------------- Rangos / Clanes de jugadores ----------------
     * Clasificacion GLOBAL por nombre (independiente de donde se vio).
     * Se memoriza para que un mensaje ya clasificado conserve su clan
     * al verlo mas tarde. NUNCA se guarda "Discord". */

    static boolean esDiscord(String valor) { return "Discord".equalsIgnoreCase(valor); }

    public synchronized void setPlayerRank(String player, String rank) {
        // Null values and the label esDiscord matches are ignored, so an earlier cached value
        // stays in place.
        if (player == null || rank == null || esDiscord(rank)) return;
        playerRanks.put(player.toLowerCase(), rank);
        dirty = true;
    }

    public synchronized String getPlayerRank(String player) {
        if (player == null) return null;
        return playerRanks.get(player.toLowerCase());
    }

    public synchronized void setPlayerClan(String player, String clan) {
        if (player == null || clan == null || esDiscord(clan)) return;
        playerClans.put(player.toLowerCase(), clan);
        dirty = true;
    }

    public synchronized String getPlayerClan(String player) {
        if (player == null) return null;
        return playerClans.get(player.toLowerCase());
    }

    /* ---------------- Alianza (interno) ---------------- */

    public synchronized void addClan(String senderLabel, String content, boolean fromMe, String rank) {
        addClan(senderLabel, content, fromMe, rank, null);
    }

    public synchronized void addClan(String senderLabel, String content, boolean fromMe, String rank, String clan) {
        if (content == null || content.isBlank()) return;
        // Si no viene el clan, lo resuelve por nombre y, si tampoco lo
        // conoce, asume el por defecto meltevia.
        if (clan == null && senderLabel != null) clan = getPlayerClan(senderLabel);
        if (clan == null) clan = "meltevia";
        // Si no hay rango, intenta capturarlo del cache por nombre
        if (rank == null && senderLabel != null) rank = getPlayerRank(senderLabel);
        // Mantiene el cache alimentado con lo aprendido
        if (senderLabel != null) {
            if (rank != null) setPlayerRank(senderLabel, rank);
            // clan is never null here after the default above, so an unknown sender gets the
            // default clan cached and later lookups by that name return it.
            if (clan != null) setPlayerClan(senderLabel, clan);
        }
        // A null sender is shown as "?" and is not cached; the list is then trimmed to the newest
        // 500.
        clanMessages.add(new ChatMessage(senderLabel == null ? "?" : senderLabel, content, fromMe, System.currentTimeMillis(), rank, clan));
        while (clanMessages.size() > 500) clanMessages.remove(0);
        // Own messages never count as unread.
        if (!fromMe) unreadAlliance++;
        dirty = true;
    }

    /** Alias de addClan. */
    public synchronized void addAlliance(String senderLabel, String content, boolean fromMe, String rank, String clan) {
        addClan(senderLabel, content, fromMe, rank, clan);
    }

    public synchronized List<ChatMessage> getClanMessages() {
        return new ArrayList<>(clanMessages);
    }

    /** Alias de getClanMessages. */
    public synchronized List<ChatMessage> getAllianceMessages() {
        return getClanMessages();
    }

    /**
     * Marca un mensaje propio del clan externo como no enviado.
     */
    public synchronized void marcarNoEnviado(String senderLabel, long timestamp) {
        for (int i = 0; i < externalClanMessages.size(); i++) {
            ChatMessage m = externalClanMessages.get(i);
            // Only the first match with the exact timestamp is changed; the prefix check stops a
            // second call from prefixing twice.
            if (m.fromMe && m.timestamp == timestamp
                    && m.sender.equalsIgnoreCase(senderLabel)
                    && !m.content.startsWith(NO_ENVIADO)) {
                externalClanMessages.set(i, new ChatMessage(
                        m.sender, NO_ENVIADO + m.content, true, m.timestamp, m.rank, m.clan));
                dirty = true;
                return;
            }
        }
    }

    /**
     * Stored as part of the content and persisted, so changing this text leaves messages already
     * marked with the old text unrecognised by the check above.
     */
    public static final String NO_ENVIADO = "✖ (no enviado) ";

    /* ---------------- Clanes (externo: pestaña Clan) ---------------- */

    // Evita duplicados si vuelven a llegar mensajes ya vistos
    public synchronized boolean addExternalClan(String senderLabel, String content, boolean fromMe, String rank, String clan, long timestamp) {
        if (content == null || content.isBlank()) return false;
        // Duplicate means same sender ignoring case, identical content and timestamps under 20000
        // ms apart; e.g. 10:00:00 and 10:00:15 count as one. A null sender never matches an entry.
        for (ChatMessage m : externalClanMessages) {
            // Duplicado solo si mismo remitente + mismo contenido + muy proximos.
            if (m.sender.equalsIgnoreCase(senderLabel)
                    && m.content.equals(content)
                    && (m.timestamp == timestamp || Math.abs(m.timestamp - timestamp) < 20000)) {
                return false;
            }
        }
        if (clan == null && senderLabel != null) clan = getPlayerClan(senderLabel);
        if (clan == null) clan = "meltevia";
        // Si no hay rango, intenta capturarlo del cache por nombre
        if (rank == null && senderLabel != null) rank = getPlayerRank(senderLabel);
        if (senderLabel != null) {
            if (rank != null && !"Discord".equalsIgnoreCase(rank)) setPlayerRank(senderLabel, rank);
            if (clan != null && !"Discord".equalsIgnoreCase(clan)) setPlayerClan(senderLabel, clan);
        }
        externalClanMessages.add(new ChatMessage(senderLabel == null ? "?" : senderLabel, content, fromMe, timestamp, rank, clan));
        // Timestamps come from the caller and can arrive out of order; keeping the list ascending
        // lets trimming drop the oldest and lets getLastExternalTimestamp read the last entry.
        // List.sort is stable, so equal timestamps keep arrival order.
        externalClanMessages.sort(Comparator.comparingLong(msg -> msg.timestamp));
        while (externalClanMessages.size() > 500) externalClanMessages.remove(0);
        if (!fromMe) unreadExternalClan++;
        dirty = true;
        return true;
    }

    public synchronized List<ChatMessage> getExternalClanMessages() {
        return new ArrayList<>(externalClanMessages);
    }

    public synchronized long getLastExternalTimestamp() {
        // 0 when empty; otherwise the newest timestamp, which holds because the list is kept
        // sorted.
        return externalClanMessages.isEmpty() ? 0L : externalClanMessages.get(externalClanMessages.size() - 1).timestamp;
    }

    /* ---------------- Miembros del clan ---------------- */

    public synchronized void addClanMember(String name) {
        if (name == null) return;
        // Names are trimmed, then must be 3 to 16 letters, digits or underscores; e.g. " Steve_1 "
        // is stored as "Steve_1".
        String n = name.trim();
        // Filtra nombres validos de jugador (3-16 chars, letras/numeros/_) y descarta
        // el placeholder "Desconocido".
        if (!n.matches("[A-Za-z0-9_]{3,16}")) return;
        if (n.equalsIgnoreCase("Desconocido")) return;
        // The set alone is case-sensitive, so this loop keeps one spelling per name, the first one
        // added.
        for (String m : clanMembers) if (m.equalsIgnoreCase(n)) return;
        clanMembers.add(n);
        dirty = true;
    }

    public synchronized List<String> getClanMembers() {
        return new ArrayList<>(clanMembers);
    }

    /* ---------------- No leidos ---------------- */

    public int getUnreadWhispers() { return unreadWhispers; }
    public int getUnreadAlliance() { return unreadAlliance; }
    /** No leidos del clan externo. */
    public int getUnreadClan() { return unreadExternalClan; }

    public void clearWhisperUnread()  { unreadWhispers = 0; }
    public void clearAllianceUnread() { unreadAlliance = 0; }
    public void clearExternalClanUnread() { unreadExternalClan = 0; }
    /** Limpia ambos contadores del grupo clan. */
    public void clearClanUnread() { unreadAlliance = 0; unreadExternalClan = 0; }

    /** Cuenta no leidos segun el tipo de chat. */
    public int getUnread(int type) {
        // Any code other than 1, 2 or 3, including 0 and negatives, falls through to whispers.
        switch (type) {
            case 1: return unreadAlliance;      // CLAN: interno
            case 2: return TpRequests.count();  // TPA: no leidas
            case 3: return unreadExternalClan;  // CLAN externo
            default: return unreadWhispers;     // WHISP
        }
    }

    /** Limpia el contador de no leidos del tipo indicado. */
    public void clearUnread(int type) {
        switch (type) {
            case 1: unreadAlliance = 0; break;
            case 2: TpRequests.markSeen(); break;
            case 3: unreadExternalClan = 0; break;
            default: unreadWhispers = 0; break;
        }
    }

    /* ---------------- Persistencia ---------------- */

    /** Hilo guardador: vuelca a disco cada 3s si hubo cambios y limpia mensajes > 3 dias. */
    private void startSaver() {
        Thread t = new Thread(() -> {
            while (true) {
                try { Thread.sleep(3000); } catch (InterruptedException ie) { return; }
                if (dirty) {
                    // Cleared before saving, so a change made while the file is being written sets
                    // it again and is saved on the next cycle.
                    dirty = false;
                    save();
                }
            }
        }, "ChatWindows-HistorySaver");
        // Daemon, so the thread does not keep the process alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Captura un snapshot listo para serializar (solo mensajes dentro de la retencion). */
    private synchronized Snapshot snapshot() {
        // Cutoff is now minus 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
        long cutoff = System.currentTimeMillis() - RETENTION_MS;
        Snapshot snap = new Snapshot();
        for (WhisperConversation c : whispers.values()) {
            List<StoredMessage> list = new ArrayList<>();
            for (ChatMessage m : c.getMessages()) {
                if (m.timestamp >= cutoff) list.add(new StoredMessage(m));
            }
            // Conversations with nothing inside retention are left out of the file but stay in
            // memory until restart.
            if (!list.isEmpty()) snap.whispers.put(c.getPlayerName(), list);
        }
        for (ChatMessage m : clanMessages) {
            if (m.timestamp >= cutoff) snap.clan.add(new StoredMessage(m));
        }
        for (ChatMessage m : externalClanMessages) {
            if (m.timestamp >= cutoff) snap.externalClan.add(new StoredMessage(m));
        }
        // Members, ranks and clans carry no age and are saved in full.
        snap.clanMembers = new ArrayList<>(clanMembers);
        snap.playerRanks = new LinkedHashMap<>(playerRanks);
        snap.playerClans = new LinkedHashMap<>(playerClans);
        return snap;
    }

    private void save() {
        try {
            // The copy is taken under the store lock, while JSON writing and file I/O run outside
            // it, so chat updates are not blocked during disk writes.
            Snapshot snap = snapshot();
            java.io.File parent = HISTORY_FILE.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (java.io.FileWriter w = new java.io.FileWriter(HISTORY_FILE)) {
                GSON.toJson(snap, w);
            }
        } catch (Throwable ex) {
            // Any failure is logged and swallowed; dirty was already cleared, so this state is
            // written again only after another change.
            System.err.println("[ChatWindows] No se pudo guardar el historial: " + ex.getMessage());
        }
    }

    /**
     * Carga el historial: solo reabre mensajes de los ultimos
     * {@link #RETENTION_MS} (3 dias); lo mas viejo se descarta (se
     * borra del disco en el siguiente guardado). Los no leidos arrancan en 0.
     */
    private synchronized void load() {
        // Runs from the constructor before the saver thread starts, so no save can overwrite the
        // file mid-load.
        try {
            if (!HISTORY_FILE.exists()) return;
            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<Snapshot>() {}.getType();
            Snapshot snap;
            try (java.io.FileReader r = new java.io.FileReader(HISTORY_FILE)) {
                snap = GSON.fromJson(r, type);
            }
            // Gson returns null for an empty file.
            if (snap == null) return;

            // Cache de rangos/clanes por si el mensaje guardado no traia rango
            if (snap.playerRanks != null) playerRanks.putAll(snap.playerRanks);
            if (snap.playerClans != null) playerClans.putAll(snap.playerClans);

            // Limpia "Discord" heredado de historial viejo: no es rango real.
            boolean limpio = playerRanks.values().removeIf(ChatStore::esDiscord);
            limpio |= playerClans.values().removeIf(ChatStore::esDiscord);
            // Marks dirty so the cleaned caches are written back on the next cycle.
            if (limpio) dirty = true;

            // Correccion unica: este jugador es colider
            if ("miembro".equalsIgnoreCase(playerRanks.get("jugadorx"))) {
                // Does not set dirty, so this change reaches disk only with the next save
                // triggered by something else.
                playerRanks.put("jugadorx", "colider");
            }

            long cutoff = System.currentTimeMillis() - RETENTION_MS;

            if (snap.whispers != null) {
                for (java.util.Map.Entry<String, List<StoredMessage>> e : snap.whispers.entrySet()) {
                    // The stored key is the display name; the map key is lowercased to match
                    // addWhisper. Whisper messages are rebuilt without rank or clan.
                    WhisperConversation convo = new WhisperConversation(e.getKey());
                    for (StoredMessage m : e.getValue()) {
                        // Descarta mensajes de hace mas de 3 dias.
                        if (m.timestamp >= cutoff) {
                            convo.add(new ChatMessage(m.sender, m.content, m.fromMe, m.timestamp));
                        }
                    }
                    if (!convo.getMessages().isEmpty()) {
                        whispers.put(e.getKey().toLowerCase(), convo);
                    }
                }
            }
            // Caches were restored above, so the lookups below see them.
            if (snap.clan != null) {
                for (StoredMessage m : snap.clan) {
                    if (m.timestamp < cutoff) continue;
                    // El nick "Col" no es un jugador real: descarta cualquier
                    // mensaje guardado con ese remitente.
                    if ("Col".equalsIgnoreCase(m.sender)) continue;
                    // Re-resuelve el clan con el cache actual (nombre->clan); el
                    // guardado puede estar incompleto. Si tampoco lo conoce, asume meltevia.
                    String clan = (m.clan != null) ? m.clan : getPlayerClan(m.sender);
                    if (clan == null) clan = "meltevia";
                    // A stored rank is kept unless null, in which case the cache fills it; one
                    // fixed sender always gets its rank rewritten.
                    String rank = m.rank;
                    // Este jugador es colider (prioridad: siempre se reescribe su rango)
                    if ("jugadorx".equalsIgnoreCase(m.sender)) {
                        rank = "colider";
                    } else if (rank == null) {
                        rank = getPlayerRank(m.sender);
                    }
                    // Loaded messages never count as unread; the 500 cap is applied on the next
                    // addClan.
                    clanMessages.add(new ChatMessage(m.sender, m.content, m.fromMe, m.timestamp, rank, clan));
                }
            }
            if (snap.externalClan != null) {
                for (StoredMessage m : snap.externalClan) {
                    if (m.timestamp >= cutoff) {
                        String clan = (m.clan != null) ? m.clan : getPlayerClan(m.sender);
                        if (clan == null) clan = "meltevia";
                        String rank = m.rank;
                        // Un rango "Discord" guardado se deja tal cual
                        if (!"Discord".equalsIgnoreCase(rank)) {
                            // Este jugador es colider (prioridad)
                            if ("jugadorx".equalsIgnoreCase(m.sender)) {
                                rank = "colider";
                            } else if (rank == null) {
                                rank = getPlayerRank(m.sender);
                            }
                        }
                        // Added in file order without sorting; files written by save() already
                        // hold the sorted order.
                        externalClanMessages.add(new ChatMessage(m.sender, m.content, m.fromMe, m.timestamp, rank, clan));
                    }
                }
            }
            // Names from the file skip the checks addClanMember applies.
            if (snap.clanMembers != null) clanMembers.addAll(snap.clanMembers);
            // Nota: los contadores de no leidos NO se restauran -> siempre inician en 0.
        } catch (Throwable ex) {
            System.err.println("[ChatWindows] No se pudo cargar el historial: " + ex.getMessage());
        }
    }

    /* ---- Estructuras de serializacion ---- */

    private static final class Snapshot {
        Map<String, List<StoredMessage>> whispers = new LinkedHashMap<>();
        List<StoredMessage> clan = new ArrayList<>();
        List<StoredMessage> externalClan = new ArrayList<>();
        List<String> clanMembers = new ArrayList<>();
        Map<String, String> playerRanks = new LinkedHashMap<>();
        Map<String, String> playerClans = new LinkedHashMap<>();
    }

    private static final class StoredMessage {
        String sender;
        String content;
        boolean fromMe;
        long timestamp;
        String rank;
        String clan;

        /**
         * Gson can build instances through this constructor before filling the fields.
         */
        StoredMessage() {}

        StoredMessage(ChatMessage m) {
            this.sender = m.sender;
            this.content = m.content;
            this.fromMe = m.fromMe;
            this.timestamp = m.timestamp;
            this.rank = m.rank;
            this.clan = m.clan;
        }
    }
}
