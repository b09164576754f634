// Stand-in for Minecraft's Screen: size, input methods and the close path.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public abstract class Screen {
    protected final String title;
    public Minecraft minecraft;
    public Font font;
    public int width, height;

    protected Screen(String title) {
        this.title = title;
    }

    public void init(int width, int height) {
        minecraft = Minecraft.getInstance();
        font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    }

    public boolean mouseClicked(double x, double y, int button) { return false; }

    public boolean mouseReleased(double x, double y, int button) { return false; }

    public boolean mouseDragged(double x, double y, int button) { return false; }

    public boolean mouseScrolled(double x, double y, double amount) { return false; }

    /** Escape (256) closes the screen. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != 256) return false;
        onClose();
        return true;
    }

    public boolean keyReleased(KeyEvent event) { return false; }

    public boolean charTyped(CharacterEvent event) { return false; }

    public void onClose() { minecraft.gui.setScreen(null); }

    public void removed() {
    }
}
