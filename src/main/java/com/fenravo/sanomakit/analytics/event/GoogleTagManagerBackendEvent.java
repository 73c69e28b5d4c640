/*
 * Pairs a Google Tag Manager event with a string-to-string parameter map, both set through
 * setters, and prints the pair as JSON.
 */
package com.fenravo.sanomakit.analytics.event;

import com.google.gson.Gson;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsBackendEvent;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerEvent;

import java.util.Map;

public class GoogleTagManagerBackendEvent implements SKAnalyticsBackendEvent {

  public Map<String, String> parameters;
  public SKGoogleTagManagerEvent event;

  public Map<String, String> getParameters() {
    return parameters;
  }

  public SKGoogleTagManagerEvent getEvent() {
    return event;
  }

  public void setParameters(Map<String, String> parameters) {
    this.parameters = parameters;
  }

  public void setEvent(SKGoogleTagManagerEvent event) {
    this.event = event;
  }

  @Override
  public String toString() {
    // Builds a fresh Gson on each call; the nested event's data map is serialized along with it,
    // and null fields are omitted.
    return new Gson().toJson(this);
  }
}
