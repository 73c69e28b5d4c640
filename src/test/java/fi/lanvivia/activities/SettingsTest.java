/*
 * Robolectric tests that build the settings, topic and article screens, drive a preference, seek
 * bar or dialog button directly, and then check the effect on the push client, the stored
 * preferences, the article's web view or the consent manager. Each test builds its own activity
 * and finds its fragment through the container id. Main-thread work queued by these calls runs
 * only when the main looper is idled, so tests idle it by hand or through await before asserting.
 */
package fi.lanvivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.zallavex.spns.client.android.SPNS;

import java.util.function.BooleanSupplier;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fi.lanvivia.R;
import fi.lanvivia.fragments.FontSizeDialogFragment;
import fi.lanvivia.fragments.NotificationPreferencesFragment;
import fi.lanvivia.preferences.PreferencesFragment;

/** Settings: push on / off, topics, font size and consent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class SettingsTest {

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms each round, so about 10
     * seconds pass before the final assertion fails with "timed out"; the condition is checked
     * once more after the loop, so a condition that turns true on the last idle still passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Uses the activity's framework fragment manager, not the support one; the cast fails if
     * another fragment type holds that container.
     */
    private static PreferencesFragment settings(PreferencesActivity activity) {
        return (PreferencesFragment) activity.getFragmentManager().findFragmentById(R.id.preferences_fragment);
    }

    @Test
    public void switchingNotificationsOffAndOnReachesThePushClient() throws Exception {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferencesFragment fragment = settings(activity);
        SwitchPreference notifications = (SwitchPreference) fragment.findPreference(activity.getString(R.string.key_notifications_enabled));
        // The client comes from the fragment's own notifications manager, so the assertions read
        // the same client the switch changes.
        SPNS spns = fragment.notificationsManager.getSpns();

        // Push state is read right after each setChecked call with no looper idle, so the change
        // must reach the push client synchronously.
        notifications.setChecked(false);
        assertFalse(spns.isPushEnabled());
        notifications.setChecked(true);
        assertTrue(spns.isPushEnabled());
    }

    @Test
    public void aTopicSwitchChangesThePushTags() throws Exception {
        NotificationPreferencesActivity activity = Robolectric.buildActivity(NotificationPreferencesActivity.class).setup().get();
        NotificationPreferencesFragment fragment = (NotificationPreferencesFragment)
                activity.getFragmentManager().findFragmentById(R.id.preferences_fragment);
        // The topic is found by the literal key "Sports", which must match a key the fragment
        // creates.
        Preference sports = fragment.findPreference("Sports");
        SPNS spns = activity.sessionPinger.getSpns();

        // The change listener is called directly with the new value instead of toggling the
        // switch; the tags are read with no idle in between, so adding and removing must happen
        // synchronously.
        sports.getOnPreferenceChangeListener().onPreferenceChange(sports, true);
        assertTrue(spns.getTags().contains("Sports"));
        sports.getOnPreferenceChangeListener().onPreferenceChange(sports, false);
        assertFalse(spns.getTags().contains("Sports"));
    }

    @Test
    public void theFontSizeDialogStoresTheSizeAndTheOpenArticleGetsTheFontClass() throws Exception {
        // The same article id is given to the dialog below, so its font change targets this open
        // article.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                new android.content.Intent().putExtra("articleId", 2000000000101L)).setup().get();
        // The web view appears asynchronously; without this wait there would be no page for the
        // font class to reach.
        await(() -> article.getCurrentWebView() != null);
        FontSizeDialogFragment dialog = FontSizeDialogFragment.newInstance(2000000000101L);
        dialog.show(article.getSupportFragmentManager(), "font");
        // Idling runs the pending fragment transaction, so the dialog and its seek bar exist
        // before findViewById.
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar seekBar = dialog.getDialog().findViewById(R.id.font_size_seekbar);
        // Progress 4 is expected to be stored as font size 4 and mapped to the font-extra-large
        // class; onStopTrackingTouch is called by hand because setProgress does not raise that
        // callback.
        seekBar.setProgress(4);
        dialog.onStopTrackingTouch(seekBar);

        assertEquals(4, article.preferenceManager.getFontSize());
        // This must be exactly the last script the web view evaluated, so any later evaluation by
        // the article would fail the check.
        assertEquals("window.mal.route('set-font-class',{fontClass:'font-extra-large'})",
                shadowOf((WebView) article.getCurrentWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void consentGivenInSettingsIsStoredAndHandedOn() throws Exception {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferencesFragment fragment = settings(activity);
        Preference privacy = fragment.findPreference(activity.getString(R.string.key_privacy));

        // The click listener is called directly to open the consent dialog, and the positive
        // button then accepts.
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the accept handler finish before consent is read both from the consent
        // manager and from the stored accepted categories.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.cmpManager.getSpadConsent());
        assertTrue(fragment.preferenceManager.getCmpAcceptedCategories().contains("spad"));
    }

    @Test
    public void cancelInThePrivacyDialogShowsNoError() throws Exception {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference privacy = settings(activity).findPreference(activity.getString(R.string.key_privacy));

        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks only the most recent dialog; an error dialog shown after cancel would become the
        // latest one and fail this.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
