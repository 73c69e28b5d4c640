/*
 * Dagger factory that builds a new ArticleListCache on each get call, taking a Context,
 * PreferenceManager and AnalyticsManager from their providers at that moment. create only wraps
 * the three providers, and nothing here reuses an instance, so two get calls yield two cache
 * objects over the same "articlesListCache" store name.
 */
package fi.lanvivia.api;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class ArticleListCacheFactory implements Factory<ArticleListCache> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public ArticleListCacheFactory(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public ArticleListCache get() {
    // The providers are resolved inside get rather than in the constructor, so each cache receives
    // whatever those providers return when it is built.
    return new ArticleListCache(contextProvider.get(), preferenceManagerProvider.get(), analyticsManagerProvider.get());
  }

  public static ArticleListCacheFactory create(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new ArticleListCacheFactory(contextProvider, preferenceManagerProvider, analyticsManagerProvider);
  }
}
