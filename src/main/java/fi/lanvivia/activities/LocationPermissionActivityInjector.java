/*
 * Static setters that place a PermissionHelper in locationPermission and a ScreenshotCapture in
 * backgroundProvider on a LocationPermissionActivity. Each writes only its one field, without
 * checks.
 */
package fi.lanvivia.activities;

import fi.lanvivia.utils.PermissionHelper;
import fi.lanvivia.utils.ScreenshotCapture;

public final class LocationPermissionActivityInjector {
    public static void setLocationPermission(LocationPermissionActivity instance,
        PermissionHelper locationPermission) {
        instance.locationPermission = locationPermission;
    }

    public static void setBackgroundProvider(LocationPermissionActivity instance,
        ScreenshotCapture backgroundProvider) {
        instance.backgroundProvider = backgroundProvider;
    }
}
