/*
 * Fetches the device's tags with a GET request and returns them as an unmodifiable set. buildUri
 * refuses to go on without a device secret and then defers to SyncRequest for the path. Only HTTP
 * 200 is accepted, and the task neither sets nor clears the dirty-data flag.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RetrieveTagsTask extends SyncRequest<Set<String>> {

    RetrieveTagsTask(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    protected Set<String> getResultForSuccess(String responseBody) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseBody);

        Set<String> result;

        if (jsonObject.has("tags")) {
            JSONArray tagsJson = jsonObject.getJSONArray("tags");
            if (tagsJson != null) {
                int tagCount = tagsJson.length();
                if (tagCount > 0) {
                    result = new HashSet<>(tagCount);
                    for (int i = 0; i < tagCount; ++i) {
                        result.add(tagsJson.getString(i));
                    }
                } else {
                    result = Collections.emptySet();
                }
            } else {
                result = Collections.emptySet();
            }
        } else {
            result = Collections.emptySet();
        }

        return Collections.unmodifiableSet(result);
    }

    @Override
    protected void buildUri(Uri.Builder uriBuilder) throws SPNSException {
        // Check for device secret availability early in request process
        if (TextUtils.isEmpty(getDeviceSecret())) {
            throw new SPNSException("Device secret is not available in Retrieve tags API call.");
        } else {
            super.buildUri(uriBuilder);
        }
    }

    @Override
    protected String getName() {
        return "Retrieve tags";
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        // Failure in this task shouldn't trigger a dirty data sync task
        return false;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

}
