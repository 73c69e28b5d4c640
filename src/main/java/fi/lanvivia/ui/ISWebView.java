/*
 * A WebView for one Page or Article: it fetches the item's HTML through the page or article
 * repository, shows it with loadDataWithBaseURL and talks to the page's script through
 * window.mal.route calls and a JavaScript bridge. A load flows from load to fetchCacheable, then
 * to onLoadSuccess or onLoadError, and on to onCacheableLoaded, loadContent and loadHtml. A failed
 * or empty fetch falls back to cached HTML and waits for the network to come back before
 * reloading. Callbacks registered while loading run once, when the page reports body:loaded, when
 * the web view client reports the page finished, or when the cache fallback completes. Pause and
 * resume stop video, unload pages on low-end devices and trigger forced reloads or cache-key
 * checks.
 */
package fi.lanvivia.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.instantapps.InstantApps;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.fenravo.sanomakit.utility.location.SKLocationCollector;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.activities.LanviViaActivity;
import fi.lanvivia.ads.AdManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.api.CacheableLoader;
import fi.lanvivia.api.MALClient;
import fi.lanvivia.api.MALConnectionType;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.PlaceholderWebViewCache;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.JsInterfaceMessage;
import fi.lanvivia.model.Page;
import fi.lanvivia.model.SwipeContext;
import fi.lanvivia.model.apiresponses.CacheKeyResponse;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.AppStoreHelper;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FirebaseHelper;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.LongListHolder;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.ScreenshotCapture;
import fi.lanvivia.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public class ISWebView extends SwipeableWebView {
    /**
     * Cleared at the start of each load(); onPause and refreshCacheKey read it to decide whether
     * there is loaded content to pause or check for a newer cache key.
     */
    boolean loaded;

    private static final String TAG = ISWebView.class.getSimpleName();

    /**
     * Registered as "AndroidWebInterface", so the page's script posts JSON messages here; the
     * bridge is called off the UI thread, which is why view work below is posted to the main
     * thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void postMessage(String body) {
            // Each body is a JSON object whose action selects one branch below.
            JsInterfaceMessage message = gson.fromJson(body, JsInterfaceMessage.class);

            // A swipe context only stores the list of ids and returns early, so it is never
            // forwarded to javascriptEventListener.
            if ("swipe-context".equals(message.getAction()) && message.getParametersSize() > 0) {
                // Gson turns an untyped JSON object into a LinkedTreeMap, which is what this check
                // detects.
                if(message.getParameterObject(0) instanceof LinkedTreeMap) {
                    // The parameter may arrive as an object holding the id list instead of the parsed swipe context.
                    ArrayList list = (ArrayList) ((LinkedTreeMap) message.getParameterObject(0)).get("ids");
                    swipeContextHandler.setLongs(list);
                }
                else {
                    // The whole body is parsed a second time as a SwipeContext to get its
                    // parameters as a typed id list.
                    SwipeContext swipeContext = gson.fromJson(body, SwipeContext.class);
                    swipeContextHandler.setLongs(swipeContext.getParameters());
                }
                return;
            }

            if ("body:loaded".equals(message.getAction())) {
                // onBodyLoaded touches settings, the parent layout and the WebView, so it is moved
                // onto the main thread.
                AndroidSchedulers.mainThread().createWorker().schedule(this::onBodyLoaded);
            } else if ("tab:open".equals(message.getAction()) || "recipe:search".equals(message.getAction())) {
                // Opens parameter 0 in this same view and counts it as a gesture click;
                // loadUrlFromMessage filters the scheme.
                post(() -> loadUrlFromMessage(message));
                analytics.trackAction("gesture", "click", null);
            } else if ("video:play".equals(message.getAction())) {
                // Setting videoStarted makes onPause start the stop-video requests and keeps
                // applyFontClass from resuming the view.
                videoStarted = true;
                analytics.trackAction("Videos", "Start", message.getParameter(0));
            } else if ("video:resume".equals(message.getAction())) {
                // videoPlaying is only true while the view is paused, so a page trying to resume
                // playback in the background is told to stop again.
                if (videoPlaying) {
                    post(() -> evaluateJavascript("window.mal.route('stop-video')", null));
                }
            } else if ("images:load".equals(message.getAction())) {
                post(() -> enableImages());
            } else if ("gtm:send".equals(message.getAction())) {
                reportGtmEvent(message);
            } else if ("enable-swiping".equals(message.getAction())) {
                // Lets the page turn the activity's swipe-back gesture on or off, for example
                // while the user drags inside a carousel.
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).setSwipeBackEnabled(true);
                }
            } else if ("disable-swiping".equals(message.getAction())) {
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).setSwipeBackEnabled(false);
                }
            } else if ("install-app".equals(message.getAction())) {
                // The shared URL is the article's share URL; any other cacheable is cast to Page
                // and the URL is the site URL followed by its key.
                String url = cacheable instanceof Article
                        ? ((Article) cacheable).getShareUrl()
                        : getContext().getString(R.string.site_url) + ((Page) cacheable).getKey();
                shareHelper.launchInstantApp((Activity) getContext(),
                        url,
                        getContext().getString(R.string.install_prompt_source_share_buttons));
            } else if (javascriptEventListener != null) {
                javascriptEventListener.onMessage(message);
            }
        }

        /**
         * Order matters: the font class is set first, then the swipe-refresh spinner stops, ad
         * data is sent, and finally the pending callbacks (such as hiding the loading indicator)
         * run.
         */
        private void onBodyLoaded() {
            applyFontFromPreferences();
            stopSwipeRefresh();
            injectAdData();
            runPendingCallbacks();
        }

        /**
         * Only http and https URLs are loaded, in any letter case; a null parameter or any other
         * scheme is ignored.
         */
        private void loadUrlFromMessage(JsInterfaceMessage message) {
            String url = message.getParameter(0);

            if (url == null) {
                return;
            }

            String scheme = Uri.parse(url).getScheme();

            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                loadUrl(url);
            }
        }

        /**
         * Parameters 0, 1 and 2 become category, action and label, and any missing one stays null;
         * with parameters ["Video", "Play"] this tracks ("Video", "Play", null), and with none
         * nothing is tracked.
         */
        private void reportGtmEvent(JsInterfaceMessage message) {
            String label = null;

            int parameterSize = message.getParametersSize();

            if (parameterSize > 0) {
                String category = message.getParameter(0);
                String action = null;

                if (parameterSize > 1) {
                    action = message.getParameter(1);
                }

                if (parameterSize > 2) {
                    label = message.getParameter(2);
                }

                analytics.trackAction(category, action, label);
            }
        }

        /**
         * Cast assumes the host is a BaseActivity; marks images as enabled by hand in networkUtils
         * and tells the page so it can load them.
         */
        private void enableImages() {
            ((BaseActivity) getContext()).hideSnackbar();
            getSettings().setBlockNetworkImage(false);
            networkUtils.setManualLimitImages(true);
            evaluateJavascript("window.mal.route('images-enabled')", null);
        }
    }

    /**
     * Passes the context as the fullscreen listener only when it implements
     * FullscreenVideoListener, otherwise null.
     */
    private class VideoChromeClient extends FullscreenWebChromeClient {
        VideoChromeClient(Context context) {
            super(context, context instanceof FullscreenVideoListener ? (FullscreenVideoListener) context : null);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster or progress-view request means the page has a video, which makes onPause
            // pause the view even before the content counts as loaded.
            videoPosterShown = true;
            return super.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            videoPosterShown = true;
            return super.getVideoLoadingProgressView();
        }
    }

    /** Notified whether the view is scrolled less than half the screen height from the top. */
    public interface OnScrollChangedCallback {
        void onNearTopChanged(boolean nearTop);
    }

    /** Callback run once the current load has completed. */
    public interface CancelableCallback {
        /**
         * runPendingCallbacks calls this once for each registered callback and then drops it from
         * the set.
         */
        void cancel();
    }

    /**
     * Static and holding only a weak reference, so the gesture detector does not keep the view
     * alive; the try blocks absorb the exception thrown when that reference has been cleared.
     */
    private static class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private WeakReference<ISWebView> viewRef;

        TapGestureListener(ISWebView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            try {
                viewRef.get().singleTap = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            try {
                ISWebView view = viewRef.get();
                // A tap counts as single only when the move count stays below touchSlop; with a
                // slop of 13, 4 move events still give a tap while 20 do not.
                view.singleTap = view.touchMoveCount < view.touchSlop;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }
    }

    ImageView loadingIcon;

    /**
     * The Page or Article shown here; reload, loadCacheableById and onCacheableLoaded dereference
     * it, so it must be set before they run.
     */
    Cacheable cacheable;
    boolean pendingFlag;

    @Inject
    PreferenceManager preferences;

    @Inject
    PageRepository pageLoader;

    @Inject
    ArticleRepository articleLoader;

    @Inject
    AnalyticsManager analytics;

    @Inject
    MALClient cacheKeyApi;

    @Inject
    LongListHolder swipeContextHandler;

    @Inject
    AdManager adManager;

    /**
     * The configuration is read through the provider at each use instead of being stored once.
     */
    @Inject
    javax.inject.Provider<Configuration> configurationProvider;

    @Inject
    PlaceholderWebViewCache apiService;

    @Inject
    FontManager fontSettings;

    @Inject
    LinkHandler linkHandler;

    @Inject
    FirebaseHelper firebaseHelper;

    @Inject
    DeviceInfo deviceInfo2;

    @Inject
    NetworkUtils networkUtils;

    @Inject
    CacheableLoader contentLoader;

    @Inject
    UiUtils shareHelper;

    @Inject
    ScreenshotCapture urlInterceptor;

    @Inject
    CrashlyticsHelper helper;

    /**
     * Last value from the limit-image stream.
     */
    boolean imagesBlocked = false;

    /**
     * Receives the bridge actions that the JsBridge does not handle itself.
     */
    private JsMessageListener javascriptEventListener;
    private Gson gson = new Gson();
    /**
     * Owns the view's long-lived Rx subscriptions; release() unsubscribes them all, and once that
     * has happened RxJava unsubscribes anything added later straight away.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Number of ACTION_MOVE events since the last ACTION_DOWN.
     */
    private int touchMoveCount;
    /**
     * Threshold counted in move events, not pixels.
     */
    private int touchSlop;

    private OnScrollChangedCallback scrollCallback;
    private View retryLayout;
    protected ViewGroup loadingLayout;

    /**
     * The longer side of the device is used, so the value does not change with orientation.
     */
    private int screenHeight;
    private GestureDetector gestureDetector;

    /**
     * Last font class sent to the page, compared so an unchanged class is not sent again.
     */
    private String fontClass;
    /**
     * Once images have been unblocked this becomes true, and later blocking signals no longer
     * block images.
     */
    boolean adsShown = false;

    /**
     * Network-availability subscription created after falling back to cached HTML; a reconnect
     * then triggers reload().
     */
    private Subscription reloadSubscription;
    /**
     * Zero means no load time is recorded, which turns off both the cache-key check and the forced
     * reload in onResume.
     */
    long lastLoadTime;
    /**
     * Set by forceReload; reload() then shows no loading indicator, and loadHtml shows the offline
     * error even while a refresh is pending.
     */
    boolean reloadRequested;

    boolean loadFailureReported;
    private boolean videoPosterShown = false;

    /**
     * Carries the tick count of the stop-video loop; it is serialized so onNext may come from
     * different threads.
     */
    private final Subject<Integer, Integer> stopVideoSubject = new SerializedSubject<>(PublishSubject.create());
    /**
     * True from the first pause of a video page until onResume, and the stop-video loop runs only
     * while it is set.
     */
    private boolean videoPlaying = false;

    /**
     * The activity's state stream; a page that is not current waits here for a true value before
     * loading its HTML.
     */
    Subject<Boolean, Boolean> readySubject;
    boolean singleTap = false;
    private boolean videoStarted = false;
    /**
     * Set at the end of onResume and cleared in onPause; on low-end devices load() only fetches
     * while resumed or current.
     */
    private boolean resumed = false;
    /**
     * True once a fetch has started; onPause on low-end devices clears it so the next onResume
     * loads the page again.
     */
    private boolean pendingLoad = false;
    private Subscription loadSubscription = null;
    /**
     * A set, so adding the same instance twice keeps one entry; each entry runs once.
     */
    private final Set<CancelableCallback> pendingCallbacks = new HashSet<>();
    private Subscription imageBlockSubscription;
    private Subscription stopVideoSubscription;

    public ISWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ISWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        // Handled on the main thread because the handler changes WebSettings and evaluates script.
        imageBlockSubscription = networkUtils.getLimitImageLoading().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onImageBlockChanged, Throwable::printStackTrace);
        subscriptions.add(imageBlockSubscription);

        // Repeats the stop-video request once per second while the view is paused.
        stopVideoSubscription = stopVideoSubject.delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(this::onVideoTick, Throwable::printStackTrace);
        subscriptions.add(stopVideoSubscription);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing a subscription from a CompositeSubscription also unsubscribes it, so
        // reattaching creates fresh ones instead of doubling them; the other subscriptions stay
        // until release().
        if (imageBlockSubscription != null) {
            subscriptions.remove(imageBlockSubscription);
            imageBlockSubscription = null;
        }

        if (stopVideoSubscription != null) {
            subscriptions.remove(stopVideoSubscription);
            stopVideoSubscription = null;
        }
    }

    /**
     * Blocking only applies while ads have not been shown; for the sequence false then true,
     * images end up unblocked because the false value set adsShown.
     */
    private void onImageBlockChanged(Boolean imageBlock) {
        imagesBlocked = imageBlock;

        if (imageBlock) {
            if (!adsShown) {
                getSettings().setBlockNetworkImage(true);
                evaluateJavascript("window.mal.route('images-disabled')", null);
            }
        } else {
            evaluateJavascript("window.mal.route('show-ads')", null);
            getSettings().setBlockNetworkImage(false);
            adsShown = true;
        }
    }

    /**
     * onPause sends tick 0; each tick arrives one second later and, while videoPlaying holds and
     * the tick is below 5, sends stop-video and schedules the next, so at most five requests go
     * out at one to five seconds after the pause.
     */
    private void onVideoTick(Integer tick) {
        if (videoPlaying && tick < 5) {
            evaluateJavascript("window.mal.route('stop-video')", null);
            stopVideoSubject.onNext(tick + 1);
        }
    }

    private void measureContentWidth() {
        // The width is evaluated in the page but the callback is null, so the result is not read.
        evaluateJavascript("$(document.body).width()", null);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // init turns haptic feedback off for the view, so it is switched on only long enough for
        // the long-press buzz of the context menu.
        setHapticFeedbackEnabled(true);

        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        setHapticFeedbackEnabled(false);

        super.onCreateContextMenu(menu);
    }

    @Override
    public void onPause() {
        // Cleared first so every path below leaves the view marked as not resumed.
        resumed = false;

        // Low-end devices drop the page entirely while paused.
        if (isLowEndDevice()) {
            // superOnPause pauses the WebView directly, and disabling JavaScript while loading
            // about:blank stops the page; clearing pendingLoad makes the next onResume fetch the
            // cacheable again.
            superOnPause();
            stopLoading();
            getSettings().setJavaScriptEnabled(false);
            loadUrl("about:blank");
            pendingLoad = false;
            return;
        }

        // Pause the view and start asking the page to stop video playback.
        if (videoPosterShown || videoStarted || loaded) {
            // Pages without loaded content or video are not paused here.
            super.onPause();

            // The guard keeps a second pause from starting a second tick loop while one is
            // running.
            if (!videoPlaying) {
                videoPlaying = true;
                stopVideoSubject.onNext(0);
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();

        // Clearing this ends any running stop-video loop at its next tick.
        videoPlaying = false;

        // Force a reload when the content has been shown for longer than the configured time.
        if (shouldForceReload()) {
            // reload() clears the cache key and fetches with force refresh; for example, with a
            // force-reload time of 600 seconds, resuming 11 minutes after the last load takes this
            // path.
            loadUrl("about:blank");
            reload();

            if (getContext() instanceof BaseActivity) {
                ((BaseActivity) getContext()).showBottomNavigation();
            }

            return;
        }

        // Don't reload anything if the retry layout is shown, but make sure the error is shown.
        if (isCurrentPage() && retryLayout != null && retryLayout.getVisibility() == View.VISIBLE) {
            // The cast assumes a BaseActivity host; the error is shown only if no snackbar is
            // already visible.
            if (!((BaseActivity) getContext()).isSnackbarShown()) {
                ((BaseActivity) getContext()).showLoadingError();
            }

            return;
        }

        if (shouldRefreshCache()) {
            // This only checks for a newer cache key; a changed key brings up the new-content
            // snackbar but does not reload.
            refreshCacheKey();
        }

        resumed = true;

        // onPause blanked the page and disabled JavaScript on low-end devices, so both are
        // restored here unless a load is already running.
        if (isLowEndDevice() && !pendingLoad) {
            getSettings().setJavaScriptEnabled(true);
            load(cacheable, Cacheable.LoadPriority.HIGH, false, true);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollCallback == null) {
            return;
        }

        // With screenHeight 1920, a scroll of 960 or less reports near top and 961 reports not
        // near top; the callback fires on every scroll change, not only when the state flips.
        if (t > screenHeight / 2) {
            scrollCallback.onNearTopChanged(false);
        } else {
            scrollCallback.onNearTopChanged(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Count move events of the gesture so that we can distinguish between taps and drags.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMoveCount = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                touchMoveCount++;
                break;
        }

        // The detector sees every event before the WebView's own handling, so singleTap reflects
        // the gesture in progress.
        gestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    private void init(Context context, AttributeSet attrs) {
        // WebViews don't work in the Android Design view.
        if (isInEditMode()) {
            return;
        }

        // Every @Inject field is null before this line, so nothing above it may use them.
        LanviViaApplication.getComponent(context).inject(this);

        // Minimum is set to filter out all but valid touch events.
        touchSlop = Math.max(10, 25600 / deviceInfo2.getLongerSide(context));

        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(preferences.isJavascriptEnabled());
        settings.setDomStorageEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Appends the app's user-agent suffix to the WebView default; injectAdData later sends
        // this combined string to the page.
        settings.setUserAgentString(String.format(
                "%s %s",
                settings.getUserAgentString(),
                context.getString(R.string.webview_ua_suffix, "5.14.4")));

        setWebViewClient(new PageLoadWebViewClient(this, urlInterceptor));
        setWebChromeClient(new VideoChromeClient(context));
        // The name here is the object the page's script uses to post messages to JsBridge.
        addJavascriptInterface(new JsBridge(), "AndroidWebInterface");
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // From API 26 the renderer is kept at important priority, a priority that is waived while
        // the view is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
        }

        setFocusableInTouchMode(true);

        setupRetryLayout(context);
        setupLoadingIndicator(context);

        subscriptions.add(fontSettings.getEvents().subscribe(this::onFontSettingsChanged, Throwable::printStackTrace));

        // Without a BaseActivity host readySubject stays null and loadContent loads HTML
        // immediately.
        if (context instanceof BaseActivity) {
            readySubject = ((BaseActivity) context).getStateSubject();
        }

        // Checked only once at creation: starting offline makes the WebView prefer its cache for
        // the rest of its life.
        if (!networkUtils.isNetworkConnected()) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        screenHeight = deviceInfo2.getLongerSide(context);
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));

        setHapticFeedbackEnabled(false);

        // Returning true consumes the long press, which suppresses the context menu after a scroll
        // or a drag longer than touchSlop.
        setOnLongClickListener(this::onLongPress);
    }

    private boolean onLongPress(View v) {
        return scrolled || touchMoveCount > touchSlop;
    }

    private void setupLoadingIndicator(Context context) {
        loadingLayout = (ViewGroup) WebView.inflate(context, R.layout.layout_loading_indicator, null);
        loadingIcon = loadingLayout.findViewById(R.id.loading_icon);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        addView(loadingLayout, params);
    }

    private void onFontSettingsChanged(FontManager.FontSizeEvent fontSizeEvent) {
        // Applied when the event is not enabled, or when its timestamp equals the cacheable's id;
        // events before a cacheable is set are ignored.
        if (cacheable != null && (!fontSizeEvent.getEnabled() || (cacheable.getId() == fontSizeEvent.getTimestamp()))) {
            applyFontClass(fontSizeEvent.getFontName());
        }
    }

    private void setupRetryLayout(Context context) {
        retryLayout = WebView.inflate(context, R.layout.layout_retry, null);

        if (retryLayout != null) {
            View text = retryLayout.findViewById(R.id.retry_layout_text);

            // Only the bottom padding changes, so the message sits above the bottom navigation.
            text.setPadding(
                    text.getPaddingLeft(),
                    text.getPaddingTop(),
                    text.getPaddingRight(),
                    getRetryLayoutBottomPadding());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            addView(retryLayout, params);
        }
    }

    /**
     * Twice the bottom navigation height inside LanviViaActivity, for example 112 px for a 56 px
     * bar, and 0 in any other host.
     */
    private int getRetryLayoutBottomPadding() {
        if (getContext() instanceof LanviViaActivity) {
            int bottomHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.bbn_bottom_navigation_height);
            return bottomHeight * 2;
        }
        return 0;
    }

    public void animateScrollToTop() {
        ValueAnimator animation = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), 0);
        // 300 ms when more than one screen height down, else 150 ms.
        animation.setDuration(getScrollY() > screenHeight ? 300 : 150);
        animation.start();
    }

    @Override
    public void reload() {
        // Drops the pending reconnect subscription so a reconnect does not start a second reload.
        if (reloadSubscription != null && !reloadSubscription.isUnsubscribed()) {
            subscriptions.remove(reloadSubscription);
            reloadSubscription = null;
        }

        hideRetryLayout();
        // Clearing the cache key and passing forceRefresh true make the repositories fetch fresh
        // content; no indicator is shown when forceReload started this.
        cacheable.setCachekey(null);
        load(cacheable, Cacheable.LoadPriority.HIGH, true, !reloadRequested);
    }

    public void addPendingCallback(ISWebView.CancelableCallback cb) {
        // Null is ignored.
        if (cb != null) {
            pendingCallbacks.add(cb);
        }
    }

    public void setCacheable(Cacheable cacheable) {
        this.cacheable = cacheable;
    }

    public void setJavascriptEventListener(JsMessageListener javascriptEventListener) {
        this.javascriptEventListener = javascriptEventListener;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public void setRetryLayoutVisible(boolean show) {
        if (retryLayout != null) {
            // Articles get their own error text; pages keep the text from the layout.
            if (cacheable instanceof Article) {
                TextView errorText = retryLayout.findViewById(R.id.retry_layout_text);
                errorText.setText(getContext().getString(R.string.article_loading_error));
            }

            retryLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the currently held id is handled: the cached HTML is read on the calling thread, handed
     * to onRefreshResult on the main thread, and a network subscription is set up to reload once
     * the connection returns; any other id returns false.
     */
    public boolean loadCacheableById(long id) {
        if (id == cacheable.getId()) {
            final String html = contentLoader.getCachedHtml(cacheable.getId(), null, true);

            AndroidSchedulers.mainThread().createWorker().schedule(() -> onRefreshResult(html));

            if (reloadSubscription != null) {
                subscriptions.remove(reloadSubscription);
            }
            reloadSubscription = networkUtils.getNetworkAvailableSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onReconnected, Throwable::printStackTrace);
            subscriptions.add(reloadSubscription);
            return true;
        }

        return false;
    }

    /**
     * Cached HTML is shown, with a loading error when online because the fetch failed anyway; with
     * no cache the retry layout appears. Pending callbacks run in both cases so the indicator goes
     * away.
     */
    private void onRefreshResult(String html) {
        if (html != null) {
            onCacheableLoaded(cacheable.getId(), html);

            if (isCurrentPage() && networkUtils.isNetworkConnected()) {
                ((BaseActivity) getContext()).showLoadingError();
            }
        } else {
            showRetryLayout();
        }

        runPendingCallbacks();
    }

    public boolean onCacheableLoaded(long id, String html) {
        // Results for another id are ignored, for example a fetch that finishes after the view has
        // switched to another cacheable.
        if (id == cacheable.getId()) {
            loadContent(html);
            return true;
        }

        return false;
    }

    private void onReconnected(Boolean flag) {
        // Only a true value counts as reconnected; false values are ignored and the subscription
        // stays.
        if (flag) {
            subscriptions.remove(reloadSubscription);
            reload();
        }
    }

    void applyFontFromPreferences() {
        applyFontClass(fontSettings.getFontSizeName(preferences.getFontSize()));
    }

    public void showAds() {
        if (isCurrentPage()) {
            // Views that are not current do not show ads.
            evaluateJavascript("window.mal.route('show-ads')", null);
        }
    }

    public void showLoadingIndicator() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(VISIBLE);
        }

        shareHelper.showLoadingPlaceholder(getContext(), loadingIcon);

        // The indicator is hidden by runPendingCallbacks when the load ends.
        addPendingCallback(this::hideLoadingIndicator);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Called by the web view client once the cacheable's own page has finished loading. */
    void onPageLoaded() {
        runPendingCallbacks();
    }

    /** Enables weather data injection to the site's JS. */
    void enableWeather() {
        try {
            // Stays an empty object when location is disabled or unknown.
            String location = "{}";

            if (preferences.isV1LocationEnabled()) {
                Location lastLocation = SKLocationCollector.getInstance().getLastLocation();

                if (lastLocation != null) {
                    // Builds a JavaScript object literal with unquoted keys, which the page
                    // receives as the second route argument.
                    location = "{latitude: "  + formatCoordinate(lastLocation.getLatitude())
                            +", longitude: " + formatCoordinate(lastLocation.getLongitude())
                            + "}";
                }
            }

            evaluateJavascript("window.mal.route('enable-weather'," + location + ")", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String formatCoordinate(double value) {
        // Any comma becomes a dot so the number is a valid JavaScript literal.
        return String.valueOf(value).replace(',','.');
    }

    public void release() {
        // Stops every subscription in the set; setting the chrome client to null stops further
        // video callbacks.
        subscriptions.unsubscribe();

        setWebChromeClient(null);

        if (loadingLayout != null) {
            removeView(loadingLayout);
            loadingLayout.removeAllViews();
            loadingLayout = null;
        }

        setJavascriptEventListener(null);
    }

    protected boolean isLowEndDevice() {
        return deviceInfo2.getFlag();
    }

    void stopSwipeRefresh() {
        ViewParent parent = getParent();
        if (parent instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) parent).setRefreshing(false);
        }
    }

    /**
     * Ad data is sent only when online, not in data-saver mode and not on a slow connection; the
     * evaluate callback then calls showAds.
     */
    void injectAdData() {
        if (!networkUtils.isNetworkConnected()
                || networkUtils.getConnectionLimit() == NetworkUtils.ConnectionLimit.DATA_SAVER
                || networkUtils.getConnectionType() == MALConnectionType.SLOW) {
            return;
        }

        String userAgent = getSettings().getUserAgentString();
        evaluateJavascript("window.mal.route('set-ad-data',"
                + adManager.fillUserAgent(userAgent)
                + ")",
                this::onAdDataSet);
    }

    private void onAdDataSet(String result) {
        showAds();
    }

    boolean isCurrentPage() {
        // A detached view is never current; with no cacheable or a host that is not a
        // BaseActivity, an attached view counts as current.
        if (getParent() == null) {
            return false;
        } else if (cacheable != null && getContext() instanceof BaseActivity) {
            return ((BaseActivity) getContext()).getCurrentPageId() == cacheable.getId();
        } else {
            return true;
        }
    }

    public Cacheable getCacheable() {
        return cacheable;
    }

    public void load(Cacheable c, Cacheable.LoadPriority priority, boolean forceRefresh, boolean withIndicator) {
        // The cacheable is set even when the fetch is skipped; for example, on a low-end device a
        // paused page that is not current only stores c, and onResume fetches it later.
        cacheable = c;
        loaded = false;

        // Low-end devices only load pages that are resumed or currently visible.
        if (!isLowEndDevice() || resumed || isCurrentPage()) {
            pendingLoad = true;

            if (withIndicator) {
                showLoadingIndicator();
            }

            fetchCacheable(c, priority, forceRefresh);
        }
    }

    protected void fetchCacheable(Cacheable c, Cacheable.LoadPriority priority, boolean forceRefresh) {
        Observable<String> observable = null;

        // Only Page and Article have a loader; any other type is stored but nothing is fetched.
        if (c instanceof Page) {
            observable = pageLoader.loadPage((Page) c, priority, forceRefresh);
        } else if (c instanceof Article) {
            observable = articleLoader.getCacheable((Article) c, priority, forceRefresh);
        }

        if (observable != null) {
            // Removing the previous subscription unsubscribes it, so only the latest fetch can
            // deliver a result.
            if (loadSubscription != null) {
                subscriptions.remove(loadSubscription);
            }

            // Fetched on a new thread and delivered on the main thread, where the handlers touch
            // the view.
            loadSubscription = observable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(html -> onLoadSuccess(c, html), e -> onLoadError(c, e));

            subscriptions.add(loadSubscription);
        }
    }

    private void onLoadSuccess(Cacheable c, String html) {
        // Removes the subscription in the field, which is the latest fetch because earlier ones
        // were unsubscribed.
        subscriptions.remove(loadSubscription);

        onCacheableLoaded(c.getId(), html);
    }

    private void onLoadError(Cacheable c, Throwable e) {
        subscriptions.remove(loadSubscription);

        // Any fetch error falls back to the cached copy through loadCacheableById.
        loadCacheableById(c.getId());
    }

    private void loadContent(String html) {
        // An empty fetch result is treated like a failure and falls back to the cache.
        if (TextUtils.isEmpty(html)) {
            loadCacheableById(cacheable.getId());
            return;
        }

        // Pages not currently shown wait until the activity signals readiness or the page becomes current.
        if (!isCurrentPage() && readySubject != null && !isActivityBusy()) {
            // filter passes a true state or any value once the page has become current, and
            // first() makes the HTML load only once; when the activity has cached content the HTML
            // loads right away instead.
            subscriptions.add(readySubject.filter(this::isReadyOrOnline)
                    .first().subscribe(flag -> loadHtmlWhenReady(html, flag), Throwable::printStackTrace));
        } else {
            loadHtml(html);
        }
    }

    private Boolean isReadyOrOnline(Boolean flag) {
        return flag || isCurrentPage();
    }

    private void loadHtmlWhenReady(String html, Boolean flag) {
        loadHtml(html);
    }

    private void loadHtml(String html) {
        // With JavaScript off, body:loaded never arrives, so the pending callbacks run here.
        if (!getSettings().getJavaScriptEnabled()) {
            runPendingCallbacks();
        }

        // Instant-app builds swap the article's share buttons for an install button.
        if (InstantApps.getPackageManagerCompat(getContext()).isInstantApp() && cacheable instanceof Article) {
            html = injectInstallButton(html);
        }

        Configuration configuration = configurationProvider.get();
        String baseUrl = configuration.getCacheableBaseUrl(cacheable);
        String mimeType = "text/html";
        String encoding = "UTF-8";
        String historyUrl = null;

        // The configured base URL lets relative links and assets resolve; no history URL is given.
        loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);

        // Remote config lists WebView builds that may render empty pages; for these a failure
        // check runs two seconds later.
        if (AppLauncher.isBlockedWebView(getContext(), firebaseHelper.getRemoteConfig(), "android_empty_pages_workaround_chrome_versions")) {
            scheduleRetryCheck();
        }

        // The offline error appears for the current page when offline and either a forced reload
        // was requested or no refresh is pending.
        if (isCurrentPage() && !networkUtils.isNetworkConnected() && (reloadRequested || !networkUtils.isRefreshPending())) {
            ((BaseActivity) getContext()).showOfflineError();
        }
    }

    protected String injectInstallButton(String html) {
        // Replace every share button list with the install app button.
        String installButton = AppStoreHelper
                .readAssetText(getContext(), "html/install_app_button.html")
                .replace("$BUTTON_TEXT", getResources().getString(R.string.install_to_share));
        // Each pass cuts from the opening tag to the end of the next "</ul>" (5 characters) and
        // inserts the button; with a list from index 100 to a closing tag at 400, text 0-99 is
        // kept, the button goes in, and copying resumes at 405. The search then starts again at 0.
        int start = html.indexOf("<ul class=\"share-buttons-container\"");
        int end;

        while (start != -1) {
            end = html.indexOf("</ul>", start);
            html = html.substring(0, start)
                    + installButton
                    + html.substring(end + 5);

            start = html.indexOf("<ul class=\"share-buttons-container\"");
        }
        return html;
    }

    private boolean isActivityBusy() {
        // Only BaseActivity hosts with cached content count, which makes loadContent load
        // immediately.
        return getContext() instanceof BaseActivity && ((BaseActivity) getContext()).hasCachedContent();
    }

    /**
     * Runs on the background thread from subscribeOn, since no observeOn is applied; only a
     * changed key is stored and announced.
     */
    private void onCacheKeyResponse(Response<CacheKeyResponse> response) {
        try {
            if (response.isSuccessful() && response.body() != null) {
                String newCacheKey = response.body().getCachekey();

                if (!newCacheKey.equals(cacheable.getCachekey())) {
                    cacheable.setCachekey(newCacheKey);

                    if (isCurrentPage()) {
                        ((BaseActivity) getContext()).showNewContentSnackbar();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean shouldRefreshCache() {
        final Configuration config = configurationProvider.get();
        // With an update time of 300 seconds, the check runs on a resume more than 300000 ms after
        // the last load, and only while online.
        return networkUtils.isNetworkConnected()
                && lastLoadTime > 0
                && (System.currentTimeMillis() - lastLoadTime) > (config.getUpdatedCachedResourcesAfter() * 1000);
    }

    private void refreshCacheKey() {
        // Needs loaded content and an existing key; these requests are not added to the
        // subscription set.
        if (!loaded || cacheable == null || cacheable.getCachekey() == null) {
            return;
        }

        if (cacheable instanceof Article) {
            cacheKeyApi.getCacheKeyForArticle(cacheable.getId())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(this::onCacheKeyResponse, Throwable::printStackTrace);
        } else if (cacheable instanceof Page) {
            cacheKeyApi.getCacheKeyForPage(cacheable.getId())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(this::onCacheKeyResponse, Throwable::printStackTrace);
        }
    }

    private boolean shouldForceReload() {
        final Configuration config = configurationProvider.get();
        return networkUtils.isNetworkConnected()
                && lastLoadTime > 0
                && (System.currentTimeMillis() - lastLoadTime) > (config.getForceReloadAfter() * 1000);
    }

    private void scheduleRetryCheck() {
        // Checks two seconds after loading HTML on an affected WebView build.
        postDelayed(this::reportLoadFailure, 2000);
    }

    private void reportLoadFailure() {
        // Shown only for the current page and only while loadFailureReported is false; the message
        // depends on whether the WebView is supported.
        if (!loadFailureReported && isCurrentPage()) {
            analytics.trackAction("application", "info", "WebView failed to load.");
            ((BaseActivity) getContext()).showCrashDialog(AppLauncher.isWebViewSupported()
                    ? R.string.webview_loading_failed_chrome
                    : R.string.webview_loading_failed_system);
        }
    }

    void hideIframes() {
        // Hides every iframe by running a javascript: URL in the current page.
        loadUrl("javascript:(function() {" +
                "var iframes = document.getElementsByTagName('iframe');" +
                "for (var i = 0; i < iframes.length; i++) {" +
                "iframes[i].style.display = 'none'; " +
                "}" +
                "})()");
    }

    private void showRetryLayout() {
        // Stops the spinner so a failed pull-to-refresh doesn't keep spinning.
        stopSwipeRefresh();

        if (isCurrentPage()) {
            ((BaseActivity) getContext()).showLoadingError();
        }

        setRetryLayoutVisible(true);
    }

    private void hideRetryLayout() {
        // Clears the error snackbar only for the current page.
        if (isCurrentPage()) {
            ((BaseActivity) getContext()).hideSnackbar();
        }

        if (retryLayout != null) {
            retryLayout.setVisibility(View.GONE);
        }
    }

    private void applyFontClass(String fontClass) {
        // Only update when the font class changes.
        if (!fontClass.equals(this.fontClass)) {
            this.fontClass = fontClass;

            // A paused page that is not current and has no video is resumed so the script below
            // can run.
            if (!isCurrentPage() && !videoStarted && !videoPosterShown) {
                super.onResume();
            }

            // The font class is quoted straight into the script; the callback schedules a width
            // measurement.
            evaluateJavascript("window.mal.route('set-font-class',{fontClass:'" + fontClass + "'})", this::measureAfterEval);
        }
    }

    private void measureAfterEval(String data) {
        // Also check the written content after 500 milliseconds.
        ISWebView.this.postDelayed(this::measureContentWidth, 500);
    }

    public void superOnPause() {
        // Pauses the WebView without this class's onPause logic.
        super.onPause();
    }

    public void forceReload() {
        reloadRequested = true;

        // When the WebView shows something other than about:blank it reloads that itself; a
        // blanked view fetches the cacheable again through reload().
        if (!"about:blank".equals(getUrl())) {
            super.reload();
        } else {
            reload();
        }
    }

    public void hideLoadingIndicator() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }

        // Forces a new layout pass after the indicator child is hidden.
        forceLayout();
        requestLayout();
    }

    void runPendingCallbacks() {
        Iterator<ISWebView.CancelableCallback> callbacks = pendingCallbacks.iterator();

        while (callbacks.hasNext()) {
            ISWebView.CancelableCallback callback = callbacks.next();

            callback.cancel();
            // Removed through the iterator so the set can shrink while it is walked; each callback
            // runs once and is then gone.
            callbacks.remove();
        }
    }
}
