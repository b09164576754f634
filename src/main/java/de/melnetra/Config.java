package de.melnetra;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.melnetra.modules.Module;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

/** Reads and writes a profile's JSON file: the settings and each module's state and HUD position. */
public final class Config {
    private final Path dir;

    Config(Path dir) {
        this.dir = dir;
    }

    /** The file of a profile. */
    public Path file(String profile) { return dir.resolve(profile + ".json"); }

    /** Applies a profile's file; a missing one leaves the current state as it is. */
    public void load(String profile) {
        Path file = file(profile);
        if (!Files.exists(file)) return;
        try {
            JsonObject o = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            Settings settings = MelneTra.get().settings();
            settings.showCosmetics.set(o.get("showCosmetics").getAsBoolean());
            settings.menuKeybind.set(o.get("menuKey").getAsInt());
            JsonObject modules = o.getAsJsonObject("modules");
            for (Module module : MelneTra.get().modules().all()) {
                JsonObject m = modules.getAsJsonObject(module.getName());
                if (m == null) continue;
                module.setEnabled(m.get("enabled").getAsBoolean());
                module.setPosition(m.get("x").getAsInt(), m.get("y").getAsInt());
            }
        } catch (IOException | RuntimeException e) {
            MelneTra.LOGGER.warn("Could not read profile {}: {}", file, e.toString());
        }
    }

    /** Writes the current state to a profile's file. */
    public void save(String profile) { write(file(profile), snapshot()); }

    /** Takes the state on the calling thread and writes the active profile's file off it. */
    public CompletableFuture<Void> saveActiveAsync() {
        String json = snapshot();
        Path file = file(MelneTra.get().profiles().getActive());
        return CompletableFuture.runAsync(() -> write(file, json));
    }

    private String snapshot() {
        Settings settings = MelneTra.get().settings();
        JsonObject o = new JsonObject();
        o.addProperty("showCosmetics", settings.showCosmetics.isEnabled());
        o.addProperty("menuKey", settings.menuKeybind.getKey());
        JsonObject modules = new JsonObject();
        for (Module module : MelneTra.get().modules().all()) {
            JsonObject m = new JsonObject();
            m.addProperty("enabled", module.isEnabled());
            m.addProperty("x", module.getX());
            m.addProperty("y", module.getY());
            modules.add(module.getName(), m);
        }
        o.add("modules", modules);
        return o.toString();
    }

    static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            MelneTra.LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }
}
