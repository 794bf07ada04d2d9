/*
 * Works out whether the player belongs to a clan by reading, through reflection, the text lines of
 * a scoreboard panel exposed by another client mod. Every public query runs refreshDetection,
 * which rescans at most once every two seconds and stores the result in shared static fields. A
 * scan looks for a line with a "clan" label and reads the value after it, or on the next line, as
 * in a clan, explicitly without one, or unknown. A confirmed clan outlasts unknown results for up
 * to five minutes, and reset clears everything so the next query rescans at once.
 */
package com.norlafen.chatwindows;

import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Clan detection based on the Dioses Mon scoreboard panel lines.
 */
public final class ClanGate {

    public enum State { IN_CLAN, NOT_IN_CLAN, UNKNOWN }

    /**
     * Minimum gap between scans; queries inside this window return the cached state unchanged.
     */
    private static final long CHECK_EVERY_MS = 2_000L;
    /**
     * How long an IN_CLAN result is kept while later scans come back UNKNOWN.
     */
    private static final long GRACE_MS = 5 * 60_000L;

    private static volatile State state = State.UNKNOWN;
    private static volatile String clanName = "";
    /**
     * Time of the last scan. Zero, as after reset, makes the next query scan immediately.
     */
    private static long lastCheck;
    private static long lastConfirmed;

    private ClanGate() {}

    /** Refreshes detection but always allows. */
    public static boolean allowed() {
        refreshDetection();
        return true;
    }

    /** Refreshes detection but always reports IN_CLAN. */
    public static State current() {
        refreshDetection();
        return State.IN_CLAN;
    }

    public static State detectedState() {
        refreshDetection();
        return state;
    }

    public static boolean hasClan() {
        return detectedState() == State.IN_CLAN;
    }

    private static void refreshDetection() {
        long now = System.currentTimeMillis();
        // Throttle. With lastCheck at 10,000 ms, a call at 11,500 returns the cached state and a
        // call at 12,000 scans again.
        if (now - lastCheck < CHECK_EVERY_MS) return;
        lastCheck = now;

        Detection detected = compute();

        if (detected.state == State.IN_CLAN) {
            clanName = detected.name == null ? "" : detected.name;
            lastConfirmed = now;
            state = State.IN_CLAN;
            return;
        }

        // Keep the last confirmed in-clan state briefly during temporary UNKNOWN checks.
        if (detected.state == State.UNKNOWN && state == State.IN_CLAN && now - lastConfirmed < GRACE_MS) return;

        // UNKNOWN leaves the stored name as it is. Only an explicit no-clan result clears it.
        if (detected.state == State.NOT_IN_CLAN) clanName = "";
        state = detected.state;
    }

    public static String clanName() { refreshDetection(); return clanName; }

    public static void reset() {
        state = State.UNKNOWN;
        clanName = "";
        lastCheck = 0L;
        lastConfirmed = 0L;
    }

    /**
     * A missing panel, a panel without data and an empty panel all give UNKNOWN, never
     * NOT_IN_CLAN.
     */
    private static Detection compute() {
        List<String> lines = readDiosesMonPanel();
        if (lines == null) return Detection.unknown();
        if (lines.isEmpty()) return Detection.unknown();
        return detect(lines);
    }

    private static Detection detect(List<String> lines) {
        // Null means no pending label. An empty string means the previous line was a bare "Clan"
        // label, so the next non-blank line is tried as the name.
        String waitingClanName = null;

        for (String line : lines) {
            if (line == null || line.isBlank()) continue;
            String clean;
            try {
                clean = MessageParser.stripFormatting(line).trim();
            } catch (Throwable ignored) {
                // Fallback for when the formatter throws: removes section-sign colour and style
                // codes before matching.
                clean = line.replaceAll("(?i)\\u00a7[0-9A-FK-ORX]", "").trim();
            }
            if (clean.isEmpty()) continue;

            String normalized = normalize(clean);
            // The index is found in the normalized text but also used as a position in the clean
            // text.
            int clanPos = findClanLabel(normalized);
            if (clanPos >= 0) {
                String value = extractClanCandidate(clean, normalized, clanPos);
                if (value == null || value.isBlank()) {
                    // Label without a value: the clan name may be on the next line.
                    waitingClanName = "";
                    continue;
                }
                String v = normalize(value);
                // No-clan phrases are matched on the normalized value, and placeholders on the raw
                // value in any case.
                if (isNoClanValue(v) || isPlaceholder(value)) return Detection.notInClan();
                return Detection.inClan(cleanClanName(value));
            }

            if (waitingClanName != null) {
                String value = cleanClanName(clean);
                // A following line that is empty, a no-clan phrase, a placeholder or another known
                // label does not count as a name. The pending state is then dropped and scanning
                // goes on.
                if (!value.isBlank() && !isNoClanValue(normalize(value)) && !isPlaceholder(value) && !looksLikeScoreboardLabel(value)) {
                    return Detection.inClan(value);
                }
                waitingClanName = null;
            }
        }

        // No usable clan label on any line gives UNKNOWN.
        return Detection.unknown();
    }

    private static String extractClanCandidate(String clean, String normalized, int clanPos) {
        // Skips the four letters of "clan". For "Clan: Dragones", clanPos 0 gives afterLabel 4,
        // and ": Dragones" becomes "Dragones" once the leading separators are stripped.
        int afterLabel = Math.min(clean.length(), clanPos + 4);
        String value = clean.substring(afterLabel).trim();
        value = value.replaceFirst("^[\\s:：»>\\-|=()\\[\\]{}]+", "").trim();
        value = value.replaceFirst("[)\\]}>]+$", "").trim();
        if (!value.isBlank()) return value;
        // Null marks a bare label, so detect waits for the next line.
        if (normalized.equals("clan")) return null;
        return value;
    }

    private static String cleanClanName(String value) {
        if (value == null) return "";
        String out = value.trim();
        out = out.replaceFirst("^[\\s:：»>\\-|=()\\[\\]{}]+", "").trim();
        out = out.replaceFirst("[)\\]}>]+$", "").trim();
        return out;
    }

    private static boolean looksLikeScoreboardLabel(String s) {
        String n = normalize(s);
        return n.equals("clan") || n.startsWith("miembros") || n.startsWith("jugadores")
            || n.startsWith("rango") || n.startsWith("dinero") || n.startsWith("pokedolares")
            || n.startsWith("nivel") || n.startsWith("online");
    }

    private static int findClanLabel(String normalized) {
        if (normalized.equals("clan") || normalized.startsWith("clan:") || normalized.startsWith("clan ")
            || normalized.startsWith("clan»") || normalized.startsWith("clan>")) return 0;
        int pos = normalized.indexOf(" clan:");
        // Adds one to skip the leading space, so "mi clan: x" matches at 2 and returns 3, the
        // start of "clan".
        if (pos >= 0) return pos + 1;
        pos = normalized.indexOf(" clan ");
        if (pos >= 0) return pos + 1;
        pos = normalized.indexOf(" clan»");
        if (pos >= 0) return pos + 1;
        pos = normalized.indexOf(" clan>");
        if (pos >= 0) return pos + 1;
        return -1;
    }

    private static boolean isNoClanValue(String value) {
        if (value == null) return true;
        String v = value.trim();
        // Expects already-normalized input, so an accented phrase such as "ningún clan" matches as
        // "ningun clan".
        return v.isEmpty()
            || v.startsWith("sin clan") || v.startsWith("no clan") || v.startsWith("ningun clan")
            || v.startsWith("ninguno") || v.startsWith("none") || v.startsWith("without clan")
            || v.startsWith("no perteneces") || v.startsWith("sin gremio") || v.startsWith("no guild");
    }

    private static boolean isPlaceholder(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        return v.equals("-") || v.equals("--") || v.equals("n/a") || v.equals("na") || v.equals("?");
    }

    private static String normalize(String s) {
        // NFD decomposition followed by removal of combining marks strips accents, so "Clán"
        // becomes "clan".
        return Normalizer.normalize(s, Normalizer.Form.NFD)
            .replaceAll("\\p{M}+", "")
            .toLowerCase(Locale.ROOT)
            .trim();
    }

    private static List<String> readDiosesMonPanel() {
        try {
            Class<?> stateClass = Class.forName("net.diosesmon.client.scoreboard.state.ScoreboardClientState");
            Method hasData = stateClass.getMethod("hasData");
            Object has = hasData.invoke(null);
            // Null here, for a missing class or no data, makes compute report UNKNOWN.
            if (!Boolean.TRUE.equals(has)) return null;
            Method getLines = stateClass.getMethod("getLines");
            Object result = getLines.invoke(null);
            if (!(result instanceof List<?> rawLines)) return null;
            if (rawLines.isEmpty()) return null;
            List<String> out = new ArrayList<>(rawLines.size());
            for (Object line : rawLines) {
                if (line == null) continue;
                try {
                    // Panel entries are read through their getString method when it exists,
                    // otherwise through String.valueOf.
                    Method getString = line.getClass().getMethod("getString");
                    Object value = getString.invoke(line);
                    if (value != null) out.add(String.valueOf(value));
                } catch (Throwable ignored) {
                    out.add(String.valueOf(line));
                }
            }
            return out;
        } catch (Throwable ignored) {
            // Any reflection failure is treated as having no panel, which gives UNKNOWN.
            return null;
        }
    }

    private record Detection(State state, String name) {
        static Detection inClan(String name) { return new Detection(State.IN_CLAN, name); }
        static Detection notInClan() { return new Detection(State.NOT_IN_CLAN, ""); }
        static Detection unknown() { return new Detection(State.UNKNOWN, ""); }
    }
}
