/*
 * Dagger factory that assembles a MALClient in two stages. The constructor receives the API and
 * device info, then MALClientInjector sets the HTTP client, preference manager, font manager and
 * network utilities on the new object. The client is returned only after all four fields are set,
 * which its HTML header building and raw request execution rely on. Every get builds a new client
 * and resolves all six providers at that point.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;

import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.NetworkUtils;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MALClientFactory implements Factory<MALClient> {
  private final Provider<MALApi> apiProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<FontManager> textSettingsProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  public MALClientFactory(Provider<MALApi> apiProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<FontManager> textSettingsProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    this.apiProvider = apiProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.textSettingsProvider = textSettingsProvider;
    this.networkUtilsProvider = networkUtilsProvider;
  }

  @Override
  public MALClient get() {
    // Only api and deviceInfo are constructor parameters. The other dependencies are
    // package-private fields, so they must be injected here before the instance leaves get.
    MALClient malClient = new MALClient(apiProvider.get(), deviceInfoProvider.get());
    MALClientInjector.injectHttpClient(malClient, okHttpClientProvider.get());
    MALClientInjector.injectPreferenceManager(malClient, preferenceManagerProvider.get());
    // The FontManager provider is named textSettings to match the MALClient field it fills.
    MALClientInjector.injectTextSettings(malClient, textSettingsProvider.get());
    MALClientInjector.injectNetworkUtils(malClient, networkUtilsProvider.get());
    return malClient;
  }

  public static MALClientFactory create(Provider<MALApi> apiProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<FontManager> textSettingsProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    return new MALClientFactory(apiProvider, deviceInfoProvider, okHttpClientProvider, preferenceManagerProvider, textSettingsProvider, networkUtilsProvider);
  }
}
