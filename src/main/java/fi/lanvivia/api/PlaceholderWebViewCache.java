/*
 * Keeps placeholder pages ready in WebViews. updatePlaceholders fetches the HTML for each
 * placeholder URL in the configuration and stores it with the URL in a PlaceholderCache.
 * takeWebView hands out a pooled WebView for a key, or builds one from the stored entry, and binds
 * it to the caller's context. returnWebView puts it back bound to the application context, keeping
 * at most three pooled views and evicting the earliest-inserted one other than "page-default".
 */
package fi.lanvivia.api;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class PlaceholderWebViewCache {

    private final Context context;
    private final MALClient diskCache;
    private final PreferenceManager preferences;
    /**
     * Insertion order decides eviction; every put, remove and eviction scan happens under
     * poolLock.
     */
    private final LinkedHashMap<String, PreloadedWebView> webViewPool = new LinkedHashMap<>();
    private final Object poolLock = new Object();
    private final PlaceholderCache placeholderStore;


    PlaceholderWebViewCache(Context context, MALClient diskCache, PreferenceManager preferences,
                            AnalyticsManager analytics) {
        this.context = context;
        this.diskCache = diskCache;
        this.preferences = preferences;
        placeholderStore = new PlaceholderCache(context, preferences, analytics);
    }


    /**
     * Detaches the view from its parent before destroying it; after release, getLoaded returns
     * null.
     */
    private void destroy(PreloadedWebView webView) {
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.release();
        webView.loadUrl("about:blank");
        webView.destroy();
    }


    private PreloadedWebView createWebView(String url, String html) {
        // The MutableContextWrapper lets rebindContext swap the view's base context later.
        PreloadedWebView webView = new PreloadedWebView(new MutableContextWrapper(context.getApplicationContext()));
        // The entry's URL serves as base URL, so relative links in the stored HTML resolve against
        // it.
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((PreloadedWebView) view).markLoaded();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                super.onRenderProcessGone(view, detail);
                return true;
            }
        });

        return webView;
    }


    /**
     * value holds the URL the HTML was fetched from.
     */
    static class PlaceholderEntry {
        private final String html;
        private final String value;

        PlaceholderEntry(String value, String html) {
            this.value = value;
            this.html = html;
        }

        public String getHtml() {
            return html;
        }

        public String getValue() {
            return value;
        }
    }


    public static class PreloadedWebView extends WebView {
        private MutableContextWrapper contextWrapper;
        /**
         * A BehaviorSubject, so a subscriber that arrives after the page has finished still
         * receives true.
         */
        private Subject<Boolean, Boolean> loadedSubject = new SerializedSubject<>(BehaviorSubject.create());


        public PreloadedWebView(MutableContextWrapper context) {
            super(context);
            contextWrapper = context;
        }


        private void markLoaded() {
            loadedSubject.onNext(true);
        }


        void rebindContext(Context context) {
            contextWrapper.setBaseContext(context);
        }


        public void release() {
            contextWrapper = null;
            loadedSubject = null;
        }


        public Observable<Boolean> getLoaded() {
            return loadedSubject;
        }
    }


    /**
     * Returns true while the seconds since the last placeholder update are fewer than the remote
     * config value placeholders_cache_time_seconds. For example, an update 100 seconds ago with a
     * limit of 3600 gives true.
     */
    private boolean isPlaceholderExpired() {
        long placeholdersCacheAge = (System.currentTimeMillis() - preferences.getPlaceholdersUpdatedTime()) / 1000;
        return placeholdersCacheAge < FirebaseRemoteConfig.getInstance().getLong("placeholders_cache_time_seconds");
    }


    private boolean isCacheable(String key) {
        return !key.equals("most-read") && !key.equals("most-recent");
    }


    /**
     * Returns null for a null key, or when no placeholder is stored for the key even if a pooled
     * view exists. A pooled view is removed from the pool, so it is never handed out twice.
     */
    public PreloadedWebView takeWebView(String key, Context context) {
        if (key == null) return null;

        PreloadedWebView webView = null;
        PlaceholderEntry entry = placeholderStore.readPlaceholder(key);

        if (entry != null) {
            synchronized (poolLock) {
                webView = webViewPool.remove(key);
            }

            webView = webView != null ? webView : createWebView(entry.value, entry.html);
            webView.rebindContext(context);
        }

        return webView;
    }


    /**
     * Keeps one view per key: if the key is already pooled, the returned view is destroyed
     * instead. For example, a pool of page-default, a and b plus a new c makes four, so a is
     * evicted and destroyed.
     */
    public void returnWebView(String key, PreloadedWebView webView) {
        if (!webViewPool.containsKey(key)) {
            // Rebinding to the application context keeps the pool from holding the caller's
            // context.
            webView.rebindContext(context.getApplicationContext());

            synchronized (poolLock) {
                webViewPool.put(key, webView);

                if (webViewPool.size() > 3) {
                    String oldestKey = null;

                    for (String s : webViewPool.keySet()) {
                        if (!s.equals("page-default")) {
                            oldestKey = s;
                            break;
                        }
                    }

                    if (oldestKey != null) {
                        PreloadedWebView old = webViewPool.remove(oldestKey);
                        destroy(old);
                    }
                }
            }
        } else {
            destroy(webView);
        }
    }


    /**
     * Fetches nothing while isPlaceholderExpired is true. A failing placeholder is logged and
     * skipped, and the update time is recorded even then.
     */
    void updatePlaceholders(Configuration configuration) {
        if (isPlaceholderExpired()) {
            return;
        }

        for (Map.Entry<String, String> entry : configuration.getPlaceholders().entrySet()) {
            try {
                String key = entry.getKey();
                String url = entry.getValue();
                String html = diskCache.fetchHtml(url, isCacheable(key));
                placeholderStore.writePlaceholder(key, new PlaceholderEntry(url, html));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        preferences.updatePlaceholdersTime();
    }

}
