package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts and stops location monitoring and sends location updates for processing.
 */
class LocationMonitor {

    static private String ERROR_LOC_NOT_ENABLED = "Location sending is not enabled for this application.";
    static private String ERROR_LOC_UPDATE_NOT_ENABLED = "Location update is not enabled, won't start location monitoring.";

    /**
     * Singleton. The first caller's context and the shared TaskExecutor are kept for the whole
     * process.
     */
    static private LocationMonitor instance = null;


    /**
     * Makes start and stop idempotent: start enqueues only on the false-to-true change, and stop
     * only on the true-to-false change.
     */
    private final AtomicBoolean isLocationMonitoringRunning = new AtomicBoolean(false);

    private TaskExecutor taskExecutor;
    private GeoPreferences preferences;

    /**
    * @param context provides application context
    * */
    private LocationMonitor(Context context, TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
        preferences = GeoPreferences.getInstance(context);
    }

    /**
    * @param context provides application context
    * @return singleton instance of {@link LocationMonitor}
    * */
    static synchronized LocationMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new LocationMonitor(context, TaskExecutor.getInstance());
        }
        return instance;
    }

    /**
     * Example with 3 decimal points: 60.16952 becomes 60169.52, which rounds to 60170 and gives
     * 60.17.
     */
    private double roundCoordinateToDecimalPoints(int decimalPoints, double value) {
        double pow = Math.pow(10, decimalPoints);
        return Math.round(value * pow) / pow;
    }

    /**
     * Clears the user's location on the server.
     *
     * @param context the context.
     */
    void clearUserLocationOnServer(Context context) {
        try {
            taskExecutor.executeTask(new ClearLocationRequest(context, preferences), null);
        } catch (SPNSConfigurationException e) {
        }
    }

    /**
     * Gets the geotag provider that will be used to resolve location to geotag data.
     *
     * @return provider class, {@link SPNSAndroidGeocoderGeotagProvider} by default.
     */
    Class<? extends SPNSGeotagProvider> getGeotagProvider() {
        return preferences.getGeotagProvider();
    }

    /**
     * Rounds the location coordinates and enqueues them for processing, if location sending is enabled.
     *
     * @param context  the context.
     * @param location the device location.
     */
    void sendLocationUpdate(Context context, Location location) {
        // The check runs first, so nothing is rounded or enqueued when sending is disabled.
        if (!preferences.isLocationSendingEnabled()) {
            return;
        }
        // Round coordinates
        int decimalPoints = preferences.getLocationPrivacyDecimals();

        Data.Builder builder = new Data.Builder();

        // Only the rounded coordinates leave this method. Accuracy is passed through unchanged.
        builder.putDouble("com.zallavex.spns.client.android.location.latitude", roundCoordinateToDecimalPoints(decimalPoints, location.getLatitude()));
        builder.putDouble("com.zallavex.spns.client.android.location.longitude", roundCoordinateToDecimalPoints(decimalPoints, location.getLongitude()));
        builder.putFloat("com.zallavex.spns.client.android.location.accuracy", location.getAccuracy());

        Data data = builder.build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SPNSLocationProcessingWorker.class)
                .setInputData(data).build();

        // Each update becomes a separate one-time WorkManager request and is processed off the
        // caller's thread.
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * Sets geotag provider class
     *
     * @param provider class
     */
    void setGeotagProvider(Class<? extends SPNSGeotagProvider> provider) {
        preferences.setGeotagProvider(provider);
    }

    /**
     * Set the location accuracy value based on {@link com.google.android.gms.location.LocationRequest} priority value.
     *
     * @param value location accuracy value.
     */
    void setLocationAccuracy(int value) {
        preferences.setLocationAccuracy(value);
    }

    /**
     * Sets preference how much geotag information will be passed in case when both location and geotag are sent.
     *
     * @param privacy the geotag privacy level.
     */
    void setLocationGeotagPrivacy(SPNSGeotagPrivacy privacy) {
        preferences.setLocationGeotagPrivacy(privacy);
    }

    /**
     * Sets number of decimal points used for location coordinates.
     *
     * @param decimalPoints The number of decimal points.
     */
    void setLocationPrivacyDecimals(int decimalPoints) {
        preferences.setLocationPrivacyDecimals(decimalPoints);
    }

    /**
     * Enables location monitoring if location sending and automatic location updates are enabled.
     * @param context the context.
     */
    void startLocationMonitoring(Context context) {
        boolean isLocationSendingEnabled = preferences.isLocationSendingEnabled();
        boolean isAutomaticLocationUpdatesEnabled = preferences.isAutomaticLocationUpdatesEnabled();
        if (isLocationSendingEnabled && isAutomaticLocationUpdatesEnabled) {
            if (isLocationMonitoringRunning.compareAndSet(false, true)) {
                // Updates are requested at the 15-minute monitoring interval with the stored
                // accuracy priority.
                EnableLocationUpdatesTask task = new EnableLocationUpdatesTask(context, preferences, preferences.getLocationAccuracy(),
                 500.0F, TimeConstants.LOCATION_MONITORING_INTERVAL_MILLIS);
                taskExecutor.executeTask(task, null);
            }
        }
    }

    /**
     * Disables location monitoring if it is running.
     * @param context the context.
     */
    void stopLocationMonitoring(Context context) {
        if (isLocationMonitoringRunning.compareAndSet(true, false)) {
            // Disabling runs only if an earlier start set the running flag.
            taskExecutor.executeTask(new DisableLocationUpdatesTask(context, preferences), null);
        }
    }

}
