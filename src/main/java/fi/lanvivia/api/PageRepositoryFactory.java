package fi.lanvivia.api;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.NetworkUtils;

import h.a.a;

/**
 * Each get() builds a new PageRepository from the current provider values, and each instance
 * subscribes to the menu.
 */
public final class PageRepositoryFactory implements Factory<PageRepository> {
  private final a<MALClient> apiProvider;

  private final a<NetworkUtils> networkUtilsProvider;

  private final a<CacheableLoader> pageCacheProvider;

  private final a<AnalyticsManager> analyticsProvider;

  private final a<MenuLoader> menuSourceProvider;

  private final a<CacheablesListCache> cacheablesCacheProvider;

  private final a<ArticleListCache> articlesCacheProvider;

  private final a<ArticleRepository> articleStoreProvider;

  private final a<HtmlCache> htmlCacheProvider;

  private final a<PreferenceManager> preferencesProvider;

  private final a<ConfigurationLoader> configurationSourceProvider;

  public PageRepositoryFactory(
      a<MALClient> apiProvider,
      a<NetworkUtils> networkUtilsProvider,
      a<CacheableLoader> pageCacheProvider,
      a<AnalyticsManager> analyticsProvider,
      a<MenuLoader> menuSourceProvider,
      a<CacheablesListCache> cacheablesCacheProvider,
      a<ArticleListCache> articlesCacheProvider,
      a<ArticleRepository> articleStoreProvider,
      a<HtmlCache> htmlCacheProvider,
      a<PreferenceManager> preferencesProvider,
      a<ConfigurationLoader> configurationSourceProvider) {
    this.apiProvider = apiProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.pageCacheProvider = pageCacheProvider;
    this.analyticsProvider = analyticsProvider;
    this.menuSourceProvider = menuSourceProvider;
    this.cacheablesCacheProvider = cacheablesCacheProvider;
    this.articlesCacheProvider = articlesCacheProvider;
    this.articleStoreProvider = articleStoreProvider;
    this.htmlCacheProvider = htmlCacheProvider;
    this.preferencesProvider = preferencesProvider;
    this.configurationSourceProvider = configurationSourceProvider;
  }

  @Override
  public PageRepository get() {
    // Argument order must match the PageRepository constructor: menuSource comes fifth, and
    // articleStore follows articlesCache.
    return new PageRepository(
        apiProvider.get(),
        networkUtilsProvider.get(),
        pageCacheProvider.get(),
        analyticsProvider.get(),
        menuSourceProvider.get(),
        cacheablesCacheProvider.get(),
        articlesCacheProvider.get(),
        articleStoreProvider.get(),
        htmlCacheProvider.get(),
        preferencesProvider.get(),
        configurationSourceProvider.get());
  }

  /**
   * Static creation hook; it only wraps the providers, and nothing is built until get().
   */
  public static PageRepositoryFactory create(
      a<MALClient> apiProvider,
      a<NetworkUtils> networkUtilsProvider,
      a<CacheableLoader> pageCacheProvider,
      a<AnalyticsManager> analyticsProvider,
      a<MenuLoader> menuSourceProvider,
      a<CacheablesListCache> cacheablesCacheProvider,
      a<ArticleListCache> articlesCacheProvider,
      a<ArticleRepository> articleStoreProvider,
      a<HtmlCache> htmlCacheProvider,
      a<PreferenceManager> preferencesProvider,
      a<ConfigurationLoader> configurationSourceProvider) {
    return new PageRepositoryFactory(
        apiProvider,
        networkUtilsProvider,
        pageCacheProvider,
        analyticsProvider,
        menuSourceProvider,
        cacheablesCacheProvider,
        articlesCacheProvider,
        articleStoreProvider,
        htmlCacheProvider,
        preferencesProvider,
        configurationSourceProvider);
  }
}
