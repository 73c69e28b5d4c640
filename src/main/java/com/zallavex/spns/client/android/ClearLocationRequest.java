/*
 * Builds a request that appends the device secret and "clear" to the location URL taken from
 * ServerUrlProvider. A successful response must be exactly HTTP 200. The request leaves the
 * dirty-data flag alone, neither setting it nor clearing it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * Sends a request to SPNS service to clear the user's location.
 */
class ClearLocationRequest extends ApiRequestTask<Void> {

    ClearLocationRequest(Context context, GeoPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws SPNSException {
        // Without a device secret this throws before any path segment is appended, so no request
        // URI is formed.
        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new SPNSException("Device secret is not available in clear location API call.");
        }
        // appendPath percent-encodes the secret. The resulting path is therefore the base location
        // URL, then the encoded secret, then "clear".
        uriBuilder.appendPath(deviceSecret);
        uriBuilder.appendPath("clear");
    }

    @Override
    Uri getBaseUri() {
        // The base comes from getPingUrl with the "location/" suffix, using the same preferences
        // the request was built with.
        String baseUrl = ServerUrlProvider.getInstance(getPreferences()).getPingUrl("location/");
        return Uri.parse(baseUrl);
    }

    @Override
    protected String getName() {
        return "Clear location";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        // Only 200 counts as success, so other 2xx codes such as 204 are treated as not
        // acceptable.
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
