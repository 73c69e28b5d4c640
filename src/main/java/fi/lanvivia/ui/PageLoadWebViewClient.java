/*
 * Client for ISWebView page loads that updates the view's load state. Only the main page (the
 * cacheable's URL, or any URL when there is no cacheable) starts or finishes a load; other URLs
 * only end a requested refresh. After a main load finishes it updates offline or online content,
 * signals readiness and reads a profile id from localStorage into preferences.
 */
package fi.lanvivia.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;

import fi.lanvivia.utils.ScreenshotCapture;

public class PageLoadWebViewClient extends ISWebViewClient {

    public PageLoadWebViewClient(ISWebView webView, ScreenshotCapture webViewHelper) {
        super(webView, webViewHelper);
    }


    private void saveUserProfileId(String profileId) {
        // evaluateJavascript passes the result as JSON text, so a missing item arrives as "null"
        // and a stored value as a quoted string; for example "\"abc\"" is saved as abc.
        if (profileId != null && !"null".equals(profileId)) {
            String cleanProfileId = profileId.replaceAll("\"", "");
            webView.preferences.setPeProfileId(cleanProfileId);
        }
    }

    private void fetchUserProfileId() {
        webView.evaluateJavascript("localStorage.getItem('pe-user-profile-id')",
                value -> saveUserProfileId(value));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        boolean mainPageLoad = webView.cacheable == null ||
                url.equals(webView.cacheable.getUrl());

        if (!mainPageLoad) {
            // A non-main URL finishing only ends a pending pull-to-refresh; the page stays
            // unloaded.
            if (webView.reloadRequested) {
                webView.reloadRequested = false;
                webView.stopSwipeRefresh();
            }
            return;
        }

        webView.stopSwipeRefresh();

        webView.loaded = true;
        webView.onPageLoaded();

        if (!webView.networkUtils.isNetworkConnected()) {
            webView.hideIframes();
        } else {
            webView.enableWeather();

            // Only when images are blocked and no ads were shown is the page told to switch to its
            // images-disabled route.
            if (webView.imagesBlocked && !webView.adsShown) {
                webView.evaluateJavascript("window.mal.route('images-disabled')", null);
            }
        }

        webView.reloadRequested = false;
        // Emits true to whatever waits for this view to be ready, after loaded and reloadRequested
        // have been updated.
        webView.readySubject.onNext(true);
        webView.analytics.setConnectionType(webView.networkUtils.getConnectionType());

        webView.forceLayout();
        webView.requestLayout();
        webView.lastLoadTime = System.currentTimeMillis();
        logger.log("WebView onPageFinished: " + url);

        fetchUserProfileId();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        boolean mainPageLoad = webView.cacheable == null ||
                url.equals(webView.cacheable.getUrl());
        if (!mainPageLoad) {
            return;
        }
        // Resets load state so onPageFinished can set it again; lastLoadTime 0 marks no finished
        // load.
        webView.loadFailureReported = true;
        webView.loaded = false;
        webView.lastLoadTime = 0;
        logger.log("WebView onPageStarted: " + url);
    }
}
