/*
 * Keeps the mod's global settings in one Data object that Gson reads from and writes to a JSON
 * file. The int codes 0, 1 and 2 pick a per-kind enabled flag, sound flag and position, and any
 * code other than 1 or 2 falls into the whisper branch. Every flag setter and resetPositions
 * rewrites the whole file at once. setPosTransient changes only memory, so a moved position stays
 * unsaved until some later save() call. load() and save() report failures to stderr and keep the
 * current values.
 */
package com.norlafen.chatwindows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Ajustes globales del mod, persistidos en config/chatwindows-settings.json.
 */
public final class Settings {
    /**
     * These are the kind codes taken by the enabled, sound and position accessors. Unknown values
     * such as -1 or 7 read and write the whisper fields.
     */
    public static final int WHISPER = 0;
    public static final int CLAN = 1;
    public static final int TP = 2;

    /**
     * The path is relative, so java.io.File resolves it against the process working directory.
     */
    private static final File FILE = new File("config/chatwindows-settings.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * This is the serialized shape: each field name becomes a JSON key. The default positions
     * share x 0.50 and step y by 0.10 per kind, so the windows start stacked vertically.
     */
    private static final class Data {
        boolean whisperEnabled = true;
        boolean clanEnabled = true;
        boolean tpEnabled = true;

        boolean whisperSound = true;
        boolean clanSound = true;
        boolean tpSound = true;

        boolean hideClanInChat = false;
        boolean discordStatus = false;

        float whisperX = 0.50F;
        float whisperY = 0.05F;
        float clanX = 0.50F;
        float clanY = 0.15F;
        float tpX = 0.50F;
        float tpY = 0.25F;
    }

    /**
     * load() swaps this reference as a whole. The getters read it without synchronizing, while
     * load and save synchronize on the class.
     */
    private static Data data = new Data();

    private Settings() {}

    public static synchronized void load() {
        // With no file present, the in-memory defaults stay and nothing is written.
        if (!FILE.exists()) return;
        try (FileReader reader = new FileReader(FILE)) {
            Data loaded = GSON.fromJson(reader, Data.class);
            // Gson returns null for an empty file, so an empty file keeps the current values
            // instead of clearing them.
            if (loaded != null) data = loaded;
        } catch (Throwable t) {
            System.err.println("[ChatWindows] No se pudo cargar configuración: " + t.getMessage());
        }
    }

    public static synchronized void save() {
        try {
            File parent = FILE.getParentFile();
            // The mkdirs result is ignored. If the directory cannot be created, FileWriter throws
            // and the catch below reports it.
            if (parent != null) parent.mkdirs();
            try (FileWriter writer = new FileWriter(FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (Throwable t) {
            System.err.println("[ChatWindows] No se pudo guardar configuración: " + t.getMessage());
        }
    }

    public static boolean enabled(int type) {
        return switch (type) {
            case CLAN -> data.clanEnabled;
            case TP -> data.tpEnabled;
            default -> data.whisperEnabled;
        };
    }

    /**
     * The change is written to disk at once, so every toggle costs a full file rewrite.
     */
    public static void setEnabled(int type, boolean value) {
        switch (type) {
            case CLAN -> data.clanEnabled = value;
            case TP -> data.tpEnabled = value;
            default -> data.whisperEnabled = value;
        }
        save();
    }

    public static boolean soundEnabled(int type) {
        return switch (type) {
            case CLAN -> data.clanSound;
            case TP -> data.tpSound;
            default -> data.whisperSound;
        };
    }

    public static void setSound(int type, boolean value) {
        switch (type) {
            case CLAN -> data.clanSound = value;
            case TP -> data.tpSound = value;
            default -> data.whisperSound = value;
        }
        save();
    }

    public static boolean hideClanInChat() {
        return data.hideClanInChat;
    }

    public static void setHideClanInChat(boolean value) {
        data.hideClanInChat = value;
        save();
    }

    public static boolean discordStatus() {
        return data.discordStatus;
    }

    public static void setDiscordStatus(boolean value) {
        data.discordStatus = value;
        save();
    }

    public static float posX(int type) {
        return switch (type) {
            case CLAN -> data.clanX;
            case TP -> data.tpX;
            default -> data.whisperX;
        };
    }

    public static float posY(int type) {
        return switch (type) {
            case CLAN -> data.clanY;
            case TP -> data.tpY;
            default -> data.whisperY;
        };
    }

    /**
     * Both coordinates are clamped before storing, so x 1.3 becomes 1.0 and y -0.2 becomes 0.0.
     * Nothing is saved here.
     */
    public static void setPosTransient(int type, float x, float y) {
        x = clamp01(x);
        y = clamp01(y);
        switch (type) {
            case CLAN -> { data.clanX = x; data.clanY = y; }
            case TP -> { data.tpX = x; data.tpY = y; }
            default -> { data.whisperX = x; data.whisperY = y; }
        }
    }

    /**
     * These are the same values as the Data defaults. Enabled, sound and other flags are left
     * untouched.
     */
    public static void resetPositions() {
        data.whisperX = 0.50F;
        data.whisperY = 0.05F;
        data.clanX = 0.50F;
        data.clanY = 0.15F;
        data.tpX = 0.50F;
        data.tpY = 0.25F;
        save();
    }

    /**
     * A NaN input passes through unchanged, because Math.min and Math.max both return NaN.
     */
    private static float clamp01(float value) {
        return Math.max(0F, Math.min(1F, value));
    }
}
