/*
 * Hands an analytics manager to an adapter by writing its package-private field directly.
 */
package fi.lanvivia.adapters;

import fi.lanvivia.analytics.AnalyticsManager;

public final class AnalyticsInjector {
	public static void injectAnalytics(AnalyticsPagerAdapter adapter, AnalyticsManager analyticsManager) {
		adapter.analytics = analyticsManager;
	}
}
