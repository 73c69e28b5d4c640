/*
 * Reports a device location to the SPNS ping server by putting everything in URL path segments
 * after the "location/" base. The segments are the device secret, latitude, longitude, then one
 * name=value segment per non-empty geotag field. Only HTTP 200 counts as success, and the
 * dirty-data flag is neither set nor cleared.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class LocationChangedTask extends ApiRequestTask<Void> {

    private LocationWithGeotags locationData;

    LocationChangedTask(Context context, GeoPreferences preferences, LocationWithGeotags locationData) throws SPNSConfigurationException {
        super(context, preferences);
        this.locationData = locationData;
    }

    /**
     * Empty or null values add nothing. Other values are URL-encoded first, so "New York" becomes
     * "New+York" before the segment is added. UTF-8 is a charset every Java platform must support,
     * so the catch is not reached in practice.
     */
    private void appendQueryParam(Uri.Builder builder, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            builder.appendPath(String.format("%s=%s", name, URLEncoder.encode(value, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws SPNSException {
        String deviceSecret = getDeviceSecret();

        if (TextUtils.isEmpty(deviceSecret)) {
            throw new SPNSException("Device secret is not available in Location changed API call.");
        } else {
            uriBuilder.appendPath(deviceSecret);
        }

        // Need to know location
        Location location = locationData.getLocation();
        if (location == null) {
            return;
        }

        uriBuilder.appendPath(String.valueOf(location.getLatitude()));
        uriBuilder.appendPath(String.valueOf(location.getLongitude()));

        SPNSGeotags geotags = locationData.getGeotags();

        if (geotags == null) {
            return;
        }

        // Country code
        appendQueryParam(uriBuilder, "cc", geotags.getCountryCode());

        // Admin area 1
        appendQueryParam(uriBuilder, "adm1", geotags.getAdministrativeArea());

        // Admin area 2
        appendQueryParam(uriBuilder, "adm2", geotags.getSubAdministrativeArea());

        // Locality 1
        appendQueryParam(uriBuilder, "loc1", geotags.getLocality());

        // Locality 2
        appendQueryParam(uriBuilder, "loc2", geotags.getSubLocality());

        // Postal code
        appendQueryParam(uriBuilder, "zip", geotags.getPostalCode());
    }

    @Override
    Uri getBaseUri() {
        return Uri.parse(ServerUrlProvider.getInstance(getPreferences()).getPingUrl("location/"));
    }

    @Override
    protected String getName() {
        return "Location changed";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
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
