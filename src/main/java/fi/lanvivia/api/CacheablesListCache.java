/*
 * Keeps lists of Cacheable items on disk under a string key, each saved as a stored key string
 * next to the list as JSON. Reads and writes return null or false on any failure instead of
 * throwing.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jakewharton.disklrucache.DiskLruCache;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.preferences.PreferenceManager;

import java.lang.reflect.Type;
import java.util.List;

public class CacheablesListCache extends DiskBackedCache<CacheablesListCache.CachedList> {
    private final Gson gson = new Gson();

    public CacheablesListCache(Context context, PreferenceManager preferences, AnalyticsManager analytics) {
        // Passes the cache name, the numbers 1 and 2, a 10 MiB size and the preferences'
        // cache-disabled observable to DiskBackedCache.
        super(context, "cacheablesListCache", 1, 2, 10L * 1024 * 1024, preferences.observeCacheDisabled(), analytics);
    }

    /**
     * Returns null on a miss or on any read or parse error. Value 0 holds the key saved with the
     * list and value 1 the JSON array.
     */
    public CachedList loadCacheables(String key) {
        CachedList cached = null;

        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(toCacheKey(key));

            if (snapshot != null) {
                String actualKey = snapshot.getString(0);
                Type type = new TypeToken<List<Cacheable>>() {}.getType();
                List<Cacheable> cacheables = gson.fromJson(snapshot.getString(1), type);
                cached = new CachedList(actualKey, cacheables);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cached;
    }

    /**
     * DiskLruCache.edit returns null while another edit of the entry is open; the resulting
     * exception is caught and false is returned. A failed write is aborted so the entry is not
     * left locked for later edits.
     */
    public boolean saveCacheables(String key, CachedList cached) {
        boolean saved = false;
        DiskLruCache.Editor editor = null;

        try {
            editor = diskCache.edit(toCacheKey(key));
            editor.set(0, cached.key);
            editor.set(1, gson.toJson(cached.cacheables));
            editor.commit();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception ignored) {
                }
            }
        }

        return saved;
    }

    static final class CachedList {
        private final List<Cacheable> cacheables;
        private final String key;

        CachedList(String key, List<Cacheable> cacheables) {
            this.key = key;
            this.cacheables = cacheables;
        }

        public String getKey() {
            return key;
        }

        public List<Cacheable> getCacheables() {
            return cacheables;
        }
    }

}
