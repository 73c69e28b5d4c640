/*
 * Dagger factory that builds a new AnalyticsManager from four providers on every get().
 */
package fi.lanvivia.analytics;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.RemoteConfigProvider;

import javax.inject.Provider;

public final class AnalyticsManagerFactory implements Factory<AnalyticsManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  /**
   * Despite its name, this supplies the CrashlyticsHelper argument; likewise, sessionStoreProvider
   * supplies the RemoteConfigProvider argument.
   */
  private final Provider<CrashlyticsHelper> trackingStoreProvider;

  private final Provider<RemoteConfigProvider> sessionStoreProvider;

  public AnalyticsManagerFactory(Provider<Context> contextProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<CrashlyticsHelper> trackingStoreProvider,
      Provider<RemoteConfigProvider> sessionStoreProvider) {
    this.contextProvider = contextProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.trackingStoreProvider = trackingStoreProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  public static AnalyticsManagerFactory create(Provider<Context> contextProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<CrashlyticsHelper> trackingStoreProvider,
      Provider<RemoteConfigProvider> sessionStoreProvider) {
    return new AnalyticsManagerFactory(contextProvider, deviceInfoProvider, trackingStoreProvider, sessionStoreProvider);
  }

  @Override
  public AnalyticsManager get() {
    // Arguments are passed by position in constructor order, so reordering the AnalyticsManager
    // constructor parameters requires changing this call.
    return new AnalyticsManager(contextProvider.get(), deviceInfoProvider.get(), trackingStoreProvider.get(), sessionStoreProvider.get());
  }
}
