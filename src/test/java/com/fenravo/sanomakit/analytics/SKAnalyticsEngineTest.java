/*
 * Exercises the analytics engine and its Chartbeat, Krux and Google Tag Manager backends under
 * Robolectric, reading the results from static fields that Tracker and KruxEventAggregator fill.
 * setUp nulls each singleton the engine touches, clears those static recordings and re-initializes
 * WorkManager, so every test starts from the same empty state. Events sent through the engine are
 * delivered via WorkManager and arrive later, so those tests poll with await. Backend tests call
 * handleEvent or sendEvent on one backend directly and assert at once. The chartbeat and krux
 * helpers build initialized backends with fixed configurations.
 */
package com.fenravo.sanomakit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.chartbeat.androidsdk.Tracker;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendType;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsConfig;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEngine;
import com.fenravo.sanomakit.analytics.base.SKInvalidKeyException;
import com.fenravo.sanomakit.analytics.base.event.SKEventSearch;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewArticle;
import com.fenravo.sanomakit.analytics.base.type.SKEventVisibilityType;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerTransformerConfiguration;
import com.fenravo.sanomakit.analytics.event.GoogleTagManagerBackendEvent;
import com.fenravo.sanomakit.analytics.transform.GtmEventTransformer;
import com.fenravo.sanomakit.configuration.iab.IabConsentManager;
import com.fenravo.sanomakit.tag.garleren.GarlerenTagManager;
import com.fenravo.sanomakit.tag.base.SKTagAvailableListener;
import com.fenravo.sanomakit.utility.location.SKLocationCollector;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SKAnalyticsEngineTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the static instance fields makes each getInstance call in the test build a fresh
        // object, so flags, backends and listeners from an earlier test cannot leak in.
        SKAnalyticsEngine.instance = null;
        SKAnalyticsConfig.instance = null;
        SKPreferencesHolder.instance = null;
        SKLocationCollector.instance = null;
        com.fenravo.sanomakit.base.FenravoKit.instance = null;
        IabConsentManager.instance = null;
        // A new consent manager is created and initialized with the application before any engine
        // or backend is built in the test.
        IabConsentManager.getInstance().initialize(app);
        // These recordings are static and outlive a single test; without clearing them, waits such
        // as pageViews.size() == 1 could pass early or never match.
        Tracker.viewsTracked.clear();
        Tracker.viewsLeft.clear();
        KruxEventAggregator.pageViews.clear();
        KruxEventAggregator.pageAttributes.clear();
        // WorkManager.initialize throws when a default instance already exists, so the static
        // instances are dropped first.
        resetWorkManager();
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    @After
    public void tearDown() {
        // Cleared again so the next test class in the same JVM can initialize WorkManager itself.
        resetWorkManager();
        SKAnalyticsEngine.instance = null;
        SKLocationCollector.instance = null;
        IabConsentManager.instance = null;
    }

    private static void resetWorkManager() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
    }

    /**
     * Polls up to 400 times, each time running the main looper's pending work and sleeping 50 ms,
     * so it gives up after about 20 seconds of sleep; the final assert fails the test with "timed
     * out" if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Every article shares the same title, site, author and the categories "News" and "Local"; the
     * assertions below compare against exactly these values, and only the path changes.
     */
    private SKScreenViewArticle article(String path) {
        SKScreenViewArticle article = new SKScreenViewArticle();
        article.setPagePath(path);
        article.setTitle("Storm closes harbour");
        article.setSite("news.example");
        article.setAuthor("A. Writer");
        article.setCategories("News", "Local");
        return article;
    }

    /**
     * Builds and initializes a Chartbeat backend for news.example; tests either add it to the
     * engine or call it directly.
     */
    private SKChartbeatAnalyticsBackend chartbeat() {
        SKChartbeatConfiguration configuration = new SKChartbeatConfiguration();
        configuration.setAccountId("CHARTBEAT_ACCOUNT_ID");
        configuration.setHostDomain("news.example");
        SKChartbeatAnalyticsBackend backend = new SKChartbeatAnalyticsBackend();
        backend.initialize(app, configuration);
        return backend;
    }

    /**
     * Builds and initializes a Krux backend; the config id set here is what kruxStoresSegments...
     * expects to reach KruxEventAggregator.configId.
     */
    private SKKruxAnalyticsBackend krux() {
        SKKruxConfiguration configuration = new SKKruxConfiguration();
        configuration.setConfigId("KRUX_CONFIG_ID");
        configuration.setAppName("EN-Android");
        SKKruxAnalyticsBackend backend = new SKKruxAnalyticsBackend();
        backend.initialize(app, configuration);
        return backend;
    }

    @Test
    public void eventsGoThroughWorkManagerToEachBackendOrOnlyTheNamedOnes() throws Exception {
        SKAnalyticsEngine engine = SKAnalyticsEngine.getInstance();
        engine.initialize(app);
        engine.addBackend(chartbeat());
        engine.addBackend(krux());

        engine.sendEvent(article("/news/1"));
        // Both backends are waited for in one condition because delivery is asynchronous and their
        // order is not fixed.
        await(() -> KruxEventAggregator.pageViews.size() == 1 && Tracker.viewsTracked.size() == 1);

        // Chartbeat receives the page path, title, both categories as sections and the author.
        assertEquals(Collections.singletonList("/news/1"), Tracker.viewsTracked);
        assertEquals("Storm closes harbour", Tracker.viewTitle);
        assertEquals(Arrays.asList("News", "Local"), Tracker.sections);
        assertEquals("A. Writer", Tracker.authors);
        // The Krux backend records this page view as "news".
        assertEquals(Collections.singletonList("news"), KruxEventAggregator.pageViews);

        // sendEventTo limits delivery to the named backend class: Krux grows to 2 page views while
        // Chartbeat stays at the 1 view from the first event.
        engine.sendEventTo(article("/news/2"), SKKruxAnalyticsBackend.class);
        await(() -> KruxEventAggregator.pageViews.size() == 2);

        assertEquals(1, Tracker.viewsTracked.size());
        assertEquals(2, KruxEventAggregator.pageViews.size());
    }

    @Test
    public void optFlagsAreStoredAndLocationReachesTheCollector() throws Exception {
        SKLocationCollector.initialize(app);
        SKAnalyticsEngine engine = SKAnalyticsEngine.getInstance();
        engine.initialize(app);

        // Turning location on must opt the location collector in straight away.
        engine.setLocationEnabled(true);
        assertTrue(SKLocationCollector.getInstance().optedIn);
        engine.setLocationEnabled(false);
        engine.setDeviceIdEnabled(false);

        // The flags are read with a default of true, so a false result proves that false was
        // actually written under each key.
        SharedPreferences preferences = app.getSharedPreferences("SKit_SKAnalytics_Preferences", 0);
        assertFalse(preferences.getBoolean("SKAnalytics_Key_Location", true));
        assertFalse(preferences.getBoolean("SKAnalytics_Key_Device_Id", true));
        assertFalse(SKLocationCollector.getInstance().optedIn);
    }

    @Test
    public void extrasWithReservedKeysAreRefusedOthersReachKrux() throws Exception {
        SKScreenViewArticle event = article("/news/3");
        // "page_pageTitle" is refused as a general extra (it is also the key the tag manager
        // transform uses for the title), and "TERMS" is refused for Krux alone; "section" is
        // accepted.
        assertThrows(SKInvalidKeyException.class, () -> event.addExtra("page_pageTitle", "x"));
        assertThrows(SKInvalidKeyException.class, () -> event.addExtra(SKAnalyticsBackendType.KRUX, "TERMS", "x"));
        event.addExtra(SKAnalyticsBackendType.KRUX, "section", "weather");

        krux().handleEvent(event);

        // The accepted Krux extra appears in the first page attribute bundle under the key with a
        // "cp_" prefix.
        assertEquals("weather", KruxEventAggregator.pageAttributes.get(0).getString("cp_section"));
    }

    @Test
    public void chartbeatLeavesViewsAndCountsTyping() {
        SKChartbeatAnalyticsBackend backend = chartbeat();
        SKScreenViewArticle gone = article("/news/4");
        gone.setVisibilityType(SKEventVisibilityType.DISAPPEAR);
        // typedCount is a static counter that setUp does not reset, so the test compares against
        // the value read here instead of against zero.
        int typed = Tracker.typedCount;

        // A DISAPPEAR visibility makes Chartbeat record the path as a left view, not as a tracked
        // view.
        backend.handleEvent(gone);
        backend.sendEvent(new com.fenravo.sanomakit.analytics.event.ChartbeatBackendEvent(
                com.fenravo.sanomakit.analytics.event.SKChartbeatAnalyticsEventType.USER_TYPED));

        assertEquals(Collections.singletonList("/news/4"), Tracker.viewsLeft);
        assertTrue(Tracker.viewsTracked.isEmpty());
        assertEquals(typed + 1, Tracker.typedCount);
    }

    @Test
    public void tagManagerEventsCarryPageUserAndConsentParameters() {
        SKGoogleTagManagerConfiguration configuration = new SKGoogleTagManagerConfiguration();
        configuration.setAppName("EN android");
        SKGoogleTagManagerAnalyticsBackend backend = new SKGoogleTagManagerAnalyticsBackend();
        backend.initialize(app, configuration);
        // The segments are set on the configuration obtained through the SKEventSearch
        // transformer, yet they are expected in the article's transform, so both lookups must
        // return transformers that share one configuration.
        SKGoogleTagManagerTransformerConfiguration transformerConfiguration =
                ((GtmEventTransformer) backend.getEventTransformerForEvent(SKEventSearch.class)).getConfiguration();
        transformerConfiguration.setKruxSegments(Arrays.asList("s1", "s2"));
        SKScreenViewArticle event = article("/news/5");

        backend.handleEvent(event);
        // The values checked come from a second transform call on the same article, not from what
        // handleEvent sent.
        GoogleTagManagerBackendEvent sent = (GoogleTagManagerBackendEvent)
                ((GtmEventTransformer) backend.getEventTransformerForEvent(SKScreenViewArticle.class)).transform(event);

        assertEquals("openScreen", sent.getEvent().getEventType());
        assertEquals("Storm closes harbour", sent.getEvent().getData().get("page_pageTitle"));
        Map<String, String> parameters = sent.getParameters();
        // The segment list is joined with commas into a single parameter value, and the app name
        // from the backend configuration is passed as "app_name".
        assertEquals("s1,s2", parameters.get("user_kruxSegments"));
        assertEquals("1", parameters.get("consentStatus"));
        assertEquals("EN android", parameters.get("app_name"));
    }

    @Test
    public void kruxStoresSegmentsAddsAudienceTagsAndForwardsConsent() {
        SKKruxAnalyticsBackend backend = krux();
        // The tag manager is given a no-op callback; tags reach the backend only through the
        // listeners that setTagManager registers, which the loop below calls by hand.
        GarlerenTagManager tagManager = new GarlerenTagManager(tags -> { });
        backend.setGarlerenEnabled(true);
        backend.setTagManager(tagManager);
        for (SKTagAvailableListener listener : tagManager.listeners) {
            // Firing every registered listener with a "kvsegment" mapping simulates audience tags
            // arriving before any page view.
            listener.onTagsAvailable(Collections.singletonMap("kvsegment", Arrays.asList("a", "b")));
        }

        backend.handleEvent(article("/news/6"));
        SKScreenViewArticle sport = article("/sport/1");
        sport.setCategories("Sport");
        backend.handleEvent(sport);
        Bundle consent = new Bundle();
        consent.putInt("dc", 1);
        backend.forwardBundle(consent);

        assertEquals("KRUX_CONFIG_ID", KruxEventAggregator.configId);
        // The audience values "a" and "b" are joined with commas into the "segment" attribute of
        // the first page view.
        assertEquals("a,b", KruxEventAggregator.pageAttributes.get(0).getString("segment"));
        List<String> segments = backend.getSegments();
        // Segments collect one entry per handled page view in arrival order: the news article
        // gives "news", the sport article gives "sport".
        assertEquals(Arrays.asList("news", "sport"), segments);
        // forwardBundle passes the consent bundle on unchanged, so the aggregator sees dc = 1.
        assertEquals(1, KruxEventAggregator.consent.getInt("dc"));
    }
}
