/*
 * Base for the enable and disable location tasks, supplying the one broadcast PendingIntent aimed
 * at SPNSLocationHandlerBroadcastReceiver that both of them use.
 */
package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

abstract class LocationTaskBase extends LocationTask {
    LocationTaskBase(Context context, GeoPreferences geoPreferences) {
        super(context, geoPreferences);
    }
    
    PendingIntent getLocationPendingIntent() {
        Context context = getContext();
        // Request code 1 and the same receiver intent make every call describe the same
        // PendingIntent. FLAG_CANCEL_CURRENT cancels any existing matching one before creating it
        // again.
        return PendingIntent.getBroadcast(
                context,
                1,
                new Intent(context, SPNSLocationHandlerBroadcastReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
