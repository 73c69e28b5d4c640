package fi.lanvivia;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import fi.lanvivia.activities.AppLinkActivity;
import fi.lanvivia.activities.AppLinkActivityInjector;
import fi.lanvivia.activities.ArticleActivity;
import fi.lanvivia.activities.ArticleActivityInjector;
import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.activities.BaseActivityInjector;
import fi.lanvivia.activities.FacebookShareActivity;
import fi.lanvivia.activities.FacebookShareActivityInjector;
import fi.lanvivia.activities.FacsimilesModuleLoadingActivity;
import fi.lanvivia.activities.FacsimilesModuleLoadingActivityInjector;
import fi.lanvivia.activities.FeedbackActivity;
import fi.lanvivia.activities.FeedbackActivityInjector;
import fi.lanvivia.activities.FueActivity;
import fi.lanvivia.activities.FueActivityInjector;
import fi.lanvivia.activities.LanviViaActivity;
import fi.lanvivia.activities.LanviViaActivityInjector;
import fi.lanvivia.activities.ImageSlideActivity;
import fi.lanvivia.activities.ImageSlideActivityInjector;
import fi.lanvivia.activities.LocationPermissionActivity;
import fi.lanvivia.activities.LocationPermissionActivityInjector;
import fi.lanvivia.activities.LoginActivity;
import fi.lanvivia.activities.LoginActivityInjector;
import fi.lanvivia.activities.PreferencesActivity;
import fi.lanvivia.activities.PreferencesActivityInjector;
import fi.lanvivia.activities.SearchActivity;
import fi.lanvivia.activities.SearchActivityInjector;
import fi.lanvivia.activities.SupersaaActivity;
import fi.lanvivia.activities.SupersaaActivityInjector;
import fi.lanvivia.activities.WebActivity;
import fi.lanvivia.activities.WebActivityInjector;
import fi.lanvivia.activities.WidgetPreferencesActivity;
import fi.lanvivia.activities.WidgetPreferencesActivityInjector;
import fi.lanvivia.adapters.AnalyticsInjector;
import fi.lanvivia.adapters.AnalyticsPagerAdapter;
import fi.lanvivia.ads.AdManager;
import fi.lanvivia.ads.AdManagerFactory;
import fi.lanvivia.ads.GarlerenTagManager;
import fi.lanvivia.ads.GarlerenTagManagerFactory;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.analytics.AnalyticsManagerFactory;
import fi.lanvivia.api.ApiClient;
import fi.lanvivia.api.ApiClientFactory;
import fi.lanvivia.api.ApiModule;
import fi.lanvivia.api.ApiServiceFactory;
import fi.lanvivia.api.ArticleListCacheFactory;
import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.api.ArticleRepositoryFactory;
import fi.lanvivia.api.AssetStore;
import fi.lanvivia.api.AssetStoreFactory;
import fi.lanvivia.api.AuthInterceptorFactory;
import fi.lanvivia.api.CacheGsonFactory;
import fi.lanvivia.api.CacheableLoader;
import fi.lanvivia.api.CacheableLoaderFactory;
import fi.lanvivia.api.CacheablesListCache;
import fi.lanvivia.api.CacheablesListCacheFactory;
import fi.lanvivia.api.ConfigurationCacheFactory;
import fi.lanvivia.api.ConfigurationFactory;
import fi.lanvivia.api.ConfigurationLoader;
import fi.lanvivia.api.ConfigurationLoaderFactory;
import fi.lanvivia.api.GsonFactory;
import fi.lanvivia.api.HeadersInterceptorFactory;
import fi.lanvivia.api.ImageDiskCacheFactory;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.ImageLoaderFactory;
import fi.lanvivia.api.MenuCacheFactory;
import fi.lanvivia.api.MenuLoader;
import fi.lanvivia.api.MenuLoaderFactory;
import fi.lanvivia.api.OkHttpClientFactory;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.PageRepositoryFactory;
import fi.lanvivia.api.PlaceholderWebViewCache;
import fi.lanvivia.api.PlaceholderWebViewCacheFactory;
import fi.lanvivia.api.RetrofitFactory;
import fi.lanvivia.api.RetryInterceptorFactory;
import fi.lanvivia.api.UserAgentInterceptor;
import fi.lanvivia.api.UserAgentInterceptorFactory;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.api.UserManagerFactory;
import fi.lanvivia.fragments.BaseFragmentInjector;
import fi.lanvivia.fragments.FontSizeDialogFragment;
import fi.lanvivia.fragments.FontSizeDialogFragmentInjector;
import fi.lanvivia.fragments.InjectableFragment;
import fi.lanvivia.fragments.NotificationPreferencesFragment;
import fi.lanvivia.fragments.NotificationPreferencesFragmentInjector;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.notifications.BasePushNotificationBuilder;
import fi.lanvivia.notifications.BasePushNotificationBuilderInjector;
import fi.lanvivia.notifications.NotificationApiClient;
import fi.lanvivia.notifications.NotificationApiClientFactory;
import fi.lanvivia.notifications.NotificationBuilderSelector;
import fi.lanvivia.notifications.NotificationBuilderSelectorInjector;
import fi.lanvivia.notifications.NotificationsHandler;
import fi.lanvivia.notifications.NotificationsHandlerFactory;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.notifications.NotificationsManagerFactory;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.preferences.PreferenceManagerFactory;
import fi.lanvivia.preferences.PreferencesFragment;
import fi.lanvivia.preferences.PreferencesFragmentMembersInjector;
import fi.lanvivia.receivers.BootLoadedBroadcastReceiver;
import fi.lanvivia.receivers.BootLoadedReceiverInjector;
import fi.lanvivia.receivers.PinnedShortcutBroadcastReceiver;
import fi.lanvivia.receivers.PinnedShortcutReceiverInjector;
import fi.lanvivia.ui.DeviceInfoFieldSetter;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.ui.ISWebViewInjector;
import fi.lanvivia.ui.NotificationsBadgeProvider;
import fi.lanvivia.ui.NotificationsBadgeProviderInjector;
import fi.lanvivia.ui.PersonalizedFrontpageSwitch;
import fi.lanvivia.ui.PersonalizedFrontpageSwitchInjector;
import fi.lanvivia.ui.SwipeableWebView;
import fi.lanvivia.ui.pages.AppBarStyler;
import fi.lanvivia.ui.pages.AppBarStylerFactory;
import fi.lanvivia.ui.pages.AppBarStylerMembersInjector;
import fi.lanvivia.ui.bottombar.ArticleBottomBar;
import fi.lanvivia.ui.bottombar.ArticleBottomBarMembersInjector;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.AppLauncherFactory;
import fi.lanvivia.utils.AppStorage;
import fi.lanvivia.utils.AppStorageFactory;
import fi.lanvivia.utils.AppTracker;
import fi.lanvivia.utils.AppTrackerFactory;
import fi.lanvivia.utils.ArticleLinkHelper;
import fi.lanvivia.utils.ArticleLinkHelperFactory;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.CmpManagerFactory;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.CrashlyticsHelperFactory;
import fi.lanvivia.utils.CustomTabsHelper;
import fi.lanvivia.utils.CustomTabsHelperFactory;
import fi.lanvivia.utils.DeepLinkRouter;
import fi.lanvivia.utils.DeepLinkRouterFactory;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.DeviceInfoFactory;
import fi.lanvivia.utils.FirebaseHelper;
import fi.lanvivia.utils.FirebaseHelperFactory;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.FontManagerFactory;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.LinkHandlerFactory;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.NetworkUtilsFactory;
import fi.lanvivia.utils.PermissionHelper;
import fi.lanvivia.utils.PermissionHelperFactory;
import fi.lanvivia.utils.RatingRequestHelper;
import fi.lanvivia.utils.RatingRequestHelperFactory;
import fi.lanvivia.utils.RemoteConfigProvider;
import fi.lanvivia.utils.RemoteConfigProviderFactory;
import fi.lanvivia.utils.ScreenshotCapture;
import fi.lanvivia.utils.ScreenshotCaptureFactory;
import fi.lanvivia.utils.ShareUtils;
import fi.lanvivia.utils.ShareUtilsFactory;
import fi.lanvivia.utils.SurveyHelper;
import fi.lanvivia.utils.SurveyHelperFactory;
import fi.lanvivia.utils.UiUtils;
import fi.lanvivia.utils.UiUtilsFactory;
import fi.lanvivia.utils.UpdateManager;
import fi.lanvivia.utils.UpdateManagerFactory;
import fi.lanvivia.utils.UserTracker;
import fi.lanvivia.utils.UserTrackerFactory;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstallerFactory;
import fi.lanvivia.widgets.BaseWidgetProvider;
import fi.lanvivia.widgets.BaseWidgetProviderInjector;
import fi.lanvivia.widgets.WidgetInjector;
import fi.lanvivia.widgets.WidgetRemoteViewsFactory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds one provider per dependency and fills each target field by field through per-type injector
 * classes. Targets are filled in place, and nothing is returned to the caller. The inject overload
 * is chosen by the argument's compile-time type. A target held in a variable of a broader type,
 * such as BaseActivity, receives only that type's fields.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<FirebaseHelper> firebaseHelper;

  private Provider<AppStorage> appStorage;

  private Provider<UserManager> userManager;

  private Provider<NotificationApiClient> notificationApiClient;

  private Provider<NotificationsManager> notificationsManager;

  private Provider<UserTracker> userTracker;

  private Provider<AdManager> adManager;

  private Provider<GarlerenTagManager> garlerenTagManager;

  private Provider<RatingRequestHelper> ratingRequestHelper;

  private Provider<CustomTabsHelper> customTabsHelper;

  private Provider<DynamicFeatureInstaller> dynamicFeatureInstaller;

  private Provider articleListCache;

  private Provider<ArticleRepository> articleRepository;

  private Provider menuCache;

  private Provider<MenuLoader> menuLoader;

  private Provider<CacheablesListCache> cacheablesListCache;

  private Provider<PlaceholderWebViewCache> placeholderWebViewCache;

  private Provider<CacheableLoader> cacheableLoader;

  private Provider<PageRepository> pageRepository;

  private Provider<PermissionHelper> permissionHelper;

  private Provider<ShareUtils> shareUtils;

  private Provider<ArticleLinkHelper> articleLinkHelper;

  private Provider<AppLauncher> appLauncher;

  private Provider<LinkHandler> linkHandler;

  private Provider<CmpManager> cmpManager;

  private Provider<UpdateManager> updateManager;

  private Provider<NotificationsHandler> notificationsHandler;

  private Provider<Context> context;

  private Provider<ScreenshotCapture> screenshotCapture;

  private Provider<DeviceInfo> deviceInfo;

  private Provider<SurveyHelper> surveyHelper;

  private Provider<RemoteConfigProvider> remoteConfigProvider;

  private Provider<DeepLinkRouter> deepLinkRouter;

  private Provider<CrashlyticsHelper> crashlyticsHelper;

  private Provider<AnalyticsManager> analyticsManager;

  private Provider<PreferenceManager> preferenceManager;

  private Provider<NetworkUtils> networkUtils;

  private Provider imageDiskCache;

  private Provider headersInterceptor;

  private Provider retryInterceptor;

  private Provider<ApiClient> apiClient;

  private Provider<Gson> cacheGson;

  private Provider configurationCache;

  private Provider<Gson> gson;

  private Provider<AssetStore> assetStore;

  private Provider<ConfigurationLoader> configurationLoader;

  private Provider<Configuration> configuration;

  private Provider authInterceptor;

  private Provider<UserAgentInterceptor> userAgentInterceptor;

  private Provider<OkHttpClient> okHttpClient;

  private Provider<Retrofit> retrofit;

  private Provider apiService;

  private Provider<FontManager> fontManager;

  private Provider<ImageLoader> imageLoader;

  private Provider<UiUtils> uiUtils;

  private final AppModule applicationModule;

  /**
   * The module is stored only for getAppTracker, the one method that reads this field. initialize
   * works from its parameters.
   */
  private DaggerAppComponent(AppModule applicationModule, ApiModule apiModule) {
    this.applicationModule = applicationModule;
    initialize(applicationModule, apiModule);
  }

  /**
   * Each component built this way has its own singletons. Targets injected from different
   * components do not share managers, caches or the HTTP client.
   */
  public static ComponentBuilder newBuilder() {
    return new ComponentBuilder();
  }

  /**
   * Not scoped. Every activity injection builds a fresh AppBarStyler and sets its four fields. The
   * pageRepository.get() inside builds the whole page repository graph the first time any activity
   * is injected.
   */
  private AppBarStyler provideViewHelper() {
    return injectViewHelper(AppBarStylerFactory.newInstance());
  }

  /**
   * Builds a new AppTracker on each call, without caching. The context comes straight from the
   * module rather than from the context provider; both ask the same AppModule.
   */
  private AppTracker getAppTracker() {
    return AppTrackerFactory.newInstance(garlerenTagManager.get(), AppModuleContextFactory.provideContext(applicationModule), networkUtils.get(), deviceInfo.get(), userManager.get(), preferenceManager.get(), userTracker.get(), ratingRequestHelper.get(), remoteConfigProvider.get());
  }

  /**
   * Several fields use a raw Provider because their value types are not named in this class: the
   * caches, interceptors and apiService. Assignments to them are unchecked.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule applicationModule, final ApiModule apiModule) {
    // Context is also unscoped, so each get() asks the AppModule again.
    this.context = AppModuleContextFactory.create(applicationModule);
    this.deviceInfo = DoubleCheck.provider(DeviceInfoFactory.create(context));
    this.remoteConfigProvider = DoubleCheck.provider(RemoteConfigProviderFactory.create(context));
    this.crashlyticsHelper = DoubleCheck.provider(CrashlyticsHelperFactory.create());
    this.analyticsManager = DoubleCheck.provider(AnalyticsManagerFactory.create(context, deviceInfo, remoteConfigProvider, crashlyticsHelper));
    this.preferenceManager = DoubleCheck.provider(PreferenceManagerFactory.create(context, analyticsManager, deviceInfo));
    this.networkUtils = DoubleCheck.provider(NetworkUtilsFactory.create(context, preferenceManager));
    this.imageDiskCache = DoubleCheck.provider(ImageDiskCacheFactory.create(context, preferenceManager, analyticsManager));
    this.headersInterceptor = DoubleCheck.provider(HeadersInterceptorFactory.create(preferenceManager));
    this.retryInterceptor = DoubleCheck.provider(RetryInterceptorFactory.create());
    // The API client depends on itself through the configuration chain; its delegate is set below.
    this.apiClient = new DelegateFactory<>();
    // cacheGson and gson are separate singletons from separate ApiModule methods. The
    // configuration and menu caches take cacheGson. The loaders, Retrofit, the user manager and
    // the notification client take gson.
    this.cacheGson = DoubleCheck.provider(CacheGsonFactory.create(apiModule));
    this.configurationCache = DoubleCheck.provider(ConfigurationCacheFactory.create(apiModule, context, cacheGson, preferenceManager, analyticsManager));
    this.gson = DoubleCheck.provider(GsonFactory.create(apiModule));
    this.assetStore = DoubleCheck.provider(AssetStoreFactory.create(context, apiClient, preferenceManager, analyticsManager));
    // assetStore and configurationLoader receive apiClient before it has a delegate. The loop
    // closes through configurationLoader → configuration → authInterceptor → okHttpClient →
    // retrofit → apiService → ApiClientFactory, which in turn needs apiClient.
    this.configurationLoader = DoubleCheck.provider(ConfigurationLoaderFactory.create(apiClient, configurationCache, context, preferenceManager, gson, assetStore, analyticsManager));
    // Configuration is not wrapped in DoubleCheck, so every get() calls ConfigurationFactory again
    // with the cached loader. Nothing in this class holds on to a single Configuration object.
    this.configuration = ConfigurationFactory.create(apiModule, configurationLoader);
    this.authInterceptor = DoubleCheck.provider(AuthInterceptorFactory.create(preferenceManager, configuration));
    this.userAgentInterceptor = DoubleCheck.provider(UserAgentInterceptorFactory.create(context));
    this.okHttpClient = DoubleCheck.provider(OkHttpClientFactory.create(apiModule, headersInterceptor, retryInterceptor, authInterceptor, userAgentInterceptor));
    this.retrofit = DoubleCheck.provider(RetrofitFactory.create(apiModule, preferenceManager, okHttpClient, gson));
    this.apiService = DoubleCheck.provider(ApiServiceFactory.create(apiModule, retrofit));
    this.fontManager = DoubleCheck.provider(FontManagerFactory.create(context));
    // The delegate must be set exactly once, and before anything calls get() on apiClient.
    // DelegateFactory throws IllegalStateException on a second setDelegate, and also on a get()
    // made while no delegate is set. The factories that captured apiClient earlier hold this same
    // DelegateFactory, so they all resolve to this one cached ApiClient.
    DelegateFactory.setDelegate(this.apiClient, DoubleCheck.provider(ApiClientFactory.create(apiService, deviceInfo, okHttpClient, preferenceManager, fontManager, networkUtils)));
    this.imageLoader = DoubleCheck.provider(ImageLoaderFactory.create(imageDiskCache, apiClient, networkUtils, analyticsManager));
    this.uiUtils = DoubleCheck.provider(UiUtilsFactory.create(deviceInfo, imageLoader, analyticsManager, fontManager));
    this.firebaseHelper = DoubleCheck.provider(FirebaseHelperFactory.create(crashlyticsHelper, deviceInfo, preferenceManager));
    this.appStorage = DoubleCheck.provider(AppStorageFactory.create(context, preferenceManager, firebaseHelper, analyticsManager));
    this.userManager = DoubleCheck.provider(UserManagerFactory.create(context, networkUtils, apiClient, preferenceManager, gson, analyticsManager, appStorage));
    // NotificationApiClient shares the OkHttpClient singleton with Retrofit. Its requests
    // therefore pass through the same headers, retry, auth and user-agent interceptors.
    this.notificationApiClient = DoubleCheck.provider(NotificationApiClientFactory.create(preferenceManager, okHttpClient, analyticsManager, gson));
    this.notificationsManager = DoubleCheck.provider(NotificationsManagerFactory.create(preferenceManager, notificationApiClient));
    this.userTracker = DoubleCheck.provider(UserTrackerFactory.create(userManager, analyticsManager, preferenceManager, remoteConfigProvider));
    this.adManager = DoubleCheck.provider(AdManagerFactory.create(context, deviceInfo, networkUtils, analyticsManager, preferenceManager, appStorage));
    this.garlerenTagManager = DoubleCheck.provider(GarlerenTagManagerFactory.create(context, preferenceManager, adManager, appStorage));
    this.ratingRequestHelper = DoubleCheck.provider(RatingRequestHelperFactory.create(preferenceManager, deviceInfo, analyticsManager));
    this.customTabsHelper = DoubleCheck.provider(CustomTabsHelperFactory.create(context));
    this.dynamicFeatureInstaller = DoubleCheck.provider(DynamicFeatureInstallerFactory.create(context));
    this.articleListCache = DoubleCheck.provider(ArticleListCacheFactory.create(context, preferenceManager, analyticsManager));
    this.articleRepository = DoubleCheck.provider(ArticleRepositoryFactory.create(apiClient, configurationLoader, networkUtils, articleListCache, gson, analyticsManager, preferenceManager));
    this.menuCache = DoubleCheck.provider(MenuCacheFactory.create(apiModule, context, cacheGson, preferenceManager, analyticsManager));
    this.menuLoader = DoubleCheck.provider(MenuLoaderFactory.create(apiClient, configurationLoader, menuCache));
    this.cacheablesListCache = DoubleCheck.provider(CacheablesListCacheFactory.create(context, preferenceManager, analyticsManager));
    this.placeholderWebViewCache = DoubleCheck.provider(PlaceholderWebViewCacheFactory.create(context, preferenceManager, analyticsManager));
    this.cacheableLoader = DoubleCheck.provider(CacheableLoaderFactory.create(networkUtils, articleRepository, apiClient, analyticsManager));
    this.pageRepository = DoubleCheck.provider(PageRepositoryFactory.create(apiClient, networkUtils, articleRepository, analyticsManager, menuLoader, cacheablesListCache, placeholderWebViewCache, cacheableLoader, articleListCache, preferenceManager, configurationLoader));
    this.permissionHelper = DoubleCheck.provider(PermissionHelperFactory.create());
    this.shareUtils = DoubleCheck.provider(ShareUtilsFactory.create(context));
    this.articleLinkHelper = DoubleCheck.provider(ArticleLinkHelperFactory.create());
    this.appLauncher = DoubleCheck.provider(AppLauncherFactory.create(context));
    this.linkHandler = DoubleCheck.provider(LinkHandlerFactory.create(context, configurationLoader, customTabsHelper, shareUtils, articleLinkHelper, analyticsManager, appLauncher, deviceInfo, remoteConfigProvider));
    this.cmpManager = DoubleCheck.provider(CmpManagerFactory.create(preferenceManager, garlerenTagManager));
    this.updateManager = DoubleCheck.provider(UpdateManagerFactory.create(context, preferenceManager, analyticsManager));
    // Provided as a singleton and injected into LanviViaActivity. The separate
    // inject(NotificationsHandler) overload sets nothing on it.
    this.notificationsHandler = DoubleCheck.provider(NotificationsHandlerFactory.create(preferenceManager, uiUtils, fontManager, imageLoader, deviceInfo, permissionHelper));
    this.screenshotCapture = DoubleCheck.provider(ScreenshotCaptureFactory.create());
    this.surveyHelper = DoubleCheck.provider(SurveyHelperFactory.create());
    // Created last because it needs linkHandler, which needs configurationLoader,
    // customTabsHelper, shareUtils and the other helpers assigned above.
    this.deepLinkRouter = DoubleCheck.provider(DeepLinkRouterFactory.create(articleLinkHelper, linkHandler, deviceInfo));
  }

  private AppBarStyler injectViewHelper(AppBarStyler instance) {
    AppBarStylerMembersInjector.injectUiUtils(instance, uiUtils.get());
    AppBarStylerMembersInjector.injectFontManager(instance, fontManager.get());
    AppBarStylerMembersInjector.injectImageLoader(instance, imageLoader.get());
    AppBarStylerMembersInjector.injectPageRepository(instance, pageRepository.get());
    return instance;
  }

  private AnalyticsPagerAdapter injectListAdapter(AnalyticsPagerAdapter instance) {
    AnalyticsInjector.injectAnalyticsManager(instance, analyticsManager.get());
    return instance;
  }

  private AppLinkActivity injectAppLinkActivity(AppLinkActivity instance) {
    AppLinkActivityInjector.injectDeepLinkRouter(instance, deepLinkRouter.get());
    AppLinkActivityInjector.injectLinkHandler(instance, linkHandler.get());
    AppLinkActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    return instance;
  }

  private ArticleActivity injectArticleActivity(ArticleActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    ArticleActivityInjector.injectShareUtils(instance, shareUtils.get());
    ArticleActivityInjector.injectRatingRequestHelper(instance, ratingRequestHelper.get());
    ArticleActivityInjector.injectScreenshotCapture(instance, screenshotCapture.get());
    ArticleActivityInjector.injectSurveyHelper(instance, surveyHelper.get());
    return instance;
  }

  private ArticleBottomBar injectArticleBottomBar(ArticleBottomBar instance) {
    ArticleBottomBarMembersInjector.injectUiUtils(instance, uiUtils.get());
    ArticleBottomBarMembersInjector.injectRemoteConfigProvider(instance, remoteConfigProvider.get());
    return instance;
  }

  /**
   * These twenty BaseActivityInjector calls are repeated in every activity method that gets base
   * fields. A new base field has to be added to each such method, or those activities leave it
   * unset. AppLinkActivity, FueActivity, LocationPermissionActivity and WidgetPreferencesActivity
   * receive none of these fields.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    return instance;
  }

  private InjectableFragment injectBaseFragment(InjectableFragment instance) {
    BaseFragmentInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseFragmentInjector.injectPageRepository(instance, pageRepository.get());
    BaseFragmentInjector.injectDeviceInfo(instance, deviceInfo.get());
    // The Provider itself is stored, not a Configuration. Because it is unscoped, each get() the
    // fragment makes calls ConfigurationFactory again. The same applies to ISWebView and the web,
    // search and login activities.
    BaseFragmentInjector.injectConfiguration(instance, configuration);
    BaseFragmentInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseFragmentInjector.injectLinkHandler(instance, linkHandler.get());
    return instance;
  }

  private BasePushNotificationBuilder injectNotificationService(BasePushNotificationBuilder instance) {
    BasePushNotificationBuilderInjector.injectPreferenceManager(instance, preferenceManager.get());
    BasePushNotificationBuilderInjector.injectImageLoader(instance, imageLoader.get());
    BasePushNotificationBuilderInjector.injectUiUtils(instance, uiUtils.get());
    BasePushNotificationBuilderInjector.injectDeviceInfo(instance, deviceInfo.get());
    BasePushNotificationBuilderInjector.injectNotificationsManager(instance, notificationsManager.get());
    return instance;
  }

  private BootLoadedBroadcastReceiver injectBootReceiver(BootLoadedBroadcastReceiver instance) {
    BootLoadedReceiverInjector.injectPreferenceManager(instance, preferenceManager.get());
    BootLoadedReceiverInjector.injectDynamicFeatureInstaller(instance, dynamicFeatureInstaller.get());
    return instance;
  }

  private NotificationBuilderSelector injectNotificationReceiver(NotificationBuilderSelector instance) {
    NotificationBuilderSelectorInjector.injectCacheableLoader(instance, cacheableLoader.get());
    NotificationBuilderSelectorInjector.injectPreferenceManager(instance, preferenceManager.get());
    NotificationBuilderSelectorInjector.injectDynamicFeatureInstaller(instance, dynamicFeatureInstaller.get());
    return instance;
  }

  private FacebookShareActivity injectFacebookShareActivity(FacebookShareActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    FacebookShareActivityInjector.injectShareUtils(instance, shareUtils.get());
    return instance;
  }

  private FacsimilesModuleLoadingActivity injectFacsimilesActivity(FacsimilesModuleLoadingActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    FacsimilesModuleLoadingActivityInjector.injectDynamicFeatureInstaller(instance, dynamicFeatureInstaller.get());
    FacsimilesModuleLoadingActivityInjector.injectImageLoader(instance, imageLoader.get());
    return instance;
  }

  private FeedbackActivity injectFeedbackActivity(FeedbackActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    // linkHandler is set a second time by this activity's own injector, with the same cached
    // instance.
    FeedbackActivityInjector.injectLinkHandler(instance, linkHandler.get());
    return instance;
  }

  private FontSizeDialogFragment injectEventFragment(FontSizeDialogFragment instance) {
    FontSizeDialogFragmentInjector.injectPreferenceManager(instance, preferenceManager.get());
    FontSizeDialogFragmentInjector.injectFontManager(instance, fontManager.get());
    return instance;
  }

  /**
   * Receives no BaseActivityInjector fields, only what FueActivityInjector sets.
   */
  private FueActivity injectFueActivity(FueActivity instance) {
    FueActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    FueActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    FueActivityInjector.injectCmpManager(instance, cmpManager.get());
    FueActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    FueActivityInjector.injectLinkHandler(instance, linkHandler.get());
    FueActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    FueActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    FueActivityInjector.injectGarlerenTagManager(instance, garlerenTagManager.get());
    FueActivityInjector.injectFontManager(instance, fontManager.get());
    FueActivityInjector.injectAppStorage(instance, appStorage.get());
    FueActivityInjector.injectUserManager(instance, userManager.get());
    return instance;
  }

  private ISWebView injectISWebView(ISWebView instance) {
    // deviceInfo is set through both DeviceInfoFieldSetter and ISWebViewInjector. Both calls
    // receive the same cached instance.
    DeviceInfoFieldSetter.injectDeviceInfo(instance, deviceInfo.get());
    ISWebViewInjector.injectLinkHandler(instance, linkHandler.get());
    ISWebViewInjector.injectUiUtils(instance, uiUtils.get());
    ISWebViewInjector.injectNetworkUtils(instance, networkUtils.get());
    ISWebViewInjector.injectConfiguration(instance, configuration);
    ISWebViewInjector.injectAdManager(instance, adManager.get());
    ISWebViewInjector.injectPreferenceManager(instance, preferenceManager.get());
    ISWebViewInjector.injectDeviceInfo(instance, deviceInfo.get());
    ISWebViewInjector.injectCacheableLoader(instance, cacheableLoader.get());
    ISWebViewInjector.injectPageRepository(instance, pageRepository.get());
    ISWebViewInjector.injectAnalyticsManager(instance, analyticsManager.get());
    ISWebViewInjector.injectFontManager(instance, fontManager.get());
    ISWebViewInjector.injectAssetStore(instance, assetStore.get());
    ISWebViewInjector.injectArticleRepository(instance, articleRepository.get());
    ISWebViewInjector.injectApiClient(instance, apiClient.get());
    ISWebViewInjector.injectSurveyHelper(instance, surveyHelper.get());
    ISWebViewInjector.injectPermissionHelper(instance, permissionHelper.get());
    ISWebViewInjector.injectFirebaseHelper(instance, firebaseHelper.get());
    ISWebViewInjector.injectRemoteConfigProvider(instance, remoteConfigProvider.get());
    return instance;
  }

  private BaseWidgetProvider injectWidgetView(BaseWidgetProvider instance) {
    BaseWidgetProviderInjector.injectPageRepository(instance, pageRepository.get());
    BaseWidgetProviderInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseWidgetProviderInjector.injectImageLoader(instance, imageLoader.get());
    BaseWidgetProviderInjector.injectFontManager(instance, fontManager.get());
    BaseWidgetProviderInjector.injectUiUtils(instance, uiUtils.get());
    BaseWidgetProviderInjector.injectDeviceInfo(instance, deviceInfo.get());
    return instance;
  }

  private LanviViaActivity injectLanviViaActivity(LanviViaActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    LanviViaActivityInjector.injectCustomTabsHelper(instance, customTabsHelper.get());
    LanviViaActivityInjector.injectImageLoader(instance, imageLoader.get());
    LanviViaActivityInjector.injectNotificationsHandler(instance, notificationsHandler.get());
    LanviViaActivityInjector.injectRemoteConfigProvider(instance, remoteConfigProvider.get());
    LanviViaActivityInjector.injectFirebaseHelper(instance, firebaseHelper.get());
    return instance;
  }

  /**
   * apiClient.get() here relies on initialize having set the delegate, which the constructor does
   * before any inject method can run.
   */
  private LanviViaApplication injectApplication(LanviViaApplication instance) {
    ApplicationInjector.injectAnalyticsManager(instance, analyticsManager.get());
    ApplicationInjector.injectNetworkUtils(instance, networkUtils.get());
    ApplicationInjector.injectUiUtils(instance, uiUtils.get());
    ApplicationInjector.injectPreferenceManager(instance, preferenceManager.get());
    ApplicationInjector.injectUserManager(instance, userManager.get());
    ApplicationInjector.injectImageLoader(instance, imageLoader.get());
    ApplicationInjector.injectApiClient(instance, apiClient.get());
    ApplicationInjector.injectNotificationsManager(instance, notificationsManager.get());
    ApplicationInjector.injectUserTracker(instance, userTracker.get());
    // getAppTracker is called only here, so the application holds the one AppTracker this
    // component creates.
    ApplicationInjector.injectAppTracker(instance, getAppTracker());
    ApplicationInjector.injectCustomTabsHelper(instance, customTabsHelper.get());
    ApplicationInjector.injectDynamicFeatureInstaller(instance, dynamicFeatureInstaller.get());
    ApplicationInjector.injectAdManager(instance, adManager.get());
    ApplicationInjector.injectGarlerenTagManager(instance, garlerenTagManager.get());
    ApplicationInjector.injectRemoteConfigProvider(instance, remoteConfigProvider.get());
    ApplicationInjector.injectFirebaseHelper(instance, firebaseHelper.get());
    ApplicationInjector.injectAppStorage(instance, appStorage.get());
    ApplicationInjector.injectPageRepository(instance, pageRepository.get());
    return instance;
  }

  private ImageSlideActivity injectImageSlideActivity(ImageSlideActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    ImageSlideActivityInjector.injectImageLoader(instance, imageLoader.get());
    ImageSlideActivityInjector.injectShareUtils(instance, shareUtils.get());
    return instance;
  }

  private WidgetRemoteViewsFactory injectWidgetProvider(WidgetRemoteViewsFactory instance) {
    WidgetInjector.injectPageRepository(instance, pageRepository.get());
    WidgetInjector.injectPreferenceManager(instance, preferenceManager.get());
    WidgetInjector.injectNetworkUtils(instance, networkUtils.get());
    WidgetInjector.injectImageLoader(instance, imageLoader.get());
    return instance;
  }

  private LocationPermissionActivity injectLocationPermissionActivity(LocationPermissionActivity instance) {
    LocationPermissionActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    LocationPermissionActivityInjector.injectCmpManager(instance, cmpManager.get());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    // The configuration provider is set through WebActivityInjector. The analytics manager and
    // configuration loader are set by both the base and the login injectors, with the same cached
    // instances.
    WebActivityInjector.injectConfiguration(instance, configuration);
    LoginActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    LoginActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    LoginActivityInjector.injectImageLoader(instance, imageLoader.get());
    return instance;
  }

  private NotificationPreferencesFragment injectNotificationPreferencesFragment(NotificationPreferencesFragment instance) {
    NotificationPreferencesFragmentInjector.injectNotificationsManager(instance, notificationsManager.get());
    NotificationPreferencesFragmentInjector.injectPreferenceManager(instance, preferenceManager.get());
    return instance;
  }

  private NotificationsBadgeProvider injectNotificationsBadgeProvider(NotificationsBadgeProvider instance) {
    NotificationsBadgeProviderInjector.injectPreferenceManager(instance, preferenceManager.get());
    return instance;
  }

  private PersonalizedFrontpageSwitch injectPersonalizedFrontpageSwitch(PersonalizedFrontpageSwitch instance) {
    PersonalizedFrontpageSwitchInjector.injectPreferenceManager(instance, preferenceManager.get());
    return instance;
  }

  private PinnedShortcutBroadcastReceiver injectPinnedShortcutReceiver(PinnedShortcutBroadcastReceiver instance) {
    PinnedShortcutReceiverInjector.injectAnalyticsManager(instance, analyticsManager.get());
    return instance;
  }

  private PreferencesActivity injectPreferencesActivity(PreferencesActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    // cmpManager is set a second time by this activity's own injector, with the same cached
    // instance.
    PreferencesActivityInjector.injectCmpManager(instance, cmpManager.get());
    return instance;
  }

  private PreferencesFragment injectPreferencesFragment(PreferencesFragment instance) {
    PreferencesFragmentMembersInjector.injectDeviceInfo(instance, deviceInfo.get());
    PreferencesFragmentMembersInjector.injectPreferenceManager(instance, preferenceManager.get());
    PreferencesFragmentMembersInjector.injectLinkHandler(instance, linkHandler.get());
    PreferencesFragmentMembersInjector.injectCmpManager(instance, cmpManager.get());
    PreferencesFragmentMembersInjector.injectNotificationsManager(instance, notificationsManager.get());
    PreferencesFragmentMembersInjector.injectNetworkUtils(instance, networkUtils.get());
    PreferencesFragmentMembersInjector.injectAnalyticsManager(instance, analyticsManager.get());
    PreferencesFragmentMembersInjector.injectUserManager(instance, userManager.get());
    PreferencesFragmentMembersInjector.injectRemoteConfigProvider(instance, remoteConfigProvider.get());
    PreferencesFragmentMembersInjector.injectAppStorage(instance, appStorage.get());
    return instance;
  }

  private SearchActivity injectSearchActivity(SearchActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    SearchActivityInjector.injectConfiguration(instance, configuration);
    return instance;
  }

  private SupersaaActivity injectSupersaaActivity(SupersaaActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    SupersaaActivityInjector.injectImageLoader(instance, imageLoader.get());
    return instance;
  }

  private SwipeableWebView injectSwipeableWebView(SwipeableWebView instance) {
    // Gets only deviceInfo, through the same DeviceInfoFieldSetter that ISWebView uses.
    DeviceInfoFieldSetter.injectDeviceInfo(instance, deviceInfo.get());
    return instance;
  }

  private WebActivity injectWebActivity(WebActivity instance) {
    BaseActivityInjector.injectAppBarStyler(instance, provideViewHelper());
    BaseActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    BaseActivityInjector.injectCacheableLoader(instance, cacheableLoader.get());
    BaseActivityInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.injectNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.injectPageRepository(instance, pageRepository.get());
    BaseActivityInjector.injectMenuLoader(instance, menuLoader.get());
    BaseActivityInjector.injectUiUtils(instance, uiUtils.get());
    BaseActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseActivityInjector.injectConfigurationLoader(instance, configurationLoader.get());
    BaseActivityInjector.injectPermissionHelper(instance, permissionHelper.get());
    BaseActivityInjector.injectFontManager(instance, fontManager.get());
    BaseActivityInjector.injectUserManager(instance, userManager.get());
    BaseActivityInjector.injectLinkHandler(instance, linkHandler.get());
    BaseActivityInjector.injectCmpManager(instance, cmpManager.get());
    BaseActivityInjector.injectAdManager(instance, adManager.get());
    BaseActivityInjector.injectUpdateManager(instance, updateManager.get());
    BaseActivityInjector.injectNotificationsManager(instance, notificationsManager.get());
    BaseActivityInjector.injectUserTracker(instance, userTracker.get());
    BaseActivityInjector.injectAppStorage(instance, appStorage.get());
    WebActivityInjector.injectConfiguration(instance, configuration);
    return instance;
  }

  private WidgetPreferencesActivity injectWidgetPreferencesActivity(WidgetPreferencesActivity instance) {
    WidgetPreferencesActivityInjector.injectUiUtils(instance, uiUtils.get());
    WidgetPreferencesActivityInjector.injectPreferenceManager(instance, preferenceManager.get());
    WidgetPreferencesActivityInjector.injectMenuLoader(instance, menuLoader.get());
    WidgetPreferencesActivityInjector.injectImageLoader(instance, imageLoader.get());
    WidgetPreferencesActivityInjector.injectFontManager(instance, fontManager.get());
    WidgetPreferencesActivityInjector.injectRemoteConfigProvider(instance, remoteConfigProvider.get());
    WidgetPreferencesActivityInjector.injectAnalyticsManager(instance, analyticsManager.get());
    return instance;
  }

  @Override
  public void inject(NotificationPreferencesFragment fragment) {
    injectNotificationPreferencesFragment(fragment);
  }

  @Override
  public void inject(PinnedShortcutBroadcastReceiver pinnedShortcutBroadcastReceiver) {
    injectPinnedShortcutReceiver(pinnedShortcutBroadcastReceiver);
  }

  @Override
  public void inject(SwipeableWebView webView) {
    injectSwipeableWebView(webView);
  }

  @Override
  public void inject(WidgetPreferencesActivity activity) {
    injectWidgetPreferencesActivity(activity);
  }

  @Override
  public void inject(PersonalizedFrontpageSwitch personalizedFrontpageSwitch) {
    injectPersonalizedFrontpageSwitch(personalizedFrontpageSwitch);
  }

  @Override
  public void inject(NotificationsBadgeProvider notificationsBadgeProvider) {
    injectNotificationsBadgeProvider(notificationsBadgeProvider);
  }

  @Override
  public void inject(FeedbackActivity activity) {
    injectFeedbackActivity(activity);
  }

  @Override
  public void inject(PreferencesFragment fragment) {
    injectPreferencesFragment(fragment);
  }

  @Override
  public void inject(BasePushNotificationBuilder basePushNotificationBuilder) {
    injectNotificationService(basePushNotificationBuilder);
  }

  @Override
  public void inject(WebActivity activity) {
    injectWebActivity(activity);
  }

  @Override
  public void inject(ImageSlideActivity activity) {
    injectImageSlideActivity(activity);
  }

  @Override
  public void inject(WidgetRemoteViewsFactory widgetRemoteViewsFactory) {
    injectWidgetProvider(widgetRemoteViewsFactory);
  }

  @Override
  public void inject(AnalyticsPagerAdapter adapter) {
    injectListAdapter(adapter);
  }

  @Override
  public void inject(FueActivity activity) {
    injectFueActivity(activity);
  }

  @Override
  public void inject(BootLoadedBroadcastReceiver bootLoadedBroadcastReceiver) {
    injectBootReceiver(bootLoadedBroadcastReceiver);
  }

  @Override
  public void inject(ArticleActivity activity) {
    injectArticleActivity(activity);
  }

  @Override
  public void inject(ArticleBottomBar view) {
    injectArticleBottomBar(view);
  }

  @Override
  public void inject(SearchActivity activity) {
    injectSearchActivity(activity);
  }

  @Override
  public void inject(ISWebView webView) {
    injectISWebView(webView);
  }

  @Override
  public void inject(PreferencesActivity activity) {
    injectPreferencesActivity(activity);
  }

  @Override
  public void inject(LocationPermissionActivity activity) {
    injectLocationPermissionActivity(activity);
  }

  @Override
  public void inject(SupersaaActivity activity) {
    injectSupersaaActivity(activity);
  }

  @Override
  public void inject(FontSizeDialogFragment fragment) {
    injectEventFragment(fragment);
  }

  @Override
  public void inject(LanviViaActivity activity) {
    injectLanviViaActivity(activity);
  }

  @Override
  public void inject(AppLinkActivity activity) {
    injectAppLinkActivity(activity);
  }

  @Override
  public void inject(LoginActivity activity) {
    injectLoginActivity(activity);
  }

  @Override
  public void inject(InjectableFragment fragment) {
    injectBaseFragment(fragment);
  }

  @Override
  public void inject(NotificationBuilderSelector notificationBuilderSelector) {
    injectNotificationReceiver(notificationBuilderSelector);
  }

  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(FacebookShareActivity activity) {
    injectFacebookShareActivity(activity);
  }

  @Override
  public void inject(LanviViaApplication application) {
    injectApplication(application);
  }

  @Override
  public void inject(BaseWidgetProvider baseWidgetProvider) {
    injectWidgetView(baseWidgetProvider);
  }

  @Override
  public void inject(FacsimilesModuleLoadingActivity activity) {
    injectFacsimilesActivity(activity);
  }

  // NotificationsHandler has no injectable members.
  @Override
  public void inject(NotificationsHandler notificationsHandler) {
  }

  /**
   * component holds the AppModule and module holds the ApiModule. The private constructor means
   * builders come only from newBuilder().
   */
  public static final class ComponentBuilder {
    private AppModule component;

    private ApiModule module;

    private ComponentBuilder() {
    }

    /**
     * Null is rejected at once with NullPointerException rather than later in build(). Calling
     * this again replaces the earlier module.
     */
    public ComponentBuilder setModule(ApiModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Same null rule as setModule. This is the module build() insists on.
     */
    public ComponentBuilder setComponent(AppModule component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }

    /**
     * AppModule is required: checkBuilderRequirement throws IllegalStateException if setComponent
     * was never called. A missing ApiModule defaults to a new instance. That instance stays in the
     * builder, so a second build() reuses it while still getting its own set of singletons.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(component, AppModule.class);
      if (module == null) {
        this.module = new ApiModule();
      }
      return new DaggerAppComponent(component, module);
    }
  }
}
