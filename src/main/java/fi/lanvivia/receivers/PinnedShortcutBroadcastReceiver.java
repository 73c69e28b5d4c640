/*
 * Records the creation of a pinned shortcut in analytics, tagged with the section key from the
 * intent. A confirmation toast is shown only when the application reports no lifecycle helper.
 */
package fi.lanvivia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import javax.inject.Inject;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.analytics.AnalyticsManager;

public class PinnedShortcutBroadcastReceiver extends BroadcastReceiver {

    @Inject AnalyticsManager analytics;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before analytics is used below.
        LanviViaApplication.getComponent(context).inject(this);
        if (!((LanviViaApplication) context.getApplicationContext()).hasLifecycleHelper()) {
            Toast.makeText(context, context.getResources().getString(R.string.pin_created), Toast.LENGTH_SHORT).show();
        }
        // The label is null when the intent has no "extra_section_key" extra.
        analytics.trackAction("PinnedShortcut", "CreatePinnedShortcut", intent.getStringExtra("extra_section_key"));
    }
}
