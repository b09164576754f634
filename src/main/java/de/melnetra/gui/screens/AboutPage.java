package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.backend.Backend;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The mod's name, version and backend state. */
public class AboutPage extends Page {

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        Backend backend = MelneTra.get().backend();
        heading(g, "MelneTra");
        text(g, "Version " + MelneTra.VERSION, TEXT);
        text(g, "Backend: " + backend.getState().name().toLowerCase() + " (" + backend.url("") + ")", MUTED);
    }
}
