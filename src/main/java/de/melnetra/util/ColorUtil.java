/*
 * Bit helpers for colors packed as 0xAARRGGBB ints.
 */
package de.melnetra.util;

/** ARGB color helpers. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Keeps the low 24 RGB bits and puts alpha in the top byte: withAlpha(0xFF123456, 0x40) gives
     * 0x40123456.
     */
    public static int withAlpha(int color, int alpha) { return (alpha & 0xFF) << 24 | color & 0xFFFFFF; }

    /**
     * Blends each of the four bytes, alpha included, on its own. Blending 0xFF000000 and
     * 0xFFFFFFFF with t = 0.5 rounds 127.5 up in each color byte and gives 0xFF808080.
     */
    public static int lerp(int a, int b, float t) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            result |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return result;
    }
}
