// Stand-in for Minecraft's texture manager: keeps what was registered.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
    public final Map<Identifier, DynamicTexture> registered = new ConcurrentHashMap<>();

    public void register(Identifier id, DynamicTexture texture) { registered.put(id, texture); }
}
