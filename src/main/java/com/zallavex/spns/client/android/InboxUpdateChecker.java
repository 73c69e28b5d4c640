package com.zallavex.spns.client.android;

import android.content.Context;

class InboxUpdateChecker {

    private Context context;

    InboxUpdateChecker(Context context) {
        this.context = context;
    }

    void maybeRefreshInbox(boolean scheduledUpdate) {
        Long timeSinceLastInboxUpdate = InboxStore.getInstance(context).getTimeSinceLastUpdate();

        // Without a previous update, refresh only when requested; otherwise refresh only once
        // the last update is old enough.
        if (timeSinceLastInboxUpdate == null && !scheduledUpdate) {
            return;
        }
        // Refreshes at most once per RETRY_DELAY_MILLIS. A negative elapsed time, after the clock
        // was set back, also skips the refresh.
        if (timeSinceLastInboxUpdate != null && timeSinceLastInboxUpdate < TimeConstants.RETRY_DELAY_MILLIS) {
            return;
        }

        DefaultInboxManager.getInstance(context).fetchInbox();
    }

}
