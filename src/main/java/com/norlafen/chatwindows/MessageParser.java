package com.norlafen.chatwindows;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns one chat line into a whisper, clan message, payment, teleport request or bank deposit. The
 * checks in handle run in a fixed order and the first one that matches wins, so reordering them
 * changes how lines that fit several patterns are classified.
 */
public final class MessageParser {

    private MessageParser() {}

    /**
     * Tokens that handleClanLine skips when looking for the sender. They are compared against the
     * lower-cased token, so entries must be lower case.
     */
    private static final Set<String> CLAN_KEYWORDS = new HashSet<>(Arrays.asList(
            "clan", "chat", "miembro", "leader", "lider", "líder",
            "colider", "colíder", "co-lider", "co-líder", "sublider", "sublíder",
            "oficial", "recluta", "moderador", "fundador", "admin", "vip", "usuario",
            "entrenador", "jugador", "pueblo", "ciudad", "diosesmon", "tesoro",
            "gachapon", "gts", "tienda", "desconocido", "yo",
            "integrantes", "miembros", "online", "offline", "lideres", "colideres"
    ));

    // [DiosesMon] MENSAJE | — De [COL] Alex: …
    private static final Pattern P_HAS_RECIBIDO = Pattern.compile(
            "^\\s*(?:(?:\\[[^\\]]+\\]|\\([^\\)]+\\)|[^A-Za-z0-9_\\s])\\s*)*" +
            "(?:Has\\s+recibido|Recibido|Mensaje\\s+recibido|Mensaje)\\s+.*?de\\s+" +
            "(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*([A-Za-z0-9_]{3,16})\\s*" +
            "[\\u00bb>:=>]+\\s*(.+)$",
            Pattern.CASE_INSENSITIVE
    );

    // [DiosesMon] MENSAJE a Alex: …
    private static final Pattern P_HAS_ENVIADO = Pattern.compile(
            "^\\s*(?:(?:\\[[^\\]]+\\]|\\([^\\)]+\\)|[^A-Za-z0-9_\\s])\\s*)*" +
            "(?:Has\\s+enviado|Enviado|Mensaje\\s+enviado|Mensaje)\\s+.*?(?:a|para)\\s+" +
            "(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*([A-Za-z0-9_]{3,16})\\s*" +
            "[\\u00bb>:=>]+\\s*(.+)$",
            Pattern.CASE_INSENSITIVE
    );

    // MENSAJE | [DiosesMon] De Alex a Bruno: … (sent/received relative to OUR name)
    private static final Pattern P_DIOSESMON_ALT = Pattern.compile(
            "^\\s*(?:(?:\\[[^\\]]+\\]|\\([^\\)]+\\)|[^A-Za-z0-9_\\s])\\s*)?" +
            "MENSAJE\\b.*?\\bDe\\s+(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*([A-Za-z0-9_]{3,16})\\s+a\\s+" +
            "(?:\\[[^\\]]+\\]\\s*)*(?:[^\\sA-Za-z0-9_]+\\s*)*([A-Za-z0-9_]{3,16})\\s*" +
            "[\\u00bb>:\\u25ba\\u25b6=]+\\s*(.+)$",
            Pattern.CASE_INSENSITIVE
    );

    // ── Patrones de WHISPERS ──

    private static final List<Pattern> INCOMING_PATTERNS = Arrays.asList(
            // "Recibido de Alex: hola"  /  "[PokeMundo] Recibido de Alex: hola"
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)*Recibido\\s+de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[DiosesMon] De [COL] Alex: hola"  (titles/units ignored)
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)+De\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Has recibido este mensaje de Alex: hola"
            Pattern.compile("^\\s*Has\\s+recibido\\s+(?:este\\s+|un\\s+)?mensaje\\s+(?:de|a)\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Mensaje recibido de Alex: hola"
            Pattern.compile("^\\s*Mensaje\\s+(?:recibido\\s+)?de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Alex -> me: hola"
            Pattern.compile("^\\s*\\[?(?:\\[[^\\]]+\\]\\s*)?([A-Za-z0-9_]{3,16})\\s*(?:->|=>|\\u00bb|\\u25ba|\\u25b6)\\s*(?:me|yo|you|Yo|Me|mi|t\u00fa|tu)\\]?:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Alex whispers to you: hola"
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)?([A-Za-z0-9_]{3,16})\\s+(?:whispers to you|whispers|te susurra|susurra|te ha dicho|te dice|te ha enviado un mensaje):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[From Alex] hola" / "[De Alex] hola"
            Pattern.compile("^\\s*\\[?(?:From|De):?\\s+(?:\\[[^\\]]+\\]\\s*)?([A-Za-z0-9_]{3,16})\\]?:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[MP] Alex: hola" / "[NUEVO MENSAJE] Alex: hola"
            Pattern.compile("^\\s*\\[(?:MP|PM|MSG|DM|Whisper|Susurro|Privado|NUEVO\\s+MENSAJE)\\]\\s*(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[NUEVO] Alex » hola"
            Pattern.compile("^\\s*\\[(?:NUEVO|NEW|MSG|MP)\\]\\s*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Susurro de Alex: hola"
            Pattern.compile("^\\s*Susurro\\s+de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Mensaje privado de Alex: hola"
            Pattern.compile("^\\s*Mensaje\\s+privado\\s+de\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Alex -> usted: hola"
            Pattern.compile("^\\s*([A-Za-z0-9_]{3,16})\\s*->\\s*(?:usted|ti|ti):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[Privado de Alex]: hola"
            Pattern.compile("^\\s*\\[Privado\\s+de\\s+([A-Za-z0-9_]{3,16})\\]:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "MP de Alex: hola"
            Pattern.compile("^\\s*MP\\s+de\\s+([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "💬 Alex » hola"  /  "(!) Alex > hola"
            Pattern.compile("^\\s*(?:\ud83d\udcac|\\(\\s*!\\s*\\)|\\(\\s*\\?\\s*\\))\\s*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE)
    );

    private static final List<Pattern> OUTGOING_PATTERNS = Arrays.asList(
            // "[PokeMundo] Enviado a Alex: …"  (titles ignored)
            Pattern.compile("^\\s*(?:\\[[^\\]]+\\]\\s*)*Enviado\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Has enviado este mensaje a Alex: hola"
            Pattern.compile("^\\s*Has\\s+enviado\\s+(?:este\\s+|un\\s+)?mensaje\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Mensaje enviado a Alex: hola"
            Pattern.compile("^\\s*Mensaje\\s+enviado\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "me -> Alex: hola" / "yo -> [VIP] Alex: hola"
            Pattern.compile("^\\s*\\[?(?:me|yo|you|Yo|Me|mi|t\u00fa|tu)\\s*(?:->|=>|\\u00bb|\\u25ba|\\u25b6)\\s*(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\]?:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[To Alex] hola" / "[Para Alex] hola"
            Pattern.compile("^\\s*\\[?(?:To|Para):?\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\]?:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "You whisper to Alex: hola" / "Susurras a Alex: hola"
            Pattern.compile("^\\s*(?:You whisper to|Susurras a|Tu susurras a|Susurraste a|Le susurraste a)\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Enviado para Alex: hola"
            Pattern.compile("^\\s*Enviado\\s+para\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Mensaje a Alex: hola"
            Pattern.compile("^\\s*Mensaje\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16})\\s*[\\u00bb>:=>]+\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[MP a Alex]: hola"
            Pattern.compile("^\\s*\\[(?:MP|PM|MSG|DM)\\s+a\\s+([A-Za-z0-9_]{3,16})\\]:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Susurro a Alex: hola"
            Pattern.compile("^\\s*Susurro\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "Mensaje privado a Alex: hola"
            Pattern.compile("^\\s*Mensaje\\s+privado\\s+a\\s+(?:\\[[^\\]]+\\]\\s*)*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "yo -> Alex: hola"
            Pattern.compile("^\\s*(?:yo|me)\\s*->\\s*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "[Privado a Alex]: hola"
            Pattern.compile("^\\s*\\[Privado\\s+a\\s+([A-Za-z0-9_]{3,16})\\]:?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "MP para Alex: hola"
            Pattern.compile("^\\s*MP\\s+para\\s+([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE),
            // "-> Alex: hola"
            Pattern.compile("^\\s*->\\s*([A-Za-z0-9_]{3,16}):?\\s*(.+)$", Pattern.CASE_INSENSITIVE)
    );

    /**
     * Matched with find(), so a deposit can sit anywhere in the line. The name allows 2..16
     * characters, while the whisper patterns require 3..16.
     */
    private static final Pattern BANK_DEPOSIT = Pattern.compile(
            "([A-Za-z0-9_]{2,16})\\s+ha\\s+guardado\\s+\\$?([0-9.,]+)\\s+en\\s+el\\s+banco\\s+del\\s+clan",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matched with matches(), so it must span the whole line. "Has enviado 1,5 pokedólares a
     * Alex." gives amount "1,5" (stored as "1.5") and player "Alex".
     */
    private static final Pattern PAYMENT_SUCCESS = Pattern.compile(
            "(?i)^(?:.*?)(?:has\\s+enviado|enviado|pago\\s+realizado|pago\\s+enviado).*?(\\d+(?:[.,]\\d+)?)\\s*(?:poked[oó]lares|\\$).*?(?:a|para)\\s+([A-Za-z0-9_]{3,16})\\s*[.!]?$");

    // "Alex quiere teletransportarse a ti" / "Alex quiere teletransportarte …"
    private static final Pattern TPA_REQUEST = Pattern.compile(
            "([A-Za-z0-9_]{2,16})\\s+quiere\\s+teletransportar(?:se|te)\\b",
            Pattern.CASE_INSENSITIVE);

    // Dedup recent lines: normalized text → last seen
    private static final Map<String, Long> RECENT = new LinkedHashMap<>();
    /**
     * A line identical to one seen within the last 700 ms counts as a duplicate. RECENT keeps
     * insertion order, which is also time order, because existing keys are never re-put.
     */
    private static final long DEDUP_MS = 700L;

    /** Cheap pre-filter: is this line from the clan chat? */
    public static boolean isClanChatMessage(String text) {
        if (text == null) return false;
        String lower = text.toLowerCase();
        return lower.contains("clan chat") || lower.contains("clanchat");
    }

    /**
     * Parse a chat line. Returns true if the line should be hidden from vanilla chat:
     * only parsed clan lines, and only when Settings.hideClanInChat().
     */
    public static boolean handle(String rawText) {
        if (rawText == null) return false;

        // No servidor autorizado → el mod no parsea ni guarda nada
        if (!ClanGate.allowed()) return false;

        // Formatting is stripped before deduplication, so copies that differ only in colour codes
        // collapse into one line.
        String text = stripFormatting(rawText).trim();
        if (text.isEmpty()) return false;

        // Duplicate suppression (same line often arrives twice)
        if (isDuplicate(text)) return false;

        // Deposits are reported and then left visible. They return before payment, teleport, clan
        // or whisper checks can see the line.
        Matcher bankDeposit = BANK_DEPOSIT.matcher(text);
        if (bankDeposit.find()) {
            PresenceService.reportBankDeposit(bankDeposit.group(1).trim(), bankDeposit.group(2).trim());
            return false; // mostrar igual en el chat normal
        }
        // Pago realizado: "Has enviado X pokedólares a Y." / "Enviado X pokedólares a Y."
        Matcher payment = PAYMENT_SUCCESS.matcher(text);
        // The comma is normalised to a dot only inside the stored text. The line stays in vanilla
        // chat.
        if (payment.matches()) {
            String amount = payment.group(1).replace(',', '.');
            String player = payment.group(2);
            ChatStore.get().addPayment("Pago realizado: " + amount + " PokeDólares a " + player);
            return false; // mantener visible en chat vanilla
        }

        // ── TP request ──
        Matcher tpa = TPA_REQUEST.matcher(text);
        if (tpa.find()) {
            String who = tpa.group(1).trim();
            String local = localName();
            // A request naming our own player is dropped without recording it or notifying. If the
            // local name is unknown, every request is recorded.
            if (local != null && who.equalsIgnoreCase(local)) return false; // nuestra propia solicitud
            TpRequests.add(who);
            // tipo 2: avisos de teletransporte
            Notifications.incoming(Settings.TP, who, "quiere teletransportarse a ti");
            return false; // mantener visible en chat vanilla
        }

        // ── Clan chat (server-gated) ──
        String lower = text.toLowerCase();
        if (lower.contains("clan chat") || lower.contains("clanchat")) {
            // A clan line is hidden only if handleClanLine accepts it and the setting allows
            // hiding. A rejected line still goes through the whisper patterns.
            if (handleClanLine(text)) return Settings.hideClanInChat();
            // else fall through to whisper patterns
        }

        Matcher m;

        // [DiosesMon] MENSAJE: recibido, enviado, o "De X a Y" (comparado con nuestro nombre)
        // "De X a Y" goes first: the two patterns below would also take it, with Y as the player.
        m = P_DIOSESMON_ALT.matcher(text);
        if (m.matches()) {
            String s = m.group(1), r = m.group(2), body = m.group(3);
            String me = localName();
            // Direction comes from our own name. With me = Bruno, "MENSAJE De Alex a Bruno: hola"
            // is incoming from Alex, and "De Bruno a Alex" is outgoing to Alex. If the local name
            // is unknown, the line counts as incoming from the sender.
            boolean out = me != null && s.equalsIgnoreCase(me);
            store(out ? r : s, body, !out);
            return false;
        }
        m = P_HAS_RECIBIDO.matcher(text);
        // Both MENSAJE patterns accept a bare "Mensaje" prefix. Any line that both accept is
        // therefore stored as incoming, because this one is tried first.
        if (m.matches()) {
            store(m.group(1), m.group(2), true);
            return false;
        }
        m = P_HAS_ENVIADO.matcher(text);
        if (m.matches()) {
            store(m.group(1), m.group(2), false);
            return false;
        }

        // ── Incoming whispers ──
        for (Pattern p : INCOMING_PATTERNS) {
            // Tried in list order with matches(), so the whole line must fit and an earlier
            // pattern shadows later ones.
            m = p.matcher(text);
            if (m.matches()) {
                store(m.group(1), m.group(2), true);
                return false;
            }
        }

        // ── Outgoing whispers ──
        for (Pattern p : OUTGOING_PATTERNS) {
            // Reached only when no incoming pattern matched.
            m = p.matcher(text);
            if (m.matches()) {
                store(m.group(1), m.group(2), false);
                return false;
            }
        }

        // Unrecognised lines are always left in vanilla chat.
        return false;
    }

    /**
     * from = true means incoming. ChatStore receives the opposite flag (outgoing), and only
     * incoming whispers raise a type-0 notification. A null player or message is ignored.
     */
    private static void store(String player, String message, boolean from) {
        if (player == null || message == null) return;
        ChatStore.get().addWhisper(player.trim(), message.trim(), !from);
        // tipo 0: whispers
        if (from) Notifications.incoming(Settings.WHISPER, player.trim(), message.trim());
    }

    // ─────────────────────────── Clan parsing ───────────────────────────

    private static boolean handleClanLine(String text) {
        // also catch "ClanChat" compact
        Matcher cc = Pattern.compile("(?i)clan\\s*chat").matcher(text);
        // The body is whatever follows the first "clan chat" (any case, any spacing), or the whole
        // text if there is none.
        String body;
        if (cc.find()) {
            body = text.substring(cc.end());
        } else {
            body = text;
        }
        // strip leading separators
        body = body.replaceFirst("^[^\\p{L}\\p{N}\\[]+", "");

        // extract rank from the first leading [...] tag that names one (rank, country, etc.)
        String rank = null;
        // Worked example: "Clan Chat » [ES] [Líder] Alex: hola" reduces to "[ES] [Líder] Alex:
        // hola". Here "[ES]" gives no rank, "[Líder]" gives "lider", and only the first recognised
        // tag counts.
        Matcher lead = Pattern.compile("^(?:\\[[^\\]]*\\]\\s*)+").matcher(body);
        if (lead.find()) {
            for (Matcher t = Pattern.compile("\\[([^\\]]*)\\]").matcher(lead.group()); t.find(); ) {
                String r = parseRank(t.group(1));
                if (r != null) { rank = r; break; }
            }
        }
        // skip ALL leading [...] tags (ranks, country, /clan, [+11], …)
        body = body.replaceFirst("^(?:\\[[^\\]]*\\]\\s*)+", "").trim();
        // A line that is empty once the tags are removed is not a clan line, so the caller falls
        // through.
        if (body.isEmpty()) return false;

        // find first an acceptable name (2..16 ident chars, not in keyword list)
        Matcher tok = Pattern.compile("[A-Za-z0-9_]{2,16}").matcher(body);
        String sender = null;
        int senderEnd = -1;
        // The sender is the first 2..16 character identifier that is not a keyword. Words such as
        // "clan" or "miembro" placed before the name are skipped.
        while (tok.find()) {
            String candidate = tok.group();
            if (CLAN_KEYWORDS.contains(candidate.toLowerCase())) continue;
            sender = candidate;
            senderEnd = tok.end();
            break;
        }
        if (sender == null) return false;

        // Leading punctuation after the name is dropped, but ¿ and ¡ are kept, so "Alex: ¿hola?"
        // gives "¿hola?".
        String message = body.substring(senderEnd).replaceFirst("^\\s*[^\\p{L}\\p{N}\\s¿¡]*\\s*", "").trim();
        // A name with no text after it is rejected, and the caller tries the whisper patterns.
        if (message.isEmpty()) return false;

        String me = localName();
        // fromMe is false whenever the local name is unknown.
        boolean fromMe = me != null && sender.equalsIgnoreCase(me);
        // The sender is recorded as a clan member even when no rank tag was found.
        ChatStore.get().addClan(sender, message, fromMe, rank);
        // remember the sender as a clan member
        ChatStore.get().addClanMember(fromMe && me != null ? me : sender);
        // tipo 1: clan
        if (!fromMe) Notifications.incoming(Settings.CLAN, sender, message);
        // true tells handle the line was consumed as clan chat.
        return true;
    }

    /**
     * Accents are folded before matching. "colider", "co-lider" and "sublider" all contain
     * "lider", so they must be tested before the plain "lider" check. Unrecognised tags return
     * null.
     */
    private static String parseRank(String tag) {
        if (tag == null) return null;
        String t = tag.toLowerCase()
                .replace("í", "i").replace("é", "e").replace("á", "a").trim();
        if (t.contains("colider")) return "colider";
        if (t.contains("co-lider")) return "colider";
        if (t.contains("sublider")) return "colider";
        if (t.contains("lider")) return "lider";
        if (t.contains("leader")) return "lider";
        if (t.contains("miembro")) return "miembro";
        if (t.contains("member")) return "miembro";
        return null;
    }

    // ─────────────────────────── helpers ───────────────────────────

    private static synchronized boolean isDuplicate(String text) {
        // Synchronized because RECENT is a shared static map. Entries older than DEDUP_MS are
        // pruned before the lookup.
        long now = System.currentTimeMillis();
        // prune old
        RECENT.entrySet().removeIf(e -> now - e.getValue() > DEDUP_MS);
        if (RECENT.containsKey(text)) return true;
        // Past 50 entries the oldest inserted line is evicted, so the map holds at most 51 lines.
        if (RECENT.size() > 50) RECENT.remove(RECENT.keySet().iterator().next());
        RECENT.put(text, now);
        return false;
    }

    private static String localName() {
        // May return null; every caller treats null as "not our player".
        return ClientPlayerName.get();
    }

    /** Strip §codes (including §x hex colors), &codes, invisible characters and repeated spaces. */
    public static String stripFormatting(String in) {
        // A null input yields an empty string.
        if (in == null) return "";
        // §x§h§h§h§h§h§h (hex RGB): quitar entero
        String s = in.replaceAll("(?i)§x(§[0-9A-F]){6}", "");
        // This runs after hex removal because x is not in this class. On its own it would leave
        // the "x" of a §x sequence behind.
        s = s.replaceAll("(?i)§[0-9A-FK-ORZ]", "");
        // &codes are removed as well, so a typed "&a" inside a message disappears.
        s = s.replaceAll("(?i)&[0-9A-FK-ORZ]", "");
        s = s.replace("§", "");
        // quitar caracteres "invisibles" usados como padding/separador
        s = s.replace("\u200b", "").replace("\ufeff", "").replace("\u200c", "").replace("\u200d", "");
        // Only plain spaces are collapsed; tabs and other whitespace are left as they are.
        s = s.replaceAll(" {2,}", " ");
        return s.trim();
    }
}
