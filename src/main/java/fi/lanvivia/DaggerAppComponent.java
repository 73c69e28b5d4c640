/*
 * Builds the app's shared object graph and hands its members to activities, fragments, views,
 * receivers, widgets and the application through injector setters. The Builder takes an AppModule
 * and, optionally, an ApiModule. The constructor runs initialize once, and initialize assigns a
 * provider for each dependency, most of them wrapped in DoubleCheck so that the first get()
 * creates the object and later calls return it. No object is created until an inject call reaches
 * a get(), so the first injection creates whatever singletons that target needs. Each public
 * inject method forwards to a private helper that calls the target's setters; BaseActivity
 * subclasses first pass through the shared base helper.
 */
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
import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.ads.GarlerenManagerFactory;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.analytics.AnalyticsManagerFactory;
import fi.lanvivia.api.ApiModule;
import fi.lanvivia.api.ArticleListCache;
import fi.lanvivia.api.ArticleListCacheFactory;
import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.api.ArticleRepositoryFactory;
import fi.lanvivia.api.AssetStoreFactory;
import fi.lanvivia.api.AuthInterceptor;
import fi.lanvivia.api.CacheableLoader;
import fi.lanvivia.api.CacheableLoaderFactory;
import fi.lanvivia.api.CacheablesListCache;
import fi.lanvivia.api.CacheablesListCacheFactory;
import fi.lanvivia.api.ConfigurationLoader;
import fi.lanvivia.api.ConfigurationLoaderFactory;
import fi.lanvivia.api.GsonFactory;
import fi.lanvivia.api.HeadersInterceptorFactory;
import fi.lanvivia.api.HtmlCacheFactory;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.InterceptorFactory;
import fi.lanvivia.api.JsonCache;
import fi.lanvivia.api.MALApi;
import fi.lanvivia.api.MALApiFactory;
import fi.lanvivia.api.MALClient;
import fi.lanvivia.api.MALClientFactory;
import fi.lanvivia.api.MenuCacheFactory;
import fi.lanvivia.api.MenuLoader;
import fi.lanvivia.api.MenuLoaderFactory;
import fi.lanvivia.api.OkHttpClientFactory;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.PageRepositoryFactory;
import fi.lanvivia.api.PlaceholderWebViewCache;
import fi.lanvivia.api.RetrofitFactory;
import fi.lanvivia.api.UserAgentInterceptor;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.api.UserManagerFactory;
import fi.lanvivia.api.WebViewCacheFactory;
import fi.lanvivia.fragments.BaseFragmentInjector;
import fi.lanvivia.fragments.FontSizeDialogFragment;
import fi.lanvivia.fragments.FontSizeDialogFragmentInjector;
import fi.lanvivia.fragments.InjectableFragment;
import fi.lanvivia.fragments.NotificationPreferencesFragment;
import fi.lanvivia.fragments.NotificationPreferencesFragmentInjector;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.notifications.BasePushNotificationBuilder;
import fi.lanvivia.notifications.BasePushNotificationBuilderInjector;
import fi.lanvivia.notifications.NotificationBuilderSelector;
import fi.lanvivia.notifications.NotificationBuilderSelectorInjector;
import fi.lanvivia.notifications.NotificationHelperFactory;
import fi.lanvivia.notifications.NotificationRepositoryFactory;
import fi.lanvivia.notifications.NotificationSenderFactory;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.notifications.NotificationsScreen;
import fi.lanvivia.notifications.PeNotificationsHelper;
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
import fi.lanvivia.utils.AdsPreferencesFactory;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.AppLifecycleTracker;
import fi.lanvivia.utils.AppLifecycleTrackerFactory;
import fi.lanvivia.utils.ArticleLinkHelper;
import fi.lanvivia.utils.ArticleLinkHelperFactory;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.ContextFactory;
import fi.lanvivia.utils.ContextPrefsFirebaseAnalyticsFactory;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.CrashlyticsHelperFactory;
import fi.lanvivia.utils.CustomTabsHelper;
import fi.lanvivia.utils.CustomTabsHelperFactory;
import fi.lanvivia.utils.DeepLinkRouter;
import fi.lanvivia.utils.DeviceApiAnalyticsFactory;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.DeviceInfoFactory;
import fi.lanvivia.utils.FieldCopier;
import fi.lanvivia.utils.FieldCopierFactory;
import fi.lanvivia.utils.FirebaseHelper;
import fi.lanvivia.utils.FirebaseHelperFactory;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.FontManagerFactory;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.LongListHolder;
import fi.lanvivia.utils.LongListHolderFactory;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.NetworkUtilsFactory;
import fi.lanvivia.utils.PermissionHelper;
import fi.lanvivia.utils.PrefsDeviceAnalyticsFactory;
import fi.lanvivia.utils.RatingRequestHelper;
import fi.lanvivia.utils.RemoteConfigProvider;
import fi.lanvivia.utils.RemoteConfigProviderFactory;
import fi.lanvivia.utils.ScreenshotCapture;
import fi.lanvivia.utils.ScreenshotCaptureFactory;
import fi.lanvivia.utils.ShareComponentFactory;
import fi.lanvivia.utils.ShareDeviceFactory;
import fi.lanvivia.utils.ShareUtils;
import fi.lanvivia.utils.ShareUtilsFactory;
import fi.lanvivia.utils.SurveyHelper;
import fi.lanvivia.utils.UiUtils;
import fi.lanvivia.utils.UpdateManager;
import fi.lanvivia.utils.UpdateManagerFactory;
import fi.lanvivia.utils.UserAnalyticsFactory;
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
 * Implements AppComponent with one provider field per shared dependency. The fields are not final
 * because initialize assigns them during construction, and nothing reassigns them afterwards.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> context;

  private Provider<DeviceInfo> deviceInfo;

  private Provider<RemoteConfigProvider> remoteConfigProvider;

  private Provider<CrashlyticsHelper> crashlyticsHelper;

  private Provider<AnalyticsManager> analyticsManager;

  private Provider<PreferenceManager> preferenceManager;

  private Provider<NetworkUtils> networkUtils;

  private Provider<Gson> gson;

  private Provider<Gson> cacheGson;

  private Provider<JsonCache<Configuration>> configurationCache;

  /**
   * Holds a DelegateFactory rather than a DoubleCheck, so other factories can capture this
   * reference before the MALClient provider exists.
   */
  private Provider<MALClient> apiClient;

  private Provider<PlaceholderWebViewCache> placeholderWebViewCache;

  private Provider<ConfigurationLoader> configurationLoader;

  private Provider<Configuration> configuration;

  private Provider<AuthInterceptor> authInterceptor;

  private Provider connectionClassInterceptor;

  private Provider baseUrlInterceptor;

  private Provider<UserAgentInterceptor> userAgentInterceptor;

  private Provider<OkHttpClient> okHttpClient;

  private Provider<Retrofit> retrofit;

  private Provider<MALApi> apiService;

  private Provider<FontManager> fontManager;

  private Provider<ImageLoader> imageLoader;

  private Provider<UiUtils> uiUtils;

  private Provider<FirebaseHelper> firebaseHelper;

  private Provider<CmpManager> cmpManager;

  private Provider<UserManager> userManager;

  private Provider<PeNotificationsHelper> peNotificationsHelper;

  private Provider<NotificationsManager> notificationsManager;

  private Provider<SurveyHelper> surveyHelper;

  private Provider<AdManager> adManager;

  private Provider<GarlerenManager> garlerenManager;

  private Provider<RatingRequestHelper> ratingRequestHelper;

  private Provider<CustomTabsHelper> customTabsHelper;

  private Provider<DynamicFeatureInstaller> dynamicFeatureInstaller;

  private Provider<ArticleListCache> articleListCache;

  private Provider htmlCache;

  private Provider<CacheableLoader> cacheableLoader;

  private Provider<ArticleRepository> articleRepository;

  private Provider<JsonCache<MenuResponse>> menuCache;

  private Provider<MenuLoader> menuLoader;

  private Provider<CacheablesListCache> cacheablesListCache;

  private Provider<PageRepository> pageRepository;

  private Provider<PermissionHelper> permissionHelper;

  private Provider<ShareUtils> shareUtils;

  private Provider<ArticleLinkHelper> articleLinkHelper;

  private Provider<AppLauncher> appLauncher;

  private Provider<LinkHandler> linkHandler;

  private Provider<UpdateManager> updateManager;

  private Provider<ScreenshotCapture> screenshotCapture;

  private Provider<NotificationsScreen> notificationsScreen;

  private Provider<DeepLinkRouter> deepLinkRouter;

  private Provider<FieldCopier> fieldCopier;

  private Provider<LongListHolder> longListHolder;

  /**
   * The only module kept as a field, because getAppTracker still needs it after construction to
   * ask for the context directly. The ApiModule is reached only through the factories and lambdas
   * built in initialize.
   */
  private final AppModule applicationModule;

  /**
   * initialize must finish here, before the component is returned, because every provider field
   * starts as null and the inject helpers call get() on them without checks.
   */
  private DaggerAppComponent(AppModule applicationModule, ApiModule apiModule) {
    this.applicationModule = applicationModule;
    initialize(applicationModule, apiModule);
  }

  /**
   * builder() is the only way to obtain a component. Builder decides which modules are required
   * and which are given defaults.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new AppBarStyler on every call rather than a singleton, so each BaseActivity gets
   * its own styler. injectViewHelper fills it with cached singletons, so two stylers still share
   * one page repository and one image loader.
   */
  private AppBarStyler provideViewHelper() {
    return injectViewHelper(AppBarStylerFactory.newInstance());
  }

  /**
   * Builds a new AppLifecycleTracker on each call, without caching. The context comes straight
   * from the module rather than from the context provider; both ask the same AppModule.
   */
  private AppLifecycleTracker getAppTracker() {
    // Eight of the nine arguments come from cached providers and are shared with the rest of the
    // graph; only the tracker itself is new. Its first call may create garlerenManager,
    // userManager and their inputs.
    return AppLifecycleTrackerFactory.create(garlerenManager.get(), AppModuleContextFactory.provideContext(applicationModule), networkUtils.get(), deviceInfo.get(), userManager.get(), preferenceManager.get(), surveyHelper.get(), ratingRequestHelper.get(), crashlyticsHelper.get());
  }

  /**
   * A few fields use a raw Provider because their value types are package-private in
   * fi.lanvivia.api: the HTML cache and two interceptors. Assignments to them are unchecked.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule applicationModule, final ApiModule apiModule) {
    // Context is unscoped, so each get() asks the AppModule again.
    this.context = AppModuleContextFactory.create(applicationModule);
    // DoubleCheck wraps a factory so that the first get() builds the object and every later get()
    // returns that same instance. Wrapping creates nothing yet.
    this.deviceInfo = DoubleCheck.provider(DeviceInfoFactory.create(context));
    // getInstance factories take no inputs. The remote config provider, article link helper,
    // screenshot capture, field copier and long-list holder have no dependencies in this graph.
    this.remoteConfigProvider = DoubleCheck.provider(RemoteConfigProviderFactory.getInstance());
    this.crashlyticsHelper = DoubleCheck.provider(CrashlyticsHelperFactory.create(context));
    // A factory's create call receives each provider's field value at this moment, so a provider
    // must be assigned above any line that passes it in. If deviceInfo's assignment moved below
    // this line, AnalyticsManagerFactory would capture null instead of a provider.
    this.analyticsManager = DoubleCheck.provider(AnalyticsManagerFactory.create(context, deviceInfo, crashlyticsHelper, remoteConfigProvider));
    // preferenceManager captures analyticsManager, which captures deviceInfo, crashlyticsHelper
    // and remoteConfigProvider, so these lines keep this order.
    this.preferenceManager = DoubleCheck.provider(PreferenceManagerFactory.create(context, analyticsManager, deviceInfo));
    this.networkUtils = DoubleCheck.provider(NetworkUtilsFactory.create(context, preferenceManager));
    // The API client depends on itself through the configuration chain; its delegate is set below.
    this.apiClient = new DelegateFactory<>();
    // gson and cacheGson are separate singletons from separate ApiModule methods. The
    // configuration and menu caches take cacheGson; the loaders, Retrofit, the user manager and
    // the notification client take gson.
    this.gson = DoubleCheck.provider(GsonFactory.create(apiModule));
    // The method reference serves as the Provider, and under DoubleCheck createCacheGson runs at
    // most once per component.
    this.cacheGson = DoubleCheck.provider(apiModule::createCacheGson);
    // Because this is a lambda, it reads context, cacheGson, preferenceManager and
    // analyticsManager only on its first get(). Unlike the factory lines, it does not depend on
    // where those fields are assigned.
    this.configurationCache = DoubleCheck.provider(() -> apiModule.createConfigurationCache(context.get(), cacheGson.get(), preferenceManager.get(), analyticsManager.get()));
    this.placeholderWebViewCache = DoubleCheck.provider(WebViewCacheFactory.create(context, apiClient, preferenceManager, analyticsManager));
    // placeholderWebViewCache and configurationLoader receive apiClient before it has a delegate.
    // The loop closes through configurationLoader → configuration → authInterceptor → okHttpClient
    // → retrofit → apiService → MALClientFactory, which in turn needs apiClient.
    this.configurationLoader = DoubleCheck.provider(ConfigurationLoaderFactory.create(apiClient, configurationCache, context, preferenceManager, gson, placeholderWebViewCache, analyticsManager));
    // Configuration is not wrapped in DoubleCheck, so every get() asks the cached loader for the
    // configuration in force. Nothing in this class holds on to a single Configuration object.
    this.configuration = () -> apiModule.createConfiguration(configurationLoader.get());
    // The interceptor receives the configuration provider itself, and the lambda calls no get() on
    // it. Building the interceptor therefore neither calls configuration.get() nor reaches the
    // configuration loader.
    this.authInterceptor = DoubleCheck.provider(() -> new AuthInterceptor(preferenceManager.get(), configuration));
    // Its value goes only to OkHttpClientFactory; no inject helper hands it out.
    this.connectionClassInterceptor = DoubleCheck.provider(InterceptorFactory.create());
    // Like authInterceptor, this factory receives the unscoped configuration provider rather than
    // a Configuration object.
    this.baseUrlInterceptor = DoubleCheck.provider(HeadersInterceptorFactory.create(preferenceManager, configuration));
    this.userAgentInterceptor = DoubleCheck.provider(AssetStoreFactory.create(context));
    // One OkHttpClient per component, built on first get() from the four interceptor providers.
    // Retrofit and the notification client both use this instance, so a change to this list
    // affects both.
    this.okHttpClient = DoubleCheck.provider(OkHttpClientFactory.create(apiModule, authInterceptor, connectionClassInterceptor, baseUrlInterceptor, userAgentInterceptor));
    this.retrofit = DoubleCheck.provider(RetrofitFactory.create(apiModule, preferenceManager, okHttpClient, gson));
    // apiService captures retrofit, which captures okHttpClient. All three must be assigned before
    // the setDelegate step, whose MALClient factory captures apiService and okHttpClient.
    this.apiService = DoubleCheck.provider(MALApiFactory.create(apiModule, retrofit));
    // MALClientFactory, below, captures fontManager, so this assignment must stay above the
    // setDelegate step.
    this.fontManager = DoubleCheck.provider(FontManagerFactory.create(context));
    // The delegate must be set exactly once, and before anything calls get() on apiClient.
    // DelegateFactory throws IllegalStateException on a second setDelegate, and also on a get()
    // made while no delegate is set. The factories that captured apiClient earlier hold this same
    // DelegateFactory, so they all resolve to this one cached MALClient.
    DelegateFactory.setDelegate(this.apiClient, DoubleCheck.provider(MALClientFactory.create(apiService, deviceInfo, okHttpClient, preferenceManager, fontManager, networkUtils)));
    // The lambda runs only on the first get(), after initialize has set apiClient's delegate. Its
    // apiClient.get() therefore builds or reuses the single MALClient.
    this.imageLoader = DoubleCheck.provider(() -> new ImageLoader(context.get(), apiClient.get(), networkUtils.get(), analyticsManager.get()));
    // uiUtils captures imageLoader, so it must follow the imageLoader line.
    this.uiUtils = DoubleCheck.provider(DeviceApiAnalyticsFactory.create(deviceInfo, imageLoader, analyticsManager, fontManager));
    this.firebaseHelper = DoubleCheck.provider(FirebaseHelperFactory.create(remoteConfigProvider, deviceInfo, preferenceManager));
    this.cmpManager = DoubleCheck.provider(ContextPrefsFirebaseAnalyticsFactory.create(context, preferenceManager, firebaseHelper, analyticsManager));
    // userManager captures cmpManager, which captures firebaseHelper, so these three lines keep
    // this order.
    this.userManager = DoubleCheck.provider(UserManagerFactory.create(context, networkUtils, apiClient, preferenceManager, gson, analyticsManager, cmpManager));
    // The notification subscription client shares the OkHttpClient singleton with Retrofit. Its
    // requests therefore pass through the same interceptors.
    this.peNotificationsHelper = DoubleCheck.provider(NotificationRepositoryFactory.create(preferenceManager, okHttpClient, analyticsManager, gson));
    this.notificationsManager = DoubleCheck.provider(NotificationHelperFactory.create(preferenceManager, peNotificationsHelper));
    this.surveyHelper = DoubleCheck.provider(UserAnalyticsFactory.create(userManager, analyticsManager, preferenceManager, crashlyticsHelper));
    this.adManager = DoubleCheck.provider(AdManagerFactory.create(context, deviceInfo, networkUtils, analyticsManager, preferenceManager, cmpManager));
    // garlerenManager captures adManager, so it follows the adManager line. permissionHelper,
    // further down, captures garlerenManager in turn.
    this.garlerenManager = DoubleCheck.provider(GarlerenManagerFactory.create(context, preferenceManager, adManager, cmpManager));
    this.ratingRequestHelper = DoubleCheck.provider(PrefsDeviceAnalyticsFactory.create(preferenceManager, deviceInfo, analyticsManager));
    this.customTabsHelper = DoubleCheck.provider(CustomTabsHelperFactory.create(context));
    this.dynamicFeatureInstaller = DoubleCheck.provider(DynamicFeatureInstallerFactory.create(context));
    this.articleListCache = DoubleCheck.provider(ArticleListCacheFactory.create(context, preferenceManager, analyticsManager));
    this.htmlCache = DoubleCheck.provider(HtmlCacheFactory.create(context, preferenceManager, analyticsManager));
    // cacheableLoader reads through htmlCache and configurationLoader. articleRepository and
    // pageRepository both capture it, so they share this one loader.
    this.cacheableLoader = DoubleCheck.provider(CacheableLoaderFactory.create(apiClient, configurationLoader, networkUtils, htmlCache, gson, analyticsManager, preferenceManager));
    this.articleRepository = DoubleCheck.provider(ArticleRepositoryFactory.create(networkUtils, cacheableLoader, apiClient, analyticsManager));
    this.menuCache = DoubleCheck.provider(MenuCacheFactory.create(apiModule, context, cacheGson, preferenceManager, analyticsManager));
    this.menuLoader = DoubleCheck.provider(MenuLoaderFactory.create(apiClient, configurationLoader, menuCache));
    this.cacheablesListCache = DoubleCheck.provider(CacheablesListCacheFactory.create(context, preferenceManager, analyticsManager));
    // pageRepository takes eleven providers, the most of any provider here, so it must stay below
    // every one of them.
    this.pageRepository = DoubleCheck.provider(PageRepositoryFactory.create(apiClient, networkUtils, cacheableLoader, analyticsManager, menuLoader, cacheablesListCache, articleListCache, articleRepository, htmlCache, preferenceManager, configurationLoader));
    // Built only from preferenceManager and garlerenManager.
    this.permissionHelper = DoubleCheck.provider(AdsPreferencesFactory.create(preferenceManager, garlerenManager));
    this.shareUtils = DoubleCheck.provider(ShareUtilsFactory.create(context));
    this.articleLinkHelper = DoubleCheck.provider(ArticleLinkHelperFactory.getInstance());
    this.appLauncher = DoubleCheck.provider(ContextFactory.create(context));
    // linkHandler captures nine providers, among them appLauncher, shareUtils and
    // articleLinkHelper from the lines just above. deepLinkRouter, below, captures linkHandler.
    this.linkHandler = DoubleCheck.provider(ShareComponentFactory.create(context, configurationLoader, appLauncher, shareUtils, articleLinkHelper, analyticsManager, customTabsHelper, deviceInfo, crashlyticsHelper));
    this.updateManager = DoubleCheck.provider(UpdateManagerFactory.create(context, preferenceManager, analyticsManager));
    this.screenshotCapture = DoubleCheck.provider(ScreenshotCaptureFactory.getInstance());
    // Provided as a singleton and injected into LanviViaActivity. inject(NotificationsScreen)
    // sets nothing on it: all its dependencies come through its constructor.
    this.notificationsScreen = DoubleCheck.provider(NotificationSenderFactory.create(preferenceManager, uiUtils, fontManager, imageLoader, deviceInfo, screenshotCapture));
    this.deepLinkRouter = DoubleCheck.provider(ShareDeviceFactory.create(articleLinkHelper, linkHandler, deviceInfo));
    this.fieldCopier = DoubleCheck.provider(FieldCopierFactory.getInstance());
    this.longListHolder = DoubleCheck.provider(LongListHolderFactory.getInstance());
  }

  /**
   * If nothing has asked for pageRepository yet, the last get() in this method creates it along
   * with any of its inputs not yet built.
   */
  private AppBarStyler injectViewHelper(AppBarStyler instance) {
    AppBarStylerMembersInjector.setColorAnimator(instance, uiUtils.get());
    AppBarStylerMembersInjector.setTypefaceProvider(instance, fontManager.get());
    AppBarStylerMembersInjector.setImageRepository(instance, imageLoader.get());
    AppBarStylerMembersInjector.setPageResolver(instance, pageRepository.get());
    return instance;
  }

  /**
   * Adapters receive only the analytics singleton.
   */
  private AnalyticsPagerAdapter injectListAdapter(AnalyticsPagerAdapter instance) {
    AnalyticsInjector.injectAnalytics(instance, analyticsManager.get());
    return instance;
  }

  /**
   * deepLinkRouter and linkHandler resolve to one LinkHandler, because the router's factory
   * captured the same cached provider used here.
   */
  private AppLinkActivity injectAppLinkActivity(AppLinkActivity instance) {
    AppLinkActivityInjector.setArticleIntentResolver(instance, deepLinkRouter.get());
    AppLinkActivityInjector.setUrlIntentFactory(instance, linkHandler.get());
    AppLinkActivityInjector.setAnalyticsManager(instance, analyticsManager.get());
    return instance;
  }

  /**
   * The base fields are set first. The four article setters then hand over cached singletons, so
   * every ArticleActivity shares the same share utilities, rating helper, field copier and list
   * holder.
   */
  private ArticleActivity injectArticleActivity(ArticleActivity instance) {
    injectBaseActivity(instance);
    ArticleActivityInjector.setShareUtils(instance, shareUtils.get());
    ArticleActivityInjector.setRatingRequester(instance, ratingRequestHelper.get());
    ArticleActivityInjector.setArticleUpdater(instance, fieldCopier.get());
    ArticleActivityInjector.setPageRepository(instance, longListHolder.get());
    return instance;
  }

  /**
   * Bottom bars get two singletons and none of the base activity fields.
   */
  private ArticleBottomBar injectArticleBottomBar(ArticleBottomBar instance) {
    ArticleBottomBarMembersInjector.setColorAnimator(instance, uiUtils.get());
    ArticleBottomBarMembersInjector.setTracker(instance, crashlyticsHelper.get());
    return instance;
  }

  /**
   * The fields every BaseActivity has. Each activity method below starts with this call, so a
   * new base field is added here once. AppLinkActivity, FueActivity, LocationPermissionActivity
   * and WidgetPreferencesActivity are not BaseActivities and receive none of these fields.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    // Only this setter gets a per-activity object; every later setter in this method hands over a
    // cached singleton.
    BaseActivityInjector.setScreenController(instance, provideViewHelper());
    BaseActivityInjector.setAnalytics(instance, analyticsManager.get());
    BaseActivityInjector.setSectionRepository(instance, articleRepository.get());
    BaseActivityInjector.setDeviceInfo(instance, deviceInfo.get());
    BaseActivityInjector.setNetworkUtils(instance, networkUtils.get());
    BaseActivityInjector.setContentRepository(instance, pageRepository.get());
    BaseActivityInjector.setCacheSyncer(instance, menuLoader.get());
    BaseActivityInjector.setStorageHelper(instance, uiUtils.get());
    BaseActivityInjector.setPreferenceManager(instance, preferenceManager.get());
    // setApiClient receives the configuration loader singleton, the same one that cacheableLoader,
    // menuLoader, pageRepository and linkHandler captured.
    BaseActivityInjector.setApiClient(instance, configurationLoader.get());
    BaseActivityInjector.setPermissionHelper(instance, permissionHelper.get());
    // setLifecycleTracker receives fontManager. ISWebView receives the same object as its event
    // tracker, and FueActivity as its session helper.
    BaseActivityInjector.setLifecycleTracker(instance, fontManager.get());
    BaseActivityInjector.setUserManager(instance, userManager.get());
    BaseActivityInjector.setSubscriptionFlags(instance, linkHandler.get());
    BaseActivityInjector.setBannerManager(instance, cmpManager.get());
    BaseActivityInjector.setAdManager(instance, adManager.get());
    BaseActivityInjector.setUpdateManager(instance, updateManager.get());
    BaseActivityInjector.setSessionPinger(instance, notificationsManager.get());
    BaseActivityInjector.setErrorHelper(instance, surveyHelper.get());
    // screenshotCapture goes to several targets under different setter names: setRemoteConfig
    // here, setWebViewHelper on ISWebView, setPermissionHelper on FueActivity and
    // setBackgroundProvider on LocationPermissionActivity.
    BaseActivityInjector.setRemoteConfig(instance, screenshotCapture.get());
    return instance;
  }

  private InjectableFragment injectBaseFragment(InjectableFragment instance) {
    // Fragments reaching this helper get six members; five are cached objects and one is the
    // configuration provider.
    BaseFragmentInjector.setPreferenceManager(instance, preferenceManager.get());
    BaseFragmentInjector.setApiService(instance, pageRepository.get());
    BaseFragmentInjector.setDeviceInfo(instance, deviceInfo.get());
    // The Provider itself is stored, not a Configuration. Because it is unscoped, each get() the
    // fragment makes reads the configuration in force. The same applies to ISWebView and the web,
    // search and login activities.
    BaseFragmentInjector.setConfiguration(instance, configuration);
    BaseFragmentInjector.setNetworkUtils(instance, networkUtils.get());
    BaseFragmentInjector.setTracker(instance, linkHandler.get());
    return instance;
  }

  /**
   * Push notification builders receive the image loader through setHttpClient and uiUtils through
   * setImageDecoder. Both are the singletons that activities receive.
   */
  private BasePushNotificationBuilder injectNotificationService(BasePushNotificationBuilder instance) {
    BasePushNotificationBuilderInjector.setPreferenceManager(instance, preferenceManager.get());
    BasePushNotificationBuilderInjector.setHttpClient(instance, imageLoader.get());
    BasePushNotificationBuilderInjector.setImageDecoder(instance, uiUtils.get());
    BasePushNotificationBuilderInjector.setDeviceInfo(instance, deviceInfo.get());
    BasePushNotificationBuilderInjector.setNotificationSettings(instance, notificationsManager.get());
    return instance;
  }

  /**
   * Neither preferenceManager nor dynamicFeatureInstaller captures any part of the API chain, so
   * injecting this receiver never builds OkHttpClient.
   */
  private BootLoadedBroadcastReceiver injectBootReceiver(BootLoadedBroadcastReceiver instance) {
    BootLoadedReceiverInjector.setPreferences(instance, preferenceManager.get());
    BootLoadedReceiverInjector.setFeatureToggles(instance, dynamicFeatureInstaller.get());
    return instance;
  }

  /**
   * Unlike the boot receiver, this asks for articleRepository, which captures apiClient. Its first
   * injection can therefore build the API chain down to OkHttpClient.
   */
  private NotificationBuilderSelector injectNotificationReceiver(NotificationBuilderSelector instance) {
    NotificationBuilderSelectorInjector.setArticleRepository(instance, articleRepository.get());
    NotificationBuilderSelectorInjector.setPreferenceManager(instance, preferenceManager.get());
    NotificationBuilderSelectorInjector.setFeatureToggles(instance, dynamicFeatureInstaller.get());
    return instance;
  }

  private FacebookShareActivity injectFacebookShareActivity(FacebookShareActivity instance) {
    injectBaseActivity(instance);
    FacebookShareActivityInjector.setShareUtils(instance, shareUtils.get());
    return instance;
  }

  /**
   * The installer is the same cached instance that the boot receiver and the notification selector
   * receive.
   */
  private FacsimilesModuleLoadingActivity injectFacsimilesActivity(FacsimilesModuleLoadingActivity instance) {
    injectBaseActivity(instance);
    FacsimilesModuleLoadingActivityInjector.setModuleLoader(instance, dynamicFeatureInstaller.get());
    FacsimilesModuleLoadingActivityInjector.setImageLoader(instance, imageLoader.get());
    return instance;
  }

  /**
   * setUrlConfig receives the linkHandler singleton.
   */
  private FeedbackActivity injectFeedbackActivity(FeedbackActivity instance) {
    injectBaseActivity(instance);
    FeedbackActivityInjector.setUrlConfig(instance, linkHandler.get());
    return instance;
  }

  /**
   * injectBaseFragment is not called here, so this dialog gets only these two members through this
   * path.
   */
  private FontSizeDialogFragment injectEventFragment(FontSizeDialogFragment instance) {
    FontSizeDialogFragmentInjector.setFontSizeTracker(instance, fontManager.get());
    FontSizeDialogFragmentInjector.setPreferenceManager(instance, preferenceManager.get());
    return instance;
  }

  /**
   * This activity gets its own eleven setters instead of the base helper. Several of them share
   * objects with BaseActivity, such as userManager and preferenceManager.
   */
  private FueActivity injectFueActivity(FueActivity instance) {
    FueActivityInjector.setAnalytics(instance, analyticsManager.get());
    FueActivityInjector.setPermissionUtils(instance, cmpManager.get());
    FueActivityInjector.setDeviceInfo(instance, deviceInfo.get());
    FueActivityInjector.setSessionHelper(instance, fontManager.get());
    // setAdManager here receives garlerenManager, which itself captures adManager; BaseActivity's
    // setAdManager receives adManager directly.
    FueActivityInjector.setAdManager(instance, garlerenManager.get());
    FueActivityInjector.setContentProvider(instance, linkHandler.get());
    FueActivityInjector.setNotificationTopics(instance, notificationsManager.get());
    FueActivityInjector.setPreferenceHelper(instance, permissionHelper.get());
    FueActivityInjector.setPreferences(instance, preferenceManager.get());
    FueActivityInjector.setPermissionHelper(instance, screenshotCapture.get());
    FueActivityInjector.setUserManager(instance, userManager.get());
    return instance;
  }

  private ImageSlideActivity injectImageSlideActivity(ImageSlideActivity instance) {
    injectBaseActivity(instance);
    ImageSlideActivityInjector.setApiService(instance, imageLoader.get());
    ImageSlideActivityInjector.setShareUtils(instance, shareUtils.get());
    return instance;
  }

  /**
   * This is the only place notificationsScreen is handed out. Its first get() builds the screen
   * from six singletons.
   */
  private LanviViaActivity injectLanviViaActivity(LanviViaActivity instance) {
    injectBaseActivity(instance);
    LanviViaActivityInjector.setAppChecker(instance, appLauncher.get());
    LanviViaActivityInjector.setCrashReporting(instance, crashlyticsHelper.get());
    LanviViaActivityInjector.setFirebaseHelper(instance, firebaseHelper.get());
    LanviViaActivityInjector.setApiClient2(instance, imageLoader.get());
    LanviViaActivityInjector.setNotificationHelper(instance, notificationsScreen.get());
    return instance;
  }

  /**
   * The application receives eighteen members, including a direct apiClient.get(). If the
   * application is injected before anything else, this method creates most of the graph.
   */
  private LanviViaApplication injectApplication(LanviViaApplication instance) {
    ApplicationInjector.setUserManager(instance, userManager.get());
    ApplicationInjector.setAdManager(instance, adManager.get());
    ApplicationInjector.setAnalyticsManager(instance, analyticsManager.get());
    ApplicationInjector.setPreferenceManager(instance, preferenceManager.get());
    ApplicationInjector.setPageRepository(instance, pageRepository.get());
    ApplicationInjector.setUiUtils(instance, uiUtils.get());
    ApplicationInjector.setSurveyHelper(instance, surveyHelper.get());
    ApplicationInjector.setNetworkUtils(instance, networkUtils.get());
    ApplicationInjector.setNotificationManager(instance, notificationsManager.get());
    ApplicationInjector.setImageLoader(instance, imageLoader.get());
    ApplicationInjector.setMalClient(instance, apiClient.get());
    ApplicationInjector.setAppLauncher(instance, appLauncher.get());
    ApplicationInjector.setDynamicFeatureInstaller(instance, dynamicFeatureInstaller.get());
    // getAppTracker builds a new tracker on each call. Injecting the same application twice would
    // replace only this member, since every other member is the same cached instance.
    ApplicationInjector.setLifecycleHelper(instance, getAppTracker());
    ApplicationInjector.setCrashlyticsHelper(instance, crashlyticsHelper.get());
    ApplicationInjector.setFirebaseHelper(instance, firebaseHelper.get());
    ApplicationInjector.setGarlerenTagManager(instance, garlerenManager.get());
    ApplicationInjector.setCmpManager(instance, cmpManager.get());
    return instance;
  }

  /**
   * Device info is set twice, once through DeviceInfoFieldSetter and once through
   * ISWebViewInjector, both times with the cached instance. SwipeableWebView gets only the first
   * of these.
   */
  private ISWebView injectISWebView(ISWebView instance) {
    DeviceInfoFieldSetter.setDeviceInfo(instance, deviceInfo.get());
    ISWebViewInjector.setAdManager(instance, adManager.get());
    ISWebViewInjector.setAnalyticsManager(instance, analyticsManager.get());
    ISWebViewInjector.setApiProvider(instance, articleRepository.get());
    ISWebViewInjector.setConfigurationProvider(instance, configuration);
    ISWebViewInjector.setLogger(instance, crashlyticsHelper.get());
    ISWebViewInjector.setDeviceInfo(instance, deviceInfo.get());
    ISWebViewInjector.setFirebaseHelper(instance, firebaseHelper.get());
    ISWebViewInjector.setEventTracker(instance, fontManager.get());
    ISWebViewInjector.setApiHelper(instance, cacheableLoader.get());
    ISWebViewInjector.setSettingsProvider(instance, linkHandler.get());
    ISWebViewInjector.setApiClient(instance, apiClient.get());
    ISWebViewInjector.setNetworkUtils(instance, networkUtils.get());
    ISWebViewInjector.setApiService(instance, pageRepository.get());
    // This is the only inject helper that hands out placeholderWebViewCache; elsewhere only
    // configurationLoader captures it.
    ISWebViewInjector.setContentProvider(instance, placeholderWebViewCache.get());
    ISWebViewInjector.setPreferenceManager(instance, preferenceManager.get());
    ISWebViewInjector.setWebViewHelper(instance, screenshotCapture.get());
    ISWebViewInjector.setUtilsProvider(instance, longListHolder.get());
    ISWebViewInjector.setStorageHelper(instance, uiUtils.get());
    return instance;
  }

  /**
   * Two members only. This activity is not passed through the base helper.
   */
  private LocationPermissionActivity injectLocationPermissionActivity(LocationPermissionActivity instance) {
    LocationPermissionActivityInjector.setLocationPermission(instance, permissionHelper.get());
    LocationPermissionActivityInjector.setBackgroundProvider(instance, screenshotCapture.get());
    return instance;
  }

  /**
   * Goes through injectWebActivity, so the order is: base fields, then the configuration provider,
   * then these three login setters.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    injectWebActivity(instance);
    LoginActivityInjector.setAnalyticsManager(instance, analyticsManager.get());
    LoginActivityInjector.setConfigProvider(instance, configurationLoader.get());
    LoginActivityInjector.setApiService(instance, imageLoader.get());
    return instance;
  }

  /**
   * Both members are singletons shared with PreferencesFragment.
   */
  private NotificationPreferencesFragment injectNotificationPreferencesFragment(NotificationPreferencesFragment instance) {
    NotificationPreferencesFragmentInjector.setNotificationSettings(instance, notificationsManager.get());
    NotificationPreferencesFragmentInjector.setPreferenceManager(instance, preferenceManager.get());
    return instance;
  }

  /**
   * If nothing has asked for pageRepository yet, injecting a widget list factory creates it.
   */
  private WidgetRemoteViewsFactory injectWidgetProvider(WidgetRemoteViewsFactory instance) {
    WidgetInjector.setImageLoader(instance, imageLoader.get());
    WidgetInjector.setNetworkUtils(instance, networkUtils.get());
    WidgetInjector.setRepository(instance, pageRepository.get());
    WidgetInjector.setPreferences(instance, preferenceManager.get());
    return instance;
  }

  /**
   * Widget providers get six singletons and no configuration provider.
   */
  private BaseWidgetProvider injectWidgetView(BaseWidgetProvider instance) {
    BaseWidgetProviderInjector.injectDeviceInfo(instance, deviceInfo.get());
    BaseWidgetProviderInjector.injectTypefaceProvider(instance, fontManager.get());
    BaseWidgetProviderInjector.injectImageRepository(instance, imageLoader.get());
    BaseWidgetProviderInjector.injectPageRepository(instance, pageRepository.get());
    BaseWidgetProviderInjector.injectPreferenceManager(instance, preferenceManager.get());
    BaseWidgetProviderInjector.injectDimensionConverter(instance, uiUtils.get());
    return instance;
  }

  /**
   * Only the preference manager, whose inputs do not include any part of the API chain.
   */
  private NotificationsBadgeProvider injectNotificationsBadgeProvider(NotificationsBadgeProvider instance) {
    NotificationsBadgeProviderInjector.injectPreferenceManager(instance, preferenceManager.get());
    return instance;
  }

  /**
   * Same single member as the badge provider, and it is the same cached instance.
   */
  private PersonalizedFrontpageSwitch injectPersonalizedFrontpageSwitch(PersonalizedFrontpageSwitch instance) {
    PersonalizedFrontpageSwitchInjector.injectPreferenceManager(instance, preferenceManager.get());
    return instance;
  }

  /**
   * The receiver gets analytics alone, which creates at most analyticsManager and its inputs.
   */
  private PinnedShortcutBroadcastReceiver injectPinnedShortcutReceiver(PinnedShortcutBroadcastReceiver instance) {
    PinnedShortcutReceiverInjector.setAnalytics(instance, analyticsManager.get());
    return instance;
  }

  private PreferencesActivity injectPreferencesActivity(PreferencesActivity instance) {
    injectBaseActivity(instance);
    // The permission helper is set a second time by this activity's own injector, with the same
    // cached instance.
    PreferencesActivityInjector.setPermissionHelper2(instance, permissionHelper.get());
    return instance;
  }

  /**
   * Ten members. injectSessionStore receives linkHandler and injectAccountStore receives
   * permissionHelper, the same cached objects BaseActivity receives as subscription flags and
   * permission helper.
   */
  private PreferencesFragment injectPreferencesFragment(PreferencesFragment instance) {
    PreferencesFragmentMembersInjector.injectDeviceInfo(instance, deviceInfo.get());
    PreferencesFragmentMembersInjector.injectPreferenceManager(instance, preferenceManager.get());
    PreferencesFragmentMembersInjector.injectSessionStore(instance, linkHandler.get());
    PreferencesFragmentMembersInjector.injectSettingsStore(instance, cmpManager.get());
    PreferencesFragmentMembersInjector.injectNotificationHelper(instance, notificationsManager.get());
    PreferencesFragmentMembersInjector.injectNetworkUtils(instance, networkUtils.get());
    PreferencesFragmentMembersInjector.injectAnalyticsManager(instance, analyticsManager.get());
    PreferencesFragmentMembersInjector.injectUserManager(instance, userManager.get());
    PreferencesFragmentMembersInjector.injectDataStore(instance, crashlyticsHelper.get());
    PreferencesFragmentMembersInjector.injectAccountStore(instance, permissionHelper.get());
    return instance;
  }

  /**
   * Besides the base fields, the activity gets the configuration provider rather than a
   * Configuration object.
   */
  private SearchActivity injectSearchActivity(SearchActivity instance) {
    injectBaseActivity(instance);
    SearchActivityInjector.setConfigurationProvider(instance, configuration);
    return instance;
  }

  /**
   * One extra member on top of the base fields: the shared image loader.
   */
  private SupersaaActivity injectSupersaaActivity(SupersaaActivity instance) {
    injectBaseActivity(instance);
    SupersaaActivityInjector.setImageLoader(instance, imageLoader.get());
    return instance;
  }

  /**
   * Only device info, through the same setter ISWebView uses first.
   */
  private SwipeableWebView injectSwipeableWebView(SwipeableWebView instance) {
    DeviceInfoFieldSetter.setDeviceInfo(instance, deviceInfo.get());
    return instance;
  }

  /**
   * This helper is also the first step of injectLoginActivity, so anything added here reaches
   * LoginActivity as well.
   */
  private WebActivity injectWebActivity(WebActivity instance) {
    injectBaseActivity(instance);
    WebActivityInjector.setConfigurationProvider(instance, configuration);
    return instance;
  }

  /**
   * Seven members without the base helper. menuLoader is the same singleton BaseActivity receives
   * through setCacheSyncer.
   */
  private WidgetPreferencesActivity injectWidgetPreferencesActivity(WidgetPreferencesActivity instance) {
    WidgetPreferencesActivityInjector.setUiUtils(instance, uiUtils.get());
    WidgetPreferencesActivityInjector.setPreferenceManager(instance, preferenceManager.get());
    WidgetPreferencesActivityInjector.setMenuManager(instance, menuLoader.get());
    WidgetPreferencesActivityInjector.setImageManager(instance, imageLoader.get());
    WidgetPreferencesActivityInjector.setFontUtils(instance, fontManager.get());
    WidgetPreferencesActivityInjector.setCrashlyticsHelper(instance, crashlyticsHelper.get());
    WidgetPreferencesActivityInjector.setAnalyticsManager(instance, analyticsManager.get());
    return instance;
  }

  /**
   * Each public inject method forwards to a private helper and ignores the returned instance; the
   * members are set on the passed object in place.
   */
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

  /**
   * Java picks the overload from the argument's declared type, so a LoginActivity passed as a
   * WebActivity gets only the base and web fields, not its own three.
   */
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

  /**
   * A fragment typed as InjectableFragment lands here, even if a more specific overload exists for
   * its runtime class.
   */
  @Override
  public void inject(InjectableFragment fragment) {
    injectBaseFragment(fragment);
  }

  @Override
  public void inject(NotificationBuilderSelector notificationBuilderSelector) {
    injectNotificationReceiver(notificationBuilderSelector);
  }

  /**
   * A subclass instance typed as BaseActivity lands here and gets only the base fields.
   * ArticleActivity, SearchActivity and the other subclasses get their extras only through their
   * own overloads.
   */
  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(FacebookShareActivity activity) {
    injectFacebookShareActivity(activity);
  }

  /**
   * The application is the only target that receives apiClient as a MALClient directly, along with
   * the per-call tracker.
   */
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

  // NotificationsScreen has no injectable members: it gets all its dependencies through its
  // constructor.
  @Override
  public void inject(NotificationsScreen notificationsScreen) {
  }

  /**
   * appModule holds the AppModule and apiModule the ApiModule. The private constructor means
   * builders come only from builder().
   */
  public static final class Builder {
    /**
     * Stays null until appModule is called; build then rejects the builder if it is still null.
     */
    private AppModule appModule;

    private ApiModule apiModule;

    private Builder() {
    }

    public Builder apiModule(ApiModule apiModule) {
      // checkNotNull throws NullPointerException on null, so a null module fails at this call
      // rather than at build.
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Same null rule as apiModule. This is the module build() insists on.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * AppModule is required: checkBuilderRequirement throws IllegalStateException if appModule
     * was never called. A missing ApiModule defaults to a new instance. That instance stays in the
     * builder, so a second build() reuses it while still getting its own set of singletons.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(appModule, apiModule);
    }
  }
}
