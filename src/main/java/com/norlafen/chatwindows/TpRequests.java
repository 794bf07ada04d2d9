/*
 * Records pending teleport requests as trimmed player name mapped to arrival time, with all access
 * synchronized on the class. Entries older than TTL_MS are pruned lazily at the start of active,
 * list and count. The seen flag makes count report 0 after markSeen, until add arrives or the map
 * becomes empty. Re-adding a name refreshes its time but keeps its original insertion position.
 */
package com.norlafen.chatwindows;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registro compartido de solicitudes de teletransporte, que caducan tras TTL_MS.
 */
public final class TpRequests {
    public static final long TTL_MS = 30_000L;

    private static final Map<String, Long> REQUESTS = new LinkedHashMap<>();
    private static volatile boolean seen;

    private TpRequests() {}

    public static synchronized void add(String player) {
        if (player == null || player.isBlank()) return;

        REQUESTS.put(player.trim(), System.currentTimeMillis());
        seen = false;
    }

    /**
     * A blank name is not rejected; after trimming it simply matches nothing.
     */
    public static synchronized void remove(String player) {
        if (player == null) return;

        REQUESTS.remove(player.trim());

        if (REQUESTS.isEmpty()) {
            seen = false;
        }
    }

    public static synchronized List<Request> active() {
        prune();

        long now = System.currentTimeMillis();
        List<Request> result = new ArrayList<>();

        for (Map.Entry<String, Long> entry : REQUESTS.entrySet()) {
            // For an entry added 12 000 ms ago, remaining is 30 000 - 12 000 = 18 000. The sort
            // puts the soonest-expiring entries first.
            long remaining = TTL_MS - (now - entry.getValue());
            result.add(new Request(entry.getKey(), remaining));
        }

        result.sort(Comparator.comparingLong(Request::remainingMs));
        return result;
    }

    public static synchronized List<String> list() {
        prune();
        return new ArrayList<>(REQUESTS.keySet());
    }

    public static synchronized int count() {
        prune();
        // While seen is set, the result is 0 even if requests are still pending.
        return seen ? 0 : REQUESTS.size();
    }

    public static synchronized void markSeen() {
        seen = true;
    }

    private static void prune() {
        long now = System.currentTimeMillis();

        // An entry expires exactly when its age reaches TTL_MS, because the test is >=.
        REQUESTS.entrySet().removeIf(entry -> now - entry.getValue() >= TTL_MS);

        if (REQUESTS.isEmpty()) {
            seen = false;
        }
    }

    public record Request(String player, long remainingMs) {}
}
