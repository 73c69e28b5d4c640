/*
 * Singleton that owns the analytics preferences, the registered backends and the account manager,
 * and hands events to a work scheduler. initialize must run before either send method. Until then
 * workScheduler is null, so events are logged and dropped. Sending depends on sendingEnabled,
 * which is read from the stored data-sharing flag only during initialize. The opt-in setters write
 * their flags through SKAnalyticsConfig.
 */
package com.fenravo.sanomakit.analytics.base;

import android.content.Context;

import com.fenravo.sanomakit.account.base.SKAccountManager;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.utility.location.SKLocationCollector;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SKAnalyticsEngine {

    public static SKAnalyticsEngine instance;

    /**
     * Starts as true. initialize replaces it with the stored data-sharing flag, which also
     * defaults to true.
     */
    public boolean  sendingEnabled = true;
    public SKAccountManager accountManager;
    public SKAnalyticsWorkScheduler workScheduler;
    /**
     * The worker copies this list when it runs and calls each entry in order. Adding the same
     * backend twice makes it handle every event twice.
     */
    public List<SKAnalyticsBackend> backends = new ArrayList<>();

    /**
     * Getter for singular instance.
     *
     * @return Instance of {@link SKAnalyticsEngine}
     */
    public static SKAnalyticsEngine getInstance() {
        if (instance == null) {
            instance = new SKAnalyticsEngine();
        }
        return instance;
    }

    /**
     * Initialize Analytics Engine.
     *
     * @param context Application context.
     */
    public void initialize(Context context) {
        // Creating the scheduler is what marks the engine as initialized, because both send
        // methods check workScheduler for null.
        this.workScheduler = new SKAnalyticsWorkScheduler();
        SKAnalyticsConfig config = SKAnalyticsConfig.getInstance();
        // The preferences must be set before the getBoolean calls below. Without them getBoolean
        // logs an error and returns true whatever the default.
        config.preferences = context.getSharedPreferences("SKit_SKAnalytics_Preferences",
            Context.MODE_PRIVATE);
        this.sendingEnabled = SKAnalyticsConfig.getInstance()
            .getBoolean(SKAnalyticsConfig.SKA_PREFERENCES_KEY_DATA_SHARING, true);

        // Read the stored opt-in values.
        SKAnalyticsConfig.getInstance().getBoolean(SKAnalyticsConfig.SKA_PREFERENCES_KEY_DEVICE_ID, true);
        SKAnalyticsConfig.getInstance().getBoolean(SKAnalyticsConfig.SKA_PREFERENCES_KEY_LOCATION, true);
    }

    /**
     * Add {@link SKAnalyticsBackend} to the engine.
     *
     * @param backend to add.
     * @return Updated list of backends.
     */
    public List<SKAnalyticsBackend> addBackend(SKAnalyticsBackend backend) {
        // No duplicate check is made. The live list is returned, so changes a caller makes to it
        // reach the worker.
        this.backends.add(backend);
        return this.backends;
    }

    public void setAccountManager(SKAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public SKAccountManager getAccountManager() {
        return accountManager;
    }

    public List<SKAnalyticsBackend> getBackends() {
        return backends;
    }

    public boolean isSendingEnabled() {
        return sendingEnabled;
    }

    /**
     * Send event to given backends.
     *
     * @param event to send.
     * @param backendClasses list of backend classes.
     */
    public void sendEventTo(SKAnalyticsEvent event,
        Class<? extends SKAnalyticsBackend>... backendClasses) {
        // The event is dropped, not held back for a later initialize.
        if (workScheduler == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Event not sent. Analytics engine is not initialized.", SKAnalyticsEngine.TAG);
            return;
        }
        if (isSendingEnabled()) {
            // Calling with no backend classes gives an empty list. The scheduler stores no backend
            // names for an empty list, so the event then goes to every backend, the same as
            // sendEvent.
            workScheduler.enqueue(event, Arrays.asList(backendClasses));
        } else {
            SKLogger.logMessageWithTag(SKLogger.LogType.INFO, "Event not sent. Sending data is opted out.", SKAnalyticsEngine.TAG);
        }
    }

    /**
     * Send event to backends.
     *
     * @param event to send.
     */
    public void sendEvent(SKAnalyticsEvent event) {
        if (workScheduler == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Event not sent. Analytics engine is not initialized.", SKAnalyticsEngine.TAG);
            return;
        }
        if (isSendingEnabled()) {
            // Send to all.
            workScheduler.enqueue(event, null);
        } else {
            SKLogger.logMessageWithTag(SKLogger.LogType.INFO, "Event not sent. Sending data is opted out.", SKAnalyticsEngine.TAG);
        }
    }

    /**
     * Enable or disable sending location
     * @param location enabled or disabled
     */
    public void setLocationEnabled(boolean location) {
        // The choice is stored first, so it persists even when the location collector is
        // unavailable below.
        SKAnalyticsConfig.getInstance()
            .putBoolean(SKAnalyticsConfig.SKA_PREFERENCES_KEY_LOCATION, location);

        try {
            // A collector initialization failure is logged and swallowed, so callers never see it.
            SKLocationCollector.getInstance().setOptedIn(location);
        } catch (SKLocationCollector.LocationCollectorInitializationException locationCollectorInitializationException) {
            SKLogger.writeLog(SKLogger.LogType.ERROR,
                "Location collector is not available when updating location access in SKAnalyticsEngine.",
                SKAnalyticsEngine.TAG, locationCollectorInitializationException);
        }
    }

    /**
     * Enable or disable sending device id
     * @param id enabled or disabled
     */
    public void setDeviceIdEnabled(boolean id) {
        // Only the stored flag changes here. No other component is notified.
        SKAnalyticsConfig.getInstance()
            .putBoolean(SKAnalyticsConfig.SKA_PREFERENCES_KEY_DEVICE_ID, id);
    }

    /*
     * Log tag of the analytics core.
     */
    protected static final String TAG = "Analytics Core";
}
