/*
 * Base for the app's on-disk caches. The constructor opens a DiskLruCache in a named folder under
 * the app cache directory. It also subscribes to a Boolean stream that switches the disabled flag
 * on and off. Subclasses read and write entries through the protected diskCache field and check
 * isDisabled first.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import fi.lanvivia.analytics.AnalyticsManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import rx.Observable;

abstract class DiskBackedCache<T> {
    protected DiskLruCache diskCache;
    protected final AnalyticsManager analytics;
    private final String cacheName;
    private boolean disabled;

    /**
     * A failed open is only reported to analytics and leaves diskCache null, and isDisabled then
     * reports true. The subscription is made even after that failure, so the flag still tracks the
     * stream.
     */
    DiskBackedCache(Context context, String cacheName, int version, int cacheItems, long maxJournalSize, Observable<Boolean> cacheDisabledObservable, AnalyticsManager analytics) {
        this.cacheName = cacheName;
        this.analytics = analytics;
        File cacheLocation = new File(context.getCacheDir(), cacheName);
        // mkdir's result is ignored, so an existing folder from an earlier run is reused as it is.
        cacheLocation.mkdir();
        try {
            diskCache = DiskLruCache.open(cacheLocation, version, cacheItems, maxJournalSize);
        } catch (IOException e) {
            analytics.sendErrorAnalytics("Cache init error " + cacheName, e.getMessage());
        }
        cacheDisabledObservable.subscribe(DiskBackedCache.this::onCacheStateChanged, Throwable::printStackTrace);
    }

    private void onCacheStateChanged(Boolean disabled) {
        if (disabled) {
            disable();
        } else {
            enable();
        }
    }

    public void disable() {
        disabled = true;
    }

    public void enable() {
        disabled = false;
    }

    String toCacheKey(String key) {
        if (key == null) {
            return null;
        } else {
            key = key.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.US);
            return key.length() > 64 ? key.substring(key.length() - 64) : key;
        }
    }

    /**
     * True when the preference stream disabled the cache or when the open failed.
     */
    public boolean isDisabled() {
        return disabled || diskCache == null;
    }

    /**
     * Reports false both when the cache never opened and when the removal throws.
     */
    public boolean remove(String key) {
        try {
            return diskCache != null && diskCache.remove(key);
        } catch (IOException e) {
            return false;
        }
    }
}
