package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * One carousel element can contain multiple data (view) elements.
 */
public class SKCarouselPageDataElement implements Serializable {

    /* *************************************************************** */
    /* Class members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 6179143622037020435L;

    /**
     * The text.
     */
    private String text;

    /**
     * The style.
     */
    private SKFontStyle style;

    /**
     * The padding.
     */
    private SKPadding padding;

    /**
     * Defines whether the content is clickable or not.
     */
    private boolean isContentLinkClickable;

    /**
     * Defines whether the underlines from the clickable URLs in the text should be removed.
     */
    private boolean removeUnderlinesFromUrl;

    /* *************************************************************** */
    /* Methods			     											*/
    /* *************************************************************** */

    /**
     * Create a new instance, copying the values from this instance.
     *
     * @return a new instance
     */
    public SKCarouselPageDataElement createNew() {
        // Text is an immutable String, but style and padding are the same instances as in the
        // source. Editing the style of either element therefore changes both.
        SKCarouselPageDataElement element = new SKCarouselPageDataElement();
        element.setText(getText());
        element.setStyle(getStyle());
        element.setPadding(getPadding());
        // setIsContentLinkClickable and setContentLinkClickable write the same field.
        element.setIsContentLinkClickable(isContentLinkClickable());
        element.setRemoveUnderlinesFromUrl(isRemoveUnderlinesFromUrl());
        return element;
    }

    /* *************************************************************** */
    /* Getters    													    */
    /* *************************************************************** */

    /**
     * Get the padding.
     *
     * @return the padding
     */
    public SKPadding getPadding() {
        return padding;
    }

    /**
     * Get the style.
     *
     * @return the style
     */
    public SKFontStyle getStyle() {
        return style;
    }

    /**
     * Get the text.
     *
     * @return the text.
     */
    public String getText() {
        return text;
    }

    /**
     * Check whether the content should be clickable or not.
     *
     * @return true if the content should be clickable.
     */
    public boolean isContentLinkClickable() {
        // False by default.
        return isContentLinkClickable;
    }

    /**
     * Should the underlines from the clickable URLs in the text be removed.
     *
     * @return true if the underlines should be removed.
     */
    public boolean isRemoveUnderlinesFromUrl() {
        // False by default, so underlines stay on links.
        return removeUnderlinesFromUrl;
    }

    /**
     * Defines whether the content should be clickable or not.
     *
     * @param isContentLinkClickable true if the content should be clickable.
     */
    public void setContentLinkClickable(boolean isContentLinkClickable) {
        // Same effect as setIsContentLinkClickable.
        this.isContentLinkClickable = isContentLinkClickable;
    }

    /**
     * Defines whether the content should be clickable or not.
     *
     * @param isContentLinkClickable true if the content should be clickable.
     */
    public void setIsContentLinkClickable(boolean isContentLinkClickable) {
        this.isContentLinkClickable = isContentLinkClickable;
    }

    /* *************************************************************** */
    /* Setters															 */
    /* *************************************************************** */

    /**
     * Set the padding.
     *
     * @param padding the padding
     */
    public void setPadding(SKPadding padding) {
        this.padding = padding;
    }

    /**
     * Defines whether the underlines from the clickable URLs in the text should be removed.
     *
     * @param removeUnderlinesFromUrl true if the underlines should be removed from the URLs in the text.
     */
    public void setRemoveUnderlinesFromUrl(boolean removeUnderlinesFromUrl) {
        this.removeUnderlinesFromUrl = removeUnderlinesFromUrl;
    }

    /**
     * Set the style.
     *
     * @param style the style
     */
    public void setStyle(SKFontStyle style) {
        this.style = style;
    }

    /**
     * Set the text.
     *
     * @param text the text.
     */
    public void setText(String text) {
        this.text = text;
    }

}
