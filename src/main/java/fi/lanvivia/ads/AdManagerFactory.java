/*
 * Dagger factory for AdManager that holds one provider per constructor argument. On each get() it
 * pulls a value from every provider and builds a new AdManager. Whether instances are shared
 * therefore depends on the component that uses this factory, not on the factory itself.
 */
package fi.lanvivia.ads;

import android.content.Context;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.NetworkUtils;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AdManagerFactory implements Factory<AdManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<CmpManager> settingsProvider;

  public AdManagerFactory(Provider<Context> contextProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<NetworkUtils> networkUtilsProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<CmpManager> settingsProvider) {
    this.contextProvider = contextProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Same as the constructor: it wraps the six given providers in a new factory.
   */
  public static AdManagerFactory create(Provider<Context> contextProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<NetworkUtils> networkUtilsProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<CmpManager> settingsProvider) {
    return new AdManagerFactory(contextProvider, deviceInfoProvider, networkUtilsProvider, analyticsManagerProvider, preferencesProvider, settingsProvider);
  }

  @Override
  public AdManager get() {
    // Providers are read in constructor order on every call and nothing is cached here. Two get()
    // calls therefore yield two AdManagers, each with its own cached targeting string and device
    // data.
    return new AdManager(contextProvider.get(), deviceInfoProvider.get(), networkUtilsProvider.get(), analyticsManagerProvider.get(), preferencesProvider.get(), settingsProvider.get());
  }
}
