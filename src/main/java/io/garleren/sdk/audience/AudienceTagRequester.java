package io.garleren.sdk.audience;

import android.content.Context;
import android.location.Location;

import garleren.sdk.audience.client.AudienceResultListener;
import garleren.sdk.audience.client.AudienceSettings;
import io.garleren.sdk.network.ApiUrlProvider;
import io.garleren.sdk.network.GLPostReqAsync;
import io.garleren.sdk.network.GLRequest;
import io.garleren.sdk.network.GLRequestPayload;
import io.garleren.sdk.network.RequestCallback;
import io.garleren.sdk.network.ResponseHolder;
import sdk.device.AdPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the audience mapping, reusing the cached copy until it expires.
 */
public class AudienceTagRequester {

    private int tagCacheExpireSeconds;
    private String apiToken;

    public AudienceTagRequester(String apiToken, int tagCacheExpireSeconds) {

        this.apiToken = apiToken;

        // Caps the cache lifetime, e.g. a requested 300 seconds becomes 90.
        final int MAX_INVENTORY_DELIVERY_MAX_SECONDS = 90;

        // set the minimum of MAX_INVENTORY_DELIVERY_MAX_SECONDS and our given parameter
        this.tagCacheExpireSeconds = Math.min(tagCacheExpireSeconds, MAX_INVENTORY_DELIVERY_MAX_SECONDS);

    }

    /**
     * Round a double value to the desired number of decimal
     */
    private static double roundToDecimals(double value, int decimalsToUse) {
        double multiplier = Math.pow(10,decimalsToUse);
        return Math.round(value * multiplier) / multiplier;
    }

    /**
     * With a null listener nothing is fetched or cached. Network results arrive through
     * AsyncTask.onPostExecute, so on the main thread.
     */
    public void requestTags(final Context context, Location location, final AudienceResultListener listener, int maxGeoFixDigits) {

        // trivial case
        if(listener == null){
            return;
        }

        Date lastAudienceUpdate = AdPreferences.getLastAudienceUpdate(context);
        long lastUpdateAgo = new Date().getTime() - lastAudienceUpdate.getTime();

        // A zero or negative age, from the clock moving back or a stored time in the future,
        // forces a refresh instead of trusting the cache.
        boolean shouldUpdate = AudienceSettings.forceRefresh
                || lastUpdateAgo <= 0
                || TimeUnit.MILLISECONDS.toSeconds(lastUpdateAgo) >= this.tagCacheExpireSeconds;

        // Check for fresh user tags
        if (!shouldUpdate) {
            // Check if we have a cached response

            HashMap<String, ArrayList<String>> cachedAudienceResponse
                    = AdPreferences.getAudienceResponseMap(context);

            // A missing cache falls through to the network even when the timestamp is fresh.
            if (cachedAudienceResponse != null) {

                // YEAH, that saves at least one dns resolution and network call,
                // well invested battery

                // Note, that never should be empty if
                // AdPreferences.getLastAudienceUpdate(context) has been set successfully
                listener.onAudienceResult(cachedAudienceResponse);

                return;
            }
        }

        GLRequestPayload payload = new GLRequestPayload(context);
        // Sent so the server knows how many decimals the coordinates keep.
        payload.setDecimals(maxGeoFixDigits);

        if(null != location){
            // Pass as many location attributes as we have
            payload.setFtime(location.getTime());
            // With 2 decimals, 12.3456 becomes 12.35 (round(1234.56) = 1235, then / 100).
            payload.setLat(roundToDecimals(location.getLatitude(),maxGeoFixDigits));
            payload.setLon(roundToDecimals(location.getLongitude(),maxGeoFixDigits));
            payload.setSpeed(location.getSpeed());
            payload.setCourse(location.getBearing());
        }

        GLRequest request = new GLRequest(payload, ApiUrlProvider.getApiUrl(context) + "/audience/", GLUserTags.class);

        // Make the request
        new GLPostReqAsync(apiToken, new RequestCallback() {

            @Override
            public void onSuccess(ResponseHolder responseHolder) {

                if (responseHolder.body != null) {

                    GLUserTags glUserTags = ((GLUserTags) responseHolder.body);

                    // An empty or absent mapping is neither delivered nor cached, so the listener
                    // gets no call at all.
                    if (glUserTags != null && glUserTags.mapping != null
                        && glUserTags.mapping.size() > 0 ) {
                        listener.onAudienceResult(glUserTags.mapping);

                        // The timestamp is written only with a non-empty map, which keeps a fresh
                        // timestamp paired with a cached map.
                        AdPreferences.setLastAudienceUpdate(context,new Date());
                        AdPreferences.setAudienceResponseMap(context, glUserTags.mapping);
                    }

                    // this need to processed,
                    // additionally to glUserTags.mapping size, here we do not return just because of mapping size

                    // Set URL
                    String serviceUrl = glUserTags.getServiceUrl();
                    // Stored even when the mapping is empty.
                    if(serviceUrl != null)
                        AdPreferences.setServiceUrl(context, serviceUrl);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Codes are HTTP statuses, or 1 when the request threw.
                listener.onAudienceError(errorCode,errorMessage);
            }

        }).execute(request);
    }
}
