/*
 * Static setters that assign the dynamic feature installer and image loader fields of a
 * FacsimilesModuleLoadingActivity. Each writes one distinct field without checks, so their order
 * does not matter.
 */
package fi.lanvivia.activities;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;

public final class FacsimilesModuleLoadingActivityInjector {
    public static void setModuleLoader(FacsimilesModuleLoadingActivity instance,
        DynamicFeatureInstaller moduleLoader) {
        instance.moduleLoader = moduleLoader;
    }

    public static void setImageLoader(FacsimilesModuleLoadingActivity instance,
        ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }
}
