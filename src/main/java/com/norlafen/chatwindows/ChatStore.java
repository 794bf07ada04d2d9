/*
 * Keeps one shared in-memory store of whisper conversations keyed by lowercased player name, a
 * rolling clan chat log with a rank per sender, known clan members, recent payment lines, and
 * unread counters for whispers and clan. The single instance is built on first use. Its
 * constructor loads the history file, then starts a daemon thread that writes a snapshot every 3
 * seconds when a mutator has set the dirty flag. Mutators and readers lock on the instance, and
 * the list getters return new lists. Messages older than the retention window are dropped both
 * when a snapshot is taken and again on load.
 */
package com.norlafen.chatwindows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Almacena conversaciones de susurros y el registro del chat de clan. */
public final class ChatStore {
    /**
     * Keyed by lowercased name so lookups ignore case, while each conversation keeps the name as
     * first given.
     */
    private final Map<String, WhisperConversation> whispers = new LinkedHashMap<>();
    /**
     * Capped at 500 entries by addClan, oldest removed first.
     */
    private final List<ChatMessage> clanMessages = new ArrayList<>();
    // miembros del clan conocidos
    private final Set<String> clanMembers = new LinkedHashSet<>();
    // rango por jugador del clan
    private final Map<String, String> clanRanks = new LinkedHashMap<>();
    /**
     * Capped at 100 lines; not part of the snapshot, so it starts empty after a restart.
     */
    private final List<String> payments = new ArrayList<>();
    /**
     * Neither counter is persisted, so both start at zero each run.
     */
    private int unreadWhispers = 0;
    private int unreadClan = 0;

    // persistencia: retencion de 3 dias
    private static final long RETENTION_MS = 3L * 24 * 60 * 60 * 1000;
    /**
     * Relative path, resolved against the process working directory.
     */
    private static final File HISTORY_FILE = new File("config/chatwindows-history.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Must stay after HISTORY_FILE and GSON: static fields initialize in order, and the
     * constructor's load() and the saver need both to be non-null.
     */
    private static final ChatStore INSTANCE = new ChatStore();
    /**
     * Volatile so the saver thread sees flags set by mutators on other threads.
     */
    private volatile boolean dirty = false;

    private ChatStore() {
        // Loading happens before the saver starts, so the first save cannot overwrite the file
        // with an empty store.
        load();
        startSaver();
    }

    public static ChatStore get() {
        return INSTANCE;
    }

    /**
     * Registra un susurro.
     * Si el jugador no tiene conversacion previa, se crea una nueva.
     */
    public synchronized void addWhisper(String playerName, String content, boolean fromMe) {
        if (playerName == null || playerName.isBlank() || content == null || content.isBlank()) return;
        String key = playerName.toLowerCase();
        WhisperConversation convo = whispers.get(key);
        if (convo == null) {
            convo = new WhisperConversation(playerName);
            whispers.put(key, convo);
        }
        String cleanContent = content.trim();
        // evita duplicados rapidos
        List<ChatMessage> existing = convo.getMessages();
        // Drops a message whose direction and trimmed text match the last one within 3000 ms; e.g.
        // the same incoming line at t and t+2000 ms is stored once, at t+3000 ms twice.
        if (!existing.isEmpty()) {
            ChatMessage last = existing.get(existing.size() - 1);
            if (last.fromMe == fromMe && last.content.equals(cleanContent)
                    && System.currentTimeMillis() - last.timestamp < 3000) {
                return;
            }
        }
        // Los susurros enviados se etiquetan con "Yo"
        String senderLabel = fromMe ? "Yo" : playerName;
        convo.add(new ChatMessage(senderLabel, cleanContent, fromMe));
        // Only incoming whispers count as unread.
        if (!fromMe) unreadWhispers++;

        dirty = true;
    }

    public synchronized List<WhisperConversation> getConversations() {
        List<WhisperConversation> list = new ArrayList<>(whispers.values());
        // Newest activity first, so the most recently active conversation is at index 0.
        list.sort(Comparator.comparingLong(WhisperConversation::getLastActivity).reversed());
        return list;
    }

    public synchronized WhisperConversation getConversation(String playerName) {
        return playerName == null ? null : whispers.get(playerName.toLowerCase());
    }

    public synchronized void ensureConversation(String playerName) {
        if (playerName == null || playerName.isBlank()) return;
        // Does not set dirty, and an empty conversation is skipped by snapshot(), so it lives only
        // until restart.
        whispers.computeIfAbsent(playerName.toLowerCase(), k -> new WhisperConversation(playerName));
    }

    public synchronized void removeConversation(String playerName) {
        if (playerName == null) return;
        if (whispers.remove(playerName.toLowerCase()) != null) dirty = true;
    }

    public synchronized void addClan(String senderLabel, String content, boolean fromMe, String rank) {
        if (content == null || content.isBlank()) return;
        // A null sender becomes "?", which is excluded from rank recording below.
        String sender = senderLabel == null ? "?" : senderLabel;
        String cleanContent = content.trim();
        // guarda el rango si lo capturamos del chat
        if (rank != null && !rank.isBlank() && !sender.equals("?")) {
            clanRanks.put(sender.toLowerCase(), rank);
        }
        if (!clanMessages.isEmpty()) {
            ChatMessage last = clanMessages.get(clanMessages.size() - 1);
            // Unlike whispers, the clan duplicate check also compares the sender, ignoring case.
            if (last.fromMe == fromMe && last.sender.equalsIgnoreCase(sender)
                    && last.content.equals(cleanContent)
                    && System.currentTimeMillis() - last.timestamp < 3000) {
                return;
            }
        }
        // si vino sin rango, usa el guardado
        String effectiveRank = (rank != null && !rank.isBlank()) ? rank : clanRanks.get(sender.toLowerCase());
        clanMessages.add(new ChatMessage(sender, cleanContent, fromMe, System.currentTimeMillis(), effectiveRank));
        while (clanMessages.size() > 500) {
            clanMessages.remove(0);
        }
        if (!fromMe) unreadClan++;
        dirty = true;
    }

    public synchronized List<ChatMessage> getClanMessages() {
        return new ArrayList<>(clanMessages);
    }

    public synchronized int getClanMessageCount() {
        return clanMessages.size();
    }

    public synchronized long getLastClanMessageTimestamp() {
        // Long.MIN_VALUE when empty, so any real timestamp compares greater.
        return clanMessages.isEmpty() ? Long.MIN_VALUE : clanMessages.get(clanMessages.size() - 1).timestamp;
    }

    public synchronized void addClanMember(String name) {
        if (name == null) return;
        String n = name.trim();
        // Accepts only 3 to 16 letters, digits or underscores, and rejects the placeholder
        // "Desconocido".
        if (!n.matches("[A-Za-z0-9_]{3,16}") || n.equalsIgnoreCase("Desconocido")) return;
        // The set is case-sensitive, so this loop keeps one entry per name regardless of case.
        for (String m : clanMembers) {
            if (m.equalsIgnoreCase(n)) return;
        }
        clanMembers.add(n);
        dirty = true;
    }

    public synchronized List<String> getClanMembers() {
        return new ArrayList<>(clanMembers);
    }

    /** Rango conocido de un miembro, o null si no se sabe. */
    public synchronized String getClanRank(String name) {
        if (name == null) return null;
        return clanRanks.get(name.toLowerCase());
    }

    public synchronized void addPayment(String line) {
        if (line == null || line.isBlank()) return;
        String clean = line.trim();
        // Only an exact repeat of the last line is suppressed; "a","b","a" keeps all three.
        if (payments.isEmpty() || !payments.get(payments.size() - 1).equals(clean)) {
            payments.add(clean);
            while (payments.size() > 100) payments.remove(0);
            dirty = true;
        }
    }

    public synchronized List<String> getPayments() {
        return new ArrayList<>(payments);
    }

    public int getUnreadWhispers() {
        return unreadWhispers;
    }

    public int getUnreadClan() {
        return unreadClan;
    }

    public void clearWhisperUnread() {
        unreadWhispers = 0;
    }

    public void clearClanUnread() {
        unreadClan = 0;
    }

    /** 0 = MD, 1 = clan, 2 = peticiones TP */
    public int getUnread(int type) {
        // TP delegates to TpRequests, CLAN returns the clan counter, and any other value falls
        // back to the whisper counter.
        return type == Settings.TP ? TpRequests.count() : (type == Settings.CLAN ? unreadClan : unreadWhispers);
    }

    public void clearUnread(int type) {
        // Same type mapping as getUnread: any unrecognized type clears the whisper counter.
        if (type == Settings.TP) TpRequests.markSeen();
        else if (type == Settings.CLAN) unreadClan = 0;
        else unreadWhispers = 0;
    }

    // persistencia

    private void startSaver() {
        // Polls every 3 seconds; an interrupt ends the thread, and as a daemon it never keeps the
        // JVM alive.
        Thread t = new Thread(() -> {
            while (true) {
                try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
                if (dirty) {
                    // Cleared before saving, so a change made during the write sets it again and
                    // triggers another save next cycle.
                    dirty = false;
                    save();
                }
            }
        }, "ChatWindows-HistorySaver");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Runs under the lock so the collections are copied consistently; ranks are not stored and are
     * rebuilt from clan messages on load.
     */
    private synchronized Snapshot snapshot() {
        // RETENTION_MS is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, so anything older than 72
        // hours is left out.
        long cutoff = System.currentTimeMillis() - RETENTION_MS;
        Snapshot snap = new Snapshot();
        for (WhisperConversation c : whispers.values()) {
            ArrayList<StoredMessage> list = new ArrayList<>();
            for (ChatMessage m : c.getMessages()) {
                if (m.timestamp >= cutoff) list.add(new StoredMessage(m));
            }
            // Conversations with no message inside the window are left out of the file entirely.
            if (!list.isEmpty()) snap.whispers.put(c.getPlayerName(), list);
        }
        for (ChatMessage m : clanMessages) {
            if (m.timestamp >= cutoff) snap.clan.add(new StoredMessage(m));
        }
        snap.clanMembers = new ArrayList<>(clanMembers);
        return snap;
    }

    /**
     * Not synchronized: only snapshot() takes the lock, so file I/O runs without blocking chat
     * handling.
     */
    private void save() {
        try {
            Snapshot snap = snapshot();
            File parent = HISTORY_FILE.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (FileWriter w = new FileWriter(HISTORY_FILE)) {
                GSON.toJson(snap, w);
            }
        } catch (Throwable t) {
            System.err.println("[ChatWindows] No se pudo guardar el historial: " + t.getMessage());
            // Re-marking dirty makes the saver retry after its next 3-second sleep.
            dirty = true;
        }
    }

    /**
     * Any read or parse failure is logged and leaves the store with whatever was added before the
     * error.
     */
    private synchronized void load() {
        try {
            if (!HISTORY_FILE.exists()) return;
            try (FileReader r = new FileReader(HISTORY_FILE)) {
                TypeToken<Snapshot> type = new TypeToken<>() {
                };
                Snapshot snap = GSON.fromJson(r, type);
                if (snap == null) return;
                long cutoff = System.currentTimeMillis() - RETENTION_MS;
                if (snap.whispers != null) {
                    for (Map.Entry<String, List<StoredMessage>> e : snap.whispers.entrySet()) {
                        WhisperConversation convo = new WhisperConversation(e.getKey());
                        for (StoredMessage m : e.getValue()) {
                            if (m.timestamp >= cutoff) {
                                // Whisper messages are rebuilt without a rank.
                                convo.add(new ChatMessage(m.sender, m.content, m.fromMe, m.timestamp));
                            }
                        }
                        if (!convo.getMessages().isEmpty()) {
                            // Lowercased to match the key format used by addWhisper and
                            // getConversation.
                            whispers.put(e.getKey().toLowerCase(), convo);
                        }
                    }
                }
                if (snap.clan != null) {
                    for (StoredMessage m : snap.clan) {
                        if (m.timestamp >= cutoff) {
                            clanMessages.add(new ChatMessage(m.sender, m.content, m.fromMe, m.timestamp, m.rank));
                            // reconstruye el mapa de rangos desde el historial
                            if (m.rank != null && m.sender != null) {
                                clanRanks.put(m.sender.toLowerCase(), m.rank);
                            }
                        }
                    }
                }
                // Members from the file skip the name validation and case-insensitive duplicate
                // check of addClanMember.
                if (snap.clanMembers != null) clanMembers.addAll(snap.clanMembers);
            }
        } catch (Throwable t) {
            System.err.println("[ChatWindows] No se pudo cargar el historial: " + t.getMessage());
        }
    }

    /**
     * Serialized form of the file: whispers by player name, the clan log, and the member list.
     */
    private static final class Snapshot {
        Map<String, List<StoredMessage>> whispers = new LinkedHashMap<>();

        List<StoredMessage> clan = new ArrayList<>();
        List<String> clanMembers = new ArrayList<>();
    }

    /**
     * Flat copy of a message's fields so Gson can write and read it directly.
     */
    private static final class StoredMessage {
        String sender;

        String content;
        boolean fromMe;
        long timestamp;
        String rank;

        StoredMessage() {
        }

        StoredMessage(ChatMessage m) {
            this.sender = m.sender;

            this.content = m.content;
            this.fromMe = m.fromMe;
            this.timestamp = m.timestamp;
            this.rank = m.rank;
        }
    }
}
