package net.minecraft;

/** Stand-in for the game's text field: typed characters and Backspace while focused. */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
        this.textRenderer = textRenderer;
    }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public String method_1882() { return text; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        int ty = y + (height - 8) / 2;
        if (text.isEmpty() && placeholder != null) context.method_51439(textRenderer, placeholder, x + 4, ty, 0xFF707070, false);
        int end = context.method_51433(textRenderer, text, x + 4, ty, 0xFFE0E0E0, true);
        if (focused && System.currentTimeMillis() / 300 % 2 == 0) context.method_25294(end, ty - 1, end + 1, ty + 9, 0xFFD0D0D0);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 259 || text.isEmpty()) return false;
        // Backspace always removes the last character here, while the game's field deletes at its
        // cursor.
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Only characters below space are refused here; the game's field also refuses § and DEL.
        if (chr < ' ' || text.length() >= maxLength) return false;
        text += chr;
        return true;
    }
}
