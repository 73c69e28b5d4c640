package com.zallavex.spns.client.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages {@link android.app.Application.ActivityLifecycleCallbacks} and {@link LifecycleObserver} objects
 * which correspond to {@link BaseActivityCallbacks} as well as a reference to the top Activity.
 */
@Keep
class SPNSLifecycleCallbackManager
    extends BaseActivityCallbacks
    implements LifecycleObserver {

    /**
     * Single shared instance. It records the most recent activity and forwards lifecycle events to
     * registered callbacks.
     */
    private static SPNSLifecycleCallbackManager instance;

    /**
     * Held weakly so that the manager never keeps a finished activity in memory.
     */
    private WeakReference<Activity> contextWeakReference;

    private List<BaseActivityCallbacks> callbacks = new ArrayList<>();

    private SPNSLifecycleCallbackManager() { }

    private static void dispatchResumed(Activity activity, BaseActivityCallbacks callback) {
        callback.onActivityResumed(activity);
    }

    private static void dispatchStarted(Activity activity, BaseActivityCallbacks callback) {
        callback.onActivityStarted(activity);
    }

    private static void dispatchStopped(Activity activity, BaseActivityCallbacks callback) {
        callback.onActivityStopped(activity);
    }

    /**
     * Obtains an instance of the Lifecycle Manager.
     *
     * @return Instance of the Lifecycle Manager
     */
    static synchronized SPNSLifecycleCallbackManager getInstance() {
        if (instance == null) {
            instance = new SPNSLifecycleCallbackManager();
        }

        return instance;
    }

    /**
     * Callbacks run on the calling thread while this lock is held. A callback that registers
     * another callback during dispatch changes the list mid-iteration. Nothing is dispatched while
     * no live activity is recorded.
     */
    private synchronized void notifyCallbacks(CallbackDispatcher dispatcher) {
        if(contextWeakReference == null) {
            return;
        }

        Activity activity = contextWeakReference.get();

        if(activity == null || callbacks.isEmpty()) {
            return;
        }

        for(BaseActivityCallbacks current : callbacks) {
            dispatcher.dispatch(activity, current);
        }
    }

    /**
     * Clears the old reference before replacing it. Passing null leaves no recorded activity.
     */
    private synchronized void updateActivityReference(Activity activity) {
        if(contextWeakReference != null) {
            contextWeakReference.clear();
        }

        if(activity != null) {
            contextWeakReference = new WeakReference<>(activity);
        } else {
            contextWeakReference = null;
        }
    }

    /**
     * Adds a callback object to the list.
     * The callback will be invoked via a {@link LifecycleObserver} or an {@link android.app.Application.ActivityLifecycleCallbacks}
     * interface
     *
     * @param spnsLifecycleCallback BaseActivityCallbacks interface (or subclass)
     */
    synchronized void addSPNSLifecycleCallback(BaseActivityCallbacks spnsLifecycleCallback) {
        callbacks.add(spnsLifecycleCallback);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        updateActivityReference(activity);
    }

    /**
     * The destruction of the recorded activity clears the reference until the next created or started
     * activity records itself.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        synchronized (this) {
            if(contextWeakReference != null && contextWeakReference.get() == activity) {
                updateActivityReference(null);
            }
        }
    }

    /**
     * Fires on ON_RESUME of whatever lifecycle this observer is registered with, and passes the
     * recorded activity to each callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onActivityResumed() {
        notifyCallbacks(SPNSLifecycleCallbackManager::dispatchResumed);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        updateActivityReference(activity);
    }

    /**
     * ON_STOP is forwarded as onActivityStopped, together with the last recorded activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackground() {
        notifyCallbacks(SPNSLifecycleCallbackManager::dispatchStopped);
    }

    /**
     * ON_START is forwarded as onActivityStarted.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForeground() {
        notifyCallbacks(SPNSLifecycleCallbackManager::dispatchStarted);
    }

    private interface CallbackDispatcher {
        void dispatch(Activity activity, BaseActivityCallbacks callback);
    }

}
