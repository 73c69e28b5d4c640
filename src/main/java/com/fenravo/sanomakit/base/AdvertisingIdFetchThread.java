/*
 * Fetches the device advertising id off the calling thread, since the Play services lookup blocks,
 * stores it on the shared AdvertisingIdProvider and then calls the optional listener.
 * AdvertisingIdProvider starts one of these on construction and on each fetchAdvertisingId call,
 * and FenravoKit.initialize relies on this listener call to finish initialization.
 */
package com.fenravo.sanomakit.base;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.fenravo.sanomakit.utility.logger.SKLogger;

public class AdvertisingIdFetchThread extends Thread {

  public final AdvertisingIdProvider provider;
  public final SKAdvertisingIdUpdatedListener listener;

  public AdvertisingIdFetchThread(
      AdvertisingIdProvider provider, SKAdvertisingIdUpdatedListener listener) {
    super();
    this.provider = provider;
    this.listener = listener;
  }

  @Override
  public void run() {
    AdvertisingIdClient.Info adInfo = null;
    // Only disabled or invalid Play services skip the lookup; other results, such as
    // SERVICE_MISSING, still attempt it.
    if (!isPlayServicesUnusable()) {
      try {
        // fails when the ads identifier library is not on the classpath
        Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(provider.context);
      } catch (Exception exception) {
        SKLogger.logWithThrowable(
            SKLogger.LogType.ERROR, "Failed to get AdvertisingId.", exception);
        adInfo = null;
      }
    }

    // Overwrites any earlier id: a failed lookup, or limit ad tracking switched on, leaves null.
    provider.advertisingId =
        (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) ? adInfo.getId() : null;

    // notify the caller
    if (listener != null) {
      // Runs on this background thread, not the main thread.
      listener.onAdvertisingIdUpdated(provider.advertisingId);
    }
  }

  private boolean isPlayServicesUnusable() {
    final int serviceAvailability =
        com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(provider.context);

    return serviceAvailability == ConnectionResult.SERVICE_DISABLED
        || serviceAvailability == ConnectionResult.SERVICE_INVALID;
  }
}
