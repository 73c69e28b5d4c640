/*
 * Distinguishes a Krux page view from any other Krux event.
 */
package com.fenravo.sanomakit.analytics.event;

public enum SKKruxEventType {
  PAGE_VIEW,
  EVENT,
}
