/*
 * Names the kinds of Chartbeat event: an interaction, typing, or a view.
 */
package com.fenravo.sanomakit.analytics.event;

public enum SKChartbeatAnalyticsEventType {
  USER_INTERACTED,
  USER_TYPED,
  VIEW,
}
