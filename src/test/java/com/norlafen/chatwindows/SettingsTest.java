/*
 * Calls Settings in the test's own class loader against config/chatwindows-settings.json, starting
 * with no file. It checks what load, the setters and the getters do with defaults, out-of-range
 * values, an unknown type and a broken file.
 */
package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Settings' defaults, clamping, type fallback and a file that cannot be read. */
class SettingsTest {
    private static final Path FILE = Path.of("config/chatwindows-settings.json");

    @Test
    void defaultsClampingAndABadFile() throws Exception {
        Game.deleteConfig();
        Settings.load();
        assertTrue(Settings.enabled(Settings.CLAN) && Settings.soundEnabled(Settings.TP));
        assertFalse(Settings.hideClanInChat() || Settings.discordStatus());
        assertEquals(0.15F, Settings.posY(Settings.CLAN));

        // 1.3 is clamped to 1 and -0.2 to 0, in memory only.
        Settings.setPosTransient(Settings.TP, 1.3F, -0.2F);
        assertEquals(1F, Settings.posX(Settings.TP));
        assertEquals(0F, Settings.posY(Settings.TP));
        assertFalse(Files.exists(FILE), "a drag alone is not saved");

        // Type 7 falls back to the whisper type, and this save also writes the TP position that
        // was not yet saved.
        Settings.setEnabled(7, false);
        assertFalse(Settings.enabled(Settings.WHISPER), "an unknown type is the whisper type");
        assertTrue(Files.readString(FILE).contains("\"tpX\": 1.0"));

        Files.writeString(FILE, "{\"whisperEnabled\": tru");
        Settings.load();
        // Neither the broken JSON nor the empty file changes the loaded values.
        Files.writeString(FILE, "");
        Settings.load();
        assertFalse(Settings.enabled(Settings.WHISPER), "a bad or empty file keeps what was loaded");
        // Keys missing from a readable file take their defaults, which enables whisper again.
        Files.writeString(FILE, "{\"tpY\": 0.9}");
        Settings.load();
        assertTrue(Settings.enabled(Settings.WHISPER), "missing keys take the defaults");
        assertEquals(0.9F, Settings.posY(Settings.TP));
    }
}
