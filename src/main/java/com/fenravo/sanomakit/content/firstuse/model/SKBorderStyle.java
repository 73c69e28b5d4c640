package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * The style of a border.
 */
public class SKBorderStyle implements Serializable {

    /* *************************************************************** */
    /* Class members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -3987900711405652195L;

    /**
     * The border color.
     */
    private SKColorCode color;

    /**
     * The size (in pixels).
     */
    private int size;

    /**
     * The corner radius.
     */
    private int cornerRadius;

    /* *************************************************************** */
    /* Getters    													    */
    /* *************************************************************** */

    /**
     * Get the color.
     *
     * @return the color
     */
    public SKColorCode getColor() {
        // Null until setColor is called. There is no default border color.
        return color;
    }

    /**
     * Get the cornerRadius.
     *
     * @return the cornerRadius
     */
    public int getCornerRadius() {
        // Defaults to 0.
        return cornerRadius;
    }

    /**
     * Get the size.
     *
     * @return the size
     */
    public int getSize() {
        // The size is in pixels and defaults to 0.
        return size;
    }

    /* *************************************************************** */
    /* Setters    													    */
    /* *************************************************************** */

    /**
     * Set the color.
     *
     * @param color the color
     */
    public void setColor(SKColorCode color) {
        this.color = color;
    }

    /**
     * Set the cornerRadius.
     *
     * @param cornerRadius the cornerRadius
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Set the size.
     *
     * @param size the size
     */
    public void setSize(int size) {
        this.size = size;
    }

}
