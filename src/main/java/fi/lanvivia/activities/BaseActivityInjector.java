/*
 * Static setters that assign BaseActivity's package-private dependency fields, one field per call.
 * None of them checks its input, so their order is free and a null value is stored as given. Many
 * field names differ from the types they hold. The subclasses shown reach these objects by field
 * name: WebActivity and StocksContentActivity read lifecycleTracker, networkUtils,
 * contentRepository and remoteConfig. Match a dependency by parameter type, not by field name.
 */
package fi.lanvivia.activities;

import fi.lanvivia.ads.AdManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.api.ConfigurationLoader;
import fi.lanvivia.api.MenuLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.ui.pages.AppBarStyler;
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

public final class BaseActivityInjector {
    public static void setScreenController(BaseActivity instance, AppBarStyler screenController) {
        instance.screenController = screenController;
    }

    public static void setAdManager(BaseActivity instance, AdManager adManager) {
        instance.adManager = adManager;
    }

    public static void setAnalytics(BaseActivity instance, AnalyticsManager analytics) {
        instance.analytics = analytics;
    }

    public static void setSectionRepository(BaseActivity instance,
        ArticleRepository sectionRepository) {
        instance.sectionRepository = sectionRepository;
    }

    /**
     * bannerManager receives a CmpManager; FueActivityInjector stores the same type as
     * permissionUtils.
     */
    public static void setBannerManager(BaseActivity instance, CmpManager bannerManager) {
        instance.bannerManager = bannerManager;
    }

    /**
     * apiClient holds a ConfigurationLoader, the type LoginActivityInjector stores as
     * configProvider.
     */
    public static void setApiClient(BaseActivity instance, ConfigurationLoader apiClient) {
        instance.apiClient = apiClient;
    }

    public static void setDeviceInfo(BaseActivity instance, DeviceInfo deviceInfo) {
        instance.deviceInfo = deviceInfo;
    }

    /**
     * lifecycleTracker holds a FontManager; WebActivity reads its bold typeface from it for the
     * toolbar title.
     */
    public static void setLifecycleTracker(BaseActivity instance,
        FontManager lifecycleTracker) {
        instance.lifecycleTracker = lifecycleTracker;
    }

    public static void setSubscriptionFlags(BaseActivity instance,
        LinkHandler subscriptionFlags) {
        instance.subscriptionFlags = subscriptionFlags;
    }

    public static void setCacheSyncer(BaseActivity instance, MenuLoader cacheSyncer) {
        instance.cacheSyncer = cacheSyncer;
    }

    /**
     * networkUtils is passed to handleLoadError by WebActivity's error and timeout paths and by
     * StocksContentActivity's fetch error path.
     */
    public static void setNetworkUtils(BaseActivity instance, NetworkUtils networkUtils) {
        instance.networkUtils = networkUtils;
    }

    /**
     * sessionPinger is a NotificationsManager, the type FueActivity stores as notificationTopics.
     */
    public static void setSessionPinger(BaseActivity instance,
        NotificationsManager sessionPinger) {
        instance.sessionPinger = sessionPinger;
    }

    /**
     * contentRepository is a PageRepository; StocksContentActivity calls getPageByPath on it to
     * resolve the page it shows.
     */
    public static void setContentRepository(BaseActivity instance,
        PageRepository contentRepository) {
        instance.contentRepository = contentRepository;
    }

    public static void setPermissionHelper(BaseActivity instance,
        PermissionHelper permissionHelper) {
        instance.permissionHelper = permissionHelper;
    }

    public static void setPreferenceManager(BaseActivity instance,
        PreferenceManager preferenceManager) {
        instance.preferenceManager = preferenceManager;
    }

    /**
     * remoteConfig holds a ScreenshotCapture, which StocksWebViewClient passes to its
     * PageLoadWebViewClient superclass.
     */
    public static void setRemoteConfig(BaseActivity instance,
        ScreenshotCapture remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    public static void setErrorHelper(BaseActivity instance, SurveyHelper errorHelper) {
        instance.errorHelper = errorHelper;
    }

    public static void setStorageHelper(BaseActivity instance, UiUtils storageHelper) {
        instance.storageHelper = storageHelper;
    }

    public static void setUpdateManager(BaseActivity instance, UpdateManager updateManager) {
        instance.updateManager = updateManager;
    }

    public static void setUserManager(BaseActivity instance, UserManager userManager) {
        instance.userManager = userManager;
    }
}
