package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in host that runs the mod as the game does: reads fabric.mod.json from the classpath,
 * applies its mixins with the real Mixin library while a class loader of its own defines the
 * game's and the mod's classes, then starts the stand-in client (net.minecraft.class_310), which
 * calls the client entrypoint. Standard input is the stand-in server: each line is something the
 * server sends. What the client sends, shows in the normal chat and plays is printed, one line
 * each. Start: java -cp ... host.Host --name Bruno
 */
public final class Host {
    /** One input event: a key, typed text, a mouse move, press, release or wheel, or a server line. */
    public record Input(String kind, int code, double x, double y, String text) {}

    /** What the stand-in client offers the host. */
    public interface Client {
        void tick();

        BufferedImage frame();

        boolean open();

        void close();
    }

    private final Queue<Input> inputs = new ConcurrentLinkedQueue<>();
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private Client client;

    private Host() {}

    public static Host start(String player) throws Exception {
        JsonObject mod;
        try (var in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        List<String> mixins = new ArrayList<>();
        for (JsonElement config : mod.getAsJsonArray("mixins")) mixins.add(config.getAsString());
        List<String> entrypoints = new ArrayList<>();
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) entrypoints.add(entry.getAsString());

        ClassLoader game = MixinService.boot(mixins);
        Host host = new Host();
        host.client = (Client) Class.forName("net.minecraft.class_310", true, game)
                .getMethod("start", Host.class, String.class, List.class)
                .invoke(null, host, player, entrypoints);
        return host;
    }

    public void add(Input input) {
        inputs.add(input);
    }

    public Input poll() {
        return inputs.poll();
    }

    public void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    public List<String> printed() {
        return printed;
    }

    public void send(String serverLine) { add(new Input("line", 0, 0, 0, serverLine)); }

    public void key(int glfwKey) { add(new Input("key", glfwKey, 0, 0, null)); }

    public void type(String text) { add(new Input("char", 0, 0, 0, text)); }

    public void move(double x, double y) { add(new Input("move", 0, x, y, null)); }

    public void press(double x, double y) { add(new Input("press", 0, x, y, null)); }

    public void release(double x, double y) { add(new Input("release", 0, x, y, null)); }

    public void click(double x, double y) {
        press(x, y);
        release(x, y);
    }

    public void scroll(double x, double y, double amount) {
        move(x, y);
        add(new Input("scroll", 0, 0, amount, null));
    }

    /** The class loader that defines the game's and the mod's classes. */
    public ClassLoader loader() {
        return client.getClass().getClassLoader();
    }

    public void tick() {
        client.tick();
    }

    public BufferedImage frame() {
        return client.frame();
    }

    public void close() {
        client.close();
    }

    public static void main(String[] args) throws Exception {
        String player = "Jugador";
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--name")) player = args[i + 1];
        Host host = start(player);
        Thread server = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) host.send(line);
            } catch (Exception ignored) {
            }
        }, "stand-in server");
        server.setDaemon(true);
        server.start();
        while (host.client.open()) {
            host.tick();
            host.frame();
            Thread.sleep(50);
        }
        host.close();
        System.exit(0);
    }
}
