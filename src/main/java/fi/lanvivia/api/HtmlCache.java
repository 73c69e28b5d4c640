/*
 * Stores one page's cached data as a six-value DiskLruCache entry: cache key, timestamp, rank,
 * JSON, HTML and version, at indexes 0 to 5. The folder is "htmlCache", with format version 2 and
 * a 50 MiB size limit. Entries are read and written whole through readCacheable and
 * writeCacheable, and both do nothing while the cache is disabled. listKeys exposes the raw file
 * names so callers can test what is present without opening entries.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

/**
 * The value count passed to the base constructor is 6, matching indexes 0 to 5 below.
 */
class HtmlCache extends DiskBackedCache {
    HtmlCache(Context context, PreferenceManager preferences, AnalyticsManager analytics) {
        super(context, "htmlCache", 2, 6, 50 * 1024 * 1024, preferences.observeCacheDisabled(), analytics);
    }

    /**
     * Returns null when the cache never opened. PageRepository.filterCachedArticles matches these
     * names by prefix against article ids.
     */
    public String[] listKeys() {
        if (diskCache == null) {
            return null;
        }
        return diskCache.getDirectory().list();
    }

    /**
     * A missing entry, a disabled cache, or any read failure (such as a non-numeric rank) yields
     * null. Read failures are also reported to analytics.
     */
    public CacheableLoader.CacheEntry readCacheable(String url) {
        if (isDisabled()) {
            return null;
        }

        CacheableLoader.CacheEntry result = null;
        try {
            final DiskLruCache.Snapshot snapshot = this.diskCache.get(url);
            if (snapshot != null) {
                final String cacheKey = snapshot.getString(0);
                final String timestamp = snapshot.getString(1);
                final int rank = Integer.parseInt(snapshot.getString(2));
                int version = -1;
                try {
                    version = Integer.parseInt(snapshot.getString(5));
                } catch (Exception e) {
                    // a missing or malformed version stays -1
                }
                final String json = snapshot.getString(3);
                result = new CacheableLoader.CacheEntry(cacheKey, timestamp, rank, version, json);
                final String html = snapshot.getString(4);
                // The writer stores an empty string when there is no HTML, so empty is turned back
                // into "no html".
                if (!html.equals("")) {
                    result.html = html;
                }
            }
        } catch (Exception e) {
            final String message = "Failed to read cacheable cache with key: " + url;
            analytics.sendErrorAnalytics("Cache load error", message + " " + e.getMessage());
        }

        return result;
    }

    /**
     * Null arguments or a disabled cache return false without touching the disk. DiskLruCache.edit
     * returns null while another edit of the same key is open, and that case also ends as false.
     */
    public boolean writeCacheable(String url, CacheableLoader.CacheEntry entry) {
        if (url != null && entry != null && !isDisabled()) {
            DiskLruCache.Editor editor = null;
            try {
                editor = this.diskCache.edit(url);
                if (editor != null) {
                    // Null cache keys and null HTML are written as empty strings, which
                    // readCacheable treats as absent HTML.
                    editor.set(0, entry.cacheKey != null ? entry.cacheKey : "");
                    editor.set(1, entry.timestamp);
                    editor.set(2, String.valueOf(entry.rank));
                    editor.set(3, entry.json);
                    editor.set(4, entry.html != null ? entry.html : "");
                    editor.set(5, String.valueOf(entry.version));

                    editor.commit();
                    return true;
                }
            } catch (Exception e) {
                analytics.sendErrorAnalytics("Cache store error", e.getMessage());
                e.printStackTrace();
                if (editor != null) {
                    try {
                        // Aborting releases the entry's edit lock so later writes to the same url
                        // can proceed.
                        editor.abort();
                    } catch (Exception ignored) {
                        // the edit may already be completed
                    }
                }
            }
        }
        return false;
    }
}
