package fi.lanvivia.api;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import h.a.a;

/**
 * Each get() builds a new HtmlCache, which opens the disk cache and subscribes to the
 * cache-disabled preference again.
 */
public final class HtmlCacheFactory implements Factory<HtmlCache> {
  private final a<Context> contextProvider;

  private final a<PreferenceManager> preferencesProvider;

  private final a<AnalyticsManager> analyticsProvider;

  public HtmlCacheFactory(
      a<Context> contextProvider,
      a<PreferenceManager> preferencesProvider,
      a<AnalyticsManager> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public HtmlCache get() {
    // Argument order must match the HtmlCache constructor: context, preferences, analytics.
    return new HtmlCache(contextProvider.get(), preferencesProvider.get(), analyticsProvider.get());
  }

  public static HtmlCacheFactory create(
      a<Context> contextProvider,
      a<PreferenceManager> preferencesProvider,
      a<AnalyticsManager> analyticsProvider) {
    return new HtmlCacheFactory(contextProvider, preferencesProvider, analyticsProvider);
  }
}
