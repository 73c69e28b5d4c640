/*
 * Exercises UpdateManager against the Play Core fake update manager, RatingRequestHelper with the
 * dialogs it shows, and GarralinCrashHandler. All three share the application's preference manager
 * and analytics. Before each case, Firebase Remote Config defaults are set to steer the thresholds
 * the helpers read. Preference state carries over between steps of one test, so later steps depend
 * on earlier ones; for example, the dismissed version recorded in the third update step blocks the
 * fourth.
 */
package fi.lanvivia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.activities.ContentServerApp;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Update and rating prompts and the crash handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class PromptsTest {

    private Context context;
    /**
     * The application's own preference manager, shared by every helper built in these tests, so
     * their state meets in one place.
     */
    private PreferenceManager prefs;
    private AnalyticsManager analytics;
    private DeviceInfo deviceInfo;

    @Before
    public void setUp() {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        context = app;
        // a device the rating prompt counts as capable
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        deviceInfo = new DeviceInfo(context);
        analytics = app.analyticsManager;
        prefs = app.preferenceManager;
    }

    /**
     * Takes alternating keys and values; an odd count would make keyValues[i + 1] throw. The
     * defaults task completes through main-looper callbacks, so the method polls up to 500 times
     * 10 ms, about 5 seconds, idling the looper between checks, and then requires success.
     */
    private static void remoteConfig(Object... keyValues) throws Exception {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) values.put((String) keyValues[i], keyValues[i + 1]);
        Task<Void> task = FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.isSuccessful());
    }

    /**
     * Counts onUpdatePending calls so the flexible-update step can assert exactly one.
     */
    private static class Listener implements UpdateManager.UpdateListener {
        int pending;
        public void onUpdatePending() { pending++; }
        public void onUpdateDownloaded(UpdateManager updateManager) { }
    }

    @Test
    public void updateIsForcedBelowMinimumOfferedBelowRecommendedAndADismissedLatestIsNotOfferedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeAppUpdateManager play = new FakeAppUpdateManager(context);
        // The fake offers version 20000, the value each remote-config threshold below is compared
        // with.
        play.setUpdateAvailable(20000);
        UpdateManager updates = new UpdateManager(context, prefs, analytics, play);

        // With the minimum at 20000 the update is forced: the immediate flow is shown and the
        // activity is set to finish.
        remoteConfig("android_version_minimum", 20000L, "android_version_recommended", 0L, "android_version_latest", 0L);
        updates.checkForUpdate(new Listener(), activity, 1313);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isImmediateFlowVisible());
        assertTrue(activity.isFinishing());

        // A new fake and manager for each step keep the flow state of the previous step from
        // leaking in.
        play = new FakeAppUpdateManager(context);
        play.setUpdateAvailable(20000);
        updates = new UpdateManager(context, prefs, analytics, play);
        // A recommended version of 20000 offers the flexible flow; accepting it and starting the
        // download reports one pending update.
        remoteConfig("android_version_minimum", 0L, "android_version_recommended", 20000L);
        Listener listener = new Listener();
        updates.checkForUpdate(listener, activity, 1313);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isConfirmationDialogVisible());
        play.userAcceptsUpdate();
        play.downloadStarts();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.pending);

        play = new FakeAppUpdateManager(context);
        play.setUpdateAvailable(20000);
        updates = new UpdateManager(context, prefs, analytics, play);
        // With only the latest version at 20000, the offer is recorded as dismissed as soon as it
        // is shown, before any user action.
        remoteConfig("android_version_recommended", 0L, "android_version_latest", 20000L);
        updates.checkForUpdate(new Listener(), activity, 1313);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isConfirmationDialogVisible());
        assertEquals(20000, prefs.getLastDismissedUpdate());

        play = new FakeAppUpdateManager(context);
        play.setUpdateAvailable(20000);
        // The same version 20000 is offered again, but the recorded dismissal keeps the dialog
        // from appearing.
        new UpdateManager(context, prefs, analytics, play).checkForUpdate(new Listener(), activity, 1313);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(play.isConfirmationDialogVisible());
    }

    /**
     * Builds a new activity and clears the shadow's dialog record, so null means this call showed
     * no dialog.
     */
    private AlertDialog askRating(RatingRequestHelper helper) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAlertDialog.reset();
        helper.maybeShowRatingPrompt(activity, RatingRequestScenario.ARTICLE_SHARED);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratingIsAskedAfterEnoughLaunchesAndNotAgainSoonAfterADismissalOrAfterRating() throws Exception {
        // The prompt needs 3 launches: the two increments below are not enough, and the third is.
        remoteConfig("android_app_rating_launch_threshold", 3L);
        RatingRequestHelper helper = new RatingRequestHelper(prefs, deviceInfo, analytics);

        prefs.incrementAppLaunchCounter();
        prefs.incrementAppLaunchCounter();
        assertNull(askRating(helper));

        prefs.incrementAppLaunchCounter();
        AlertDialog dialog = askRating(helper);
        assertNotNull(dialog);
        // The negative button counts as a dismissal, raising the dismissed counter to 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getRatingDismissedCounter());
        // one dismissal: two months' wait
        assertNull(askRating(helper));

        prefs.setRatingRateClicked();
        // A new helper still shows nothing, so the rated state is read from preferences rather
        // than kept in the helper.
        assertNull(askRating(new RatingRequestHelper(prefs, deviceInfo, analytics)));
    }

    @Test
    public void ratingIsNotAskedAfterARecentCrash() throws Exception {
        // A threshold of 0 removes the launch condition, so only the crash recorded just now,
        // within the 7-day limit, can block the prompt.
        remoteConfig("android_app_rating_launch_threshold", 0L, "android_app_rating_foreground_crash_limit_days", 7L);
        prefs.recordCrash(new IllegalStateException("boom"), false);
        assertNull(askRating(new RatingRequestHelper(prefs, deviceInfo, analytics)));
    }

    @Test
    public void crashIsSavedForTheNextStartAndSurveyCrashesAreSwallowed() {
        List<Throwable> passedOn = new ArrayList<>();
        // The lambda stands for the next handler in the chain and collects whatever is passed on
        // to it.
        GarralinCrashHandler handler = new GarralinCrashHandler(prefs, (t, e) -> passedOn.add(e),
                new CrashlyticsHelper(context), new FirebaseHelper(new RemoteConfigProvider(), deviceInfo, prefs));

        // An exception from the survey view is swallowed: no crash is recorded for the next start
        // and nothing is passed on.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("Garralin survey view failed"));
        assertFalse(prefs.isCrashOccurred());
        assertTrue(passedOn.isEmpty());

        // Any other exception is recorded with its message in the crash analytics text and passed
        // on exactly once.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("article pager broke"));
        assertTrue(prefs.isCrashOccurred());
        assertTrue(prefs.getLastCrashAnalytics().contains("article pager broke"));
        assertEquals(1, passedOn.size());
    }
}
