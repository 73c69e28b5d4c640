package com.zallavex.spns.client.android;

import android.net.Uri;

import java.util.Map;

/**
 * A received push message as the notification builders see it: the SPNS fields parsed out of the
 * payload, and every other payload key in the extra data.
 */
public interface SPNSMessage {

    Long getRequestId();

    String getTitle();

    String getSubtitle();

    String getText();

    String getImageUrl();

    Map<String, String> getExtraData();

    int getOriginalPriority();

    int getPriority();

    long getSentTime();

    int getTtl();

    boolean isEncrypted();

    /**
     * The message text, as {@link #getText()} returns it.
     */
    @Deprecated
    String getAlertMessage();

    Uri toDataUri();
}
