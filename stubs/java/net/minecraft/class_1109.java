package net.minecraft;

/** Stand-in for a sound to play: an event and a pitch. */
public record class_1109(class_3414 event, float pitch) {
    public static class_1109 method_4758(class_3414 event, float pitch) {
        return new class_1109(event, pitch);
    }
}
