package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * A font style.
 */
public class SKFontStyle implements Serializable {

    /* *************************************************************** */
    /* Class Members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 7253598281073091851L;

    /**
     * The font name.
     */
    private String name;

    /**
     * The color.
     */
    private SKColorCode color;

    /**
     * The color to use for links, if any.
     */
    private SKColorCode linkColor;

    /**
     * The font size in pixels.
     */
    private int size;

    /**
     * The alignment.
     */
    private SKAlignment alignment;

    /* *************************************************************** */
    /* Getters														    */
    /* *************************************************************** */

    /**
     * Get the font alignment.
     *
     * @return the font alignment.
     */
    public SKAlignment getAlignment() {
        // Null unless set. There is no default alignment.
        return alignment;
    }

    /**
     * Get the text color.
     *
     * @return the text color.
     */
    public SKColorCode getColor() {
        return color;
    }

    /**
     * Get the color to use for potential links within the text.
     *
     * @return the color to use for potential links within the text.
     */
    public SKColorCode getLinkColor() {
        // Null when no separate link color was set.
        return linkColor;
    }

    /**
     * Get the font name.
     *
     * @return the font name.
     */
    public String getName() {
        // Null unless set.
        return name;
    }

    /**
     * Get the font size in pixels.
     *
     * @return the font size in pixels.
     */
    public int getSize() {
        // The size is in pixels and defaults to 0.
        return size;
    }

    /* *************************************************************** */
    /* Setters      													    */
    /* *************************************************************** */

    /**
     * Set the font alignment.
     *
     * @param alignment the font alignment.
     */
    public void setAlignment(SKAlignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Set the text color.
     *
     * @param color the text color.
     */
    public void setColor(SKColorCode color) {
        this.color = color;
    }

    /**
     * Set the color to use for potential links in the text.
     *
     * @param linkColor the color to use for potential links in the text.
     */
    public void setLinkColor(SKColorCode linkColor) {
        this.linkColor = linkColor;
    }

    /**
     * Set the font name.
     *
     * @param name the font name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the font size.
     *
     * @param size the font size.
     */
    public void setSize(int size) {
        // The value is in pixels.
        this.size = size;
    }

}
