/*
 * Dependency-injection factory for PageRepository. It stores eleven providers and resolves them
 * only when get() is called. Each get() builds a new repository. Because the repository's
 * constructor subscribes to the menu source, each instance keeps its own subscription and its own
 * page tree. create() is the static entry point used when wiring the graph, and it simply forwards
 * to the constructor.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.NetworkUtils;

import javax.inject.Provider;

public final class PageRepositoryFactory implements Factory<PageRepository> {
  private final Provider<MALClient> apiProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<CacheableLoader> pageCacheProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  private final Provider<MenuLoader> menuSourceProvider;

  private final Provider<CacheablesListCache> cacheablesCacheProvider;

  private final Provider<ArticleListCache> articlesCacheProvider;

  private final Provider<ArticleRepository> articleStoreProvider;

  private final Provider<HtmlCache> htmlCacheProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<ConfigurationLoader> configurationSourceProvider;

  /**
   * Only stores the providers, so nothing is created or subscribed until get().
   */
  public PageRepositoryFactory(
      Provider<MALClient> apiProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<CacheableLoader> pageCacheProvider,
      Provider<AnalyticsManager> analyticsProvider,
      Provider<MenuLoader> menuSourceProvider,
      Provider<CacheablesListCache> cacheablesCacheProvider,
      Provider<ArticleListCache> articlesCacheProvider,
      Provider<ArticleRepository> articleStoreProvider,
      Provider<HtmlCache> htmlCacheProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<ConfigurationLoader> configurationSourceProvider) {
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

  /**
   * The argument order must match PageRepository's constructor. The types of MenuLoader,
   * CacheablesListCache and ArticleListCache all differ, so the compiler catches swaps among them,
   * but not swaps between arguments that share a type.
   */
  @Override
  public PageRepository get() {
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
   * Equivalent to calling the constructor, with the same eleven providers in the same order.
   */
  public static PageRepositoryFactory create(
      Provider<MALClient> apiProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<CacheableLoader> pageCacheProvider,
      Provider<AnalyticsManager> analyticsProvider,
      Provider<MenuLoader> menuSourceProvider,
      Provider<CacheablesListCache> cacheablesCacheProvider,
      Provider<ArticleListCache> articlesCacheProvider,
      Provider<ArticleRepository> articleStoreProvider,
      Provider<HtmlCache> htmlCacheProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<ConfigurationLoader> configurationSourceProvider) {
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
