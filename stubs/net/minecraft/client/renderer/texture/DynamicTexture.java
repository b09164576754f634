// Stand-in for Minecraft's in-memory texture; there is no renderer to upload it to.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture {
    /**
     * Both arguments are dropped, while Minecraft's keeps the image and closes it along with the
     * texture.
     */
    public DynamicTexture(Supplier<String> label, NativeImage image) {
    }
}
