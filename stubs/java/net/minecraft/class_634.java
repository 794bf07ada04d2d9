/*
 * Server lines reach receive, which rebuilds the tab map with the local player first, hands
 * scoreboard lines to ScoreboardClientState, opens a screen through the client, or prints a chat
 * line only if every Fabric allow listener accepts it.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.diosesmon.client.scoreboard.state.ScoreboardClientState;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/**
 * Stand-in for the game's network handler, joined to the stand-in server: each line from the
 * server is a chat line, or one of "/tab names...", "/scoreboard line | line...", "/menu title",
 * "/chat text" (a player chat line). Commands the client sends and chat lines it shows are printed.
 */
public class class_634 {
    private final class_310 client;
    private final Host host;
    private final String player;
    private final Map<String, class_640> tabList = new LinkedHashMap<>();

    class_634(class_310 client, Host host, String player) {
        this.client = client;
        this.host = host;
        this.player = player;
        receive("/tab");
    }

    public class_640 method_2874(String name) {
        return tabList.get(name);
    }

    public Collection<class_640> method_2880() {
        return List.copyOf(tabList.values());
    }

    public void method_45730(String command) {
        host.print("command /" + command);
    }

    static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    void receive(String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "/tab" -> {
                tabList.clear();
                for (String name : (player + " " + rest).trim().split("\\s+")) tabList.put(name, new class_640(profile(name)));
            }
            case "/scoreboard" -> ScoreboardClientState.setLines(rest.isEmpty() ? List.of() : Arrays.asList(rest.split("\\s*\\|\\s*")));
            case "/menu" -> client.method_1507(new class_465(class_2561.method_43470(rest)));
            case "/chat" -> {
                class_2561 message = class_2561.method_43470(rest);
                if (ClientReceiveMessageEvents.ALLOW_CHAT.listeners().stream()
                        .allMatch(l -> l.allowReceiveChatMessage(message, null, null, null, Instant.now()))) host.print("chat " + rest);
            }
            default -> {
                class_2561 message = class_2561.method_43470(line);
                if (ClientReceiveMessageEvents.ALLOW_GAME.listeners().stream()
                        .allMatch(l -> l.allowReceiveGameMessage(message, false))) host.print("chat " + line);
            }
        }
    }
}
