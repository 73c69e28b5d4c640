package com.fenravo.sanomakit.content.firstuse.model;

import android.graphics.Color;

import java.io.Serializable;

/**
 * A color code.
 */
@SuppressWarnings("WeakerAccess")
public class SKColorCode implements Serializable {

    /* *************************************************************** */
    /* Class Members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -8191998241956386451L;

    /**
     * The color int.
     */
    private final int color;

    /* *************************************************************** */
    /* Constructors														*/
    /* *************************************************************** */

    /**
     * Constructor.
     *
     * @param colorInt the color as an int.
     */
    public SKColorCode(int colorInt) {
        color = colorInt;
    }

    /**
     * Constructor.
     *
     * @param colorString the color as a string.
     */
    public SKColorCode(final String colorString) {
        // Accepts whatever Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or a supported
        // color name.
        int parsedColor;
        try {
            // On an unparseable string the color becomes 0, which is fully transparent.
            parsedColor = Color.parseColor(colorString);
        } catch (final IllegalArgumentException e) {
            // Failed to parse the color, fall back to transparent.
            parsedColor = 0;
        }
        color = parsedColor;
    }

    /**
     * Get the int that represents this color.
     *
     * @return the int that represents this color
     */
    public int toInt() {
        return color;
    }

    @Override
    public String toString() {
        // Opaque colors print as six hex digits, other colors as eight with alpha first. For
        // example, 0xFF336699 gives "#336699" and 0x80336699 gives "#80336699".
        if (Color.alpha(color) == 255) {
            // The mask drops the alpha byte, which is known to be FF here.
            return String.format("#%06X", (0xFFFFFF & color));
        } else {
            return String.format("#%08X", (color));
        }
    }

}
