/*
 * Loads the HTML of Cacheable items. It answers from the HtmlCache when a stored entry is still
 * usable and otherwise fetches through diskCache and writes a new entry. Requests from loadHtml or
 * schedule go into two deques, and one worker drains the prioritized deque before the low-priority
 * one. Each outcome is published on resultSubject, where loadHtml picks out its own id. An entry
 * is usable when its cache key, age, recorded connection rank and font size still match, or
 * whenever the device is offline; the age limit follows the interval sent by the
 * ConfigurationLoader.
 */
package fi.lanvivia.api;

import com.google.gson.Gson;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.Page;
import fi.lanvivia.model.apiresponses.ArticleResponse;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class CacheableLoader {
    private final MALClient diskCache;
    private final Gson gson;
    /**
     * Every success and failure of any item passes through this one subject, and subscribers
     * filter by id. The serialized wrapper lets it take onNext calls from more than one thread.
     */
    private final Subject<LoadResult, LoadResult> resultSubject;
    private final NetworkUtils networkUtils;
    private final AnalyticsManager analytics;
    private final PreferenceManager preferences;
    /**
     * Holds items enqueued with any priority other than MEDIUM or HIGH; it is read only while
     * prioritizedQueue is empty.
     */
    private final ConcurrentLinkedDeque<Cacheable> lowPriorityQueue;
    /**
     * Holds MEDIUM items appended at the tail and HIGH items inserted at the head.
     */
    private final ConcurrentLinkedDeque<Cacheable> prioritizedQueue;
    private final HtmlCache cacheStore;
    /**
     * The drain worker, or null before the first schedule; it is read and replaced under the
     * object's lock in schedule and drainQueues.
     */
    private Subscription workerSubscription;
    /**
     * Cache lifetime in seconds used by isFresh; it starts at 600 (ten minutes) until a
     * configuration arrives.
     */
    private int refreshIntervalSeconds;


    CacheableLoader(MALClient diskCache, ConfigurationLoader configurationLoader,
                    NetworkUtils networkUtils, HtmlCache cache, Gson gson, AnalyticsManager analytics,
                    PreferenceManager preferences) {
        this.diskCache = diskCache;
        this.lowPriorityQueue = new ConcurrentLinkedDeque<>();
        this.prioritizedQueue = new ConcurrentLinkedDeque<>();
        this.networkUtils = networkUtils;
        this.cacheStore = cache;
        this.refreshIntervalSeconds = 10 * 60;
        this.resultSubject = new SerializedSubject<>(PublishSubject.create());

        cache.isDisabled();

        this.gson = gson;
        this.analytics = analytics;
        this.preferences = preferences;

        // The configuration observable replays its latest value, so the interval is set at once
        // when one exists; errors are dropped and the default stays.
        configurationLoader.getConfigurationObservable().subscribe(this::updateRefreshInterval, throwable -> {});
    }


    /**
     * Mutates the given list: items already queued, or shadowed by a HIGH entry, are removed from
     * it before insertion.
     */
    private void enqueue(List<? extends Cacheable> list, Cacheable.LoadPriority priority,
                         boolean forceRefresh) {
        // Flags are set on each item before queuing, because process reads force-refresh from the
        // item itself.
        for (Cacheable cacheable : list) {
            cacheable.setLoadPriority(priority);
            cacheable.setForceRefresh(forceRefresh);
        }

        switch (priority) {
            default:
                addToQueue(list, lowPriorityQueue);
                break;
            case MEDIUM:
                // A MEDIUM request moves an item out of the low-priority queue.
                lowPriorityQueue.removeAll(list);

                // Items equal to a prioritized entry currently marked HIGH are dropped from the
                // list, so they keep their place at the head.
                for (Cacheable cacheable : prioritizedQueue) {
                    if (cacheable.getLoadPriority() == Cacheable.LoadPriority.HIGH) {
                        list.remove(cacheable);
                    }
                }

                addToQueue(list, prioritizedQueue);
                break;
            case HIGH:
                // Removing from both queues first keeps one copy per item and moves an existing
                // copy to the head.
                lowPriorityQueue.removeAll(list);
                prioritizedQueue.removeAll(list);

                // Prepend in reverse so the inserted list keeps its order at the head of the queue
                for (int i = list.size() - 1; i >= 0; i--) {
                    Cacheable cacheable = list.get(i);
                    prioritizedQueue.addFirst(cacheable);
                }
        }
    }


    /**
     * Appends only the list items not already in the queue, keeping their order. For example, list
     * [A,B,C] with B already queued appends A and C. The list itself loses the skipped items.
     */
    private void addToQueue(List<? extends Cacheable> list,
                            ConcurrentLinkedDeque<Cacheable> queue) {
        list.removeAll(queue);
        queue.addAll(list);
    }


    /**
     * Removing before publishing lets drainQueues move on to the next item; only the id travels
     * with the error.
     */
    private void onFailure(Cacheable cacheable, Throwable throwable) {
        removeFromQueues(cacheable);
        resultSubject.onNext(new LoadResult(cacheable.getId(), throwable));
    }


    private void fetchAndStore(Cacheable cacheable) throws Exception {
        // The second argument is true only for Page items outside the two listed keys. Any
        // exception here reaches process, which turns it into a failure result.
        String html = diskCache.fetchHtml(cacheable.getUrl(), isCustomPage(cacheable));
        // Subscribers get the HTML before the entry is written, so they do not wait on
        // serialization or storage.
        deliver(cacheable, html);

        if (cacheable.isForLoadingHtmlOnly()) {
            return;
        }

        // Connection rank and font size at fetch time are stored with the entry, so isFresh can
        // compare them on later reads.
        int rank = networkUtils.getConnectionType().getRank();
        int version = preferences.getFontSize();

        // Articles and pages are stored as they are. Any other item is stored as the article
        // fetched by its id, asynchronously, together with the HTML fetched above.
        if (cacheable instanceof Article || cacheable instanceof Page) {
            String key = cacheable.getCachekey();
            String timestamp = String.valueOf(System.currentTimeMillis());
            String json = gson.toJson(cacheable);
            CacheEntry entry = new CacheEntry(key, timestamp, rank, version, json);
            entry.html = html;
            cacheStore.writeCacheable(String.valueOf(cacheable.getId()), entry);
        } else {
            diskCache.getArticle(cacheable.getId())
                    .subscribe(response -> onArticleResponse(rank, version, html, response), Throwable::printStackTrace);
        }
    }


    /**
     * Peeks without removing; an item leaves its queue only through deliver or onFailure, after
     * processing. If the queue is emptied after the isEmpty check, getFirst throws
     * NoSuchElementException and null is returned, which process ignores.
     */
    private Cacheable nextCacheable() {
        try {
            if (!prioritizedQueue.isEmpty()) {
                return prioritizedQueue.getFirst();
            } else {
                return lowPriorityQueue.getFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Removal comes before publishing so drainQueues does not process the item again.
     */
    private void deliver(Cacheable cacheable, String html) {
        removeFromQueues(cacheable);
        resultSubject.onNext(new LoadResult(cacheable, html));
    }


    /**
     * Every condition must hold. With a 600-second interval, an entry written 540 seconds ago
     * passes (540000 < 600000) and one written 660 seconds ago fails. A null key skips the key
     * comparison. A rank below the current connection's rank, or a different font size, fails. An
     * unparsable timestamp throws to the caller.
     */
    private boolean isFresh(String key, CacheEntry entry) {
        String cachedKey = entry.cacheKey;
        long timestamp = Long.parseLong(entry.timestamp);
        int rank = entry.rank;
        int version = entry.version;

        return (key == null  || cachedKey.equals(key)) &&
                ((System.currentTimeMillis() - timestamp) < refreshIntervalSeconds * 1000) &&
                (rank >= networkUtils.getConnectionType().getRank()) &&
                (version == preferences.getFontSize());
    }


    /**
     * Unsuccessful responses store nothing. The entry is keyed by the returned article's id and
     * cache key, and is paired with the HTML of the originally requested item.
     */
    private void onArticleResponse(int rank, int version, String html, Response<ArticleResponse> response) {
        if (response.isSuccessful()) {
            Cacheable cacheable = response.body().getArticle();
            String key = cacheable.getCachekey();
            String timestamp = String.valueOf(System.currentTimeMillis());
            String json = gson.toJson(cacheable);
            CacheEntry entry = new CacheEntry(key, timestamp, rank, version, json);
            entry.html = html;
            cacheStore.writeCacheable(String.valueOf(cacheable.getId()), entry);
        }
    }


    /**
     * Runs until both queues are empty, then unsubscribes so the next schedule call starts a new
     * worker. The last check and the unsubscribe hold the lock that schedule takes, so an item
     * queued meanwhile is drained here and not left to a worker that is stopping.
     */
    private void drainQueues() {
        while (true) {
            while (!lowPriorityQueue.isEmpty() || !prioritizedQueue.isEmpty()) {
                // Each process call removes the item it handled (none when it got null), so this
                // loop makes progress.
                process(nextCacheable());
            }

            synchronized (this) {
                if (lowPriorityQueue.isEmpty() && prioritizedQueue.isEmpty()) {
                    if (workerSubscription != null) {
                        workerSubscription.unsubscribe();
                    }
                    return;
                }
            }
        }
    }


    /**
     * getUpdatedCachedResourcesAfter is taken as seconds, the unit isFresh multiplies by 1000.
     */
    private void updateRefreshInterval(Configuration configuration) {
        refreshIntervalSeconds = configuration.getUpdatedCachedResourcesAfter();
    }


    private void process(Cacheable cacheable) {
        if (cacheable == null)
            return;

        try {
            // Forced items skip the cache entirely; other items use a usable or offline entry when
            // that entry has HTML.
            if (!cacheable.isForceRefresh()) {
                String html = getCachedHtml(cacheable.getId(), cacheable.getCachekey(),
                        false);

                if (html != null) {
                    deliver(cacheable, html);
                    return;
                }
            }

            fetchAndStore(cacheable);
        } catch (Exception e) {
            analytics.sendHtmlLoadingError(cacheable.getUrl(), e.getMessage());
            e.printStackTrace();
            onFailure(cacheable, e);
        }
    }


    private void removeFromQueues(Cacheable cacheable) {
        lowPriorityQueue.remove(cacheable);
        prioritizedQueue.remove(cacheable);
    }


    /**
     * True for Page items whose key is neither of the two listed values; the result is passed to
     * fetchHtml as its second argument.
     */
    private boolean isCustomPage(Cacheable cacheable) {
        return cacheable instanceof Page
                && !((Page) cacheable).getKey().equals("luetuimmat")
                && !((Page) cacheable).getKey().equals("tuoreimmat");
    }


    /**
     * Returns the JSON part of the entry stored under the id, deserialized as the given type, or
     * null on a miss. JSON that fails to parse removes the entry and also yields null, so the next
     * read is a plain miss.
     */
    Cacheable readCachedJson(long id, Type type) {
        String key = String.valueOf(id);
        CacheEntry entry = cacheStore.readCacheable(key);

        if (entry == null) {
            String message = "Cache miss for " + id + " json";
            return null;
        }

        Cacheable cacheable = null;
        String json = entry.json;

        try {
            cacheable = gson.fromJson(json, type);
            String message = "Cache hit for " + id + " json";
        } catch (Exception e) {
            String message = "Invalid JSON in cache for " + id + ": " + json;
            cacheStore.remove(key);
        }

        return cacheable;
    }


    /**
     * Returns the stored HTML when bypassOfflineCheck is set, when isFresh accepts the entry, or
     * when there is no network; otherwise it returns null. An exception from isFresh, such as an
     * unparsable timestamp, is swallowed and gives null without reaching the offline check.
     */
    public String getCachedHtml(long id, String cachedKey, boolean bypassOfflineCheck) {
        String html = null;
        String key = String.valueOf(id);
        CacheEntry entry = cacheStore.readCacheable(key);

        if (entry != null) {
            try {
                if (bypassOfflineCheck || isFresh(cachedKey, entry) ||
                        !networkUtils.isNetworkConnected()) {
                    html = entry.html;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return html;
    }


    /**
     * Stores the item's JSON with the current rank and font size but leaves html null, so
     * getCachedHtml gives null for this id until fetchAndStore writes an entry. Returns whatever
     * writeCacheable reports.
     */
    boolean cacheHtml(Cacheable cacheable) {
        String key = cacheable.getCachekey();
        String timestamp = String.valueOf(System.currentTimeMillis());
        int rank = networkUtils.getConnectionType().getRank();
        int version = preferences.getFontSize();
        String json = gson.toJson(cacheable);
        CacheEntry entry = new CacheEntry(key, timestamp, rank, version, json);
        return cacheStore.writeCacheable(String.valueOf(cacheable.getId()), entry);
    }


    /**
     * With bypassOfflineCheck false, a usable cached copy is returned at once. With true, the
     * cache is skipped and the flag becomes forceRefresh, so the item is refetched.
     */
    Observable<String> loadHtml(Cacheable cacheable, Cacheable.LoadPriority priority,
                                boolean bypassOfflineCheck) {
        if (!bypassOfflineCheck) {
            String html = getCachedHtml(cacheable.getId(), cacheable.getCachekey(), false);

            if (html != null) {
                String message = "Cache hit for " + cacheable.getId() + " html";
                return Observable.just(html);
            }
        }

        String message = "Cache miss for " + cacheable.getId() + " html";
        // A fresh mutable list, since enqueue may remove items from it.
        List<Cacheable> list = new ArrayList<>();
        list.add(cacheable);

        // The load is queued only once the caller listens, so a result that arrives quickly is
        // not published before anyone subscribes.
        return Observable.<LoadResult>create(subscriber -> {
                    subscriber.add(resultSubject
                            .filter(loadResult -> loadResult.id == cacheable.getId())
                            .subscribe(subscriber));
                    schedule(list, priority, bypassOfflineCheck);
                })
                .flatMap(loadResult -> {
                    if (loadResult.error != null) {
                        return Observable.error(loadResult.error);
                    } else {
                        return Observable.just(loadResult.html);
                    }
                });
    }


    /**
     * Holds the object's lock, so it never interleaves with the final check in drainQueues. A null
     * list is ignored, and a worker is started only when none is running.
     */
    synchronized void schedule(List<? extends Cacheable> list, Cacheable.LoadPriority priority,
                  boolean forceRefresh) {
        if (list == null)
            return;

        enqueue(list, priority, forceRefresh);

        if (workerSubscription == null || workerSubscription.isUnsubscribed()) {
            // The worker itself is kept, so unsubscribing it also releases its thread.
            Scheduler.Worker worker = (priority == Cacheable.LoadPriority.NORMAL ? Schedulers.io() :
                    Schedulers.newThread()).createWorker();
            workerSubscription = worker;
            worker.schedule(this::drainQueues);
        }
    }


    /**
     * One stored record: timestamp is epoch milliseconds as text, rank is the connection rank and
     * version is the font size. html is set after construction and may stay null.
     */
    static final class CacheEntry {
        final String cacheKey;
        final String timestamp;
        final int rank;
        final int version;
        final String json;
        String html;

        CacheEntry(String key, String timestamp, int rank, int version, String json) {
            this.cacheKey = key;
            this.timestamp = timestamp;
            this.rank = rank;
            this.version = version;
            this.json = json;
        }
    }


    /**
     * Carries the outcome for one item id; the error is null for a delivered result and html is
     * null for a failure.
     */
    private static final class LoadResult {
        private final long id;
        private final String html;
        private final Throwable error;


        LoadResult(Cacheable cacheable, String html) {
            this.id = cacheable.getId();
            this.html = html;
            this.error = null;
        }


        LoadResult(long id, Throwable throwable) {
            this.id = id;
            this.html = null;
            this.error = throwable;
        }

    }

}
