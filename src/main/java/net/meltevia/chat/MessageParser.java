/*
 * Reads one chat line, strips its color codes and sends it to the first handler that recognizes
 * it. The handlers are tried in this order: clan bank deposits, teleport requests, clan chat
 * lines, then private messages in several received and sent formats. A line is ignored when
 * ClanGate refuses it, or when the same cleaned text was already seen within the last 700 ms,
 * which is tracked in the shared RECENT map. Recognized content goes to ChatStore and to
 * Notifications, with type 0 for whispers, 1 for clan chat and 2 for teleport requests. handle
 * returns true only for a recognized clan line while Settings.hideClanInChat() is on; every other
 * path returns false.
 */
package net.meltevia.chat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;

public final class MessageParser {

    // Palabras clave del chat de clan (rangos, canales, clanes).
    private static final Set<String> CLAN_KEYWORDS = new HashSet<>(Arrays.asList(
            "clan", "chat", "miembro",
            "leader", "lider", "l\u00edder", "colider", "col\u00edder", "co-lider", "co-l\u00edder", "sublider",
            "subl\u00edder", "oficial", "recluta", "moderador", "fundador", "admin", "vip", "usuario", "entrenador",
            "jugador", "pueblo", "ciudad", "diosesmon", "tesoro", "gachapon", "gts", "tienda", "desconocido", "yo",
            "integrantes", "miembros", "online", "offline", "lideres", "colideres", "lobosnocturnos", "lobonocturno",
            "lobos", "meltevia", "blood"));

    // Whispers RECIBIDOS (con color / «Has recibido»):
    //   Has recibido un mensaje de <jugador> » hola
    private static final Pattern P_HAS_RECIBIDO = Pattern.compile(
            "^\\s*(?:(?:\\[[^\\]]+\\]|\\([^\\)]+\\)|[^A-Za-z0-9_\\s])\\s*)*" +
            "(?:Has\\s+recibido|Recibido|Mensaje\\s+recibido|Mensaje)\\s+" +
            ".*?de\\s+(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$",
            Pattern.CASE_INSENSITIVE
    );

    // Whispers ENVIADOS (salida):
    //   Has enviado un mensaje a <jugador> » Hola
    private static final Pattern P_HAS_ENVIADO = Pattern.compile(
            "^\\s*(?:(?:\\[[^\\]]+\\]|\\([^\\)]+\\)|[^A-Za-z0-9_\\s])\\s*)*" +
            "(?:Has\\s+enviado|Enviado|Mensaje\\s+enviado|Mensaje)\\s+" +
            ".*?(?:a|para)\\s+(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$",
            Pattern.CASE_INSENSITIVE
    );

    // Formato "MENSAJE ... De X a Y » contenido"
    private static final Pattern P_DIOSESMON_ALT = Pattern.compile(
            "^\\s*(?:(?:\\[[^\\]]+\\]|\\([^\\)]+\\)|[^A-Za-z0-9_\\s])\\s*)?" +
            "MENSAJE\\b.*?\\bDe\\s+(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*" +
            "([A-Za-z0-9_]{3,16})\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*" +
            "([A-Za-z0-9_]{3,16})\\s*[»>:►▶=]+\\s*(.+)$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Received-message formats, tried in list order with matches(), so the whole line must fit.
     * Group 1 is the sender (3 to 16 letters, digits or underscores) and group 2 is the text. For
     * example, '[MP] Steve: hola' fails the earlier entries, fits the [MP]/[PM] entry and yields
     * Steve and 'hola'.
     */
    private static final java.util.List<Pattern> INCOMING_PATTERNS = java.util.Arrays.asList(
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)*Recibido\\s+de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)+De\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Has\\s+recibido\\s+(?:este\\s+|un\\s+)?mensaje\\s+(?:de|a)\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Mensaje\\s+(?:recibido\\s+)?de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[?(?:\\[[^\\]]+\\]\\s*)?([A-Za-z0-9_]{3,16})\\s*(?:->|=>|»|\\u25ba|\\u25b6)\\s*(?:me|yo|you|Yo|Me|mi|tú|tu)(?:\\]:?|:)\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)?([A-Za-z0-9_]{3,16})\\s+(?:whispers to you|whispers|te susurra|susurra|te ha dicho|te dice|te ha enviado un mensaje):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[?(?:From|De):?\\s+(?:\\[[^\\]]+\\]\\s*)?([A-Za-z0-9_]{3,16})\\]?:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[(?:MP|PM|MSG|DM|Whisper|Susurro|Privado|NUEVO\\s+MENSAJE)\\]\\s*(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[(?:NUEVO|NEW|MSG|MP)\\]\\s*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Susurro\\s+de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Mensaje\\s+privado\\s+de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*([A-Za-z0-9_]{3,16})\\s*->\\s*(?:usted|ti|ti):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[Privado\\s+de\\s+([A-Za-z0-9_]{3,16})\\]:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*MP\\s+de\\s+([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*(?:\ud83d\udcac|\\(\\s*!\\s*\\)|\\(\\s*\\?\\s*\\))\\s*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE)
    );

    /**
     * Sent-message formats, tried only after every incoming pattern failed, so a line that fits
     * both lists counts as received; group 1 is the recipient. '-> Steve: hola' fits no incoming
     * entry and reaches the last entry here, which stores 'hola' as sent to Steve.
     */
    private static final java.util.List<Pattern> OUTGOING_PATTERNS = java.util.Arrays.asList(
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)*Enviado\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Has\\s+enviado\\s+(?:este\\s+|un\\s+)?mensaje\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Mensaje\\s+enviado\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[?(?:me|yo|you|Yo|Me|mi|tú|tu)\\s*(?:->|=>|»|\\u25ba|\\u25b6)\\s*(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\]?:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[?(?:To|Para):?\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\]?:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*(?:You whisper to|Susurras a|Tu susurras a|Susurraste a|Le susurraste a)\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Enviado\\s+para\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Mensaje\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[»>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),

            Pattern.compile("^\\s*\\[(?:MP|PM|MSG|DM)\\s+a\\s+([A-Za-z0-9_]{3,16})\\]:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Susurro\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*Mensaje\\s+privado\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*(?:yo|me)\\s*->\\s*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*\\[Privado\\s+a\\s+([A-Za-z0-9_]{3,16})\\]:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*MP\\s+para\\s+([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^\\s*->\\s*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE)
    );

    /**
     * Searched anywhere in the line with find(). Group 2 keeps the amount as written, so '1.500'
     * or '1,500' is passed on as text, and a leading '$' stays outside the group.
     */
    private static final Pattern BANK_DEPOSIT = Pattern.compile(
            "([A-Za-z0-9_]{2,16})\\s+ha\\s+guardado\\s+\\$?([0-9.,]+)\\s+en\\s+el\\s+banco\\s+del\\s+clan",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * Also found anywhere in the line; group 1 is the name before 'quiere teletransportarse' or
     * 'quiere teletransportarte'.
     */
    private static final Pattern TPA_REQUEST = Pattern.compile(
            "([A-Za-z0-9_]{2,16})\\s+quiere\\s+teletransportar(?:se|te)\\b",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Maps cleaned line text to the time it was recorded, in insertion order so the oldest key
     * comes first; it is read and changed only inside the synchronized isDuplicate.
     */
    private static final Map<String, Long> RECENT = new LinkedHashMap<>();
    /**
     * A repeat of a line within this many milliseconds of its recorded time is dropped, and the
     * repeat does not refresh that time.
     */
    private static final long DEDUP_MS = 700;

    private MessageParser() {}

    /**
     * Each branch returns at its first match, so the order of checks decides the outcome: a line
     * that contains a deposit phrase is counted only as a deposit, even if it also fits a whisper
     * format.
     */
    public static boolean handle(String rawText) {
        if (rawText == null) return false;
        // With the gate closed nothing is recorded, not even the dedup entry.
        if (!ClanGate.allowed()) return false;

        // Formatting is removed before dedup, so two lines that differ only in color codes count
        // as the same text.
        String text = stripFormatting(rawText).trim();
        if (text.isEmpty()) return false;
        // Dedup runs before every branch, so a repeat within 700 ms is ignored for deposits,
        // teleports, clan lines and whispers alike.
        if (isDuplicate(text)) return false;

        // Depósitos al banco del clan.
        Matcher dep = BANK_DEPOSIT.matcher(text);
        if (dep.find()) {
            PresenceService.reportBankDeposit(dep.group(1).trim(), dep.group(2).trim());
            return false;
        }

        // Peticiones de teletransporte de otros jugadores.
        Matcher tpa = TPA_REQUEST.matcher(text);
        if (tpa.find()) {
            String who = tpa.group(1).trim();
            String local = localName();
            // A request naming the local player is skipped; when the local name cannot be read,
            // the request is still recorded.
            if (local == null || !who.equalsIgnoreCase(local)) {
                TpRequests.add(who);
                Notifications.incoming(2, who, "quiere teletransportarse a ti");
            }
            return false;
        }

        // The lower-cased copy is used only for the substring test; the parsers below get the
        // original text.
        String lower = text.toLowerCase();

        // Flujo clan: leer mensaje + aplicar filtro (toggle).
        if (lower.contains("clan chat") || lower.contains("clanchat")) {
            // If no sender and message are found in the clan line, control falls through to the
            // whisper formats instead of returning.
            if (handleClanLine(text)) {
                return Settings.hideClanInChat();
            }
        }

        // Formato MENSAJE De X a Y
        Matcher alt = P_DIOSESMON_ALT.matcher(text);
        // matches() needs the whole line: 'MENSAJE De Steve a Alex » hola' gives from Steve, to
        // Alex and body 'hola'.
        if (alt.matches()) {
            String from = alt.group(1);
            String to = alt.group(2);
            String body = alt.group(3);
            String local = localName();
            // When the sender is the local player, the line is stored as sent to the recipient;
            // otherwise it is stored as received from the sender. With no local name, every such
            // line counts as received.
            if (local != null && from.equalsIgnoreCase(local)) {
                // Mensaje enviado por mí
                storeWhisper(to, body, false);
            } else {
                // Mensaje recibido
                storeWhisper(from, body, true);
            }
            return false;
        }

        // Whispers recibidos (prioridad)
        Matcher r = P_HAS_RECIBIDO.matcher(text);
        // Checked before P_HAS_ENVIADO because both accept a bare 'Mensaje'; 'Mensaje de Steve »
        // hola' is taken here as received.
        if (r.matches()) {
            storeWhisper(r.group(1), r.group(2), true);
            return false;
        }

        // Whispers enviados (salida)
        Matcher e = P_HAS_ENVIADO.matcher(text);
        // Reached only after the received form failed: 'Mensaje para Steve » hola' has no 'de', so
        // it lands here as sent to Steve.
        if (e.matches()) {
            storeWhisper(e.group(1), e.group(2), false);
            return false;
        }

        // The first pattern that fits wins; later entries are not tried.
        for (Pattern p : INCOMING_PATTERNS) {
            Matcher m = p.matcher(text);
            if (m.matches()) {
                storeWhisper(m.group(1), m.group(2), true);
                return false;
            }
        }

        for (Pattern p : OUTGOING_PATTERNS) {
            Matcher m = p.matcher(text);
            if (m.matches()) {
                storeWhisper(m.group(1), m.group(2), false);
                return false;
            }
        }

        return false;
    }

    /**
     * A null name or null content stores nothing. Both are trimmed, and the third argument to
     * addWhisper is the inverse of incoming. Only received whispers raise a type-0 notification.
     */
    private static void storeWhisper(String name, String content, boolean incoming) {
        if (name == null || content == null) return;
        ChatStore.get().addWhisper(name.trim(), content.trim(), !incoming);
        if (incoming) {
            Notifications.incoming(0, name.trim(), content.trim());
        }
    }

    /** Procesa una línea del chat de clan; devuelve true si se reconoció remitente y mensaje. */
    private static boolean handleClanLine(String text) {
        // Only the text after the first 'clan chat' is parsed. Lines routed from handle contain
        // 'clan chat' or 'clanchat', and both fit clan\s*chat here.
        Matcher cc = Pattern.compile("(?i)clan\\s*chat").matcher(text);
        String body = cc.find() ? text.substring(cc.end()) : text;

        // Nombre seguido de un separador y el mensaje.
        Pattern strict = Pattern.compile(
                "(?<!\\[)\\b([A-Za-z0-9_]{3,16})\\s*([\u23e9\u00bb\u25ba\u25b6\u2192\u279c\u27a4>:=>|\\-]+)\\s*(.+)$");

        // Strict form: a 3–16 character name, a run of arrow, colon, pipe, dash or '>' separators,
        // then the message; the lookbehind skips a name that opens right after '['. For '
        // [Miembro] Steve » hola' the bracketed word is passed over, Steve is the sender and the
        // prefix is ' [Miembro] '.
        Matcher m = strict.matcher(body);
        String sender, message;
        String prefix;

        if (m.find()) {
            sender = m.group(1);
            message = m.group(3).trim();
            prefix = body.substring(0, m.start(1));
        } else {
            // Loose fallback: the first name-like word followed by whitespace, so ' Steve hola'
            // gives Steve and 'hola'; if there is no such word, the line is not treated as a clan
            // message.
            Pattern loose = Pattern.compile("(?<!\\[)\\b([A-Za-z0-9_]{3,16})\\s+(.+)$");
            Matcher m2 = loose.matcher(body);
            if (!m2.find()) return false;
            sender = m2.group(1);
            message = m2.group(2).trim();
            prefix = body.substring(0, m2.start(1));
        }

        if (sender == null || message == null || message.isEmpty()) return false;
        // Quita códigos de color y separadores que queden al inicio del mensaje.
        message = message.replaceAll("^(?:[&§][0-9a-fk-or])*\\s*[\u23e9\u00bb\u25ba\u25b6\u2192\u279c\u27a4»\\->=>→:>|]+\\s*", "").trim();
        if (message.isEmpty()) return false;

        // Rango desde el prefijo previo: [Líder][⏩], [Miembro][⏩]
        String rank = null;
        String clan = null;
        // Each bracketed tag in the prefix is tested for rank and clan, and the first tag that
        // yields a value fixes it, so '[Líder][Miembro]' gives rank lider.
        Matcher bm = Pattern.compile("\\[([^\\]]+)\\]").matcher(prefix);
        while (bm.find()) {
            String tag = bm.group(1).trim();
            if (rank == null) rank = parseRank(tag);
            if (clan == null) clan = parseClanTag(tag);
        }
        // Si no hay corchete de clan explícito, se busca en el resto y por defecto meltevia.
        if (clan == null) clan = parseClanTag(prefix);
        if (clan == null) clan = parseClanTag(text);
        if (clan == null) clan = "meltevia";

        // The rank falls back to the prefix text, then to the rank already stored for this sender,
        // then to a default. The result is written back, so later lines with no rank tag reuse it.
        if (rank == null) rank = parseRank(prefix);
        if (rank == null) rank = ChatStore.get().getPlayerRank(sender);
        // One fixed sender name defaults to colider; any other sender defaults to miembro.
        if (rank == null) {
            // Rango por defecto cuando no se encontró ninguno.
            if ("jugador_ejemplo".equalsIgnoreCase(sender)) rank = "colider";
            else rank = "miembro";
        }
            ChatStore.get().setPlayerRank(sender, rank);
        ChatStore.get().setPlayerClan(sender, clan);

        String local = localName();
        // If the local name is unknown, fromMe is false and the line is treated as someone else's.
        boolean fromMe = local != null && sender.equalsIgnoreCase(local);
        ChatStore.get().addClan(sender, message, fromMe, rank, clan);
        // fromMe already implies a case-insensitive match, so this records the local name's own
        // casing instead of the casing seen in chat.
        ChatStore.get().addClanMember(fromMe && local != null ? local : sender);

        if (!fromMe) {
            Notifications.incoming(1, sender, message);
        }
        return true;
    }

    /** "Lobos Nocturnos", "lobosnocturnos" o "Lobo Nocturno" → "lobosnocturnos"; "meltevia"/"blood" → "meltevia". */
    public static String parseClanTag(String tag) {
        // Lower-cases the tag and drops everything except a–z and 0–9 before matching, so 'Lobo
        // Nocturno' becomes 'lobonocturno' and maps to 'lobosnocturnos'. 'lobos' and 'blood' must
        // equal the whole cleaned text, while the other keys may appear anywhere in it.
        if (tag == null) return null;
        String t = tag.toLowerCase().replaceAll("[^a-z0-9]", "").trim();
        if (t.contains("lobosnocturnos")) return "lobosnocturnos";
        if (t.contains("lobonocturno")) return "lobosnocturnos";
        if (t.equals("lobos")) return "lobosnocturnos";
        if (t.contains("meltevia") || t.equals("blood")) return "meltevia";
        return null;
    }

    /** Líder, Miembro, Colíder… → clave canónica. */
    public static String parseRank(String tag) {
        if (tag == null) return null;
        String t = tag.toLowerCase()
                .replace("\u00ed", "i").replace("\u00e9", "e").replace("\u00e1", "a").trim();
        // The colider checks come before 'lider' because 'colider' contains 'lider': 'Co-Líder'
        // becomes 'co-lider' and returns colider, not lider.
        if (t.contains("colider") || t.contains("co-lider") || t.contains("sublider")) return "colider";
        if (t.contains("lider") || t.contains("leader")) return "lider";
        if (t.contains("miembro") || t.contains("member")) return "miembro";
        return null;
    }

    private static synchronized boolean isDuplicate(String text) {
        long now = System.currentTimeMillis();
        // Stale entries are pruned first. With a line recorded at t=0, a repeat at t=500 is a
        // duplicate, while a repeat at t=800 finds the entry pruned and is stored again.
        RECENT.entrySet().removeIf(en -> now - en.getValue() > DEDUP_MS);
        if (RECENT.containsKey(text)) return true;
        // When more than 50 entries remain, the oldest inserted one is removed before the new put,
        // so the map holds at most 51 entries.
        if (RECENT.size() > 50) {
            String first = RECENT.keySet().iterator().next();
            RECENT.remove(first);
        }
        RECENT.put(text, now);
        return false;
    }

    /**
     * Gives the name that senders are compared with as the local player. A null along the way, or
     * any Throwable, gives null, which callers treat as not the local player.
     */
    private static String localName() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.method_1548() == null) return null;
            return mc.method_1548().method_1676();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static String stripFormatting(String in) {
        // Null input gives an empty string rather than null.
        if (in == null) return "";
        // Colores hex §x§F§F§F§F§F§F
        String s = in.replaceAll("(?i)\u00a7x(\u00a7[0-9A-F]){6}", "");
        // Removes '§' or '&' followed by one code character, matching letters case-insensitively;
        // any '§' left alone is dropped on the next step.
        s = s.replaceAll("(?i)\u00a7[0-9A-FK-ORZ]", "");
        s = s.replaceAll("(?i)&[0-9A-FK-ORZ]", "");
        s = s.replace("\u00a7", "");
        s = s.replace(' ', ' ');
        // Zero-width characters are removed so that names and separators sit directly next to each
        // other for the patterns.
        s = s.replace("\u200b", "").replace("\ufeff", "")
             .replace("\u200c", "").replace("\u200d", "");
        // Removals can leave double spaces; runs of two or more are collapsed into one.
        s = s.replaceAll(" {2,}", " ");
        return s.trim();
    }
}
