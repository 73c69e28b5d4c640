/*
 * Builds a fused location request from the priority, minimum displacement and interval given at
 * construction. It registers the request so each fix is delivered as a broadcast through the
 * shared PendingIntent from LocationTaskBase. The fastest interval is not a parameter; it is
 * always the fixed TimeConstants value. Registration happens only when fine or coarse location
 * permission is granted; otherwise an SPNSException is thrown.
 */
package com.zallavex.spns.client.android;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;

class EnableLocationUpdatesTask extends LocationTaskBase {
    private final int priority;
    private final float smallestDisplacement;
    private final long intervalMillis;
    private final long fastestIntervalMillis;
    
    EnableLocationUpdatesTask(
            Context context,
            GeoPreferences geoPreferences,
            int priority,
            float smallestDisplacement,
            long intervalMillis) {
        super(context, geoPreferences);
        this.priority = priority;
        this.smallestDisplacement = smallestDisplacement;
        this.intervalMillis = intervalMillis;
        // This is the same for every request, so the provider may deliver fixes this often even
        // when intervalMillis is longer.
        fastestIntervalMillis = TimeConstants.LOCATION_FASTEST_INTERVAL_MILLIS;
    }
    
    @Override
    protected Task<Void> createLocationTask(FusedLocationProviderClient fusedLocationProviderClient)
            throws SPNSException {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(priority);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
        locationRequest.setInterval(intervalMillis);
        locationRequest.setFastestInterval(fastestIntervalMillis);
        
        Context context = getContext();
        PendingIntent pendingIntent = getLocationPendingIntent();
        // Either permission is enough. The exception is thrown only when both fine and coarse
        // location are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED ) {
            throw new SPNSException("The app has no location permissions");
        } else {
            return fusedLocationProviderClient.requestLocationUpdates(locationRequest, pendingIntent);
        }
    }
    
    @Override
    protected String getName() {
        return "Enable location updates";
    }
}
