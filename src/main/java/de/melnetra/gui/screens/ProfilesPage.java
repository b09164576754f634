package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.Profiles;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The profiles, the active one marked: a click switches, "+ New profile" creates one. */
public class ProfilesPage extends Page {

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        Profiles profiles = MelneTra.get().profiles();
        heading(g, "Profiles");
        for (String name : profiles.names()) {
            row(g, name, name.equals(profiles.getActive()) ? "Active" : "", button -> profiles.switchTo(name));
        }
        row(g, "+ New profile", "", button -> profiles.create());
    }
}
