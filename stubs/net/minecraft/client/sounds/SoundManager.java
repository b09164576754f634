// Stand-in for Minecraft's sound manager: there is no audio device, so sounds are dropped.
package net.minecraft.client.sounds;

public class SoundManager {
    public void play(String sound) {
    }
}
