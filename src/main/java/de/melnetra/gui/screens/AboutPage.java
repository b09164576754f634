package de.melnetra.gui.screens;

import de.melnetra.MelneTra;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The mod's name, version and backend state. */
public class AboutPage extends Page {

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        heading(g, "MelneTra");
        text(g, "Version " + MelneTra.VERSION, TEXT);
        text(g, "Backend: " + MelneTra.get().backend().getState().name().toLowerCase(), MUTED);
    }
}
