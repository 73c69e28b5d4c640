/*
 * Stores location settings in the preference store of SPNSPreferencesBase through a single
 * process-wide instance. The settings are accuracy priority, geotag privacy level,
 * coordinate-rounding decimals and the geotag provider class name. Each setter writes one key and
 * calls apply() at once. Getters fall back to defaults: balanced-power accuracy, LOCALITY privacy,
 * 3 decimals and the Android geocoder provider.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import java.lang.reflect.Modifier;

class GeoPreferences extends SPNSPreferencesBase {

    private static GeoPreferences instance = null;

    /**
     * Creates new instance of {@link GeoPreferences}.
     *
     * @param context provides application context.
     */
    private GeoPreferences(Context context) {
        super(context);
    }

    /**
     * Gets the instance of {@link GeoPreferences}.
     *
     * @param context provides application context
     * @return singleton instance of {@link GeoPreferences}
     */
    static synchronized GeoPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new GeoPreferences(context);
        }
        return instance;
    }

    /**
     * Returns null for classes that do not implement SPNSGeotagProvider, for abstract classes and
     * for interfaces, which Modifier.isAbstract also reports as abstract.
     */
    private static Class<? extends SPNSGeotagProvider> asGeotagProviderClass(Class<?> inputClass) {
        Class<? extends SPNSGeotagProvider> result = null;
        if (SPNSGeotagProvider.class.isAssignableFrom(inputClass)) {
            // Abstract classes are rejected
            if (!Modifier.isAbstract(inputClass.getModifiers())) {
                // We can safely cast from Class to Class<? extends SPNSGeotagProvider>
                @SuppressWarnings("unchecked")
                Class<? extends SPNSGeotagProvider> safeClass = (Class<? extends SPNSGeotagProvider>) inputClass;
                result = safeClass;
            }
        }
        return result;
    }

    /**
     * Turns the stored class name into a provider class. A missing key, a name that cannot be
     * loaded, or a class rejected by asGeotagProviderClass all fall back to the Android geocoder
     * provider.
     */
    Class<? extends SPNSGeotagProvider> getGeotagProvider() {
        String className = getString("geotagProvider", null);
        if (className == null) {
            return SPNSAndroidGeocoderGeotagProvider.class;
        } else {
            try {
                Class<? extends SPNSGeotagProvider> providerClass = asGeotagProviderClass(Class.forName(className));
                if (providerClass == null) {
                } else {
                    return providerClass;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return SPNSAndroidGeocoderGeotagProvider.class;
    }

    void setLocationAccuracy(int value) {
        putInt("locationAccuracy", value);
        apply();
    }

    void setLocationGeotagPrivacy(SPNSGeotagPrivacy privacy) {
        // Stores the enum ordinal, so reordering SPNSGeotagPrivacy constants changes what saved
        // values mean.
        putInt("locationGeotagPrivacy", privacy.ordinal());
        apply();
    }

    void setGeotagProvider(Class<? extends SPNSGeotagProvider> geotagProvider) {
        putOrRemoveClass("geotagProvider", geotagProvider);
        apply();
    }

    int getLocationAccuracy() {
        return getInt("locationAccuracy", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    void setLocationPrivacyDecimals(int decimals) {
        putInt("locationPrivacyDecimals", decimals);
        apply();
    }

    SPNSGeotagPrivacy getLocationGeotagPrivacy() {
        int value = getInt("locationGeotagPrivacy", SPNSGeotagPrivacy.LOCALITY.ordinal());
        return SPNSGeotagPrivacy.values()[value];
    }

    int getLocationPrivacyDecimals() {
        // LocationMonitor rounds coordinates to this many decimals; with 3, 60.16952 becomes
        // 60.17.
        return getInt("locationPrivacyDecimals", 3);
    }

}
