package de.melnetra;

import de.melnetra.backend.Backend;
import de.melnetra.gui.ClickGUI;
import de.melnetra.modules.Modules;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's client entrypoint: creates its parts and hooks them into the client tick and HUD. */
public class MelneTra implements ClientModInitializer {
    public static final String MOD_ID = "melnetra";
    public static final String VERSION = "1.0.0";
    public static final Logger LOGGER = LoggerFactory.getLogger("MelneTra");

    private static MelneTra instance;

    private Settings settings;
    private Modules modules;
    private Config config;
    private Profiles profiles;
    private Backend backend;
    /** Whether the menu key was down on the last tick, so holding it opens the menu only once. */
    private boolean menuKeyDown;

    public static MelneTra get() { return instance; }

    public static Identifier id(String path) { return new Identifier(MOD_ID, path); }

    @Override
    public void onInitializeClient() {
        instance = this;
        Minecraft mc = Minecraft.getInstance();
        Path dir = mc.gameDirectory.toPath().resolve("config").resolve(MOD_ID);
        settings = new Settings();
        modules = new Modules();
        config = new Config(dir);
        profiles = new Profiles(dir, config);
        config.load(profiles.getActive());
        backend = new Backend();
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        HudRenderCallback.EVENT.register((g, delta) -> modules.renderHud(g));
    }

    private void tick(Minecraft mc) {
        backend.tick();
        boolean down = mc.isKeyDown(settings.menuKeybind.getKey());
        if (down && !menuKeyDown && mc.gui.screen == null) mc.gui.setScreen(new ClickGUI());
        menuKeyDown = down;
    }

    public Settings settings() { return settings; }

    public Backend backend() { return backend; }

    public Modules modules() { return modules; }

    public Profiles profiles() { return profiles; }

    public Config config() { return config; }
}
