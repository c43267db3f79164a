package net.meltevia.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Los /tpa que te han dejado pendientes. Guardamos el nombre y cuándo llegó. No persiste: es algo de esta sesión. */
public final class TpRequests {

    /** Cuánto tiempo se considera viva una petición. */
    public static final long TTL_MS = 30_000;

    public record Request(String player, long remainingMs) {}

    /** Nombre → cuándo llegó, en orden. LinkedHashMap por eso. */
    private static final Map<String, Long> REQUESTS = new LinkedHashMap<>();

    /** Ya se marcaron como vistas. Mientras sea verdad la cifra se queda en 0. */
    private static volatile boolean seen = false;

    private TpRequests() {}

    public static synchronized void add(String player) {
        if (player == null || player.isBlank()) return;
        // Trimming makes " Ana" and "Ana" the same key. Re-adding a player resets its time but
        // keeps its old place in the LinkedHashMap.
        REQUESTS.put(player.trim(), System.currentTimeMillis());
        seen = false;
    }

    /** Quita la petición de ese jugador, sea cual sea el motivo. */
    public static synchronized void remove(String player) {
        // Trimmed like in add, so the same key is found.
        if (player != null) REQUESTS.remove(player.trim());
    }

    /** Copia de las vigentes, primero las que menos tiempo les queda. */
    public static synchronized List<Request> active() {
        prune();
        List<Request> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : REQUESTS.entrySet()) {
            // After the sort, insertion order survives only among ties, because List.sort is
            // stable.
            out.add(new Request(e.getKey(), TTL_MS - (now - e.getValue())));
        }
        out.sort((a, b) -> Long.compare(a.remainingMs(), b.remainingMs()));
        return out;
    }

    /** Cuántas hay pendientes; 0 si ya se marcaron como vistas. */
    public static synchronized int count() {
        prune();
        return seen ? 0 : REQUESTS.size();
    }

    public static synchronized void markSeen() {
        // Hides the count until a new add or until the list empties.
        seen = true;
    }

    private static synchronized void prune() {
        long now = System.currentTimeMillis();
        // Expiry is inclusive: an entry exactly 30 000 ms old is already dropped.
        REQUESTS.entrySet().removeIf(e -> now - e.getValue() >= TTL_MS);
        // Once nothing is left, "seen" resets so the next request is counted again.
        if (REQUESTS.isEmpty()) seen = false;
    }
}
