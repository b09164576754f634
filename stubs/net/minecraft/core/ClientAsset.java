// Stand-in for Minecraft's client assets: a texture and where it lies.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        /** A bundled texture: {@code textures/<path>.png} in the same namespace. */
        public ResourceTexture(Identifier id) {
            this(id, new Identifier(id.namespace(), "textures/" + id.path() + ".png"));
        }
    }
}
