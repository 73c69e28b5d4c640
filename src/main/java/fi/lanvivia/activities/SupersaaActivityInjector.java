package fi.lanvivia.activities;

import fi.lanvivia.api.ImageLoader;

/**
 * Stores SupersaaActivity's package-private imageLoader field.
 */
public final class SupersaaActivityInjector {
    public static void setImageLoader(SupersaaActivity instance, ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }
}
