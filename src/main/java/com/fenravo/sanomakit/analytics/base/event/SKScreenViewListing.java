/*
 * SKAnalyticsEvent subclass with no extra fields, methods, or overrides.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKScreenViewListing extends SKAnalyticsEvent {
	private static final long serialVersionUID = -7628880263601297727L;
}
