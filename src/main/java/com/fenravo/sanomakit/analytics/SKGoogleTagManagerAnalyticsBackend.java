/*
 * Sends analytics events to Firebase Analytics. initialize, called directly or through
 * initialize(Context), which parses gtm_config.json from assets, gets the FirebaseAnalytics
 * instance and builds one transformer configuration with app, device and account data. It then
 * registers a transformer for each supported event class, and all of them share that configuration
 * object. handleEvent finds the transformer by the event's exact runtime class, refreshes device
 * and account data through fillConfiguration, transforms the event, and copies its string
 * parameters and typed data into a Bundle passed to logEvent. initialize must run before
 * handleEvent, because the transformer map and the FirebaseAnalytics instance are only created
 * there.
 */
package com.fenravo.sanomakit.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.fenravo.sanomakit.account.base.SKAccountManager;
import com.fenravo.sanomakit.account.base.SKUserAccountInfo;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackend;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendType;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEngine;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKEventApplyJob;
import com.fenravo.sanomakit.analytics.base.event.SKEventContactSeller;
import com.fenravo.sanomakit.analytics.base.event.SKEventHeartbeat;
import com.fenravo.sanomakit.analytics.base.event.SKEventSearch;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewArticle;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCategory;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCustom;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewFrontPage;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewListing;
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer;
import com.fenravo.sanomakit.analytics.event.GoogleTagManagerBackendEvent;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerTransformerConfiguration;
import com.fenravo.sanomakit.analytics.transform.GtmApplyJobTransformer;
import com.fenravo.sanomakit.analytics.transform.GtmContactSellerTransformer;
import com.fenravo.sanomakit.analytics.transform.GtmCustomEventTransformer;
import com.fenravo.sanomakit.analytics.transform.GtmEventTransformer;
import com.fenravo.sanomakit.analytics.transform.GtmScreenOpenTransformer;
import com.fenravo.sanomakit.base.FenravoKit;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import common.helper.android.util.AndroidUtils;
import common.utils.resources.assets.AssetResolver;
import common.helper.android.util.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Google Tag Manager analytics backend for measuring user events using Firebase Analytics.
 */
public class SKGoogleTagManagerAnalyticsBackend extends SKAnalyticsBackend<SKGoogleTagManagerConfiguration,
        GoogleTagManagerBackendEvent> {

    /**
     * Application context saved by initialize; fillConfiguration reads the current screen
     * orientation from it. It stays null until initialize runs.
     */
    public Context appContext;

    /**
     * Created in initialize and set to null by destroy; handleEvent sends every transformed event
     * through it.
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Keyed by the exact runtime class of an event, because lookups use event.getClass(). An
     * instance of a subclass finds no entry unless its own class is registered. Callers can change
     * the map through getEventTransformers and replaceEventTransformer.
     */
    public Map<Class<? extends SKAnalyticsEvent>, SKAnalyticsEventTransformer<? extends SKAnalyticsEvent,
            GoogleTagManagerBackendEvent>> eventTransformers;

    /**
     * Writes per-event data into the given configuration. The advertising id and orientation are
     * set first, then login state, the account manager's ad id and the user id. Orientation is
     * "portrait" only for ORIENTATION_PORTRAIT; landscape and undefined both give "landscape".
     * With no account manager the method returns after orientation, so login state, the account ad
     * id and the user id keep whatever values the configuration already held. It runs once during
     * initialize and again before each event is transformed.
     */
    public final void fillConfiguration(final SKGoogleTagManagerTransformerConfiguration configuration) {
        configuration.setDeviceAdId(FenravoKit.getInstance().getAdvertisingId());
        configuration.setOrientation(appContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");

        final SKAccountManager accountManager = SKAnalyticsEngine.getInstance().getAccountManager();
        if (accountManager == null) {
            return;
        }

        configuration.setLoggedIn(accountManager.isUserLoggedIn());
        configuration.setFenravoAdId(accountManager.getFenravoAdId());

        // With no logged-in account info, the user id is cleared.
        final SKUserAccountInfo accountInfo = accountManager.getLoggedInUserAccountInfo();
        if (accountInfo == null) {
            configuration.setUserId(null);
            return;
        }

        configuration.setUserId(accountInfo.getUserId());
    }

    @Override
    public void initialize(final Context appContext, final SKGoogleTagManagerConfiguration configuration) {
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Initializing Firebase Tag Manager backend...",
                "Firebase Tag Manager");
        this.appContext = appContext;
        // FirebaseAnalytics.getInstance hands back the shared instance for this context, so
        // repeated initialize calls reuse it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.appContext);

        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Initializing default event transformers...",
                "Firebase Tag Manager");

        // This single configuration object is passed to every transformer below, so data written
        // into it is seen by all of them.
        final SKGoogleTagManagerTransformerConfiguration transformerConfiguration =
                new SKGoogleTagManagerTransformerConfiguration();
        final String appName = configuration.getAppName();
        // A null or empty appName from the JSON falls back to the default app name; the user agent
        // below applies the same fallback.
        transformerConfiguration.setAppName(TextUtils.isEmpty(appName) ? AndroidUtils.getDefaultAppName(appContext) :
                appName);
        transformerConfiguration.setAppVersion(AndroidUtils.getAppVersion(appContext));
        transformerConfiguration.setCategoryPrefix(configuration.getCategoryPrefix());
        transformerConfiguration.setCategorySuffix(configuration.getCategorySuffix());
        transformerConfiguration.setDeviceId(DeviceUtils.getDeviceId(appContext));
        transformerConfiguration.setFenravoKitVersion("3.2.0");
        final String agentAppName = configuration.getAppName();
        transformerConfiguration.setUserAgent(AndroidUtils.constructUserAgent(appContext, TextUtils.isEmpty(agentAppName) ? AndroidUtils.getDefaultAppName(appContext) : agentAppName));

        // Seeds the account and device fields once at startup; handleEvent refreshes them again
        // before each transform.
        fillConfiguration(transformerConfiguration);

        // A fresh map replaces any transformers registered by an earlier initialize or
        // replaceEventTransformer call.
        eventTransformers = new HashMap<>();
        eventTransformers.put(SKScreenViewArticle.class, new GtmScreenOpenTransformer<>(transformerConfiguration));
        eventTransformers.put(SKScreenViewListing.class, new GtmScreenOpenTransformer<>(transformerConfiguration));
        eventTransformers.put(SKScreenViewCategory.class, new GtmScreenOpenTransformer<>(transformerConfiguration));
        eventTransformers.put(SKScreenViewFrontPage.class, new GtmScreenOpenTransformer<>(transformerConfiguration));
        eventTransformers.put(SKScreenViewCustom.class, new GtmScreenOpenTransformer<>(transformerConfiguration));
        // Search events use the same screen-open transformer as the screen views.
        eventTransformers.put(SKEventSearch.class, new GtmScreenOpenTransformer<>(transformerConfiguration));
        eventTransformers.put(SKEventContactSeller.class, new GtmContactSellerTransformer(transformerConfiguration));
        eventTransformers.put(SKEventApplyJob.class, new GtmApplyJobTransformer(transformerConfiguration));
        eventTransformers.put(SKEventHeartbeat.class, new GtmCustomEventTransformer<>(transformerConfiguration));
        // Registered for the base class itself, so it only catches events whose runtime class is
        // exactly SKAnalyticsEvent. Subclasses not listed above still get no transformer.
        eventTransformers.put(SKAnalyticsEvent.class, new GtmCustomEventTransformer<>(transformerConfiguration));

        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Firebase Tag Manager backend initialized and ready to " +
                "send events.", "Firebase Tag Manager");
    }

    /**
     * Reads gtm_config.json from the app's assets and parses it with Gson, then delegates to the
     * two-argument initialize. A read failure is logged and leaves the text null, so a missing
     * file and an empty file both end in the IllegalStateException below. A parse error is logged
     * and rethrown wrapped in IllegalStateException, so the backend is never set up from a
     * half-read configuration.
     */
    @Override
    public void initialize(Context appContext) {
        String jsonConfiguration = null;
        try {
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Try to read Firebase Tag Manager " +
                    "configuration from gtm_config.json...", "Firebase Tag Manager");
            jsonConfiguration = AssetResolver.readAssetText(appContext, "gtm_config.json");
        } catch (IOException ioException) {
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to read gtm_config.json file.",
                    "Firebase Tag Manager", ioException);
        }
        if (TextUtils.isEmpty(jsonConfiguration)) {
            throw new IllegalStateException("gtm_config.json file is not available in Assets/ folder when " +
                    "initializing Firebase Tag Manager Analytics backend.");
        }

        SKGoogleTagManagerConfiguration configuration = null;
        try {
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Try to parse Firebase Tag Manager configuration from " +
                    "gtm_config.json...", "Firebase Tag Manager");
            configuration = new Gson().fromJson(jsonConfiguration, SKGoogleTagManagerConfiguration.class);
        } catch (Exception ex) {
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to parse gtm_config.json configuration from JSON.",
                    "Firebase Tag Manager", ex);
            throw new IllegalStateException("Failed to parse gtm_config.json configuration from JSON.", ex);
        }

        initialize(appContext, configuration);
    }

    @Override
    public void handleEvent(final SKAnalyticsEvent event) {
        SKLogger.logMessageWithTag(SKLogger.LogType.INFO, "Event arrived for measurement: " + event,
                "Firebase Tag Manager");

        // Exact-class lookup; a null result means this backend does not support the event type,
        // and the event is dropped after an error log.
        final SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, GoogleTagManagerBackendEvent> eventTransformer =
                getEventTransformerForEvent(event.getClass());
        if (eventTransformer == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR,
                    String.format(Locale.ROOT, "There is no registered event transformer for " +
                            "%s in Firebase Tag Manager.", event.getClass().getSimpleName()), "Firebase Tag Manager");
            return;
        }

        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Transforming event...",
                "Firebase Tag Manager");

        // Refresh device and account data in the transformer's configuration before transforming.
        if (eventTransformer instanceof GtmEventTransformer) {
            // The cast is raw, so fillConfiguration receives whatever configuration the
            // transformer holds. Transformers that do not extend GtmEventTransformer are
            // transformed without a refresh.
            final GtmEventTransformer gtmEventTransformer = (GtmEventTransformer)eventTransformer;
            fillConfiguration(gtmEventTransformer.getConfiguration());
        }

        final GoogleTagManagerBackendEvent backendEvent =
                (GoogleTagManagerBackendEvent) ((SKAnalyticsEventTransformer) eventTransformer).transform(event);
        if (backendEvent == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Transformed event is null. There is nothing " +
                    "to send.", "Firebase Tag Manager");
            return;
        }

        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Event transformed to: " + new Gson().toJson(backendEvent),
                "Firebase Tag Manager");

        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Sending event...",
                "Firebase Tag Manager");

        // Parameters go in first as strings. createBundle later adds the event data to this same
        // Bundle, so a data key equal to a parameter key overwrites the parameter.
        final Bundle bundle = new Bundle();
        // Add the event parameters to the bundle.
        if (backendEvent.getParameters() != null && !backendEvent.getParameters().isEmpty()) {
            for (final Map.Entry<String, String> entry : backendEvent.getParameters().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            // Logging parameters.
            SKLogger.logAnalytics(backendEvent.getParameters(), "Firebase Tag Manager");
        }

        // Add the event data to the bundle and log the event to Firebase Analytics.
        if (backendEvent.getEvent() != null && !TextUtils.isEmpty(backendEvent.getEvent().getEventType())) {
            // Without an event object, or with an empty event type, logEvent is not called, so
            // parameters alone are never sent; the final "Event sent." log still follows.
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Pushing " + backendEvent.getEvent().getEventType()
                    + " event ...", "Firebase Tag Manager");
            firebaseAnalytics.logEvent(backendEvent.getEvent().getEventType(), createBundle(backendEvent.getEvent().getData(), bundle));
            // Logging parameters.
            SKLogger.logAnalytics(backendEvent.getEvent().getData(), "Firebase Tag Manager");
        }

        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Event sent.",
                "Firebase Tag Manager");
    }

    /**
     * Adds each data entry to the given bundle and returns that same bundle. Long, Integer and
     * Boolean values keep their own types, and anything else is stored as its toString text. For
     * example, 5L becomes a long, 5 an int, true a boolean, and 2.5 the string "2.5". A null or
     * empty map returns the bundle unchanged.
     */
    private Bundle createBundle(final Map<String, Object> parameters, final Bundle bundle) {
        if (parameters == null || parameters.isEmpty()) {
            return bundle;
        }

        for (final Map.Entry<String, Object> entry : parameters.entrySet()) {
            final Object value = entry.getValue();
            if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        return bundle;
    }

    @Override
    public void destroy() {
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Destroy Firebase Tag Manager backend.",
                "Firebase Tag Manager");
        // Only drops the FirebaseAnalytics reference; the transformer map and context stay in
        // place.
        firebaseAnalytics = null;
    }

    @Override
    public void dispatch() {
        // Only logs; nothing is queued in this class, so there is nothing to flush.
        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Manual event dispatch requested.",
                "Firebase Tag Manager");
    }

    @Override
    public int getBackendType() {
        // The ordinal depends on the declaration order of SKAnalyticsBackendType constants, so
        // reordering that enum changes the value returned.
        return SKAnalyticsBackendType.GOOGLE_TAG_MANAGER.ordinal();
    }

    @Override
    public SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, GoogleTagManagerBackendEvent>
        getEventTransformerForEvent(Class<? extends SKAnalyticsEvent> eventClass) {
        // Returns null for any class without its own entry, because no superclass lookup is done.
        return eventTransformers.get(eventClass);
    }

    @Override
    public Map<Class<? extends SKAnalyticsEvent>, SKAnalyticsEventTransformer<? extends SKAnalyticsEvent,
            GoogleTagManagerBackendEvent>> getEventTransformers() {
        // Returns the live map, not a copy, so changes made by callers affect later lookups in
        // handleEvent.
        return eventTransformers;
    }

    @Override
    public boolean replaceEventTransformer(final Class<? extends SKAnalyticsEvent> eventClass,
                                           final SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, GoogleTagManagerBackendEvent> transformer) {
        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Replacing event transformer for event: " +
                eventClass.getSimpleName() + ". New event transformer: " + transformer.getClass().getSimpleName(),
                "Firebase Tag Manager");
        // Adds or overwrites the entry. Returns true when a transformer was already registered for
        // that class and false when the entry is new. A later initialize builds a new map and
        // drops the replacement.
        return eventTransformers.put(eventClass, transformer) != null;
    }
}
