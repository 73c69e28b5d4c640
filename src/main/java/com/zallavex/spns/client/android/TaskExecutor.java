package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network tasks one at a time on a background thread, so calls such as the
 * blocking token request never run on the main thread. Callbacks run on that thread.
 */
class TaskExecutor {
    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Runs the task and hands its result or failure to the callback, which may be null.
     */
    <T> void executeTask(Callable<T> task, ResultCallback<T> callback) {
        executor.execute(() -> {
            T result;
            try {
                result = task.call();
            } catch (Exception | Error e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Fetches the remote configuration first, then runs the action when the condition (null means
     * always) still holds. A configuration that cannot be fetched leaves the stored one in use.
     * The callback, which may be null, hears of the action's end or of a failure.
     */
    void executeTaskConditionallyAfterConfigUpdate(Context context, SPNSPreferencesBase preferences,
                                                   Runnable action, Callable<Boolean> condition,
                                                   ResultCallback<Void> callback) {
        executeTask(() -> {
            try {
                new ConfigurationApplyTask(context, preferences).call();
            } catch (SPNSException e) {
                // the stored configuration stays in use
            }
            if (condition == null || Boolean.TRUE.equals(condition.call())) {
                action.run();
            }
            return null;
        }, callback);
    }
}
