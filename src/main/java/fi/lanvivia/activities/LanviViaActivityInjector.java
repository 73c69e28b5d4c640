/*
 * Static setters that wire five helpers into a LanviViaActivity: an app launcher, a crash
 * reporting helper, a Firebase helper, an image loader kept as apiClient2 and a notifications
 * screen. No setter reads another field, so they may run in any order, and a null value is stored
 * as given.
 */
package fi.lanvivia.activities;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.notifications.NotificationsScreen;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.FirebaseHelper;

/**
 * Assigns LanviViaActivity's package-private fields, one reference per call.
 */
public final class LanviViaActivityInjector {
    public static void setAppChecker(LanviViaActivity instance, AppLauncher appChecker) {
        instance.appChecker = appChecker;
    }

    public static void setCrashReporting(LanviViaActivity instance,
        CrashlyticsHelper crashReporting) {
        instance.crashReporting = crashReporting;
    }

    public static void setFirebaseHelper(LanviViaActivity instance,
        FirebaseHelper firebaseHelper) {
        instance.firebaseHelper = firebaseHelper;
    }

    public static void setApiClient2(LanviViaActivity instance, ImageLoader apiClient2) {
        instance.apiClient2 = apiClient2;
    }

    public static void setNotificationHelper(LanviViaActivity instance,
        NotificationsScreen notificationHelper) {
        instance.notificationHelper = notificationHelper;
    }
}
