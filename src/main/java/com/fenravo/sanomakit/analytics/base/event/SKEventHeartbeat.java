/*
 * Subclass of SKAnalyticsEvent with no extra members, only its own serialVersionUID.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKEventHeartbeat extends SKAnalyticsEvent {
	private static final long serialVersionUID = -1723552041616710765L;
}
