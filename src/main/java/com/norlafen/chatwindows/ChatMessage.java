package com.norlafen.chatwindows;

/** Un mensaje genérico (whisper o clan). Los campos son finales y se asignan
 * una sola vez en el constructor. */
public final class ChatMessage {
    /**
     * Own messages always carry "Yo" as sender, so the real recipient is not in this field.
     */
    public final String  sender;     // "Yo" si lo enviaste tú
    public final String  content;
    public final boolean fromMe;
    public final long    timestamp;  // millis epoch (persistido en el historial)
    public final String  rank;       // rango del emisor en el clan (nullable)

    /**
     * Stamps the current time and leaves rank null.
     */
    public ChatMessage(String sender, String content, boolean fromMe) {
        this(sender, content, fromMe, System.currentTimeMillis(), null);
    }

    public ChatMessage(String sender, String content, boolean fromMe, long timestamp) {
        this(sender, content, fromMe, timestamp, null);
    }

    /**
     * The only constructor that sets every field; the others delegate here.
     */
    public ChatMessage(String sender, String content, boolean fromMe, long timestamp, String rank) {
        this.sender = sender; this.content = content; this.fromMe = fromMe; this.timestamp = timestamp; this.rank = rank;
    }
}
