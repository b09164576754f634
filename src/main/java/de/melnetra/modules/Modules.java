/*
 * Creates the fixed list of HUD modules once and draws the enabled ones each time renderHud is
 * called. The list order, FPS first and Coordinates second, is the order the menu and HUD editor
 * show them in.
 */
package de.melnetra.modules;

import de.melnetra.gui.RenderUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The mod's modules. */
public final class Modules {
    private final List<Module> all;

    public Modules() {
        Minecraft mc = Minecraft.getInstance();
        // List.of gives a list that cannot be changed, so the set of modules is fixed after
        // construction. The starting rows at y 4 and 16 are 12 px apart, one text line each.
        all = List.of(
                new Module("FPS", "Shows the frame rate.", 4, 4, () -> mc.getFps() + " FPS"),
                new Module("Coordinates", "Shows your position.", 4, 16,
                        () -> String.format("XYZ %.1f / %.1f / %.1f", mc.player.getX(), mc.player.getY(), mc.player.getZ())));
    }

    public List<Module> all() { return all; }

    /**
     * Used for the menu's "N active modules" count.
     */
    public long countEnabled() { return all.stream().filter(Module::isEnabled).count(); }

    public void renderHud(GuiGraphicsExtractor g) {
        for (Module module : all) {
            // Disabled modules are skipped, so their suppliers are not called.
            if (module.isEnabled()) RenderUtil.text(g, module.line(), module.getX(), module.getY(), 0xFFFFFFFF);
        }
    }
}
