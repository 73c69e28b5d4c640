/*
 * Implements PushNotificationBuilder so that every callback declines: no notification, channel or
 * channel group is built, and the id is always 0.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

/**
 * A builder that won't display any notification.
 */
public class NoPushNotificationBuilder implements PushNotificationBuilder {

    /**
     * Public and without arguments, because the builder is created by reflection.
     */
    public NoPushNotificationBuilder() {
    }

    @Override
    public Notification buildNotification(Context context, SPNSMessage message) {
        // Null is the interface's signal to show nothing for this message.
        return null;
    }

    @Override
    public int getNextId(SPNSMessage message) {
        // A constant id, since no notification is built that would need a distinct one.
        return 0;
    }

    @Override
    public NotificationChannel buildNotificationChannel(Context context, SPNSMessage message, NotificationManager notificationManager) {
        // Returning null here and below means no channel or group is created for the message.
        return null;
    }

    @Override
    public NotificationChannelGroup buildNotificationChannelGroup(Context context, SPNSMessage message, NotificationManager notificationManager) {
        return null;
    }
}
