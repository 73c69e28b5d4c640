package com.fenravo.sanomakit.base;

import android.app.Application;
import android.content.Context;

import com.fenravo.sanomakit.configuration.iab.IabConsentManager;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import java.util.List;

/** Handles FenravoKit initialization and control over components. */
public class FenravoKit {

  public static FenravoKit instance;

  public boolean enabled = true;
  public ActivityLifecycleAdapter lifecycleCallbacks;
  public SKNetworkConnectionChangeReceiver networkReceiver;
  public AdvertisingIdProvider advertisingIdProvider;
  public List<SKNetworkChangeListener> networkListeners;
  public List<SKInitRunnableItem> initRunnables;

  /**
   * Singleton instance of FenravoKit.
   *
   * @return FenravoKit instance.
   */
  public static FenravoKit getInstance() {
    if (instance == null) {
      instance = new FenravoKit();
    }
    return instance;
  }

  /**
   * Enable or disable FenravoKit.
   *
   * @param enabled if true FenravoKit is enabled, else it is disabled.
   */
  public void setEnabled(boolean enabled) {
    // The logger reads this flag only in initialize, so a later change only affects isEnabled.
    this.enabled = enabled;
  }

  /**
   * Returns whether consent has been given.
   *
   * @return if true user has given consent, else not.
   */
  public boolean isConsentGiven() {
    return IabConsentManager.getInstance().isUserUnderConsent();
  }

  /**
   * Returns the time when the consent was given.
   *
   * @return time when consent was given.
   */
  public long getConsentTime() {
    return IabConsentManager.getInstance().getUserUnderConsentUpdateTime();
  }

  /**
   * Passes the consent flag on to the IAB consent manager.
   *
   * @param consentGiven whether consent is given.
   */
  public void setConsentGiven(boolean consentGiven) {
    IabConsentManager.getInstance().setUseIab(consentGiven);
  }

  /**
   * Opt to check whether FenravoKit is enabled or not.
   *
   * @return true if SK is enabled, otherwise disabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Initializes FenravoKit and required components in order to support event tracking in the app.
   *
   * @param context current application context.
   * @param listener callback to be invoked after FenravoKit is initialized.
   */
  public void initialize(Context context, SKInitializationListener listener) {
    // A non-null provider marks FenravoKit as initialized. A repeat call returns here, and its
    // listener is never called.
    if (advertisingIdProvider != null) {
      SKLogger.logMessage(SKLogger.LogType.INFO, "FenravoKit already initialized...");
      return;
    }

    // initialize SKLogger
    SKLogger.initialize(context);
    // The logger is set up first so that the following steps can log.
    SKLogger.setLoggingEnabled(enabled);

    // initialize IAB Consent
    IabConsentManager.getInstance().initialize(context);

    // create AdvertisingProvider
    advertisingIdProvider = new AdvertisingIdProvider(context);

    // do all the registration
    Application application = (Application) context.getApplicationContext();
    // Without an Application, the network receiver is never registered, but the advertising-id
    // fetch still runs.
    if (application == null) {
      SKLogger.logMessage(
          SKLogger.LogType.WARNING,
          "Application is not available to register activity lifecycle callbacks.");
    } else {
      // register the lifecycle callbacks
      if (lifecycleCallbacks == null) {
        // An existing callback object is reused rather than replaced.
        lifecycleCallbacks = new NetworkReceiverLifecycleCallbacks(this, application);
      }
      // After this returns, the AdvertisingIdProvider constructor has started one fetch and
      // initAdvertisingId starts a second. Only the second fetch notifies the listener.
      application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    // initialize advertising id
    initAdvertisingId(listener);
  }

  /**
   * Returns the advertising ID fetched by FenravoKit.
   *
   * @return advertising ID.
   */
  public String getAdvertisingId() {
    if (advertisingIdProvider == null) {
      SKLogger.logMessage(
          SKLogger.LogType.ERROR, "Advertising Id cannot be retrieved. Initialize FenravoKit first.");
      return null;
    }
    return advertisingIdProvider.advertisingId;
  }

  /**
   * Fetches the advertising ID again.
   *
   * @param listener instance to callback after advertising ID has been updated.
   */
  public void updateAdvertisingId(SKAdvertisingIdUpdatedListener listener) {
    if (advertisingIdProvider == null) {
      SKLogger.logMessage(
          SKLogger.LogType.ERROR, "Advertising Id cannot be updated. Initialize FenravoKit first.");
      return;
    }
    advertisingIdProvider.fetchAdvertisingId(listener);
  }

  /**
   * Provides the context FenravoKit was initialized with.
   *
   * @return context passed to initialize.
   */
  public Context getContext() {
    return advertisingIdProvider != null ? advertisingIdProvider.context : null;
  }

  /**
   * Updates advertising id and notifies the caller after we're done.
   *
   * @param listener the initialization listener.
   */
  public final void initAdvertisingId(SKInitializationListener listener) {
    // Each call refetches the id and runs every init runnable and the listener again.
    updateAdvertisingId(advertisingId -> notifyInitialized(listener, advertisingId));
  }

  /**
   * Notifies the caller that FenravoKit is initialized.
   *
   * @param listener to be invoked
   * @param advertisingId device ad id (advertising identifier)
   */
  private void notifyInitialized(SKInitializationListener listener, String advertisingId) {
    // notify initialize runnable items
    if (initRunnables != null && !initRunnables.isEmpty()) {
      // Runs on the fetch thread in list order. The list can be null if nothing was added.
      for (SKInitRunnableItem sdk : initRunnables) {
        sdk.onInitialize();
      }
    }

    // The listener runs after all init runnables, whether or not an id was found.
    if (listener != null) {
      listener.onInitialized();
    }
  }
}
