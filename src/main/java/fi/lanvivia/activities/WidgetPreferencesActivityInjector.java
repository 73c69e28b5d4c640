/*
 * Static setters that fill seven package-private fields of a WidgetPreferencesActivity, one field
 * per call. None reads or checks another field, so the calls may run in any order, and a later
 * call for the same field replaces the earlier value.
 */
package fi.lanvivia.activities;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.MenuLoader;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

public final class WidgetPreferencesActivityInjector {
    public static void setAnalyticsManager(WidgetPreferencesActivity instance, AnalyticsManager analyticsManager) {
        instance.analyticsManager = analyticsManager;
    }

    public static void setCrashlyticsHelper(WidgetPreferencesActivity instance,
        CrashlyticsHelper crashlyticsHelper) {
        instance.crashlyticsHelper = crashlyticsHelper;
    }

    /**
     * fontUtils holds the FontManager type that BaseActivity keeps under lifecycleTracker.
     */
    public static void setFontUtils(WidgetPreferencesActivity instance, FontManager fontUtils) {
        instance.fontUtils = fontUtils;
    }

    public static void setImageManager(WidgetPreferencesActivity instance, ImageLoader imageManager) {
        instance.imageManager = imageManager;
    }

    /**
     * menuManager holds a MenuLoader, the type BaseActivity keeps as cacheSyncer.
     */
    public static void setMenuManager(WidgetPreferencesActivity instance, MenuLoader menuManager) {
        instance.menuManager = menuManager;
    }

    public static void setPreferenceManager(WidgetPreferencesActivity instance,
        PreferenceManager preferenceManager) {
        instance.preferenceManager = preferenceManager;
    }

    /**
     * uiUtils holds the UiUtils type that BaseActivity stores as storageHelper.
     */
    public static void setUiUtils(WidgetPreferencesActivity instance, UiUtils uiUtils) {
        instance.uiUtils = uiUtils;
    }
}
