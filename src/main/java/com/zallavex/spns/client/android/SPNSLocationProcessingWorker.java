/*
 * Runs as a WorkManager job that turns a location passed in its input data into a location-changed
 * report. doWork rebuilds the location and stops early when it is missing or when sending is
 * disabled. Otherwise it adds geotags from a provider class held in GeoPreferences and blanks the
 * geotag fields the privacy setting withholds. Finally it hands a LocationChangedTask to
 * TaskExecutor together with shouldSend as the condition for running it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Processes the stored location and sends it when location sending is enabled.
 */
public class SPNSLocationProcessingWorker extends Worker {
    public SPNSLocationProcessingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    private Location readStoredLocation() {
        final Location out = new Location("SPNS");

        // Missing keys default to 0.0, which the check below treats as no location.
        out.setLatitude(getInputData().getDouble("com.zallavex.spns.client.android.location.latitude", 0.0));
        out.setLongitude(getInputData().getDouble("com.zallavex.spns.client.android.location.longitude", 0.0));
        out.setAccuracy(getInputData().getFloat("com.zallavex.spns.client.android.location.accuracy", 0.0f));

        // A latitude or longitude of exactly 0.0 counts as no stored location, so absent input
        // data yields null and the job fails.
        if(Double.compare(out.getLatitude(), 0.0) == 0 || Double.compare(out.getLongitude(), 0.0) == 0) {
            return null;
        }

        return out;
    }

    private SPNSGeotagProvider createGeotagProvider(GeoPreferences prefs) {
        Class<? extends SPNSGeotagProvider> providerClass;
        SPNSGeotagProvider out = null;

        try {
            providerClass = prefs.getGeotagProvider();

            if(providerClass != null) {
                // The provider is created through its no-argument constructor. Any instantiation
                // error is swallowed and leaves out null, so geotagging is skipped.
                out = providerClass.newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
        }

        return out;
    }

    /**
     * Applies the provided privacy setting on the {@link SPNSGeotags} object as provided.
     *
     * @param privacy set of privacy enums corresponding to fields available in {@link SPNSGeotags}
     * @param tags {@link SPNSGeotags} to be processed
     */
    private void applyPrivacy(SPNSGeotagPrivacy privacy, SPNSGeotags tags) {
        if(tags == null) {
            return;
        }

        // A field is kept only when the chosen privacy level's ordinal is at least that field's
        // constant's ordinal, so the declaration order of SPNSGeotagPrivacy decides which fields
        // each level reveals.
        if(privacy.ordinal() < SPNSGeotagPrivacy.POSTAL_CODE.ordinal()) {
            tags.setPostalCode(null);
        }

        if(privacy.ordinal() < SPNSGeotagPrivacy.ADMINISTRATIVE_AREA.ordinal()) {
            tags.setAdministrativeArea(null);
        }

        if(privacy.ordinal() < SPNSGeotagPrivacy.SUB_ADMINISTRATIVE_AREA.ordinal()) {
            tags.setSubAdministrativeArea(null);
        }

        if(privacy.ordinal() < SPNSGeotagPrivacy.LOCALITY.ordinal()) {
            tags.setLocality(null);
        }

        if(privacy.ordinal() < SPNSGeotagPrivacy.SUB_LOCALITY.ordinal()) {
            tags.setSubLocality(null);
        }
    }

    private static void callQuietly(LocationChangedTask locationChangedTask) {
        try {
            // Communication failures are dropped here, so the action handed to the executor never
            // throws.
            locationChangedTask.call();
        } catch (SPNSCommunicationException e) {
        }
    }

    private void sendConditionally(final LocationChangedTask task, GeoPreferences prefs) {
        // The executor receives the send as the action and shouldSend as the condition.
        TaskExecutor.getInstance().executeTaskConditionallyAfterConfigUpdate(
                getApplicationContext(),
                prefs,
                () -> callQuietly(task),
                () -> shouldSend(prefs),
                null
        );
    }

    private static Boolean shouldSend(GeoPreferences prefs) throws Exception {
        // Sending requires a non-empty device secret and location sending enabled, with both read
        // from preferences when the executor asks.
        if(TextUtils.isEmpty(prefs.getDeviceSecret())) {
            return false;
        }

        if(!prefs.isLocationSendingEnabled()) {
            return false;
        }

        return true;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final GeoPreferences prefs = GeoPreferences.getInstance(getApplicationContext());
        final boolean enabled = prefs.isLocationSendingEnabled();

        Location location = readStoredLocation();

        // Without a usable location there is nothing to report, so the job fails.
        if(location == null) {
            return ListenableWorker.Result.failure();
        }

        if (LogSettings.LOG_ENABLED) {
            String.format("Rounded location for worker lat: %s - lng: %s", location.getLatitude(), location.getLongitude());
        }

        // The enabled flag is checked only after location validation, so a bad location fails the
        // job even when sending is disabled. A disabled state ends in success, so the job is not
        // retried.
        if(!enabled) {
            return ListenableWorker.Result.success();
        }

        SPNSGeotags tags = null;

        SPNSGeotagProvider geotagProvider = createGeotagProvider(prefs);

        // Without a provider, tags stay null and the task is sent with the bare location.
        if(geotagProvider != null) {
            tags = geotagProvider.getGeotags(getApplicationContext(), location);
            applyPrivacy(prefs.getLocationGeotagPrivacy(), tags);
        }

        try {
            sendConditionally(new LocationChangedTask(
                    getApplicationContext(),
                    prefs,
                    new LocationWithGeotags(location, tags)
            ), prefs);
        } catch (SPNSConfigurationException e) {
            // A configuration error while building or scheduling the task fails the job.
            return ListenableWorker.Result.failure();
        }

        return ListenableWorker.Result.success();
    }
}
