/*
 * Adapts SDK analytics events to the Chartbeat Tracker. initialize(Context) reads and parses
 * chartbeat_config.json from assets, then initialize(Context, config) sets up the Tracker, stores
 * the context and builds the transformer map. handleEvent looks up a transformer by the event's
 * exact class, turns the event into a ChartbeatBackendEvent and passes it to sendEvent. sendEvent
 * sets the user state and then, by event type, reports typing, interaction, or a view appearing or
 * being left. The transformer map and the context are only set by initialization, so handleEvent
 * and trackView need initialize to have run first.
 */
package com.fenravo.sanomakit.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.chartbeat.androidsdk.Tracker;
import com.google.gson.Gson;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackend;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendType;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKEventHeartbeat;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewArticle;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCategory;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewFrontPage;
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer;
import com.fenravo.sanomakit.analytics.base.type.SKEventVisibilityType;
import com.fenravo.sanomakit.analytics.transform.ChartbeatArticleTransformer;
import com.fenravo.sanomakit.analytics.transform.ChartbeatCategoryTransformer;
import com.fenravo.sanomakit.analytics.transform.ChartbeatFrontPageTransformer;
import com.fenravo.sanomakit.analytics.transform.ChartbeatHeartbeatTransformer;
import com.fenravo.sanomakit.analytics.event.ChartbeatBackendEvent;
import com.fenravo.sanomakit.analytics.event.SKChartbeatAnalyticsEventType;
import com.fenravo.sanomakit.base.FenravoKit;
import com.fenravo.sanomakit.utility.logger.SKLogger;
import common.utils.resources.assets.AssetResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SKChartbeatAnalyticsBackend extends SKAnalyticsBackend<SKChartbeatConfiguration, ChartbeatBackendEvent> {
    private static final String TAG = "Chartbeat";

    /**
     * Keyed by concrete event class. Each value must transform events of its key's class, because
     * handleEvent casts to a raw transformer and relies on that pairing. Null until
     * initDefaultTransformers runs.
     */
    public Map<Class<? extends SKAnalyticsEvent>,
            SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, ChartbeatBackendEvent>> transformers;
    /**
     * Kept from initialize for Tracker.trackView; null before initialization.
     */
    public Context context;

    @Override
    public int getBackendType() {
        // Reports the enum position of CHARTBEAT, so reordering the SKAnalyticsBackendType
        // constants changes this value.
        return SKAnalyticsBackendType.CHARTBEAT.ordinal();
    }

    @Override
    public void initialize(Context context) {
        // Stays null when reading fails, so a read error and an empty file both end in the
        // IllegalStateException below.
        String config = null;
        try {
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Try to read Chartbeat configuration from chartbeat_config.json...", TAG);
            config = AssetResolver.readAssetText(context, "chartbeat_config.json");
        } catch (IOException e){
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to read chartbeat_config.json file.", TAG, e);
        }

        if (TextUtils.isEmpty(config)){
            throw new IllegalStateException("chartbeat_config.json file is not available in Assets/ folder when initializing Chartbeat Analytics backend.");
        }

        SKChartbeatConfiguration backendConfig;
        try {
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Try to parse Chartbeat configuration from chartbeat_config.json...", TAG);
            Gson gson = new Gson();
            // Any Gson failure is logged and rethrown as IllegalStateException, so initialization
            // does not go on without a parsed configuration.
            backendConfig = gson.fromJson(config, SKChartbeatConfiguration.class);
        } catch (Exception e){
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to parse chartbeat_config.json configuration from JSON.", TAG, e);
            throw new IllegalStateException("Failed to parse chartbeat_config.json configuration from JSON.", e);
        }
        // Hands off to the two-argument overload, which does the actual Tracker setup.
        initialize(context, backendConfig);
    }

    @Override
    public void initialize(Context context, SKChartbeatConfiguration backendConfiguration) {
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Initializing Chartbeat backend...", TAG);
        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Initialize Chartbeat with configuration: " + backendConfiguration, TAG);

        this.context = context;

        // Setup the instance of com.chartbeat.androidsdk.Tracker
        Tracker.DEBUG_MODE = FenravoKit.getInstance().isEnabled();
        // Account id and host domain come straight from the configuration; if the JSON lacked
        // those keys, the null values are passed on as they are.
        Tracker.setupTracker(backendConfiguration.getAccountId(), backendConfiguration.getHostDomain(), context);
        // Rebuilding the map here means initializing again drops any transformers set through
        // replaceEventTransformer.
        initDefaultTransformers();

        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Chartbeat backend initialized and ready to send events.", TAG);
    }

    public final void initDefaultTransformers(){
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Initializing default event transformers...", TAG);
        transformers = new HashMap<>();

        transformers.put(SKScreenViewArticle.class, new ChartbeatArticleTransformer());
        transformers.put(SKScreenViewCategory.class, new ChartbeatCategoryTransformer());
        transformers.put(SKScreenViewFrontPage.class, new ChartbeatFrontPageTransformer());
        transformers.put(SKEventHeartbeat.class, new ChartbeatHeartbeatTransformer());
    }

    @Override
    public SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, ChartbeatBackendEvent> getEventTransformerForEvent(Class<? extends SKAnalyticsEvent> eventClass) {
        // Exact-class lookup: a subclass of a registered event type finds no entry and gets null.
        return transformers.get(eventClass);
    }

    @Override
    public Map<Class<? extends SKAnalyticsEvent>, SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, ChartbeatBackendEvent>> getEventTransformers() {
        return transformers;
    }

    @Override
    public boolean replaceEventTransformer(Class<? extends SKAnalyticsEvent> eventClass, SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, ChartbeatBackendEvent> transformer) {
        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Replacing event transformer for event: " +
                eventClass.getSimpleName() + ". New event transformer: " + transformer.getClass().getSimpleName(), TAG);
        // Map.put returns the previous value, so the result is true when an existing transformer
        // was replaced and false when the class was newly registered.
        SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, ChartbeatBackendEvent> existingTransformer = transformers.put(eventClass, transformer);
        return existingTransformer != null;
    }

    @Override
    public void dispatch() {
        SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Chartbeat does not support manual dispatch.", TAG);
    }

    @Override
    public void destroy() {
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Destroy Chartbeat backend.", TAG);
        Tracker.stopTracker();
    }

    @Override
    public void handleEvent(SKAnalyticsEvent fenravoEvent) {
        SKLogger.logMessageWithTag(SKLogger.LogType.INFO, "Event arrived for measurement: " + fenravoEvent, TAG);

        // Events without a transformer are logged and dropped rather than raising an error.
        SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, ChartbeatBackendEvent> transformer = getEventTransformerForEvent(fenravoEvent.getClass());
        if (transformer == null){
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, String.format(Locale.ROOT, "There is no registered event transformer for %s in Chartbeat.", fenravoEvent.getClass().getSimpleName()), TAG);
            return;
        }

        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Transforming event...", TAG);
        // Raw cast because the wildcard type cannot accept fenravoEvent. It stays sound only while
        // each map entry pairs a class with a transformer for that class.
        ChartbeatBackendEvent transformedEvent = (ChartbeatBackendEvent) ((SKAnalyticsEventTransformer) transformer).transform(fenravoEvent);
        // A transformer may return null to skip sending; that case is logged and nothing reaches
        // the Tracker.
        if (transformedEvent == null){
            SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Transformed event is null. There is nothing to send.", TAG);
            return;
        }

        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Event transformed to: " + new Gson().toJson(transformedEvent), TAG);
        sendEvent(transformedEvent);
    }

    public final void sendEvent(ChartbeatBackendEvent transformedEvent){
        // Update userInfo first
        if (transformedEvent.getUserInfo() != null) {
            // User state is set before the event is reported. A null user info leaves the last
            // state in place, and the three subscription levels all map to paid.
            switch (transformedEvent.getUserInfo()) {
                case NOT_LOGGED_IN:
                    Tracker.setUserAnonymous();
                    break;
                case LOGGED_IN:
                    Tracker.setUserLoggedIn();
                    break;
                case LOGGED_IN_AND_SUBSCRIBED:
                case LOGGED_IN_AND_SUBSCRIBED_EXTRA:
                case LOGGED_IN_AND_SUBSCRIBED_COMBO:
                    Tracker.setUserPaid();
            }
        }

        // Process event info
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Sending event...", TAG);

        // Only USER_TYPED, USER_INTERACTED and VIEW reach the Tracker; any other type produces
        // just the log line above.
        if (transformedEvent.getType() == SKChartbeatAnalyticsEventType.USER_TYPED) {
            // User typed event
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "User typed...", TAG);
            Tracker.userTyped();
        } else if (transformedEvent.getType() == SKChartbeatAnalyticsEventType.USER_INTERACTED) {
            // User interacted event
            SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "User interacted...", TAG);
            Tracker.userInteracted();
        } else if (transformedEvent.getType() == SKChartbeatAnalyticsEventType.VIEW) {
            // View event

            if (TextUtils.isEmpty(transformedEvent.getCategory())){
                // No reference id, we cannot measure further
                SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "View id is not available for measure. Event won't be measured.", TAG);
                // The category serves as the view id for both appearing and leaving, so an empty
                // one drops the whole view event.
                return;
            }

            // View appeared/disappeared event
            if (transformedEvent.getVisibility() != null && transformedEvent.getVisibility() == SKEventVisibilityType.DISAPPEAR) {
                // View disappeared
                SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "User left view...", TAG);
                // Any visibility other than DISAPPEAR, including null, is treated as the view
                // appearing.
                Tracker.userLeftView(transformedEvent.getCategory());
            } else {
                // View appeared
                updateDomain(transformedEvent.getAction());
                // Field mapping for an appearing view: action is the domain, category the view id,
                // label the title, tags the sections and name the authors. For example, category
                // "home" and label "Front" call Tracker.trackView(context, "home", "Front").
                // Sections and authors are set only after trackView returns true.
                if (trackView(transformedEvent.getCategory(), transformedEvent.getLabel())){
                    // Only when trackView was called before
                    updateSections(transformedEvent.getTags());
                    updateAuthors(transformedEvent.getName());
                }
            }
        }
    }

    public final void updateDomain(String domain){
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Try to update domain to: " + domain, TAG);
        // A null or empty domain keeps whatever domain the Tracker already has.
        if (TextUtils.isEmpty(domain)){
            SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Provided domain is not available or empty. Won't be updated.", TAG);
            return;
        }

        Tracker.setDomain(domain);
    }

    public final boolean trackView(String viewId, String viewTitle){
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Track view appear event...", TAG);

        logViewDetails(viewId, viewTitle);

        if (TextUtils.isEmpty(viewId)){
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Cannot track event without view id.", TAG);
            // False tells sendEvent to skip updating sections and authors.
            return false;
        }

        // Uses the context stored by initialize.
        com.chartbeat.androidsdk.Tracker.trackView(context, viewId, viewTitle);
        return true;
    }

    public final void updateSections(List<String> sections){
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Update sections to: " + sections, TAG);

        // A null or empty list leaves the Tracker's earlier sections in place instead of clearing
        // them.
        if (sections != null && !sections.isEmpty()){
            Tracker.setSections(sections);
        }
    }

    public final void updateAuthors(String author){
        SKLogger.logMessageWithTag(SKLogger.LogType.VERBOSE, "Update authors to: " + author, TAG);

        // A null or empty author leaves the Tracker's earlier authors in place.
        if (author != null && !author.isEmpty()){
            Tracker.setAuthors(author);
        }
    }

    public final void logViewDetails(String viewId, String viewTitle){
        // The map is built only when logging is on, so with logging off this costs just the check.
        if (SKLogger.isLoggingEnabled()) {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("viewId", viewId);
            logMap.put("viewTitle", viewTitle);
            SKLogger.logAnalytics(logMap, TAG);
        }
    }
}
