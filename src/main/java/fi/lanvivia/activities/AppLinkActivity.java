/*
 * Turns an incoming link into an in-app screen and then gets out of the way. DeepLinkRouter is
 * asked first for an intent for the URI. When it returns null, LinkHandler builds an intent from
 * the URL text instead. Only router intents get task-clearing flags and the "applink" ref extra.
 */
package fi.lanvivia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.DeepLinkRouter;

import java.util.Objects;

import javax.inject.Inject;

public class AppLinkActivity extends AppCompatActivity {
    @Inject
    DeepLinkRouter articleIntentResolver;
    @Inject
    LinkHandler urlIntentFactory;
    @Inject
    AnalyticsManager analyticsManager;

    private void trackInstantAppInstall() {
        analyticsManager.trackAction(getString(R.string.analytics_category_instant_app),
                getString(R.string.analytics_event_action_installed),
                getIntent().getStringExtra("context_name"));
        FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.analytics_firebase_event_app_installed_from_instant_app), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanviViaApplication.getComponent(this).inject(this);
        // An intent without data fails here with a NullPointerException before anything is
        // launched.
        Uri uri = Objects.requireNonNull(getIntent().getData());
        Intent intent = articleIntentResolver.resolveUriIntent(getApplicationContext(), uri);
        if (intent == null) {
            intent = urlIntentFactory.createLinkIntent(uri.toString());
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("ref", "applink");
        }
        startActivity(intent);

        // A zero transition makes the hand-off look instant, since this activity shows nothing
        // itself.
        overridePendingTransition(0, 0);

        // The install analytics are only sent when the launching intent carries this flag as true.
        if (getIntent().getBooleanExtra("installed_from_instant_app", false)) {
            trackInstantAppInstall();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes this screen from the back stack once the target activity
        // covers it.
        finish();
    }
}
