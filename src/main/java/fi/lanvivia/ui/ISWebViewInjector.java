/*
 * Static setters that store each dependency into a package-visible field of an ISWebView, one
 * field per setter. Several setter names differ from the field they fill (for example
 * setEventTracker fills fontSettings and setContentProvider fills apiService), so the field name,
 * not the method name, shows where a dependency goes. Order matters only where a consumer copies a
 * field: ISWebViewClient reads helper in its constructor.
 */
package fi.lanvivia.ui;

import fi.lanvivia.ads.AdManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.api.CacheableLoader;
import fi.lanvivia.api.MALClient;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.PlaceholderWebViewCache;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FirebaseHelper;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.LongListHolder;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.ScreenshotCapture;
import fi.lanvivia.utils.UiUtils;

import javax.inject.Provider;

public final class ISWebViewInjector {

    public static void setAdManager(ISWebView injectionTarget, AdManager adManager) {
        // Only the field is written; nothing is validated, so a null argument leaves the field
        // null.
        injectionTarget.adManager = adManager;
    }

    public static void setAnalyticsManager(ISWebView injectionTarget, AnalyticsManager analyticsManager) {
        // Used by ISWebViewClient.reportEvent, PageLoadWebViewClient and SectionWebView for every
        // tracked action.
        injectionTarget.analytics = analyticsManager;
    }

    public static void setApiProvider(ISWebView injectionTarget, ArticleRepository articleRepository) {
        injectionTarget.articleLoader = articleRepository;
    }

    public static void setConfigurationProvider(ISWebView injectionTarget, Provider<Configuration> configurationProvider) {
        // A Provider, so ISWebViewClient calls get() on each auth request and link tap and sees
        // the current configuration.
        injectionTarget.configurationProvider = configurationProvider;
    }

    public static void setLogger(ISWebView injectionTarget, CrashlyticsHelper logger) {
        // Must run before an ISWebViewClient is constructed for this view, since the client copies
        // helper once in its constructor.
        injectionTarget.helper = logger;
    }

    public static void setDeviceInfo(ISWebView injectionTarget, DeviceInfo deviceInfo) {
        // Read by SectionWebView.isLowEndDevice and by ISWebViewClient when logging a render
        // process loss.
        injectionTarget.deviceInfo2 = deviceInfo;
    }

    public static void setFirebaseHelper(ISWebView injectionTarget, FirebaseHelper firebaseHelper) {
        injectionTarget.firebaseHelper = firebaseHelper;
    }

    public static void setEventTracker(ISWebView injectionTarget, FontManager fontManager) {
        injectionTarget.fontSettings = fontManager;
    }

    public static void setApiHelper(ISWebView injectionTarget, CacheableLoader cacheableLoader) {
        injectionTarget.contentLoader = cacheableLoader;
    }

    public static void setSettingsProvider(ISWebView injectionTarget, LinkHandler linkHandler) {
        // Resolves tapped links into Intents in ISWebViewClient.shouldOverrideUrlLoading.
        injectionTarget.linkHandler = linkHandler;
    }

    public static void setApiClient(ISWebView injectionTarget, MALClient malClient) {
        injectionTarget.cacheKeyApi = malClient;
    }

    public static void setNetworkUtils(ISWebView injectionTarget, NetworkUtils networkUtils) {
        // PageLoadWebViewClient uses it to choose between hiding iframes offline and enabling the
        // weather online.
        injectionTarget.networkUtils = networkUtils;
    }

    public static void setApiService(ISWebView injectionTarget, PageRepository pageRepository) {
        injectionTarget.pageLoader = pageRepository;
    }

    public static void setContentProvider(ISWebView injectionTarget, PlaceholderWebViewCache placeholderWebViewCache) {
        // SectionWebView borrows preloaded placeholder WebViews from this cache and returns them
        // to it.
        injectionTarget.apiService = placeholderWebViewCache;
    }

    public static void setPreferenceManager(ISWebView injectionTarget, PreferenceManager preferenceManager) {
        // Holds the render-process recovery flag and backend type read by ISWebViewClient.
        injectionTarget.preferences = preferenceManager;
    }

    public static void setWebViewHelper(ISWebView injectionTarget, ScreenshotCapture screenshotCapture) {
        injectionTarget.urlInterceptor = screenshotCapture;
    }

    public static void setUtilsProvider(ISWebView injectionTarget, LongListHolder longListHolder) {
        injectionTarget.swipeContextHandler = longListHolder;
    }

    public static void setStorageHelper(ISWebView injectionTarget, UiUtils uiUtils) {
        // SectionWebView uses it to show the loading placeholder when no preloaded view is
        // available.
        injectionTarget.shareHelper = uiUtils;
    }
}
