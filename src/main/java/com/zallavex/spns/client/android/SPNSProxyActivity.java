/*
 * Invisible trampoline activity opened from a notification tap: when started it records an OPENED
 * delivery statistic for the request ID, forwards the stored PendingIntent, and finishes at once.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SPNSProxyActivity extends Activity {

  @Override
  protected void onStart() {
    super.onStart();

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();

    if (extras == null) {
      this.finish();
      return;
    }

    if (extras.containsKey("com.zallavex.spns.client.android.requestId")) {
      // getLong returns a primitive, so this Long is never null; the key check above keeps an
      // absent ID from being reported as 0.
      Long requestId = extras.getLong("com.zallavex.spns.client.android.requestId");
      Context context = getApplicationContext();
      SPNSPreferences preferences = SPNSPreferences.getInstance(context);
      DeliveryStatisticsTask.scheduleDeliveryStatistics(context, preferences, requestId,
              SPNSDeliveryStatisticsEvent.OPENED);
    }

    if (extras.containsKey("com.zallavex.spns.client.android.pendingIntent")) {
      PendingIntent pendingIntent = extras.getParcelable("com.zallavex.spns.client.android.pendingIntent");
      if (pendingIntent != null) {
        try {
          pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
          // intent canceled
        }
      }
    }

    this.finish();
  }
}
