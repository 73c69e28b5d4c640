package ui.style.drawable.util;

import android.graphics.drawable.GradientDrawable;

/**
 * Drawable helper: fills a gradient drawable with the given colours.
 */
public final class GarlerenHelper {

    private GarlerenHelper() {
    }

    public static void setColors(GradientDrawable drawable, int[] colors) {
        drawable.setColors(colors);
    }
}
