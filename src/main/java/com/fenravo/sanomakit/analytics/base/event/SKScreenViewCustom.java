/*
 * Empty SKAnalyticsEvent subclass carrying just its own serialVersionUID for serialization.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKScreenViewCustom extends SKAnalyticsEvent {
	private static final long serialVersionUID = -6068139789699026628L;
}
