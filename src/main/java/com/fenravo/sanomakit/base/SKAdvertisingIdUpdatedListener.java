/*
 * Callback receiving the fetched advertising id, or null when none was obtained.
 */
package com.fenravo.sanomakit.base;

public interface SKAdvertisingIdUpdatedListener {
  void onAdvertisingIdUpdated(String advertisingId);
}
