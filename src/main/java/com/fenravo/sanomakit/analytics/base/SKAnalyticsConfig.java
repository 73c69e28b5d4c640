package com.fenravo.sanomakit.analytics.base;

import android.content.SharedPreferences;

import com.fenravo.sanomakit.utility.logger.SKLogger;

public class SKAnalyticsConfig {
    public static SKAnalyticsConfig instance;

    /**
     * Analytics specialized shared preferences for storing analytics related
     * data persistently.
     */
    public SharedPreferences preferences;

    /**
     * Keys are package-private, so only classes in this package can use these flags.
     */
    static final String SKA_PREFERENCES_KEY_DATA_SHARING = "SKAnalytics_Key_Data_Sending";
    static final String SKA_PREFERENCES_KEY_DEVICE_ID = "SKAnalytics_Key_Device_Id";
    static final String SKA_PREFERENCES_KEY_LOCATION = "SKAnalytics_Key_Location";

    public static SKAnalyticsConfig getInstance() {
        if (instance == null) {
            instance = new SKAnalyticsConfig();
        }
        return instance;
    }

    /**
     * Get boolean from preferences
     * @param key Preferences key
     * @param defaultValue Default value
     * @return If not found, default value; {@code true} if not initialized.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        if (preferences == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR,
                "Analytics is not initialized. Could not read / write configuration value.",
                SKAnalyticsEngine.TAG);
            // Before initialization this returns true, not defaultValue, so every flag reads as
            // enabled.
            return true;
        } else {
            return preferences.getBoolean(key, defaultValue);
        }
    }

    /**
     * Set boolean to preferences
     * @param key Preferences key
     * @param value Value to store
     */
    public final void putBoolean(String key, boolean value) {
        // Writes made before initialization are logged and lost.
        if (preferences == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR,
                "Analytics is not initialized. Could not read / write configuration value.",
                SKAnalyticsEngine.TAG);
        } else {
            // apply writes to disk asynchronously, but getBoolean sees the new value at once.
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
