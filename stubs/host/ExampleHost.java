// Example host (not the real game): sets up the Minecraft stand-in, starts the mod through the
// client entrypoint named in fabric.mod.json, then runs one host action a line from standard input.
package host;

import com.google.gson.JsonParser;

import de.melnetra.MelneTra;
import de.melnetra.backend.CosmeticManager;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.*;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Fills the Minecraft singleton with a user, a game folder and a level that holds the local
 * player, then reads the client entrypoint from fabric.mod.json and calls its onInitializeClient.
 * Each input line is split into an action and its numbers. Key, type, click, drag and scroll go to
 * the open screen; with no screen open, a key is held down for one tick and released on the next.
 * Render prints the text drawn by HUD listeners and the screen, and skin prints the cosmetic state
 * for a UUID. A tick runs queued tasks, calls the end-tick listeners and sleeps 50 ms.
 */
public final class ExampleHost {
    private final Minecraft mc = Minecraft.getInstance();

    public ExampleHost(String name, UUID uuid, Path gameDir) throws Exception {
        mc.user = new Minecraft.User(name, uuid);
        mc.gameDirectory = gameDir.toFile();
        mc.level = new ClientLevel();
        mc.player = new AbstractClientPlayer(uuid);
        mc.level.players().add(mc.player);
        String mod = new String(ExampleHost.class.getResourceAsStream("/fabric.mod.json").readAllBytes(), StandardCharsets.UTF_8);
        // Only the first client entrypoint is started, whereas Fabric Loader calls every
        // entrypoint listed under client.
        String entrypoint = JsonParser.parseString(mod).getAsJsonObject().getAsJsonObject("entrypoints")
                .getAsJsonArray("client").get(0).getAsString();
        ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost("Melne", UUID.fromString("00000000-0000-0000-0000-000000000001"), Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) System.out.print(host.run(line));
    }

    public String run(String line) {
        String[] args = line.trim().split("\\s+");
        double[] nums = new double[args.length];
        for (int i = 1; i < args.length; i++) nums[i] = args[0].matches("click|drag|scroll|tick|key") ? Double.parseDouble(args[i]) : 0;
        Screen screen = mc.gui.screen;
        switch (args[0]) {
            case "join" -> mc.level.players().add(new AbstractClientPlayer(UUID.fromString(args[1])));
            case "tick" -> tick(args.length > 1 ? (int) nums[1] : 1);
            case "key" -> {
                if (screen != null) {
                    screen.keyPressed(new KeyEvent((int) nums[1]));
                } else {
                    mc.keysDown.add((int) nums[1]);
                    tick(1);
                    mc.keysDown.remove((int) nums[1]);
                    tick(1);
                }
                if (mc.gui.screen != null) mc.gui.screen.keyReleased(new KeyEvent((int) nums[1]));
            }
            case "type" -> line.trim().substring(4).trim().codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
            case "click" -> {
                screen.mouseClicked(nums[1], nums[2], args.length > 3 ? (int) nums[3] : 0);
                if (mc.gui.screen != null) mc.gui.screen.mouseReleased(nums[1], nums[2], args.length > 3 ? (int) nums[3] : 0);
            }
            case "drag" -> {
                screen.mouseClicked(nums[1], nums[2], 0);
                screen.mouseDragged(nums[3], nums[4], 0);
                screen.mouseReleased(nums[3], nums[4], 0);
            }
            case "scroll" -> screen.mouseScrolled(nums[1], nums[2], nums[3]);
            case "render" -> {
                GuiGraphicsExtractor g = new GuiGraphicsExtractor();
                HudRenderCallback.EVENT.listeners.forEach(l -> l.onHudRender(g, 1f));
                if (screen != null) screen.render(g, -1, -1, 1f);
                return g.texts().stream().map(text -> text + "\n").reduce("", String::concat);
            }
            case "skin" -> {
                UUID id = UUID.fromString(args[1]);
                CosmeticManager cosmetics = MelneTra.get().backend().cosmetics();
                PlayerSkin skin = cosmetics.patchSkin(id, new PlayerSkin(null, null, null, "wide", false));
                return "cape " + (skin.cape() == null ? null : skin.cape().texturePath()) + ", wings " + cosmetics.wingsTexture(id)
                        + ", badge " + cosmetics.hasBadge(id) + ", admin " + cosmetics.isAdmin(id)
                        + ", offset cape " + cosmetics.offset(id, "cape") + " wings " + cosmetics.offset(id, "wings") + "\n";
            }
            default -> {
                return "unknown action " + args[0] + "\n";
            }
        }
        return "";
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            mc.runTasks();
            ClientTickEvents.END_CLIENT_TICK.listeners.forEach(l -> l.onEndTick(mc));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
