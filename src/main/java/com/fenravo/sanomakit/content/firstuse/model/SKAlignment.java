/*
 * Maps each named alignment to an Android Gravity bit mask, which getGravity hands to views;
 * compound constants OR one vertical flag with one horizontal flag into a single int.
 */
package com.fenravo.sanomakit.content.firstuse.model;

import android.view.Gravity;

/**
 * The view alignment.
 */
public enum SKAlignment {

    /**
     * START and END, not absolute sides, so in right-to-left layouts LEFT aligns to the right edge
     * and RIGHT to the left.
     */
    LEFT(Gravity.START),

    TOP(Gravity.TOP),

    RIGHT(Gravity.END),

    BOTTOM(Gravity.BOTTOM),

    TOP_LEFT(Gravity.TOP | Gravity.START),

    TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),

    TOP_RIGHT(Gravity.TOP | Gravity.END),

    CENTER_LEFT(Gravity.CENTER_VERTICAL | Gravity.START),

    /**
     * Gravity.CENTER already centers on both axes, so no OR is needed.
     */
    CENTER(Gravity.CENTER),

    CENTER_RIGHT(Gravity.CENTER_VERTICAL | Gravity.END),

    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.START),

    BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),

    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.END);


    /**
     * The mask is fixed per constant here and never changes afterwards.
     */
    SKAlignment(final int gravity) {
        this.gravity = gravity;
    }

    /* *************************************************************** */
    /* Class Members													*/
    /* *************************************************************** */

    /**
     * The gravity int to use in views.
     */
    private int gravity;

    /* *************************************************************** */
    /* Getters															*/
    /* *************************************************************** */

    /**
     * Get the gravity int.
     *
     * @return the gravity int
     */
    public int getGravity() {
        return gravity;
    }

}
