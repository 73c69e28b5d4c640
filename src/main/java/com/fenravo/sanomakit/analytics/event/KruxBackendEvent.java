/*
 * Carries one Krux event: its type, fixed by the constructor, an event name, and two separate
 * Android Bundles, extras and bundle, each set on its own.
 */
package com.fenravo.sanomakit.analytics.event;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsBackendEvent;

/**
 * There is no toString override here, so unlike the Chartbeat and Tag Manager events this class
 * prints with Object's default toString.
 */
public class KruxBackendEvent implements SKAnalyticsBackendEvent {

  public SKKruxEventType type;
  public String eventName;
  public Bundle extras;
  public Bundle bundle;

  public KruxBackendEvent(SKKruxEventType type) {
    this.type = type;
  }

  public SKKruxEventType getType() {
    return type;
  }

  public Bundle getBundle() {
    return bundle;
  }

  public String getEventName() {
    return eventName;
  }

  public Bundle getExtras() {
    return extras;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }
}
