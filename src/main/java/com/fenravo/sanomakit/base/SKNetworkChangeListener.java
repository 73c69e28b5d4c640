package com.fenravo.sanomakit.base;

/**
 * Called from SKNetworkConnectionChangeReceiver once for every connectivity broadcast it receives.
 */
public interface SKNetworkChangeListener {

  /**
   * Callback to be invoked after network connectivity has changed.
   * @param isConnected true or false based on connectivity status.
   */
  void onNetworkChanged(boolean isConnected);
}
