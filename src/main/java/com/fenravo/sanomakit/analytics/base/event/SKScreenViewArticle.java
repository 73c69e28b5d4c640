/*
 * Inherits every field from SKAnalyticsEvent; declares only a serialVersionUID of its own.
 */
package com.fenravo.sanomakit.analytics.base.event;

@SuppressWarnings("unused")
public class SKScreenViewArticle extends SKAnalyticsEvent {
	private static final long serialVersionUID = 1634302270508403563L;
}
