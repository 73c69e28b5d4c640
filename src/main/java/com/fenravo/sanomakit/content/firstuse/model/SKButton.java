package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * A FirstUse button.
 */
public class SKButton implements Serializable {

    /* *************************************************************** */
    /* Class members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -6991451472104041647L;

    /**
     * The title.
     */
    private String title;

    /**
     * The URL if a web page should be opened.
     */
    private String url;

    /**
     * The padding.
     */
    private SKPadding padding;

    /**
     * The margin.
     */
    private SKPadding margin;

    /**
     * The font style.
     */
    private SKFontStyle fontStyle;

    /**
     * The button style.
     */
    private SKButtonStyle buttonStyle;

    /**
     * The border style.
     */
    private SKBorderStyle borderStyle;


    /* *************************************************************** */
    /* Constructors													    */
    /* *************************************************************** */

    /**
     * Empty constructor.
     */
    public SKButton() {
    }

    /**
     * Constructor.
     *
     * @param title the title
     * @param url the URL
     */
    public SKButton(String title, String url) {
        // Sets only title and url. Padding, margin and all three styles stay null, as they do with
        // the empty constructor.
        this.title = title;
        this.url = url;
    }

    /* *************************************************************** */
    /* Getters    													    */
    /* *************************************************************** */

    /**
     * Get the border style.
     *
     * @return the border style
     */
    public SKBorderStyle getBorderStyle() {
        // Null unless set, so callers must handle a button without a border style.
        return borderStyle;
    }

    /**
     * Get the button style.
     *
     * @return the button style
     */
    public SKButtonStyle getButtonStyle() {
        // Null unless set.
        return buttonStyle;
    }

    /**
     * Get the font style.
     *
     * @return the font style
     */
    public SKFontStyle getFontStyle() {
        // Null unless set. The font then comes from wherever the caller falls back to.
        return fontStyle;
    }

    /**
     * Get the margin.
     *
     * @return the margin
     */
    public SKPadding getMargin() {
        // Margin and padding share the SKPadding type but are separate fields.
        return margin;
    }

    /**
     * Get the padding.
     *
     * @return the padding
     */
    public SKPadding getPadding() {
        return padding;
    }

    /**
     * Get the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the URL.
     *
     * @return the URL
     */
    public String getUrl() {
        // Null when the button opens no web page.
        return url;
    }

    /* *************************************************************** */
    /* Setters															*/
    /* *************************************************************** */

    /**
     * Set the border style.
     *
     * @param borderStyle the border style
     */
    public void setBorderStyle(SKBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    /**
     * Set the button style.
     *
     * @param buttonStyle the button style
     */
    public void setButtonStyle(SKButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    /**
     * Set the font style.
     *
     * @param fontStyle the font style
     */
    public void setFontStyle(SKFontStyle fontStyle) {
        this.fontStyle = fontStyle;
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
     * Set the padding.
     *
     * @param padding the padding
     */
    public void setPadding(SKPadding padding) {
        this.padding = padding;
    }

    /**
     * Set the title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the URL.
     *
     * @param url the URL
     */
    public void setUrl(String url) {
        // Stored as given, with no check on the URL format.
        this.url = url;
    }

}
