package fi.lanvivia.ui;

import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fi.lanvivia.model.BackendType;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

/**
 * WebViewClient answering HTTP authentication requests from the backend host.
 */
public class AuthWebViewClient extends WebViewClient {

    private final PreferenceManager preferenceManager;
    private final Provider<Configuration> configurationProvider;

    public AuthWebViewClient(PreferenceManager preferenceManager, Provider<Configuration> configurationProvider) {
        this.preferenceManager = preferenceManager;
        this.configurationProvider = configurationProvider;
    }

    /**
     * Supplies backend credentials only when the requesting host equals the host of the configured API
     * base URL. Any other host gets the default WebViewClient handling.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        BackendType backendType = preferenceManager.getBackendType();
        String apiBaseUrl = configurationProvider.get().getBaseUrl();
        // Exact host match against the host part of the base URL.
        if (host != null && host.equalsIgnoreCase(Uri.parse(apiBaseUrl).getHost())) {
            handler.proceed(backendType.getBackendUsername(), backendType.getBackendPassword());
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    // Report the renderer crash as handled so the app itself is not killed.
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        super.onRenderProcessGone(view, detail);
        return true;
    }
}
