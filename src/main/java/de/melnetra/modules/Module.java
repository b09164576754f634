/*
 * Holds one HUD module: its name, description, on/off flag, screen position and a supplier that
 * makes its shown text. Modules start disabled, and only code in this package can create them,
 * since the constructor is package-private. Pages toggle and read the flag, the HUD editor moves
 * the position, and Modules draws line() at getX and getY.
 */
package de.melnetra.modules;

import java.util.function.Supplier;

/** A HUD module: shown at its position while enabled. */
public final class Module {
    private final String name, description;
    /**
     * Called anew on every line(), so the text is current each time it is drawn.
     */
    private final Supplier<String> line;
    private boolean enabled;
    private int x, y;

    Module(String name, String description, int x, int y, Supplier<String> line) {
        this.name = name;
        this.description = description;
        this.x = x;
        this.y = y;
        this.line = line;
    }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void toggle() { enabled = !enabled; }

    public int getX() { return x; }

    public int getY() { return y; }

    /**
     * Takes any int, including values off screen; nothing is clamped.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public String line() { return line.get(); }
}
