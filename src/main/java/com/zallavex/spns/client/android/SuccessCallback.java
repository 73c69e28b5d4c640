package com.zallavex.spns.client.android;

/**
 * Callback which runs {@link #execute()} when the result arrives successfully; the result itself is ignored.
 */
public abstract class SuccessCallback implements ResultCallback {

    @Override
    public final void onSuccess(Object result) {
        execute();
    }

    public abstract void execute();

}
