/*
 * Supplies a new CacheablesListCache on each get call, built from the Context, PreferenceManager
 * and AnalyticsManager that the three providers return at that moment; the static create wraps the
 * constructor.
 */
package fi.lanvivia.api;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class CacheablesListCacheFactory implements Factory<CacheablesListCache> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  public CacheablesListCacheFactory(
      Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public CacheablesListCache get() {
    return new CacheablesListCache(
        contextProvider.get(), preferencesProvider.get(), analyticsProvider.get());
  }

  public static CacheablesListCacheFactory create(
      Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<AnalyticsManager> analyticsProvider) {
    return new CacheablesListCacheFactory(contextProvider, preferencesProvider, analyticsProvider);
  }
}
