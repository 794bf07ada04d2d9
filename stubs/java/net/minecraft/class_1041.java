package net.minecraft;

import host.Host;

import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

/** Stand-in for the game's window: a real GLFW window (no graphics API) whose pixel size is the GUI size; its input goes to the host's queue. */
public class class_1041 {
    private final long handle;
    private final int width;
    private final int height;

    class_1041(Host host, int width, int height) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: no display (run under xvfb-run)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        // The window has a fixed size here, unlike the game's window, which can be resized.
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(width, height, "Chat Windows", MemoryUtil.NULL, MemoryUtil.NULL);
        this.width = width;
        this.height = height;
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> {
            // Key releases are dropped here, while the game also delivers them to the open screen.
            if (action != GLFW.GLFW_RELEASE) host.add(new Host.Input("key", key, 0, 0, null));
        });
        GLFW.glfwSetCharCallback(handle, (w, codepoint) -> host.add(new Host.Input("char", 0, 0, 0, Character.toString(codepoint))));
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> host.add(new Host.Input("move", 0, x, y, null)));
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> {
            double[] x = new double[1], y = new double[1];
            GLFW.glfwGetCursorPos(w, x, y);
            host.add(new Host.Input(action == GLFW.GLFW_PRESS ? "press" : "release", button, x[0], y[0], null));
        });
        GLFW.glfwSetScrollCallback(handle, (w, dx, dy) -> host.add(new Host.Input("scroll", 0, dx, dy, null)));
    }

    public int method_4486() { return width; }

    public int method_4502() { return height; }

    public long method_4490() { return handle; }

    boolean open() {
        return !GLFW.glfwWindowShouldClose(handle);
    }

    void close() {
        Callbacks.glfwFreeCallbacks(handle);
        GLFW.glfwDestroyWindow(handle);
    }
}
