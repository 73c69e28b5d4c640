/*
 * Holds the fields of one parsed push message and exposes them through SPNSMessage's getters.
 * Extras are returned as an unmodifiable view. toDataUri rebuilds the text and extras as a
 * form-encoded data URI. Equality compares request id, title, subtitle, text and extras against
 * any SPNSMessage.
 */
package com.zallavex.spns.client.android;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

class ReceivedMessage implements SPNSMessage {
    private Long requestId;
    private String title;
    private String subtitle;
    private String text;
    private String imageUrl;
    private Map<String, String> extraData;
    private int originalPriority;
    private int priority;
    private long sentTime;
    private int ttl;
    private boolean encrypted;

    ReceivedMessage(Long requestId, Map<String, String> extraData, String title, String subtitle, String text, String imageUrl, int originalPriority, int priority, long sentTime, int ttl, boolean isEncrypted) {
        this.requestId = requestId;
        // The extras map is stored as given, not copied, so later changes to it by the caller show
        // through getExtraData.
        this.extraData = extraData;
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.imageUrl = imageUrl;
        this.originalPriority = originalPriority;
        this.priority = priority;
        this.sentTime = sentTime;
        this.ttl = ttl;
        this.encrypted = isEncrypted;
    }
    
    @Override
    @Deprecated
    public String getAlertMessage() {
        // Returns the same value as getText.
        return text;
    }
    
    @Override
    public Map<String, String> getExtraData() {
        // A read-only view: callers cannot change it, but it reflects the backing map.
        return Collections.unmodifiableMap(extraData);
    }
    
    @Override
    public String getImageUrl() {
        return imageUrl;
    }
    
    @Override
    public int getOriginalPriority() {
        return originalPriority;
    }
    
    @Override
    public int getPriority() {
        return priority;
    }
    
    @Override
    public Long getRequestId() {
        return requestId;
    }
    
    @Override
    public long getSentTime() {
        return sentTime;
    }
    
    @Override
    public String getSubtitle() {
        return subtitle;
    }
    
    @Override
    public String getText() {
        return text;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public int getTtl() {
        return ttl;
    }
    
    @Override
    public Uri toDataUri() {
        Uri.Builder builder = new Uri.Builder();
        // Text goes under "SPNS-Message-Text" and the extras follow in the map's iteration order;
        // title, subtitle and image URL are not included. For example, text "hi there" and extra
        // k=v give
        // data:application/x-www-form-urlencoded;charset=UTF-8,SPNS-Message-Text=hi%20there&k=v.
        if (text != null) {
            builder.appendQueryParameter("SPNS-Message-Text", text);
        }
        
        for (Map.Entry<String, String> entry : extraData.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        
        return Uri.parse("data:application/x-www-form-urlencoded;charset=UTF-8,"
            + builder.build().getEncodedQuery());
    }

    @Override
    public int hashCode() {
        // The hash uses title, subtitle, text and extras but not requestId. Every hashed field is
        // also compared in equals, so equal messages still hash alike.
        int result = 17;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + extraData.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any SPNSMessage implementation and compares through its getters; encryption,
        // priorities, sent time, TTL and image URL play no part.
        if (!(o instanceof SPNSMessage)) {
            return false;
        }
        
        SPNSMessage that = (SPNSMessage)o;
        Map<String, String> thatExtraData = that.getExtraData();

        return valuesEqual(requestId, that.getRequestId()) &&
                valuesEqual(title, that.getTitle()) && valuesEqual(subtitle, that.getSubtitle()) &&
                valuesEqual(text, that.getText()) && extraData.equals(thatExtraData);
    }

    private boolean valuesEqual(Object o1, Object o2) {
        // Null-safe comparison, so two nulls count as equal.
        return Objects.equals(o1, o2);
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }
}
