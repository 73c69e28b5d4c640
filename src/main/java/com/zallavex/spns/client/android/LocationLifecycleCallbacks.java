/*
 * Ties location monitoring to activity visibility. Every resume asks LocationMonitor to start,
 * which it ignores while monitoring is already running. A stop halts monitoring unless background
 * location permission is granted.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;

/**
 * Activity lifecycle callbacks implementation that handles location monitoring lifecycle.
 */
public class LocationLifecycleCallbacks extends BaseActivityCallbacks {

    private LocationMonitor locationMonitor;

    public LocationLifecycleCallbacks(LocationMonitor locationMonitor) {
        super();
        this.locationMonitor = locationMonitor;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        locationMonitor.startLocationMonitoring(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!SPNSLocationPermissionHandler.hasBackgroundPermission(activity)) {
            locationMonitor.stopLocationMonitoring(activity);
        }
    }

}
