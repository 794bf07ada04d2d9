/*
 * Reads a player name from the object that class_310.method_1551 returns, going through field_1724
 * and then method_7334.
 */
package com.norlafen.chatwindows;

import net.minecraft.class_310;

public final class ClientPlayerName {
    private ClientPlayerName() {
    }

    public static String get() {
        class_310 mc = class_310.method_1551();
        // Returns null if either the instance or field_1724 is null, so callers must handle null.
        return mc != null && mc.field_1724 != null ? mc.field_1724.method_7334().getName() : null;
    }
}
