package com.zallavex.spns.client.android;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Signals a failure that is caused by the inability
 * to use services provided by Google Play Services.
 */
public class SPNSPlayServicesUnavailableException extends SPNSCloudMessagingException {
  /**
   * errorStatus is a ConnectionResult code; the message is the Play services error string for that
   * code.
   */
  SPNSPlayServicesUnavailableException(int errorStatus) {
    super(getErrorString(errorStatus));
  }

  private static String getErrorString(int errorStatus) {
    return GoogleApiAvailability.getInstance().getErrorString(errorStatus);
  }
}
