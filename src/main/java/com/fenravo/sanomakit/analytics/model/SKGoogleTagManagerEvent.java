/*
 * Plain holder for a Google Tag Manager event: a free-form data map with Object values, and an
 * event type kept as a String rather than an enum.
 */
package com.fenravo.sanomakit.analytics.model;

import java.util.Map;

public class SKGoogleTagManagerEvent {

  private Map<String, Object> data;
  private String eventType;

  public Map<String, Object> getData() {
    return data;
  }

  public String getEventType() {
    return eventType;
  }

  public void setData(Map<String, Object> data) {
    this.data = data;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }
}
