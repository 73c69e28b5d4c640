package com.fenravo.sanomakit.analytics;

import android.content.SharedPreferences;

/**
 * Helper class for handling analytics related preferences.
 */
public class SKPreferencesHolder {

    public static SKPreferencesHolder instance;

    /**
     * Created lazily on first call, with no synchronization. Preferences stays null until a caller
     * assigns it.
     */
    public static SKPreferencesHolder getInstance() {
        if (instance == null) {
            instance = new SKPreferencesHolder();
        }
        return instance;
    }
    /**
     * Shared Preferences instance via which preference updates have to be done.
     */
    public SharedPreferences preferences;

}
