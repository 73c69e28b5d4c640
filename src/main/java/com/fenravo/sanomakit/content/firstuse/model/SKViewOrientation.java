/*
 * Links the two view orientations to the matching LinearLayout orientation constants, so a raw
 * layout int can be checked against them.
 */
package com.fenravo.sanomakit.content.firstuse.model;

import android.widget.LinearLayout;

public enum SKViewOrientation {
    VERTICAL(LinearLayout.VERTICAL),
    HORIZONTAL(LinearLayout.HORIZONTAL);

    private int orientation;

    SKViewOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * True only when checkValue equals the constant of one of the values, found by a linear pass
     * over all of them.
     */
    public static boolean isValidOrientation(int checkValue) {
        SKViewOrientation[] chartOrientations = SKViewOrientation.values();

        for (SKViewOrientation viewOrientation : chartOrientations) {
            if (viewOrientation.getOrientation() == checkValue) {
                return true;
            }
        }

        return false;
    }

    public int getOrientation() {
        return orientation;
    }
}
