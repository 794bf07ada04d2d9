package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for the game's local player: only its profile. */
public class class_746 {
    private final GameProfile profile;

    public class_746(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }
}
