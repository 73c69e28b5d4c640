/*
 * Dagger factory that builds a RatingRequestHelper from providers of PreferenceManager, DeviceInfo
 * and AnalyticsManager. It resolves all three on each get and returns a new helper.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class PrefsDeviceAnalyticsFactory implements Factory<RatingRequestHelper> {
  private final Provider<PreferenceManager> prefsProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  public PrefsDeviceAnalyticsFactory(Provider<PreferenceManager> prefsProvider,
                                     Provider<DeviceInfo> deviceInfoProvider,
                                     Provider<AnalyticsManager> analyticsProvider) {
    this.prefsProvider = prefsProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static creation method with the same argument order as the constructor.
   */
  public static PrefsDeviceAnalyticsFactory create(Provider<PreferenceManager> prefsProvider,
                                                   Provider<DeviceInfo> deviceInfoProvider,
                                                   Provider<AnalyticsManager> analyticsProvider) {
    return new PrefsDeviceAnalyticsFactory(prefsProvider, deviceInfoProvider, analyticsProvider);
  }

  @Override
  public RatingRequestHelper get() {
    // The argument order preferences, device info, analytics must match the RatingRequestHelper
    // constructor; each call gives a separate instance.
    return new RatingRequestHelper(prefsProvider.get(), deviceInfoProvider.get(), analyticsProvider.get());
  }
}
