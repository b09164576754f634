/*
 * Shared fixtures for all tests. It creates one in-memory backend on a free port and one example
 * host running the mod as player Melne, with UUID SELF, in a temporary folder, once, and then
 * reuses them. run passes text commands to the host and joins their output, and until ticks the
 * host until a condition holds. find reads the host's render output to locate a drawn text, and
 * click and drawn build on it. Every helper but start and menu expects start to have run.
 */
package de.melnetra;

import static org.junit.jupiter.api.Assertions.*;

import backend.BackendServer;
import de.melnetra.gui.ClickGUI;
import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;

/** One backend replacement and one example host for all tests, started as the README starts them. */
public final class TestHost {
    /**
     * The other players differ from SELF only in the last digit, since SELF holds a single '1'.
     * NOVA ends in 2, KAI in 3, RIN in 4 and GLITCH in 5.
     */
    public static final String SELF = "00000000-0000-0000-0000-000000000001", NOVA = SELF.replace('1', '2'),
            KAI = SELF.replace('1', '3'), RIN = SELF.replace('1', '4'), GLITCH = SELF.replace('1', '5');
    public static final Path SEED = Path.of("stubs/backend/seed.json");
    public static BackendServer server;
    private static ExampleHost host;

    public static synchronized void start() throws Exception {
        // Later calls return at once, so every test can call start.
        if (host != null) return;
        // Port 0 lets the system pick a free port; port() reports the one chosen.
        server = new BackendServer(0, SEED);
        // Set before the host is created, so anything reading it during the host's startup sees
        // this server's port.
        System.setProperty("melnetra.backend", "http://localhost:" + server.port());
        host = new ExampleHost("Melne", UUID.fromString(SELF), Files.createTempDirectory("melnetra"));
        // Returns only once the mod's backend has a profile.
        until(() -> MelneTra.get().backend().profile() != null);
    }

    public static String run(String... actions) {
        StringBuilder out = new StringBuilder();
        for (String action : actions) out.append(host.run(action));
        return out.toString();
    }

    public static void until(BooleanSupplier condition) {
        // Gives up after 300 single ticks, and the assertion then fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) host.tick(1);
        assertTrue(condition.getAsBoolean());
    }

    public static ClickGUI menu() throws Exception {
        start();
        Minecraft.getInstance().gui.setScreen(null);
        // Presses whatever the menu key currently is and returns the screen that opened, which
        // fails with a ClassCastException if that is not a ClickGUI.
        run("key " + MelneTra.get().settings().menuKeybind.getKey());
        return (ClickGUI) Minecraft.getInstance().gui.screen;
    }

    /** Where a text is drawn once the animations have settled, as "x y". */
    public static String find(String text) {
        host.tick(8);
        for (String line : run("render").split("\n")) {
            // Each render line reads "x,y text". A limit of 3 splits only at the first two
            // separators, so "4,4 60 FPS" gives "4", "4" and "60 FPS". The answer is "5 5", a
            // point one pixel inside where the text starts.
            String[] drawn = line.split("[, ]", 3);
            if (drawn[2].equals(text)) return (Integer.parseInt(drawn[0]) + 1) + " " + (Integer.parseInt(drawn[1]) + 1);
        }
        // fail throws, so the returned value is never used.
        return fail(text);
    }

    /**
     * Builds "click x y button", for example "click 5 5 0".
     */
    public static void click(String text, int button) { run("click " + find(text) + " " + button); }

    /**
     * A substring test over the whole render output, so part of a line also counts.
     */
    public static boolean drawn(String text) { return run("render").contains(text); }
}
