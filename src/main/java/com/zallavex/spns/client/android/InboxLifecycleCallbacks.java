/*
 * Ties inbox refreshing to the activity lifecycle: each resume asks InboxUpdateChecker whether to
 * refresh, each start enqueues a periodic SPNSInboxMessageWorker every 15 units of
 * WORK_INTERVAL_TIME_UNIT, and each stop cancels all work with the shared tag.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

/**
 * A set of lifecycle callbacks to perform the Inbox update if required.
 */
public class InboxLifecycleCallbacks extends BaseActivityCallbacks {

  @Override
  public void onActivityResumed(@NonNull final Activity activity) {
    new InboxUpdateChecker(activity).maybeRefreshInbox(true);
  }

  @Override
  public void onActivityStarted(@NonNull final Activity activity) {
    // Schedule periodic work to update the inbox
    final PeriodicWorkRequest fetchMessageRequest =
        new PeriodicWorkRequest.Builder(SPNSInboxMessageWorker.class, 15,
            SPNSConstants.WORK_INTERVAL_TIME_UNIT)
            .addTag("SPNS-Inbox-Message-Work")
            .build();

    // Plain enqueue, not unique work, so every start adds another request; the cancel-by-tag on
    // stop removes all of them at once.
    WorkManager.getInstance(activity).enqueue(fetchMessageRequest);
  }

  @Override
  public void onActivityStopped(@NonNull final Activity activity) {
    WorkManager.getInstance(activity).cancelAllWorkByTag("SPNS-Inbox-Message-Work");
  }
}
