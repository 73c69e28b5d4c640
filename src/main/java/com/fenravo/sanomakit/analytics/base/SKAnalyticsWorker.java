/*
 * WorkManager worker that rebuilds an event from its input data and forwards it to backends
 * registered on the SKAnalyticsEngine singleton. The event arrives as a class name plus Gson JSON,
 * with an optional JSON list of backend class names. The backend list is read when the work runs,
 * not when it was enqueued. Returns failure when the event cannot be rebuilt or no backend is
 * registered.
 */
package com.fenravo.sanomakit.analytics.base;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker to handle {@link SKAnalyticsEvent} and pass them to the backends registered
 * in {@link SKAnalyticsEngine}.
 *
 * This class is instantiated by WorkManager automatically
 * when a request is to be executed.
 */
public class SKAnalyticsWorker extends Worker {
    public SKAnalyticsEvent event;
    public List<String> backendNames;

    public SKAnalyticsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Retrieve parameters.
        String eventClassName = getInputData().getString("SKEventClass");
        String eventContent = getInputData().getString("SKEventContent");
        String backendNamesStr = getInputData().getString("SKBackends");

        // Parse data.
        Gson gson = new Gson();
        // A missing SKBackends entry gives null here, which selects every backend below.
        backendNames = gson.fromJson(backendNamesStr, new SKBackendNameListType().getType());
        try {
            // If the class cannot be found, the exception is logged, event stays null, and the
            // null check below returns failure.
            Class eventClass = Class.forName(eventClassName);
            event = (SKAnalyticsEvent) gson.fromJson(eventContent, eventClass);
        } catch (ClassNotFoundException classNotFoundException) {
            SKLogger.logWithThrowable(SKLogger.LogType.ERROR, "Cannot find event with class name: " + eventClassName,
                classNotFoundException);
        }

        if (event == null) {
            // Do not forward event if no data is found.
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Event not sent. There is no available data.", SKAnalyticsEngine.TAG);
            return Result.failure();
        }

        // Forward event to the registered backends.
        List<SKAnalyticsBackend> availableBackends = new ArrayList<>(SKAnalyticsEngine.getInstance().getBackends());

        // Failure is reported without handing the event to anything, even when a backend list was
        // given.
        if (availableBackends.isEmpty()) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Event not sent. There is no available backend.", SKAnalyticsEngine.TAG);
            return Result.failure();
        }

        // Names are compared as full class names. A backend that is a subclass of a named class
        // does not match, and if no name matches, nothing handles the event.
        boolean validBackendsGiven = (backendNames != null && !backendNames.isEmpty());
        for (SKAnalyticsBackend backend : availableBackends) {
            String backendName = backend.getClass().getName();
            if (validBackendsGiven) {
                if (backendNames.contains(backendName)) {
                    backend.handleEvent(event);
                }
            } else {
                backend.handleEvent(event);
            }
        }

        // Success is returned even when no backend name matched.
        return Result.success();
    }
}
