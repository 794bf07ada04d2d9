/*
 * Holds one whisper partner's message history in arrival order and the time of the latest
 * activity, trimming the oldest messages once more than 500 are stored.
 */
package com.norlafen.chatwindows;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Returns the live list, so changes made by callers alter the stored history.
     */
    public List<ChatMessage> getMessages() {
        return messages;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void add(ChatMessage m) {
        messages.add(m);
        // Activity time comes from the message's own timestamp, not the clock.
        lastActivity = m.timestamp;
        // Adding a 501st message removes the one at index 0, keeping the newest 500.
        while (messages.size() > 500) {
            messages.remove(0);
        }
    }
}
