package net.diosesmon.client.scoreboard.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/** Stand-in for another client mod's scoreboard panel state: holds the lines that the stand-in server sent. */
public final class ScoreboardClientState {
    private static volatile List<class_2561> lines = List.of();

    private ScoreboardClientState() {}

    public static boolean hasData() {
        return !lines.isEmpty();
    }

    public static List<class_2561> getLines() {
        return lines;
    }

    public static void setLines(List<String> text) {
        List<class_2561> out = new ArrayList<>();
        for (String line : text) out.add(class_2561.method_43470(line));
        lines = List.copyOf(out);
    }
}
