package com.norlafen.chatwindows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_640;

/**
 * Presencia del clan, local: "activa" = somos del clan + estamos conectados al servidor.
 * La lista de online sale de la lista de jugadores del servidor, filtrada por los miembros
 * del clan conocidos.
 */
public final class PresenceService {

    private PresenceService() {}

    /** true si el mod tiene algo útil que hacer (hay clan + estamos conectados al server). */
    public static boolean isActive() {
        // Active requires both a clan and a current network handler.
        return ClanGate.hasClan() && minecraftConnected();
    }

    /** Jugadores del clan actualmente conectados (de la lista de jugadores). Vacío si no hay clan. */
    public static List<String> getOnlineNames() {
        // Without a clan the list is always empty, even when connected.
        if (!ClanGate.hasClan()) return List.of();
        class_310 mc = class_310.method_1551();
        var nh = mc == null ? null : mc.method_1562();
        if (nh == null) return List.of();

        // Lower-cased with Locale.ROOT so matching does not depend on the default locale, for
        // example the Turkish dotted i.
        Set<String> members = new HashSet<>();
        for (String m : ChatStore.get().getClanMembers()) {
            if (m != null && !m.isBlank()) members.add(m.toLowerCase(Locale.ROOT));
        }
        String me = localPlayerName();
        // Our own player is counted even when not stored as a clan member.
        if (me != null) members.add(me.toLowerCase(Locale.ROOT));

        List<String> out = new ArrayList<>();
        for (class_640 pe : nh.method_2880()) {
            String name = pe.method_2966().getName();
            if (members.contains(name.toLowerCase(Locale.ROOT))) out.add(name);
        }
        // Sorted case-insensitively and returned as an unmodifiable copy.
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return List.copyOf(out);
    }

    public static boolean isOnline(String name) {
        if (name == null || name.isBlank()) return false;
        // Rebuilds the whole online list on every call.
        return getOnlineNames().stream().anyMatch(online -> online.equalsIgnoreCase(name));
    }

    // ── ciclo de vida: sin efecto ──
    public static void start() {}
    /**
     * The lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public static void pokeNow() {}
    public static void leave() {}

    /**
     * Empty body: a deposit line only stops further parsing in handle and stays visible.
     */
    public static void reportBankDeposit(String player, String amount) {}

    public static void reportKill(String player, String target) {}

    // ─────────────────────────── helpers ───────────────────────────

    private static boolean minecraftConnected() {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.method_1562() != null;
    }

    private static String localPlayerName() {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.field_1724 != null ? mc.field_1724.method_7334().getName() : null;
    }
}
