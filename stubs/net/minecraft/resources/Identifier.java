// Stand-in for Minecraft's resource identifier.
package net.minecraft.resources;

/**
 * There are no character checks, while Minecraft's Identifier throws on invalid namespace or path
 * characters.
 */
public record Identifier(String namespace, String path) {
    @Override
    public String toString() { return namespace + ":" + path; }
}
