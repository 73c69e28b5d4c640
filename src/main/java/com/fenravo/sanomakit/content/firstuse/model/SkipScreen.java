/*
 * Holds the data of a skip screen: a background color, a logo image string and an ordered list of
 * carousel pages. It is Serializable and has no logic beyond its getters and setters.
 */
package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;
import java.util.List;

public class SkipScreen implements Serializable {

    private static final long serialVersionUID = 8121417898218586539L;

    private SKColorCode backgroundColor;
    private String logoImage;
    /**
     * Kept as given to setCarousel with no copy made, so later changes to the list show through
     * getCarousel.
     */
    private List<SKCarouselPage> carousel;

    public SKColorCode getBackgroundColor() {
        return backgroundColor;
    }

    public List<SKCarouselPage> getCarousel() {
        return carousel;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setBackgroundColor(SKColorCode backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCarousel(List<SKCarouselPage> carousel) {
        this.carousel = carousel;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }
}
