package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Stand-in for the game's mutable text. */
public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal) {
        this.literal = literal;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal);
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** The text as runs of one style each, siblings inheriting what they leave unset. */
    void runs(class_2583 parent, List<class_5481.Run> out) {
        // Only colour and bold are inherited here; the game's style also passes down italic,
        // underline, font and its other fields.
        class_2583 own = style.under(parent);
        out.add(new class_5481.Run(literal, own));
        for (class_2561 sibling : siblings) {
            if (sibling instanceof class_5250 text) text.runs(own, out);
            else out.add(new class_5481.Run(sibling.getString(), own));
        }
    }
}
