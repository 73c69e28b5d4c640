/*
 * Section WebView that covers its own loading with a placeholder and reports pages whose body
 * never reported as parsed. showLoadingIndicator borrows a preloaded WebView from the placeholder
 * cache for placeholderKey and shows it 70 ms after it loads, or shows a loading icon when none is
 * available. A pending callback then schedules hidePlaceholder 30 ms later, which returns the
 * borrowed view to the cache and cancels remaining timers. The page sends "body:parsed" through
 * the JavaScript bridge; reportParsingErrorIfNeeded acts when a load finished without it.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.api.PlaceholderWebViewCache;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.JsInterfaceMessage;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class SectionWebView extends ISWebView {

    /**
     * Selects which preloaded view to borrow; "stock-data" disables borrowing and is treated as
     * low-end.
     */
    String placeholderKey;
    /**
     * Borrowed from apiService; hidePlaceholder removes it from the layout and returns it, so it
     * is held at most until then.
     */
    private PlaceholderWebViewCache.PreloadedWebView pendingContent;

    /**
     * Timers for showing and hiding the placeholder; hidePlaceholder clears it, which cancels any
     * that have not fired.
     */
    final rx.subscriptions.CompositeSubscription subscriptions2 = new rx.subscriptions.CompositeSubscription();
    private boolean bodyParsed = false;
    private boolean paused = false;

    public SectionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private boolean isStockData() {
        return "stock-data".equals(placeholderKey);
    }

    private void init() {
        setJavascriptEventListener(this::onJavascriptMessage);
    }

    private void onJavascriptMessage(JsInterfaceMessage message) {
        if ("body:parsed".equals(message.getAction())) {
            bodyParsed = true;
        }
    }

    @Override
    protected boolean isLowEndDevice() {
        return deviceInfo2.isLowEndDevice() || isStockData();
    }

    public void reportParsingErrorIfNeeded() {
        // Acts only after a finished load with no body:parsed message, and not while paused.
        if (loaded && !bodyParsed && !paused) {
            // Either show an error to the user, or reload the page.
            if (isCurrentPage()) {
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).showParsingError();
                }
            } else {
                reload();
            }
            // Report the error to analytics
            analytics.trackAction("Error", "HTML parsing error", null);
        }
    }

    public void setPlaceholderKey(String key) {
        placeholderKey = key;
    }

    private void onDelayElapsed(Long time) {
        hidePlaceholder();
    }

    private void showPlaceholderContent(Long time) {
        if (loadingLayout != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Runs 70 ms after the borrowed view reports it has loaded; it replaces the loading
            // icon inside loadingLayout.
            loadingLayout.addView(pendingContent, params);
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(GONE);
        }
    }

    /**
     * Hides the placeholder 30 ms after the pending callback runs, on the main thread.
     */
    private void scheduleDelayedShow() {
        Subscription subscription = Observable.timer(30, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onDelayElapsed, Throwable::printStackTrace);
        subscriptions2.add(subscription);
    }

    private void hidePlaceholder() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }
        // The borrowed view is returned under the same key it was taken with.
        if (pendingContent != null) {
            // pendingContent is only set when loadingLayout was non-null, so the container
            // exists here.
            loadingLayout.removeView(pendingContent);
            apiService.returnWebView(placeholderKey, pendingContent);
            pendingContent = null;
        }
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
        subscriptions2.clear();
    }

    @Override
    public void load(Cacheable section, Cacheable.LoadPriority priority, boolean viewAttached, boolean loadNetworkContent) {
        // Reset before each load so a parsed message from the previous page cannot hide a failure
        // on this one.
        bodyParsed = false;
        super.load(section, priority, viewAttached, loadNetworkContent);
    }

    @Override
    public void showLoadingIndicator() {
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setVisibility(VISIBLE);
        loadingIcon.setVisibility(GONE);

        // Stock data never uses a preloaded view and always falls back to the animated icon.
        pendingContent = isStockData() ? null :
                apiService.takeWebView(placeholderKey, getContext());

        if (pendingContent != null) {
            Subscription subscription = pendingContent.getLoaded()
                    .subscribeOn(Schedulers.io())
                    .flatMap((view) -> Observable.timer(70, TimeUnit.MILLISECONDS))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::showPlaceholderContent, Throwable::printStackTrace);
            subscriptions2.add(subscription);
        } else {
            loadingIcon.setVisibility(VISIBLE);
            shareHelper.showLoadingPlaceholder(getContext(), loadingIcon);
        }

        // Hiding is queued through the view's pending callbacks rather than done here.
        addPendingCallback(this::scheduleDelayedShow);
    }

    @Override
    public void onPause() {
        // Low-end devices give back the borrowed view on pause instead of keeping it.
        if (isLowEndDevice()) {
            hidePlaceholder();
        }
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
}
