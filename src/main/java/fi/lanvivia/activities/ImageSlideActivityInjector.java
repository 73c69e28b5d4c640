/*
 * Static setters that assign an ImageSlideActivity's ImageLoader, stored as apiService, and its
 * ShareUtils field. Each setter touches only its own field.
 */
package fi.lanvivia.activities;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.utils.ShareUtils;

public final class ImageSlideActivityInjector {
    public static void setApiService(ImageSlideActivity instance, ImageLoader apiService) {
        instance.apiService = apiService;
    }

    public static void setShareUtils(ImageSlideActivity instance, ShareUtils shareUtils) {
        instance.shareUtils = shareUtils;
    }
}
