/*
 * Client entry point: it loads settings, registers the K key binding, and passes every received
 * game and chat message through MessageParser. It draws a corner logo and up to three timed
 * notification cards on the HUD, and on each tick it turns a left click on a visible card into
 * opening ChatScreen. A card counts as visible for 5000 ms after the time Notifications reports
 * for its type. Card geometry (230×56, placed by the per-type fractional positions from Settings)
 * is computed separately in drawHudOverlay and handleNotificationClicks, so both must change
 * together or clicks stop matching what is drawn.
 */
package com.norlafen.chatwindows;

import com.norlafen.chatwindows.screen.ChatScreen;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.IntBuffer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_7532;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;

/** Abre las ventanas del chat con la tecla key.chatwindows.open. */
public final class ChatWindowsClient implements ClientModInitializer {
    private static final class_2960 ID = class_2960.method_60655("chatwindows", "open_chat");
    private static class_304 openKey;

    /**
     * Remembers the previous tick's button state so a held click fires only once.
     */
    private static boolean leftMouseWasDown = false;

    @Override
    public void onInitializeClient() {
        // Loaded first because the HUD and click handlers read settings from the first frame.
        Settings.load();
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.chatwindows.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                "category.chatwindows"));

        // Every game message is parsed; returning false keeps a parsed clan line out of the normal
        // chat while the setting "Clan en chat" is Oculto.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !MessageParser.handle(message.getString()));

        // The same rule applies to player chat: a true result from handle hides the message.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signed, profile, params, timestamp) ->
                !MessageParser.handle(message.getString()));

        HudRenderCallback.EVENT.register((ctx, tickCounter) -> drawHudOverlay(ctx, class_310.method_1551()));

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            handleNotificationClicks(mc);
            // Loops while the binding reports a press, toggling the screen once per report: close
            // if ChatScreen is open, otherwise open it.
            while (openKey.method_1436()) {
                if (mc.field_1755 instanceof ChatScreen) mc.method_1507(null);
                else mc.method_1507(new ChatScreen());
            }
        });
    }

    private static void drawHudOverlay(class_332 ctx, class_310 mc) {
        if (mc == null || mc.field_1772 == null) return;

        if (!(mc.field_1755 instanceof ChatScreen)) {
            class_2960 logo = class_2960.method_60655("chatwindows", "textures/gui/willy_logo.png");
            int size = 38;
            // Bottom-right corner with a 10-pixel margin; e.g. a 480-wide scaled screen puts the
            // 38-pixel logo at x = 432.
            int x = mc.method_22683().method_4486() - size - 10;
            int y = mc.method_22683().method_4502() - size - 10;

            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1F, 1F, 1F, 0.82F);
            ctx.method_25293(logo, x, y, size, size, 0.0F, 0.0F, 160, 160, 160, 160);
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        }

        if (mc.field_1755 instanceof ChatScreen) return;
        long now = System.currentTimeMillis();

        for (int type = 0; type < 3; type++) {
            if (!Settings.enabled(type)) continue;
            long time = Notifications.time(type);
            // Skips types never notified (time ≤ 0) and those older than 5000 ms.
            if (time <= 0 || now - time > 5000L) continue;

            int screenW = mc.method_22683().method_4486();
            int screenH = mc.method_22683().method_4502();
            int w = 230, h = 56;
            int maxX = Math.max(0, screenW - w);
            int maxY = Math.max(0, screenH - h);
            // The fraction from Settings is scaled into the free range and clamped; e.g. screenW
            // 480 gives maxX 250, and posX 0.5 gives x 125.
            int x = Math.max(0, Math.min(maxX, Math.round(Settings.posX(type) * maxX)));
            int y = Math.max(0, Math.min(maxY, Math.round(Settings.posY(type) * maxY)));

            drawNotificationAt(ctx, mc, x, y, w, h, 1f, 1,
                    Notifications.sender(type), Notifications.preview(type), type);
        }
    }

    public static void drawNotificationAt(class_332 ctx, class_310 mc, int x, int y, int w, int h,
            float alpha, int bandColor, String sender, String preview, int type) {
        // Alpha 0..1 maps to 0..255 and is placed in the top byte of each color; e.g. 0.5 gives
        // 128.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255f)));

        int bodyCol = a << 24 | 0x061A2E;
        int innerCol = a << 24 | 0x061A2E;
        int accentCol = a << 24 | 0x061A2E;
        int raySoft = a << 24 | 0x061A2E;
        int goldCol = a << 24 | 0xFFD600;

        // A 2-pixel darker border is drawn first, then the body and inner fill on top of it.
        fillRound(ctx, x - 2, y - 2, x + w + 2, y + h + 2, a << 24 | 0x04101C);
        fillRound(ctx, x, y, x + w, y + h, bodyCol);
        fillRound(ctx, x + 2, y + 2, x + w - 2, y + h - 2, innerCol);

        fillRound(ctx, x + 1, y + 1, x + w - 1, y + 3, accentCol);
        ctx.method_25294(x + 4, y + h - 2, x + w - 4, y + h - 1, raySoft);
        ctx.method_25294(x + 1, y + 4, x + 2, y + h - 4, raySoft);
        ctx.method_25294(x + w - 2, y + 4, x + w - 1, y + h - 4, raySoft);

        if (mc.field_1772 == null) return;
        String who = sender == null ? "" : sender;
        String p = preview == null ? "" : preview;
        // Long texts are cut with an ellipsis, to 18 characters for the sender and 34 for the
        // preview.
        if (who.length() > 18) who = who.substring(0, 18) + "…";
        if (p.length() > 34) p = p.substring(0, 34) + "…";

        int faceX = x + 8, faceY = y + 8;
        RenderSystem.enableBlend();
        // 16-pixel face of the sender, 8 pixels in from the top-left corner.
        class_7532.method_52722(ctx, PlayerFaces.get(who), faceX, faceY, 16);

        class_2960 willy = class_2960.method_60655("chatwindows", "textures/gui/willy_logo.png");
        // The logo is tinted green, and its alpha never drops below 0.35 so it stays visible on
        // faint cards.
        RenderSystem.setShaderColor(0f, 1f, 0f, Math.max(0.35f, alpha));
        ctx.method_25293(willy, x + w - 19, y + 5, 14, 14, 0.0F, 0.0F, 160, 160, 160, 160);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        int textX = x + 30;
        // Whispers use two lines (sender, preview); clan and TP use three, with a title above,
        // gold for TP and white for clan.
        if (type == Settings.WHISPER) {
            ctx.method_51439(mc.field_1772, class_2561.method_43470(who), textX, y + 7, a << 24 | 0x9FE0FF, true);
            ctx.method_51433(mc.field_1772, p, textX, y + 24, a << 24 | 0xD9F6FF, false);
        } else {
            String title = type == Settings.CLAN ? "Mensaje del clan" : "Teletransporte";
            int titleColor = type == Settings.TP ? goldCol : (a << 24 | 0xFFFFFF);
            ctx.method_51439(mc.field_1772, class_2561.method_43470(title), textX, y + 5, titleColor, true);
            ctx.method_51439(mc.field_1772, class_2561.method_43470(who), textX, y + 19, a << 24 | 0x9FE0FF, false);
            ctx.method_51433(mc.field_1772, p, textX, y + 34, a << 24 | 0xD9F6FF, false);
        }
    }

    /**
     * Fills the middle band, then three rows at top and bottom inset by 3, 1 and 0 pixels, which
     * rounds the corners.
     */
    private static void fillRound(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        int[] cut = {3, 1, 0};
        ctx.method_25294(x1, y1 + 3, x2, y2 - 3, color);
        for (int i = 0; i < cut.length; i++) {
            int inset = cut[i];
            ctx.method_25294(x1 + inset, y1 + i, x2 - inset, y1 + i + 1, color);
            ctx.method_25294(x1 + inset, y2 - i - 1, x2 - inset, y2 - i, color);
        }
    }

    private static void handleNotificationClicks(class_310 mc) {
        if (mc == null || mc.field_1724 == null) return;
        // Clicks are checked only in game with no screen open.
        if (mc.field_1755 != null) return;
        if (mc.method_22683() == null) return;

        long window = mc.method_22683().method_4490();
        boolean down = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        // Rising edge only: acts on the first tick the button is down.
        if (down && !leftMouseWasDown) {
            leftMouseWasDown = true;

            double[] cx = new double[1], cy = new double[1];
            GLFW.glfwGetCursorPos(window, cx, cy);

            // convierte pixeles de la ventana a coordenadas escaladas de la interfaz
            int[] winW = new int[1], winH = new int[1];
            // The window size is read in the same units as the cursor position, so their ratio to
            // the scaled size converts between them.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                IntBuffer bw = stack.mallocInt(1);
                IntBuffer bh = stack.mallocInt(1);
                GLFW.glfwGetWindowSize(window, bw, bh);
                winW[0] = bw.get(0);
                winH[0] = bh.get(0);
            }

            int guiW = mc.method_22683().method_4486();
            int guiH = mc.method_22683().method_4502();
            // E.g. a 1920-wide window with a 480-wide scaled screen gives 0.25, so a cursor at
            // 1000 maps to 250; a zero size falls back to 1.
            double scaleX = winW[0] > 0 ? (double) guiW / winW[0] : 1;
            double scaleY = winH[0] > 0 ? (double) guiH / winH[0] : 1;

            double guiX = cx[0] * scaleX;
            double guiY = cy[0] * scaleY;

            int w = 230, h = 56;
            for (int type = 0; type < 3; type++) {
                if (!Settings.enabled(type)) continue;
                long time = Notifications.time(type);
                if (time <= 0 || System.currentTimeMillis() - time > 5000L) continue;

                int maxX = Math.max(0, guiW - w);
                int maxY = Math.max(0, guiH - h);
                int x = Math.max(0, Math.min(maxX, Math.round(Settings.posX(type) * maxX)));
                int y = Math.max(0, Math.min(maxY, Math.round(Settings.posY(type) * maxY)));

                // Inclusive bounds over the same rectangle drawHudOverlay uses; the first visible
                // type in order 0..2 that contains the click wins.
                if (guiX >= x && guiX <= x + w && guiY >= y && guiY <= y + h) {
                    String sender = Notifications.sender(type);
                    // A whisper card opens the whisper tab on that sender; any other type opens
                    // the screen for that type.
                    mc.method_1507(type == Settings.WHISPER ? new ChatScreen(ChatScreen.TAB_WHISPERS, sender) : new ChatScreen(type));
                    return;
                }
            }
        } else if (!down) {
            leftMouseWasDown = false;
        }
    }
}
