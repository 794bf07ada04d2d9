package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for a tab-list entry: the player's profile and a skin of its own. */
public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_8685 method_52810() {
        return new class_8685(class_2960.method_60655("skins", profile.getName().toLowerCase()));
    }
}
