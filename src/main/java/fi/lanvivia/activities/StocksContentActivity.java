/*
 * Shows a stock page in WebActivity's web view. The intent's contentUrl is cut down to a path, and
 * contentRepository resolves that path to a Page on a new thread. Back on the main thread, the
 * Page's own URL is loaded and its title is shown. Swipe refresh and retry both fetch the Page
 * again, and fetch errors show the retry layout. ContentIntentBuilder builds the Intent that
 * carries the URL.
 */
package fi.lanvivia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import fi.lanvivia.R;
import fi.lanvivia.model.Page;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.ui.PageLoadWebViewClient;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StocksContentActivity extends WebActivity {

    private String contentUrl;
    private Page page;
    private boolean refreshing;
    private Subscription pageSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This extra is required and is written by ContentIntentBuilder; if it is missing,
        // contentUrl is null and the contains call below throws.
        contentUrl = getIntent().getStringExtra("contentUrl");

        // Replaces the client set in WebActivity.onCreate, so WebViewClientImpl's onPageStarted
        // and onReceivedError no longer run for this screen.
        webView.setWebViewClient(new StocksWebViewClient(webView));
        webView.setVisibility(View.VISIBLE);
        webView.showLoadingIndicator();

        // Overrides the listener WebActivity registered, so a swipe goes through this class's
        // refreshing flag instead of a plain reload.
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);

        // Press releases follow the device orientation
        if (contentUrl.contains("/porssi/porssitiedote/")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        fetchPage();
    }

    @Override
    protected void onContentReset() {
        webView.setRetryLayoutVisible(false);
        // During a swipe refresh the spinner is already showing, so the full loading indicator is
        // skipped.
        if (!refreshing) {
            webView.showLoadingIndicator();
        }

        fetchPage();
    }

    private void fetchPage() {
        pageSubscription = contentRepository.getPageByPath(stripToTaloussanomatPath(contentUrl))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageLoaded, this::onLoadError);
    }

    private void onPageLoaded(Page page) {
        StocksContentActivity.this.page = page;

        loadPageUrl();
        showTitle();
    }

    private void onLoadError(Throwable throwable) {
        throwable.printStackTrace();
        webView.hideLoadingIndicator();
        webView.setRetryLayoutVisible(true);
        swipeRefresh.setRefreshing(false);
        refreshing = false;

        handleLoadError(throwable, networkUtils, findViewById(R.id.coordinator));
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy destroys the web view, so a late result cannot reach
        // onPageLoaded and load into a destroyed view.
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadPageUrl() {
        // refreshing must be read before it is cleared: true keeps the swipe spinner on while the
        // page loads, false leaves only the loading indicator.
        loadPage(page.getUrl(), refreshing);
        refreshing = false;
    }

    private void showTitle() {
        setTitleText(page.getTitle());
    }

    /**
     * Keeps the text from the last "taloussanomat" onward, so "a/taloussanomat/b" gives
     * "taloussanomat/b". For a URL without that text, lastIndexOf returns -1 and substring throws.
     */
    private String stripToTaloussanomatPath(String url) {
        return url.substring(url.lastIndexOf("taloussanomat"));
    }

    private void onRefreshRequested() {
        refreshing = true;
        onContentReset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stocks, menu);
        return true;
    }

    public class StocksWebViewClient extends PageLoadWebViewClient {

        public StocksWebViewClient(ISWebView webView) {
            super(webView, StocksContentActivity.this.remoteConfig);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (view.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }

            handler.removeCallbacks(timeoutTask);
            swipeRefresh.setRefreshing(false);
        }
    }

    public static class ContentIntentBuilder {
        private final Bundle extras = new Bundle();

        public ContentIntentBuilder setContentUrl(String contentUrl) {
            extras.putString("contentUrl", contentUrl);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, StocksContentActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
