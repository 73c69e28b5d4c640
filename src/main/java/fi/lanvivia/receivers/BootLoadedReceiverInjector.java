/*
 * Static setters write the receiver's injected fields directly, which works only because those
 * fields are package-private and this class shares their package.
 */
package fi.lanvivia.receivers;

import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;

public final class BootLoadedReceiverInjector {

    public static void setFeatureToggles(BootLoadedBroadcastReceiver target, DynamicFeatureInstaller featureToggles) {
        target.featureToggles = featureToggles;
    }

    public static void setPreferences(BootLoadedBroadcastReceiver target, PreferenceManager preferences) {
        target.preferences = preferences;
    }
}
