/*
 * Stores lists of articles in a disk LRU cache, one entry per cache id. Each entry holds two
 * values: a key string at index 0 and the article list as Gson JSON at index 1. getArticleList and
 * putArticleList must agree on that layout, and a read rebuilds an ArticleListCacheEntry from both
 * values. Both methods swallow every exception and report failure only as null or false.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jakewharton.disklrucache.DiskLruCache;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Article;
import fi.lanvivia.preferences.PreferenceManager;

import java.util.List;

public class ArticleListCache extends DiskBackedCache<ArticleListCache.ArticleListCacheEntry> {
  private final Gson gson = new Gson();

  ArticleListCache(Context context, PreferenceManager preferenceManager,
                   AnalyticsManager analyticsManager) {
    super(context, "articlesListCache", 1, 2, 10485760L, preferenceManager.observeCacheDisabled(), analyticsManager);
  }

  /**
   * Returns null on a cache miss and also when reading or parsing throws, so a caller cannot tell
   * a missing entry from an unreadable one.
   */
  public ArticleListCacheEntry getArticleList(String cacheId) {
    try {
      DiskLruCache.Snapshot root = this.diskCache.get(toCacheKey(cacheId));
      if (root != null) {
        String key = root.getString(0);
        // The anonymous TypeToken subclass keeps the generic List<Article> type, so Gson builds
        // Article objects rather than generic maps.
        List<Article> articles = (List<Article>) this.gson.fromJson(root.getString(1), new TypeToken<List<Article>>() {
        }.getType());
        return new ArticleListCacheEntry(key, articles);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public boolean putArticleList(String cacheId, ArticleListCacheEntry entry) {
    DiskLruCache.Editor editor = null;
    try {
      // DiskLruCache.edit returns null while another edit of the same key is open. The following
      // set then throws, and the method returns false without calling abort because editor is
      // still null.
      editor = this.diskCache.edit(toCacheKey(cacheId));
      editor.set(0, entry.key);
      editor.set(1, this.gson.toJson(entry.articles));
      editor.commit();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      if (editor != null) {
        try {
          editor.abort();
        } catch (Exception ignored) {
        }
      }
      return false;
    }
  }

  static final class ArticleListCacheEntry {
    private final String key;
    private final List<Article> articles;

    ArticleListCacheEntry(String key, List<Article> articles) {
      this.key = key;
      this.articles = articles;
    }

    public List<Article> getArticles() {
      return this.articles;
    }

    public String getKey() {
      return this.key;
    }
  }
}
