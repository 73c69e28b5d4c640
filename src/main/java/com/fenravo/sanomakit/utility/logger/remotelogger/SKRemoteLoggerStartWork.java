package com.fenravo.sanomakit.utility.logger.remotelogger;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Marks remote logging as running. SKLogger enqueues it at start (on an unmetered network) only
 * when the remote logger module (SKRemoteLoggerManager) is packaged, which it is not in this app.
 */
public class SKRemoteLoggerStartWork extends Worker {

    public static volatile boolean running;

    public SKRemoteLoggerStartWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        running = true;
        return Result.success();
    }
}
