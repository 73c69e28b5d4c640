/*
 * Handles page navigation, backend HTTP auth and loss of the WebView render process for an
 * ISWebView. On render process loss it logs context, then either finishes the task when
 * isOnBackground is set, or destroys the dead view and reloads or finishes the activity. A page's
 * cacheable id is recorded after its first recovery, so a second loss on the same page shows a
 * crash dialog instead. The recoveryHandled flag links the failure path to a 30 second timer that
 * reports success. Link taps are either loaded in place (payment and order URLs) or resolved to an
 * Intent and started.
 */
package fi.lanvivia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.activities.SearchActivity;
import fi.lanvivia.model.BackendType;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.ScreenshotCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ISWebViewClient extends WebViewClient {

    /**
     * Owning view; every callback reads its injected collaborators (preferences, analytics,
     * linkHandler, configurationProvider) through this field.
     */
    ISWebView webView;

    /**
     * Copied from webView.helper at construction, so the view's logger must be injected before
     * this client is built.
     */
    CrashlyticsHelper logger;
    private ScreenshotCapture webViewHelper;

    /**
     * Volatile because the Timer thread in scheduleRecoveryCheck reads it while
     * onRenderProcessGone sets it on the UI thread.
     */
    private volatile boolean recoveryHandled = false;
    /**
     * Static, so shared by every client instance: holds the cacheable ids of pages already
     * recovered once; ids are only added in the shown code.
     */
    private static List<Long> recoveredActivityIds = new ArrayList<>();

    public ISWebViewClient(ISWebView webView, ScreenshotCapture webViewHelper) {
        this.webView = webView;
        this.webViewHelper = webViewHelper;
        this.logger = webView.helper;
    }

    /**
     * Builds a multi-line log entry: the current page URL (or "none" without a cacheable), then
     * each cached URL of a BaseActivity context under "Other pages:".
     */
    private String buildPageContext() {
        Context context = webView.getContext();
        List<String> cachedUrls = (context instanceof BaseActivity) ?
                ((BaseActivity) context).getCachedUrls() : null;

        StringBuilder sb = new StringBuilder("Current page: " +
                (webView.cacheable != null ? webView.cacheable.getUrl() : "none"));

        if (cachedUrls != null && !cachedUrls.isEmpty()) {
            sb.append("\nOther pages:");
            for (String url : cachedUrls) {
                sb.append("\n");
                sb.append(url);
            }
        }

        return sb.toString();
    }

    /**
     * Logs the page context and device info, and reports the lost render process either as an error
     * (while on background) or as an analytics event (while on foreground).
     */
    private void handleRenderProcessGone(RenderProcessGoneDetail detail, BaseActivity activity, boolean isOnBackground) {
        // Logging failures are swallowed so that the report below still goes out.
        try {
            logger.log(buildPageContext());
            logger.log(webView.deviceInfo2.getSystemInfo());
        } catch (Exception ignored) { }

        // Below API 26 there is no detail.didCrash(), so the loss is counted as a crash; from API
        // 26 a false didCrash means the system killed the renderer, reported as "memory".
        boolean didCrash = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || detail.didCrash();
        String cause = didCrash ? "crash" : "memory";

        if (isOnBackground) {
            String message = String.format("onRenderProcessGone while on background; cause: %s; WebView provider: %s; %s",
                    cause, AppLauncher.getWebViewName(), AppLauncher.getWebViewVersion(activity));
            activity.reportError(new Throwable(message), true);
        } else {
            reportEvent("info",
                    String.format("Starting onRenderProcessGone recovery while on foreground; cause:%s", cause));
        }
    }

    /**
     * Attempts to recover from a lost render process: the activity is reloaded when it is the current
     * activity or the task root, otherwise it is finished.
     */
    private void recoverActivity(LanviViaApplication app, BaseActivity activity) {
        // Marked before anything else so a further render loss during this recovery skips the
        // reporting in handleRenderProcessGone and does not schedule a second timer.
        webView.preferences.setRecoveringFromRenderProcessGone(true);
        // Runs only once per page load: setPageLoaded(true) below makes later calls do nothing.
        if (!activity.isPageLoaded()) {
            // The session activity id is compared against hashCode, so the lifecycle helper must
            // store activity hash codes for this match to work.
            boolean currentActivity = activity.hashCode() == app.getLifecycleHelper().getSessionActivityId();
            String label = activity.getClass().getSimpleName();
            if (currentActivity || activity.isTaskRoot()) {
                if (activity.resetPagerAdapter()) {
                    reportEvent("debug",
                            String.format("Recovering from render process gone: activity reloaded (%s)", label));
                } else {
                    reportEvent("info",
                            String.format("Recovering from render process gone failed; missing ViewPager (%s; taskRoot: %s; current: %s)",
                                    label, activity.isTaskRoot(), currentActivity));
                    // Returns without setPageLoaded or recording the id, so a later render loss on
                    // this activity tries the reload again.
                    activity.showCrashDialog(R.string.crash_error_message);
                    return;
                }
            } else {
                activity.finish();
                reportEvent("debug", String.format("Recovering from render process gone: activity finished (%s)", label));
            }
            activity.setPageLoaded(true);

            if (webView.getCacheable() != null) {
                // Recorded so the next render loss for this page goes to the failure branch in
                // onRenderProcessGone.
                recoveredActivityIds.add(webView.getCacheable().getId());
            }
        }
    }

    /**
     * Reports the recovery as succeeded if it has not been marked as failed within 30 seconds.
     */
    private void scheduleRecoveryCheck() {
        // Each call starts a new Timer thread; after 30000 ms it reports success unless a second
        // loss on the same page set recoveryHandled in the meantime.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (!recoveryHandled) {
                    reportEvent("info", "Recovering from render process gone succeeded.");
                }
            }
        }, 30000);
    }

    private void reportEvent(String category, String label) {
        webView.analytics.trackAction("application", category, label);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clears the flag that shouldOverrideUrlLoading sets when it hands a link to another
        // screen.
        webView.pendingFlag = false;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        BackendType backend = webView.preferences.getBackendType();
        String baseUrl = webView.configurationProvider.get().getBaseUrl();

        // Backend credentials are sent only when the requested host is the host of the configured
        // base URL.
        String baseHost = Uri.parse(baseUrl).getHost();
        if (baseHost != null && baseHost.equalsIgnoreCase(host)) {
            handler.proceed(backend.getBackendUsername(), backend.getBackendPassword());
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Both branches below return true, which tells the WebView the app has dealt with the loss
        // instead of letting the process be terminated.
        super.onRenderProcessGone(view, detail);

        logger.log("onRenderProcessGone");

        LanviViaApplication app = (LanviViaApplication) view.getContext()
                .getApplicationContext();
        // Precondition: the view's context must be a BaseActivity, since it is cast without a
        // check.
        BaseActivity activity = (BaseActivity) view.getContext();
        boolean recovering = webView.preferences.isRecoveringFromRenderProcessGone();
        // The background state is taken to be whatever hasLifecycleHelper reports.
        boolean isOnBackground = app.hasLifecycleHelper();

        if (!recovering) {
            handleRenderProcessGone(detail, activity, isOnBackground);
        }

        if (isOnBackground) {
            // In the background no recovery is tried; the whole task is finished.
            activity.finishTask();
            return true;
        } else {
            // A WebView whose renderer is gone cannot be reused, so it is detached from its parent
            // and destroyed before the activity is rebuilt.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();

            // Once a failure has been handled, further losses only detach and destroy the view.
            if (!recoveryHandled) {
                if (webView.getCacheable() != null && recoveredActivityIds.contains(webView.getCacheable().getId())) {
                    // This page has already been recovered once, show the error instead.
                    recoveryHandled = true;
                    reportEvent("info", "Recovering from render process gone failed.");
                    activity.showCrashDialog(R.string.crash_error_message);
                } else { // First recovery attempt for this page
                    if (!recovering) {
                        scheduleRecoveryCheck();
                    }
                    recoverActivity(app, activity);
                }
            }
            return true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // Without a single tap every navigation is blocked by returning true, so only
        // user-initiated link loads get past this point.
        if (!((ISWebView) view).singleTap) {
            return true;
        }

        Configuration configuration = webView.configurationProvider.get();
        Context context = view.getContext();

        // The three URL patterns come from the current Configuration on each call, so
        // configuration changes apply to the next link.
        if (url.matches(configuration.getPaymentDoneUrlRegex())) {
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                activity.showPaymentDone();

                // After 10 seconds the activity finishes with result code 765, leaving the
                // payment-done screen visible until then.
                view.postDelayed(() -> {
                    activity.setResult(765);
                    activity.finish();
                }, 10000L);
            }

            // Returning false lets the WebView itself load these URLs.
            return false;
        } else if (url.matches(configuration.getOrderPageUrlRegex()) ||
                url.matches(configuration.getPaymentApiUrlRegex()) ||
                url.matches(configuration.getPaymentUrlRegex())) {
            return false;
        } else {
            super.shouldOverrideUrlLoading(view, url);

            // Set before starting another screen; onPageStarted clears it on the next load in this
            // view.
            webView.pendingFlag = true;
            Intent intent = webView.linkHandler.resolveLinkInContext(context, url, webView.cacheable);

            if (intent != null) {
                // Facebook share and login Intents are started for a result with request codes 0
                // and 100 so the activity can handle their replies.
                if (webView.linkHandler.isFacebookShareIntent(intent) && context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 0);
                } else if (webView.linkHandler.isLoginIntent(intent) && context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 100);
                } else {
                    try {
                        // This action is delivered as a broadcast instead of starting an activity.
                        if ("finish.activities.msg".equals(intent.getAction())) {
                            context.sendBroadcast(intent);
                        } else {
                            // On API 26 exactly, a screenshot of the view is taken before leaving;
                            // the context is cast to Activity for this.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                                webViewHelper.captureScreen((Activity) context, view);
                            }
                            intent.putExtra("opened_from_search", context instanceof SearchActivity);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }

                // A click is tracked only when the link resolved to an Intent.
                webView.analytics.trackAction("gesture", "click", null);
            } else {
                Toast.makeText(context, context.getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
            }

            // Every link that reaches this branch is consumed, so the WebView never loads it
            // itself.
            return true;
        }
    }
}
