package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's text renderer: a fixed font, 6 px a character and 9 px high; § codes take no room. */
public class class_327 {
    static final int CHAR_W = 6;
    public final int field_2000 = 9;

    static String visible(String text) {
        // § codes are only removed here; the game's renderer also applies the formatting they
        // select.
        return text.replaceAll("§.", "");
    }

    public int method_1727(String text) {
        // Bold adds no width here, though in the game bold glyphs are one pixel wider.
        return visible(text).length() * CHAR_W;
    }

    /** Breaks at the last space that fits, or inside a word longer than the width. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481.Run> runs = new ArrayList<>();
        if (text instanceof class_5250 t) t.runs(class_2583.field_24360, runs);
        else runs.add(new class_5481.Run(text.getString(), class_2583.field_24360));
        StringBuilder chars = new StringBuilder();
        List<class_2583> styles = new ArrayList<>();
        for (class_5481.Run run : runs) {
            String s = visible(run.text());
            chars.append(s);
            for (int i = 0; i < s.length(); i++) styles.add(run.style());
        }
        int perLine = Math.max(1, width / CHAR_W);
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (start < chars.length() || lines.isEmpty()) {
            int end = Math.min(chars.length(), start + perLine);
            int next = end;
            if (end < chars.length()) {
                int space = chars.lastIndexOf(" ", end);
                if (space > start) { end = space; next = space + 1; }
            }
            List<class_5481.Run> line = new ArrayList<>();
            for (int i = start; i < end; i++) {
                if (line.isEmpty() || line.get(line.size() - 1).style() != styles.get(i)) line.add(new class_5481.Run("", styles.get(i)));
                class_5481.Run last = line.remove(line.size() - 1);
                line.add(new class_5481.Run(last.text() + chars.charAt(i), last.style()));
            }
            lines.add(new class_5481(line));
            start = next;
        }
        return lines;
    }
}
