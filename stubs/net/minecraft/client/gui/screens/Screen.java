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

    public abstract void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta);

    public abstract boolean mouseClicked(double x, double y, int button);

    public abstract boolean mouseReleased(double x, double y, int button);

    public abstract boolean mouseDragged(double x, double y, int button);

    public abstract boolean mouseScrolled(double x, double y, double amount);

    /** Escape (256) closes the screen. */
    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here, with no shouldCloseOnEsc() check and none of Minecraft's Tab
        // or arrow focus moves.
        if (event.key() == 256) onClose();
        return event.key() == 256;
    }

    public boolean keyReleased(KeyEvent event) { return false; }

    public abstract boolean charTyped(CharacterEvent event);

    public void onClose() { minecraft.gui.setScreen(null); }

    public void removed() {
    }
}
