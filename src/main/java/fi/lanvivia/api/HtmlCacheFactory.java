/*
 * Dependency-injection factory for HtmlCache. Each get() call builds a new HtmlCache from the
 * current values of the three providers. That means a new DiskLruCache is opened over the same
 * "htmlCache" folder every time. Providers are only stored at construction, so nothing is resolved
 * before get().
 */
package fi.lanvivia.api;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class HtmlCacheFactory implements Factory<HtmlCache> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  public HtmlCacheFactory(
      Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public HtmlCache get() {
    return new HtmlCache(contextProvider.get(), preferencesProvider.get(), analyticsProvider.get());
  }

  /**
   * Static entry point for the injection graph, equivalent to calling the constructor.
   */
  public static HtmlCacheFactory create(
      Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    return new HtmlCacheFactory(contextProvider, preferencesProvider, analyticsProvider);
  }
}
