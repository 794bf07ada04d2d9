/*
 * Runs the whole mod through Game. It checks that a scoreboard line sent to the host sets
 * ClanGate's state and clan name, and that PresenceService reports online clan members only while
 * in a clan. gate() and presence() call static methods by name on those classes.
 */
package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Clan detection from the scoreboard panel the server sends, and presence from the tab list. */
class ClanPresenceJobsTest {
    private Game game;

    @AfterEach
    void stop() {
        if (game != null) game.close();
    }

    private Object gate(String method) throws Exception {
        return game.call(game.gameClass("ClanGate"), method);
    }

    private Object presence(String method, Object... args) throws Exception {
        return game.call(game.gameClass("PresenceService"), method, args);
    }

    @Test
    void scoreboardSetsClanStateAndPresenceFollowsTabList() throws Exception {
        game = Game.start(true).send("/tab Alex Carla", "Clan Chat » Alex: hola");
        // Before any scoreboard line the state is UNKNOWN and presence stays inactive.
        assertEquals("UNKNOWN", String.valueOf(gate("detectedState")));
        assertFalse((boolean) presence("isActive"));

        game.send("/scoreboard DiosesMon | Clan: Hermandad Oscura | Miembros: 3");
        // Reset forces detection to read the panel just sent.
        gate("reset");
        assertEquals("IN_CLAN", String.valueOf(gate("detectedState")));
        assertEquals("Hermandad Oscura", gate("clanName"));
        assertTrue((boolean) presence("isActive"));
        // Online names are the tab-list players known from clan chat, plus the player Bruno. Carla
        // is online but never chatted in the clan, and lookups ignore case.
        assertEquals(List.of("Alex", "Bruno"), presence("getOnlineNames"));
        assertTrue((boolean) presence("isOnline", "alex"));
        assertFalse((boolean) presence("isOnline", "Carla"));

        game.send("/scoreboard Clan: Sin clan");
        gate("reset");
        assertEquals("NOT_IN_CLAN", String.valueOf(gate("detectedState")));
        // Leaving the clan empties the online list.
        assertEquals(List.of(), presence("getOnlineNames"));
    }
}
