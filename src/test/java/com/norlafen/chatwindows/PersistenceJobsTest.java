package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Settings and history, changed in the game and read back after a restart of the host. */
class PersistenceJobsTest {
    /**
     * GLFW key codes, the form Host.key expects.
     */
    private static final int K = 75, ESCAPE = 256;
    private static final Path HISTORY = Path.of("config/chatwindows-history.json");
    private Game game;

    @AfterEach
    void stop() {
        if (game != null) game.close();
    }

    /**
     * Calls a static method of Settings as defined by the running game's loader; the test's own
     * Settings class is a separate copy with separate state.
     */
    private Object settings(String method, Object... args) throws Exception {
        return game.call(game.gameClass("Settings"), method, args);
    }

    @Test
    void settingsScreenChangesSurviveARestart() throws Exception {
        game = Game.start(true).key(K).click(722, 64);
        assertEquals("SettingsScreen", game.screen().getClass().getSimpleName());
        int cx = 427, y = 480 - 166;
        // These clicks produce the four option values checked after the restart.
        game.click(cx - 152 + 103 + 49, y + 10).click(cx - 152 + 2 * 103 + 49, y + 34)
                .click(cx - 152 + 75, y + 58).click(cx + 2 + 75, y + 58);
        // The whisper example box sits at (327, 22); dragged 100 px right and down.
        game.host.press(337, 32);
        game.host.move(437, 132);
        game.host.release(437, 132);
        // Inputs only sit in the queue until this tick runs them; the file already holds the
        // dragged position before the screen is left.
        game.host.tick();
        assertTrue(Files.readString(Path.of("config/chatwindows-settings.json")).contains("\"whisperX\": 0.6529"));
        game.click(cx, y + 106);
        assertEquals("ChatScreen", game.screen().getClass().getSimpleName());

        game.close();
        game = Game.start(false);
        // These values come from the files read by the new game, not from memory.
        assertEquals(List.of(false, false, true, true), List.of(settings("enabled", 1), settings("soundEnabled", 2),
                settings("hideClanInChat"), settings("discordStatus")));
        assertEquals(0.6529f, (float) settings("posX", 0), 0.001f);
        assertEquals(0.2735f, (float) settings("posY", 0), 0.001f);
        // The click at y + 82 puts the whisper position back to 0.5, and that value is saved at
        // once.
        game.key(K).click(722, 64).click(cx, y + 82).key(ESCAPE);
        assertEquals("ChatScreen", game.screen().getClass().getSimpleName());
        assertEquals(0.5f, (float) settings("posX", 0));
        assertTrue(Files.readString(Path.of("config/chatwindows-settings.json")).contains("\"whisperX\": 0.5,"));
    }

    @Test
    void historyIsSavedWithinSecondsAndReadBackWithoutOldMessages() throws Exception {
        Game.deleteConfig();
        Files.createDirectories(HISTORY.getParent());
        // The entries that must be dropped are four days old; Carla's, which must stay, is one day
        // old.
        long now = System.currentTimeMillis(), old = now - 4L * 24 * 60 * 60 * 1000;
        Files.writeString(HISTORY, "{\"whispers\": {"
                + "\"Viejo\": [{\"sender\": \"Viejo\", \"content\": \"antiguo\", \"fromMe\": false, \"timestamp\": " + old + "}],"
                + "\"Carla\": [{\"sender\": \"Carla\", \"content\": \"ayer\", \"fromMe\": false, \"timestamp\": " + (now - 86_400_000L) + "}]},"
                + "\"clan\": [{\"sender\": \"Eva\", \"content\": \"vieja\", \"fromMe\": false, \"timestamp\": " + old + ", \"rank\": \"lider\"}],"
                + "\"clanMembers\": [\"Eva\"]}");
        game = Game.start(false);
        assertNull(game.call(game.store(), "getConversation", "Viejo"));
        // The conversation is found under a lowercase name, so the lookup ignores case.
        assertNotNull(game.call(game.store(), "getConversation", "carla"));
        // The old clan line is dropped, but its sender stays among the clan members, as the last
        // assertion shows.
        assertEquals(0, game.call(game.store(), "getClanMessageCount"));

        game.send("Alex -> me: hola", "Clan Chat » [Miembro] Dani: hey");
        // Polls up to 45 times, 100 ms apart, for the save to appear in the file.
        for (int i = 0; i < 45 && !Files.readString(HISTORY).contains("Dani"); i++) Thread.sleep(100);
        assertTrue(Files.readString(HISTORY).contains("\"hey\""), "saved within about 3 s");

        game.close();
        game = Game.start(false);
        assertEquals(1, ((List<?>) game.call(game.call(game.store(), "getConversation", "Alex"), "getMessages")).size());
        assertEquals("miembro", game.call(game.store(), "getClanRank", "Dani"));
        // Eva from the file comes first, then the new member Dani.
        assertEquals(List.of("Eva", "Dani"), game.call(game.store(), "getClanMembers"));
    }
}
