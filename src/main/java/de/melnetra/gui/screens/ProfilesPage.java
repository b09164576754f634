/*
 * Lists the profile names read when the page opens and marks the active one; a click switches to
 * that profile. The last row creates a profile, then reloads the names so the new one appears.
 */
package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.Profiles;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The profiles, the active one marked: a click switches, "+ New profile" creates one. */
public class ProfilesPage extends Page {
    /** Not read every frame. */
    private List<String> names = List.of();

    @Override
    public void onOpen() { names = MelneTra.get().profiles().names(); }

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        Profiles profiles = MelneTra.get().profiles();
        heading(g, "Profiles");
        // The name is passed to switchTo as listed. The "Active" mark compares with the active
        // profile each frame, so it moves at once after a switch.
        for (String name : names) row(g, name, name.equals(profiles.getActive()) ? "Active" : "", button -> profiles.switchTo(name));
        row(g, "+ New profile", "", button -> {
            profiles.create();
            onOpen();
        });
    }
}
