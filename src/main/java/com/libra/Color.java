package com.libra;

/**
 * Colour text of the page templates ("#RRGGBB" or "#AARRGGBB") to a colour value.
 */
public final class Color {

    private Color() {
    }

    /** The colour of "#RRGGBB"/"#AARRGGBB"; text that is no such colour gives 0 (transparent). */
    public static int a(String color) {
        if (color == null) {
            return 0;
        }
        try {
            return android.graphics.Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
