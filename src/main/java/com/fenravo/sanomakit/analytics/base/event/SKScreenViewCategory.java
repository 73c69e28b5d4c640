/*
 * No members beyond SKAnalyticsEvent's; the class type is its only addition.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKScreenViewCategory extends SKAnalyticsEvent {
	private static final long serialVersionUID = 6023364678021241255L;
}
