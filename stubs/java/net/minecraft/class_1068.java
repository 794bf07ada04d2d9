package net.minecraft;

import java.util.UUID;

/** Stand-in for the game's default skins: one of a few, chosen from the player's id. */
public final class class_1068 {
    private static final int COUNT = 9;

    private class_1068() {}

    public static class_8685 method_4648(UUID id) {
        return new class_8685(class_2960.method_60655("default_skins", "skin_" + Math.floorMod(id.hashCode(), COUNT)));
    }
}
