package com.fenravo.sanomakit.utility.logger.remotelogger;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Marks remote logging as stopped; enqueued when the task-root activity is destroyed.
 */
public class SKRemoteLoggerStopWork extends Worker {

    public SKRemoteLoggerStopWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        SKRemoteLoggerStartWork.running = false;
        return Result.success();
    }
}
