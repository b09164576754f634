// Stand-in for Minecraft's NativeImage: decodes with ImageIO instead of native code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Closing frees nothing here, unlike Minecraft's NativeImage, whose close releases its native
 * pixel memory.
 */
public record NativeImage(BufferedImage image) implements AutoCloseable {
    /** Decodes an image; throws on bytes that are no image. */
    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("not an image");
        return new NativeImage(image);
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }

    @Override
    public void close() {
    }
}
