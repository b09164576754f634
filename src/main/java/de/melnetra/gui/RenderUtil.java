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

    public static void roundedRect(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int color) {
        r = Math.min(r, Math.min(w, h) / 2);
        rect(g, x, y + r, w, h - 2 * r, color);
        for (int i = 0; i < r; i++) {
            int inset = r - (int) Math.round(Math.sqrt(r * r - (r - i - 0.5) * (r - i - 0.5)));
            rect(g, x + inset, y + i, w - 2 * inset, 1, color);
            rect(g, x + inset, y + h - 1 - i, w - 2 * inset, 1, color);
        }
    }

    public static void roundedOutline(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int color) {
        rect(g, x + r, y, w - 2 * r, 1, color);
        rect(g, x + r, y + h - 1, w - 2 * r, 1, color);
        rect(g, x, y + r, 1, h - 2 * r, color);
        rect(g, x + w - 1, y + r, 1, h - 2 * r, color);
    }

    public static void circle(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        roundedRect(g, cx - r, cy - r, 2 * r, 2 * r, r, color);
    }

    public static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int size, float alpha) {
        roundedRect(g, x - size, y - size + 2, w + 2 * size, h + 2 * size, r + size, ColorUtil.withAlpha(0, Math.round(alpha * 90)));
    }

    public static void text(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.text(Minecraft.getInstance().font, text, x, y, color);
    }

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

    public static String trim(String text, int maxWidth) {
        if (width(text) <= maxWidth) return text;
        while (!text.isEmpty() && width(text + "…") > maxWidth) text = text.substring(0, text.length() - 1);
        return text + "…";
    }
}
