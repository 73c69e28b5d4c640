/*
 * Disk cache of placeholder entries under "placeholderCache", each stored as two values: a value
 * at index 0 and HTML at index 1. readPlaceholder and writePlaceholder turn any failure into null
 * or false and report it to analytics. isDisabled is overridden to report false, so this cache
 * ignores the disable preference it subscribes to.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

class PlaceholderCache extends DiskBackedCache {
    PlaceholderCache(Context context, PreferenceManager preferences, AnalyticsManager analytics) {
        super(context, "placeholderCache", 1, 2, 50 * 1024 * 1024, preferences.observeCacheDisabled(), analytics);
    }

    /**
     * A null url returns null before any disk access. The snapshot's two values are wrapped in a
     * new entry.
     */
    public PlaceholderWebViewCache.PlaceholderEntry readPlaceholder(String url) {
        if (url == null || isDisabled()) {
            return null;
        }

        PlaceholderWebViewCache.PlaceholderEntry result = null;
        try {
            final DiskLruCache.Snapshot snapshot = this.diskCache.get(url);
            if (snapshot != null) {
                final String value = snapshot.getString(0);
                final String html = snapshot.getString(1);
                result = new PlaceholderWebViewCache.PlaceholderEntry(value, html);
            }
        } catch (Exception e) {
            analytics.sendErrorAnalytics("Placeholder cache read error", e.getMessage());
        }

        return result;
    }

    /**
     * Returns true only after commit succeeds. Any exception is reported, the open edit is
     * aborted, and false is returned.
     */
    public boolean writePlaceholder(String url, PlaceholderWebViewCache.PlaceholderEntry entry) {
        if (url == null || entry == null || isDisabled()) {
            return false;
        }

        DiskLruCache.Editor editor = null;
        try {
            editor = this.diskCache.edit(url);
            editor.set(0, entry.getValue());
            editor.set(1, entry.getHtml());

            editor.commit();
            return true;
        } catch (Exception e) {
            analytics.sendErrorAnalytics("Placeholder cache store error", e.getMessage());
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception ignored) {
                }
            }
        }

        return false;
    }

    /**
     * Always false, so the disable preference and the base class's null-cache check are both
     * bypassed for this cache.
     */
    @Override
    public boolean isDisabled() {
        return false;
    }
}
