package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;
import java.util.List;

/**
 * A carousel page.
 */
public class SKCarouselPage implements Serializable {

    /* *************************************************************** */
    /* Class members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -7789004109882399740L;

    /**
     * The title.
     */
    private SKCarouselPageDataElement title;

    /**
     * The body.
     */
    private SKCarouselPageDataElement body;

    /**
     * An extra button.
     */
    private SKButton extraButton;

    /**
     * An extra message.
     */
    private SKCarouselPageDataElement extraMessage;

    /**
     * Options.
     */
    private List<SKOptionGroup> options;

    /**
     * The list margin.
     */
    private SKPadding listMargin;

    /**
     * The list background asset.
     */
    private String listBackgroundAsset;

    /**
     * The list background color code.
     */
    private SKColorCode listBackgroundColor;

    /**
     * The alignment of the content.
     */
    private SKAlignment alignment;

    /**
     * The optional divider definition
     */
    private SKDivider divider;

    /* *************************************************************** */
    /* Methods			     											*/
    /* *************************************************************** */

    /**
     * Create a new instance, copying the values from this instance.
     *
     * @return a new instance
     */
    public SKCarouselPage createNew() {
        // Title and body get fresh copies through their own createNew, so editing the text of one
        // page leaves the other alone. The other fields are assigned by reference, so both pages
        // share the button, extra message, option list, color, alignment and divider. Mutating one
        // of these, such as the options list, affects both pages.
        SKCarouselPage page = new SKCarouselPage();
        // A null title or body stays null in the copy.
        page.setTitle(getTitle() != null ? getTitle().createNew() : null);
        page.setBody(getBody() != null ? getBody().createNew() : null);
        page.setExtraButton(getExtraButton());
        page.setExtraMessage(getExtraMessage());
        // Same list instance, so the option groups and items inside are shared as well.
        page.setOptions(getOptions());
        page.setListMargin(getListMargin());
        page.setListBackgroundAsset(getListBackgroundAsset());
        page.setListBackgroundColor(getListBackgroundColor());
        page.setAlignment(getAlignment());
        page.setDivider(getDivider());
        return page;
    }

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
     * Get the body.
     *
     * @return the body
     */
    public SKCarouselPageDataElement getBody() {
        return body;
    }

    /**
     * Get the divider
     * @return the divider
     */
    public SKDivider getDivider() {
        return divider;
    }
    /**
     * Get the extra button.
     *
     * @return the extra button
     */
    public SKButton getExtraButton() {
        return extraButton;
    }

    /**
     * Get the extra message.
     *
     * @return the extra message
     */
    public SKCarouselPageDataElement getExtraMessage() {
        return extraMessage;
    }

    /**
     * Get the list background asset.
     *
     * @return the list background asset
     */
    public String getListBackgroundAsset() {
        return listBackgroundAsset;
    }

    /**
     * Get the list background color.
     *
     * @return the list background color
     */
    public SKColorCode getListBackgroundColor() {
        return listBackgroundColor;
    }

    /**
     * Get the list margin.
     *
     * @return the list margin
     */
    public SKPadding getListMargin() {
        return listMargin;
    }

    /**
     * Get the options, if any.
     *
     * @return the options
     */
    public List<SKOptionGroup> getOptions() {
        // Null when the page has no options. The list is returned by reference.
        return options;
    }

    /**
     * Get the title.
     *
     * @return the title
     */
    public SKCarouselPageDataElement getTitle() {
        return title;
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
     * Set the body.
     *
     * @param body the body
     */
    public void setBody(SKCarouselPageDataElement body) {
        this.body = body;
    }


    /**
     * Set the divider
     * @param divider the divider
     */
    public void setDivider(SKDivider divider) {
        this.divider = divider;
    }

    /**
     * Set the extra button.
     *
     * @param extraButton the extra button
     */
    public void setExtraButton(SKButton extraButton) {
        this.extraButton = extraButton;
    }

    /**
     * Set the extra message.
     *
     * @param extraMessage the extra message
     */
    public void setExtraMessage(SKCarouselPageDataElement extraMessage) {
        this.extraMessage = extraMessage;
    }

    /**
     * Set the list background asset.
     *
     * @param listBackgroundAsset the list background asset
     */
    public void setListBackgroundAsset(String listBackgroundAsset) {
        this.listBackgroundAsset = listBackgroundAsset;
    }

    /**
     * Set the list background color.
     *
     * @param listBackgroundColor the list background color
     */
    public void setListBackgroundColor(SKColorCode listBackgroundColor) {
        this.listBackgroundColor = listBackgroundColor;
    }

    /**
     * Set the margin for the list.
     *
     * @param listMargin the margin for the list
     */
    public void setListMargin(SKPadding listMargin) {
        this.listMargin = listMargin;
    }

    /**
     * Set the options.
     *
     * @param options the options
     */
    public void setOptions(List<SKOptionGroup> options) {
        // Stored as passed, without a copy.
        this.options = options;
    }

    /**
     * Set the title.
     *
     * @param title the title
     */
    public void setTitle(SKCarouselPageDataElement title) {
        this.title = title;
    }
}
