/*
 * Searches the site in a web view. The SearchView query is URL-encoded onto the configured base
 * url plus "v1/search?query=" and loaded, and each search is logged as a search event. An incoming
 * queryUrl extra is decoded back into query text and submitted the same way; without one, the
 * keyboard is shown. The web view client stops the spinner when a page finishes, blanks the page
 * and shows an error on main-frame failures, and keeps search-page links inside the view. Screen
 * appear and disappear events follow onStart and onStop.
 */
package fi.lanvivia.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKEventSearch;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCategory;
import com.fenravo.sanomakit.analytics.base.type.SKEventVisibilityType;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.analytics.events.ChartbeatUserTypedEvent;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.ui.ISWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private static final String queryUrlKey = "queryUrl";
    private static final String queryParam = "query=";
    private static final String searchPath = "v1/search?";

    private SearchView searchView;
    private ISWebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;

    javax.inject.Provider<Configuration> configurationProvider;

    /**
     * Decodes the whole url, then returns everything after the first "query=". For example,
     * ".../v1/search?query=a%20b" gives "a b". Anything after the query, such as further
     * parameters, stays in the result. Without "query=" the substring starts at index 5, since -1
     * + 6 = 5.
     */
    private CharSequence decodeQuery(String queryStr) throws UnsupportedEncodingException {
        queryStr = URLDecoder.decode(queryStr, "UTF-8");
        int start = queryStr.indexOf(queryParam) + queryParam.length();
        return queryStr.substring(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanviViaApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_search);

        initSearchView();

        webView = (ISWebView)findViewById(R.id.webview);
        webView.setWebViewClient(new SearchWebViewClient(webView));

        loadingView = findViewById(R.id.retryLayout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is off; the layout serves only as a loading spinner.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));

        loadingView = findViewById(R.id.retryLayout);

        initToolbarTitle();

        String initialQuery = getIntent().getStringExtra(queryUrlKey);

        // The initial query is applied after the web view and spinner exist, because submitting it
        // loads the page and shows the spinner.
        if (initialQuery != null) {
            applyInitialQuery(initialQuery);
        } else {
            // Without an initial query, the keyboard is shown straight away.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackScreenAppear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackScreenDisappear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is blanked before the web view is destroyed, at activity teardown.
        webView.loadUrl("about:blank");
        webView.destroy();
    }

    private void initSearchView() {
        searchView = (SearchView)findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search_hint));
        // Returning true when the query is empty replaces SearchView's default close, so closing
        // an empty search does nothing.
        searchView.setOnCloseListener(this::isQueryEmpty);
    }

    private boolean isQueryEmpty() {
        return TextUtils.isEmpty(searchView.getQuery());
    }

    //The initial url contains the full search url with a query param filled in.
    //Extract the query param and set that to the searchview, which also
    //submits the initial search.
    private void applyInitialQuery(String urlStr) {
        try {
            // Submitting through setQuery calls onQueryTextSubmit, which runs performSearch.
            searchView.setQuery(decodeQuery(urlStr), true);
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 decoding is unsupported, the raw url is loaded as given.
            webView.loadUrl(urlStr);
        }
    }

    /**
     * When offline, the spinner stops and an offline error shows on the coordinator, with no load
     * and no event. Example: the query "a&b" with base B loads B + "v1/search?query=a%26b".
     */
    private void performSearch() {
        if (networkUtils.isNetworkConnected()) {
            setRefreshing(true);
            String baseUrl = configurationProvider.get().getBaseUrl();
            String url = baseUrl + searchPath + queryParam;
            String query = searchView.getQuery().toString();
            String targetUrl = url + Uri.encode(query);

            webView.loadUrl(targetUrl);

            SKEventSearch event = new SKEventSearch();
            // The event keyword is the raw query text, not the encoded one.
            event.setKeyword(query);
            analytics.trackEvent(event);
        } else {
            setRefreshing(false);
            showOfflineErrorOn(findViewById(R.id.coordinator));
        }
    }

    private void trackScreenAppear() {
        SKAnalyticsEvent event = new SKScreenViewCategory();
        event.setVisibilityType(SKEventVisibilityType.APPEAR);
        event.setTitle("haku");
        event.setCategories("haku");
        analytics.trackEvent(event);
    }

    private void trackScreenDisappear() {
        SKAnalyticsEvent event = new SKScreenViewCategory();
        event.setVisibilityType(SKEventVisibilityType.DISAPPEAR);
        event.setTitle("haku");
        event.setCategories("haku");
        analytics.trackEvent(event);
    }

    private void setRefreshing(boolean b) {
        swipeRefreshLayout.setRefreshing(b);
    }

    private void initToolbarTitle() {
        titleText = (TextView)setupToolbar().findViewById(R.id.toolbar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.search_navigation_title).toUpperCase(Locale.getDefault()));
        titleText.setTypeface(lifecycleTracker.getBoldTypeface());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        performSearch();
        // Returning false lets SearchView also run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change logs a typed event. The return is true only when the text is empty.
        analytics.trackEvent(new ChartbeatUserTypedEvent());

        return newText.isEmpty();
    }

    @Override
    protected void onContentReset() {
        setRefreshing(true);
        // Passing null is fine because performSearch reads the query from the SearchView itself.
        onQueryTextSubmit(null);
    }

    /**
     * Builds a SearchActivity intent whose only extra is the optional queryUrl.
     */
    public static class IntentBuilder {

        private final Bundle extras = new Bundle();

        public Intent build(Context context)
        {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtras(extras);

            return intent;
        }

        public IntentBuilder withQueryUrl(String queryUrl) {
            extras.putString(queryUrlKey, queryUrl);
            return this;
        }
    }

    private class SearchWebViewClient extends ISWebViewClient {

        SearchWebViewClient(ISWebView webView) {
            super(webView, SearchActivity.this.remoteConfig);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner stops on any page finish.
            setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors on subresources are ignored. Only a main-frame failure blanks the page and
            // shows the error.
            if (request.isForMainFrame()) {
                SearchActivity.this.webView.loadUrl("about:blank");
                handleLoadError(null, networkUtils, findViewById(R.id.coordinator));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Search-page urls load inside the view with the spinner on. Other urls go to
            // ISWebViewClient.
            if (url.contains(searchPath)) {
                setRefreshing(true);
                return false;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
