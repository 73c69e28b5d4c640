/*
 * Runs the app's main screen: a navigation drawer, a bottom bar, and a two-item content pager
 * whose item 0 holds the page pager and whose item 1 holds the notifications view. onCreate
 * injects dependencies and builds the views, then starts a worker thread that loads the page list,
 * configuration and pending crash reports; the results are delivered back on the main thread.
 * Until the page list arrives, pager and pagerAdapter stay null, and most handlers check for this.
 * Drawer menu callbacks, bottom-bar selections and broadcasts all end up in one of a few routines,
 * such as openSection, showNotifications, scrollToTop and resetPagerSwipe. These routines move the
 * pagers, rebind the toolbar header, refresh the options menu and send analytics events.
 */
package fi.lanvivia.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.adapters.AnalyticsPagerAdapter;
import fi.lanvivia.adapters.MenuViewFactory;
import fi.lanvivia.adapters.NavigationAccountAdapter;
import fi.lanvivia.adapters.NavigationMenuAdapter;
import fi.lanvivia.adapters.NavigationMenuAdapter2;
import fi.lanvivia.adapters.PagePagerAdapter;
import fi.lanvivia.adapters.PlaceholderAdapter;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.BackendType;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.MenuItem;
import fi.lanvivia.model.Page;
import fi.lanvivia.model.UserInfo;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.notifications.NotificationsScreen;
import fi.lanvivia.ui.AnimatedExpandableListView;
import fi.lanvivia.ui.CustomViewPager;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.ui.bottombar.CustomBottomNavigation;
import fi.lanvivia.ui.pages.SelectedPage;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.AppStoreHelper;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FirebaseHelper;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.util.List;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for bottom-bar selection, reselection and expand changes, and for the menu
 * callbacks that the navigation adapters fire.
 */
public class LanviViaActivity extends BaseActivity
        implements BottomNavigation.OnMenuItemSelectionListener,
        NavigationMenuAdapter2.MenuClickListener,
        MenuViewFactory.MenuActionListener,
        BottomNavigation.BottomBarListener {

    /**
     * Package-private and never assigned in this class, so it must be set before use, as by the
     * inject call at the start of onCreate; it is handed to the main menu adapter in onMenuLoaded.
     */
    ImageLoader apiClient2;

    /**
     * Set up for the notifications item: it is attached in showNotifications, refreshed on each
     * notification broadcast, updated in onResume and detached in onDestroy.
     */
    NotificationsScreen notificationHelper;

    /**
     * The only source of the remote config that initInBackground uses to check the WebView
     * version.
     */
    FirebaseHelper firebaseHelper;

    /**
     * Used by openWeather, which first tries to launch an external app and falls back to an in-app
     * screen only when that fails.
     */
    AppLauncher appChecker;

    /**
     * Turned on by the crash dialog's positive button; it also logs bottom-bar clicks and is
     * handed to the main menu adapter.
     */
    CrashlyticsHelper crashReporting;

    /**
     * The drawer list. Its adapter is swapped between the placeholder, the main menu and the
     * account menu, and its single header is added in setupNavigationHeader.
     */
    private AnimatedExpandableListView navigationMenu;

    private DrawerLayout drawerLayout;

    /**
     * Null until the menu observable emits. onAccountInfoClick compares the list's current adapter
     * with it to decide which menu to show next.
     */
    private NavigationMenuAdapter mainMenuAdapter;

    /**
     * Built once with the navigation header; updateToggleState compares the current adapter with
     * it to pick the toggle icon state.
     */
    private ExpandableListAdapter accountAdapter;

    /**
     * The header views below are assigned only in setupNavigationHeader and are switched between
     * the logged-in and logged-out states.
     */
    private View loginLinkView;

    private View userImageView;

    private View accountInfoView;

    private TextView userNameView;

    private TextView userEmailView;

    private ImageView userToggleView;

    /**
     * Item 0 is the page pager and item 1 is the notifications view. Swiping is off except while
     * notifications are showing.
     */
    private CustomViewPager contentPager;

    /**
     * Wall-clock milliseconds of the last drawer close; 0 means the drawer has not been closed
     * yet, which skips the one-hour menu reset.
     */
    private long lastDrawerCloseTime;

    /**
     * Set by the drawer toggle callbacks; while it is false, a settling state means the drawer is
     * starting to open.
     */
    private boolean drawerOpened;

    /**
     * Registered in onCreate for the notification-received action and unregistered in onDestroy;
     * each broadcast refreshes both the badge and the notifications view.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationBadge();
            notificationHelper.refresh();
        }
    };

    /**
     * A switch broadcast that arrives before the pages have loaded finds pagerAdapter null and is
     * ignored.
     */
    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pagerAdapter != null)
                ((PagePagerAdapter) pagerAdapter).refreshPersonalizedFrontpage();
        }
    };

    /**
     * Shared by both buttons of the SMS costs dialog; onSmsTipDialogClick tells them apart by the
     * button constant.
     */
    private DialogInterface.OnClickListener dialogClickListener =
            (dialogInterface, which) -> onSmsTipDialogClick(dialogInterface, which);

    /**
     * Saves the opt-in and turns on collection before recording, so the throwable that prompted
     * the dialog is sent as well; a null throwable only enables reporting.
     */
    private void allowCrashReports(Throwable enableCrash, DialogInterface dialogInterface, int i) {
        preferenceManager.setCrashReportingStatus(true);
        crashReporting.setCollectionEnabled(true);
        if (enableCrash != null) {
            crashReporting.recordException(enableCrash);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick a button. The negative button has no
     * listener and only closes the dialog, leaving collection unchanged.
     */
    private void showCrashDialog(Throwable enableCrash) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.crashlytics_error_title);
        builder.setMessage(R.string.crashlytics_error_message);
        builder.setPositiveButton(R.string.crash_send_always, (dialogInterface, i) -> allowCrashReports(enableCrash, dialogInterface, i));
        builder.setNegativeButton(R.string.crash_dont_send, null);
        builder.setCancelable(false);

        final Dialog dialog = builder.create();
        // Showing is wrapped so that any throwable raised while displaying the dialog stays here.
        try {
            dialog.show();
        } catch (Throwable e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Stores the result of loadConfiguration in the inherited field that the news-tip, account and
     * SMS actions read their URLs and numbers from.
     */
    private void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * first() takes only the first emitted list, so a later emission from the repository does not
     * rebuild the pager. The result is moved to the main thread because onPagesLoaded creates
     * views and adapters.
     */
    private void loadPages() {
        subscriptions.add(contentRepository.getPages()
                .observeOn(AndroidSchedulers.mainThread())
                .first()
                .subscribe(this::onPagesLoaded, this::onPagesError));
    }

    /**
     * Scrolls back to the top of the current page.
     */
    private void scrollToTop() {
        // Lets the adapter act on the current page first, then expands the app bar and the bottom
        // bar so both are fully visible again.
        pagerAdapter.activateCurrent();

        screenController.expandAppBar(this);
        bottomNavigation.setExpanded(true, true);
    }

    /**
     * Opens feedback activity
     */
    private void openFeedback2() {
        // A screenshot of the current WebView is captured only on API level 26 exactly.
        // getCurrentWebView returns null when no page is showing.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            remoteConfig.captureScreen(this, getCurrentWebView());
        }

        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * Leaves the notifications view first, if it is showing, and then moves the page pager to the
     * page with this key. showPage reads the key of the page it is given, so the key must match a
     * loaded page.
     */
    private void openSection(String id) {
        resetPagerSwipe(false);
        gestureSuppressed = true;

        Page page = ((PagePagerAdapter) pagerAdapter).getPageByKey(id);
        showPage(page);
    }

    /**
     * Runs when the remote-config list of WebView versions matches the installed one. It turns the
     * personalized frontpage off and marks its switch as used.
     */
    private void disableFrontpageForChrome(FirebaseRemoteConfig remoteConfig) {
        if (AppLauncher.isBlockedWebView(this, remoteConfig, "android_frontpage_workaround_chrome_versions")) {
            String.format("Current Chrome version %s; disabling personalized frontpage",
                    AppLauncher.getWebViewVersion(this));

            preferenceManager.setPersonalizedFrontpage(false);
            preferenceManager.markPersonalizedFrontpageSwitchUsed();
        }
    }

    /**
     * True only when the launch intent carries the shortcut start action; a null action counts as
     * a normal start.
     */
    private boolean isShortcutStart() {
        Intent i = getIntent();
        String action = i.getAction();

        return (action != null && action.equals(getString(R.string.shortcut_action_start_view)));
    }

    /**
     * The crash flag is cleared before anything else, so each stored crash is reported at most
     * once, even if a later step throws.
     */
    private void reportPendingCrash() {
        // First report the analytics error if the app has crashed
        if (preferenceManager.isCrashOccurred()) {
            preferenceManager.setCrashOccurred(false);

            final boolean wasInBackground = preferenceManager.wasLastCrashInBackground();
            final String exceptionInfo = preferenceManager.getLastCrashAnalytics();

            // Add error message with background info
            if (exceptionInfo != null) {
                String category = "error";
                if (wasInBackground)
                    category = "error background";

                String message = "crash: " + exceptionInfo;

                analytics.trackAction("application", category, message);
            }

            final boolean renderProcessGone = preferenceManager.isRecoveringFromRenderProcessGone();

            // Show crash dialog to the user
            final boolean isInTestMode = preferenceManager.getBackendType() != BackendType.PRODUCTION;
            if (!isInTestMode && !wasInBackground && !renderProcessGone) {
                // This method runs on the worker thread started in onCreate, so the dialog goes
                // through postCrashDialog, which moves it to the UI thread.
                postCrashDialog(preferenceManager.getLastCrash());
            }
        }

        // Cleared whether or not a crash was pending, so the render-process state applies to one
        // start only.
        preferenceManager.setRecoveringFromRenderProcessGone(false);

        analytics.sendFirebaseUserProperties();
    }

    /**
     * Updates values in bottom bar
     */
    private void updateBottomBarSelection() {
        // guard in case onCreate is running
        if (pager == null || contentPager == null)
            return;

        // On item 0 the bar follows the key of the visible page; on the notifications item it is
        // set to the "ilmoitukset" key.
        if (contentPager.getCurrentItem() == 0) {
            Page currentPage = ((PagePagerAdapter) pagerAdapter).getPage(pager.getCurrentItem());
            updateBottomBarKey(currentPage);
        } else if (contentPager.getCurrentItem() == 1) {
            bottomNavigation.setSelectedKey("ilmoitukset");
        }
    }

    /**
     * Closes the drawer, then sends a generic click event followed by a menu event carrying the
     * given title.
     */
    private void trackMenuClick(String menuTitle) {
        drawerLayout.closeDrawer(GravityCompat.START);

        // Track click
        analytics.trackAction("gesture", "click", null);
        analytics.trackAction("menu", menuTitle, null);
    }

    private void scheduleSelectionUpdate() {
        // Weather is a bar item but not a page, so one second later the selection is re-synced
        // with whatever content is actually showing.
        bottomNavigation.postDelayed(() -> updateBottomBarSelection(), 1000);
    }

    /**
     * Gets currently visible page after the startup
     */
    private Page getCurrentPage() {
        // Any exception, such as the null pagerAdapter or pager before the pages load, produces
        // null, and callers pass that on through SelectedPage.ofNullable.
        try {
            return ((PagePagerAdapter) pagerAdapter).getPage(pager.getCurrentItem());
        } catch (Exception e) {
            // Error handling when the current page not available
        }
        return null;
    }

    private void showPage(Page currentPage) {
        // The pager is moved by the page's index in the adapter, and the header is then bound from
        // the page the pager reports, not from the argument.
        pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage(currentPage.getKey()));
        screenController.bind(LanviViaActivity.this, titleText, null, subtitleText, SelectedPage.ofNullable(getCurrentPage()), false, true);

        // Invalidating makes onPrepareOptionsMenu run again, because which items are visible
        // depends on the current page.
        supportInvalidateOptionsMenu();
    }

    /**
     * Runs on a worker thread. The page and configuration requests deliver their results on the
     * main thread, while the preference updates and analytics calls run here.
     */
    private void initInBackground() {
        loadPages();

        updateManager.checkForUpdate(this, this, 1313);

        FirebaseRemoteConfig remoteConfig = firebaseHelper.getRemoteConfig();
        disableFrontpageForChrome(remoteConfig);

        preferenceManager.updateLaunchCountSinceNotificationsReason();

        preferenceManager.updateLaunchCountSinceLocationReason();

        loadConfiguration();

        analytics.sendWebViewProviderAnalytics();
        analytics.sendLocationPermissionAnalytics();
        reportPendingCrash();
    }

    private void resetState() {
        // Applies the pending referrer and then clears it, so one referrer is used by one resume
        // only.
        applyPendingReferrer();
        referrer = null;
    }

    private void showLoggedOutAccount() {
        accountInfoView.setVisibility(View.GONE);
        loginLinkView.setVisibility(View.VISIBLE);
        // Logged out, the user image becomes clickable and opens the login screen through the same
        // listener as the login link.
        userImageView.setClickable(true);
    }

    private void collapseAdapter() {
        // Tells the page adapter to stop tracking; before the pages have loaded there is nothing
        // to stop.
        if (pagerAdapter != null)
            pagerAdapter.stopTracking();
    }

    private void setupBottomNavigation() {
        bottomNavigation = rootContainer.findViewById(R.id.bottomNavigation);
        final CustomBottomNavigation navigation = bottomNavigation;
        // Tablet styling is chosen from the device type. This activity is then registered both for
        // item clicks and for expand changes.
        navigation.setTabletStyle(deviceInfo.getType() == DeviceInfo.DeviceType.TABLET);
        bottomNavigation.setOnMenuItemClickListener(this);
        bottomNavigation.setBottomBarListener(this);
    }

    private void selectStartupTab(int startView) {
        // A shortcut start takes precedence; otherwise a start from a push notification skips the
        // stored start view, because onCreate shows notifications itself.
        if (isShortcutStart()) {
            openShortcutView();
        } else {
            // If opening from push notification, ignore other startup action
            if (!getIntent().getBooleanExtra("open_notifications", false)) {

                // Check for preselected start tab
                switch (startView) {
                    // recent
                    case -1:
                        bottomNavigation.setSelectedIndex(1, false);
                        pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage("tuoreimmat"));
                        break;

                    // viihde
                    case 2:
                        pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage("viihde"), false);
                        break;

                    // urheilu
                    case 3:
                        pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage("urheilu"), false);
                        break;

                    // popular
                    case 4:
                        bottomNavigation.setSelectedIndex(2, false);
                        pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage("luetuimmat"));
                        break;

                    // talous
                    case 5:
                        pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage("taloussanomat"), false);
                        break;

                    // Any other value keeps the first page; only this branch starts tracking here,
                    // with the current referrer.
                    default:
                        pagerAdapter.startTracking(referrer);
                        break;
                }
            }
        }
    }

    private void setupPager(List<Page> content) {
        pager = rootContainer.findViewById(R.id.pager);
        // The adapter is created with whatever configuration has been loaded at this point, and
        // this activity listens for page changes, which leads to onPageChanged.
        pagerAdapter = new PagePagerAdapter(this, storageHelper, content, pager, configuration, preferenceManager);

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        openPagerIndexFromIntent();
    }

    /**
     * Pages could be loaded later than shortcuts start, so open page after loading
     */
    private void openShortcutView() {
        // The referrer is set before the pager moves so that tracking started from here records
        // it.
        referrer = "shortcut";

        Intent i = getIntent();

        String startViewKey = i.getStringExtra(getString(R.string.extra_start_view));

        int currentItem;
        // The start-view extra must be present, since a switch on a null string throws
        // NullPointerException.
        switch (startViewKey) {
            case "tuoreimmat":
                bottomNavigation.setSelectedIndex(1, false);
                pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage("tuoreimmat"));
                break;

            case "luetuimmat":
                bottomNavigation.setSelectedIndex(2, false);
                pager.setCurrentItem(((PagePagerAdapter) pagerAdapter).indexOfPage("luetuimmat"));
                break;

            // Any other key is looked up by index. When it resolves to index 0, tracking is
            // started here explicitly, as in the default startup branch.
            default:
                currentItem = ((PagePagerAdapter) pagerAdapter).indexOfPage(startViewKey);
                pager.setCurrentItem(currentItem, false);
                if (currentItem == 0)
                    pagerAdapter.startTracking(referrer);
        }
    }

    private void setupNavigationMenu() {
        setupNavigationHeader();

        // A placeholder fills the list until the menu observable emits. Each emission rebuilds the
        // main menu adapter, and errors are only printed.
        final PlaceholderAdapter adapter = new PlaceholderAdapter();
        navigationMenu.setAdapter(adapter);

        subscriptions.add(cacheSyncer.getMenuObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMenuLoaded, Throwable::printStackTrace));
    }

    private boolean shouldShowInstallPrompt(boolean isAppStartup) {
        // The prompt can appear only in an instant app. The remote-config key depends on whether
        // this is app startup or a return to the frontpage.
        if (!isInstantApp()) return false;

        long launchCount = FirebaseRemoteConfig.getInstance()
                .getLong(isAppStartup ? "install_prompt_launch_count_app_startup"
                        : "install_prompt_launch_count_returning_to_frontpage");

        // It shows only when the launch count equals the configured value exactly. For example, a
        // value of 3 shows it on the third launch only, and 0 turns it off.
        return launchCount > 0 && preferenceManager.getInstantAppLaunchCount() == launchCount;
    }

    private void setupNavigationHeader() {
        // A header that is already attached is kept, so repeated calls never add a second header
        // or a second user-info subscription.
        if (navigationMenu.getHeaderViewsCount() != 0) {
            return;
        }

        final View navHeader = getLayoutInflater().inflate(R.layout.nav_header, null);

        loginLinkView = navHeader.findViewById(R.id.user_login_link);
        userImageView = navHeader.findViewById(R.id.user_image);
        final View.OnClickListener loginClickListener = v -> onLoginClick(v);
        loginLinkView.setOnClickListener(loginClickListener);
        userImageView.setOnClickListener(loginClickListener);

        accountInfoView = navHeader.findViewById(R.id.user_account_info);
        accountInfoView.setOnClickListener(v -> onAccountInfoClick(v));

        userNameView = navHeader.findViewById(R.id.user_name);
        userEmailView = navHeader.findViewById(R.id.user_email);
        userToggleView = navHeader.findViewById(R.id.user_toggle);

        // Account rows are routed to onAccountItemClick; this adapter is shown only when the
        // account info row is tapped.
        accountAdapter = new NavigationAccountAdapter(this, account -> onAccountItemClick(account));

        // A null UserInfo means logged out. Each emission switches the header between the
        // logged-in and logged-out states.
        subscriptions.add(userManager.getUserInfoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserInfoLoaded, Throwable::printStackTrace));

        if (isInstantApp()) {
            navHeader.findViewById(R.id.install_app_container).setVisibility(View.VISIBLE);
            final View button_install = navHeader.findViewById(R.id.button_install);
            button_install.setOnClickListener(v -> onInstallClick(v));
        }

        // The header is added as not selectable, so tapping outside its own views does nothing.
        navigationMenu.addHeaderView(navHeader, null, false);
    }

    private void goToFrontpage() {
        // Only expands the app bar and the bottom bar; the caller moves the pager to the first
        // page itself.
        screenController.expandAppBar(this);
        bottomNavigation.setExpanded(true, true);
    }

    private void setupViews() {
        setContentView(R.layout.activity_ilta_sanomat);

        rootContainer = findViewById(R.id.root);

        final Toolbar toolbar = rootContainer.findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.toolbar_title);
        super.setupNavigationDescription(toolbar, getString(R.string.content_description_menu));

        // Prepare slide menu
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.ic_action_logo_lanvivia);

        // Hide logo text
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The root of the layout is cast to DrawerLayout, so the layout's root view must be one.
        drawerLayout = (DrawerLayout) rootContainer;

        androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                lastDrawerCloseTime = System.currentTimeMillis();
                drawerOpened = false;
            }

            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                drawerOpened = true;
            }

            public void onDrawerStateChanged(int status) {
                super.onDrawerStateChanged(status);

                // Settling while not open means the drawer is starting to open. For example, a
                // close at time t followed by an opening at t + 3,600,001 ms returns the list to
                // the main menu.
                if (status == DrawerLayout.STATE_SETTLING) {
                    if (!drawerOpened) {
                        // Go back to the main menu if the drawer was last closed over an hour ago
                        if (lastDrawerCloseTime != 0 && System.currentTimeMillis() - lastDrawerCloseTime > 3600000L) {
                            showMainMenu();
                        }
                    }
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        toolbar.setOnClickListener(this::onToolbarClick);

        navigationMenu = rootContainer.findViewById(R.id.navigation_menu);
        loadingView = rootContainer.findViewById(R.id.retryLayout);

        floatingButton = rootContainer.findViewById(R.id.fab_webview);

        // click or touch on main area to scroll up
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (pagerAdapter != null) {
                    analytics.trackAction("ui-action", "back to top", "Ylös");
                    scrollToTop();
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        floatingButton.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        contentPager = rootContainer.findViewById(R.id.contentPager);
        // Swiping is disabled at start and is enabled only while notifications are showing.
        contentPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.NONE);
        // The pages are the views already inflated as the pager's children: the count is the child
        // count, and instantiateItem returns the existing child without adding it.
        contentPager.setAdapter(new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public int getCount() {
                return contentPager.getChildCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return contentPager.getChildAt(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

        });

        // Use page changes to update header / footer
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                // Do nothing.
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing.
            }

            @Override
            public void onPageSelected(int position) {
                // When the user swipes back from notifications to item 0 while swiping is still
                // allowed, the swipe is locked again and the header is restored.
                if (position == 0 && contentPager.getSwipeDirection() != CustomViewPager.SwipeDirection.NONE) {
                    resetPagerSwipe(true);
                }
            }
        });

        // Must come before setupNavigationMenu, because onMenuLoaded hands the menu response to
        // bottomNavigation.
        setupBottomNavigation();
        setupNavigationMenu();
    }

    /**
     * Shows or hides the FAB depending on the bottom bar state.
     */
    private void updateFabVisibility() {
        // The floating button appears only while the bottom bar is collapsed, as a way back to the
        // top.
        if (bottomNavigation.isExpanded()) {
            floatingButton.hide();
        } else {
            floatingButton.show();
        }
    }

    /**
     * With force false, it only acts when the notifications view is showing; it disables swiping
     * and scrolls back to item 0. With force true, the pager is already at item 0 after a user
     * swipe, so only swiping is disabled. Both paths re-run onPageChanged to restore the header for the
     * current page.
     */
    private void resetPagerSwipe(boolean force) {
        if (contentPager.getCurrentItem() != 0 || force) {
            contentPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.NONE);
            if (!force) contentPager.setCurrentItem(0, true);
            // Before the pages load there is no pager to rebind the header from.
            if (pager != null) onPageChanged(pager.getCurrentItem());
        }
    }

    private void showMainMenu() {
        // When the menu has not loaded, this sets the list's adapter to null.
        navigationMenu.setAdapter(mainMenuAdapter);
        updateToggleState();
    }

    private void onMenuLoaded(MenuResponse menuResponse) {
        // The drawer receives only the items filtered for the main menu, while the bottom bar
        // below receives the whole response.
        mainMenuAdapter = new NavigationMenuAdapter(
                this,
                MenuItem.filterItemsForMainMenu(menuResponse.getMenuItems()),
                this,
                this,
                false,
                navigationMenu,
                null,
                storageHelper,
                apiClient2,
                lifecycleTracker,
                crashReporting);
        navigationMenu.setAdapter(mainMenuAdapter);
        bottomNavigation.setMenuResponse(menuResponse);
    }

    private void onPagesLoaded(List<Page> pages) {
        int startView = preferenceManager.getStartView();
        // An empty list leaves the pager unset, and no start tab is selected.
        if (pages.size() > 0) {
            setupPager(pages);
            selectStartupTab(startView);
        }
    }

    private void onPagesError(Throwable throwable) {
        // handleLoadError gets the coordinator view of the bottom bar as the place to report the
        // failure.
        throwable.printStackTrace();
        handleLoadError(throwable, networkUtils, getCoordinatorView());
    }

    private void onSmsTipDialogClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialogInterface.dismiss();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // Opens the SMS news-tip URL from the loaded configuration; the negative button only
            // dismisses the dialog.
            openUrl(configuration.getNewsTipSms());
        }
    }

    private void onLogoutConfirmed(DialogInterface dialogInterface, int which) {
        // Logs out first, so the reloaded pages load in the logged-out state, and then returns the
        // drawer from the account menu to the main menu.
        userManager.logout();
        pagerAdapter.reloadAfterLogout();
        showMainMenu();
    }

    @Override
    public void openSection(String title, long id, int count, boolean grandChild, int restricted) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            remoteConfig.captureScreen(this, getCurrentWebView());
        }

        // Show subcategory page
        if (id != -1) {
            SectionActivity.Builder builder = new SectionActivity.Builder(id);
            builder.setSelectedPage(count);
            builder.setPageColor(restricted);
            startActivity(builder.build(getApplicationContext()));
        }
        trackMenuClick(title);
    }

    /**
     * Shows sms tip instructions dialog
     */
    private void showSmsCostsDialog(FirebaseRemoteConfig config) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        // The message is a remote-config value whose key is read from a string resource; the title
        // is left empty.
        alertDialog.setMessage(config.getString(getResources().getString(R.string.news_tips_sms_costs_message)));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.news_tip_ok), dialogClickListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.news_tip_cancel), dialogClickListener);
        alertDialog.show();
    }

    @Override
    public void openWhatsApp(String title) {
        // Opens the WhatsApp tip link from the loaded configuration with a view intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(configuration.getNewsTipWhatsApp())));
        trackMenuClick(title);
    }

    @Override
    public void openText(String title) {
        // The click is tracked as soon as the dialog opens, before the user chooses a button.
        showSmsCostsDialog(FirebaseRemoteConfig.getInstance());
        trackMenuClick(title);
    }

    @Override
    public void onPageChanged(int position) {
        // The base class handles the change first; the header, bottom bar and options menu then
        // follow the page at this position.
        super.onPageChanged(position);

        Page currentPage = ((PagePagerAdapter) pagerAdapter).getPage(position);

        screenController.bind(LanviViaActivity.this, titleText, null, subtitleText, SelectedPage.ofNullable(currentPage), false, true);
        // A null page gives a null key, so no bar item matches it.
        updateBottomBarKey(currentPage);

        if (!bottomNavigation.isExpanded()) {
            bottomNavigation.setExpanded(true, true);
        }

        checkImagesAndReload();

        // Update options menu
        supportInvalidateOptionsMenu();

        // Called last, after the bar and header already show the new page.
        pagerAdapter.showPage(position);
    }

    private void onUserInfoLoaded(UserInfo userInfo) {
        if (userInfo != null) {
            // Consents are passed on only for a logged-in user.
            analytics.setKruxConsents(bannerManager.getSpadConsent(), userInfo.isOdcConsentOptedIn());
            showUserInfo(userInfo);
        } else {
            showLoggedOutAccount();
        }
    }

    private void updateToggleState() {
        // fix drawer toggle icon state
        userToggleView.setImageState(new int[]{
                        (navigationMenu.getExpandableListAdapter().equals(accountAdapter)) ? android.R.attr.state_expanded : android.R.attr.state_empty},
                false);
    }

    private void showUserInfo(UserInfo userInfo) {
        loginLinkView.setVisibility(View.GONE);
        userImageView.setClickable(false);
        accountInfoView.setVisibility(View.VISIBLE);

        // The first and last names are joined with one space, and the username is shown on the
        // email line.
        final String name = userInfo.getFirstname() + " " + userInfo.getLastname();
        userNameView.setText(name);

        final String email = userInfo.getUsername();
        userEmailView.setText(email);

        userToggleView.setVisibility(View.VISIBLE);
    }

    private void onInstallClick(View v) {
        final String url = getString(R.string.site_url);
        storageHelper.launchInstantApp(this, url, getString(R.string.install_prompt_source_menu));
    }

    private void onLoginClick(View v) {
        // The login screen is opened from both the login link and the user image.
        startActivity(LoginActivity.createIntent(this, false));
    }

    private void onToolbarClick(View v) {
        // Tapping the toolbar scrolls to the top, but only once the pages have loaded.
        if (pagerAdapter != null) {
            scrollToTop();
        }
    }

    /**
     * Opens phone number view
     *
     * @param number Phone number
     */
    private void dialNumber(String number) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        // The number is parsed as a URI and handed to the dialer, which lets the user confirm the
        // call.
        dialIntent.setData(Uri.parse(number));
        startActivity(dialIntent);
    }

    /**
     * Opens mail sending view
     *
     * @param mail Mail address to send an email to
     */
    private void sendEmail(String mail) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // A chooser lets the user pick the mail app. The recipient is passed as a one-element
        // array and the subject comes from resources.
        emailIntent.setType("plain/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        startActivity(Intent.createChooser(emailIntent, "Email"));
    }

    private void onAccountInfoClick(View v) {
        final ExpandableListAdapter currentAdapter = navigationMenu.getExpandableListAdapter();
        // Tapping the account row toggles between the main and account menus; any list that is not
        // the main menu switches back to the main menu.
        if (currentAdapter.equals(mainMenuAdapter)) {
            showAccountMenu();
        } else {
            showMainMenu();
        }
    }

    private void showAccountMenu() {
        navigationMenu.setAdapter(accountAdapter);
        updateToggleState();
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Settings and subscriptions open their configured URLs in an in-app web screen, and logout
     * asks for confirmation with the user's name as the title.
     */
    private void onAccountItemClick(NavigationAccountAdapter.AccountItem item) {
        switch (item) {
            case SETTINGS:
                startActivity(FenravoWebActivity.createIntent(this, configuration.getAccountSettingsUrl()));
                break;
            case SUBSCRIPTIONS:
                startActivity(FenravoWebActivity.createIntent(this, configuration.getAccountSubscriptionsUrl()));
                break;
            case LOGOUT:
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(userNameView.getText());
                alertDialog.setMessage(getString(R.string.logout_confirmation));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.logout), (dialogInterface, i) -> onLogoutConfirmed(dialogInterface, i));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.logout_cancel), (dialogInterface, i) -> alertDialog.dismiss());
                alertDialog.show();
                break;
            default:
                break;
        }

        // Every item is tracked, including logout before it has been confirmed.
        trackMenuClick(getString(item.getTextRes()));
    }

    public void showNotifications() {
        // Does nothing while notifications are already showing, so repeated taps don't rebind the
        // header or stop tracking again.
        if (contentPager.getCurrentItem() != 1) {
            hideSnackbar();
            notificationHelper.attach(this);
            contentPager.setCurrentItem(1, true);
            // Swiping is enabled so the user can swipe back; the contentPager listener then locks
            // it again.
            contentPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.ALL);
            updateNotificationBadge();
            // Update options menu (submenu items are hidden in notifications)
            invalidateOptionsMenu();
            SelectedPage headerPage = SelectedPage.ofTitle(getString(R.string.notifications_activity_title));
            screenController.bind(LanviViaActivity.this, titleText, iconView, subtitleText, headerPage, false, false);
            // Page tracking stops while the notifications view covers the pages.
            collapseAdapter();
        }
    }

    private void updateNotificationBadge() {
        if (bottomNavigation != null) {
            // An existing badge is redrawn, and a missing badge is shown.
            if (bottomNavigation.getBadgeProvider().hasBadge(R.id.bottombar_notifications))
                bottomNavigation.invalidateBadge(R.id.bottombar_notifications);
            else
                bottomNavigation.getBadgeProvider().show(R.id.bottombar_notifications);
        }
    }

    private void updateBottomBarKey(Page currentPage) {
        String key = null;
        if (currentPage != null)
            key = currentPage.getKey();

        bottomNavigation.setSelectedKey(key);
    }

    public void openWeather() {
        // The external app is tried first; when launchApp returns false, the in-app weather screen
        // opens instead.
        if (!appChecker.launchApp("fi.supersaa")) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                remoteConfig.captureScreen(this, getCurrentWebView());
            }
            Intent i = new Intent(LanviViaActivity.this, SupersaaActivity.class);
            LanviViaActivity.this.startActivity(i);
        }
    }

    @Override
    AnalyticsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public View getCoordinatorView() {
        return bottomNavigation.getCoordinatorLayout();
    }

    @Override
    public ISWebView getCurrentWebView() {
        // Return null if not initialized
        if (pagerAdapter == null || contentPager == null || contentPager.getCurrentItem() != 0)
            return null;
        return pagerAdapter.getCurrentWebView();
    }

    public void postCrashDialog(Throwable enableCrash) {
        // Needed because reportPendingCrash runs on a worker thread and dialogs must be shown on
        // the UI thread.
        runOnUiThread(() -> showCrashDialog(enableCrash));
    }

    public void maybeShowInstallPrompt(boolean isAppStartup) {
        if (shouldShowInstallPrompt(isAppStartup)) {
            final String url = getString(R.string.site_url);
            // The source string records whether the prompt came from app startup or from returning
            // to the frontpage.
            final String source = isAppStartup ? "app_startup" : "returning_to_frontpage";
            storageHelper.launchInstantApp(LanviViaActivity.this, url, source);
        }
    }

    /**
     * Needed for updating the bottom bar FAB.
     *
     * @param active Active
     * @param animate Animation
     */
    @Override
    public void onExpandStatusChanged(boolean active, boolean animate) {
        // guard against calls too early in onCreate
        if (floatingButton == null || bottomNavigation == null || isSnackbarShown()) {
            return;
        }

        try {
            // The visibility change runs 150 ms later rather than inside the callback. It is
            // skipped while a snackbar is shown and before the views exist.
            floatingButton.postDelayed(() -> updateFabVisibility(), 150);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void openPage(String displayName, String type, long salesPage, int restrictionLevel, boolean isExclusive, int trackType) {
        // The key is compared case-insensitively. Any other type opens a section whose index is
        // restrictionLevel + 1 (the child index; -1, the page itself, gives 0), and whose page
        // colour comes from trackType.
        if (type.equalsIgnoreCase("etusivu")) {
            // The frontpage branch selects the first bar item and the first page, scrolls that
            // page's WebView to the top, and leaves notifications if they are showing.
            bottomNavigation.setSelectedIndex(0, false);
            pager.setCurrentItem(0);
            if (pagerAdapter != null && pagerAdapter.getCurrentWebView() != null)
                pagerAdapter.getCurrentWebView().scrollTo(0, 0);
            goToFrontpage();
            resetPagerSwipe(false);
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                remoteConfig.captureScreen(this, getCurrentWebView());
            }

            // Show subcategory page
            SectionActivity.Builder builder = new SectionActivity.Builder(type);
            // For example, a restrictionLevel of 2 opens the section at child index 3.
            builder.setSelectedPage(restrictionLevel + 1);
            builder.setGrandChildPage(isExclusive);
            builder.setPageColor(trackType);
            startActivity(builder.build(getApplicationContext()));
        }

        trackMenuClick(displayName);
    }

    @Override
    public void openWebItem(MenuItem item) {
        final String url = item.getWebUrl();

        // A null URL opens nothing and the click is not tracked.
        if (url == null) {
            return;
        }

        final Intent intent;

        // Items marked to open in the app are resolved to an in-app screen; the others get a plain
        // URL intent built from the item.
        if (item.isOpenInApp()) {
            intent = subscriptionFlags.resolveLink(this, url, null, true);
        } else {
            intent = subscriptionFlags.createUrlIntent(url, item);
        }

        startActivity(intent);
        trackMenuClick(item.getTitle());
    }

    @Override
    public void onMenuItemSelect(int itemId, int position, boolean wasSelected) {
        // Bar clicks are ignored until the pages have loaded.
        if (pagerAdapter == null) {
            return;
        }

        // Only a real selection acts and is tracked; ids not handled by the switch are still
        // tracked.
        if (wasSelected) {
            String selectedItemName = bottomNavigation.getMenuItemTitle(position);
            switch (itemId) {
                case R.id.bottombar_notifications:
                    showNotifications();
                    break;

                case R.id.bottombar_home:
                    openSection("etusivu");
                    break;

                case R.id.bottombar_recent:
                    openSection("tuoreimmat");
                    break;

                case R.id.bottombar_popular:
                    openSection("luetuimmat");
                    break;

                case R.id.bottombar_weather:
                    openWeather();
                    // The weather item opens another screen, so the bar selection is re-synced
                    // afterwards.
                    scheduleSelectionUpdate();
                    break;

                case R.id.bottombar_menaiset:
                    openSection("menaiset");
                    break;
            }

            // add click to track
            analytics.trackAction("gesture", "click", null);
            analytics.trackAction("ui action", "bottom menu", selectedItemName);
            crashReporting.log("Main bottom bar clicked: " + selectedItemName);
        }
    }

    @Override
    public void openRateApp() {
        AppStoreHelper.openOwnAppStore(LanviViaActivity.this);
        trackMenuClick(getString(R.string.nav_rate));
    }

    @Override
    protected void onContentReset() {
        // Reloads the visible WebView; when there is none, for example because the pages never
        // loaded, the page list is requested again.
        ISWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.reload();
        } else {
            loadPages();
        }
    }

    protected void loadConfiguration() {
        subscriptions.add(apiClient.getConfigurationObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setConfiguration, throwable -> {
                }));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = drawerLayout;
        // An open drawer is closed first; otherwise back is handled by the base class.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfiguration) {
        // This is the platform Configuration, written out in full because the model Configuration
        // is imported; the notifications helper also receives it.
        super.onConfigurationChanged(newConfiguration);
        notificationHelper.onConfigurationChanged(newConfiguration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes first so that the members used while building views, such as the device
        // info, are already set.
        LanviViaApplication.getComponent(this).inject(this);

        setupViews();

        // new notifications and personalized frontpage switch changes
        registerReceiver(notificationReceiver, new IntentFilter("fi.lanvivia.notifications.NOTIFICATION_RECEIVED"));
        registerReceiver(switchReceiver, new IntentFilter("fi.lanvivia.PersonalizedFrontpageSwitch.SWITCH_CHECKED"));

        Scheduler.Worker worker = Schedulers.newThread().createWorker();
        // The worker is unsubscribed in finally, so it is released even if initialization throws.
        worker.schedule(() -> {
            try {
                LanviViaActivity.this.initInBackground();
            } finally {
                worker.unsubscribe();
            }
        });

        // check push notification content
        if (getIntent().getBooleanExtra("open_notifications", false)) {
            // A start from a push notification selects bar index 4 and opens notifications at
            // once, and selectStartupTab then leaves the tab alone.
            bottomNavigation.setSelectedIndex(4, false);
            showNotifications();
        }

        maybeShowInstallPrompt(true);

        preferenceManager.incrementAppLaunchCounter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ilta_sanomat, menu);

        // Configure toolbar for the current page
        screenController.applyToolbarTint(this, SelectedPage.ofNullable(getCurrentPage()));

        return true;
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered to match its registration in onCreate.
        super.onDestroy();
        notificationHelper.detach();
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(switchReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracking is stopped on pause, except when isFueLaunched reports true.
        if (!isFueLaunched())
            collapseAdapter();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Initialize menu items
        android.view.MenuItem isFascimiles = menu.findItem(R.id.action_is_facsimiles);
        android.view.MenuItem fontSelection = menu.findItem(R.id.action_font_size);
        android.view.MenuItem settingsPage = menu.findItem(R.id.action_settings);
        android.view.MenuItem pinShortcut = menu.findItem(R.id.action_pin);

        // Guard null variables on startup
        if (pager == null || contentPager == null) {
            return true;
        }

        if (contentPager.getCurrentItem() == 0) {   // First page
            // Fontsize selection is only visible on WebView pages
            fontSelection.setVisible(true);

            settingsPage.setVisible(false);

            // Facsimile menu item is visible only for first sub page
            boolean notificationsVisible = pager.getCurrentItem() == 0;
            if (isFascimiles != null)
                isFascimiles.setVisible(notificationsVisible);

            // Pin shortcut item is shown on other sub pages than the first
            boolean showPinShortcut = !(notificationsVisible) && canPinShortcut();
            pinShortcut.setVisible(showPinShortcut);

        } else {    // Second page is visible
            // Facsimile menu is not visible
            if (isFascimiles != null)
                isFascimiles.setVisible(false);

            // Fontsize selection is only visible on WebView pages
            fontSelection.setVisible(false);

            settingsPage.setVisible(true);

            pinShortcut.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // After a pause, and unless isFueLaunched reports true, the pending referrer is applied
        // before the base class resumes and before paused is cleared.
        if (paused && !isFueLaunched()) {
            resetState();
        }

        super.onResume();

        paused = false;
        userManager.startRefresh();

        // Update notification badge
        notificationHelper.updateData(contentPager.getCurrentItem() == 1);

        updateNotificationBadge();
    }

    @Override
    public void openPhone(String title) {
        // Opens the dialer with the configured tip number.
        dialNumber(configuration.getNewsTipCall());
        trackMenuClick(title);
    }

    @Override
    public void openMail(String title) {
        // The mail goes to the configured main tip recipient.
        sendEmail(configuration.getNewsTipMainRecipient());
        trackMenuClick(title);
    }

    @Override
    public void openFeedback() {
        // The click is tracked after the feedback screen has been started.
        openFeedback2();
        trackMenuClick(getString(R.string.nav_feedback));
    }

    @Override
    public void onMenuItemReselect(int itemId, int position, boolean wasSelected) {
        // Only a real reselection acts, and only while the pages item is showing.
        if (pagerAdapter == null || !wasSelected || !(contentPager.getCurrentItem() == 0)) {
            return;
        }

        // Reload if the page is already at the top, otherwise scroll to top
        final ISWebView webView = pagerAdapter.getCurrentWebView();
        // A page already scrolled to the top is reloaded; otherwise, or when there is no WebView,
        // it scrolls to the top.
        if (webView != null && webView.getScrollY() == 0) {
            webView.reload();

        } else {
            scrollToTop();
        }
    }

    @Override
    public void openSettings() {
        Intent i = new Intent(this, PreferencesActivity.class);
        // Settings is started with request code 0 and tracked right away.
        startActivityForResult(i, 0);

        trackMenuClick(getString(R.string.nav_settings));
    }

    @Override
    public void openFacsimile() {
        // A null argument is passed to the loading screen's intent factory.
        startActivity(FacsimilesModuleLoadingActivity.createIntent(this, null));

        trackMenuClick(getString(R.string.facsimile_title));
    }

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onApplicationResumed() {
        // Checks preferenceManager because this lifecycle callback can arrive before injection has
        // set it.
        if (preferenceManager != null) {
            // The personalisation launch count grows only while personalisation is inactive, and
            // the instant-app count grows only in an instant app; that count is the one
            // shouldShowInstallPrompt compares.
            if (!preferenceManager.isPersonalisationActive())
                preferenceManager.incrementPersonalisationLaunchCount();

            if (isInstantApp())
                preferenceManager.incrementInstantAppLaunchCount();
        }
    }
}
