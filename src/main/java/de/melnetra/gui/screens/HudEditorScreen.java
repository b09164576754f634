/*
 * Lets the user place HUD modules on screen. Each frame draws a tinted box with every module's
 * name at its stored position. Pressing a box with any button but 1 starts a drag that moves the
 * module with the pointer until the release. Button 1 goes back to the menu with that module's
 * detail open. onDrag subtracts the grab offset stored at press time, so a press must come before
 * the drags, and closing always returns to the menu screen given to the constructor.
 */
package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.gui.ClickGUI;
import de.melnetra.gui.EyScreen;
import de.melnetra.gui.RenderUtil;
import de.melnetra.gui.Theme;
import de.melnetra.modules.Module;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A box per HUD module at its position: drag moves it, right-click opens its detail in the menu. */
public class HudEditorScreen extends EyScreen {
    /**
     * The menu screen to return to on a right-click or on close. openModule is called on it right
     * after it is set as the screen again.
     */
    private final ClickGUI parent;
    /**
     * The module being moved, or null when no drag is in progress.
     */
    private Module dragging;
    /**
     * The pointer's offset from the module's position at press time. A press at (10,20) on a
     * module at (4,16) gives (6,4). A drag to (110,70) then sets the position to (104,66), so the
     * box keeps its place under the pointer instead of jumping.
     */
    private double grabX, grabY;

    public HudEditorScreen(ClickGUI parent) {
        super("HUD Editor");
        this.parent = parent;
    }

    /** HUD positions are unscaled, so the editor is too. */
    @Override
    protected float scale() { return 1f; }

    @Override
    protected void renderScaled(GuiGraphicsExtractor g, int mx, int my, float delta) {
        for (Module module : MelneTra.get().modules().all()) {
            // The box starts 2 px left of and above the text and is 13 px high. onClick tests this
            // same rectangle, so what is drawn is what can be grabbed.
            RenderUtil.roundedRect(g, module.getX() - 2, module.getY() - 2, boxWidth(module), 13, 3, Theme.accent(60));
            // Disabled modules keep their box and get grey text, so they can be placed before they
            // are turned on.
            RenderUtil.text(g, module.getName(), module.getX(), module.getY(), module.isEnabled() ? 0xFFFFFFFF : 0xFFA0A0AC);
        }
    }

    private static int boxWidth(Module module) { return RenderUtil.width(module.getName()) + 4; }

    @Override
    protected boolean onClick(double mx, double my, int button) {
        for (Module module : MelneTra.get().modules().all()) {
            // The first module in list order whose box holds the pointer takes the click, and the
            // modules after it are not tested.
            if (!RenderUtil.hovered(mx, my, module.getX() - 2, module.getY() - 2, boxWidth(module), 13)) continue;
            if (button == 1) {
                minecraft.gui.setScreen(parent);
                parent.openModule(module);
            } else {
                dragging = module;
                grabX = mx - module.getX();
                grabY = my - module.getY();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDrag(double mx, double my, int button) {
        // A drag that began on empty space has no module, so it does nothing.
        if (dragging != null) dragging.setPosition((int) Math.round(mx - grabX), (int) Math.round(my - grabY));
    }

    @Override
    protected void onRelease(double mx, double my, int button) { dragging = null; }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }
}
