package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;
import java.util.List;

/**
 * A single group containing options.
 */
public class SKOptionGroup implements Serializable {

    /* *************************************************************** */
    /* Class members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 26569979062181591L;

    /**
     * The id.
     */
    private long id;

    /**
     * The title.
     */
    private SKText title;

    /**
     * List of items.
     */
    private List<SKOptionItem> items;

    /**
     * Hide the header
     */
    private boolean hideHeader;

    /**
     * Define whether the group divider should be shown.
     */
    private boolean showGroupDivider;

    /**
     * Define whether the item divider should be shown.
     */
    private boolean showItemDivider;

    /* *************************************************************** */
    /* Methods  													    */
    /* *************************************************************** */

    @Override
    public boolean equals(Object object) {
        // Equality compares only the id. Two groups with the same id are equal even when their
        // titles, items or flags differ. The instanceof check also rejects null.
        final boolean equalOptionGroupTypes = object != null && object instanceof SKOptionGroup;
        // Ids default to 0, so groups that never got an id all equal each other.
        return equalOptionGroupTypes && ((SKOptionGroup) object).getId() == getId();
    }

    /* *************************************************************** */
    /* Getters														    */
    /* *************************************************************** */

    /**
     * Get the id.
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Get the items.
     *
     * @return the items
     */
    public List<SKOptionItem> getItems() {
        // Null unless set. The list is returned by reference.
        return items;
    }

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
     * Is the header hidden?
     *
     * @return true if the header is hidden
     */
    public boolean isHideHeader() {
        // False by default, so the header is shown.
        return hideHeader;
    }

    /**
     * Should the group divider be shown?
     *
     * @return true if the group divider should be shown
     */
    public boolean isShowGroupDivider() {
        // False by default.
        return showGroupDivider;
    }

    /**
     * Should the item divider be shown?
     *
     * @return true if the item divider should be shown
     */
    public boolean isShowItemDivider() {
        // False by default.
        return showItemDivider;
    }

    /* *************************************************************** */
    /* Setters															*/
    /* *************************************************************** */

    /**
     * Set hide or not.
     *
     * @param hideHeader true to hide, false to not
     */
    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
    }

    /**
     * Set the id.
     *
     * @param id the id
     */
    public void setId(long id) {
        // Changing the id changes which groups this one equals.
        this.id = id;
    }

    /**
     * Set the items.
     *
     * @param items the items
     */
    public void setItems(List<SKOptionItem> items) {
        // Stored as passed, without a copy.
        this.items = items;
    }

    /**
     * Show or hide the group divider.
     *
     * @param showGroupDivider true if the group divider should be shown.
     */
    public void setShowGroupDivider(boolean showGroupDivider) {
        this.showGroupDivider = showGroupDivider;
    }

    /**
     * Show or hide the item divider.
     *
     * @param showItemDivider true if the item divider should be shown.
     */
    public void setShowItemDivider(boolean showItemDivider) {
        this.showItemDivider = showItemDivider;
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
