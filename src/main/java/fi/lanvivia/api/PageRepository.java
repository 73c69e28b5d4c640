/*
 * Central source of pages and article lists. It keeps the menu-derived page tree in a replaying
 * subject and loads pages, cache keys, article lists and widget articles through MALClient. Disk
 * caches are used as fallbacks when offline or when a request fails. Each menu emission waits for
 * the first configuration, then is turned into a tree that may redirect the front page to a
 * personalized one, and is published to subscribers. Public loaders wrap their work in
 * Observable.defer, so the network check happens on each subscription rather than when the
 * Observable is built.
 */
package fi.lanvivia.api;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.MenuItem;
import fi.lanvivia.model.Page;
import fi.lanvivia.model.WidgetArticle;
import fi.lanvivia.model.apiresponses.ArticlesResponse;
import fi.lanvivia.model.apiresponses.CacheKeyResponse;
import fi.lanvivia.model.apiresponses.CacheableResponse;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.model.apiresponses.WidgetArticlesResponse;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class PageRepository {

    private final MALClient pageApi;
    private final NetworkUtils networkUtils;
    private final CacheableLoader pageCache;
    private final AnalyticsManager analytics;
    private final ArticleRepository articleStore;
    private final CacheablesListCache cacheablesCache;
    private final ArticleListCache articlesCache;
    private final HtmlCache htmlCache;
    private final PreferenceManager preferences;
    private final ConfigurationLoader configurationSource;
    /**
     * BehaviorSubject replays the latest page list to each new subscriber, and the
     * SerializedSubject wrapper makes onNext callable from different threads. getParentPage blocks
     * on this subject until a first list exists.
     */
    private final Subject<List<Page>, List<Page>> pages = new SerializedSubject<>(BehaviorSubject.create());
    /**
     * Assigned only in applyMenu. findPageById reads it when the tree search misses.
     */
    private Configuration configuration;

    PageRepository(MALClient pageApi,
                   NetworkUtils networkUtils,
                   CacheableLoader pageCache,
                   AnalyticsManager analytics,
                   MenuLoader menuSource,
                   CacheablesListCache cacheablesCache,
                   ArticleListCache articlesCache,
                   ArticleRepository articleStore,
                   HtmlCache htmlCache,
                   PreferenceManager preferences,
                   ConfigurationLoader configurationSource) {
        this.pageApi = pageApi;
        this.networkUtils = networkUtils;
        this.pageCache = pageCache;
        this.analytics = analytics;
        this.cacheablesCache = cacheablesCache;
        this.articlesCache = articlesCache;
        this.articleStore = articleStore;
        this.htmlCache = htmlCache;
        this.preferences = preferences;
        this.configurationSource = configurationSource;

        final PageRepository me = this;

        // Menu responses are observed for the repository's whole lifetime, and each one rebuilds
        // and republishes the tree.
        menuSource
            .getMenuObservable()
            .subscribe(me::onMenuResponse, Throwable::printStackTrace);
    }

    /**
     * An empty cacheKey means the key request failed, because loadPage turns errors into "". In
     * that case the page keeps its old key and no prefetch starts. The front page prefetches at
     * MEDIUM priority and other pages at NORMAL.
     */
    private Observable loadPageContent(Page page, Cacheable.LoadPriority priority, boolean reload, String cacheKey) {
        if (!cacheKey.equals("")) {
            page.setCachekey(cacheKey);

            prefetchCacheables(page.getCacheables(), page.getCachekey(), page.isFrontPage() ? Cacheable.LoadPriority.MEDIUM : Cacheable.LoadPriority.NORMAL);
        }

        return pageCache.loadHtml(page, priority, reload);
    }

    /**
     * Without reload, a cached JSON copy is returned with no network access. With reload, or with
     * no cached copy, a request is made. While offline this fails with NoNetworkException even if
     * a cached copy exists. A successful response also stores the page's HTML through pageCache.
     */
    private Observable fetchPage(final long id, boolean reload) {
        Page cached = (Page) pageCache.readCachedJson(id, Page.class);
        if (!reload && cached != null) {
            return Observable.just(cached);
        } else {
            if (networkUtils.isNetworkConnected()) {
                return pageApi
                    .getPage(id, reload)
                    .flatMap(new Func1<Response<Page>, Observable<Page>>() {
                        @Override
                        public Observable<Page> call(Response<Page> response) {
                            if (response.isSuccessful()) {
                                Page page = response.body();
                                pageCache.cacheHtml(page);
                                return Observable.just(page);
                            } else {
                                String message = String.format(Locale.getDefault(),
                                    "Failed to load page %1$d, %2$d %3$s",
                                    id,
                                    response.code(),
                                    response.message());
                                analytics.sendApiErrorAnalytics(response.raw().request().url().toString(), message);
                                return Observable.error(new MALRequestException(message));
                            }
                        }
                    });
            } else {
                return Observable.error(new NoNetworkException());
            }
        }
    }

    /**
     * Online, the cached list is reused only when its stored key equals cacheKey. For example,
     * stored "k1" against requested "k2" triggers a fetch, and a null entry or key always fetches.
     * Offline, resolveArticles supplies a possibly empty list, never an error.
     */
    private Observable loadArticles(final String url, final String cacheKey, final String cacheablesKey) {
        final ArticleListCache.ArticleListCacheEntry entry = articlesCache.getArticleList(url);

        if (networkUtils.isNetworkConnected()) {
            if (entry == null || entry.getKey() == null || !entry.getKey().equals(cacheKey)) {
                return fetchArticles(url, cacheablesKey, cacheKey, entry);
            } else {
                return Observable.just(entry.getArticles());
            }
        } else {
            return Observable.just(resolveArticles(entry, cacheablesKey));
        }
    }

    /**
     * Emits just the cachekey string from the response. Failures are reported to analytics and
     * surface as MALRequestException.
     */
    private Observable fetchCacheKey(final long id) {
        if (networkUtils.isNetworkConnected()) {
            return pageApi
                .getCacheKeyForPage(id)
                .flatMap(new Func1<Response<CacheKeyResponse>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Response<CacheKeyResponse> response) {
                        if (response.isSuccessful()) {
                            CacheKeyResponse cacheKeyResponse = response.body();
                            return Observable.just(cacheKeyResponse.getCachekey());
                        } else {
                            String message = String.format(Locale.getDefault(),
                                "Failed to load cache key for page %1$d, %2$d %3$s",
                                id,
                                response.code(),
                                response.message());
                            analytics.sendApiErrorAnalytics(response.raw().request().url().toString(), message);
                            return Observable.error(new MALRequestException(message));
                        }
                    }
                });
        } else {
            return Observable.error(new NoNetworkException());
        }
    }

    /**
     * Same flow as fetchPageByPath but through getPageForDirectUrl. Both share handlePageResponse
     * via pageResponseMapper.
     */
    private Observable fetchPageByKey(String key) {
        if (networkUtils.isNetworkConnected()) {
            return pageApi
                .getPageForDirectUrl(key)
                .flatMap(pageResponseMapper(key));
        } else {
            return Observable.error(new NoNetworkException());
        }
    }

    private Observable fetchPageByPath(String path) {
        if (networkUtils.isNetworkConnected()) {
            return pageApi
                .getPageForUrl(path)
                .flatMap(pageResponseMapper(path));
        } else {
            return Observable.error(new NoNetworkException());
        }
    }

    /**
     * The width argument comes from getWidgetArticles' max parameter and is passed to the API
     * unchanged.
     */
    private Observable fetchWidgetArticles(long id, int width) {
        if (networkUtils.isNetworkConnected()) {
            return pageApi
                .getWidgetArticles(id, width)
                .flatMap(response -> handleWidgetArticlesResponse(id, response));
        } else {
            return Observable.error(new NoNetworkException());
        }
    }

    /**
     * Menu items without a page are dropped together with their subtrees. A personalized front
     * page gets the configured id, and "/1" in its url is replaced with that id. For example, id
     * 42 turns ".../page/1" into ".../page/42".
     */
    private void applyMenu(MenuResponse menuResponse, Configuration newConfiguration) {
        this.configuration = newConfiguration;
        List<Page> result = new ArrayList<>();
        for (MenuItem item : menuResponse.getMenuItems()) {
            Page page = buildPage(item, null);
            if (page != null) {
                result.add(page);
                // When the preference is already on, shouldShowPersonalizedFrontpage is not
                // called. Otherwise it may turn the preference on, so later menus keep the
                // personalized page.
                if (page.isFrontPage() && (preferences.isPersonalizedFrontpage() || shouldShowPersonalizedFrontpage(newConfiguration))) {
                    page.setId(newConfiguration.getPersonalizedFrontpageId());
                    page.setUrl(page.getUrl().replace("/1", "/" + newConfiguration.getPersonalizedFrontpageId()));
                }
            }
        }
        pages.onNext(result);
    }

    /**
     * Loading of the returned cacheables is scheduled at once. The list is saved for later key
     * comparisons on an IO worker, which is unsubscribed in finally so the worker is released even
     * if saving throws. A failed response is only reported.
     */
    private void handleCacheablesResponse(Cacheable.LoadPriority priority, String url, String cacheKey, Response response) {
        if (response.isSuccessful()) {
            final CacheableResponse cacheableResponse = (CacheableResponse) response.body();
            List<Cacheable> cacheables = cacheableResponse.getCacheables();
            pageCache.schedule(cacheables, priority, false);
            Scheduler.Worker worker = Schedulers.io().createWorker();
            worker.schedule(() -> {
                try {
                    storeCacheables(url, cacheKey, cacheables);
                } finally {
                    worker.unsubscribe();
                }
            });
        } else {
            String message = String.format(Locale.getDefault(),
                    "Failed to load page cacheables %1$s, %2$d %3$s",
                    url,
                    response.code(),
                    response.message());
            analytics.sendApiErrorAnalytics(response.raw().request().url().toString(), message);
        }
    }

    private Observable handleWidgetArticlesResponse(long id, Response response) {
        if (response.isSuccessful()) {
            WidgetArticlesResponse articlesResponse = (WidgetArticlesResponse) response.body();
            return Observable.just(articlesResponse.getArticles());
        } else {
            String message = String.format(Locale.getDefault(),
                "Failed to load page widget articles %1$d, %2$d %3$s",
                id,
                response.code(),
                response.message());
            analytics.sendApiErrorAnalytics(response.raw().request().url().toString(), message);
            return Observable.error(new MALRequestException(message));
        }
    }

    /**
     * The stored key is what loadArticles later compares against to decide whether to reuse this
     * list.
     */
    private void storeArticles(final String url, final String cacheKey, final List articles) {
        articlesCache.putArticleList(url, new ArticleListCache.ArticleListCacheEntry(cacheKey, articles));
    }

    private void storeCacheables(final String url, final String key, final List cacheables) {
        cacheablesCache.saveCacheables(url, new CacheablesListCache.CachedList(key, cacheables));
    }

    /**
     * Depth-first search that returns the list's parent when the id sits directly in the list. A
     * match among top-level pages therefore returns the initial null parent, the same as no match.
     */
    private Page findParentPage(long id, Page parent, List<Page> pages) {
        for (Page page : pages) {
            if (page.getId() == id) {
                return parent;
            }
            if (!page.getChildren().isEmpty()) {
                Page result = findParentPage(id, page, page.getChildren());
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Prefers the cached article list narrowed to articles whose HTML is on disk. If that is
     * empty, it rebuilds a list from the saved cacheables via articleStore. Any exception and any
     * miss end in an empty list, never null.
     */
    private List<Article> resolveArticles(ArticleListCache.ArticleListCacheEntry entry, String cacheablesKey) {
        try {
            List<Article> result = entry != null && entry.getArticles() != null ? filterCachedArticles(entry) : null;
            if (result != null && result.size() > 0) {
                return result;
            } else {
                CacheablesListCache.CachedList cacheables = cacheablesCache.loadCacheables(cacheablesKey);
                if (cacheables != null && cacheables.getCacheables() != null) {
                    return loadArticlesByCacheables(cacheables);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Opts in when the stored random value is below the configured redirect rate and the user
     * never used the switch. For example, a value of 3 against a rate of 5 opts in, and the choice
     * is saved to preferences.
     */
    private boolean shouldShowPersonalizedFrontpage(Configuration configuration) {
        if (preferences.getPersonalizedFrontpageRandom() < configuration.getPersonalizedFrontpageRedirectRate() && !preferences.isPersonalizedFrontpageSwitchUsed()) {
            preferences.setPersonalizedFrontpage(true);
            return true;
        }
        return false;
    }

    /**
     * Network errors become a cached fallback list through onErrorReturn, so subscribers never see
     * a failed fetch here.
     */
    private Observable<List<Article>> fetchArticles(final String url, final String cacheablesKey, final String cacheKey, final ArticleListCache.ArticleListCacheEntry entry) {
        return pageApi
            .getArticles(url)
            .flatMap(response -> (Observable<List<Article>>) handleArticlesResponse(url, cacheKey, entry, cacheablesKey, response))
            .onErrorReturn(throwable -> fallbackArticles(entry, cacheablesKey, throwable));
    }

    /**
     * Keeps an article when any HTML cache file name starts with its id's decimal text. A closed
     * cache gives null names and so an empty list, which makes resolveArticles fall through to
     * cacheables.
     */
    private List<Article> filterCachedArticles(ArticleListCache.ArticleListCacheEntry entry) {
        String[] cached = htmlCache.listKeys();
        List<Article> result = new ArrayList<>();
        if (cached != null) {
            for (Article article : entry.getArticles()) {
                for (String cachedItem : cached) {
                    if (cachedItem.startsWith(String.valueOf(article.getId()))) {
                        result.add(article);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cacheables with no stored article are skipped, so the result may be shorter than the input.
     */
    private List<Article> loadArticlesByCacheables(CacheablesListCache.CachedList cacheables) {
        List<Article> articles = new ArrayList<>();
        for (Cacheable cacheable : cacheables.getCacheables()) {
            Article article = articleStore.getCachedArticle(cacheable.getId());
            if (article != null) {
                articles.add(article);
            }
        }
        return articles;
    }

    private Func1<Response<Page>, Observable<Page>> pageResponseMapper(String path) {
        return response -> handlePageResponse(path, response);
    }

    /**
     * On success the page's HTML is also stored through pageCache. On failure the path and HTTP
     * status are reported and a MALRequestException is emitted.
     */
    private Observable handlePageResponse(String path, Response<Page> response) {
        if (response.isSuccessful()) {
            Page page = response.body();
            pageCache.cacheHtml(page);
            return Observable.just(page);
        } else {
            String message = String.format(Locale.getDefault(),
                "Failed to load page '%1$s', %2$d %3$s",
                path,
                response.code(),
                response.message());
            analytics.sendApiErrorAnalytics(response.raw().request().url().toString(), message);
            return Observable.error(new MALRequestException(message));
        }
    }

    /**
     * Children get this page's id as parentId and get this call's rootKey as rootPageKey.
     * Top-level pages start with null, so their direct children get a null root key, and
     * grandchildren get the top-level page's key.
     */
    private Page buildPage(MenuItem item, String rootKey) {
        Page page = item.getPage();
        if (page == null) {
            return null;
        }
        if (item.getChildren() != null && item.getChildren().size() > 0) {
            List<Page> childItems = new ArrayList<>();
            for (MenuItem itemChild : item.getChildren()) {
                Page child = buildPage(itemChild, page.getKey());
                if (child != null) {
                    child.setParentId(page.getId());
                    child.setRootPageKey(rootKey);
                    childItems.add(child);
                }
            }
            page.setChildren(childItems);
        }
        return page;
    }

    /**
     * Depth-first search by id. On a miss, id 1 and the configured personalized id stand in for
     * each other, as described below.
     */
    public Page findPageById(final List<Page> pages, long id) {
        for (Page page : pages) {
            if (page.getId() == id) {
                return page;
            }
            if (!page.getChildren().isEmpty()) {
                Page found = findPageById(page.getChildren(), id);
                if (found != null) {
                    return found;
                }
            }
        }

        // The personalized frontpage id and the frontpage id (1) stand in for each other, depending on the preference
        boolean isPersonalizedFrontpage = preferences.isPersonalizedFrontpage();
        if (id == 1 && isPersonalizedFrontpage) {
            return findPageById(pages, configuration.getPersonalizedFrontpageId());
        } else if (id == configuration.getPersonalizedFrontpageId() && !isPersonalizedFrontpage) {
            return findPageById(pages, 1);
        }

        return null;
    }

    /**
     * A null key finds nothing. Each list is first searched for an exact key, depth-first into
     * children. Only after that pass does it look for a page in the same list whose key starts
     * with the given key. For example, "sport" would match a page keyed "sport-news" when no page
     * is keyed exactly "sport".
     */
    public Page findPageByKey(final List<Page> pages, String key) {
        if (key == null) {
            return null;
        }
        for (Page page : pages) {
            if (page.getKey().equals(key)) {
                return page;
            } else {
                Page found = findPageByKey(page.getChildren(), key);
                if (found != null) {
                    return found;
                }
            }
        }
        for (Page page : pages) {
            if (page.getKey().startsWith(key)) {
                return page;
            }
        }
        return null;
    }

    /**
     * first() makes each menu response wait for a single configuration value and then ends that
     * subscription.
     */
    private void onMenuResponse(MenuResponse menuResponse) {
        this.configurationSource.getConfigurationObservable().first()
                .subscribe(configuration -> {
                    applyMenu(menuResponse, configuration);
                }, Throwable::printStackTrace);
    }

    /**
     * On success the list is returned at once while caching runs on an IO worker. An HTTP failure
     * is reported and then answered with cached articles instead of an error.
     */
    private Observable handleArticlesResponse(String url, String cacheKey, ArticleListCache.ArticleListCacheEntry entry, String cacheablesKey, Response response) {
        if (response.isSuccessful()) {
            ArticlesResponse articlesResponse = (ArticlesResponse) response.body();
            List<Article> articles = articlesResponse.getArticles();

            Scheduler.Worker worker = Schedulers.io().createWorker();
            worker.schedule(() -> {
                try {
                    storeArticles(url, cacheKey, articles);
                } finally {
                    worker.unsubscribe();
                }
            });
            return Observable.just(articles);
        } else {
            String message = String.format(Locale.getDefault(), "Failed to load page articles %1$s, %2$d %3$s", url, response.code(), response.message());
            analytics.sendApiErrorAnalytics(response.raw().request().url().toString(), message);
            return Observable.just(resolveArticles(entry, cacheablesKey));
        }
    }

    /**
     * Logs the error and answers with whatever resolveArticles can build from the caches.
     */
    private List fallbackArticles(ArticleListCache.ArticleListCacheEntry articleListCacheEntry, String cacheablesKey, Throwable throwable) {
        throwable.printStackTrace();
        return resolveArticles(articleListCacheEntry, cacheablesKey);
    }

    /**
     * Blocks the calling thread until a page list has been published. Pages with a null parentId
     * return null without searching.
     */
    public Page getParentPage(Page page) {
        if (page.getParentId() != null) {
            return findParentPage(page.getId(), null, pages.toBlocking().first());
        }
        return null;
    }

    /**
     * Does nothing offline. When the saved cacheables list is missing or its key differs from
     * cacheKey, the list is requested after a 5000 ms delay on the IO scheduler. Otherwise the
     * saved list is scheduled for loading straight away.
     */
    public void prefetchCacheables(final String url, final String cacheKey, final Cacheable.LoadPriority priority) {
        if (networkUtils.isNetworkConnected()) {
            final CacheablesListCache.CachedList cacheables = cacheablesCache.loadCacheables(url);
            if (cacheables == null || cacheables.getKey() == null || !cacheables.getKey().equals(cacheKey)) {
                pageApi
                    .getCacheables(url)
                    .delaySubscription(5000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> handleCacheablesResponse(priority, url, cacheKey, response), Throwable::printStackTrace);
            } else {
                pageCache.schedule(cacheables.getCacheables(), priority, false);
            }
        }
    }

    /**
     * A failed cache-key request is turned into "", so the page HTML still loads without a new key
     * or a prefetch.
     */
    public Observable<String> loadPage(Page page, Cacheable.LoadPriority priority, boolean reload) {
        return getCacheKey(page.getId())
                .onErrorResumeNext(err -> Observable.just(""))
                .flatMap(cacheKey -> loadPageContent(page, priority, reload, cacheKey));
    }

    public Observable<Page> getPage(final long id, final boolean bypassCache) {
        return Observable.defer(() -> fetchPage(id, bypassCache));
    }

    public Observable<List<Article>> getArticles2(final String url, final String cacheablesKey, final String cacheKey) {
        return Observable.defer(() -> loadArticles(url, cacheKey, cacheablesKey));
    }

    Observable<String> getCacheKey(final long id) {
        return Observable.defer(() -> fetchCacheKey(id));
    }

    /**
     * Tries the article's page key first, then the category segments from the deepest up. For
     * example, "/news/local/city" tries "city", then "local", then "news".
     */
    public Page findPageForArticle(Article article, List<Page> pages) {
        Page found = findPageByKey(pages, article.getPageKey());
        if (found == null) {
            String[] topics = splitCategory(article.getFullCategory());
            for (int i = topics.length - 1; i >= 0; i--) {
                found = findPageByKey(pages, topics[i]);
                if (found != null) {
                    return found;
                }
            }
        }
        return found;
    }

    public Observable<Page> getPageByKey(final String key) {
        return Observable.defer(() -> fetchPageByKey(key));
    }

    public Observable<Page> getPageByPath(final String path) {
        return Observable.defer(() -> fetchPageByPath(path));
    }

    /**
     * The leading slash is removed first so split yields no empty first element. A null category
     * gives an empty array.
     */
    public String[] splitCategory(String category) {
        if (category == null) {
            return new String[0];
        } else {
            return category.replaceFirst("^/", "").split("/");
        }
    }

    public Observable<List<WidgetArticle>> getWidgetArticles(final long id, final int max) {
        return Observable.defer(() -> fetchWidgetArticles(id, max));
    }

    /**
     * Returns the subject itself, so subscribers immediately receive the latest published tree.
     */
    public Observable<List<Page>> getPages() {
        return pages;
    }
}
