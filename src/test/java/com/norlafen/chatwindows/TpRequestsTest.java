/*
 * Checks how TpRequests expires, orders and counts requests. The age helper backdates an entry in
 * the private static REQUESTS map by reflection. That map carries over between tests, so requests
 * are removed at the end.
 */
package com.norlafen.chatwindows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Teleport requests: expiry after 30 s, the order of what is left, and the seen flag. */
class TpRequestsTest {
    @SuppressWarnings("unchecked")
    private static void age(String player, long ms) throws Exception {
        Field requests = TpRequests.class.getDeclaredField("REQUESTS");
        requests.setAccessible(true);
        ((Map<String, Long>) requests.get(null)).put(player, System.currentTimeMillis() - ms);
    }

    @Test
    void requestsExpireAtThirtySecondsSoonestFirst() throws Exception {
        // The name must be stored trimmed; otherwise age would add a separate Alex key and the
        // list would hold three entries.
        TpRequests.add(" Alex ");
        TpRequests.add("Carla");
        TpRequests.add("Dani");
        age("Alex", 20_000);
        // A request exactly 30 s old counts as expired, and Alex, with about 10 s left, comes
        // before Dani's fresh request.
        age("Carla", 30_000);
        List<TpRequests.Request> active = TpRequests.active();
        assertEquals(List.of("Alex", "Dani"), active.stream().map(TpRequests.Request::player).toList());
        assertTrue(active.get(0).remainingMs() <= 10_000);
        TpRequests.remove("Alex");
        TpRequests.remove("Dani");
    }

    @Test
    void seenHidesTheCountUntilANewRequestOrAnEmptyList() {
        TpRequests.add("Alex");
        TpRequests.markSeen();
        assertEquals(0, TpRequests.count());
        TpRequests.add("Carla");
        assertEquals(2, TpRequests.count());
        // Removing Alex leaves Carla but keeps the count at 0; only once the list is empty does
        // Dani's request count again.
        TpRequests.markSeen();
        TpRequests.remove("Alex");
        assertEquals(0, TpRequests.count());
        TpRequests.remove("Carla");
        TpRequests.add("Dani");
        assertEquals(1, TpRequests.count());
        TpRequests.remove("Dani");
    }
}
