/*
 * Drives the ClickGUI through the shared TestHost as a player would, by clicking texts, pressing
 * keys, dragging and rendering. It checks what is drawn, which screen is open, module and profile
 * state, and what is saved. Most tests begin with menu(), which closes any screen and opens the
 * menu with the current key, while the mod's state carries over between tests. Key 344 is the menu
 * key the tests expect, so a test that rebinds it sets it back.
 */
package de.melnetra.gui;

import static de.melnetra.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import backend.BackendServer;
import de.melnetra.MelneTra;
import de.melnetra.backend.Backend;
import de.melnetra.gui.screens.*;
import de.melnetra.modules.Module;

import java.io.*;
import java.nio.file.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;

class MenuTest {
    private final Minecraft mc = Minecraft.getInstance();

    /**
     * Returns "" when the file cannot be read, so until keeps polling instead of throwing before
     * the file is written.
     */
    private static String saved() {
        try {
            return Files.readString(MelneTra.get().config().file(MelneTra.get().profiles().getActive()));
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    void navigationSwitchesPagesAndTheMenuReopensOnTheLastOne() throws Exception {
        menu();
        // The sidebar draws the mod's name, version, the HUD Editor and About entries, the active
        // module count and the active profile.
        assertTrue(run("render").matches("(?s).* Ey\n.* v1\\.0\\.0\n.* HUD Editor\n.* About\n.* \\d+ active modules\n.* ☰ default\n.*"));
        click("Profiles", 0);
        // Key 344 closes the menu. Reopening it shows the Profiles page, so the menu keeps the
        // last page.
        run("key 344");
        assertNull(mc.gui.screen);
        assertInstanceOf(ProfilesPage.class, menu().getCurrentPage());
    }

    @Test
    void showPageClampsTheIndexAndNeedsAnEntryForTheType() throws Exception {
        ClickGUI gui = menu();
        // An index past the end gives the last page, About, and -1 gives the first, Modules.
        gui.showPage(99);
        assertInstanceOf(AboutPage.class, gui.getCurrentPage());
        gui.showPage(-1);
        assertInstanceOf(ModulesPage.class, gui.getCurrentPage());
        assertSame(gui.showPage(SettingsPage.class), gui.getCurrentPage());
        // A Page type the menu has no entry for is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> gui.showPage(new Page() {
            @Override
            protected void draw(GuiGraphicsExtractor g) {
            }
        }.getClass()));
    }

    @Test
    void menuKeyClosesOnlyAfterItsReleaseAndNotWhileAPageTakesKeys() throws Exception {
        start();
        ClickGUI gui = new ClickGUI();
        mc.gui.setScreen(gui);
        // A press of the menu key on its own leaves the menu open; it only closes after a release.
        gui.keyPressed(new KeyEvent(344));
        assertSame(gui, mc.gui.screen);
        gui.keyReleased(new KeyEvent(344));
        gui.showPage(FriendsPage.class);
        click("Add a friend by name...", 0);
        // While the friend name field takes keys, the menu key does not close the menu.
        run("key 344");
        assertSame(gui, mc.gui.screen);
        // After key 256 the page stops taking keys, so the next 344 closes the menu.
        run("key 256", "key 344");
        assertNull(mc.gui.screen);
    }

    @Test
    void modulesToggleAndOpenTheirDetail() throws Exception {
        menu().showPage(ModulesPage.class);
        click("FPS", 0);
        // With one module on, the count reads 1 and the HUD draws the FPS text at its start
        // position 4,4.
        assertTrue(drawn("1 active modules") && drawn("4,4 60 FPS"));
        // A right-click on Coordinates opens its detail, key 256 goes back to the list, and the
        // last click turns FPS off again.
        click("Coordinates", 1);
        run("key 256");
        click("FPS", 0);
    }

    @Test
    void hudEditorMovesModulesAndClosingSavesTheProfile() throws Exception {
        ClickGUI gui = menu();
        click("HUD Editor", 0);
        // Key 256 closes the editor, and onClose goes back to the menu.
        run("key 256");
        assertSame(gui, mc.gui.screen);
        click("HUD Editor", 0);
        assertInstanceOf(HudEditorScreen.class, mc.gui.screen);
        Module coordinates = MelneTra.get().modules().all().get(1);
        int x = coordinates.getX(), y = coordinates.getY();
        // Pressing at (x+1, y+1) stores a grab offset of (1,1), so dragging to (x+101, y+51) puts
        // the module at (x+100, y+50). The right-click at the new spot opens its detail in the
        // menu.
        run("drag " + (x + 1) + " " + (y + 1) + " " + (x + 101) + " " + (y + 51), "click " + (x + 101) + " " + (y + 51) + " 1");
        assertSame(gui, mc.gui.screen);
        assertInstanceOf(ModulesPage.class, gui.getCurrentPage());
        assertTrue(drawn(" Shows your position."));
        // Closing the menu leads to the profile file holding the new x; until waits for it.
        run("key 344");
        until(() -> saved().contains("\"x\":" + (x + 100)));
        // The module is moved back in memory, and loading the profile file brings y+50 back, so
        // the position was stored.
        coordinates.setPosition(x, y);
        MelneTra.get().config().load(MelneTra.get().profiles().getActive());
        assertEquals(y + 50, coordinates.getY());
        coordinates.setPosition(x, y);
    }

    @Test
    void reboundMenuKeyOpensAndClosesTheMenu() throws Exception {
        menu().showPage(SettingsPage.class);
        // The first binding is cancelled with key 256. The second takes key 75, and the next 75
        // closes the menu.
        click("Menu key", 0);
        run("key 256");
        click("Menu key", 0);
        run("key 75", "key 75");
        assertNull(mc.gui.screen);
        // The old key no longer opens the menu, and the new one does.
        run("key 344");
        assertNull(mc.gui.screen);
        run("key 75");
        assertNotNull(mc.gui.screen);
        MelneTra.get().settings().menuKeybind.set(344);
    }

    @Test
    void switchingProfilesSwitchesTheirState() throws Exception {
        // Index 0 is FPS, the first module Modules creates.
        Module fps = MelneTra.get().modules().all().get(0);
        String start = MelneTra.get().profiles().getActive();
        menu().showPage(ProfilesPage.class);
        // The new profile becomes the active one.
        click("+ New profile", 0);
        String created = MelneTra.get().profiles().getActive();
        fps.toggle();
        click(start, 0);
        // FPS is off again in the first profile, so module state belongs to each profile.
        assertFalse(fps.isEnabled());
        click(created, 0);
        assertTrue(fps.isEnabled() && drawn(" ☰ " + created));
        fps.toggle();
        click(start, 0);
    }

    /** The number drawn after the Friends row's label, empty when it has none. */
    private static String badge() { return run("render").replaceAll("(?s).* Friends\n\\d+,\\d+ (\\d+)\n.*|(?s).*", "$1"); }

    @Test
    void friendsBadgeRequestsChatAndErrors() throws Exception {
        menu().showPage(FriendsPage.class);
        // The badge counts down from 3 to 2 to none as Kai and Nova are clicked.
        until(() -> badge().equals("3"));
        click("Kai", 0);
        until(() -> badge().equals("2"));
        click("Nova", 0);
        until(() -> badge().isEmpty());
        click("Message...", 0);
        // Types a message and presses key 257, then waits for the player's own line in the chat.
        run("type hello Nova", "key 257");
        until(() -> drawn(" You: hello Nova"));
        click("← Back", 0);
        click("Add a friend by name...", 0);
        run("type Nobody", "key 257");
        // The server's error for an unknown name is shown on the page.
        until(() -> drawn(" unknown player Nobody"));
    }

    @Test
    void onlinePageShowsStatusNewsChangelogAndPartners() throws Exception {
        menu().showPage(OnlinePage.class);
        until(() -> run("render").matches("(?s).* Status: operational, .* Textures: degraded - Slow downloads\n.* Update available: 1.1.0 .*"
                + " ★ Community rules\n.* Season 2 starts.* Changelog 1.1.0 - Chat\n.* BlockHaven - play.*"));
    }

    @Test
    void pagesSayWhenTheBackendIsOffline() throws Exception {
        ClickGUI gui = menu();
        int port = server.port();
        server.stop();
        // Opening Online after About runs its onOpen, which asks the stopped backend again.
        gui.showPage(AboutPage.class);
        gui.showPage(OnlinePage.class);
        until(() -> drawn(" The backend is offline."));
        gui.showPage(AboutPage.class);
        assertTrue(drawn(" Backend: offline"));
        // The backend is restarted on the same port, and the mod returns to ONLINE without a new
        // address.
        server = new BackendServer(port, SEED);
        until(() -> MelneTra.get().backend().getState() == Backend.State.ONLINE);
        assertTrue(drawn(" Backend: online"));
    }
}
