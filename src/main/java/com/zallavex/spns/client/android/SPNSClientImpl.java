/*
 * Implements the public SPNS client by delegating to its collaborators. SPNSPreferences holds
 * persisted settings, TaskExecutor runs background work such as pings and tag retrieval, and
 * optional InboxManager and LocationMonitor singletons stay null when their classes are absent at
 * runtime. The constructor stores the configuration first, then schedules location monitoring and
 * installs lifecycle callbacks so that started activities trigger a ping. Every call into the
 * location monitor is guarded by a null check, so location methods do nothing, or return null,
 * when location support is missing.
 */
package com.zallavex.spns.client.android;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Set;

class SPNSClientImpl extends SPNS {
    private final Context appContext;
    private final SPNSPreferences preferences;
    /**
     * This is null when the location classes are missing, and every use checks for that.
     */
    private LocationMonitor locationManager;
    private final TaskExecutor taskExecutor;
    /**
     * This is null when the inbox classes are missing. In that case getInboxManager returns null
     * and no inbox callbacks are added.
     */
    private InboxManager inboxManager;
    
    SPNSClientImpl(Context context, SPNSConfiguration spnsConfiguration) throws SPNSConfigurationException {
        if(LogSettings.LOG_ENABLED) {
            String.format("SPNS client SDK version: %s", getVersionName());
        }
        // Only the application context is kept, so the client does not hold on to the Activity or
        // Service it was built with.
        appContext = context.getApplicationContext();
        preferences = SPNSPreferences.getInstance(appContext);
        // Throws SPNSConfigurationException before any other setup when the sender ID or secret is
        // empty. It also drops the stored device secret when the secret changed.
        preferences.setSPNSConfiguration(spnsConfiguration);
        taskExecutor = TaskExecutor.getInstance();
        // The runtime raises NoClassDefFoundError, an Error rather than an Exception, when an
        // optional library is left out of the app. Catching it keeps the field null instead of
        // failing construction.
        try {
            inboxManager = DefaultInboxManager.getInstance(context);
        } catch (NoClassDefFoundError cnfe) {
            // inbox support optional, ignore failure
        }
        try {
            locationManager = LocationMonitor.getInstance(context);
        } catch (NoClassDefFoundError cnfe) {
            // location support optional, ignore failure
        }
        // Read after setSPNSConfiguration so the debug flag that was just stored takes effect.
        LogSettings.setLogEnabled(preferences.isDebugEnabled());
        if (LogSettings.LOG_ENABLED) {
            String registrationId = getRegistrationId();
            if (registrationId != null) {
                String.format("Google Cloud Messaging registration ID: %s", registrationId);
            }
        }
        // Passes the stored automatic-updates flag as the condition for startLocationReporting.
        // The trailing null means no callback is told of the outcome.
        taskExecutor.executeTaskConditionallyAfterConfigUpdate(
                context,
                preferences,
                this::startLocationReporting,
                preferences::isAutomaticLocationUpdatesEnabled,
                null);
        
        // One callback manager collects the ping callback, and also the inbox and location
        // callbacks when those features loaded.
        SPNSLifecycleCallbackManager lifecycleCallbacks = SPNSLifecycleCallbackManager.getInstance();
        lifecycleCallbacks.addSPNSLifecycleCallback(new PingOnStartCallback());
        if(inboxManager != null) {
            lifecycleCallbacks.addSPNSLifecycleCallback(new InboxLifecycleCallbacks());
        }
        if (locationManager != null) {
            lifecycleCallbacks.addSPNSLifecycleCallback(new LocationLifecycleCallbacks(locationManager));
        }
        // Unregistering first means that building the client again does not register the same
        // callbacks object twice with the Application.
        // The lifecycle takes observers on the main thread only; the app may build the client on
        // another thread.
        Runnable observe = () -> ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleCallbacks);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            observe.run();
        } else {
            new Handler(Looper.getMainLooper()).post(observe);
        }
        ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
    
    /**
     * Runs synchronously and is meant to be run through taskExecutor. A failure is rethrown
     * unchecked, so the task executor hands it to the ping's callback.
     */
    private void sendPing() {
        try {
            new UnsavedDataTask(appContext, preferences).call();
        } catch (SPNSException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * This only starts monitoring; whether it should run is decided by the callers and the startup
     * condition.
     */
    private void startLocationReporting() {
        if(locationManager != null) {
            locationManager.startLocationMonitoring(appContext);
        } else {
            // location support is not available
        }
    }
    
    /**
     * Besides stopping local monitoring, this also clears the user's location on the server;
     * starting again does not restore it.
     */
    private void stopLocationReporting() {
        if (locationManager != null) {
            locationManager.stopLocationMonitoring(appContext);
            locationManager.clearUserLocationOnServer(appContext);
        }
    }
    
    @Override
    public void disableAutomaticBackgroundLocationReporting() {
        // The flag is written before stopping, so the startup condition reads false next time even
        // when location support is missing.
        preferences.setAutomaticLocationUpdates(false);
        stopLocationReporting();
    }
    
    @Override
    public void disableQuietTime() {
        preferences.disableQuietTime();
    }
    
    @Override
    public PushSettingsEditor editRegistration() {
        return new DefaultPushSettingsEditor(appContext, preferences);
    }
    
    @Override
    public void enableAutomaticBackgroundLocationReporting() {
        preferences.setAutomaticLocationUpdates(true);
        startLocationReporting();
    }

    @Override
    public void enableQuietTime(TimeWindow quietTime) {
        // A null window is ignored and leaves any existing quiet-time setting unchanged.
        if (quietTime == null) {
            // nothing to enable without a time window
            return;
        }
        preferences.setQuietTime(quietTime);
    }

    @Override
    public String getDeviceSecret() {
        return preferences.getDeviceSecret();
    }
    
    @Override
    public Class<? extends SPNSGeotagProvider> getGeotagProvider() {
        if (locationManager != null) {
            return locationManager.getGeotagProvider();
        }
        
        return null;
    }
    
    @Override
    public InboxManager getInboxManager() {
        return inboxManager;
    }
    
    @Override
    public Class<? extends PushNotificationBuilder> getNotificationBuilder() {
        return preferences.getPushNotificationBuilder();
    }
    
    @Override
    public String getRegistrationId() {
        return preferences.getRegistrationId();
    }
    
    @Override
    public void getServerTags(TagsCallback callback) {
        RetrieveTagsTask task;
        // Building the task can fail on a bad configuration. That failure goes to the callback
        // instead of being thrown, and it is dropped when the callback is null.
        try {
            task = new RetrieveTagsTask(appContext, preferences);
        } catch (SPNSConfigurationException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }
        taskExecutor.executeTask(task, callback);
    }
    
    @Override
    public Set<String> getTags() {
        return preferences.getTags();
    }
    
    @Override
    public int getVersionCode() {
        return 60;
    }
    
    @Override
    public String getVersionName() {
        return "2.9.3";
    }
    
    @Override
    public boolean isAutomaticBackgroundLocationReportingEnabled() {
        return preferences.isAutomaticLocationUpdatesEnabled();
    }
    
    @Override
    public boolean isInAppEnabled() {
        return preferences.isInAppEnabled();
    }
    
    @Override
    public boolean isLocationEnabled() {
        return preferences.isLocationSendingEnabled();
    }
    
    @Override
    public boolean isPushEnabled() {
        return preferences.isPushEnabled();
    }

    @Override
    public void ping() {
        // No callback receives the result.
        ping(null);
    }
    
    @Override
    public void ping(SuccessCallback callback) {
        // The null condition means the ping is not gated on any preference, unlike the location
        // start in the constructor.
        taskExecutor.executeTaskConditionallyAfterConfigUpdate(
                appContext,
                preferences,
                this::sendPing,
                null,
                callback);
    }

    @Override
    public void sendDeliveryStatistics(Long timestampMillis, SPNSDeliveryStatisticsEvent event) {
        // A null timestamp is passed through unchanged.
        DeliveryStatisticsTask.scheduleDeliveryStatistics(appContext, preferences, timestampMillis, event);
    }

    @Override
    public void sendLocation(Location location) {
        if(locationManager != null) {
            // No check of the automatic-reporting flag is made here, so a single fix can be sent
            // while automatic reporting is off.
            locationManager.sendLocationUpdate(appContext, location);
        } else {
            // location support is not available
        }
    }
    
    @Override
    public void setGeotagProvider(Class<? extends SPNSGeotagProvider> provider) {
        if (locationManager != null) {
            locationManager.setGeotagProvider(provider);
        }
    }
    
    @Override
    public void setLocationAccuracy(int accuracy) {
        if (locationManager != null) {
            locationManager.setLocationAccuracy(accuracy);
        }
    }
    
    @Override
    public void setLocationGeotagPrivacy(SPNSGeotagPrivacy privacy) {
        if (locationManager != null) {
            locationManager.setLocationGeotagPrivacy(privacy);
        }
    }
    
    @Override
    public void setLocationPrivacyDecimals(int decimals) {
        if (locationManager != null) {
            locationManager.setLocationPrivacyDecimals(decimals);
        }
    }
    
    @Override
    public void setNotificationBuilder(Class<? extends PushNotificationBuilder> pushNotificationBuilder) {
        preferences.setPushNotificationBuilder(pushNotificationBuilder);
    }
    
    @Override
    @Deprecated
    public void disableLocation() {
        // Behaves exactly like disableAutomaticBackgroundLocationReporting, including clearing the
        // location on the server.
        disableAutomaticBackgroundLocationReporting();
    }
    
    @Override
    @Deprecated
    public void enableLocation() {
        enableAutomaticBackgroundLocationReporting();
    }
}
