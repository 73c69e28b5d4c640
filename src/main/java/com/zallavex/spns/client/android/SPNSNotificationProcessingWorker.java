/*
 * Background WorkManager job that shows one push message as a system notification. doWork rebuilds
 * an SPNSMessage from the job's input data, where string entries become message fields and five
 * typed SPNS-* entries carry priority, timing and encryption, then hands it to a
 * PushNotificationBuilder chosen from SPNSPreferences. A message that cannot be built fails the
 * work; any later problem while showing it still reports success.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

public class SPNSNotificationProcessingWorker extends Worker {
  public SPNSNotificationProcessingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Result doWork() {
    SPNSMessage message;

    try {
      message = getMessageFromInputData();
      if (message == null) {
        throw new SPNSException("Failed to get message from input data, message is null");
      }
    } catch (SPNSException e) {
      return Result.failure();
    }

    Context context = getApplicationContext();
    SPNSPreferences preferences = SPNSPreferences.getInstance(context);
    showNotification(context, preferences, message);
    return Result.success();
  }

  @Nullable
  private SPNSMessage getMessageFromInputData() throws SPNSException {
    Map<String,Object> data = getInputData().getKeyValueMap();

    if (data.isEmpty()) {
      return null;
    }

    Map<String, String> messageData = new HashMap<>();
    for (Map.Entry<String, Object> entry : data.entrySet()) {
      // Only string values go into the message map; the typed SPNS-* entries are read separately
      // below.
      if (entry.getValue() instanceof String) {
        messageData.put(entry.getKey(), (String) entry.getValue());
      }
    }

    // Each of these five keys must be present with exactly this boxed type, otherwise the cast
    // throws an unchecked exception that escapes the SPNSException catch in doWork.
    int originalPriority = (int) data.get("SPNS-Original-Priority");
    int priority = (int) data.get("SPNS-Priority");
    long sentTime = (long) data.get("SPNS-Sent-Time");
    int timeToLive = (int) data.get("SPNS-Time-To-Live");
    boolean isEncrypted = (boolean) data.get("SPNS-Is-Encrypted");

    return MessageParser.buildMessage(
            getApplicationContext(),
            messageData,
            originalPriority,
            priority,
            sentTime,
            timeToLive,
            isEncrypted
    );
  }

  private static PushNotificationBuilder createPushNotificationBuilder(SPNSPreferences preferences) {
    try {
      // newInstance needs an accessible no-argument constructor; any failure falls back to
      // BasicPushNotificationBuilder so a notification can still be shown.
      return preferences.getPushNotificationBuilder().newInstance();
    } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
      // fall back to the default builder
      return new BasicPushNotificationBuilder();
    }
  }

  private static void showNotification(
          Context context,
          SPNSPreferences preferences,
          SPNSMessage message
  ) {
    PushNotificationBuilder builder = createPushNotificationBuilder(preferences);

    Notification notification;
    int id;

    try {
      notification = builder.buildNotification(context, message);
      id = builder.getNextId(message);
    } catch (Exception e) {
      return;
    }

    if (notification == null) {
      return;
    }

    NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (manager == null) {
      return;
    }

    // The receive date is recorded only once a notification and a manager exist, before channels
    // are set up and the notification is posted.
    preferences.setLastReceiveDate();

    // On Android 8.0 and later the channel group and channel are created first, because a
    // notification posted to a missing channel is not displayed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // the notification is posted even if the group or channel could not be built
      builder.buildNotificationChannelGroup(context, message, manager);
      builder.buildNotificationChannel(context, message, manager);
    }

    manager.notify(id, notification);
  }
}
