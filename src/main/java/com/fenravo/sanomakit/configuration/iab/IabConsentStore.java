/*
 * Wraps the default shared preferences for the IAB use flag and the consent string. Changes to
 * those two keys are forwarded to every registered listener.
 */
package com.fenravo.sanomakit.configuration.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class IabConsentStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Matches the literal key that IabConsentManager writes.
     */
    private static final String USE_IAB = "SKit_Consent_USE_IAB";
    private static final String CONSENT_STRING = "IABConsent_ConsentString";

    public SharedPreferences preferences;

    /**
     * Callers add to this public list directly. Android delivers preference-change callbacks on
     * the main thread.
     */
    public List<IabConsentListener> listeners = new ArrayList<>();

    public IabConsentStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void saveConsentString(String consentString) {
        SharedPreferences.Editor editor = preferences.edit();

        // Null or empty removes the key instead of storing a blank value, so readers get their
        // defaults back.
        if (TextUtils.isEmpty(consentString)) {
            editor.remove(CONSENT_STRING);
        } else {
            editor.putString(CONSENT_STRING, consentString);
        }

        editor.apply();
    }

    public boolean isUseIab() {
        return preferences.getBoolean(USE_IAB, false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // With no listeners, changes are ignored.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (IabConsentListener listener : listeners) {
            // Changes to any other key, such as the CMP flag or the update time, are not
            // forwarded.
            if (USE_IAB.equals(key)) {
                listener.onUseIabChanged(sharedPreferences.getBoolean(USE_IAB, false));
            } else if (CONSENT_STRING.equals(key)) {
                listener.onConsentStringChanged(sharedPreferences.getString(CONSENT_STRING, ""));
            }
        }
    }
}
