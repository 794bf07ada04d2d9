package net.minecraft;

/** Stand-in for the game's text: a literal with a style and appended siblings. */
public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    String getString();
}
