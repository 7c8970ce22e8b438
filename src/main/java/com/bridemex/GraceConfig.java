/*
 * Holds the mod's settings as static fields shared by the rest of the mod and mirrors them to a
 * pretty-printed JSON file under a config directory relative to the working directory. load copies
 * the file into the fields and save writes the fields out. Both go through normalize, which ties
 * dropItemsOnDeath to createCorpse.
 */
package com.bridemex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GraceConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = Paths.get("config/grace-period-mod.json");

    public static long graceDurationSeconds = 3600;
    public static boolean dropItemsOnDeath = true;
    public static boolean createCorpse = false;
    public static boolean showGraceNotifications = true;

    /**
     * Returns false when the file can't be read or parsed.
     */
    public static boolean load() {
        try {
            // Creating the directory first lets the save call below write the file on a fresh
            // install.
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
                // Gson builds the data object with its no-argument constructor, so a key absent
                // from the file keeps the default declared in GraceConfigData.
                GraceConfigData data = GSON.fromJson(json, GraceConfigData.class);
                if (data == null) {
                    // An empty file, or one holding only null, has no settings object.
                    throw new JsonParseException("Config file holds no settings");
                }
                graceDurationSeconds = data.graceDurationSeconds;
                dropItemsOnDeath = data.dropItemsOnDeath;
                createCorpse = data.createCorpse;
                showGraceNotifications = data.showGraceNotifications;
                // Overrides the dropItemsOnDeath just read: a file with createCorpse true and
                // dropItemsOnDeath true loads with dropItemsOnDeath false.
                normalize();
            } else {
                save();
            }
            return true;
        } catch (IOException | JsonParseException e) {
            // On read or parse failure the earlier in-memory values stay in effect.
            GracePeriodMod.LOGGER.error("Failed to load grace period config", e);
            return false;
        }
    }

    public static void save() {
        try {
            // Write errors are logged and swallowed, so the caller gets no signal and the
            // in-memory values stay changed.
            normalize();
            Files.createDirectories(CONFIG_PATH.getParent());
            GraceConfigData data = new GraceConfigData();
            data.graceDurationSeconds = graceDurationSeconds;
            data.dropItemsOnDeath = dropItemsOnDeath;
            data.createCorpse = createCorpse;
            data.showGraceNotifications = showGraceNotifications;
            String json = GSON.toJson(data);
            Files.writeString(CONFIG_PATH, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            GracePeriodMod.LOGGER.error("Failed to save grace period config", e);
        }
    }

    public static void setCreateCorpse(boolean value) {
        createCorpse = value;
        normalize();
        save();
    }

    /**
     * After this runs, dropItemsOnDeath is the opposite of createCorpse, whatever it held before.
     */
    private static void normalize() {
        if (createCorpse) {
            dropItemsOnDeath = false;
        } else {
            dropItemsOnDeath = true;
        }
    }

    /**
     * JSON shape of the file; its defaults match the static fields' starting values.
     */
    public static class GraceConfigData {
        public long graceDurationSeconds = 3600;
        public boolean dropItemsOnDeath = true;
        public boolean createCorpse = false;
        public boolean showGraceNotifications = true;
    }
}
