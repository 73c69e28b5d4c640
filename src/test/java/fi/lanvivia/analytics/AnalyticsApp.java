/*
 * Test application classes that reset the analytics kit's static singletons and the static
 * recording fields of the Chartbeat Tracker and KruxEventAggregator before the real start runs.
 * AnalyticsApp also stores every consent category, while NoConsent stores none. The file also
 * holds the polling helpers that the analytics and ad tests share. In both classes the reset comes
 * before super.onCreate, so each test's start builds its own engine and backends instead of
 * reusing a previous test's.
 */
package fi.lanvivia.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.chartbeat.androidsdk.Tracker;
import com.fenravo.sanomakit.analytics.SKPreferencesHolder;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsConfig;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEngine;
import com.fenravo.sanomakit.base.FenravoKit;
import com.fenravo.sanomakit.configuration.iab.IabConsentManager;
import com.fenravo.sanomakit.utility.location.SKLocationCollector;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.StartApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests start it, with the kit's singletons fresh, so its own start builds the
 * engine and the backends again; with all consent categories stored before the start.
 */
public class AnalyticsApp extends StartApplication {

    @Override
    public void onCreate() {
        resetKit();
        // commit writes synchronously, so the five categories are stored before super.onCreate
        // reads consent.
        getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE).edit()
                .putStringSet(getString(R.string.key_cmp_accepted_categories),
                        new HashSet<>(Arrays.asList("spad", "sppd", "spam", "spcx", "spma")))
                .commit();
        super.onCreate();
    }

    /** The app without any stored consent. */
    public static class NoConsent extends StartApplication {
        @Override
        public void onCreate() {
            resetKit();
            super.onCreate();
        }
    }

    /**
     * Nulls each singleton and empties the recorded views, pages and attributes so that list
     * indexes in assertions refer only to this test's events; configId and consent are cleared so
     * a wait for Krux consent sees the new start's value.
     */
    static void resetKit() {
        FenravoKit.instance = null;
        SKAnalyticsEngine.instance = null;
        SKAnalyticsConfig.instance = null;
        SKPreferencesHolder.instance = null;
        SKLocationCollector.instance = null;
        IabConsentManager.instance = null;
        Tracker.viewsTracked.clear();
        Tracker.viewsLeft.clear();
        KruxEventAggregator.pageViews.clear();
        KruxEventAggregator.pageAttributes.clear();
        KruxEventAggregator.configId = null;
        KruxEventAggregator.consent = null;
    }

    /** Waits until the app's analytics start has built the backends and let queued events through. */
    public static void awaitAnalytics(LanviViaApplication app) throws InterruptedException {
        // Reads the analytics manager's private initialized flag by reflection; if that field is
        // renamed, the lookup throws instead of waiting.
        await(() -> ReflectionHelpers.<Boolean>getField(app.analyticsManager, "initialized"));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Same poll as the settings helper, but with 600 rounds of 50 ms (about 30 seconds) for
        // the slower analytics start.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
