/*
 * Shows one of two views, chosen by the detail field every frame. One is the list of all modules,
 * where a row's click toggles it and button 1 opens its detail. The other is one module's detail,
 * where the Back row or key 256 clears the field and brings the list back.
 */
package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.modules.Module;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

/** The modules with On/Off: a click toggles, a right-click opens the module's detail. */
public class ModulesPage extends Page {
    /**
     * null shows the list, and a module shows its detail.
     */
    private Module detail;

    public void openDetail(Module module) { detail = module; }

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        // Read once into a local, so every row's callback in this frame acts on the same module
        // even after Back clears the field.
        Module module = detail;
        if (module != null) {
            heading(g, module.getName());
            text(g, module.getDescription(), MUTED);
            row(g, "Enabled", onOff(module.isEnabled()), button -> module.toggle());
            row(g, "Back", "", button -> detail = null);
            return;
        }
        heading(g, "Modules");
        for (Module m : MelneTra.get().modules().all()) {
            row(g, m.getName(), onOff(m.isEnabled()), button -> {
                // Button 1 is the right button, matching the class comment's right-click.
                if (button == 1) openDetail(m); else m.toggle();
            });
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key 256 is only taken while a detail is open. Otherwise the key is left unhandled.
        if (detail == null || event.key() != 256) return false;
        detail = null;
        return true;
    }
}
