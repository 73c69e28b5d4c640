package com.fenravo.sanomakit.content.firstuse.model;

/**
 * The allowed orientation of the screen.
 */
public enum SKScreenOrientation {

    /**
     * Portrait only.
     */
    PORTRAIT,

    /**
     * Landscape only.
     */
    LANDSCAPE,

    /**
     * Both.
     */
    BOTH

}
