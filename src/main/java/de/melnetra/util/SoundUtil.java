/*
 * Plays the button click sound through the game's sound manager; Page plays it for every row
 * click.
 */
package de.melnetra.util;

import net.minecraft.client.Minecraft;

/** UI sounds. */
public final class SoundUtil {

    private SoundUtil() {
    }

    public static void click() { Minecraft.getInstance().getSoundManager().play("ui.button.click"); }
}
