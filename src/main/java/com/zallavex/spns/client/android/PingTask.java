/*
 * Sends a ping for this device. The request URL is the "ping/" ping base with the device secret
 * appended as one path segment. Only HTTP 200 counts as success, and the dirty-data flag is
 * neither set nor cleared.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * Allows to send Ping request to SPNS Service.
 */
class PingTask extends ApiRequestTask<Void> {
    
    PingTask(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }
    
    @Override
    void buildUri(Uri.Builder builder) throws SPNSException {
        String deviceSecret = getDeviceSecret();

        // A missing or empty secret fails the call with SPNSException instead of pinging the bare
        // base URL.
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new SPNSException("Device secret is not available in Ping API call.");
        } else {
            builder.appendPath(deviceSecret);
        }
    }

    @Override
    Uri getBaseUri() {
        String fullSPNSServerList = ServerUrlProvider.getInstance(getPreferences()).getPingUrl("ping/");
        return Uri.parse(fullSPNSServerList);
    }

    @Override
    protected String getName() {
        return "Ping";
    }
    
    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        return (responseCode == HttpURLConnection.HTTP_OK);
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
