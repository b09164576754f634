package de.melnetra.gui;

import de.melnetra.gui.animations.Animation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** Base of the mod's screens: drawn and handled in a scaled space of {@link #vw} x {@link #vh}. */
public abstract class EyScreen extends Screen {
    protected int vw, vh;
    protected final Animation openAnimation = new Animation(0, 8);

    protected EyScreen(String title) {
        super(title);
    }

    /** Shrinks the UI on small windows so the menu still fits. */
    protected float scale() { return Math.min(1f, Math.min(width / 480f, height / 300f)); }

    @Override
    protected void init() {
        vw = Math.round(width / scale());
        vh = Math.round(height / scale());
        openAnimation.snap(0);
        openAnimation.setTarget(1);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        float s = scale();
        g.pose().pushMatrix();
        g.pose().scale(s, s);
        renderScaled(g, Math.round(mouseX / s), Math.round(mouseY / s), delta);
        g.pose().popMatrix();
    }

    protected abstract void renderScaled(GuiGraphicsExtractor g, int mx, int my, float delta);

    @Override
    public boolean mouseClicked(double x, double y, int button) { return onClick(x / scale(), y / scale(), button); }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        onRelease(x / scale(), y / scale(), button);
        return true;
    }

    @Override
    public boolean mouseDragged(double x, double y, int button) {
        onDrag(x / scale(), y / scale(), button);
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double amount) { return onScroll(x / scale(), y / scale(), amount); }

    /** A key the screen does not handle goes on to the default (Escape closes). */
    @Override
    public boolean keyPressed(KeyEvent event) { return onKey(event) || super.keyPressed(event); }

    @Override
    public boolean charTyped(CharacterEvent event) { return onChar(event); }

    protected boolean onClick(double mx, double my, int button) { return false; }

    protected void onRelease(double mx, double my, int button) {
    }

    protected void onDrag(double mx, double my, int button) {
    }

    protected boolean onScroll(double mx, double my, double amount) { return false; }

    protected boolean onKey(KeyEvent event) { return false; }

    protected boolean onChar(CharacterEvent event) { return false; }
}
