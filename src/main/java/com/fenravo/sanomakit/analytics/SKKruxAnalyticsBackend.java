/*
 * Sends analytics events to the Krux SDK. initialize, called directly or through
 * initialize(Context), which parses krux_config.json from assets, stores a SharedPreferences
 * handle in SKPreferencesHolder and builds one event configuration with app data. It then
 * registers one transformer per supported event class and starts KruxEventAggregator with
 * storeSegments as its segment callback. handleEvent refreshes Garleren tags from an optional tag
 * manager, writes consent, tag and account data into the transformer's configuration, transforms
 * the event and fires it as an event or a page view. Segments from the SDK are saved to
 * preferences and read back by getSegments. Tags only arrive after setTagManager is called, and
 * they are only used when garlerenEnabled is true.
 */
package com.fenravo.sanomakit.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;
import com.fenravo.sanomakit.account.base.SKAccountManager;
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
import com.fenravo.sanomakit.analytics.event.KruxBackendEvent;
import com.fenravo.sanomakit.analytics.transform.BaseKruxEventTransformer;
import com.fenravo.sanomakit.analytics.transform.CategoryScreenViewTransformer;
import com.fenravo.sanomakit.analytics.transform.ContactSellerTransformer;
import com.fenravo.sanomakit.analytics.transform.CustomScreenViewTransformer;
import com.fenravo.sanomakit.analytics.transform.FireEventTransformer;
import com.fenravo.sanomakit.analytics.transform.FrontPageScreenViewTransformer;
import com.fenravo.sanomakit.analytics.transform.HeartbeatTransformer;
import com.fenravo.sanomakit.analytics.transform.KruxApplyJobTransformer;
import com.fenravo.sanomakit.analytics.transform.KruxArticleTransformer;
import com.fenravo.sanomakit.analytics.transform.ListingScreenViewTransformer;
import com.fenravo.sanomakit.analytics.transform.SearchTransformer;
import com.fenravo.sanomakit.analytics.event.SKKruxEventType;
import com.fenravo.sanomakit.analytics.event.SKKruxFireEvent;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;
import com.fenravo.sanomakit.base.FenravoKit;
import com.fenravo.sanomakit.tag.base.SKTagAvailableListener;
import com.fenravo.sanomakit.tag.base.SKTagManager;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import common.helper.android.util.AndroidUtils;
import common.utils.resources.assets.AssetResolver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements Krux analytics backend for measuring user events using Krux library.
 */
public class SKKruxAnalyticsBackend extends SKAnalyticsBackend<SKKruxConfiguration, KruxBackendEvent> {

    /**
     * Keyed by exact runtime class. There is no entry for SKAnalyticsEvent itself, so plain events
     * and unlisted subclasses are dropped by handleEvent with an error log.
     */
    public Map<Class<? extends SKAnalyticsEvent>, SKAnalyticsEventTransformer<? extends SKAnalyticsEvent,
            KruxBackendEvent>> transformers;

    /**
     * Created by setTagManager and kept so destroy can unregister the same listener instance.
     */
    public SKTagAvailableListener tagAvailableListener;
    public SKTagManager tagManager;

    /**
     * False by default; only when it is true does handleEvent copy Garleren tags into transformer
     * configurations.
     */
    public boolean garlerenEnabled = false;

    /**
     * Filled from the tag manager's latest tags or replaced by onTagsReceived. Keys may carry a
     * "kv" prefix, which handleEvent strips before use.
     */
    public Map<String, List<String>> garlerenTags;

    @Override
    public void initialize(Context appContext, SKKruxConfiguration configuration) {
        // Stored in a singleton holder so the static storeSegments, which has no instance, can
        // reach the preferences. Segments arriving before this line runs are logged as an error
        // and not saved.
        SKPreferencesHolder.getInstance().preferences =
                appContext.getSharedPreferences("SKit_Krux_Preferences", Context.MODE_PRIVATE);

        // A fresh map discards any transformers set earlier through replaceEventTransformer.
        transformers = new HashMap<>();

        // A null or empty name from the JSON falls back to the default app name, and the user
        // agent below is built from the same resolved name.
        String appName = configuration.getAppName();
        if (TextUtils.isEmpty(appName)) {
            appName = AndroidUtils.getDefaultAppName(appContext);
        }

        final SKKruxEventConfiguration kruxEventConfiguration = new SKKruxEventConfiguration();
        kruxEventConfiguration.setAppName(appName);
        kruxEventConfiguration.setAppVersion(AndroidUtils.getAppVersion(appContext));
        kruxEventConfiguration.setUserAgent(AndroidUtils.constructUserAgent(appContext, appName));
        kruxEventConfiguration.setFenravoKitVersion("3.2.0");

        // Every transformer below receives the same configuration object, so handleEvent's updates
        // through one transformer's configuration apply to that shared object when
        // getConfiguration returns it.
        transformers.put(SKScreenViewArticle.class, new KruxArticleTransformer(kruxEventConfiguration));
        transformers.put(SKScreenViewCategory.class, new CategoryScreenViewTransformer(kruxEventConfiguration));
        transformers.put(SKScreenViewCustom.class, new CustomScreenViewTransformer(kruxEventConfiguration));
        transformers.put(SKScreenViewFrontPage.class, new FrontPageScreenViewTransformer(kruxEventConfiguration));
        transformers.put(SKScreenViewListing.class, new ListingScreenViewTransformer(kruxEventConfiguration));
        transformers.put(SKEventApplyJob.class, new KruxApplyJobTransformer(kruxEventConfiguration));
        transformers.put(SKEventContactSeller.class, new ContactSellerTransformer(kruxEventConfiguration));
        transformers.put(SKEventHeartbeat.class, new HeartbeatTransformer(kruxEventConfiguration));
        transformers.put(SKEventSearch.class, new SearchTransformer(kruxEventConfiguration));
        transformers.put(SKKruxFireEvent.class, new FireEventTransformer(kruxEventConfiguration));

        // A static method reference, so segments from the SDK go to preferences without depending
        // on this backend instance.
        final KruxSegments callback = SKKruxAnalyticsBackend::storeSegments;

        // Initialize Krux SDK.
        KruxEventAggregator.initialize(appContext, configuration.getConfigId(), callback, FenravoKit.getInstance().isEnabled(), configuration.getConsentCallback());
    }

    @Override
    public void handleEvent(final SKAnalyticsEvent event) {
        // Refresh the tags from the tag manager.
        final Context context = FenravoKit.getInstance().getContext();
        // Tags are only touched when a tag manager was set through setTagManager.
        if (tagManager == null) {
            SKLogger.logMessage(SKLogger.LogType.VERBOSE, "TagManager not available in AppNexus, cannot update tags.");
        } else {
            // The latest tags are pulled directly only when none are known yet; once tags exist,
            // only updates delivered to the listener replace them. updateTags is called on every
            // event either way.
            if (context != null && (garlerenTags == null || garlerenTags.isEmpty())) {
                // Use the latest known tags until the listener delivers some.
                garlerenTags = tagManager.getLatestTags(context);
            }
            tagManager.updateTags();
        }

        // Raw-typed lookup by exact class, so transform below accepts the event without a generic
        // check.
        final SKAnalyticsEventTransformer transformer = transformers.get(event.getClass());
        if (transformer == null) {
            SKLogger.logMessage(SKLogger.LogType.ERROR, "The provided event is not supported by Krux: " + String.valueOf(event.getClass()));
            return;
        }

        // Fill consent, Garleren tag and account data into the transformer's configuration.
        if (transformer instanceof BaseKruxEventTransformer) {
            final BaseKruxEventTransformer baseKruxEventTransformer = (BaseKruxEventTransformer) transformer;
            // Consent status is written as the string "1" when consent is given and "0" otherwise,
            // fresh on every event.
            baseKruxEventTransformer.getConfiguration().setConsentStatus(FenravoKit.getInstance().isConsentGiven() ? "1" : "0");
            final long consentTime = FenravoKit.getInstance().getConsentTime();
            // Only a positive consent time is formatted; zero or a negative value leaves any
            // earlier consent time string in the configuration. The pattern gives the date, time
            // to milliseconds and a numeric zone offset such as +0000, in the default time zone.
            if (consentTime > 0) {
                final Date consentDate = new Date(consentTime);
                baseKruxEventTransformer.getConfiguration().setConsentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.ROOT).format(consentDate));
            }

            // With Garleren disabled or no tags yet, the configuration's Garleren tags are left
            // untouched.
            if (garlerenEnabled && garlerenTags != null) {
                // A new map is built on every event, so the configuration never holds the field's
                // own map.
                final Map<String, List<String>> tagsMap = new HashMap<>();
                // Remove the "kv" marker from the tag keys.
                for (final Map.Entry<String, List<String>> entry : garlerenTags.entrySet()) {
                    String key = entry.getKey();
                    // For example, "kvsection" becomes "section" and "section" stays as is. If
                    // both forms exist, both map to the same key and whichever the HashMap
                    // iterates last wins.
                    if (key.startsWith("kv")) {
                        key = key.substring("kv".length());
                    }

                    tagsMap.put(key, entry.getValue());
                }
                baseKruxEventTransformer.getConfiguration().setGarlerenTags(tagsMap);
            }

            // With no account manager, the ad id and user id in the configuration keep their
            // earlier values.
            final SKAccountManager accountManager = SKAnalyticsEngine.getInstance().getAccountManager();
            if (accountManager != null) {
                baseKruxEventTransformer.getConfiguration().setFenravoAdId(accountManager.getFenravoAdId());
                // The user id is set only when logged in with account info present; otherwise it
                // is cleared.
                if (accountManager.isUserLoggedIn() && accountManager.getLoggedInUserAccountInfo() != null) {
                    baseKruxEventTransformer.getConfiguration().setUserId(accountManager.getLoggedInUserAccountInfo().getUserId());
                } else {
                    baseKruxEventTransformer.getConfiguration().setUserId(null);
                }
            }
        }

        final KruxBackendEvent kruxBackendEvent = (KruxBackendEvent) transformer.transform(event);
        if (kruxBackendEvent == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Transformed event is null. There is nothing to send.", "Krux");
            return;
        }

        // Only EVENT goes through fireEvent with the bundle alone; every other type is tracked as
        // a page view that also passes the extras.
        if (kruxBackendEvent.getType() == SKKruxEventType.EVENT) {
            KruxEventAggregator.fireEvent(kruxBackendEvent.getEventName(), kruxBackendEvent.getBundle());
        } else {
            KruxEventAggregator.trackPageView(kruxBackendEvent.getEventName(), kruxBackendEvent.getBundle(), kruxBackendEvent.getExtras());
        }
    }

    /**
     * Splits the SDK's comma-separated list and stores it as a string set, replacing any earlier
     * set. For example, "a,b,a" stores {a, b}, and "a,,b" also stores an empty string. A null or
     * empty input only logs and keeps the stored set.
     */
    public static void storeSegments(final String segments) {
        if (TextUtils.isEmpty(segments)) {
            SKLogger.logMessage(SKLogger.LogType.DEBUG, "Krux callback got response but value is empty.");
            return;
        }

        SKLogger.logMessage(SKLogger.LogType.DEBUG, "Krux callback got segments: " + segments);
        String[] data = segments.split(",");
        final List<String> segmentList = Arrays.asList(data);
        final SharedPreferences preferences = SKPreferencesHolder.getInstance().preferences;
        if (preferences == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR,
                    "Krux preference helper is not initialized before storing data.", "Krux");
        } else {
            preferences.edit().putStringSet("Krux_Key_SEGMENTS", new LinkedHashSet<>(segmentList)).apply();
        }
    }

    @SuppressWarnings("unused")
    public List<String> getSegments() {
        // Always returns a new list: it is empty when preferences are not yet set or nothing is
        // stored, and otherwise holds the stored segments without duplicates.
        final SharedPreferences preferences = SKPreferencesHolder.getInstance().preferences;
        List<String> segments;
        if (preferences == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR,
                    "Krux preference helper is not initialized before accessing data.", "Krux");
            segments = new ArrayList<>();
        } else {
            final Set<String> storedSegments = preferences.getStringSet("Krux_Key_SEGMENTS", null);
            segments = storedSegments != null && !storedSegments.isEmpty()
                    ? new ArrayList<>(storedSegments) : new ArrayList<>();
        }
        return segments;
    }

    /**
     * The raw Map from the listener replaces garlerenTags in full, without key or value type
     * checks.
     */
    private void onTagsReceived(Map tags) {
        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Tags received: " + tags.toString(), "Krux");
        this.garlerenTags = tags;
    }

    /**
     * Unregisters the tag available listener.
     */
    @Override
    public void destroy() {
        // Only unregisters the listener; the transformers, tags and preferences handle stay in
        // place.
        if (tagManager != null && tagAvailableListener != null) {
            tagManager.unregisterListener(tagAvailableListener);
        }
    }

    @Override
    public void dispatch() {}

    /**
     * Passes the given consent bundle straight to the Krux SDK without changing it.
     */
    public void forwardBundle(final Bundle bundle) {
        KruxEventAggregator.consentSetRequest(bundle);
    }

    /**
     * Registers a listener on the given tag manager to receive tag updates.
     * @param tagManager the tagManager instance used to get the Garleren data from.
     */
    public void setTagManager(final SKTagManager tagManager) {
        // The listener lambda is kept in a field so destroy can later unregister the same
        // instance.
        this.tagManager = tagManager;
        this.tagAvailableListener = tags -> onTagsReceived(tags);
        this.tagManager.registerListener(tagAvailableListener);
    }

    @Override
    public int getBackendType() {
        // The ordinal depends on the declaration order of SKAnalyticsBackendType constants.
        return SKAnalyticsBackendType.KRUX.ordinal();
    }

    @Override
    public SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, KruxBackendEvent> getEventTransformerForEvent(Class<? extends SKAnalyticsEvent> eventClass) {
        // Returns null for classes without their own entry; superclasses are not searched.
        return transformers.get(eventClass);
    }

    @Override
    public Map<Class<? extends SKAnalyticsEvent>, SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, KruxBackendEvent>> getEventTransformers() {
        // Returns the live map, so caller changes affect later handleEvent lookups.
        return transformers;
    }

    @Override
    public boolean replaceEventTransformer(final Class<? extends SKAnalyticsEvent> eventClass,
                                           final SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, KruxBackendEvent> transformer) {
        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Replacing event transformer for event: " +
                eventClass.getSimpleName() + ". New event transformer: " + transformer.getClass().getSimpleName(),
                "Krux");
        // Returns true when an existing transformer was replaced and false when the class is newly
        // added.
        return transformers.put(eventClass, transformer) != null;
    }

    @SuppressWarnings("unused")
    public void setGarlerenEnabled(boolean enabled) {
        // Takes effect on the next handleEvent, which copies tags only while this is true.
        garlerenEnabled = enabled;
    }

    /**
     * Reads krux_config.json from the app's assets and parses it with Gson, then delegates to the
     * two-argument initialize. A read failure is only logged, so a missing file and an empty file
     * both end in IllegalStateException. A parse error is logged and rethrown wrapped in
     * IllegalStateException.
     */
    @Override
    public void initialize(Context appContext) {
        String jsonConfiguration = null;
        try {
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Try to read Krux " +
                    "configuration from krux_config.json...", "Krux");
            jsonConfiguration = AssetResolver.readAssetText(appContext, "krux_config.json");
        } catch (IOException ioException) {
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to read krux_config.json file.",
                    "Krux", ioException);
        }
        if (TextUtils.isEmpty(jsonConfiguration)) {
            throw new IllegalStateException("krux_config.json file is not available in Assets/ folder when " +
                    "initializing Krux Analytics backend.");
        }

        SKKruxConfiguration configuration = null;
        try {
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Try to parse Krux configuration from " +
                    "krux_config.json...", "Krux");
            configuration = new Gson().fromJson(jsonConfiguration, SKKruxConfiguration.class);
        } catch (Exception ex) {
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to parse krux_config.json configuration from JSON.",
                    "Krux", ex);
            throw new IllegalStateException("Failed to parse krux_config.json configuration from JSON.", ex);
        }

        initialize(appContext, configuration);
    }
}
