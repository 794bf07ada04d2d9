package net.minecraft;

import java.util.List;

/** Stand-in for one wrapped line of styled text. */
public final class class_5481 {
    record Run(String text, class_2583 style) {}

    final List<Run> runs;

    class_5481(List<Run> runs) {
        this.runs = runs;
    }
}
