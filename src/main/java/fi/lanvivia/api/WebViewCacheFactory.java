/*
 * Supplies a new PlaceholderWebViewCache on each get call from the four providers' current values;
 * create only wraps the constructor.
 */
package fi.lanvivia.api;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class WebViewCacheFactory implements Factory<PlaceholderWebViewCache> {
  private final Provider<Context> contextProvider;

  private final Provider<MALClient> diskCacheProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  public WebViewCacheFactory(
      Provider<Context> contextProvider,
      Provider<MALClient> diskCacheProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.diskCacheProvider = diskCacheProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public PlaceholderWebViewCache get() {
    return new PlaceholderWebViewCache(
        contextProvider.get(),
        diskCacheProvider.get(),
        preferencesProvider.get(),
        analyticsProvider.get());
  }

  public static WebViewCacheFactory create(
      Provider<Context> contextProvider,
      Provider<MALClient> diskCacheProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    return new WebViewCacheFactory(
        contextProvider, diskCacheProvider, preferencesProvider, analyticsProvider);
  }
}
