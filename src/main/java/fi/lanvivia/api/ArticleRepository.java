/*
 * Loads articles for display, choosing between a local cache and the network client. getArticle2
 * defers loadArticle, so the cache lookup and connectivity check run at subscription time. A
 * network result goes through handleArticleResponse, which caches the article's HTML on success,
 * or reports the failure to analytics and emits an error. getArticles is a blocking batch variant
 * over a list of ids, and getCacheable passes HTML loading straight to the same cache loader.
 */
package fi.lanvivia.api;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.apiresponses.ArticleResponse;
import fi.lanvivia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import rx.Observable;

public class ArticleRepository {
  private final AnalyticsManager analyticsManager;
  private final NetworkUtils networkUtils;
  private final CacheableLoader articleCache;
  private final MALClient client;

  ArticleRepository(NetworkUtils networkUtils, CacheableLoader articleCache, MALClient client,
                    AnalyticsManager analyticsManager) {
    this.networkUtils = networkUtils;
    this.articleCache = articleCache;
    this.client = client;
    this.analyticsManager = analyticsManager;
  }

  /**
   * Fallback order: the cached article when useCache is set and a copy exists, then a network
   * fetch when connected, else a NoNetworkException error. A cache miss with no network therefore
   * ends in that error.
   */
  private Observable loadArticle(boolean useCache, final long articleId) {
    if (useCache) {
      Article article = getCachedArticle(articleId);

      if (article != null) {
        return Observable.just(article);
      }
    }

    if (this.networkUtils.isNetworkConnected()) {
      return this.client.getArticle(articleId).flatMap(response -> handleArticleResponse(articleId, response));
    }

    return Observable.error(new NoNetworkException());
  }

  private Observable handleArticleResponse(long articleId, Response<ArticleResponse> response) {
    if (response.isSuccessful()) {
      Article article = response.body().getArticle();
      this.articleCache.cacheHtml(article);
      return Observable.just(article);
    } else {
      // For example, article 42 answered with 404 Not Found gives "Failed to load article 42, 404
      // Not Found". The request URL from the raw OkHttp response goes to analytics along with it.
      String error = String.format(Locale.getDefault(),
              "Failed to load article %1$d, %2$d %3$s", articleId, Integer.valueOf(response.code()), response.message());
      analyticsManager.sendApiErrorAnalytics(response.raw().request().url().toString(), error);
      return Observable.error(new MALRequestException(error));
    }
  }

  public Observable<Article> getArticle2(final long articleId, final boolean useCache) {
    return Observable.defer(() -> loadArticle(useCache, articleId));
  }

  public Article getCachedArticle(long articleId) {
    return (Article) this.articleCache.readCachedJson(articleId, Article.class);
  }

  /**
   * Runs eagerly on the calling thread, including synchronous network calls, and only wraps the
   * finished list. cacheOnly makes each id try the cache first, but a miss still falls through to
   * the network when connected.
   */
  public Observable<List<Article>> getArticles(List<Long> idList, boolean cacheOnly) {
    List<Article> articles = new ArrayList<>();

    for (Long id : idList) {
      // Each id has its own try, so a failing id is skipped and the loop goes on. The result keeps
      // input order but leaves out ids that hit a failure, no network, a null response or a null
      // article.
      try {
        if (cacheOnly) {
          Article cachedArticle = getCachedArticle(id.longValue());

          if (cachedArticle != null) {
            articles.add(cachedArticle);
            continue;
          }
        }

        if (this.networkUtils.isNetworkConnected()) {
          ArticleResponse response = this.client.getArticleSync(id.longValue());
          if (response != null) {
            Article article = response.getArticle();
            if (article != null) {
              this.articleCache.cacheHtml(article);
              articles.add(article);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return Observable.just(articles);
  }

  public Observable<String> getCacheable(Article cacheable, Cacheable.LoadPriority priority, boolean cacheOnly) {
    return this.articleCache.loadHtml(cacheable, priority, cacheOnly);
  }
}
