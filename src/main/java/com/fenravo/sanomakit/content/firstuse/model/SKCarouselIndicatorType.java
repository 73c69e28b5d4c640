package com.fenravo.sanomakit.content.firstuse.model;

/**
 * The carousel indicator type.
 */
public enum SKCarouselIndicatorType {
    /**
     * None.
     */
    NONE,

    /**
     * Top.
     */
    TOP,

    /**
     * Bottom.
     */
    BOTTOM
}
