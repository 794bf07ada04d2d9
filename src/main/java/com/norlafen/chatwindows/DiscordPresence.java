/*
 * Static-only holder whose private constructor blocks instances; it exposes a single start method.
 */
package com.norlafen.chatwindows;

public final class DiscordPresence {
    private DiscordPresence() {
    }

    public static void start() {
        // No hace nada.
    }
}
