package net.minecraft;

import host.Host;

/** Stand-in for the game's sound manager: each sound played is printed with its pitch. */
public class class_1144 {
    private final Host host;

    class_1144(Host host) {
        this.host = host;
    }

    public void method_4873(class_1109 sound) {
        host.print("sound " + sound.event().id() + " " + sound.pitch());
    }
}
