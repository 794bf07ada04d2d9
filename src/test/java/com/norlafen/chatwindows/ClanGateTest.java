/*
 * Tests ClanGate against the scoreboard lines it reads. It checks which lines give IN_CLAN,
 * NOT_IN_CLAN or UNKNOWN, and which clan name is extracted. It also checks that a known clan
 * survives an empty panel but not a no-clan line, and that results are cached between checks.
 * ClanGate keeps static state, so reset() runs before each test.
 */
package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import net.diosesmon.client.scoreboard.state.ScoreboardClientState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Clan detection from the scoreboard panel's lines, its 2 s cache and its grace period. */
class ClanGateTest {
    @BeforeEach
    void reset() {
        ClanGate.reset();
    }

    /** Sets the panel's lines and lets the next call detect again, as once the 2 s have passed. */
    private static ClanGate.State detect(String... lines) throws Exception {
        ScoreboardClientState.setLines(List.of(lines));
        // Zeroes the static lastCheck so detectedState reads the new lines instead of returning
        // the cached result.
        Field lastCheck = ClanGate.class.getDeclaredField("lastCheck");
        lastCheck.setAccessible(true);
        lastCheck.setLong(null, 0L);
        return ClanGate.detectedState();
    }

    @Test
    void panelLinesGiveStateAndName() throws Exception {
        // The name follows "Clan:" with its § codes removed, and the other lines are ignored.
        assertEquals(ClanGate.State.IN_CLAN, detect("DiosesMon", "§6Clan§7: §fLos Lobos", "Miembros: 4"));
        assertEquals("Los Lobos", ClanGate.clanName());
        assertEquals(ClanGate.State.IN_CLAN, detect("Tu clan: Hermandad"));
        assertEquals("Hermandad", ClanGate.clanName());
        // A bare "Clan:" takes the name from the next line, with its brackets dropped.
        assertEquals(ClanGate.State.IN_CLAN, detect("Clan:", "[Dragones]"));
        assertEquals("Dragones", ClanGate.clanName());
        // A no-clan line gives NOT_IN_CLAN and an empty name.
        assertEquals(ClanGate.State.NOT_IN_CLAN, detect("Clan: Ningún clan"));
        assertEquals("", ClanGate.clanName());
        assertEquals(ClanGate.State.NOT_IN_CLAN, detect("Clan: n/a"));
        // "Clan" without a colon or name, an unrelated line, or no lines at all leaves the state
        // UNKNOWN.
        assertEquals(ClanGate.State.UNKNOWN, detect("Clan", "Miembros: 4"));
        assertEquals(ClanGate.State.UNKNOWN, detect("Dinero: 500"));
        assertEquals(ClanGate.State.UNKNOWN, detect());
    }

    @Test
    void inClanStateOutlastsAMissingPanelButNotANoClanLine() throws Exception {
        detect("Clan: Los Lobos");
        // An empty panel keeps the earlier IN_CLAN state and its name.
        assertEquals(ClanGate.State.IN_CLAN, detect());
        assertEquals("Los Lobos", ClanGate.clanName());
        assertEquals(ClanGate.State.NOT_IN_CLAN, detect("Clan: Sin clan"));
    }

    @Test
    void detectionRunsAtMostEveryTwoSeconds() throws Exception {
        detect("Clan: Los Lobos");
        // lastCheck is not zeroed here, so the cached IN_CLAN is returned despite the new lines,
        // and current() agrees.
        ScoreboardClientState.setLines(List.of("Clan: Sin clan"));
        assertEquals(ClanGate.State.IN_CLAN, ClanGate.detectedState());
        assertEquals(ClanGate.State.IN_CLAN, ClanGate.current());
    }
}
