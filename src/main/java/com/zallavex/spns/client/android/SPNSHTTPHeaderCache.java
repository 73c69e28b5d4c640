/*
 * Holds the HTTP response headers recorded for one downloaded icon URL, together with the time of
 * its last request, as a serializable value. Identity rests on the URL alone because equals and
 * hashCode both read only url. Two entries for the same URL with different headers or times
 * therefore count as duplicates in hashed collections.
 */
package com.zallavex.spns.client.android;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Object representation of a downloaded icon's HTTP headers.
 */
@Keep
class SPNSHTTPHeaderCache implements Serializable {

    private static final long serialVersionUID = 8677250745296152379L;

    private String url;
    private Map<String, List<String>> headerFields;
    private Date lastRequestTime;

    SPNSHTTPHeaderCache(){}

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj == null) {
            return false;
        }

        if(!(obj instanceof SPNSHTTPHeaderCache)) {
            return false;
        }

        // Only the URL is compared; header fields and request time play no part.
        return ((SPNSHTTPHeaderCache)obj).getUrl().equals(this.getUrl());
    }

    Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    Date getLastRequestTime() {
        return lastRequestTime;
    }

    String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Derived from the URL alone, which keeps it consistent with equals.
        return getUrl().hashCode();
    }

    void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    void setLastRequestTime(Date lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    void setUrl(String url) {
        this.url = url;
    }

    SPNSHTTPHeaderCache(String url, Map<String, List<String>> headerFields, Date lastRequestTime) {
        this.url = url;
        this.headerFields = headerFields;
        this.lastRequestTime = lastRequestTime;
    }

}
