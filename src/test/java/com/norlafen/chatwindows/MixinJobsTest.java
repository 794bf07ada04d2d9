package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mixins, applied by the host as the classes load, seen in the frames drawn. */
class MixinJobsTest {
    private Game game;

    @AfterEach
    void stop() {
        if (game != null) game.close();
    }

    @Test
    void chatWindowHasNeonColoursAndCityBackground() throws Exception {
        game = Game.start(true).key(75);
        assertEquals(0x00A8FF, game.pixel(116, 240), "neon border instead of 0x162C48");
        int background = game.pixel(20, 20);
        int red = background >> 16 & 0xFF, blue = background & 0xFF;
        // The grey placeholder texture under the 0x42000818 tint, not the default dark veil.
        assertTrue(red > 85 && red < 105 && blue > red, Integer.toHexString(background));
    }

    @Test
    void homesMenuGetsAVeilOthersDoNot() throws Exception {
        game = Game.start(true).send("/menu Cofre");
        assertEquals(0xC6C6C6, game.pixel(345, 300));
        game.send("/menu Tus Hogares");
        assertNotEquals(0xC6C6C6, game.pixel(345, 300));
        assertEquals(game.pixel(345, 300), game.pixel(500, 310));
    }
}
