// Stand-in for Minecraft's key event (GLFW key code).
package net.minecraft.client.input;

/**
 * This holds only the key code, while Minecraft's KeyEvent also carries scancode and modifiers.
 */
public record KeyEvent(int key) {
}
