// Stand-in for Minecraft's client-side player: its UUID and position.
package net.minecraft.client.player;

import java.util.UUID;

public class AbstractClientPlayer {
    private final UUID uuid;
    public double x, y = 64, z;

    public AbstractClientPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }
}
