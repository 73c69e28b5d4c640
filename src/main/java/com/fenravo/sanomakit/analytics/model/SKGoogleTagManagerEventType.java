/*
 * Gives each event kind a fixed text that toString returns, so EVENT_OPEN_SCREEN prints as
 * openScreen, while name() still returns the constant name.
 */
package com.fenravo.sanomakit.analytics.model;

public enum SKGoogleTagManagerEventType {

  EVENT_OPEN_SCREEN("openScreen"),
  EVENT_EVENT_INFO("eventInfo");

  private final String text;

  SKGoogleTagManagerEventType(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return this.text;
  }
}
