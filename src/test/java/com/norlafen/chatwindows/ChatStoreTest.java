/*
 * Exercises the shared ChatStore singleton directly: dropping repeated whispers and clan lines,
 * the size caps on the whisper, clan and payment logs, and which clan member names are accepted.
 * The config directory is deleted once, before any test runs, and every test uses the same store,
 * so entries from one test can still be there in the next. That is why the clan cap check measures
 * against a starting count.
 */
package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The store's dedup, limits and member rules. */
class ChatStoreTest {
    /**
     * ChatStore.get() hands every test instance the same store, so nothing is reset between tests.
     */
    private final ChatStore store = ChatStore.get();

    @BeforeAll
    static void freshConfig() throws Exception {
        Game.deleteConfig();
    }

    @Test
    void repeatsWithinThreeSecondsAreDroppedPerDirection() {
        store.addWhisper("Alex", "hola", false);
        store.addWhisper("alex", " hola ", false);
        store.addWhisper("Alex", "hola", true);
        store.addWhisper("Alex", "  ", false);
        // Only two messages remain. "alex" with " hola " counts as a repeat of the first incoming
        // line, the outgoing copy is stored with sender "Yo", and the blank one is dropped. The
        // "ALEX" lookup shows that names match ignoring case.
        assertEquals(List.of("Alex", "Yo"), store.getConversation("ALEX").getMessages().stream().map(m -> m.sender).toList());
        store.addClan("Carla", "hey", false, null);
        store.addClan("carla", "hey", false, "lider");
        assertEquals(1, store.getClanMessages().stream().filter(m -> m.content.equals("hey")).count());
        // The repeated clan line is not logged again, but its rank still reaches getClanRank.
        assertEquals("lider", store.getClanRank("CARLA"));
    }

    @Test
    void logsKeepTheirNewestEntries() {
        for (int i = 0; i < 520; i++) store.addWhisper("Dani", "m" + i, false);
        assertEquals(500, store.getConversation("Dani").getMessages().size());
        // 520 added minus a cap of 500 drops the oldest 20, so m20 comes first.
        assertEquals("m20", store.getConversation("Dani").getMessages().get(0).content);
        int before = store.getClanMessageCount();
        for (int i = 0; i < 510; i++) store.addClan("Eva", "c" + i, false, null);
        assertEquals(500, store.getClanMessageCount());
        // Of before + 510 entries, the first before + 10 are dropped, so c10 is at index 0.
        // Example: before = 2 puts c12 at index 2.
        assertEquals("c" + (10 + before), store.getClanMessages().get(before).content);
        for (int i = 0; i < 105; i++) store.addPayment("pago " + i);
        store.addPayment("pago 104");
        assertEquals(100, store.getPayments().size());
        store.addPayment("pago 103");
        // After 105 adds the payments are trimmed to 100. Adding "pago 104" again does not grow
        // the list, and a fresh "pago 103" ends up as the newest entry.
        assertEquals("pago 103", store.getPayments().get(99));
    }

    @Test
    void membersNeedAValidNameAndKeepTheFirstSpelling() {
        for (String name : List.of("Fer", "FER", "ab", "Desconocido", "con espacio", "Gus_2")) store.addClanMember(name);
        // FER matches Fer ignoring case, so the first spelling is kept. "ab", "Desconocido" and
        // "con espacio" are all rejected.
        assertEquals(List.of("Fer", "Gus_2"), store.getClanMembers());
    }
}
