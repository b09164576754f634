/*
 * Base for the menu's pages. The menu sets the bounds. Each render resets a line cursor to the top
 * and calls draw, where heading, text and row lay content downward and row records a clickable
 * area. mouseClicked tests the rows from the last render, so clicks only reach rows that were
 * drawn. The other input hooks do nothing by default and return false, meaning not handled; pages
 * override those they need.
 */
package de.melnetra.gui.screens;

import de.melnetra.gui.RenderUtil;
import de.melnetra.gui.Theme;
import de.melnetra.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** A page of the menu, drawn top-down in the bounds the menu gives it. */
public abstract class Page {
    /**
     * ROW is a clickable row's height in pixels. TEXT and MUTED are opaque ARGB colors for normal
     * and secondary text.
     */
    protected static final int ROW = 16, TEXT = 0xFFEDEDF2, MUTED = 0xFFA0A0AC;

    protected int x, y, width, height;
    /**
     * The y at which the next element is drawn; each drawing helper moves it down.
     */
    protected int line;
    private int mouseX, mouseY;
    /**
     * Rebuilt on each render, so it holds exactly the rows drawn in the last frame.
     */
    private final List<Row> rows = new ArrayList<>();

    protected record Row(int x, int y, int w, int h, IntConsumer click) {
        boolean hit(double mx, double my) { return RenderUtil.hovered(mx, my, x, y, w, h); }
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    /** Draws the page; the rows it adds take the clicks until the next render. */
    public final void render(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Cleared before draw, so rows from a frame where the page drew other content, such as
        // ModulesPage's list versus its detail, take no clicks.
        rows.clear();
        mouseX = mx;
        mouseY = my;
        line = y;
        draw(g);
    }

    protected abstract void draw(GuiGraphicsExtractor g);

    protected void heading(GuiGraphicsExtractor g, String text) {
        // Adds a 4 px gap above every heading but one at the very top. A heading at y=0 draws its
        // text at 0 and leaves the cursor at 14; a later one starting at 50 draws at 54 and leaves
        // it at 68.
        if (line > y) line += 4;
        text(g, text, Theme.accent());
        line += 3;
    }

    protected void text(GuiGraphicsExtractor g, String text, int color) {
        // Text is trimmed to the page width and takes 11 px.
        RenderUtil.text(g, RenderUtil.trim(text, width), x, line, color);
        line += 11;
    }

    protected Row row(GuiGraphicsExtractor g, String label, String value, IntConsumer click) {
        Row row = new Row(x, line, width, ROW, click);
        // The row is lighter while the pointer, as of this render, is over it.
        RenderUtil.roundedRect(g, x, line, width, ROW, 4, row.hit(mouseX, mouseY) ? 0x22FFFFFF : 0x11FFFFFF);
        // The label is trimmed to the width minus the value's width and 16 px. That leaves 6 px
        // padding on each side and a 4 px gap, so label and value do not overlap.
        RenderUtil.text(g, RenderUtil.trim(label, width - RenderUtil.width(value) - 16), x + 6, line + 4, TEXT);
        if (!value.isEmpty()) RenderUtil.text(g, value, x + width - 6 - RenderUtil.width(value), line + 4, Theme.accent());
        rows.add(row);
        // Each row takes 18 px: 16 of its own and a 2 px gap.
        line += ROW + 2;
        return row;
    }

    protected static String onOff(boolean on) { return on ? "On" : "Off"; }

    public boolean mouseClicked(double mx, double my, int button) {
        for (Row row : rows) {
            // Only the first row hit gets the click, and the click sound plays before its
            // callback.
            if (row.hit(mx, my)) {
                SoundUtil.click();
                row.click().accept(button);
                return true;
            }
        }
        return false;
    }

    public void mouseReleased(double mx, double my, int button) {
    }

    public void mouseDragged(double mx, double my, int button) {
    }

    public boolean mouseScrolled(double mx, double my, double amount) { return false; }

    public boolean keyPressed(KeyEvent event) { return false; }

    public boolean charTyped(CharacterEvent event) { return false; }

    /**
     * Pages return true while they want all keys for themselves, as SettingsPage does while
     * binding.
     */
    public boolean isCapturingKeys() { return false; }
}
