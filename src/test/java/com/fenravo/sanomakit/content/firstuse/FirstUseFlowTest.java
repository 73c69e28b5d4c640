/*
 * Drives the first use flow defined in the app's FirstUseExperience.json through TestFueActivity,
 * with a fixed 360 by 800 dp screen. start lets the manager fire its launch intent from a plain
 * activity and then builds the host activity from that intent, the same path the app takes. The
 * tests press buttons on the shown fragment's views, idle the main looper so posted transitions
 * run, and check screen type and title text. TestFueActivity records the last changed item and the
 * last permission result in static fields, which are cleared before each test.
 */
package com.fenravo.sanomakit.content.firstuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.fenravo.sanomakit.content.firstuse.utils.SKFirstUseUrlSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The first use flow of the app's FirstUseExperience.json, run through a host activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FirstUseFlowTest {

    private ActivityController<TestFueActivity> controller;

    @Before
    public void resetListener() {
        // These static fields survive between tests; clearing them stops one test's callbacks from
        // satisfying another's assertions.
        TestFueActivity.lastChangedItem = null;
        TestFueActivity.lastPermissionResult = null;
    }

    /** Starts the flow from the app's configuration the way the app does, and opens its screen. */
    private TestFueActivity start(String... screens) {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        // Only the listed screens are included, in the order given, and the manager is told to
        // launch TestFueActivity instead of the app's own activity.
        FirstUseManager.getInstance().initializeFromAssets(launcher, "FirstUseExperience.json")
                .setActivityClass(TestFueActivity.class)
                .setIncludedScreens(Arrays.asList(screens));
        FirstUseManager.getInstance().start();
        // The launch intent names the first included screen in "fueScreenType"; the host activity
        // is built from this same intent so it opens on that screen.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screens[0], intent.getStringExtra("fueScreenType"));
        controller = Robolectric.buildActivity(TestFueActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the screen shown now. */
    private static View view(TestFueActivity activity, int id) {
        // Looks up the view in the fragment currently tagged with the activity's fragmentTag; if
        // no fragment has that tag, this throws a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag(activity.fragmentTag).getView().findViewById(id);
    }

    private static String text(TestFueActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void click(TestFueActivity activity, int id) {
        view(activity, id).performClick();
        // Idling after the click lets fragment transactions and other posted work finish before
        // the next assertion.
        idle();
    }

    @Test
    public void buttonsMoveThroughTheScreensAndOptionsReachTheListener() {
        TestFueActivity activity = start("welcome_and_notifications", "notification_topics", "location");
        assertEquals("Welcome to LanviVia", text(activity, FirstUseIdResources.title));
        assertEquals("Turn on notifications", text(activity, FirstUseIdResources.actionButton));
        assertEquals("Not now", text(activity, FirstUseIdResources.rightButton));

        // the first press pages the carousel on, the second one leaves the screen
        ViewPager pager = (ViewPager) view(activity, FirstUseIdResources.viewpager);
        // The welcome screen has a two-page carousel: the first action press moves it to page 1,
        // and only a press on the last page leaves the screen.
        assertEquals(2, pager.getAdapter().getCount());
        click(activity, FirstUseIdResources.actionButton);
        assertEquals(1, pager.getCurrentItem());
        click(activity, FirstUseIdResources.actionButton);
        assertEquals("notification_topics", activity.getScreenType());
        assertEquals("Choose your topics", text(activity, FirstUseIdResources.title));

        // the topic switches: the header row, then one row per topic
        ViewGroup list = (ViewGroup) view(activity, FirstUseIdResources.list);
        // The list holds one header row and five topic rows, which matches the five items the
        // listener reports.
        assertEquals(6, list.getChildCount());
        SwitchCompat sports = list.getChildAt(4).findViewById(FirstUseIdResources.selection);
        assertEquals("Sports", ((TextView) list.getChildAt(4).findViewById(FirstUseIdResources.title)).getText().toString());
        assertFalse(sports.isChecked());
        // Clicking the row, not the switch itself, toggles the switch and reports the changed
        // topic, with id 3, to the listener.
        list.getChildAt(4).performClick();
        assertTrue(sports.isChecked());
        assertEquals(3, TestFueActivity.lastChangedItem.getId());
        assertTrue(TestFueActivity.lastChangedItem.isSelected());
        assertEquals(5, TestFueActivity.lastAllItems.size());

        click(activity, FirstUseIdResources.actionButton);
        assertEquals("News near you", text(activity, FirstUseIdResources.title));
    }

    @Test
    public void notNowSkipsTheNumberOfPagesTheScreenNames() {
        TestFueActivity activity = start("welcome_and_notifications", "notification_topics", "location");
        // "Not now" on the welcome screen passes over the notification topics screen and goes
        // straight to location.
        click(activity, FirstUseIdResources.rightButton);
        assertEquals("location", activity.getScreenType());
        assertEquals("News near you", text(activity, FirstUseIdResources.title));
    }

    @Test
    public void permissionAnswerContinuesTheFlow() {
        TestFueActivity activity = start("location", "personalisation_intro");
        // The action button on the location screen asks for fine location and stays on that screen
        // until the answer comes back.
        click(activity, FirstUseIdResources.actionButton);
        assertEquals("location", activity.getScreenType());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // The answer is fed in by hand with the request code of the last request and a granted
        // result; the flow then moves on to the next screen.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(TestFueActivity.lastPermissionResult.isGranted());
        assertEquals("Your own front page", text(activity, FirstUseIdResources.title));

        // the last screen ends the flow
        click(activity, FirstUseIdResources.actionButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipPageSurvivesRecreateAndAdvancesByItself() {
        TestFueActivity activity = start("location", "personalisation_intro");
        // Declining on the location screen shows a skip page on the same screen type instead of
        // moving on.
        click(activity, FirstUseIdResources.rightButton);
        assertTrue(activity.isSkipPage());
        assertEquals("You can allow location later in the settings.", text(activity, FirstUseIdResources.title));

        // After recreation the new activity instance must still show the skip page, so the state
        // has to be restored.
        controller.recreate();
        idle();
        activity = controller.get();
        assertTrue(activity.isSkipPage());
        assertEquals("location", activity.getScreenType());
        assertEquals("You can allow location later in the settings.", text(activity, FirstUseIdResources.title));

        // Advancing the looper clock by four seconds is enough for the skip page to move on by
        // itself to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("personalisation_intro", activity.getScreenType());
        assertEquals("Your own front page", text(activity, FirstUseIdResources.title));
    }

    /** A body link without a scheme gets the default link handling. */
    @Test
    public void aLinkWithoutSchemeOpensAsAPlainLink() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A span with the scheme-less target "/privacy" starts an ACTION_VIEW intent when clicked.
        new SKFirstUseUrlSpan(activity, "/privacy").onClick(new TextView(activity));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
