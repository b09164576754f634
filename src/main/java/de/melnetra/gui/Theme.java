package de.melnetra.gui;

import de.melnetra.util.ColorUtil;

/** The menu's colors. */
public final class Theme {
    private static final int ACCENT = 0xFF8B5CF6;

    private Theme() {
    }

    public static int accent() { return ACCENT; }

    public static int accent(int alpha) { return ColorUtil.withAlpha(ACCENT, alpha); }

    public static int panel(int color) { return ColorUtil.withAlpha(color, 240); }
}
