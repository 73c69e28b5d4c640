/*
 * Declares no fields or methods; all event data is inherited from SKAnalyticsEvent.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKEventApplyJob extends SKAnalyticsEvent {
	private static final long serialVersionUID = 6127588210106708154L;
}
