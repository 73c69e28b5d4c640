/*
 * Dagger factory that builds a new CacheableLoader on every get call. The seven dependencies are
 * held as Providers and resolved only inside get, each provider once per call, so a loader
 * receives whatever each binding supplies at that moment rather than at construction time. The
 * static create method and the constructor give the same factory.
 */
package fi.lanvivia.api;

import com.google.gson.Gson;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.NetworkUtils;

import javax.inject.Provider;

public final class CacheableLoaderFactory implements Factory<CacheableLoader> {
  /**
   * Each field holds a provider rather than a value, so nothing is resolved until get runs.
   */
  private final Provider<MALClient> clientProvider;

  private final Provider<ConfigurationLoader> configurationLoaderProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<HtmlCache> cacheProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  /**
   * Providers are stored without checks; a null provider only fails with a NullPointerException
   * when get calls it.
   */
  public CacheableLoaderFactory(Provider<MALClient> clientProvider,
      Provider<ConfigurationLoader> configurationLoaderProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<HtmlCache> cacheProvider,
      Provider<Gson> gsonProvider, Provider<AnalyticsManager> analyticsProvider,
      Provider<PreferenceManager> preferencesProvider) {
    this.clientProvider = clientProvider;
    this.configurationLoaderProvider = configurationLoaderProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.cacheProvider = cacheProvider;
    this.gsonProvider = gsonProvider;
    this.analyticsProvider = analyticsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public CacheableLoader get() {
    // Argument order must match the constructor: client, configuration loader, network utils,
    // HTML cache, Gson, analytics, preferences.
    return new CacheableLoader(clientProvider.get(), configurationLoaderProvider.get(), networkUtilsProvider.get(), cacheProvider.get(), gsonProvider.get(), analyticsProvider.get(), preferencesProvider.get());
  }

  /**
   * Same result as the constructor; since a Dagger Factory is also a Provider, the factory can be
   * passed wherever a Provider of CacheableLoader is expected.
   */
  public static CacheableLoaderFactory create(Provider<MALClient> clientProvider,
      Provider<ConfigurationLoader> configurationLoaderProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<HtmlCache> cacheProvider,
      Provider<Gson> gsonProvider, Provider<AnalyticsManager> analyticsProvider,
      Provider<PreferenceManager> preferencesProvider) {
    return new CacheableLoaderFactory(clientProvider, configurationLoaderProvider, networkUtilsProvider, cacheProvider, gsonProvider, analyticsProvider, preferencesProvider);
  }
}
