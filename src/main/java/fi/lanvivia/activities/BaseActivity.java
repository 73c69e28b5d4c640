/*
 * Base activity for the app's screens. It wires injected services, a content ViewPager inside a
 * swipe-back pager, snackbars (errors, offline, new content, image limits, updates, payment),
 * fullscreen video and the first-use experience (FUE). onCreate injects dependencies and requests
 * an orientation. onResume resumes pager content, subscribes to the image-limit stream, records
 * first open, may launch the FUE, resumes a pending update and shows the consent banner. onPause
 * and onStop undo the per-visit parts. Static fields keep FUE, first-open, instant-session and
 * rotation state for every instance in the process, and several snackbar methods share
 * currentSnackbar so a new message is skipped while one is visible.
 */
package fi.lanvivia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LifecycleObserver;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.processphoenix.ProcessPhoenix;

import fi.lanvivia.AppType;
import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.adapters.AnalyticsPagerAdapter;
import fi.lanvivia.adapters.WebViewPagerAdapter;
import fi.lanvivia.ads.AdManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.api.ConfigurationLoader;
import fi.lanvivia.api.MenuLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.fragments.FontSizeDialogFragment;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.Page;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.shortcuts.PinnedShortcutCreator;
import fi.lanvivia.ui.CustomViewPager;
import fi.lanvivia.ui.CoordinatorPagerAdapter;
import fi.lanvivia.ui.FullscreenVideoListener;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.ui.SectionWebView;
import fi.lanvivia.ui.SwipeBackViewPager;
import fi.lanvivia.ui.pages.AppBarStyler;
import fi.lanvivia.ui.bottombar.CustomBottomNavigation;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.PermissionHelper;
import fi.lanvivia.utils.ScreenshotCapture;
import fi.lanvivia.utils.SurveyHelper;
import fi.lanvivia.utils.UiUtils;
import fi.lanvivia.utils.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Subclasses provide pager, pagerAdapter, swipeBackPager, rootContainer and bottomNavigation.
 * Every method here null-checks these before use, except openPagerIndexFromIntent and the
 * scroll-state callback.
 */
public abstract class BaseActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        SwipeBackViewPager.BackSwipeListener, FullscreenVideoListener, LifecycleObserver, UpdateManager.UpdateListener {
    /**
     * Set only by onFueResult. Once it is true, onResume stops trying to launch the FUE for the
     * rest of the process, and the location re-prompt screen is no longer collected.
     */
    private static boolean fueShown;
    /**
     * Set when onResume records the first launch. In the instant app it blocks the location
     * re-prompt afterwards.
     */
    private static boolean firstOpenHandled;
    /**
     * Set in onDestroy of the root activity of the instant app. isRecentInstantSession measures a
     * two-minute window from it.
     */
    private static Instant instantSessionStart;
    /**
     * Display rotation captured in onCreate, in onResume and, while not paused, in
     * onConfigurationChanged. lockOrientation reads it.
     */
    private static int lastRotation;

    /**
     * These services are used without null checks. They are expected to be set by the component
     * injection at the start of onCreate.
     */
    public AnalyticsManager analytics;
    public ArticleRepository sectionRepository;
    public ConfigurationLoader apiClient;
    public MenuLoader cacheSyncer;
    public UserManager userManager;
    public PageRepository contentRepository;
    public DeviceInfo deviceInfo;
    public UiUtils storageHelper;
    public ScreenshotCapture remoteConfig;
    NotificationsManager sessionPinger;
    public FontManager lifecycleTracker;
    public SurveyHelper errorHelper;
    public PreferenceManager preferenceManager;
    public NetworkUtils networkUtils;
    public AppBarStyler screenController;
    LinkHandler subscriptionFlags;
    AdManager adManager;
    PermissionHelper permissionHelper;
    CmpManager bannerManager;
    UpdateManager updateManager;
    /**
     * The snackbar that isSnackbarShown, hideSnackbar and dismissFlaggedSnackbar act on.
     * showPaymentDone and showOfflineErrorOn do not store theirs here.
     */
    protected Snackbar currentSnackbar;
    protected FloatingActionButton floatingButton;
    protected WebViewPagerAdapter pagerAdapter;
    protected SwipeBackViewPager swipeBackPager;
    protected CustomViewPager pager;
    protected ViewGroup rootContainer;
    protected CustomBottomNavigation bottomNavigation;
    protected Configuration configuration = new Configuration();
    /**
     * Holds the retry and image-prompt subscriptions. It is unsubscribed in onDestroy, after which
     * RxJava unsubscribes anything added to it at once.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * True from onPause until the end of the next onResume. onResume uses it to report parsing
     * errors only when coming back from a pause.
     */
    protected boolean paused;
    /**
     * Receives false on every page change. Listeners obtain it through getStateSubject.
     */
    protected Subject<Boolean, Boolean> stateSubject = PublishSubject.create();
    /**
     * When true, the next settling scroll is not tracked as a swipe. onPageChanged clears it after
     * each page change.
     */
    protected boolean gestureSuppressed;
    protected View loadingView;
    protected TextView titleText;
    protected ImageView iconView;
    protected TextView subtitleText;
    /**
     * Pager index at the last scroll-state change, compared with the new index to tell the swipe
     * direction.
     */
    protected int lastPageIndex;
    /**
     * Becomes true when the user swipes the image prompt away. From then on,
     * showImageLoadingPrompt stays silent for this activity instance.
     */
    protected boolean imagesAllowed = false;
    /**
     * Both flags feed updateSwipeDirections. Back swipe needs both to be true.
     */
    protected boolean swipeRightAllowed = false;
    protected boolean swipeBackEnabled = true;
    /**
     * The "ref" extra read in onCreate. It is handed to pager tracking on the next page change and
     * then cleared.
     */
    protected String referrer;

    /**
     * Fullscreen video view that receives key events. It is removed and cleared in
     * onHideFullscreenVideo.
     */
    private View keyView;
    private Subscription retrySubscription;
    private Subscription imagePromptSubscription;
    /**
     * True only while the new-content snackbar is shown. This lets dismissFlaggedSnackbar leave
     * other snackbars alone.
     */
    private boolean snackbarRefreshable;
    private boolean pageLoaded = false;
    /**
     * Guard for startActivity. It is cleared in onResume.
     */
    private boolean activityStarting = false;
    /**
     * True when the last onResume launched the FUE. After fueShown becomes true, the next resume
     * refreshes the pager once and clears it.
     */
    private boolean fueLaunched = false;

    /**
     * Registered in onStart and unregistered in onStop, so only started activities react to the
     * broadcast.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the "finish.activities.msg" broadcast. Every started BaseActivity finishes,
            // except the root LanviViaActivity when the extra keep_root_activity is true.
            if (BaseActivity.this instanceof LanviViaActivity &&
                    intent.getBooleanExtra("keep_root_activity", false)) {
                return;
            }

            finish();
        }
    };

    /**
     * ProcessPhoenix starts a new process with the given intent. From showCrashDialog that intent
     * carries pager_index, so the same page reopens.
     */
    private void restartApp(final Intent restart, DialogInterface dialogInterface, int i) {
        ProcessPhoenix.triggerRebirth(this, restart);
    }
    /**
     * Runs from onDestroy, so the recorded time is when the root activity of the instant app was
     * destroyed.
     */
    private void recordSessionStart() {
        if (isInstantApp() && this instanceof LanviViaActivity) {
            instantSessionStart = Instant.now();
        }
    }

    /**
     * Action of the image prompt. It lifts the image limit manually through networkUtils.
     */
    private void enableImages(View view) {
        networkUtils.setManualLimitImages(true);
    }
    /**
     * Refresh action of the new-content snackbar. Without a current web view it does nothing.
     */
    private void reloadWebView(View view) {
        ISWebView webView = getCurrentWebView();

        if (webView != null) {
            webView.reload();
        }
    }
    private void dismissOfflineRetry(View view) {
        hideSnackbar();
    }
    private void dismissOfflineError(View view) {
        hideSnackbar();
    }
    /**
     * Result code 765 tells the caller that the payment finished, then the activity closes.
     */
    private void finishAfterPayment(View view) {
        setResult(765);
        this.finish();
    }
    /**
     * Action of the error snackbars. It drops any pending network retry, hides the error UI and
     * lets the subclass reload through onContentReset.
     */
    private void resetAndReload(View v) {
        resetLoadingState();
    }
    /**
     * The snackbar stays until acted on. Its restart action calls release on the update manager
     * that reported the download.
     */
    private void showUpdateDownloaded(UpdateManager manager) {
        Snackbar snackbar = storageHelper.makeSnackbarWithActionColor(
                findViewById(R.id.root), getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE,
                R.color.download_green);
        snackbar.setAction(R.string.restart, view -> manager.release());
        snackbar.show();
    }

    /**
     * Only the root LanviViaActivity, or any activity of the instant app, launches the FUE.
     * Returns true only when it was launched.
     */
    private boolean showFueIfNeeded(boolean firstOpen) {
        List<String> screens = collectFueScreens(firstOpen);

        if (screens.size() > 0 && (this instanceof LanviViaActivity || isInstantApp())) {
            // onFueResult is the callback. A failed FUE finishes this activity, and a successful
            // one sets fueShown.
            FueActivity.start(this, deviceInfo, screens, this::onFueResult);
            String message = "FUE launched with screens: " + screens;
            return true;
        }

        return false;
    }
    /**
     * Opaque full-size view added on top of the container for one second around fullscreen
     * transitions, covering the layout change.
     */
    private View createBlackOverlay() {
        View blackOverlay = new View(this);
        blackOverlay.setBackgroundColor(Color.BLACK);
        blackOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return blackOverlay;
    }
    /**
     * Builds the ordered FUE screen keys and may repeat a key. For example, on a first open
     * outside the instant app with the permission prompt due and the category chooser never shown,
     * it yields welcome_and_notifications, notification_topics, location,
     * welcome_and_notifications, notification_topics.
     */
    private List<String> collectFueScreens(boolean firstOpen) {
        List<String> screens = new ArrayList<>();
        boolean instantApp = isInstantApp();
        String welcomeScreen = "welcome_and_notifications";

        if (firstOpen && !instantApp) {
            screens.add("welcome_and_notifications");
            screens.add("notification_topics");
            screens.add("location");
        }

        // && binds tighter than ||. Outside the instant app the re-prompt needs only isRepromptDue
        // and !fueShown. In the instant app, first open must also be unhandled and consent
        // categories accepted.
        if (permissionHelper.isRepromptDue() && !fueShown
                && (!instantApp || !firstOpenHandled
                && preferenceManager.hasCmpAcceptedCategories())) {
            screens.add("location");
        }

        if (!instantApp && permissionHelper.isPromptDue()) {
            screens.add(preferenceManager.isNotificationsChooseCategoriesShown()
                    ? "choose_new_categories"
                    : welcomeScreen);
            screens.add("notification_topics");
        }

        // Side effect only: it starts a user-info fetch when none is stored and adds no screen.
        if (!instantApp && preferenceManager.getUserInfo() == null) {
            userManager.fetchUserInfo(true);
        }

        if (!instantApp && preferenceManager.shouldShowPersonalisationReason()) {
            screens.add("personalisation_intro");
        }

        return screens;
    }
    /**
     * The retry subscription is removed only while still active. The error view is hidden and the
     * subclass hook runs either way.
     */
    private void resetLoadingState() {
        if (retrySubscription != null && !retrySubscription.isUnsubscribed()) {
            subscriptions.remove(retrySubscription);
            retrySubscription = null;
        }

        hideErrorView();
        onContentReset();
    }
    /**
     * Example: a resume 119 seconds after the recorded time gives toMinutes 1, which is true. At
     * 120 seconds it gives 2, which is false.
     */
    private boolean isRecentInstantSession() {
        return isInstantApp() && this instanceof LanviViaActivity
                && instantSessionStart != null
                && Duration.between(instantSessionStart, Instant.now()).toMinutes() < 2;
    }
    @SuppressLint("SourceLockedOrientationActivity")
    private void lockOrientation() {
        // Low-end devices are held in portrait. Other devices get a request matching lastRotation
        // followed by SCREEN_ORIENTATION_USER. ROTATION_0 matches no case.
        if (deviceInfo.isLowEndDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            switch(lastRotation) {
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }
    /**
     * Short-lived notice with an OK action that just dismisses it.
     */
    private void showUpdateStarted() {
        Snackbar snackbar = storageHelper.makeSnackbarWithActionColor(findViewById(R.id.root),
                getString(R.string.update_download_started), Snackbar.LENGTH_LONG, R.color.download_green);
        snackbar.setAction(R.string.ok, (view -> snackbar.dismiss()));
        snackbar.show();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullscreen(View view) {
        keyView = view;
        keyView.setOnKeyListener(this::onOverlayKey);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }
    @SuppressLint("SourceLockedOrientationActivity")
    private void exitFullscreen() {
        if (deviceInfo.getType().equals(DeviceInfo.DeviceType.TABLET)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void onFueResult(boolean success) {
        BaseActivity.fueShown = success;

        if (!success) {
            finish();
        }
    }
    /**
     * Only a true emission from the network subject triggers the reload. False leaves the retry
     * subscription waiting.
     */
    private void onRetrySuccess(Boolean success) {
        if (success) {
            subscriptions.remove(retrySubscription);
            resetLoadingState();
        }
    }
    private void removeOverlayView(View view) {
        rootContainer.removeView(view);
    }
    private void showImagePromptOnResume(Boolean shouldShow) {
        if (shouldShow) {
            showImageLoadingPrompt();
        }
    }
    private void removeOverlayViewLater(View blackOverlay) {
        rootContainer.removeView(blackOverlay);
    }
    /**
     * Returns true for every key, so the video view consumes all key events. Only back leaves
     * fullscreen.
     */
    private boolean onOverlayKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onHideFullscreenVideo();
        }
        return true;
    }

    /**
     * The indefinite error snackbar replaces the reference in currentSnackbar without dismissing
     * the earlier one. The floating button is hidden so it does not overlap.
     */
    private void showErrorSnackbar(View view, String messageText, String actionLabel) {
        Snackbar snackbar = storageHelper.makeSnackbar(view, messageText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionLabel, this::resetAndReload);
        this.currentSnackbar = snackbar;
        snackbar.show();
        hideFab();
    }

    /**
     * Expands the app bar and, when present, the bottom navigation with animation.
     */
    public void showBottomNavigation() {
        screenController.expandAppBar(this);
        if(bottomNavigation != null) {
            bottomNavigation.setExpanded(true, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only send swipe events if user has triggered them on ViewPager
        if (state == ViewPager.SCROLL_STATE_SETTLING && !gestureSuppressed) {
            // Example: going from index 2 to 3 logs swipe-left, and from 3 to 2 logs swipe-right.
            // Programmatic moves made with gestureSuppressed set are not logged.
            if (pager.getCurrentItem() > lastPageIndex) {
                analytics.trackAction("gesture", "swipe-left",
                        null);
            } else if (pager.getCurrentItem() < lastPageIndex) {
                analytics.trackAction("gesture", "swipe-right",
                        null);
            }
        }
        // Updated on every state change, including suppressed ones, so the next comparison starts
        // from the current page.
        lastPageIndex = pager.getCurrentItem();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {
        onPageChanged(position);
    }
    /** The selected page changed; subclasses extend this. */
    public void onPageChanged(int currentPageIndex) {
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentPosition(currentPageIndex);
        }

        ISWebView view = getCurrentWebView();

        if (view != null) {
            view.showAds();
        }

        // Emits false to state listeners and re-enables swipe tracking. Any pending referrer then
        // goes to the new page's tracking.
        stateSubject.onNext(false);
        gestureSuppressed = false;
        applyPendingReferrer();
    }
    public void finishTask() {
        // Unlike finish, this also removes the task from the recent-apps list.
        finishAndRemoveTask();
    }
    public void dismissFlaggedSnackbar() {
        // Dismisses only the new-content snackbar, recognised by snackbarRefreshable.
        if (currentSnackbar != null && snackbarRefreshable) {
            currentSnackbar.dismiss();
        }
    }

    public void hideSnackbar() {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
    }

    public void showNewContentSnackbar() {
        if (!isSnackbarShown()) {
            // Shown for 5000 ms. snackbarRefreshable is set after show and cleared by the
            // dismissal callback.
            currentSnackbar = storageHelper.makeSnackbar(getCoordinatorView(),
                    getResources().getString(R.string.new_content_available),
                    5000);
            currentSnackbar.setAction(getResources().getString(R.string.refresh), view -> reloadWebView(view));
            currentSnackbar.addCallback(new Snackbar.Callback() {

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    snackbarRefreshable = false;
                }
            });
            currentSnackbar.show();
            snackbarRefreshable = true;
            hideFab();
        }
    }
    public void showOfflineError() {
        if (isSnackbarShown()) {
            return;
        }

        // Shown for 8000 ms with an OK action. It also flags a pending refresh in networkUtils.
        Snackbar snackbar = storageHelper.makeSnackbar(getCoordinatorView(),
                getString(R.string.offline_error),
                8000);
        snackbar.setAction(getString(R.string.ok), view -> dismissOfflineRetry(view));
        currentSnackbar = snackbar;
        snackbar.show();
        hideFab();
        networkUtils.setRefreshPending(true);
    }
    protected void showOfflineErrorOn(View view) {
        // Variant anchored to a given view. It is not stored in currentSnackbar and sets no
        // refresh flag.
        Snackbar snackbar = storageHelper.makeSnackbar(view,
                getString(R.string.offline_error),
                8000);
        snackbar.setAction(R.string.ok, view1 -> dismissOfflineError(view1));
        snackbar.show();
        hideFab();
    }
    public void showPaymentDone() {
        // Not stored in currentSnackbar. Its continue action returns result code 765 and closes
        // the activity.
        Snackbar snackbar = storageHelper.makeSnackbarWithActionColor(
                findViewById(R.id.root), getString(R.string.payment_done), Snackbar.LENGTH_INDEFINITE,
                R.color.download_green);
        snackbar.setAction(R.string.payment_done_continue, view -> finishAfterPayment(view));
        snackbar.show();
    }
    public void showParsingError() {
        showErrorSnackbar(getCoordinatorView(), getString(R.string.parsing_error),
                getString(R.string.refresh));
    }
    public void showLoadingError() {
        // The message is chosen by connectivity at call time: loading_error when connected,
        // offline_error otherwise.
        showErrorSnackbar(getCoordinatorView(),
                getString(networkUtils.isNetworkConnected() ? R.string.loading_error : R.string.offline_error),
                getString(R.string.retry));
    }
    protected void showErrorForView(View view) {
        showErrorSnackbar(view,
                getString(networkUtils.isNetworkConnected() ? R.string.loading_error : R.string.offline_error),
                getString(R.string.retry));
    }
    public void showCrashDialog(int message) {
        // The restart intent is this activity's intent plus pager_index, which
        // openPagerIndexFromIntent reads after the restart.
        Intent restart = getIntent();

        if (pager != null) {
            restart.putExtra("pager_index", pager.getCurrentItem());
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.crash_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_continue, (dialogInterface, i) -> {
                    restartApp(restart, dialogInterface, i);
                }).setCancelable(false);

        final AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            // Sometimes Activity can be in background, and it cannot redisplay AlertDialog.
            ProcessPhoenix.triggerRebirth(getApplicationContext(), restart);

        }
    }

    void applyPendingReferrer() {
        // Tracking restarts with the stored referrer, which is then cleared so only the first page
        // change after launch carries it. Without an adapter, the referrer is kept for a later
        // call.
        AnalyticsPagerAdapter pagerAdapter = getPagerAdapter();

        if (pagerAdapter != null) {
            pagerAdapter.stopTracking();
            pagerAdapter.startTracking(referrer);
            referrer = null;
        }
    }
    public void setSwipeBackEnabled(boolean enabled) {
        // Reapplies the current swipe-right flag so the change takes effect at once.
        swipeBackEnabled = enabled;
        updateSwipeDirections(swipeRightAllowed);
    }
    public boolean hasCachedContent() {
        ISWebView view = getCurrentWebView();
        return view != null && view.isLoaded();
    }
    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    protected boolean isInstantApp() {
        return AppType.isInstant(this);
    }
    /**
     * Hides the loading or error view and the current snackbar. The final modifier keeps
     * subclasses from changing this.
     */
    protected final void hideErrorView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        hideSnackbar();
    }
    protected void updateSwipeDirections(boolean swipeRightAllowed) {
        // The flag is stored even while the pagers are null, so a later call uses it.
        this.swipeRightAllowed = swipeRightAllowed;

        if (swipeBackPager != null && pager != null) {
            // Both flags true: the inner pager takes only rightward swipes and the outer pager
            // takes all, which gives it the back gesture. Otherwise the inner pager takes all
            // swipes and the outer pager none.
            if (swipeRightAllowed && swipeBackEnabled) {
                pager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.RIGHT);
                swipeBackPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.ALL);
            }
            else {
                pager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.ALL);
                swipeBackPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.NONE);
            }
        }
    }
    @Override
    public void onBackSwipe() {
        // The listener is removed first so the back swipe finishes the activity only once, then a
        // fast fade-out replaces the default exit animation.
        if (swipeBackPager != null) {
            swipeBackPager.setBackSwipeListener(null);
        }

        analytics.trackAction("gesture", "swipe-back", null);
        finish();
        overridePendingTransition(0, R.anim.fade_out_faster);
    }
    public boolean isPageLoaded() {
        return pageLoaded;
    }
    protected void setupNavigationDescription(Toolbar toolbar, String description) {
        // Posted so it runs after layout, when the navigation button exists and can be found by
        // its content description to receive a tooltip.
        toolbar.post(() -> {
            if (toolbar != null) {
                toolbar.setNavigationContentDescription(description);
                ArrayList<View> foundButtons = new ArrayList<View>();
                toolbar.findViewsWithText(foundButtons, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                if (!foundButtons.isEmpty()) {
                    TooltipCompat.setTooltipText(foundButtons.get(0), description);
                }
            }
        });
    }
    protected boolean canPinShortcut() {
        // Pinning needs Android O or newer, a non-instant app and a launcher that reports pin
        // support.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !(isInstantApp())) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            return (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported());
        }

        return false;
    }

    public ISWebView getCurrentWebView() {
        return pagerAdapter != null ? pagerAdapter.getCurrentWebView() : null;
    }
    AnalyticsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }
    public View getCoordinatorView() {
        return findViewById(R.id.coordinator);
    }
    public void reportError(Throwable ex, boolean sendLog) {
        preferenceManager.recordCrash(ex, sendLog);
    }
    public List<String> getCachedUrls() {
        // Collects the URL of each pager web view that has cached content. The order follows the
        // HashMap's values, not the pager order.
        List<String> urls = new ArrayList<>();

        if (pagerAdapter != null) {
            HashMap<Integer, ISWebView> webViews = pagerAdapter.getWebViews();

            if (webViews != null) {
                for (ISWebView webView : webViews.values()) {
                    if (webView.getCacheable() != null) {
                        urls.add(webView.getCacheable().getUrl());
                    }
                }
            }
        }

        return urls;
    }
    protected void handleLoadError(Throwable throwable, NetworkUtils sync, View errorView) {
        // Shows the error snackbar and loading view. With a non-null sync it also waits for
        // network availability to retry, and with null it only shows the error.
        showErrorForView(errorView);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (sync == null) {
            return;
        }

        retrySubscription = sync.getNetworkAvailableSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onRetrySuccess(success),
                        Throwable::printStackTrace);
        subscriptions.add(retrySubscription);
    }

    protected boolean openPagerIndexFromIntent() {
        // A missing extra (-1) and index 0 both return false. Example: with 5 pages and index 3,
        // page 3 is selected without animation.
        int index = getIntent().getIntExtra("pager_index", -1);

        if (index > 0 && index < pagerAdapter.getCount()) {
            pager.setCurrentItem(index, false);
            return true;
        }

        return false;
    }
    public Subject<Boolean, Boolean> getStateSubject() {
        return stateSubject;
    }
    public boolean isSnackbarShown() {
        return currentSnackbar != null && currentSnackbar.isShown();
    }
    public boolean isFueLaunched() {
        return fueLaunched;
    }
    protected boolean isPinnedShortcut() {
        // The "ref" extra marks launches from a pinned shortcut or widget.
        String ref = getIntent().getStringExtra("ref");
        return ref != null && ref.equals("pinned-shortcut");
    }

    protected boolean isPinnedWidget() {
        String ref = getIntent().getStringExtra("ref");
        return ref != null && ref.equals("pinned-widget");
    }
    protected void pinPage(Page page) {
        PinnedShortcutCreator shortcutCreator = new PinnedShortcutCreator(getApplicationContext());
        shortcutCreator.requestPinnedShortcut(page);
    }
    public long getCurrentPageId() {
        // Returns -1 when there is no current web view or it has no cached content.
        ISWebView webView = getCurrentWebView();

        return webView != null && webView.getCacheable() != null ?
            webView.getCacheable().getId() : -1;
    }
    public void hideFab() {
        if (floatingButton != null) {
            floatingButton.hide();
        }
    }
    /**
     * Hook for subclasses, called after an error reset to reload content.
     */
    protected void onContentReset() {
    }

    public boolean resetPagerAdapter() {
        if (pager == null) {
            return false;
        }

        // Setting the same adapter again rebuilds the pages. The index is saved first and restored
        // after.
        int currentIndex = pager.getCurrentItem();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentIndex);
        return true;
    }
    protected void checkImagesAndReload() {
        // With a snackbar up, it is hidden once the current page no longer blocks network images
        // or there is no page. Otherwise the prompt is offered again.
        if (isSnackbarShown()) {
            WebView webView = getCurrentWebView();

            if (webView == null || !webView.getSettings().getBlockNetworkImage()) {
                hideSnackbar();
            }
        }
        else {
            hideSnackbar();
            showImageLoadingPrompt();
        }
    }
    protected void showImageLoadingPrompt() {
        final View coordinator = getCoordinatorView();

        // Returns early when the user dismissed the prompt before, there is no coordinator, or
        // another snackbar is visible.
        if (imagesAllowed || coordinator == null || isSnackbarShown()) {
            return;
        }

        Snackbar snackbar = storageHelper.makeSnackbar(coordinator, getString(R.string.image_loading_disabled),
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.load_images_action, (view -> enableImages(view)));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {
                    imagesAllowed = true;
                }
            }
        });

        // Stored even when not shown, so a later isSnackbarShown reflects this unshown snackbar.
        currentSnackbar = snackbar;

        WebView webView = getCurrentWebView();

        // Shown only while the current page blocks network images. After 8000 ms hideSnackbar
        // dismisses whatever snackbar is current then.
        if (webView != null && webView.getSettings().getBlockNetworkImage()) {
            currentSnackbar.show();
            hideFab();
            coordinator.postDelayed(this::hideSnackbar, 8000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 reloads every page on success. It returns early so the checks below do not
        // run for it.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && pagerAdapter != null) {
                pagerAdapter.reloadAll();
            }

            return;
        }

        // Result code 1 from any other request opens the font-size dialog.
        if (resultCode == 1) {
            showFontSizeDialog();
        }

        // 1313 matches the request code given to the update flows (checkForUpdate, resumeImmediateUpdate). A cancelled flow is
        // not reported as a failure.
        if (requestCode == 1313 && resultCode != RESULT_OK) {
            if (resultCode != RESULT_CANCELED) {
                String message = "Update flow failed! Result code: " + resultCode;
                analytics.trackAction("application",
                        "app update failed",
                        "update flow failed: " + resultCode);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        analytics.trackAction("gesture", "back", null);
    }
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation is recorded only while visible, so a change seen while paused does not
        // overwrite it.
        if (!paused) {
            lastRotation = getWindowManager().getDefaultDisplay().getRotation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject dependencies
        LanviViaApplication.getComponent(this).inject(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        try {
            // Failures of the orientation request are reported as a warning instead of crashing
            // the activity.
            lockOrientation();
        }
        catch (Exception ex) {
            analytics.trackAction("application", "warn",
                    String.format("setRequestedOrientation (%s): %s", getClass().getSimpleName(), ex));
        }

        BaseActivity.lastRotation = getWindowManager().getDefaultDisplay().getRotation();
        referrer = getIntent().getStringExtra("ref");
    }
    @Override
    protected void onDestroy() {
        // Runs before teardown so the instant-app timestamp is taken as this activity goes away.
        recordSessionStart();

        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        subscriptions.unsubscribe();
        super.onDestroy();
        // Pager pages are destroyed after super.onDestroy, once the subscriptions are gone.
        if (pagerAdapter != null) {
            pagerAdapter.destroyAll();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ISWebView currentWebView;
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // When a secondary screen is the task root, the main activity is started first so
                // going up does not leave the app.
                if (!(this instanceof LanviViaActivity) && isTaskRoot()) {
                    startActivity(new Intent(this.getApplicationContext(), LanviViaActivity.class));
                }

                finish();
                analytics.trackAction("gesture", "back",
                        null);
                // Renames the item so the menu tracking below logs "back".
                item.setTitle("back");
                break;
            case R.id.action_settings:
                // Open settings
                startActivityForResult(new Intent(this, PreferencesActivity.class),
                        0);
                break;
            case R.id.action_font_size:
                showFontSizeDialog();
                break;
            case R.id.action_search:
                startActivity(new SearchActivity.IntentBuilder().build(this));
                break;
            case R.id.action_is_facsimiles:
                startActivity(FacsimilesModuleLoadingActivity.createIntent(this, null));
                break;
            case R.id.action_pin:
                currentWebView = getCurrentWebView();
                if (currentWebView != null) {
                    Cacheable cacheable = currentWebView.getCacheable();
                    if (cacheable instanceof Page) {
                        pinPage((Page) cacheable);
                    }
                } else {
                    // Handled stays true when the page is not a Page. It is false only without a
                    // current web view.
                    handled = false;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        // Every handled item with a title is logged as a top-menu action.
        if (handled && item.getTitle() != null) {
            analytics.trackAction("ui action", "top menu",
                    item.getTitle().toString());
        }

        return handled;
    }
    @Override
    protected void onPause() {
        // Marks the pause, pauses the pages, drops the image-prompt subscription (a fresh one is
        // created in onResume) and hides any snackbar.
        super.onPause();
        this.paused = true;
        if (pagerAdapter != null) {
            pagerAdapter.pauseAll();
        }
        if (imagePromptSubscription != null) {
            subscriptions.remove(imagePromptSubscription);
            imagePromptSubscription = null;
        }
        hideSnackbar();
    }
    @Override
    protected void onResume() {
        super.onResume();
        adManager.refreshAdConfig();

        lastRotation = getWindowManager().getDefaultDisplay().getRotation();
        // Reopens the startActivity guard, since this activity is in front again.
        activityStarting = false;

        if (pagerAdapter != null) {
            pagerAdapter.resumeAll();
        }

        // A true value shows the image prompt 500 ms later on the main thread. The subscription
        // lives in the composite until onPause removes it.
        Subscription onCorrectRotation = networkUtils.getLimitImageLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::showImagePromptOnResume, Throwable::printStackTrace);
        subscriptions.add(onCorrectRotation);
        imagePromptSubscription = onCorrectRotation;

        ISWebView currentWebView = getCurrentWebView();
        // paused is still true from onPause here, so the parsing report runs only when coming
        // back, not on the first resume.
        if (paused && currentWebView != null && currentWebView instanceof SectionWebView) {
            ((SectionWebView) currentWebView).reportParsingErrorIfNeeded();
        }
        paused = false;

        boolean firstOpen = preferenceManager.isFirstAppLaunch();
        boolean isRecentInstantSession = isRecentInstantSession();
        // firstOpen is read before markFirstAppLaunchDone, so showFueIfNeeded below still sees true
        // on this same resume. Right after a recent instant session, first open is not recorded
        // and stays pending.
        if (firstOpen && !isRecentInstantSession) {
            analytics.trackAction("App open", "First open", null);
            preferenceManager.markFirstAppLaunchDone();
            firstOpenHandled = true;
        }

        try {
            // Don't launch the FUE again once it has been completed or right after an instant session
            if (!fueShown && !isRecentInstantSession) {
                fueLaunched = showFueIfNeeded(firstOpen);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // After a successful FUE from an earlier resume, the pager is refreshed once and the flag
        // reset.
        if (fueShown && fueLaunched) {
            fueLaunched = false;

            if (pager != null) {
                pager.refreshAdapter();
            }
        }

        // Uses 1313, the request code handled in onActivityResult.
        updateManager.resumeImmediateUpdate(this, 1313);

        if (rootContainer != null) {
            // Right after a recent instant session without accepted consent categories, the banner
            // state is reset so it can be shown again.
            if (isRecentInstantSession && !preferenceManager.hasCmpAcceptedCategories()) {
                bannerManager.reset();
            }

            bannerManager.showIfNeeded(this, rootContainer, null, userManager, false);
        }
    }
    @Override
    public void onShowFullscreenVideo(View view) {
        if (rootContainer == null) {
            return;
        }

        if (bottomNavigation != null) {
            bottomNavigation.setExpanded(false, false);
        }

        screenController.collapseAppBar(this);
        view.setBackgroundColor(Color.BLACK);
        rootContainer.addView(view);

        View blackOverlay = createBlackOverlay();
        rootContainer.addView(blackOverlay);
        enterFullscreen(view);

        view.postDelayed(() -> removeOverlayViewLater(blackOverlay), 1000);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with unregisterReceiver in onStop.
        registerReceiver(finishReceiver, new IntentFilter("finish.activities.msg"));

        try {
            if (!isInstantApp()) {
                // Session ping for the non-instant app. Failures are only printed and do not stop
                // onStart.
                sessionPinger.getInitializedSpns(this).ping();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(finishReceiver);

        if (pagerAdapter != null) {
            // Stops every pager page while the activity is not visible.
            pagerAdapter.stopAll();
        }
    }
    @Override
    public void onHideFullscreenVideo() {
        if (rootContainer == null) {
            return;
        }

        // Cover the container with a black overlay while leaving fullscreen.
        View blackOverlay = createBlackOverlay();

        // The overlay goes on first so removing the video and changing orientation happen under
        // it. It is removed after 1000 ms.
        rootContainer.addView(blackOverlay);
        rootContainer.removeView(keyView);
        keyView = null;
        exitFullscreen();

        blackOverlay.postDelayed(() -> removeOverlayView(blackOverlay), 1000);
    }
    @Override
    public void onUpdatePending() {
        // Update callbacks can arrive off the UI thread, and runOnUiThread moves the snackbar work
        // onto it.
        runOnUiThread(this::showUpdateStarted);
    }
    @Override
    public void onUpdateDownloaded(UpdateManager manager) {
        runOnUiThread(() -> showUpdateDownloaded(manager));
    }

    protected void setupSwipeBackPager() {
        swipeBackPager = (SwipeBackViewPager) findViewById(R.id.swipe_back_pager);

        // The outer pager opens on item 1 without animation, and this activity receives its
        // back-swipe events.
        swipeBackPager.setAdapter(new CoordinatorPagerAdapter(this));
        swipeBackPager.setCurrentItem(1, false);
        swipeBackPager.setBackSwipeListener(this);

        // Only on API 26 exactly, a bitmap taken from remoteConfig, if any, becomes the window
        // background.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            Bitmap result = remoteConfig.consumeBitmap();

            if (result != null) {
                getWindow().getDecorView()
                        .setBackground(new BitmapDrawable(getResources(), result));
            }
        }
    }
    protected Toolbar setupToolbar() {
        return setupToolbarWithBack(false);
    }
    protected Toolbar setupToolbarWithBack(boolean showBack) {
        // Set custom toolbar to mimic ActionBar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setupNavigationDescription(toolbar, getString(R.string.content_description_go_back));

        // Enable back button
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(showBack);

        return toolbar;
    }
    void showFontSizeDialog() {
        // Passes the current page id, which is -1 when no page is loaded.
        FontSizeDialogFragment dialog = FontSizeDialogFragment.newInstance(getCurrentPageId());
        dialog.show(getSupportFragmentManager(), null);
    }
    @Override
    public void startActivity(Intent intent) {
        // Ignore further starts until the activity is resumed again
        if (!activityStarting) {
            // Blocks double launches from quick repeated taps. Only onResume clears the flag, so
            // later calls are dropped until this activity resumes.
            activityStarting = true;
            super.startActivity(intent);
        }
    }
}
