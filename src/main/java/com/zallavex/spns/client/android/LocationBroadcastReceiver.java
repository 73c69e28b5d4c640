/*
 * Receives location broadcasts and forwards only the newest fix of each LocationResult to the
 * LocationMonitor singleton, which decides whether to queue it. Intents that are null or carry no
 * result are ignored.
 */
package com.zallavex.spns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

/**
 * Abstract receiver that passes received location results on as location updates.
 */
abstract class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Location location = null;
        if (LocationResult.hasResult(intent)) {
            LocationResult result = LocationResult.extractResult(intent);
            location = result.getLastLocation();
        }
        if (location == null) {
            return;
        }
        LocationMonitor.getInstance(context).sendLocationUpdate(context, location);
    }
}
