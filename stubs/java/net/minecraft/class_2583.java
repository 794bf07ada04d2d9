package net.minecraft;

/** Stand-in for the game's text style: a colour and a bold flag, either unset. */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);

    final class_5251 color;
    final Boolean bold;

    private class_2583(class_5251 color, Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold);
    }

    class_2583 under(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold);
    }
}
