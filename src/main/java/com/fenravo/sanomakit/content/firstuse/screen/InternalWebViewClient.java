package com.fenravo.sanomakit.content.firstuse.screen;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InternalWebViewClient extends WebViewClient {

    public final SKFirstUseInternalWebView activity;

    public InternalWebViewClient(SKFirstUseInternalWebView activity) {
        this.activity = activity;
    }

    /**
     * Every link is loaded in the same WebView, so navigation stays in the internal browser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.webView.loadUrl(url);
        return true;
    }
}
