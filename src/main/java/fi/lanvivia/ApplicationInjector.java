/*
 * Static setters that each assign one dependency field of a LanviViaApplication, with no check, so
 * a null argument leaves that field null. LanviViaApplication.onCreate dereferences many of these
 * fields straight after component.inject(this), so they must be filled by the time that call
 * returns.
 */
package fi.lanvivia;

import fi.lanvivia.ads.AdManager;
import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.MALClient;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.AppLifecycleTracker;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.FirebaseHelper;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.SurveyHelper;
import fi.lanvivia.utils.UiUtils;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;

/**
 * Writes LanviViaApplication fields directly. Several of them are package-private, so this
 * class must stay in fi.lanvivia and follow any field rename.
 */
public final class ApplicationInjector {
    /**
     * adManager is passed to cmpManager in initServices on the main thread, and later receives its
     * Garleren manager in initAds.
     */
    public static void setAdManager(LanviViaApplication application, AdManager adManager) {
        application.adManager = adManager;
    }

    /**
     * analyticsManager is given cmpManager during onCreate, but it is initialized only in
     * initDeferredSdks, after FenravoKit reports back.
     */
    public static void setAnalyticsManager(LanviViaApplication application, AnalyticsManager analyticsManager) {
        application.analyticsManager = analyticsManager;
    }

    public static void setAppLauncher(LanviViaApplication application, AppLauncher appLauncher) {
        application.appLauncher = appLauncher;
    }

    /**
     * cmpManager supplies the consent flag that initTracking passes to the analytics engine as its
     * device-id setting.
     */
    public static void setCmpManager(LanviViaApplication application, CmpManager cmpManager) {
        application.cmpManager = cmpManager;
    }

    public static void setCrashlyticsHelper(LanviViaApplication application, CrashlyticsHelper crashlyticsHelper) {
        application.crashlyticsHelper = crashlyticsHelper;
    }

    /**
     * dynamicFeatureInstaller is read only on the deferred background thread, to confirm that the
     * facsimiles module is installed before reflection loads it.
     */
    public static void setDynamicFeatureInstaller(LanviViaApplication application, DynamicFeatureInstaller dynamicFeatureInstaller) {
        application.dynamicFeatureInstaller = dynamicFeatureInstaller;
    }

    public static void setFirebaseHelper(LanviViaApplication application, FirebaseHelper firebaseHelper) {
        application.firebaseHelper = firebaseHelper;
    }

    public static void setGarlerenTagManager(LanviViaApplication application, GarlerenManager garlerenTagManager) {
        application.garlerenTagManager = garlerenTagManager;
    }

    public static void setImageLoader(LanviViaApplication application, ImageLoader imageLoader) {
        application.imageLoader = imageLoader;
    }

    /**
     * lifecycleHelper is registered for both activity lifecycle callbacks and component callbacks,
     * and hasLifecycleHelper and getLifecycleHelper also read it.
     */
    public static void setLifecycleHelper(LanviViaApplication application, AppLifecycleTracker lifecycleHelper) {
        application.lifecycleHelper = lifecycleHelper;
    }

    public static void setMalClient(LanviViaApplication application, MALClient malClient) {
        application.malClient = malClient;
    }

    public static void setNetworkUtils(LanviViaApplication application, NetworkUtils networkUtils) {
        application.networkUtils = networkUtils;
    }

    /**
     * notificationManager is initialized only off the main thread, and only when the app is not
     * running as an instant app.
     */
    public static void setNotificationManager(LanviViaApplication application, NotificationsManager notificationManager) {
        application.notificationManager = notificationManager;
    }

    public static void setPageRepository(LanviViaApplication application, PageRepository pageRepository) {
        application.pageRepository = pageRepository;
    }

    /**
     * preferenceManager is handed to the crash handler and then dereferenced by
     * refreshPreferences, the first two startup steps, so it must be present before anything else
     * runs.
     */
    public static void setPreferenceManager(LanviViaApplication application, PreferenceManager preferenceManager) {
        application.preferenceManager = preferenceManager;
    }

    public static void setSurveyHelper(LanviViaApplication application, SurveyHelper surveyHelper) {
        application.surveyHelper = surveyHelper;
    }

    public static void setUiUtils(LanviViaApplication application, UiUtils uiUtils) {
        application.uiUtils = uiUtils;
    }

    /**
     * userManager, pageRepository and networkUtils are used only in initAnalytics, which runs from
     * FenravoKit's initialize callback.
     */
    public static void setUserManager(LanviViaApplication application, UserManager userManager) {
        application.userManager = userManager;
    }
}
