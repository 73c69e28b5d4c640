package com.fenravo.sanomakit.content.firstuse.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InternalWebViewClient extends WebViewClient {

    public final SKFirstUseInternalWebView activity;

    public InternalWebViewClient(SKFirstUseInternalWebView activity) {
        this.activity = activity;
    }

    /**
     * Web links are loaded in the same WebView, so navigation stays in the internal browser.
     * Other schemes (mail, phone, store and so on) are handed to the system.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can open this link.
            }
            return true;
        }
        activity.webView.loadUrl(url);
        return true;
    }
}
