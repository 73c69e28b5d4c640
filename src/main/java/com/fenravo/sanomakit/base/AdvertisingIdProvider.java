package com.fenravo.sanomakit.base;

import android.content.Context;

/**
 * Provides the device's advertising ID.
 */
public class AdvertisingIdProvider {
  public String advertisingId;
  public Context context;

  public AdvertisingIdProvider(Context context) {
    this.context = context;
    // Starts a fetch without a listener, so advertisingId stays null until that thread finishes.
    fetchAdvertisingId(null);
  }

  /**
   * Updates the advertising ID, and notifies the caller when this job is done.
   * @param listener instance to callback after advertising ID has been fetched.
   */
  public void fetchAdvertisingId(SKAdvertisingIdUpdatedListener listener) {
    // Each call starts its own thread. When fetches overlap, the one that finishes last sets
    // advertisingId.
    new AdvertisingIdFetchThread(this, listener).start();
  }
}
