/*
 * Static setter that writes the receiver's package-private analytics field directly.
 */
package fi.lanvivia.receivers;

import fi.lanvivia.analytics.AnalyticsManager;

public final class PinnedShortcutReceiverInjector {

    public static void setAnalytics(PinnedShortcutBroadcastReceiver target, AnalyticsManager analytics) {
        target.analytics = analytics;
    }
}
