package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * A single option.
 */
public class SKOptionItem implements Serializable {

    /* *************************************************************** */
    /* Class members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -8363081776892142456L;

    /**
     * The id.
     */
    private long id;

    /**
     * The title.
     */
    private SKText title;

    /**
     * The description.
     */
    private SKText description;

    /**
     * True to show the setting as selected.
     */
    private boolean selected;

    /**
     * The padding of the text and switch within the background
     */
    private SKPadding padding;

    /**
     * the margin of the switch within the text and switch background
     */
    private SKPadding switchMargin;

    /**
     * The background asset, if any.
     */
    private String backgroundAsset;

    /**
     * The background color, if any.
     */
    private SKColorCode backgroundColor;

    /* *************************************************************** */
    /* Methods  													    */
    /* *************************************************************** */

    @Override
    public boolean equals(Object object) {
        // Equality compares only the id. Selected state, title, description and styling are
        // ignored, so a selected item and an unselected item with the same id are equal.
        final boolean equalOptionItemTypes = object != null && object instanceof SKOptionItem;
        // Ids default to 0, so items that never got an id all equal each other.
        return equalOptionItemTypes && ((SKOptionItem) object).getId() == getId();
    }

    /* *************************************************************** */
    /* Getters														    */
    /* *************************************************************** */

    /**
     * Get the background asset of the option, if any.
     *
     * @return the background asset of the option.
     */
    public String getBackgroundAsset() {
        return backgroundAsset;
    }

    /**
     * Get the background color of the option, if any.
     *
     * @return the background color of the option.
     */
    public SKColorCode getBackgroundColor() {
        // Null when no background color was set.
        return backgroundColor;
    }

    /**
     * Get the description.
     *
     * @return the description.
     */
    public SKText getDescription() {
        return description;
    }

    /**
     * Get the id.
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Get the padding of the text and switch.
     *
     * @return the padding of the text and switch
     */
    public SKPadding getPadding() {
        // Padding of the text and switch inside the item background. It is separate from
        // switchMargin.
        return padding;
    }

    /**
     * Get the margin for the switch.
     *
     * @return the margin for the switch
     */
    public SKPadding getSwitchMargin() { return switchMargin; }

    /**
     * Get the title.
     *
     * @return the title
     */
    public SKText getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Should this item be shown as selected?
     *
     * @return true if this item should be shown as selected
     */
    public boolean isSelected() {
        // False by default.
        return selected;
    }

    /* *************************************************************** */
    /* Setters															*/
    /* *************************************************************** */

    /**
     * Set the background asset of the option, if any.
     *
     * @param backgroundAsset the background asset of the option.
     */
    public void setBackgroundAsset(String backgroundAsset) {
        this.backgroundAsset = backgroundAsset;
    }

    /**
     * Set the background color of the option, if any.
     *
     * @param backgroundColor the background color of the option.
     */
    public void setBackgroundColor(SKColorCode backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Set the description.
     *
     * @param description the description.
     */
    public void setDescription(SKText description) {
        this.description = description;
    }

    /**
     * Set the id.
     *
     * @param id the id
     */
    public void setId(long id) {
        // Changing the id of an item that is already in a list changes what List.contains and
        // indexOf find for it.
        this.id = id;
    }

    /**
     * Set the padding of the text and switch.
     *
     * @param padding the padding of the text and switch
     */
    public void setPadding(SKPadding padding) {
        this.padding = padding;
    }

    /**
     * Set true to show this setting as selected.
     *
     * @param selected true to show this setting as selected
     */
    public void setSelected(boolean selected) {
        // Only changes how the item is shown. Equality is unaffected.
        this.selected = selected;
    }

    /**
     * Set the margin for the switch.
     *
     * @param switchMargin the margin for the switch.
     */
    public void setSwitchMargin(SKPadding switchMargin) {
        this.switchMargin = switchMargin;
    }

    /**
     * Set the title.
     *
     * @param title the title
     */
    public void setTitle(SKText title) {
        this.title = title;
    }

}
