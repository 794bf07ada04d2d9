package com.norlafen.chatwindows;

import host.Host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

/** The mod started by the stand-in host as player Bruno; each input is handed over and then a tick runs. */
final class Game implements AutoCloseable {
    final Host host;
    private int seen;

    private Game(Host host) {
        this.host = host;
    }

    /** A fresh start drops config/ first; otherwise the files of the last run are read back. */
    static Game start(boolean fresh) throws Exception {
        stopSavers();
        if (fresh) deleteConfig();
        return new Game(Host.start("Bruno"));
    }

    static void deleteConfig() throws IOException {
        Path config = Path.of("config");
        if (!Files.exists(config)) return;
        try (var files = Files.walk(config)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    /** Ends the history savers of earlier runs, so they write no file into a later one. */
    private static void stopSavers() {
        Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("ChatWindows-HistorySaver")).forEach(Thread::interrupt);
    }

    Game send(String... lines) {
        for (String line : lines) host.send(line);
        host.tick();
        return this;
    }

    Game key(int glfwKey) {
        host.key(glfwKey);
        host.tick();
        return this;
    }

    Game type(String text) {
        host.type(text);
        host.tick();
        return this;
    }

    Game click(double x, double y) {
        host.frame();
        host.click(x, y);
        host.tick();
        return this;
    }

    /** Lines printed since the last call. */
    List<String> out() {
        List<String> all = host.printed();
        List<String> recent = List.copyOf(all.subList(seen, all.size()));
        seen = all.size();
        return recent;
    }

    int pixel(int x, int y) {
        return host.frame().getRGB(x, y) & 0xFFFFFF;
    }

    Class<?> gameClass(String simpleName) throws ClassNotFoundException {
        String name = simpleName.contains(".") ? simpleName : "com.norlafen.chatwindows." + simpleName;
        return Class.forName(name, true, host.loader());
    }

    /** Calls a method by name and argument count; a Class target means a static method. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class<?> ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object get(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    Object store() throws Exception {
        return call(gameClass("ChatStore"), "get");
    }

    Object screen() throws Exception {
        return get(call(gameClass("net.minecraft.class_310"), "method_1551"), "field_1755");
    }

    /** Clicks the middle of a tab as the chat window last drew it. */
    Game clickTab(int tab) throws Exception {
        host.frame();
        int[] r = ((int[][]) get(screen(), "tabRects"))[tab];
        return click((r[0] + r[2]) / 2.0, (r[1] + r[3]) / 2.0);
    }

    /** Clicks the middle of a widget (text field or button). */
    Game clickWidget(Object widget) throws Exception {
        int x = (int) call(widget, "method_46426"), y = (int) call(widget, "method_46427");
        return click(x + (int) call(widget, "method_25368") / 2.0, y + (int) call(widget, "method_25364") / 2.0);
    }

    @Override
    public void close() {
        host.close();
        stopSavers();
    }
}
