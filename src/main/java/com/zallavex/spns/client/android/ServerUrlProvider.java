/*
 * Builds SPNS request URLs from one of two built-in base URLs, one for ping requests and one for
 * all others. A non-empty custom server value from preferences replaces the matching base. The
 * custom values are read on every call, so a change applies to the next URL built.
 */
package com.zallavex.spns.client.android;

import android.text.TextUtils;

class ServerUrlProvider {
    private static ServerUrlProvider sInstance;

    private SPNSPreferencesBase preferences;

    private ServerUrlProvider(SPNSPreferencesBase preferences) {
        this.preferences = preferences;
    }

    private String getBaseUrlForRequest(String defaultUrl, String customUrl) {
        String result = defaultUrl;

        // TextUtils.isEmpty treats both null and "" as absent, so either falls back to the
        // default.
        if (!TextUtils.isEmpty(customUrl)) {
            result = customUrl;
        }
        return result;
    }

    /**
     * Keeps the preferences from the first call; arguments passed on later calls are ignored.
     */
    static synchronized ServerUrlProvider getInstance(SPNSPreferencesBase preferences) {
        if (sInstance == null) {
            sInstance = new ServerUrlProvider(preferences);
        }
        return sInstance;
    }

    private String getUrlForRequest(boolean isPingRequest,
                                            String customServer,
                                            String customPingServer) {
        if (isPingRequest) {
            return getBaseUrlForRequest("https://ping.notifications.example/api/", customPingServer);
        } else {
            return getBaseUrlForRequest("https://api.notifications.example/api/", customServer);
        }
    }

    String getBaseUrl() {
        // A null path makes getUrl return just the base URL.
        return getUrl(null);
    }

    String getPingUrl(String appendPath) {
        return getUrl(true, appendPath);
    }

    String getUrl(String appendPath) {
        return getUrl(false, appendPath);
    }

    private String getUrl(boolean isPingRequest, String appendPath) {
        String baseUrl = getUrlForRequest(isPingRequest, preferences.getCustomServer(),
                preferences.getCustomPingServer());

        // The path is appended unchanged. A base ending in /api/ plus "devices" gives
        // .../api/devices, so a path with a leading slash would produce a double slash.
        return !TextUtils.isEmpty(appendPath)
                ? baseUrl + appendPath
                : baseUrl;
    }
}
