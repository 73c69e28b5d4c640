/*
 * Shows a button's page in a WebView inside the app. createIntent serializes the button to JSON
 * under "fueButtonData" with the manager's Gson, and onCreate decodes it with the same Gson to set
 * the action bar title and pick the URL, showing a blank page when there is nothing to load. Links
 * inside the page are routed through InternalWebViewClient.
 */
package com.fenravo.sanomakit.content.firstuse.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenravo.sanomakit.content.firstuse.FirstUseIdResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseLayouts;
import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.model.SKButton;
import com.fenravo.sanomakit.content.firstuse.utils.FirstUseViewUtils;

/**
 * Internal 'browser' for FUE button page redirection
 */
public class SKFirstUseInternalWebView extends AppCompatActivity {

    /**
     * Public so that InternalWebViewClient can load followed links into it.
     */
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(FirstUseLayouts.internal_webview);
        webView = (WebView) findViewById(FirstUseIdResources.webview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);

        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new InternalWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());

        Bundle extras = FirstUseViewUtils.getIntentExtras(getIntent());
        if (extras == null) {
            webView.loadUrl("about:blank");
        } else {
            String fueButtonData = extras.getString("fueButtonData");
            // Gson returns null for a null string, so a missing extra yields a null button and a
            // blank page.
            SKButton button = FirstUseManager.getInstance().getGson().fromJson(fueButtonData, SKButton.class);
            if (getSupportActionBar() != null && button != null) {
                getSupportActionBar().setTitle(button.getTitle());
            }
            String url = button != null ? button.getUrl() : "";
            if (!TextUtils.isEmpty(url) && url.startsWith("www")) {
                url = "http://" + url;
            }
            webView.loadUrl(TextUtils.isEmpty(url) ? "about:blank" : url);
        }
    }

    /**
     * The whole button is stored as JSON, so onCreate gets back the title and URL without any
     * other state.
     */
    public static Intent createIntent(Context context, SKButton button) {
        Intent intent = new Intent(context, SKFirstUseInternalWebView.class);
        intent.putExtra("fueButtonData", FirstUseManager.getInstance().getGson().toJson(button));
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The action bar's Up arrow acts as Back and closes this page, returning to the screen
        // that opened it.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
