package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the geo tags for a location.
 */
class GeoTagRequest extends ApiRequestTask<Map<String, String>> {

    // Largest accepted accuracy of a geotag response, in meters.
    private static final long MAX_ACCURACY_IN_M = 2000L;

    private static final String GEOTAG_SERVICE_URL = "https://geo.example/api/1.0/location/?language=en";

    /**
     * Set once in the constructor and read only in buildUri; a null location there throws
     * NullPointerException.
     */
    private Location location;

    GeoTagRequest(Context context, GeoPreferences geoPreferences, Location location)
            throws SPNSConfigurationException {
        super(context, geoPreferences);
        this.location = location;
    }

    /**
     * The response contains an array of JSON objects. The types and values of the objects that
     * don't specify latitude and longitude are added to the resulting {@link Map} of String keys
     * and values. If such an object's accuracy is larger than {@link #MAX_ACCURACY_IN_M}, no
     * result is returned.
     *
     * @param webAPIResponse the HTTP response from the web API
     * @return the {@link Map} with the response values, or null if there are none
     */
    @Override
    Map<String, String> getResultForSuccess(String webAPIResponse) throws Exception {
        JSONArray geoTagsJson = new JSONArray(webAPIResponse);
        Map<String, String> geoTags = new HashMap<>();
        for (int i = 0; i < geoTagsJson.length(); i++) {
            JSONObject geoTagJson = geoTagsJson.getJSONObject(i);
            // Entries that carry a non-empty latlng are skipped entirely, including their
            // accuracy.
            String latLng = geoTagJson.optString("latlng", null);
            if (TextUtils.isEmpty(latLng)) {
                // Entry without coordinates; the whole response is rejected if the accuracy is too coarse
                int accuracyInMeters = geoTagJson.optInt("accuracy_in_m", -1);
                // A missing accuracy reads as -1, which never exceeds the limit, so such entries
                // are accepted.
                if (accuracyInMeters > MAX_ACCURACY_IN_M) {
                    if (LogSettings.LOG_ENABLED) {
                        String message = "Won't process the geotag information because the " +
                                "accuracy in response (%d) is larger then the currently used " +
                                "threshold (%d).";
                        String.format(message, accuracyInMeters, MAX_ACCURACY_IN_M);
                    }
                    // Tags already collected from earlier entries are discarded as well.
                    return null;
                }

                String geoTagType = geoTagJson.optString("type", null);
                String geoTagValue = geoTagJson.optString("value", null);
                // Entries lacking a type or value are dropped. A repeated type overwrites the
                // earlier one, so the last one wins.
                if (!TextUtils.isEmpty(geoTagType) && !TextUtils.isEmpty(geoTagValue)) {
                    geoTags.put(geoTagType, geoTagValue);
                }
            }
        }

        // Callers get null both for a rejected response and for one without usable tags.
        return geoTags.isEmpty() ? null : geoTags;
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) {
        GeoPreferences geoPreferences = (GeoPreferences) getPreferences();
        int significantDigits = geoPreferences.getLocationPrivacyDecimals();
        // With 2 decimals the format is "%.2f,%.2f", and 60.16987, 24.93837 becomes "60.17,24.94".
        // Locale.ROOT keeps the decimal separator a period, so it never collides with the comma
        // between the values.
        String format = "%." + significantDigits + "f,%." + significantDigits + "f";
        uriBuilder.appendQueryParameter("latlng", String.format(Locale.ROOT, format, location.getLatitude(), location.getLongitude()));
    }

    @Override
    Uri getBaseUri() {
        return Uri.parse(GEOTAG_SERVICE_URL);
    }

    @Override
    protected String getName() {
        return "Geotag Provider";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        // Only 200 counts as success; any other code, including other 2xx codes, is rejected.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }
}
