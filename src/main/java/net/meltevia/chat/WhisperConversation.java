/*
 * Keeps one whisper conversation's messages in arrival order, dropping the oldest once there are
 * more than 500, and tracks the time of the newest message as the conversation's last activity.
 */
package net.meltevia.chat;

import java.util.ArrayList;
import java.util.List;

/** Una conversación con una persona. */
public final class WhisperConversation {

    private final String playerName;
    private final List<ChatMessage> messages = new ArrayList<>();
    private long lastActivity;

    public WhisperConversation(String playerName) {
        this.playerName = playerName;
        this.lastActivity = System.currentTimeMillis();
    }

    public String getPlayerName() {
        return playerName;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void add(ChatMessage message) {
        messages.add(message);
        // Last activity takes the message's own timestamp, not the clock, so the constructor's
        // clock reading only holds until the first message.
        lastActivity = message.timestamp;
        // Como mucho 500 mensajes: se tiran los más viejos.
        while (messages.size() > 500) messages.remove(0);
    }
}
