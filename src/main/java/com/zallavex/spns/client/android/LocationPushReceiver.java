/*
 * On each broadcast, loads the stored SPNS configuration and initializes the SPNS singleton with
 * it, then reads whether location sending is enabled. A configuration error ends handling before
 * that read.
 */
package com.zallavex.spns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

abstract class LocationPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (LogSettings.LOG_ENABLED) {
            String.format("Location push messaging state change received.");
        }
        SPNSPreferencesBase preferences = SPNSPreferences.getInstance(context);

        try {
            SPNSConfiguration config = preferences.getSpnsConfiguration();
            // The application context is used so the singleton does not hold the receiver's
            // short-lived context.
            SPNS.getInstance(context.getApplicationContext(), config);
        } catch (SPNSConfigurationException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("BroadcastReceiver was unable to initialize MC SDK. Activation change ignored. Cause: %s", e.getMessage());
            }
            return;
        }

        boolean locationSendingEnabled = preferences.isLocationSendingEnabled();

        if (LogSettings.LOG_ENABLED) {
            String.format("Current state of location based push: %s", locationSendingEnabled ? "enabled" : "disabled");
        }
    }
}
