/*
 * Static color helpers: parsing a color string with a fallback, and darkening a packed ARGB color
 * by scaling its channels.
 */
package fi.welvalin.sanastot.ui.util;

import android.graphics.Color;

/**
 * <p>
 * Utility class that provides functions related to colors.
 */
public class ColorUtil {

    private ColorUtil() {
        // Throwing here blocks instantiation even through reflection.
        throw new IllegalAccessError("Utility class: " + ColorUtil.class.getSimpleName());
    }

    public static int getColor(String colorString, int defaultColor) {
        int color = defaultColor;

        try {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // leaves the default in place.
            color = Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            // Invalid color string, fall back to the default color
        }

        return color;
    }

    public static int getDarkerColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Alpha is kept; each channel is multiplied and truncated, so red 200 with factor 0.8
        // becomes 160, and Math.max turns results of a negative factor into 0.
        return Color.argb(a,
                Math.max((int)(r * factor), 0),
                Math.max((int)(g * factor), 0),
                Math.max((int)(b * factor), 0));
    }
}
