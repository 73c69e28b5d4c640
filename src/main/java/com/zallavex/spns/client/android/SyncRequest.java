/*
 * Forms the sync endpoint path and uses the PUT method. A successful response must be exactly HTTP
 * 200. Subclasses set the dirty-data flag and clear it when the request succeeds. The path is
 * "sync" followed by the device secret, or by "android" when no secret is stored yet.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * A request to sync the local client data with the remote service.
 */
abstract class SyncRequest<ResultType> extends ApiRequestTask<ResultType> {

    SyncRequest(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws SPNSException {
        // appendEncodedPath adds the fixed segments as they are, whereas the device secret goes
        // through appendPath and is percent-encoded.
        uriBuilder.appendEncodedPath("sync");
        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret)) {
            // A missing or empty secret does not stop the request; the fixed "android" segment
            // takes its place.
            uriBuilder.appendEncodedPath("android");
        } else {
            uriBuilder.appendPath(deviceSecret);
        }
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        // Paired with the next method: the flag is raised for this request and dropped only once
        // the request succeeds.
        return true;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return true;
    }

    @Override
    String getRequestMethod() {
        return "PUT";
    }

}
