package de.melnetra;

import com.google.gson.Gson;

import de.melnetra.modules.Module;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Reads and writes a profile's JSON file: the settings and each module's state and HUD position. */
public final class Config {
    private static final Gson GSON = new Gson();

    private record Saved(boolean showCosmetics, int menuKey, Map<String, SavedModule> modules) {
    }

    private record SavedModule(boolean enabled, int x, int y) {
    }

    private final Path dir;

    Config(Path dir) {
        this.dir = dir;
    }

    public Path file(String profile) { return dir.resolve(profile + ".json"); }

    /** Applies a profile's file; a missing one leaves the current state as it is. */
    public void load(String profile) {
        Path file = file(profile);
        if (!Files.exists(file)) return;
        try {
            Saved saved = GSON.fromJson(Files.readString(file), Saved.class);
            MelneTra.get().settings().showCosmetics.set(saved.showCosmetics());
            MelneTra.get().settings().menuKeybind.set(saved.menuKey());
            for (Module module : MelneTra.get().modules().all()) {
                SavedModule m = saved.modules().get(module.getName());
                if (m == null) continue;
                module.setEnabled(m.enabled());
                module.setPosition(m.x(), m.y());
            }
        } catch (IOException | RuntimeException e) {
            MelneTra.LOGGER.warn("Could not read profile {}: {}", file, e.toString());
        }
    }

    public void save(String profile) { write(file(profile), snapshot()); }

    /** Takes the state on the calling thread and writes the active profile's file off it. */
    public CompletableFuture<Void> saveActiveAsync() {
        String json = snapshot();
        Path file = file(MelneTra.get().profiles().getActive());
        return CompletableFuture.runAsync(() -> write(file, json));
    }

    private String snapshot() {
        Map<String, SavedModule> modules = new LinkedHashMap<>();
        for (Module m : MelneTra.get().modules().all()) modules.put(m.getName(), new SavedModule(m.isEnabled(), m.getX(), m.getY()));
        Settings settings = MelneTra.get().settings();
        return GSON.toJson(new Saved(settings.showCosmetics.isEnabled(), settings.menuKeybind.getKey(), modules));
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
