/*
 * Records the latest sender, preview text and timestamp for each of three notification types, then
 * either clears that type's unread state or plays a sound. Readers return null or 0 for a type
 * outside 0..2, and incoming() ignores such types. The sender, preview and time are stored before
 * any screen or settings check.
 */
package com.norlafen.chatwindows;

import com.norlafen.chatwindows.screen.ChatScreen;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * Último sender/preview/hora por tipo de notificación
 * (0 = whispers, 1 = clan, 2 = solicitudes de TP).
 */
public final class Notifications {

    private Notifications() {}

    /**
     * Parallel arrays indexed by notification type, so slot 1 of each describes the same clan
     * message.
     */
    private static final String[] senders = new String[3];
    private static final String[] previews = new String[3];
    private static final long[] times = new long[3];

    public static String sender(int type) { return valid(type) ? senders[type] : null; }

    public static String preview(int type) { return valid(type) ? previews[type] : null; }

    public static long time(int type) { return valid(type) ? times[type] : 0L; }

    /** Registra el ÚLTIMO sender/preview de un mensaje entrante y, si procede, reproduce un sonido. */
    public static void incoming(int type, String sender, String preview) {
        if (!valid(type)) return;
        senders[type] = sender;
        previews[type] = preview;
        times[type] = System.currentTimeMillis();

        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // pestaña visible con ese tipo abierto → se leyó sola, sin ! ni sonido
        if (mc.field_1755 instanceof ChatScreen cs && cs.isShowing(type)) {
            ChatStore.get().clearUnread(type);
            return;
        }
        if (!Settings.enabled(type) || !Settings.soundEnabled(type)) return;
        // Playback is queued through execute; clan uses pitch 1.0, TP 1.3 and whispers 1.4.
        mc.execute(() -> {
            class_3414 sound = switch (type) {
                case Settings.TP -> class_3417.field_14709;
                case Settings.CLAN -> class_3417.field_14622.comp_349();
                default -> class_3417.field_14627;
            };
            float pitch = switch (type) {
                case Settings.CLAN -> 1.0F;
                case Settings.TP -> 1.3F;
                default -> 1.4F;
            };
            mc.method_1483().method_4873(class_1109.method_4758(sound, pitch));
        });
    }

    private static boolean valid(int type) { return type >= 0 && type < 3; }
}
