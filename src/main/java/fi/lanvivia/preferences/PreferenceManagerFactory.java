/*
 * Dagger factory that builds a PreferenceManager from a Context, an AnalyticsManager and a
 * DeviceInfo. Nothing is resolved until get() is called.
 */
package fi.lanvivia.preferences;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.utils.DeviceInfo;

import javax.inject.Provider;

public final class PreferenceManagerFactory implements Factory<PreferenceManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public PreferenceManagerFactory(Provider<Context> contextProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.contextProvider = contextProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  public static PreferenceManagerFactory create(Provider<Context> contextProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    // Static entry point that wraps the three providers in a new factory.
    return new PreferenceManagerFactory(contextProvider, analyticsManagerProvider, deviceInfoProvider);
  }

  @Override
  public PreferenceManager get() {
    // Fetches all three dependencies at call time and returns a new PreferenceManager on each
    // call.
    return new PreferenceManager(contextProvider.get(), analyticsManagerProvider.get(), deviceInfoProvider.get());
  }
}
