package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;
import java.util.List;

/**
 * The style of a button.
 */
public class SKButtonStyle implements Serializable {

    /* *************************************************************** */
    /* Class members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -8608290609181861749L;

    /**
     * The background asset.
     */
    private String backgroundAsset;

    /**
     * The background colors
     */
    private List<SKColorCode> backgroundColors;

    /**
     * The corner radius.
     */
    private int cornerRadius;

    /**
     * The elevation.
     */
    private float elevation;

    /* *************************************************************** */
    /* Getters    													    */
    /* *************************************************************** */

    /**
     * Get the background asset.
     *
     * @return the background asset.
     */
    public String getBackgroundAsset() {
        // Null unless set.
        return backgroundAsset;
    }

    /**
     * Get the background colors.
     *
     * @return the background colors.
     */
    public List<SKColorCode> getBackgroundColors() {
        return backgroundColors;
    }

    /**
     * Get an array of background colors.
     *
     * @return an array of background colors.
     */
    public int[] getBackgroundColorsArray() {
        // A null list yields an empty array rather than null, so callers can always iterate the
        // result.
        if (backgroundColors == null) {
            return new int[0];
        }
        // Each list element must be non-null, or toInt() throws NullPointerException. The order is
        // kept, so [red, blue] gives two ints in that order. A new array is built on every call.
        int[] colorsArray = new int[backgroundColors.size()];
        for (int index = 0; index < colorsArray.length; index++) {
            colorsArray[index] = backgroundColors.get(index).toInt();
        }
        return colorsArray;
    }

    /**
     * Get the corner radius.
     *
     * @return the corner radius.
     */
    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Get the elevation.
     *
     * @return the elevation.
     */
    public float getElevation() {
        // Defaults to 0.0f.
        return elevation;
    }

    /* *************************************************************** */
    /* Setters    													    */
    /* *************************************************************** */

    /**
     * Set the background asset.
     *
     * @param backgroundAsset the background asset.
     */
    public void setBackgroundAsset(String backgroundAsset) {
        this.backgroundAsset = backgroundAsset;
    }

    /**
     * Set the background colors.
     *
     * @param backgroundColors the background colors.
     */
    public void setBackgroundColors(List<SKColorCode> backgroundColors) {
        this.backgroundColors = backgroundColors;
    }

    /**
     * Set the corner radius.
     *
     * @param cornerRadius the corner radius.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Set the elevation.
     *
     * @param elevation the elevation.
     */
    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

}
