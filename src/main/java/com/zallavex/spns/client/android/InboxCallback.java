package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.List;

/**
 * DefaultInboxManager calls both methods on the main thread; added is an empty list, never null,
 * when nothing new arrived.
 */
public interface InboxCallback {
    /**
     * Call back function for fetched items.
     * @param context the current context.
     * @param added the items that were added to inbox at this call.
     * @param active the items that are active (retain status and not expired)
     */
    void onInboxLoaded(Context context, List<SPNSInboxItem> added, List<SPNSInboxItem> active);

    /**
     * Callback function for when the call failed.
     * @param context the current context.
     * @param cause the exception that prevented success.
     */
    void onInboxError(Context context, Throwable cause);
}
