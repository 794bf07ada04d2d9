package net.minecraft;

import host.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * Stand-in for the game client, run by the host (stubs/java/host): each tick hands queued input
 * and server lines on as the game does, then runs the tick listeners; each frame draws the HUD
 * listeners and then the open screen into an image. F2 writes the last frame to screenshots/.
 */
public class class_310 implements Host.Client {
    private static final int GUI_W = 854, GUI_H = 480;
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();

    private final Host host;
    private final class_1041 window;
    private final class_634 networkHandler;
    private final class_1144 soundManager;
    private final class_320 session;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private double mouseX, mouseY;
    private int heldButton = -1;
    private BufferedImage lastFrame;

    private class_310(Host host, String player) {
        this.host = host;
        this.window = new class_1041(host, GUI_W, GUI_H);
        this.networkHandler = new class_634(this, host, player);
        this.soundManager = new class_1144(host);
        this.session = new class_320(player);
        this.field_1724 = new class_746(class_634.profile(player));
    }

    /** Creates the client and calls each client entrypoint, as the game does at start. */
    public static Host.Client start(Host host, String player, List<String> entrypoints) throws Exception {
        instance = new class_310(host, player);
        for (String name : entrypoints) {
            Class<?> type = Class.forName(name, true, class_310.class.getClassLoader());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return instance;
    }

    public static class_310 method_1551() { return instance; }

    public class_634 method_1562() { return networkHandler; }

    public class_1041 method_22683() { return window; }

    public class_1144 method_1483() { return soundManager; }

    public class_320 method_1548() { return session; }

    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /**
     * The previous screen gets no removal call here, unlike the game, which notifies it before
     * switching.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.open(this, window.method_4486(), window.method_4502());
    }

    @Override
    public void tick() {
        org.lwjgl.glfw.GLFW.glfwPollEvents();
        for (Host.Input input; (input = host.poll()) != null; ) handle(input);
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
    }

    private void handle(Host.Input in) {
        class_437 screen = field_1755;
        switch (in.kind()) {
            case "line" -> networkHandler.receive(in.text());
            // Scan codes and modifiers reach the screen as 0 here, for keys and typed characters
            // alike, whereas the game passes the real values.
            case "key" -> {
                if (in.code() == 291) screenshot();
                else if (screen != null) screen.method_25404(in.code(), 0, 0);
                else KeyBindingHelper.REGISTERED.stream().filter(k -> k.keyCode() == in.code()).forEach(class_304::press);
            }
            case "char" -> { if (screen != null) for (char c : in.text().toCharArray()) screen.method_25400(c, 0); }
            case "move" -> {
                if (screen != null && heldButton >= 0) screen.method_25403(in.x(), in.y(), heldButton, in.x() - mouseX, in.y() - mouseY);
                mouseX = in.x();
                mouseY = in.y();
            }
            case "press" -> {
                mouseX = in.x();
                mouseY = in.y();
                heldButton = in.code();
                if (screen != null) screen.method_25402(in.x(), in.y(), in.code());
            }
            case "release" -> {
                heldButton = -1;
                if (screen != null) screen.method_25406(in.x(), in.y(), in.code());
            }
            case "scroll" -> { if (screen != null) screen.method_25401(mouseX, mouseY, in.x(), in.y()); }
            default -> throw new IllegalArgumentException(in.kind());
        }
    }

    @Override
    public BufferedImage frame() {
        BufferedImage image = new BufferedImage(GUI_W, GUI_H, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        // The world behind the HUD and screens: plain sky over grass.
        context.method_25294(0, 0, GUI_W, GUI_H * 2 / 3, 0xFF7FA7E0);
        context.method_25294(0, GUI_H * 2 / 3, GUI_W, GUI_H, 0xFF4F7A35);
        for (HudRenderCallback listener : HudRenderCallback.EVENT.listeners()) listener.onHudRender(context, null);
        if (field_1755 != null) field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0F);
        lastFrame = image;
        return image;
    }

    private void screenshot() {
        try {
            if (lastFrame == null) frame();
            File file = new File("screenshots", new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS").format(new Date()) + ".png");
            file.getParentFile().mkdirs();
            ImageIO.write(lastFrame, "png", file);
            host.print("screenshot " + file.getPath());
        } catch (Exception e) {
            host.print("screenshot failed: " + e);
        }
    }

    @Override
    public boolean open() {
        return window.open();
    }

    @Override
    public void close() {
        window.close();
    }
}
