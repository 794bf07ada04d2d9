/*
 * Drives the running mod through Game one player action at a time. Each test checks the effects in
 * the store, the open screen's fields, printed output lines and sampled frame pixels. Every test
 * starts its own Game, mostly with fresh config, and stop() closes it. out() returns only the
 * lines printed since its previous call, so a bare game.out() discards the setup output before the
 * step under test. Mod classes come from the host's loader, so they are reached by name through
 * reflection rather than linked directly.
 */
package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The jobs of the chat window, each run as a player would in the stand-in host. */
class ChatWindowJobsTest {
    /**
     * GLFW key codes: K opens the window (start registers it as the first key binding), plus
     * Escape and Enter.
     */
    private static final int K = 75, ESCAPE = 256, ENTER = 257;
    private Game game;

    @AfterEach
    void stop() {
        // game is null when Game.start threw before assignment.
        if (game != null) game.close();
    }

    private List<?> messages(String player) throws Exception {
        // Throws if the player has no conversation, since getConversation then gives null.
        return (List<?>) game.call(game.call(game.store(), "getConversation", player), "getMessages");
    }

    private Object last(List<?> list) {
        return list.get(list.size() - 1);
    }

    @Test
    void startReadsSettingsAndRegistersKeyAndListeners() throws Exception {
        Game.deleteConfig();
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/chatwindows-settings.json"), "{\"clanEnabled\": false}");
        // start(false) keeps config, so the settings file written just above is read at startup.
        game = Game.start(false);
        // clanEnabled false turns off entry 1 and leaves entry 0 on.
        assertEquals(false, game.call(game.gameClass("Settings"), "enabled", 1));
        assertEquals(true, game.call(game.gameClass("Settings"), "enabled", 0));
        List<?> keys = (List<?>) game.gameClass("net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper").getField("REGISTERED").get(null);
        assertEquals(K, game.call(keys.get(0), "keyCode"));
        for (String event : List.of("client.message.v1.ClientReceiveMessageEvents.ALLOW_GAME",
                "client.message.v1.ClientReceiveMessageEvents.ALLOW_CHAT",
                "client.rendering.v1.HudRenderCallback.EVENT",
                "client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK")) {
            // Splits the path into class and static field. Example:
            // ...ClientTickEvents.END_CLIENT_TICK gives the class ...ClientTickEvents and the
            // field END_CLIENT_TICK.
            int dot = event.lastIndexOf('.');
            Object e = game.gameClass("net.fabricmc.fabric.api." + event.substring(0, dot)).getField(event.substring(dot + 1)).get(null);
            // Exactly one listener each, so start registers every handler once.
            assertEquals(1, ((List<?>) game.call(e, "listeners")).size(), event);
        }
    }

    @Test
    void keyOpensChatWindowOnWhispersAndEscapeClosesIt() throws Exception {
        game = Game.start(true).key(K);
        assertEquals("ChatScreen", game.screen().getClass().getSimpleName());
        // The window opens on tab 0.
        assertEquals(0, game.get(game.screen(), "tab"));
        game.key(ESCAPE);
        assertNull(game.screen());
    }

    @Test
    void incomingWhisperIsStoredCountedToastedAndSounded() throws Exception {
        // Three different incoming formats, each of which must yield its sender and text.
        game = Game.start(true).send("[DiosesMon] De [COL] Alex: hola", "Carla -> me: buenas", "MENSAJE De Dani a Bruno: que tal");
        assertEquals("hola", game.get(last(messages("Alex")), "content"));
        assertEquals("buenas", game.get(last(messages("Carla")), "content"));
        assertEquals("que tal", game.get(last(messages("Dani")), "content"));
        // Unread counter 0 counts all three whispers.
        assertEquals(3, game.call(game.store(), "getUnread", 0));
        assertTrue(game.out().containsAll(List.of("sound field_14627 1.4", "chat Carla -> me: buenas")));
        assertEquals(0x061A2E, game.pixel(320, 60), "toast body");
        // Notification slot 0 holds the latest whisper's sender, Dani.
        assertEquals("Dani", game.call(game.gameClass("Notifications"), "sender", 0));

        // A whisper that arrives with the window open leaves unread at 0 and plays no sound.
        game.key(K).send("Alex -> me: ya lo vi");
        assertEquals(0, game.call(game.store(), "getUnread", 0));
        assertFalse(game.out().stream().anyMatch(l -> l.startsWith("sound")));
    }

    @Test
    void outgoingEchoIsStoredAsYoWithoutToast() throws Exception {
        // Three outgoing echo formats, all stored under the conversation partner with sender "Yo".
        game = Game.start(true).send("Enviado a Alex: hola", "yo -> Carla: adios", "Mensaje a Dani: hey");
        Object echo = last(messages("Alex"));
        assertEquals("Yo", game.get(echo, "sender"));
        assertEquals(true, game.get(echo, "fromMe"));
        assertEquals("adios", game.get(last(messages("Carla")), "content"));
        assertEquals("Yo", game.get(last(messages("Dani")), "sender"));
        // Toast time 0 in slot 0 shows that no toast was raised for echoes.
        assertEquals(0L, game.call(game.gameClass("Notifications"), "time", 0));
        assertEquals(0, game.call(game.store(), "getUnread", 0));
    }

    @Test
    void whisperIsSentToPickedConversationOnly() throws Exception {
        // Typing and Enter with no conversation picked sends no command.
        game = Game.start(true).send("Alex -> me: hola").key(K).type("nadie").key(ENTER);
        assertTrue(game.out().stream().noneMatch(l -> l.startsWith("command")), "nothing picked");
        Object input = game.get(game.screen(), "input");
        game.call(input, "method_1852", "   ");
        // The click at (230, 105) picks Alex, yet whitespace-only input still sends nothing.
        game.click(230, 105).key(ENTER);
        assertTrue(game.out().stream().noneMatch(l -> l.startsWith("command")), "blank");
        game.call(input, "method_1852", "");
        game.type("que tal").clickWidget(game.get(game.screen(), "sendButton"));
        // Only the /msg command is printed, while the text is also stored locally and the input
        // ends up empty.
        assertEquals(List.of("command /msg Alex que tal"), game.out());
        assertEquals("que tal", game.get(last(messages("Alex")), "content"));
        assertEquals("", game.call(input, "method_1882"));
    }

    @Test
    void clanLineIsLoggedRememberedToastedAndShown() throws Exception {
        // The rank "Líder" is stored as "lider", and the sender becomes a remembered clan member.
        game = Game.start(true).send("Clan Chat » [Líder] Alex: hola");
        Object entry = last((List<?>) game.call(game.store(), "getClanMessages"));
        assertEquals("Alex", game.get(entry, "sender"));
        assertEquals("lider", game.get(entry, "rank"));
        assertEquals(List.of("Alex"), game.call(game.store(), "getClanMembers"));
        assertEquals("lider", game.call(game.store(), "getClanRank", "alex"));
        assertEquals(List.of("sound field_14622 1.0", "chat Clan Chat » [Líder] Alex: hola"), game.out());
        assertEquals(0x061A2E, game.pixel(320, 100), "clan toast");

        game.call(game.gameClass("Settings"), "setHideClanInChat", true);
        game.send("/chat Clan Chat » [Miembro] Carla: oculto");
        // With hiding on, the line is no longer echoed to chat, but the sound still plays.
        assertEquals(List.of("sound field_14622 1.0"), game.out());
    }

    @Test
    void clanTabSendsToClanWithOwnRank() throws Exception {
        // Bruno is the name passed to Host.start, so his own clan line supplies the rank "colider"
        // used on the echo of what he sends.
        game = Game.start(true).send("Clan Chat » [Colíder] Bruno: soy yo").key(K).clickTab(1).type("hola clan").key(ENTER);
        assertEquals(List.of("chat Clan Chat » [Colíder] Bruno: soy yo", "command /clan chat hola clan"), game.out());
        Object echo = last((List<?>) game.call(game.store(), "getClanMessages"));
        assertEquals("Bruno", game.get(echo, "sender"));
        assertEquals("colider", game.get(echo, "rank"));
    }

    @Test
    void clickingClanMemberOpensTheirWhisper() throws Exception {
        // Clicking a clan member row switches to tab 0 with that member selected. Eva is skipped
        // because she is not in the /tab list.
        game = Game.start(true).send("/tab Alex Carla Dani", "Clan Chat » Carla: hola", "Clan Chat » Alex: hey", "Clan Chat » Eva: ausente")
                .key(K).clickTab(1);
        // Rows: Bruno (own), Alex, Carla; Eva is not in the tab list.
        game.click(160, 99 + 30 + 2 * 14 + 5);
        assertEquals(0, game.get(game.screen(), "tab"));
        assertEquals("Carla", game.get(game.screen(), "selected"));
    }

    @Test
    void teleportRequestListsAcceptsAndIgnoresOwnName() throws Exception {
        // Bruno's request is ignored because it carries the player's own name.
        game = Game.start(true).send("Alex quiere teletransportarse a ti", "Bruno quiere teletransportarse a ti");
        assertEquals(List.of("Alex"), game.call(game.gameClass("TpRequests"), "list"));
        assertEquals(1, game.call(game.store(), "getUnread", 2));
        assertTrue(game.out().contains("sound field_14709 1.3"));
        assertEquals(0x061A2E, game.pixel(320, 150), "tp toast");

        // A frame is needed so the screen fills tpAcceptRects, and viewing tab 2 clears its unread
        // count.
        game.key(K).clickTab(2).host.frame();
        assertEquals(0, game.call(game.store(), "getUnread", 2));
        int[] accept = ((List<int[]>) game.get(game.screen(), "tpAcceptRects")).get(0);
        // Clicks 5 px inside the first accept rectangle.
        game.click(accept[0] + 5, accept[1] + 5);
        assertEquals(List.of("command /tpaccept Alex"), game.out());
        assertEquals(List.of(), game.call(game.gameClass("TpRequests"), "list"));
    }

    @Test
    void whisperRowButtonsPayTeleportAndRemove() throws Exception {
        game = Game.start(true).send("Alex -> me: hola", "Carla -> me: hola").key(K);
        // Discards the earlier output.
        game.out();
        // Rows newest first: Carla, Alex.
        game.click(125 + 20, 99 + 12 + 4);
        assertEquals(List.of("command /tpa Alex"), game.out());
        // The first click selects Carla. Local x 36 on row 0 is then the X button, so her
        // conversation is removed and the matching selection cleared.
        game.click(230, 104).click(125 + 36, 99 + 4);
        assertNull(game.call(game.store(), "getConversation", "Carla"));
        assertNull(game.get(game.screen(), "selected"));
        // Local x 5 on row 1 is D, which switches to tab 5 and puts Alex into paymentPlayer.
        game.click(125 + 5, 99 + 12 + 4);
        assertEquals(5, game.get(game.screen(), "tab"));
        assertEquals("Alex", game.call(game.get(game.screen(), "paymentPlayer"), "method_1882"));
    }

    @Test
    void armedTeleportIconSendsAndKeepsConversation() throws Exception {
        game = Game.start(true).send("Alex -> me: hola").key(K);
        game.out();
        // Hovering plus a tick starts the arming, so an immediate click sends nothing and the same
        // click after 600 ms sends.
        game.host.move(289, 105);
        game.host.tick();
        game.click(289, 105);
        assertEquals(List.of(), game.out(), "not armed yet");
        Thread.sleep(600);
        game.click(289, 105);
        assertEquals(List.of("command /tpa Alex"), game.out());
        // The teleport request is not logged as a whisper, so Alex still has one message.
        assertEquals(1, messages("Alex").size());
    }

    @Test
    void homesTabsCloseAndSendCommands() throws Exception {
        // Tabs 3 and 4 each close the window and send their command instead of showing a page.
        game = Game.start(true).key(K).clickTab(3);
        assertNull(game.screen());
        game.key(K).clickTab(4);
        assertNull(game.screen());
        assertEquals(List.of("command /homes", "command /clan home"), game.out());
    }

    @Test
    void paymentSendsValidInputOnlyAndLogsConfirmations() throws Exception {
        game = Game.start(true).key(K).clickTab(5);
        Object screen = game.screen();
        Object player = game.get(screen, "paymentPlayer"), amount = game.get(screen, "paymentAmount");
        Object send = game.get(screen, "paymentSendButton");
        // The dot in "1.500" is read as a thousands separator, giving 1500. The player field is
        // emptied after sending.
        game.type("Alex").clickWidget(amount).type("1.500").clickWidget(send);
        assertEquals(List.of("command /pay Alex pokedolares 1500"), game.out());
        assertEquals("", game.call(player, "method_1882"));
        // Short or symbol names, zero, a leading zero, letters and a negative amount are all
        // refused. In each case the amount text is left as typed.
        for (String[] bad : new String[][] {{"Al", "100"}, {"Alex!", "100"}, {"Alex", "0"}, {"Alex", "012"}, {"Alex", "abc"}, {"Alex", "-5"}}) {
            game.call(player, "method_1852", bad[0]);
            game.call(amount, "method_1852", bad[1]);
            game.clickWidget(send);
            assertEquals(bad[1], game.call(amount, "method_1882"));
        }
        assertEquals(List.of(), game.out());
        // The confirmation's "1,5" is logged as 1.5.
        game.send("Has enviado 1,5 pokedólares a Alex.");
        assertEquals(List.of("Pago realizado: 1.5 PokeDólares a Alex"), game.call(game.store(), "getPayments"));
    }

    @Test
    void hudShowsLogoAndToastClickOpensTheWindow() throws Exception {
        game = Game.start(true);
        // A pixel sampled before any drawing, used to show the logo changed the frame.
        int world = game.pixel(10, 470);
        game.send("Alex -> me: hola").host.frame();
        assertEquals(0x061A2E, game.pixel(320, 60));
        assertNotEquals(world, game.pixel(820, 450), "logo");
        // Turning off entry 1 stops clan toasts.
        game.call(game.gameClass("Settings"), "setEnabled", 1, false);
        game.send("Clan Chat » Carla: hola");
        assertNotEquals(0x061A2E, game.pixel(320, 100), "clan toasts are off");
        // The window has been up a moment, as for a player, before the press.
        Thread.sleep(300);
        game.host.tick();
        // Presses a real mouse button at (400, 40) through xdotool. This needs xdotool and a
        // display, and the exit code must be 0.
        ProcessBuilder xdotool = new ProcessBuilder("xdotool", "mousemove", "400", "40", "mousedown", "1").inheritIO();
        assertEquals(0, xdotool.start().waitFor());
        try {
            // Polls up to 20 times at 100 ms until a screen opens.
            for (int i = 0; i < 20 && game.screen() == null; i++) {
                Thread.sleep(100);
                game.host.tick();
            }
        } finally {
            // Releases the button even if polling throws, so it is not left held down.
            new ProcessBuilder("xdotool", "mouseup", "1").start().waitFor();
        }
        assertEquals(0, game.get(game.screen(), "tab"));
        assertEquals("Alex", game.get(game.screen(), "selected"));
    }

    @Test
    void logScrollsWithWheelAndFollowsNewMessagesAtBottom() throws Exception {
        game = Game.start(true).send("Alex -> me: hola");
        game.key(K).click(230, 105);
        for (int i = 0; i < 40; i++) game.host.send("Alex -> me: linea " + i);
        game.host.tick();
        game.host.frame();
        Object screen = game.screen();
        // Opening Alex's log and receiving 40 lines leaves the scroll at the bottom, the cached
        // maximum.
        double bottom = (int) game.get(screen, "maxScrollCache");
        assertTrue(bottom > 0);
        assertEquals(bottom, game.get(screen, "scroll"));
        game.host.scroll(500, 200, 1);
        game.host.tick();
        game.send("Alex -> me: nueva").host.frame();
        // One wheel step up moves the view 33 px above the bottom, and a new message no longer
        // drags it down.
        assertEquals(bottom - 33, game.get(screen, "scroll"));
        game.host.scroll(500, 200, -5);
        game.host.tick();
        game.send("Alex -> me: otra").host.frame();
        // Scrolling back down past the bottom makes the log follow new messages again, so scroll
        // tracks the larger new maximum.
        assertEquals((double) (int) game.get(screen, "maxScrollCache"), game.get(screen, "scroll"));
        assertTrue((double) game.get(screen, "scroll") > bottom);
    }

    @Test
    void sameLineTwiceIsHandledOnceAndCodesAreStripped() throws Exception {
        // The § formatting codes are stripped, and the second identical line is stored once but
        // still printed.
        game = Game.start(true).send("§aAlex §7-> me: §fhola", "§aAlex §7-> me: §fhola");
        assertEquals(1, messages("Alex").size());
        assertEquals("hola", game.get(last(messages("Alex")), "content"));
        assertEquals(2, game.out().stream().filter(l -> l.startsWith("chat")).count());
    }

    @Test
    void facesUseTabListSkinElseDefault() throws Exception {
        game = Game.start(true).send("/tab Alex");
        Object faces = game.gameClass("PlayerFaces");
        assertEquals("skins:alex", String.valueOf(game.call(game.call(faces, "get", "Alex"), "texture")));
        assertTrue(String.valueOf(game.call(game.call(faces, "get", "Carla"), "texture")).startsWith("default_skins:"));
        // Face lookup ignores case and returns equal results for "Carla" and "carla".
        assertEquals(game.call(faces, "get", "Carla"), game.call(faces, "get", "carla"));
    }

    @Test
    void bankDepositStaysInChatAndIsNotParsed() throws Exception {
        // The bank line is only echoed to chat. It adds no clan message and no member.
        game = Game.start(true).send("Clan Chat » Alex ha guardado $500 en el banco del clan");
        assertEquals(List.of("chat Clan Chat » Alex ha guardado $500 en el banco del clan"), game.out());
        assertEquals(0, game.call(game.store(), "getClanMessageCount"));
        assertEquals(List.of(), game.call(game.store(), "getClanMembers"));
    }
}
