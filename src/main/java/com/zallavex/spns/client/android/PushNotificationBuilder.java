package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Turns a received {@link SPNSMessage} into a notification. Implementations are created by
 * reflection from the class set with {@link SPNS#setNotificationBuilder(Class)}, so they need a
 * public no-argument constructor.
 */
public interface PushNotificationBuilder {

    /**
     * @return the notification to post, or null to show nothing for this message.
     */
    Notification buildNotification(Context context, SPNSMessage message);

    /**
     * @return the id the notification is posted under.
     */
    int getNextId(SPNSMessage message);

    /**
     * Creates the channel the notification is posted to (API 26+), or returns null.
     */
    NotificationChannel buildNotificationChannel(Context context, SPNSMessage message, NotificationManager notificationManager);

    /**
     * Creates the channel group of the channel (API 26+), or returns null.
     */
    NotificationChannelGroup buildNotificationChannelGroup(Context context, SPNSMessage message, NotificationManager notificationManager);
}
