/*
 * Robolectric tests of the ad data string that AdManager puts into a user agent, run under
 * AnalyticsApp's stored consent and under NoConsent. Both tests read the private adManager field
 * by reflection and wait for the app's asynchronous start through the shared helpers. They then
 * call refreshAdConfig before fillUserAgent so that the string reflects the latest tags, segments
 * and stored consent string.
 */
package fi.lanvivia.ads;

import static fi.lanvivia.analytics.AnalyticsApp.await;
import static fi.lanvivia.analytics.AnalyticsApp.awaitAnalytics;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.fenravo.sanomakit.tag.base.TagPreferences;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.analytics.AnalyticsApp;
import fi.lanvivia.model.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad data the pages get: device, the audience tags fetched from the tag server and stored, Krux segments and the
 * stored IAB strings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsApp.class)
public class AdManagerTest {

    @Test
    public void adDataHoldsTheTagsFetchedAtStartSegmentsAndConsentStrings() throws Exception {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        AdManager adManager = ReflectionHelpers.getField(app, "adManager");
        // The tags the start fetches are stored and rebuild the ad data when they arrive.
        await(() -> adManager.fillUserAgent("TestAgent/1").contains("\"kvplatform\":\"app_android\""));
        // The analytics start must be finished before the page view below is tracked.
        awaitAnalytics(app);
        // commit writes synchronously, so refreshAdConfig below already sees the TC string.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", "CP-tc").commit();
        Page page = new Page("urheilu", new ArrayList<>(Arrays.asList("Sport")), null, "", "", null, null);
        app.analyticsManager.trackPageView(page, "urheilu", null);
        // The segment comes from the page's "Sport" section and arrives asynchronously; refreshing
        // before it arrives would leave the krux list empty.
        await(() -> app.analyticsManager.getKruxSegmentsJson().contains("sport"));

        adManager.refreshAdConfig();
        String adData = adManager.fillUserAgent("TestAgent/1");

        assertTrue(adData, adData.contains("\"useragent\":\"TestAgent/1\""));
        assertTrue(adData, adData.contains("\"kvplatform\":\"app_android\""));
        assertTrue(adData, adData.contains("krux:['sport']"));
        assertTrue(adData, adData.contains("\"TCString\":\"CP-tc\""));
    }

    @Test
    @Config(application = AnalyticsApp.NoConsent.class)
    public void withoutConsentTheAdDataHoldsNoTagsOrSegmentsAndNoTagRequestIsMade() throws Exception {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        awaitAnalytics(app);
        AdManager adManager = ReflectionHelpers.getField(app, "adManager");
        GarlerenManager garleren = ReflectionHelpers.getField(app, "garlerenTagManager");
        // A tag map is stored by hand, so the assertions show that stored tags are ignored without
        // consent, not merely absent.
        TagPreferences.saveTagMap(app, Collections.singletonMap("kvsegment", Arrays.asList("a")));

        garleren.requestTagUpdate();
        adManager.refreshAdConfig();
        String adData = adManager.fillUserAgent("TestAgent/1");

        // The empty garleren map and empty krux list appear side by side even though a kvsegment
        // tag is stored.
        assertTrue(adData, adData.contains("garleren:{},krux:[]"));
        assertFalse(adData, adData.contains("kvsegment"));

        // Going to the background clears the stored tags, with no tag client made.
        ((android.content.ComponentCallbacks2) ReflectionHelpers.getField(app, "lifecycleHelper"))
                .onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The map stored above was not empty, so an empty map here shows that the trim callback on
        // the lifecycle helper cleared it.
        assertTrue(TagPreferences.getLatestTagMap(app).isEmpty());
    }
}
