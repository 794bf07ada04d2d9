package net.minecraft;

/** Stand-in for the game's sound events: the three the mod plays. */
public final class class_3417 {
    public static final class_3414 field_14709 = new class_3414("field_14709");
    public static final class_3414 field_14627 = new class_3414("field_14627");
    private static final class_3414 ENTRY_14622 = new class_3414("field_14622");
    public static final class_6880<class_3414> field_14622 = () -> ENTRY_14622;

    private class_3417() {}
}
