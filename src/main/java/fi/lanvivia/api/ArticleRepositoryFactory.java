/*
 * Dagger factory that constructs a fresh ArticleRepository on every get call from four providers:
 * connectivity checks, the cacheable loader used as the article cache, the API client and
 * analytics. The static create method only wraps the providers. Each dependency is fetched from
 * its provider when get runs, so a repository sees whatever instances those providers hand out at
 * that moment.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.utils.NetworkUtils;

import javax.inject.Provider;

public final class ArticleRepositoryFactory implements Factory<ArticleRepository> {
  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<CacheableLoader> articleCacheProvider;

  private final Provider<MALClient> clientProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public ArticleRepositoryFactory(Provider<NetworkUtils> networkUtilsProvider,
      Provider<CacheableLoader> articleCacheProvider, Provider<MALClient> clientProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.networkUtilsProvider = networkUtilsProvider;
    this.articleCacheProvider = articleCacheProvider;
    this.clientProvider = clientProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public ArticleRepository get() {
    // The argument order must match the package-private constructor: network utilities, cache,
    // client, analytics.
    return new ArticleRepository(networkUtilsProvider.get(), articleCacheProvider.get(), clientProvider.get(), analyticsManagerProvider.get());
  }

  public static ArticleRepositoryFactory create(Provider<NetworkUtils> networkUtilsProvider,
      Provider<CacheableLoader> articleCacheProvider, Provider<MALClient> clientProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new ArticleRepositoryFactory(networkUtilsProvider, articleCacheProvider, clientProvider, analyticsManagerProvider);
  }
}
