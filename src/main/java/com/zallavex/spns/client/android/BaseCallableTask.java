package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Base for one SPNS API call run through call(); subclasses reach the shared context and
 * preferences through the getters.
 */
abstract class BaseCallableTask<ResultType> implements Callable<ResultType> {

    private final Context context;

    private final SPNSPreferencesBase preferences;

    BaseCallableTask(Context context, SPNSPreferencesBase preferences) {
        // Only the application context is kept, so a task does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.preferences = preferences;
    }

    Context getContext() {
        return context;
    }

    SPNSPreferencesBase getPreferences() {
        return preferences;
    }

    /**
     * Corresponds to the API call that should be made in a call.
     * @return the SPNS response.
     * @throws SPNSException exception if the call fails.
     */
    @Override
    public abstract ResultType call() throws SPNSException;

    /**
     * Called to get the TAG for logging in the inheriting subclass.
     * @return the TAG for this call.
     */
    protected abstract String getName();
}
