/*
 * Carries one inbox message: its text, optional title, URLs, display format, flags and expiry,
 * filled through setters and read by the inbox screens. Identity is the request id alone, since
 * equals and hashCode ignore every other field. Two instances with the same id but different text
 * are therefore equal.
 */
package com.zallavex.spns.client.android;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Represents inbox items.
 * May be used as follows:
 *
 *  getTitle()      -   title for the inbox item (optional)
 *  getText()       -   text for the inbox item
 *  getExtractedUrl()  -   url reference for the inbox item (optional)
 *  isRetain()      -   retain flag of the inbox item
 *  isPopup()       -   may show as popup (optional)
 *  getExpiry()     -   expiry of the inbox item (optional)
 *
 */
@SuppressWarnings("unused")
public class SPNSInboxItem implements Serializable {

    private static final long serialVersionUID = 1251979338868423680L;

    private Date expiry;
    /**
     * Extra values are typed Serializable so the whole item stays serializable, which it must be
     * when passed as an Intent extra.
     */
    private Map<String, Serializable> extra;
    private URL extractedUrl;
    private SPNSInboxItemFormat format;
    private URL iconUrl;
    private boolean keepForever;
    private boolean popup;
    private SPNSInboxItemPriority priority;
    private boolean read;
    private boolean retain;
    private String text;
    private String title;
    private Date timestamp;
    private URL zipUrl;
    /**
     * This is the sole key for equality and hashing, and SPNSInboxWebView also uses it as the name
     * of the cached content directory.
     */
    private long requestId;

    public Date getExpiry() {
        return expiry;
    }

    public URL getExtractedUrl() {
        return extractedUrl;
    }

    public SPNSInboxItemFormat getFormat() {
        return format;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // A same-reference check returns true at once; the instanceof test below also returns
        // false for null.
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SPNSInboxItem)) {
            return false;
        }

        // Only requestId decides equality, so items with the same id but different content are
        // treated as one.
        return requestId == ((SPNSInboxItem)obj).getRequestId();
    }

    public String getTitle() {
        return title;
    }

    public URL getZipUrl() {
        return zipUrl;
    }

    /**
     * When this is true, SPNSInboxMessageActivity shows the item in the web view instead of the
     * title and message text views.
     */
    public boolean hasZipUrl() {
        return zipUrl != null;
    }

    @Override
    public int hashCode() {
        // Only requestId is mixed in, matching equals: for requestId 5 the result is 31 * 17 + 5 =
        // 532.
        int result = 17;
        result = 31 * result +  Long.valueOf(requestId).hashCode();
        return result;
    }

    public boolean isKeepForever() {
        return keepForever;
    }

    public boolean isPopup() {
        return popup;
    }

    public boolean isRetain() {
        return retain;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public void setExtra(Map<String, Serializable> extra) {
        this.extra = extra;
    }

    public void setExtractedUrl(URL extractedUrl) {
        this.extractedUrl = extractedUrl;
    }

    public void setFormat(SPNSInboxItemFormat format) {
        this.format = format;
    }

    public void setIconUrl(URL iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public void setPriority(SPNSInboxItemPriority priority) {
        this.priority = priority;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZipUrl(URL zipUrl) {
        this.zipUrl = zipUrl;
    }
}
