package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * Define a divider.
 */
public class SKDivider implements Serializable {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 3366271216576467328L;

    /**
     * The size.
     */
    private int size;

    /**
     * The color.
     */
    private SKColorCode color;

    /**
     * The margin.
     */
    private SKPadding margin;

    /**
     * The custom asset name, if any.
     */
    private String asset;

    /**
     * Get the size.
     *
     * @return the size
     */
    public int getSize() {
        // Defaults to 0.
        return size;
    }

    /**
     * get the color
     * @return the color
     */
    public SKColorCode getColor() {
        // Null unless set.
        return color;
    }

    /**
     * Get the margin
     * @return the margin
     */
    public SKPadding getMargin() {
        // Null unless set.
        return margin;
    }

    /**
     * get the asset
     * @return The asset
     */
    public String getAsset() {
        // Null when no custom asset is used.
        return asset;
    }

    /* *************************************************************** */
    /* Setters															*/
    /* *************************************************************** */
    /**
     * Set the size.
     *
     * @param size size
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Set the color
     * @param color the color
     */
    public void setColor(SKColorCode color) {
        this.color = color;
    }

    /**
     * Set the margin
     * @param margin the margin
     */
    public void setMargin(SKPadding margin) {
        this.margin = margin;
    }

    /**
     * Set the asset
     * @param asset the asset
     */
    public void setAsset(String asset) {
        this.asset = asset;
    }

}
