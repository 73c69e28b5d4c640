/*
 * Checks how IabConsentManager stores consent data in the default shared preferences and when it
 * schedules its next consent check. setUp builds a fresh manager initialized with the application.
 * The first test applies consent info with and without a CMP and watches the store's listeners.
 * The second sets the stored age of the consent and reads the delay of the next scheduled task on
 * the main looper.
 */
package com.fenravo.sanomakit.configuration.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IabConsentManagerTest {

    private IabConsentManager manager;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        IabConsentManager.instance = null;
        manager = IabConsentManager.getInstance();
        manager.initialize(app);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        IabConsentManager.instance = null;
    }

    @Test
    public void consentInfoIsStoredReadAndClearedWithoutCmp() {
        List<String> strings = new ArrayList<>();
        // Records every consent string the store announces; the use-IAB callback is not needed
        // here.
        manager.store.listeners.add(new IabConsentListener() {
            @Override
            public void onUseIabChanged(boolean useIab) {
            }

            @Override
            public void onConsentStringChanged(String consentString) {
                strings.add(consentString);
            }
        });
        SKConsentInfo info = new SKConsentInfo();
        info.setCmpPresent(true);
        info.setConsentString("BOconsent");
        info.setSubjectToGDPR("1");

        // With a CMP present, the string, the CMP flag and the GDPR value are all written, and the
        // update time is set to now, so less than a minute has passed.
        manager.applyConsentInfo(info);
        assertEquals("BOconsent", manager.getConsentString());
        assertTrue(preferences.getBoolean("IABConsent_CMPPresent", false));
        assertEquals("1", preferences.getString("IABConsent_SubjectToGDPR", null));
        assertTrue(manager.getTimeSinceLastUpdate() < TimeUnit.MINUTES.toMillis(1));

        // Without a CMP the same info clears the consent string to "" and stores "Nil" as the GDPR
        // value; the listener fires for both applications, the first time with "BOconsent".
        info.setCmpPresent(false);
        manager.applyConsentInfo(info);
        assertEquals("", manager.getConsentString());
        assertEquals("Nil", preferences.getString("IABConsent_SubjectToGDPR", null));
        assertEquals(2, strings.size());
        assertEquals("BOconsent", strings.get(0));
    }

    private long nextRefreshIn() {
        // Runs what is due now (the logger's broadcast of the scheduling message), so that the
        // next task is the scheduled check.
        shadowOf(Looper.getMainLooper()).idle();
        // The next scheduled task time minus the current uptime gives the delay in milliseconds;
        // for example a check set for two days ahead reads about 172,800,000.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /**
     * The update time is wall-clock milliseconds, set the given number of days in the past.
     */
    private void updatedAgo(long days) {
        preferences.edit().putLong("SKit_Consent_LAST_UPDATE_TIME",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
    }

    @Test
    public void freshConsentIsRefreshedWhenThreeDaysOldAndOverdueConsentInFiveSeconds() {
        preferences.edit().putString("IABConsent_ConsentString", "BOconsent").commit();
        updatedAgo(1);

        // A stored string younger than three days is not downloaded: only the next check is set.
        manager.refreshConsent(false);
        long delay = nextRefreshIn();
        // With a three-day period and one day elapsed, the check is due in at most two days; the
        // 60-second slack covers time that passes between writing the timestamp and scheduling.
        assertTrue(delay > TimeUnit.DAYS.toMillis(2) - 60_000 && delay <= TimeUnit.DAYS.toMillis(2));

        // Four days is past the three-day period, so the check is scheduled 5,000 ms ahead rather
        // than at a negative delay.
        updatedAgo(4);
        manager.scheduleNextUpdate();
        assertEquals(5_000, nextRefreshIn());
        // Scheduling alone leaves the stored consent string in place.
        assertFalse(manager.getConsentString().isEmpty());
    }
}
