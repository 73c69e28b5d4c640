/*
 * Handles notification action intents on the IntentService worker thread. When the extras hold
 * both a request id and a statistics type, it schedules a delivery-statistics event for that
 * request. In every case with extras, it then sends the attached PendingIntent if one is present.
 */
package com.zallavex.spns.client.android;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Service handling custom action intents sent by the SPNS SDK: schedules delivery statistics
 * and forwards the attached pending intent, if any.
 */
abstract class NotificationActionService extends IntentService {
    
    private static final String SERVICE_NAME = "SPNS - Notification Action Service";
    
    public NotificationActionService() {
        super(SERVICE_NAME);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if ((intent == null) || (intent.getExtras() == null)) {
            return;
        }
        
        // Without both keys no statistics are scheduled, but the pending intent is still
        // forwarded.
        if (!intent.getExtras().containsKey("com.zallavex.spns.client.android.requestId")
            || !intent.getExtras().containsKey("com.zallavex.spns.client.android.statisticsType")) {
            executePendingIntentIfAvailable(intent);
            return;
        }
        Long requestId =
            intent.getExtras().getLong("com.zallavex.spns.client.android.requestId");
        int statisticsTypeId =
            intent.getExtras().getInt("com.zallavex.spns.client.android.statisticsType");
        // The int is used as an index into SPNSDeliveryStatisticsEvent.values(), so senders must
        // store the enum's ordinal; a value outside 0 to length minus 1 throws
        // ArrayIndexOutOfBoundsException.
        SPNSDeliveryStatisticsEvent statisticsType =
            SPNSDeliveryStatisticsEvent.values()[statisticsTypeId];
        
        Context context = getApplicationContext();
        // Statistics are scheduled before the pending intent is forwarded.
        DeliveryStatisticsTask.scheduleDeliveryStatistics(context,
            SPNSPreferences.getInstance(context), requestId, statisticsType);
        
        executePendingIntentIfAvailable(intent);
    }
    
    private void executePendingIntentIfAvailable(Intent intent) {
        if (!intent.getExtras().containsKey("com.zallavex.spns.client.android.pendingIntent")) {
            return;
        }
        
        PendingIntent pendingIntent =
            intent.getExtras().getParcelable("com.zallavex.spns.client.android.pendingIntent");
        if (pendingIntent == null) {
            return;
        }
        
        // If the PendingIntent has been cancelled, the exception is ignored and nothing else
        // happens.
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // do nothing, just catching exception
        }
    }
}
