/*
 * Returns a face texture value for a player name, caching each result for two seconds in a
 * 64-entry LRU map. A name found through the client's network handler yields that entry's value.
 * Otherwise a name-based UUID built from the lowercased name feeds a fallback lookup. The
 * synchronized method guards the shared cache.
 */
package com.norlafen.chatwindows;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_8685;

/**
 * Resolves player heads from the tab-list entry so the real skin shows,
 * with a deterministic fallback for offline/unknown players.
 */
public final class PlayerFaces {

    private static final int MAX_CACHE = 64;
    private static final long REFRESH_MS = 2_000L;

    /**
     * Access order plus removeEldestEntry evicts the least recently used key once a 65th is added.
     */
    private static final Map<String, CachedFace> CACHE = new LinkedHashMap<String, CachedFace>(MAX_CACHE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedFace> eldest) {
            return size() > MAX_CACHE;
        }
    };

    private PlayerFaces() {}

    public static synchronized class_8685 get(String name) {
        // Lowercasing with the root locale makes "Steve" and "steve" share one entry; a null name
        // becomes the empty key and skips the lookup below.
        String key = name == null ? "" : name.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        CachedFace cached = CACHE.get(key);
        // An entry cached at t=1000 is reused until t=2999 and recomputed at t=3000.
        if (cached != null && now - cached.time < REFRESH_MS) {
            return cached.textures;
        }

        class_310 mc = class_310.method_1551();
        class_8685 textures = null;
        if (mc != null && mc.method_1562() != null && name != null) {
            class_640 entry = mc.method_1562().method_2874(name);
            if (entry != null) {
                textures = entry.method_52810();
            }
        }
        if (textures == null) {
            // nameUUIDFromBytes is deterministic, so one lowercased name always gives the same id.
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + key).getBytes(StandardCharsets.UTF_8));
            textures = class_1068.method_4648(id);
        }
        CACHE.put(key, new CachedFace(textures, now));
        return textures;
    }

    private record CachedFace(class_8685 textures, long time) {}
}
