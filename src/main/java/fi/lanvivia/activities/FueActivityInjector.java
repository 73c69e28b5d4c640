/*
 * Static setters that assign FueActivity's package-private dependency fields one at a time.
 * Several fields hold the same types that BaseActivityInjector assigns to BaseActivity, but under
 * other names. A dependency must therefore be matched by the parameter type, not the field name.
 * Each setter writes only its own field, so the calls can run in any order.
 */
package fi.lanvivia.activities;

import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.PermissionHelper;
import fi.lanvivia.utils.ScreenshotCapture;

public final class FueActivityInjector {
    public static void setAnalytics(FueActivity instance, AnalyticsManager analytics) {
        instance.analytics = analytics;
    }

    /**
     * permissionUtils receives a CmpManager, the type BaseActivity keeps in bannerManager.
     */
    public static void setPermissionUtils(FueActivity instance, CmpManager permissionUtils) {
        instance.permissionUtils = permissionUtils;
    }

    public static void setDeviceInfo(FueActivity instance, DeviceInfo deviceInfo) {
        instance.deviceInfo = deviceInfo;
    }

    public static void setSessionHelper(FueActivity instance, FontManager sessionHelper) {
        instance.sessionHelper = sessionHelper;
    }

    /**
     * adManager here is a GarlerenTagManager, unlike BaseActivity's AdManager.
     */
    public static void setAdManager(FueActivity instance, GarlerenManager adManager) {
        // Only a GarlerenManager fits this field; the AdManager given to BaseActivity is a
        // separate type and cannot be assigned here.
        instance.adManager = adManager;
    }

    public static void setContentProvider(FueActivity instance, LinkHandler contentProvider) {
        instance.contentProvider = contentProvider;
    }

    public static void setNotificationTopics(FueActivity instance,
        NotificationsManager notificationTopics) {
        instance.notificationTopics = notificationTopics;
    }

    /**
     * preferenceHelper holds a PermissionHelper, while permissionHelper below holds a
     * ScreenshotCapture; the two are not interchangeable.
     */
    public static void setPreferenceHelper(FueActivity instance,
        PermissionHelper preferenceHelper) {
        instance.preferenceHelper = preferenceHelper;
    }

    public static void setPreferences(FueActivity instance, PreferenceManager preferences) {
        instance.preferences = preferences;
    }

    public static void setPermissionHelper(FueActivity instance,
        ScreenshotCapture permissionHelper) {
        instance.permissionHelper = permissionHelper;
    }

    public static void setUserManager(FueActivity instance, UserManager userManager) {
        instance.userManager = userManager;
    }
}
