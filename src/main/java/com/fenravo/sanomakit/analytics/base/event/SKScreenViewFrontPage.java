/*
 * Declares nothing but a serialVersionUID; all state comes from SKAnalyticsEvent.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKScreenViewFrontPage extends SKAnalyticsEvent {
	private static final long serialVersionUID = 8039830656623198538L;
}
