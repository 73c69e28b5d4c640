/*
 * Caches HTTP response headers per request URI in the preferences and uses them to skip or
 * condition later requests. parseHeaders stores the headers received for a URI together with the
 * current time. getCachedResult hands back the subclass's getCachedData while the stored
 * Cache-Control max-age has not yet elapsed since that time. provideAdditionalHeaders adds an
 * If-None-Match header carrying the stored ETag, but only when the subclass also holds cached
 * data. Neither path acts until an earlier parseHeaders call has saved headers for the same URI.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class CachedRequest<T> extends ApiRequestTask<T> {

    CachedRequest(Context context, SPNSPreferencesBase preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    /**
     * Returns the digits of the first "max-age=" found anywhere in the header value, or null when
     * there is none. For example, "public, max-age=300" yields "300". The pattern is compiled
     * again on every call.
     */
    private String parseMaxAge(String cacheControlHeaderValue) {
        Pattern pattern = Pattern.compile("max-age=(\\d+)");
        Matcher matcher = pattern.matcher(cacheControlHeaderValue);
        boolean matchFound = matcher.find();
        if (matchFound && matcher.groupCount() > 0) {
            // Group 1 is the (\d+) after 'max-age=' => the longest sequence of matching characters
            return matcher.group(1);
        }

        return null;
    }

    /**
     * Takes only the first value listed for the header, and looks it up under the exact name
     * given. Returns null when the header is missing or has an empty value list.
     */
    private String getHeaderValue(Map<String, java.util.List<String>> headerFields, String headerName) {
        java.util.List<String> values = headerFields.get(headerName);
        if (values != null && !values.isEmpty()) {
            return values.get(0);
        }

        return null;
    }

    @Override
    protected T getCachedResult(String uri) {

        // No stored headers for this URI means nothing was saved by parseHeaders, so the request
        // is not served from cache.
        SPNSHTTPHeaderCache headerValues = getPreferences().getSPNSHTTPHeaderCache(uri);
        if (headerValues == null) {
            return null;
        }

        Map<String, List<String>> headerFields = headerValues.getHeaderFields();
        String cacheControl = getHeaderValue(headerFields, "Cache-Control");

        // First we check based on the max-age
        if (!TextUtils.isEmpty(cacheControl)) {
            String maxAgeInSeconds = parseMaxAge(cacheControl);

            // -1 marks an absent max-age. The check below needs a value above zero, so both a
            // missing max-age and "max-age=0" fall through to null and force a fresh request.
            int maxAge = -1;
            if (!TextUtils.isEmpty(maxAgeInSeconds)) {
                // The pattern accepts any run of digits. A value too large for an int, such as
                // "9999999999", makes parseInt throw NumberFormatException.
                maxAge = Integer.parseInt(maxAgeInSeconds);
            }

            // Compare the current time with the time the cached data was saved.
            Date now = new Date();
            // savedDate is dereferenced below whenever maxAge is positive.
            Date savedDate = headerValues.getLastRequestTime();

            if (maxAge > 0) {
                // Age in milliseconds since parseHeaders stored these headers.
                long cacheAge = now.getTime() - savedDate.getTime();

                // The cached data is still valid while its age doesn't exceed maxAge.
                if (cacheAge <= TimeUnit.SECONDS.toMillis((maxAge))) {
                    return getCachedData();
                }
            }
        }

        return null;
    }

    @Override
    protected Map<String, String> provideAdditionalHeaders(String uri) {
        SPNSHTTPHeaderCache cachedHeaders = getPreferences().getSPNSHTTPHeaderCache(uri);

        // An ETag is sent only when the subclass has local data it could reuse; otherwise no extra
        // headers are added.
        T cachedData = getCachedData();
        if (cachedData == null) {
            return null;
        }

        if (cachedHeaders == null) {
            return null;
        }

        Map<String, List<String>> headerFields = cachedHeaders.getHeaderFields();

        String eTag = getHeaderValue(headerFields, "ETag");

        // Don't set the header if there is no etag.
        if (TextUtils.isEmpty(eTag)) {
            return null;
        }

        // Returns an immutable one-entry map.
        return Collections.singletonMap("If-None-Match", eTag);
    }

    @Override
    protected void parseHeaders(String uri, Map<String, java.util.List<String>> headers) {
        // An empty URI or empty header map leaves any previously stored cache entry for that URI
        // untouched.
        if (TextUtils.isEmpty(uri) || headers == null || headers.isEmpty()) {
            return;
        }

        // Copy the headers to a LinkedHashMap before saving.
        Map<String, java.util.List<String>> convertedHeaders = new LinkedHashMap<String, java.util.List<String>>(headers);
        // The timestamp taken here is the reference time that getCachedResult measures max-age
        // against. The new entry replaces what was stored for the URI.
        SPNSHTTPHeaderCache cachedHeaders = new SPNSHTTPHeaderCache(uri, convertedHeaders, new Date());
        getPreferences().setSPNSHTTPHeaderCache(cachedHeaders);
    }

    /**
     * Supplies the locally held result. It is returned while the cache is fresh, and a null value
     * suppresses the If-None-Match header.
     */
    protected abstract T getCachedData();

}
