/*
 * Builds a settings screen for three notification types: toggle buttons for each type's display
 * and sound, a clan-in-chat toggle, a Discord status toggle, a position reset and a close button,
 * all written through Settings. Each frame it draws a sample box per type at its stored position,
 * kept as a fraction of the free screen space. Pressing the left button on a box records it in
 * dragging along with the grab offset. Dragging then updates the position transiently, and
 * releasing saves the settings.
 */
package com.norlafen.chatwindows.screen;

import com.norlafen.chatwindows.ChatWindowsClient;
import com.norlafen.chatwindows.Settings;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Configuración de los avisos; cada caja puede arrastrarse y su posición se guarda al soltar. */
public class SettingsScreen extends class_437 {
    /**
     * Render draws the boxes in this order, so later entries appear on top; the press handler
     * scans it in reverse.
     */
    private static final int[] TYPES = {Settings.WHISPER, Settings.CLAN, Settings.TP};
    private final class_437 parent;
    /**
     * dragging is -1 when no box is held; dragDX and dragDY are the cursor offset from the held
     * box's top-left corner.
     */
    private int dragging = -1, dragDX, dragDY;

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43470("Configuración de avisos"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        // The rows sit 24 pixels apart and start 166 above the bottom edge.
        int y = this.field_22790 - 166;
        String[] names = {"Susurros", "Clan", "Teletransporte"};
        for (int i = 0; i < 3; i++) {
            int type = i;
            // Label text is fixed when the button is built here, so it shows the state at build
            // time.
            method_37063(class_4185.method_46430(label(names[i], Settings.enabled(type)), b -> {
                Settings.setEnabled(type, !Settings.enabled(type));
                this.method_41843();
            }).method_46434(cx - 152 + i * 103, y, 99, 20).method_46431());
        }

        String[] sounds = {"Son. susurro", "Son. clan", "Son. TP"};
        for (int i = 0; i < 3; i++) {
            int type = i;
            method_37063(class_4185.method_46430(soundLabel(sounds[i], type), b -> {
                Settings.setSound(type, !Settings.soundEnabled(type));
                this.method_41843();
            }).method_46434(cx - 152 + i * 103, y + 24, 99, 20).method_46431());
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Clan en chat: " + (Settings.hideClanInChat() ? "§cOculto" : "§aVisible")), b -> {
            Settings.setHideClanInChat(!Settings.hideClanInChat());
            this.method_41843();
        }).method_46434(cx - 152, y + 48, 150, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Discord: " + (Settings.discordStatus() ? "§aON" : "§cOFF")), b -> {
            Settings.setDiscordStatus(!Settings.discordStatus());
            this.method_41843();
        }).method_46434(cx + 2, y + 48, 150, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Restablecer posiciones"), b -> {
            // Positions are read from Settings on every frame, so the previews move without
            // rebuilding the buttons.
            Settings.resetPositions();
        }).method_46434(cx - 100, y + 72, 200, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Cerrar"), b -> method_25419()).method_46434(cx - 100, y + 96, 200, 20).method_46431());
    }

    private class_2561 label(String n, boolean on) { return class_2561.method_43470(n + ": " + (on ? "§aON" : "§cOFF")); }
    private class_2561 soundLabel(String n, int t) { return class_2561.method_43470(n + ": " + (Settings.soundEnabled(t) ? "§a♪" : "§c✖")); }
    @Override public void method_25419() { class_310.method_1551().method_1507(parent); }

    /**
     * Maps the stored fraction onto the width left after the 200-wide box, for example width 600
     * and fraction 0.25 give 0.25*400=100. Screens narrower than the box clamp to 0.
     */
    private int posX(int t) { return clamp((int) (Settings.posX(t) * Math.max(0, this.field_22789 - 200)), 0, Math.max(0, this.field_22789 - 200)); }
    /**
     * Same mapping vertically against the 34-high box.
     */
    private int posY(int t) { return clamp((int) (Settings.posY(t) * Math.max(0, this.field_22790 - 34)), 0, Math.max(0, this.field_22790 - 34)); }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float pt) {
        this.method_25420(ctx, mx, my, pt);
        super.method_25394(ctx, mx, my, pt);
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 18, 0xFFD4A83A);
        ctx.method_27534(this.field_22793, class_2561.method_43470("Arrastra cada aviso de ejemplo para colocarlo"), this.field_22789 / 2, 32, 0xFFFFFFFF);

        class_310 mc = class_310.method_1551();
        String me = mc.method_1548().method_1676();
        String[] previews = {"susurro de ejemplo", "mensaje de clan de ejemplo", "quiere teletransportarse a ti"};
        for (int type : TYPES) {
            // Disabled types get 0.35 instead of 1, which sets them apart from enabled ones.
            float a = Settings.enabled(type) ? 1f : 0.35f;
            ChatWindowsClient.drawNotificationAt(ctx, mc, posX(type), posY(type), 200, 34, a, 1, me, previews[type], type);
        }
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            // Checks the last-drawn, topmost box first, so overlapping boxes pick the visible one.
            for (int i = TYPES.length - 1; i >= 0; i--) {
                int t = TYPES[i];
                if (inside(mx, my, t)) {
                    dragging = t;
                    dragDX = (int) mx - posX(t);
                    dragDY = (int) my - posY(t);
                    return true;
                }
            }
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        // Without an active box, dragging is left to the default handling.
        if (dragging < 0) return super.method_25403(mx, my, button, dx, dy);
        int nx = (int) mx - dragDX, ny = (int) my - dragDY;
        // Turns the new corner back into a fraction, for example width 600, cursor 350 and dragDX
        // 50 give 300/400=0.75. A screen no wider than the box falls back to 0.5 instead of
        // dividing by zero or a negative span.
        float fx = this.field_22789 <= 200 ? 0.5f : nx / (float) (this.field_22789 - 200);
        float fy = this.field_22790 <= 34 ? 0.05f : ny / (float) (this.field_22790 - 34);
        // Clamped to 0..1 so a box dragged past an edge stays on screen.
        Settings.setPosTransient(dragging, Math.max(0f, Math.min(1f, fx)), Math.max(0f, Math.min(1f, fy)));
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (dragging >= 0) {
            dragging = -1;
            // Saving only on release avoids writing on every drag event. A release of any button
            // ends the drag.
            Settings.save();
            return true;
        }
        return super.method_25406(mx, my, button);
    }

    private boolean inside(double mx, double my, int t) {
        int x = posX(t), y = posY(t);
        // Hit area is the 200x34 box grown by one pixel on each side.
        return mx >= x - 1 && mx <= x + 201 && my >= y - 1 && my <= y + 35;
    }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
}
