package de.melnetra.gui;

import de.melnetra.util.ColorUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Drawing helpers for the menu. */
public final class RenderUtil {

    private RenderUtil() {
    }

    public static void rect(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, color);
    }

    /** A rectangle with corners of radius r, drawn as rows. */
    public static void roundedRect(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int color) {
        r = Math.min(r, Math.min(w, h) / 2);
        rect(g, x, y + r, w, h - 2 * r, color);
        for (int i = 0; i < r; i++) {
            int inset = r - (int) Math.round(Math.sqrt(r * r - (r - i - 0.5) * (r - i - 0.5)));
            rect(g, x + inset, y + i, w - 2 * inset, 1, color);
            rect(g, x + inset, y + h - 1 - i, w - 2 * inset, 1, color);
        }
    }

    /** The 1 px edges of a rounded rectangle. */
    public static void roundedOutline(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int color) {
        rect(g, x + r, y, w - 2 * r, 1, color);
        rect(g, x + r, y + h - 1, w - 2 * r, 1, color);
        rect(g, x, y + r, 1, h - 2 * r, color);
        rect(g, x + w - 1, y + r, 1, h - 2 * r, color);
    }

    public static void circle(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        roundedRect(g, cx - r, cy - r, 2 * r, 2 * r, r, color);
    }

    /** A soft shadow of the given size around a rounded rectangle, faded by alpha (0 to 1). */
    public static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int size, float alpha) {
        // The layers overlap, so the shadow darkens toward the rectangle.
        int color = ColorUtil.withAlpha(0, Math.round(alpha * 48 / size));
        for (int i = size; i > 0; i--) roundedRect(g, x - i, y - i + 2, w + 2 * i, h + 2 * i, r + i, color);
    }

    public static void text(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.text(Minecraft.getInstance().font, text, x, y, color);
    }

    /** Text at a scale; with shadow, a dark copy 1 px down and right goes first. */
    public static void scaledText(GuiGraphicsExtractor g, String text, float x, float y, float scale, int color, boolean shadow) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        if (shadow) text(g, text, 1, 1, 0xFF000000);
        text(g, text, 0, 0, color);
        g.pose().popMatrix();
    }

    public static int width(String text) { return Minecraft.getInstance().font.width(text); }

    public static boolean hovered(double mx, double my, double x, double y, double w, double h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** The text cut to a width, with an ellipsis when cut. */
    public static String trim(String text, int maxWidth) {
        if (width(text) <= maxWidth) return text;
        while (!text.isEmpty() && width(text + "…") > maxWidth) text = text.substring(0, text.length() - 1);
        return text + "…";
    }
}
