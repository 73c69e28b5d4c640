package com.fenravo.sanomakit.analytics.base;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class SKAnalyticsWorkScheduler {
    /**
     * Add a task to the queue.
     *
     * @param event Event data to send.
     * @param backends (optional) List of backends.
     */
    public void enqueue(SKAnalyticsEvent event,
        List<Class<? extends SKAnalyticsBackend>> backends) {
        // WorkManager caps the size of Data, so a very large serialized event makes build throw.
        Data.Builder dataBuilder = new Data.Builder();

        // Parse event to String.
        String jsonData = new Gson().toJson(event);

        dataBuilder.putString("SKEventContent", jsonData);
        // The class name lets the worker rebuild the concrete event subtype, which JSON alone
        // would not carry.
        dataBuilder.putString("SKEventClass", event.getClass().getName());

        // Parse backends list to String.
        if (backends != null && !backends.isEmpty()) {
            Gson gson = new Gson();
            List<String> backendNames = new ArrayList<>();
            for (Class<? extends SKAnalyticsBackend> backendClass : backends) {
                backendNames.add(backendClass.getName());
            }
            String jsonBackendNames = gson.toJson(backendNames);

            // Left out for a null or empty list. The worker then sends the event to every
            // registered backend.
            dataBuilder.putString("SKBackends", jsonBackendNames);
        }

        // Build request.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SKAnalyticsWorker.class)
            .setInputData(dataBuilder.build()).build();

        // Pass it to available WorkManager and queue it for work.
        WorkManager.getInstance().enqueue(request);
    }
}
