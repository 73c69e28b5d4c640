package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;
import java.util.List;

/**
 * The data that should be set by a single screen class.
 */
public class SKBaseScreenData implements Serializable {

    /* *************************************************************** */
    /* Class Members													*/
    /* *************************************************************** */

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 5415572449760475775L;

    /**
     * The screen type.
     */
    private String screenType;

    /**
     * The alignment of the side buttons.
     */
    private SKViewOrientation buttonOrientation = SKViewOrientation.VERTICAL;

    /**
     * The delay until the screen is automatically continued.
     * This only applies to the FirstUse screen, if set, the button(s) on the
     * screen will be ignored / not shown.
     */
    private int continueAfter = 0;

    /**
     * The countdown (in seconds) until the screen is automatically closed.
     * This only applies to the FirstUse screen, if set, the button(s) on the
     * screen will be ignored / not shown.
     */
    private int closeAfter = 0;

    /**
     * The background color.
     */
    private SKColorCode backgroundColor;

    /**
     * The background asset.
     */
    private String backgroundAsset;

    /**
     * The top image.
     */
    private SKImage image;

    /**
     * The title.
     */
    private SKText title;

    /**
     * The subtitle.
     */
    private SKText subtitle;

    /**
     * The left button.
     */
    private SKButton leftButton;

    /**
     * The middle button.
     */
    private SKButton middleButton;

    /**
     * The right button.
     */
    private SKButton rightButton;

    /**
     * The action button.
     */
    private SKButton actionButton;

    /**
     * The buttonContainer background asset.
     */
    private String buttonBackgroundAsset;

    /**
     * The buttonContainer background color.
     */
    private SKColorCode buttonBackgroundColor;

    /**
     *  The buttonContainer divider
     */
    private SKDivider buttonDivider;
    /**
     * The carousel data.
     */
    private List<SKCarouselPage> carousel;

    /**
     * The carousel indicator type;
     */
    private SKCarouselIndicatorType carouselIndicatorType;

    /**
     * The second FirstUse screen to skip to.
     */
    private SKBaseScreenData skip;

    /**
     * The number of steps that should be skipped.
     */
    private int numberOfSkippedPages;

    /**
     * Set whether the views on this screen should be animated.
     */
    private boolean animateViews;

    /**
     * The height of the button container.
     */
    private int buttonContainerHeight;
    /* *************************************************************** */
    /* Constructors														*/
    /* *************************************************************** */

    /**
     * Constructor.
     *
     * @param screenType the screen type
     */
    public SKBaseScreenData(String screenType) {
        // Only the screen type is required at construction. Every other field stays null, zero or
        // false until set, except buttonOrientation, which starts as VERTICAL. The same type
        // string is the key of this screen in SKFirstUseConfiguration. Because the class is
        // Serializable, every field type and the concrete List given to setCarousel must be
        // serializable, or writing the object fails.
        this.screenType = screenType;
    }

    /**
     * Get the action button.
     *
     * @return the action button
     */
    public SKButton getActionButton() {
        return actionButton;
    }

    /**
     * Get the background asset.
     *
     * @return the background asset
     */
    public String getBackgroundAsset() {
        return backgroundAsset;
    }

    /**
     * Get the background color code.
     *
     * @return the background color code
     */
    public SKColorCode getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Get the button container background asset.
     *
     * @return the button container background asset
     */
    public String getButtonBackgroundAsset() {
        return buttonBackgroundAsset;
    }

    /**
     * Get the button container background color.
     *
     * @return the button container background color
     */
    public SKColorCode getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    /**
     * Get the button container height
     * @return the button container height
     */
    public int getButtonContainerHeight() {
        return buttonContainerHeight;
    }

    /**
     * get the buttonDivider
     * @return the button divider
     */
    public SKDivider getButtonDivider() {
        return buttonDivider;
    }

    /**
     * Get the way the buttons are aligned next to each other.
     *
     * @return the way the buttons are aligned next to each other.
     */
    public SKViewOrientation getButtonOrientation() {
        // Returns VERTICAL unless a setter changed it. It is null only after
        // setButtonOrientation(null).
        return buttonOrientation;
    }

    /**
     * Get the carousel data.
     *
     * @return the carousel data
     */
    public List<SKCarouselPage> getCarousel() {
        // Null when no carousel was set. The list is returned by reference, so changes to it show
        // up in this object.
        return carousel;
    }

    /**
     * Get the carousel indicator type
     * @return the carousel indicator type
     */
    public SKCarouselIndicatorType getCarouselIndicatorType() {
        // Null unless set. There is no default indicator type.
        return carouselIndicatorType;
    }

    /**
     * Get the countdown until the screen is automatically closed, if any.
     *
     * @return the countdown
     */
    public int getCloseAfter() {
        // The default 0 means the screen is not closed automatically. Per the field comment, the
        // value is a countdown in seconds.
        return closeAfter;
    }

    /**
     * Get the delay until the screen is automatically continued, if any.
     *
     * @return the delay
     */
    public int getContinueAfter() {
        // The default 0 means the screen is not continued automatically.
        return continueAfter;
    }

    /**
     * Get the image.
     *
     * @return the image
     */
    public SKImage getImage() {
        return image;
    }

    /**
     * Get the left button.
     *
     * @return the left button
     */
    public SKButton getLeftButton() {
        return leftButton;
    }

    /**
     * Get the middle button.
     *
     * @return the middle button
     */
    public SKButton getMiddleButton() {
        return middleButton;
    }

    /**
     * Get the number of skipped pages.
     *
     * @return the number of skipped pages.
     */
    public int getNumberOfSkippedPages() {
        // Defaults to 0.
        return numberOfSkippedPages;
    }

    /**
     * Get the right button.
     *
     * @return the right button
     */
    public SKButton getRightButton() {
        return rightButton;
    }

    /**
     * Get the screen type.
     *
     * @return the screen type
     */
    public String getScreenType() {
        return screenType;
    }

    /**
     * Get the screen to skip to.
     *
     * @return the screen to skip to
     */
    public SKBaseScreenData getSkip() {
        // This points to another SKBaseScreenData, so screen data can nest. It is null when there
        // is no screen to skip to.
        return skip;
    }

    /**
     * Get the subtitle.
     *
     * @return the subtitle
     */
    public SKText getSubtitle() {
        return subtitle;
    }

    /**
     * Get the title.
     *
     * @return the title
     */
    public SKText getTitle() {
        return title;
    }

    /**
     * Get the boolean that sets whether the views on this screen should be animated.
     *
     * @return A boolean that sets whether the views on this screen should be animated.
     */
    public boolean isAnimateViews() {
        return animateViews;
    }

    /**
     * Set the action button.
     *
     * @param actionButton the action button
     */
    public void setActionButton(SKButton actionButton) {
        this.actionButton = actionButton;
    }

    /**
     * Set a boolean that sets whether the views on this screen should be animated.
     *
     * @param animateViews A boolean that sets whether the views on this screen should be animated.
     */
    public void setAnimateViews(boolean animateViews) {
        this.animateViews = animateViews;
    }

    /**
     * Set the background asset.
     *
     * @param backgroundAsset the background asset.
     */
    public void setBackgroundAsset(String backgroundAsset) {
        this.backgroundAsset = backgroundAsset;
    }

    /**
     * Set the background color.
     *
     * @param backgroundColor the background color.
     */
    public void setBackgroundColor(SKColorCode backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Set the button container background asset.
     *
     * @param buttonBackgroundAsset the button container background asset.
     */
    public void setButtonBackgroundAsset(String buttonBackgroundAsset) {
        this.buttonBackgroundAsset = buttonBackgroundAsset;
    }

    /**
     * Set the button container background color.
     *
     * @param buttonBackgroundColor the button container background color.
     */
    public void setButtonBackgroundColor(SKColorCode buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    /**
     * Set the button container height
     * @param buttonContainerHeight the button container height
     */
    public void setButtonContainerHeight(int buttonContainerHeight) {
        this.buttonContainerHeight = buttonContainerHeight;
    }

    /**
     * Set the button divider.
     *
     * @param buttonDivider  the button divider
     */
    public void setButtonDivider(SKDivider buttonDivider) {
        this.buttonDivider = buttonDivider;
    }

    /**
     * Set the way the buttons are aligned next to each other.
     *
     * @param buttonOrientation the way the buttons are aligned next to each other.
     */
    public void setButtonOrientation(SKViewOrientation buttonOrientation) {
        // Passing null replaces the VERTICAL default with null.
        this.buttonOrientation = buttonOrientation;
    }

    /**
     * Set the carousel data.
     *
     * @param carousel the carousel data.
     */
    public void setCarousel(List<SKCarouselPage> carousel) {
        // The list is stored as passed, without a copy.
        this.carousel = carousel;
    }

    /**
     * Set the carousel indicator type.
     *
     * @param carouselIndicatorType the carousel indicator type
     */
    public void setCarouselIndicatorType(SKCarouselIndicatorType carouselIndicatorType) {
        this.carouselIndicatorType = carouselIndicatorType;
    }

    /**
     * Set the countdown until the screen is automatically closed.
     *
     * @param closeAfter the countdown until the screen is automatically closed.
     */
    public void setCloseAfter(int closeAfter) {
        // Per the field comment, a non-zero value makes the buttons on the FirstUse screen be
        // ignored.
        this.closeAfter = closeAfter;
    }

    /**
     * Set the delay until the screen is automatically continued.
     *
     * @param continueAfter the delay until the screen is automatically continued.
     */
    public void setContinueAfter(int continueAfter) {
        // Per the field comment, a non-zero value makes the buttons on the FirstUse screen be
        // ignored.
        this.continueAfter = continueAfter;
    }

    /**
     * Set the image.
     *
     * @param image image
     */
    public void setImage(SKImage image) {
        this.image = image;
    }

    /**
     * Set left button.
     *
     * @param leftButton the left button.
     */
    public void setLeftButton(SKButton leftButton) {
        this.leftButton = leftButton;
    }

    /**
     * Set the middle button.
     *
     * @param middleButton the middle button.
     */
    public void setMiddleButton(SKButton middleButton) {
        this.middleButton = middleButton;
    }

    /**
     * Set the number of pages to skip.
     *
     * @param numberOfSkippedPages the number of pages to skip.
     */
    public void setNumberOfSkippedPages(int numberOfSkippedPages) {
        this.numberOfSkippedPages = numberOfSkippedPages;
    }

    /**
     * Set the right button.
     *
     * @param rightButton the right button.
     */
    public void setRightButton(SKButton rightButton) {
        this.rightButton = rightButton;
    }

    /**
     * Set the screen type.
     *
     * @param screenType the screen type.
     */
    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    /**
     * Set the screen to skip.
     *
     * @param skip the screen to skip.
     */
    public void setSkip(SKBaseScreenData skip) {
        // The target is written along with this object when it is serialized.
        this.skip = skip;
    }

    /**
     * Set the subtitle.
     *
     * @param subtitle the subtitle.
     */
    public void setSubtitle(SKText subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Set the title.
     *
     * @param title the title.
     */
    public void setTitle(SKText title) {
        this.title = title;
    }
}
