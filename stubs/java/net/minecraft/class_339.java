package net.minecraft;

/** Stand-in for the game's widget: a box that can hold focus. */
public abstract class class_339 {
    protected int x, y, width, height;
    boolean focused;

    protected class_339(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return width; }

    public int method_25364() { return height; }

    public boolean method_25370() { return focused; }

    protected boolean over(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Active and visible state are not checked here, unlike the game's widget.
        return button == 0 && over(mouseX, mouseY);
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean method_25400(char chr, int modifiers) { return false; }
}
