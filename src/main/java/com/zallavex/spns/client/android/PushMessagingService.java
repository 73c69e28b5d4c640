/*
 * Receives Firebase push messages for the SDK. onMessageReceived parses the data map with
 * MessageParser and schedules a RECEIVED delivery statistic when there is a request id. It then
 * drops messages during quiet time and hands notification payloads to Firebase. Any other message
 * has its fields URL-encoded into WorkManager Data, and SPNSNotificationProcessingWorker is
 * enqueued with it. onNewToken runs an UnsavedDataTask through TaskExecutor.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

abstract class PushMessagingService extends FirebaseMessagingService {

    /**
     * Uses the same key names MessageParser reads. Each string is URL-encoded, for example "a b"
     * becomes "a+b", and the numeric fields are stored as typed values.
     */
    private Data createInputDataFromSPNSMessage(SPNSMessage message) {
        Data.Builder builder = new Data.Builder();
        builder.putString("SPNS-Message-Title", getEncodedValue(message.getTitle()));
        builder.putString("SPNS-Message-Subtitle", getEncodedValue(message.getSubtitle()));
        builder.putString("SPNS-Message-Text", getEncodedValue(message.getText()));
        builder.putString("SPNS-Image-URL", getEncodedValue(message.getImageUrl()));
        builder.putInt("SPNS-Original-Priority", message.getOriginalPriority());
        builder.putInt("SPNS-Priority", message.getPriority());
        builder.putLong("SPNS-Sent-Time", message.getSentTime());
        builder.putInt("SPNS-Time-To-Live", message.getTtl());
        builder.putBoolean("SPNS-Is-Encrypted", message.isEncrypted());

        // The request id is stored as a decimal string, and only when the message has one.
        if (message.getRequestId() != null) {
            builder.putString("SPNS-Request-Id", Long.toString(message.getRequestId()));
        }

        Map<String, String> extraData = message.getExtraData();

        if (!extraData.isEmpty()) {
            // Each extra is stored under its own key after the same encoding as the fixed fields.
            for (Map.Entry<String, String> item : extraData.entrySet()) {
                builder.putString(item.getKey(), getEncodedValue(item.getValue()));
            }
        }
        return builder.build();
    }

    /**
     * Null and empty values both become "" and never null; an UnsupportedEncodingException also
     * yields "".
     */
    private String getEncodedValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        try {
            String encodedValue = URLEncoder.encode(value, "UTF-8");
            return encodedValue;

        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    
    private void sendDeliveryStatistics(Context context, SPNSPreferences preferences,
                                        SPNSMessage spnsMessage) {
        if (spnsMessage.getRequestId() == null) {
            return;
        }
        // Always reports the RECEIVED event; whether it is actually sent depends on the condition
        // DeliveryStatisticsTask checks when the task runs.
        DeliveryStatisticsTask.scheduleDeliveryStatistics(context, preferences,
            spnsMessage.getRequestId(), SPNSDeliveryStatisticsEvent.RECEIVED);
    }

    /**
     * Called when a push message is received.
     *
     * @param remoteMessage push message received.
     *
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String senderId = remoteMessage.getFrom();
        Map<String, String> pushMessageData = remoteMessage.getData();

        if (LogSettings.LOG_ENABLED) {
            String.format("Received push message from %s: %s", senderId,
                    pushMessageData);
        }

        Context context = getApplicationContext();
        int originalPriority = remoteMessage.getOriginalPriority();
        int priority = remoteMessage.getPriority();
        long sentTime = remoteMessage.getSentTime();
        int ttl = remoteMessage.getTtl();

        if (LogSettings.LOG_ENABLED) {
            String
                    .format("Additional information of message:%nOriginal priority: %d%nPriority: %d%nSent time: %d %nTimeToLive: %d", originalPriority, priority,
                            sentTime, ttl);
        }

        SPNSMessage spnsMessage;

        try {
            // A parse failure drops the message silently, with no statistics and no further
            // processing.
            spnsMessage = MessageParser.parseMessage(context,
                    pushMessageData, originalPriority, priority, sentTime, ttl);
        } catch(SPNSException exception) {
            return;
        }

        SPNSPreferences preferences = SPNSPreferences.getInstance(context);

        // Statistics are scheduled before the quiet-time check, so messages dropped during quiet
        // time are still reported as received.
        if (spnsMessage.getRequestId() != null) {
            sendDeliveryStatistics(context, preferences, spnsMessage);
        }

        // Messages received within the quiet time window are ignored
        TimeWindow window = preferences.getQuietTime();
        // A null window means no quiet time is set, so the message goes on.
        if (window != null && window.isWithinWindow()) {
            return;
        }

        //If message has Notification payload, it is handled by the default Firebase implementation

        if (remoteMessage.getNotification() != null) {
            super.onMessageReceived(remoteMessage);
            // The last-receive date is updated only on this notification-payload path.
            preferences.setLastReceiveDate();
            return;
        }

        Data inputData;
        try {
            // WorkManager's Data.Builder.build throws IllegalStateException when the data exceeds
            // its size limit; such a message is dropped.
            inputData = createInputDataFromSPNSMessage(spnsMessage);
        } catch (IllegalStateException exception) {
            return;
        }

        //Execute SPNSNotificationProcessingWorker
        //with all message data in payload

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SPNSNotificationProcessingWorker.class)
                .setInputData(inputData)
                .build();

        // Enqueue returns at once, and the message is processed later by the worker.
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    /**
     * Called when a new token for the default Firebase project is generated.
     */
    @Override
    public void onNewToken(String token) {
        if (LogSettings.LOG_ENABLED) {
            String.format("New Firebase token available: %s", token);
        }
        
        Context context = getApplicationContext();
        // The token is not stored here; an UnsavedDataTask is run with only the context and
        // preferences.
        TaskExecutor.getInstance().executeTask(new UnsavedDataTask(context,
            SPNSPreferences.getInstance(context)), null);
    }
}
