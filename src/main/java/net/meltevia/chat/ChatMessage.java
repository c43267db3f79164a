/*
 * Immutable chat message record holding sender, text, whether the local user sent it, a
 * millisecond timestamp, and optional rank and clan labels; the shorter constructors chain into
 * the full one and fill in defaults.
 */
package net.meltevia.chat;

public final class ChatMessage {
    public final String sender;
    public final String content;
    public final boolean fromMe;
    public final long timestamp;
    public final String rank;
    public final String clan;

    /**
     * Stamps the message with the current wall-clock time in epoch milliseconds and leaves rank
     * and clan null.
     */
    public ChatMessage(String sender, String content, boolean fromMe) {
        this(sender, content, fromMe, System.currentTimeMillis(), null, null);
    }

    public ChatMessage(String sender, String content, boolean fromMe, long timestamp) {
        this(sender, content, fromMe, timestamp, null, null);
    }

    public ChatMessage(String sender, String content, boolean fromMe, long timestamp, String rank) {
        this(sender, content, fromMe, timestamp, rank, null);
    }

    public ChatMessage(String sender, String content, boolean fromMe, long timestamp, String rank, String clan) {
        this.sender = sender;
        this.content = content;
        this.fromMe = fromMe;
        this.timestamp = timestamp;
        this.rank = rank;
        this.clan = clan;
    }
}
