/*
 * Two rows over the mod's settings: one toggles cosmetics, the other starts key binding. While
 * binding, isCapturingKeys is true and keyPressed takes the next key. Key 256 cancels and any
 * other key becomes the menu key; either way binding ends.
 */
package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.Settings;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

/** Show cosmetics, and the menu key: a click, then the next key rebinds it; Escape cancels. */
public class SettingsPage extends Page {
    /**
     * True from the Menu key row's click until the next key press.
     */
    private boolean binding;

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        Settings settings = MelneTra.get().settings();
        heading(g, "Settings");
        row(g, "Show cosmetics", onOff(settings.showCosmetics.isEnabled()), button -> settings.showCosmetics.toggle());
        row(g, "Menu key", binding ? "Press a key..." : "Key " + settings.menuKeybind.getKey(), button -> binding = true);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!binding) return false;
        binding = false;
        // 256 is the cancel key named Escape in the class comment; binding has already been
        // cleared, so the old key stays.
        if (event.key() != 256) MelneTra.get().settings().menuKeybind.set(event.key());
        return true;
    }

    @Override
    public boolean isCapturingKeys() { return binding; }
}
