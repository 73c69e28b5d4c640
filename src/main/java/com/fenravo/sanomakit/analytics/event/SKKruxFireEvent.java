/*
 * An analytics event subtype that exposes a unique id and a string parameter map read-only,
 * through getters with no setters.
 */
package com.fenravo.sanomakit.analytics.event;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;

import java.util.Map;

public class SKKruxFireEvent extends SKAnalyticsEvent {

  private String uniqueId;
  private Map<String, String> eventParameters;

  public Map<String, String> getEventParameters() {
    return eventParameters;
  }

  public String getUniqueId() {
    return uniqueId;
  }
}
