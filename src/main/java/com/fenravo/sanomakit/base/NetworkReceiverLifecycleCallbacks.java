/*
 * Keeps one connectivity broadcast receiver, stored in FenravoKit's networkReceiver field,
 * registered while the app's task-root activity lives, and on that activity's destruction
 * unregisters these callbacks and the receiver and stops remote log work. Activities that are not
 * task roots are ignored on both paths. The flags pair up: receiverRegistered marks a receiver in
 * place, and skipDestroy lets one task-root destroy pass untouched.
 */
package com.fenravo.sanomakit.base;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.fenravo.sanomakit.utility.logger.SKLogger;

/**
 * Ties the network receiver to the task-root activity and tears FenravoKit's callbacks down when
 * that activity is destroyed.
 */
public class NetworkReceiverLifecycleCallbacks extends ActivityLifecycleAdapter {

  public final FenravoKit fenravoKit;
  public final Application application;
  public boolean receiverRegistered = false;
  public boolean skipDestroy = false;

  public NetworkReceiverLifecycleCallbacks(FenravoKit fenravoKit, Application application) {
    super();
    this.fenravoKit = fenravoKit;
    this.application = application;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    super.onActivityCreated(activity, savedInstanceState);
    if (!activity.isTaskRoot()) {
      return;
    }
    if (receiverRegistered) {
      // Example: root A is created and registers; root B is then created and sets this flag; A's
      // destroy only clears it, and B's destroy does the teardown.
      skipDestroy = true;
      return;
    }

    // unregister network receiver if registered
    if (fenravoKit.networkReceiver != null) {
      // Removes a receiver left from earlier so the old one is not left registered alongside the
      // new one.
      application.unregisterReceiver(fenravoKit.networkReceiver);
    }

    // register network receiver
    fenravoKit.networkReceiver = new SKNetworkConnectionChangeReceiver();
    this.application.registerReceiver(
        fenravoKit.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    receiverRegistered = true;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    super.onActivityDestroyed(activity);
    if (!activity.isTaskRoot()) {
      return;
    }
    if (skipDestroy) {
      skipDestroy = false;
      return;
    }

    // unregister lifecycle callbacks
    if (fenravoKit.lifecycleCallbacks != null) {
      // FenravoKit.initialize stores this same object in that field, so this removes these
      // callbacks and no later activity events reach them.
      this.application.unregisterActivityLifecycleCallbacks(fenravoKit.lifecycleCallbacks);
      fenravoKit.lifecycleCallbacks = null;
    }

    // unregister network receiver if registered
    if (fenravoKit.networkReceiver != null) {
      application.unregisterReceiver(fenravoKit.networkReceiver);
    }

    // finally, stop remote log work
    SKLogger.stopRemoteLogWork(activity);
  }
}
