/*
 * Robolectric tests that send page views, a disappearance, a search and a typed event through the
 * application's AnalyticsManager. They check what the Chartbeat Tracker and KruxEventAggregator
 * recorded in their static fields. Each test first waits through started for the analytics start;
 * AnalyticsApp clears the recordings before each start, so get(0) refers to this test's events.
 * The NoConsent tests check the device id flag, the missing tag manager, and the consent bundle
 * Krux gets at start and after accepting in settings.
 */
package fi.lanvivia.analytics;

import static fi.lanvivia.analytics.AnalyticsApp.await;
import static fi.lanvivia.analytics.AnalyticsApp.awaitAnalytics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;

import com.chartbeat.androidsdk.Tracker;
import com.fenravo.sanomakit.analytics.base.event.SKEventSearch;
import com.fenravo.sanomakit.analytics.base.type.SKEventVisibilityType;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.activities.PreferencesActivity;
import fi.lanvivia.analytics.events.ChartbeatUserTypedEvent;
import fi.lanvivia.model.Page;
import fi.lanvivia.preferences.PreferencesFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Screen views and actions from the app's AnalyticsManager to the kit's backends, under the stored consent and a new answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsApp.class)
public class AnalyticsManagerTest {

    private AnalyticsManager started() throws InterruptedException {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        // The backends are built once the kit's start calls the app back.
        awaitAnalytics(app);
        return app.analyticsManager;
    }

    @Test
    public void pageViewReachesChartbeatAndKruxWithThePagesFields() throws Exception {
        AnalyticsManager analytics = started();
        // Sections Sport and Football give the Chartbeat path /Sport/Football/ and the lowercase
        // Krux page view "sport"; the sixth argument is the title Chartbeat records.
        Page page = new Page("urheilu", new ArrayList<>(Arrays.asList("Sport", "Football")), null, "", "", "Sport today", null);
        page.setId(7);

        analytics.trackPageView(page, "urheilu", null);
        // Both backends get the view asynchronously, so the test waits for exactly one entry in
        // each.
        await(() -> Tracker.viewsTracked.size() == 1 && KruxEventAggregator.pageViews.size() == 1);

        assertEquals("/Sport/Football/", Tracker.viewsTracked.get(0));
        assertEquals("Sport today", Tracker.viewTitle);
        assertEquals(Arrays.asList("Sport", "Football"), Tracker.sections);
        assertEquals("sport", KruxEventAggregator.pageViews.get(0));

        analytics.trackPageDisappear(page);
        await(() -> Tracker.viewsLeft.size() == 1);
        // Disappearing adds a left view in Chartbeat but no new Krux page view, so the count stays
        // at 1.
        assertEquals(1, KruxEventAggregator.pageViews.size());
    }

    @Test
    public void searchCarriesItsKeywordAndTypingReachesChartbeat() throws Exception {
        AnalyticsManager analytics = started();
        // typedCount is not cleared by resetKit, so the count is read first and only the increase
        // of one is checked.
        int typed = Tracker.typedCount;
        SKEventSearch search = new SKEventSearch();
        search.setVisibilityType(SKEventVisibilityType.APPEAR);
        // The keyword must reach Krux as the "terms" attribute of the "search" page view.
        search.setKeyword("storm");

        analytics.trackEvent(search);
        analytics.trackEvent(new ChartbeatUserTypedEvent());
        await(() -> KruxEventAggregator.pageViews.contains("search") && Tracker.typedCount == typed + 1);

        // Attributes are kept in a list parallel to the page views, so the search's bundle sits at
        // the same index.
        Bundle attributes = KruxEventAggregator.pageAttributes.get(KruxEventAggregator.pageViews.indexOf("search"));
        assertEquals("storm", attributes.getString("terms"));
    }

    @Test
    @Config(application = AnalyticsApp.NoConsent.class)
    public void withoutConsentNoDeviceIdNoAudienceTagsAndKruxIsToldNo() throws Exception {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        started();

        // The default is true, so a missing key fails too; only a stored false passes.
        assertFalse(app.getSharedPreferences("SKit_SKAnalytics_Preferences", 0).getBoolean("SKAnalytics_Key_Device_Id", true));
        // Without consent the ad manager holds no tag manager.
        assertNull(((fi.lanvivia.ads.AdManager) ReflectionHelpers.getField(app, "adManager")).getGarlerenManager());
        // Work left running by an earlier test's application may hand Krux its consent first: wait for this one's.
        await(() -> KruxEventAggregator.consent != null && KruxEventAggregator.consent.getInt("dc") == 0);
    }

    @Test
    @Config(application = AnalyticsApp.NoConsent.class)
    public void thePrivacyAnswerInTheSettingsReachesKruxAtOnce() throws Exception {
        started();
        // Waiting for dc 0 first means the later change can only come from the settings answer,
        // not from the start.
        await(() -> KruxEventAggregator.consent != null && KruxEventAggregator.consent.getInt("dc") == 0);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference privacy = ((PreferencesFragment) activity.getFragmentManager().findFragmentById(R.id.preferences_fragment))
                .findPreference(activity.getString(R.string.key_privacy));

        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The await loop idles the main looper, letting the accept handler run; dc and cd must
        // both become 1 in the same running app.
        await(() -> KruxEventAggregator.consent.getInt("dc") == 1 && KruxEventAggregator.consent.getInt("cd") == 1);
    }
}
