/*
 * On boot completion, injects the receiver's dependencies, broadcasts the widget alarm reset
 * action to this package, and schedules facsimile downloads when the user preference and installed
 * module allow it. Injection has to come first, because both later checks read the injected
 * fields.
 */
package fi.lanvivia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;

public class BootLoadedBroadcastReceiver extends BroadcastReceiver {
    @Inject PreferenceManager preferences;
    @Inject DynamicFeatureInstaller featureToggles;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fills preferences and featureToggles; a receiver is created by the system, so the fields
        // are set here and not in a constructor.
        LanviViaApplication.getComponent(context).inject(this);

        //reset alarms on startup
        // Addressed to this package: an implicit broadcast does not reach manifest receivers on
        // Android 8 and later.
        context.sendBroadcast(new Intent("fi.lanvivia.widgets.ISWidgetProvider.WIDGET_RESET_ALARMS")
                .setPackage(context.getPackageName()));

        // Short-circuit order means the module check runs only when automatic download is enabled.
        if (preferences.isFacsimileAutomaticDownload()
                && featureToggles.isModuleInstalled("facsimiles")) {
            // Any exception from scheduling is printed and swallowed, so onReceive still returns
            // normally.
            try {
                ((LanviViaApplication) context.getApplicationContext()).getFacsimileManager()
                        .scheduleDownloads(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
