// Stand-in for Minecraft's screen handling: holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Screen screen;

    /** Removes the open screen and sets up the next one at the window's size. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(Minecraft.getInstance().width, Minecraft.getInstance().height);
    }
}
