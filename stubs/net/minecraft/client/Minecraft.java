// Stand-in for Minecraft's client: the state and services the mod uses, driven by host.ExampleHost.
package net.minecraft.client;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public AbstractClientPlayer player;
    public User user;
    public File gameDirectory;
    public int width = 854, height = 480, fps = 60;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();

    public record User(String getName, UUID getProfileId) {
    }

    public static class Gui {
        public Screen screen;

        public void setScreen(Screen next) {
            if (screen != null) screen.removed();
            screen = next;
            if (next != null) next.init(INSTANCE.width, INSTANCE.height);
        }
    }

    /** Looks up assets/<namespace>/<path> on the classpath. */
    public static class ResourceManager {
        public Optional<URL> getResource(Identifier id) {
            // Only the classpath is searched, and no resource packs are consulted as Minecraft's
            // resource manager does.
            return Optional.ofNullable(Minecraft.class.getClassLoader().getResource("assets/" + id.namespace() + "/" + id.path()));
        }
    }

    public static class TextureManager {
        public final Map<Identifier, DynamicTexture> registered = new ConcurrentHashMap<>();

        public void register(Identifier id, DynamicTexture texture) { registered.put(id, texture); }
    }

    /** There is no audio device, so sounds are dropped. */
    public static class SoundManager {
        public void play(String sound) {
        }
    }

    public static Minecraft getInstance() { return INSTANCE; }

    /** Queues a task for the client thread; the host runs them on each tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public boolean isKeyDown(int key) { return keysDown.contains(key); }

    public User getUser() { return user; }

    public int getFps() { return fps; }

    public ResourceManager getResourceManager() { return new ResourceManager(); }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return new SoundManager(); }
}
