/*
 * Feeds raw chat lines to MessageParser.handle and reads the outcome back from the shared
 * ChatStore and TpRequests singletons. Those singletons keep their entries from one test method to
 * the next, so each case uses player names of its own. The configuration is deleted once before
 * the class runs, and the two helpers read a player's newest whisper or the newest clan line.
 */
package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The message patterns and their order, with no local player known; each case uses its own names. */
class MessageParserTest {
    @BeforeAll
    static void freshConfig() throws Exception {
        Game.deleteConfig();
    }

    /**
     * Throws a NullPointerException for a player with no conversation, because getConversation
     * then gives null (see the last assertion of the first test), and an IndexOutOfBoundsException
     * on an empty list.
     */
    private static ChatMessage last(String player) {
        List<ChatMessage> messages = ChatStore.get().getConversation(player).getMessages();
        return messages.get(messages.size() - 1);
    }

    private static ChatMessage lastClan() {
        List<ChatMessage> messages = ChatStore.get().getClanMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void whisperFormatsGiveSenderDirectionAndText() {
        // Sixteen incoming formats, one for each sender from Ina to Inp; tags such as [VIP] or
        // [COL] before the name must not become part of the sender.
        String[] incoming = {"Recibido de Ina: hola", "[PokeMundo] Recibido de [VIP] Inb: hola", "[DiosesMon] De [COL] Inc: hola",
            "Has recibido este mensaje de Ind: hola", "Mensaje recibido de Ine hola", "Inf -> me: hola", "Ing te susurra: hola",
            "[From Inh] hola", "[MP] Ini: hola", "[NUEVO] Inj » hola", "Susurro de Ink hola", "Inl -> usted: hola",
            "[Privado de Inm]: hola", "MP de Inn: hola", "\ud83d\udcac Ino » hola", "(!) Inp > hola"};
        // Nine outgoing formats; each must be filed under the recipient with Yo as the sender.
        String[] outgoing = {"Enviado a Oua: hola", "Has enviado este mensaje a Oub: hola", "yo -> [VIP] Oud: hola", "[Para Oue] hola",
            "Susurras a Ouf: hola", "[MP a Oug]: hola", "MP para Ouh: hola", "-> Oui: hola", "You whisper to Ouj: hola"};
        // Each incoming line must make handle return false; the outgoing return values are not
        // checked.
        for (String line : incoming) assertFalse(MessageParser.handle(line), line);
        for (String line : outgoing) MessageParser.handle(line);
        for (char c = 'a'; c <= 'p'; c++) {
            assertEquals("hola", last("In" + c).content, "In" + c);
            assertFalse(last("In" + c).fromMe);
        }
        for (String name : List.of("Oua", "Oub", "Oud", "Oue", "Ouf", "Oug", "Ouh", "Oui", "Ouj")) {
            assertEquals("hola", last(name).content, name);
            assertEquals("Yo", last(name).sender);
        }
        // A line that matches no format opens no conversation for its first word.
        MessageParser.handle("Esto no es un susurro");
        assertNull(ChatStore.get().getConversation("Esto"));
    }

    @Test
    void earlierChecksWinOverLaterOnes() {
        // This line fits both an incoming De form and an outgoing a form; it must be read only as
        // incoming from Ora.
        MessageParser.handle("MENSAJE De Ora a Orb: hola");
        assertEquals("hola", last("Ora").content);
        assertNull(ChatStore.get().getConversation("Orb"));

        // The teleport request inside this clan line goes to TpRequests and is not filed as a clan
        // message from Org.
        MessageParser.handle("Clan Chat » Org: Orh quiere teletransportarse a ti");
        assertTrue(TpRequests.list().contains("Orh"));
        assertTrue(ChatStore.get().getClanMessages().stream().noneMatch(m -> m.sender.equals("Org")));

        // The line starts like a payment but also mentions the clan bank; it must not be logged as
        // a payment to Orj.
        MessageParser.handle("Has enviado 5 pokedólares a Orj; Ork ha guardado $5 en el banco del clan");
        assertTrue(ChatStore.get().getPayments().stream().noneMatch(p -> p.contains("Orj")));

        // A whisper that only mentions the clan chat is not a clan line.
        MessageParser.handle("Orm -> me: clan chat");
        assertEquals("clan chat", last("Orm").content);
    }

    @Test
    void clanLinesGiveRankSenderAndText() {
        assertFalse(MessageParser.handle("Clan Chat » [ES] [Líder] Cla: hola"));
        // The [ES] tag is skipped, and Líder is stored lowercase and without the accent, as lider.
        assertEquals(List.of("Cla", "hola", "lider"), List.of(lastClan().sender, lastClan().content, lastClan().rank));
        MessageParser.handle("ClanChat: [Co-Líder] Clb: ¿todo bien?");
        assertEquals(List.of("Clb", "¿todo bien?", "colider"), List.of(lastClan().sender, lastClan().content, lastClan().rank));
        // Sublíder maps to the same rank as Co-Líder and Member maps to miembro, while an unknown
        // tag such as VIP gives no rank.
        MessageParser.handle("Clan Chat » [Sublíder] Clc: a");
        assertEquals("colider", lastClan().rank);
        MessageParser.handle("Clan Chat » [Member] Cld: b");
        assertEquals("miembro", lastClan().rank);
        MessageParser.handle("Clan Chat » [VIP] Cle: c");
        assertNull(lastClan().rank);
        // With no tag, the rank comes from Cla's earlier line.
        MessageParser.handle("Clan Chat » Cla: sin etiqueta");
        assertEquals("lider", lastClan().rank, "the rank remembered for Cla");
        // An unbracketed rank word before the name is dropped from the sender.
        MessageParser.handle("Clan Chat » Miembro Clg: hola");
        assertEquals("Clg", lastClan().sender);
        int count = ChatStore.get().getClanMessageCount();
        MessageParser.handle("Clan Chat » Clh");
        assertEquals(count, ChatStore.get().getClanMessageCount(), "a name with no text is not a clan line");
        assertTrue(ChatStore.get().getClanMembers().containsAll(List.of("Cla", "Clb", "Clg")));
    }

    @Test
    void paymentConfirmationsAreLogged() {
        MessageParser.handle("Pago realizado: 2500 pokedolares para Pya");
        MessageParser.handle("Has enviado 3$ a Pyb!");
        MessageParser.handle("Has enviado pokedólares a Pyc.");
        // Both accepted lines are rewritten into one format, and the line with no amount is not
        // logged; the list must hold exactly these two, so no other case in this class may log a
        // payment.
        assertEquals(List.of("Pago realizado: 2500 PokeDólares a Pya", "Pago realizado: 3 PokeDólares a Pyb"),
                ChatStore.get().getPayments());
    }

    @Test
    void stripFormattingDropsCodesAndPadding() {
        // A §x hex colour, made of six §-digit pairs, is removed whole.
        assertEquals("Hola", MessageParser.stripFormatting("§x§f§f§0§0§0§0Hola"));
        // Both & and § codes are removed, the zero-width space is dropped and the double space
        // shrinks to one.
        assertEquals("Hola mundo", MessageParser.stripFormatting("&aHo§lla\u200b  mundo§r"));
        // Only the ends are trimmed; the inner tabs stay.
        assertEquals("a\t\tb", MessageParser.stripFormatting("  a\t\tb  "));
        assertEquals("", MessageParser.stripFormatting(null));
    }
}
