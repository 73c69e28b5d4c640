/*
 * Turns inbox load results into UI signals: every load or error sends a local broadcast carrying
 * the number of new items, and each new item flagged as popup opens SPNSInboxMessageActivity.
 * Errors report a count of 0.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class InboxNotifier implements InboxCallback {

  private void sendInboxBroadcast(@NonNull final Context context,
                                  @Nullable final List<SPNSInboxItem> newInboxItems) {
    final Intent broadcast = new Intent("com.zallavex.spns.client.android.ACTION_INBOX_ITEMS_UPDATED");
    // A null list counts as 0, which is how onInboxError reports failure.
    final int newMessageCount = newInboxItems != null ? newInboxItems.size() : 0;
    broadcast.putExtra("com.zallavex.spns.client.android.inbox.newItemsNumber", newMessageCount);
    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
  }

  @Override
  public void onInboxLoaded(@NonNull final Context context,
                            @NonNull final List<SPNSInboxItem> newInboxItems,
                            @NonNull final List<SPNSInboxItem> allInboxItems) {

    sendInboxBroadcast(context, newInboxItems);

    // The broadcast has already gone out, so listeners get an update with a count of 0 even when
    // nothing is new.
    if (newInboxItems == null || newInboxItems.isEmpty()) {
      return;
    }

    List<SPNSInboxItem> popupItems = new ArrayList<>();
    for (SPNSInboxItem item: newInboxItems) {
      if (item.isPopup()) {
        popupItems.add(item);
      }
    }

    if (popupItems.isEmpty()) {
      return;
    }

    // One activity starts per popup item; FLAG_ACTIVITY_NEW_TASK is required because the context
    // may not be an Activity.
    for (SPNSInboxItem item: popupItems) {
      Intent intent = new Intent(context, SPNSInboxMessageActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("com.zallavex.spns.client.android.spnsInboxItem", item);
      context.startActivity(intent);
    }
  }

  @Override
  public void onInboxError(@NonNull final Context context, @NonNull final Throwable throwable) {
    sendInboxBroadcast(context, null);
  }
}
