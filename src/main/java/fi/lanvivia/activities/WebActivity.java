/*
 * Base screen that hosts an ISWebView with a toolbar title and pull-to-refresh. loadPage starts a
 * load, sets the spinner and arms timeoutTask on the handler. The timeout and the client callbacks
 * share timeoutTask and swipeRefresh: a finished page cancels the timeout and stops the spinner,
 * while an error or timeout goes to handleLoadError. Subclasses override onContentReset, the
 * client factories and configureSettings.
 */
package fi.lanvivia.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.ui.ISWebView;

import javax.inject.Provider;

public abstract class WebActivity extends BaseActivity {

    protected ISWebView webView;
    protected TextView titleView;
    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Set through WebActivityInjector; loadPage asks it for a Configuration at each call to get
     * the timeout delay.
     */
    Provider<Configuration> configurationProvider;

    /**
     * A single final instance, so removeCallbacks can cancel every pending post of it at once.
     */
    protected final RetryTimeoutTask timeoutTask = new RetryTimeoutTask();

    protected Handler handler;

    protected Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanviViaApplication.getComponent(this).inject(this);

        // Created on the thread running onCreate, so timeoutTask runs on the main thread and may
        // touch views.
        handler = new Handler();
        setContentView(R.layout.activity_web);
        setupToolbar();

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());

        WebSettings webViewSettings = webView.getSettings();
        configureSettings(webViewSettings);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.is_red);
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);

        loadingView = findViewById(R.id.retryLayout);

        titleView = findViewById(R.id.toolbar_title);
        titleView.setTypeface(lifecycleTracker.getBoldTypeface());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops a pending timeout from reporting an error for a closed screen.
        handler.removeCallbacks(timeoutTask);

        webView.loadUrl("about:blank");
        webView.destroy();
    }

    @Override
    protected void onContentReset() {
        // Reloads whatever URL the view currently shows, with the spinner on;
        // StocksContentActivity replaces this with its own Page fetch.
        loadPage(webView.getUrl(), true);
    }

    protected void configureSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    /**
     * Each call posts another timeout after getBadNetworkAfter milliseconds. Only onPageFinished,
     * stopLoading or onDestroy cancels it.
     */
    protected void loadPage(String pageUrl, boolean refresh) {
        webView.loadUrl(pageUrl);
        // refresh only sets the swipe spinner; true keeps it visible until onPageFinished or the
        // timeout clears it.
        swipeRefresh.setRefreshing(refresh);

        handler.postDelayed(timeoutTask, configurationProvider.get().getBadNetworkAfter());
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClientImpl();
    }

    protected WebChromeClient createChromeClient() {
        return new WebChromeClient();
    }

    protected void setTitleRes(int titleRes) {
        titleView.setText(titleRes);
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    private void onRefreshRequested() {
        onContentReset();
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before onCreate has assigned webView; otherwise Back
        // steps through the web view's history before leaving the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void stopLoading() {
        // The timeout is cancelled first so that stopping the load is not later reported as a
        // network error.
        handler.removeCallbacks(timeoutTask);
        swipeRefresh.setRefreshing(false);
        webView.stopLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Every item counts as handled, including Home, which also finishes the activity.
        return true;
    }

    public class WebViewClientImpl extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            // Show loading indicator
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            super.onRenderProcessGone(view, detail);
            // Returning true tells the system the render process crash was handled, so the app
            // process is not killed along with it.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if (webView.getVisibility() != View.VISIBLE) {
                WebActivity.this.webView.setVisibility(View.VISIBLE);
            }

            // Disable the callback
            handler.removeCallbacks(timeoutTask);

            // Hide progress views
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

            // This four-argument callback gets only an error code and description, so the
            // throwable passed on is null and the error is shown against swipeRefresh.
            handleLoadError(null, networkUtils, swipeRefresh);
        }
    }

    // Reports a load error when the page has not finished loading in time
    private class RetryTimeoutTask implements Runnable {
        @Override
        public void run() {
            // Reports the error against swipeRefresh, then turns the spinner off, because no page
            // finish arrived to do so.
            handleLoadError(null, networkUtils, swipeRefresh);
            swipeRefresh.setRefreshing(false);
        }
    }
}
