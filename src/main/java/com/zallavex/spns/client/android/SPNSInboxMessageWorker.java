/*
 * Runs as a WorkManager job that asks InboxUpdateChecker to refresh the inbox with false as its
 * argument. It always reports success, so WorkManager never retries it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SPNSInboxMessageWorker extends Worker {

    public SPNSInboxMessageWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        InboxUpdateChecker checker = new InboxUpdateChecker(getApplicationContext());
        checker.maybeRefreshInbox(false);

        return ListenableWorker.Result.success();
    }
}
