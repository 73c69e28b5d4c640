/*
 * Stops location updates by passing the fused provider the same broadcast PendingIntent that the
 * enable task registered, so the registration tied to that intent is removed.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;

class DisableLocationUpdatesTask extends LocationTaskBase {
    DisableLocationUpdatesTask(Context context, GeoPreferences geoPreferences) {
        super(context, geoPreferences);
    }
    
    @Override
    protected Task<Void> createLocationTask(FusedLocationProviderClient fusedLocationProviderClient) {
        // Removal matches on the PendingIntent, so this depends on getLocationPendingIntent
        // describing the same intent that was used for the request.
        return fusedLocationProviderClient.removeLocationUpdates(getLocationPendingIntent());
    }
    
    @Override
    protected String getName() {
        return "Disable location updates";
    }
}
