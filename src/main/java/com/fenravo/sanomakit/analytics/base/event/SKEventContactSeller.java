/*
 * Adds nothing to SKAnalyticsEvent beyond its own serialVersionUID and class type.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKEventContactSeller extends SKAnalyticsEvent {
	private static final long serialVersionUID = 1482585517214634772L;
}
