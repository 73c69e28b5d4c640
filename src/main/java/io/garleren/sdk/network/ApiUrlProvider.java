/*
 * Picks the base URL for API calls. A service URL stored in preferences is used only if it parses
 * as an https URI whose host is the service domain or a subdomain of it. Anything else, including
 * an exception while reading it, falls back to the fixed default.
 */
package io.garleren.sdk.network;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import sdk.device.AdPreferences;

public class ApiUrlProvider {

    public static String getApiUrl(Context context) {

        // get the API's to call
        try {
            String serviceUrl = AdPreferences.getServiceUrl(context);

            if (serviceUrl != null) {
                // for now, just allow the service's own endpoints (valid structures)
                if (isServiceEndpoint(serviceUrl))
                    return serviceUrl;

                return "https://api.audience-service.example/v5";
            }

        } catch (Exception e) {
        }

        return "https://api.audience-service.example/v5";
    }

    private static boolean isServiceEndpoint(String serviceUrl) {
        try {
            URI uri = new URI(serviceUrl);
            String host = uri.getHost();
            // A relative path or an unparseable authority gives no host, so it is rejected here,
            // as is any scheme other than https.
            if (host == null || !"https".equalsIgnoreCase(uri.getScheme()))
                return false;
            host = host.toLowerCase(Locale.ROOT);
            // Locale.ROOT keeps lowercasing independent of the device language, and the leading
            // dot in endsWith stops a host such as otheraudience-service.example from matching.
            return host.equals("audience-service.example")
                    || host.endsWith(".audience-service.example");
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
