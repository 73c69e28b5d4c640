/*
 * Shows the feedback web form and passes app and device details into it. The form URL comes from
 * the link handler. A pending callback is registered on the web view before loading; it calls
 * populateAppInfo, which sends the details as JSON to the page's route function.
 */
package fi.lanvivia.activities;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import javax.inject.Inject;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.utils.LinkHandler;

public class FeedbackActivity extends BaseActivity {

    @Inject LinkHandler urlConfig;

    private ISWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanviViaApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_feedback);

        setupSwipeBackPager();
        setupToolbar();

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(lifecycleTracker.getBoldTypeface());
        toolbarTitle.setText(getString(R.string.feedback_title).toUpperCase());

        webView = (ISWebView) findViewById(R.id.webview);
        webView.addPendingCallback(this::populateAppInfo);
        webView.loadUrl(urlConfig.getFeedbackFormUrl());
    }

    private void populateAppInfo() {
	    // Gson serialises the object into the keys appName, deviceName and androidVersion;
	    // deviceName is the manufacturer and model joined by a space. The JSON goes in as the
	    // second argument of the page's populate route, and the script's result is ignored.
	    FeedbackAppInfo appInfo = new FeedbackAppInfo();
        String appName = getString(R.string.app_name);
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        appInfo.appName = appName;
        appInfo.deviceName = deviceName;
        appInfo.androidVersion = androidVersion;
	    webView.evaluateJavascript("window.mal.route('populate-feedback-app-information'," + new Gson().toJson(appInfo) + ");", null);
    }

    public static class FeedbackAppInfo {
        String appName;
        String deviceName;
        String androidVersion;
    }
}
