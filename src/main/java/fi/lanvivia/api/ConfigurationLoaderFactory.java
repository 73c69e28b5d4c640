/*
 * Supplies a new ConfigurationLoader on each get call, passing in whatever the seven providers
 * return at that moment. The loader's constructor reads the stored configuration and starts its
 * own repeating background request, so every call to get starts another loading loop. The static
 * create only wraps the constructor.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class ConfigurationLoaderFactory implements Factory<ConfigurationLoader> {
  /**
   * Provides the client whose getConfiguration request the loader repeats.
   */
  private final Provider<MALClient> diskCacheProvider;

  /**
   * Provides the store the loader reads on start and writes after each successful load.
   */
  private final Provider<JsonCache<Configuration>> configurationStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Provides the placeholder cache that is refreshed after each successful load.
   */
  private final Provider<PlaceholderWebViewCache> placeholderCacheProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  public ConfigurationLoaderFactory(
      Provider<MALClient> diskCacheProvider,
      Provider<JsonCache<Configuration>> configurationStoreProvider,
      Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<PlaceholderWebViewCache> placeholderCacheProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    this.diskCacheProvider = diskCacheProvider;
    this.configurationStoreProvider = configurationStoreProvider;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
    this.placeholderCacheProvider = placeholderCacheProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ConfigurationLoader get() {
    return new ConfigurationLoader(
        diskCacheProvider.get(),
        configurationStoreProvider.get(),
        contextProvider.get(),
        preferencesProvider.get(),
        gsonProvider.get(),
        placeholderCacheProvider.get(),
        analyticsProvider.get());
  }

  public static ConfigurationLoaderFactory create(
      Provider<MALClient> diskCacheProvider,
      Provider<JsonCache<Configuration>> configurationStoreProvider,
      Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<PlaceholderWebViewCache> placeholderCacheProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    return new ConfigurationLoaderFactory(
        diskCacheProvider,
        configurationStoreProvider,
        contextProvider,
        preferencesProvider,
        gsonProvider,
        placeholderCacheProvider,
        analyticsProvider);
  }
}
