/*
 * Turns each connectivity broadcast into a connected-or-not flag and passes it to every listener
 * in the FenravoKit singleton's networkListeners list. It needs the ACCESS_NETWORK_STATE
 * permission; without it, it logs an error and notifies no one. NetworkReceiverLifecycleCallbacks
 * registers it for CONNECTIVITY_ACTION.
 */
package com.fenravo.sanomakit.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenravo.sanomakit.utility.logger.SKLogger;

import androidx.core.content.ContextCompat;

import java.util.List;

public class SKNetworkConnectionChangeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // The check runs on every broadcast, so a permission granted later takes effect without
    // registering again.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
        == PackageManager.PERMISSION_GRANTED) {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // A network that is still connecting already counts as connected, and no active network
      // counts as disconnected.
      boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

      // notify listeners
      FenravoKit fenravoKit = FenravoKit.getInstance();
      List<SKNetworkChangeListener> networkChangeListenerList = fenravoKit.networkListeners;
      // A null or empty listener list notifies nobody.
      if (networkChangeListenerList != null && !networkChangeListenerList.isEmpty()) {
        for (SKNetworkChangeListener listener : fenravoKit.networkListeners) {
          listener.onNetworkChanged(isConnected);
        }
      }
    } else {
      SKLogger.logMessage(
          SKLogger.LogType.ERROR,
          "Failed to check network connectivity. Please add ACCESS_NETWORK_STATE permission to your app.");
    }
  }
}
