package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * An image.
 */
public class SKImage implements Serializable {

    /* *************************************************************** */
    /* Class Members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -7959966241155626480L;

    /**
     * The name of the asset.
     */
    private String name;

    /**
     * The margin.
     */
    private SKPadding margin;

    /**
     * The alignment.
     */
    private SKAlignment alignment;

    /**
     * The weight of this view when the LinearLayout is weighted.
     */
    private float weight = 1.0f;

    /* *************************************************************** */
    /* Getters    													    */
    /* *************************************************************** */

    /**
     * Get the alignment of the content.
     *
     * @return the alignment of the content.
     */
    public SKAlignment getAlignment() {
        // Null unless set.
        return alignment;
    }

    /**
     * Get the margin.
     *
     * @return the margin
     */
    public SKPadding getMargin() {
        return margin;
    }

    /**
     * Get the name of the image asset.
     *
     * @return the name of the image asset.
     */
    public String getName() {
        // The asset name, or null unless set.
        return name;
    }

    /**
     * Gets the weight.
     *
     * @return the weight
     */
    public float getWeight() {
        // Defaults to 1.0f, not 0, so in a weighted LinearLayout the image takes a share of the
        // extra space even when the weight is never set.
        return weight;
    }

    /* *************************************************************** */
    /* Setters															*/
    /* *************************************************************** */

    /**
     * Set the alignment of the content.
     *
     * @param alignment the alignment of the content.
     */
    public void setAlignment(SKAlignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Set the margin.
     *
     * @param margin the margin
     */
    public void setMargin(SKPadding margin) {
        this.margin = margin;
    }

    /**
     * Set the name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the weight.
     *
     * @param weight the weight
     */
    public void setWeight(float weight) {
        // A weight of 0 makes the image take none of the extra space in a weighted LinearLayout.
        this.weight = weight;
    }

}
