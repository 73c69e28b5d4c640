/*
 * Boots the app process: attachBaseContext installs split support, then onCreate builds the
 * dependency component and injects the application's own service fields. On the main thread it
 * then configures crash handling, consent, location, tracking and survey services. Ad and
 * analytics setup waits for FenravoKit's initialize callback. Notifications, facsimile
 * auto-download, one-time cache cleanup, AndroidThreeTen time-zone data and survey scheduling run
 * on a new background thread. Other classes reach the component through the static
 * getComponent(Context).
 */
package fi.lanvivia;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEngine;
import com.fenravo.sanomakit.base.FenravoKit;
import com.fenravo.sanomakit.utility.location.SKLocationCollector;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import com.google.android.gms.instantapps.InstantApps;
import com.jakewharton.threetenabp.AndroidThreeTen;

import fi.lanvivia.activities.AppLinkActivity;
import fi.lanvivia.ads.AdManager;
import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ApiModule;
import fi.lanvivia.api.CacheSettings;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.MALClient;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.AppLauncher;
import fi.lanvivia.utils.AppLifecycleTracker;
import fi.lanvivia.utils.CacheCleaner;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.FirebaseHelper;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.GarralinCrashHandler;
import fi.lanvivia.utils.SurveyHelper;
import fi.lanvivia.utils.UiUtils;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;
import fi.lanvivia.utils.splitinstall.SplitInstallInitializer;

import java.lang.reflect.Method;

import rx.schedulers.Schedulers;

public class LanviViaApplication extends Application {

	/** Component used in dependency injection */
	private AppComponent component;

	public UserManager userManager;
	AdManager adManager;
	public AnalyticsManager analyticsManager;
	public PreferenceManager preferenceManager;
	PageRepository pageRepository;
	public UiUtils uiUtils;
	public SurveyHelper surveyHelper;
	public NetworkUtils networkUtils;
	public NotificationsManager notificationManager;
	public ImageLoader imageLoader;
	public MALClient malClient;
	AppLauncher appLauncher;
	DynamicFeatureInstaller dynamicFeatureInstaller;
	AppLifecycleTracker lifecycleHelper;
	CrashlyticsHelper crashlyticsHelper;
	FirebaseHelper firebaseHelper;
	GarlerenManager garlerenTagManager;
	CmpManager cmpManager;

	@Override
	protected void attachBaseContext(Context base){
		super.attachBaseContext(base);

		// Called after super.attachBaseContext so the base context exists first; this still runs
		// before onCreate.
		SplitInstallInitializer.install(this);
	}

	public AppLifecycleTracker getLifecycleHelper(){
		return lifecycleHelper;
	}

	/**
	 * Looks the facsimile manager up by name and invokes its static
	 * getInstance(LanviViaApplication) with a null receiver. A missing class, a missing method or
	 * a result that is not a CacheSettings surfaces as an exception. Callers should therefore
	 * first confirm the facsimiles module is installed, as checkFacsimiles does.
	 */
	public CacheSettings getFacsimileManager() throws Exception {

		Class<?> maggioManager = Class.forName("fi.lanvivia.facsimiles.api.MaggioManager");
		Method getInstanceMethod = maggioManager.getMethod("getInstance",LanviViaApplication.class);

		return (CacheSettings) getInstanceMethod.invoke(null, this);

	}

	/**
	 * Only turns crash collection on; when the preference is off, the helper is left as it is.
	 */
	public void refreshPreferences(){
		if(preferenceManager.isCrashReportingEnabled()){
			crashlyticsHelper.setCollectionEnabled(true);
		}
	}

	public boolean hasLifecycleHelper(){
		return lifecycleHelper.isTrimRequested();
	}

	@Override
    public void onCreate()
	{
		super.onCreate();

		// Init dagger-injection
		component = DaggerAppComponent.builder()
				.appModule(new AppModule(this))
				.apiModule(new ApiModule())
				.build();

		// Must precede every later step, since each of them dereferences injected fields.
		component.inject(this);

		// Immediate setup (main thread):
		setUncaughtExceptionHandler();
		refreshPreferences();
		firebaseHelper.readRemoteConfig();
		preferenceManager.restoreBackup();
		initServices();
		analyticsManager.setCmpManager(cmpManager);

		// Runs before initTracking because it may clear the location preference that initTracking
		// then reads.
		checkLocationPermission();
		registerCallbacks();
		initTracking();
		surveyHelper.initializeGarralin(this);

		// Deferred startup on background thread
		Schedulers.newThread().createWorker().schedule(this::runDeferredStartup);
	}

	private void checkLocationPermission() {
		boolean locationEnabled = preferenceManager.isV1LocationEnabled();
		boolean permissionOk;

		// Before API 23 permissions are granted at install, so the preference is left unchanged
		// there. Example: preference true with fine location denied becomes false, while a
		// preference of false is never switched on here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionOk = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);

			if (locationEnabled && !permissionOk) {
				preferenceManager.setV1LocationEnabled(false);
			}
		}
	}

	private void registerCallbacks() {
        registerActivityLifecycleCallbacks(lifecycleHelper);
        registerComponentCallbacks(lifecycleHelper);
	}

	private void initAds() {
		adManager.setGarlerenManager(garlerenTagManager);
	}

	private void initAnalytics(){
		analyticsManager.initialize( userManager, adManager, preferenceManager, pageRepository );
		analyticsManager.setConnectionType(networkUtils.getConnectionType());
	}

	private void initServices() {
		cmpManager.setAdComponents(adManager, garlerenTagManager);
		cmpManager.applyAcceptedCategories(preferenceManager.getCmpAcceptedCategories());
	}

	/**
	 * Scheduled at the end of onCreate on its own thread and runs alongside the rest of startup,
	 * so nothing set up here is guaranteed to be ready when onCreate returns.
	 */
	private void runDeferredStartup() {
		checkPlayServices();
		checkFacsimiles();

		appLauncher.setComponentEnabled( AppLinkActivity.class.getName(), 1 );

		// The flag is written right after cleanup is started, so this branch runs once until the
		// preference is cleared, whether or not that cleanup finishes.
		if (!preferenceManager.isOldCacheCleaned()) {
			new CacheCleaner().cleanInBackground(this);
			preferenceManager.markOldCacheCleaned();
		}

		AndroidThreeTen.init(this);

		surveyHelper.scheduleUpdates();
	}

	private void checkFacsimiles() {

		if ( preferenceManager.isFacsimileAutomaticDownload() &&
				dynamicFeatureInstaller.isModuleInstalled("facsimiles")) {

			// Exceptions from reflection or from the manager are printed and swallowed, so
			// facsimile problems do not stop the rest of deferred startup.
			try {
				CacheSettings facsimileManager = getFacsimileManager();
				if ( !facsimileManager.isEnabled() ) {
					facsimileManager.setEnabled( true );
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	private void checkPlayServices() {

		// Notifications are not initialized inside an instant app.
		if (!InstantApps.getPackageManagerCompat(this).isInstantApp()) {
			notificationManager.initialize(this);
		}
	}

	private void initTracking() {
		boolean consentAllowed =  cmpManager.getSpadConsent();
		boolean locationEnabled = preferenceManager.isV1LocationEnabled();

		// FenravoKit is disabled before initialize, and consent is set false below.
		// initDeferredSdks is the initialize callback, so ads and analytics wait for it.
		SKLogger.setLoggingEnabled(false);
		FenravoKit.getInstance().setEnabled(false);
		FenravoKit.getInstance().initialize(getApplicationContext(), this::initDeferredSdks);

		SKLocationCollector.initialize(this);

		SKAnalyticsEngine analyticsEngine = SKAnalyticsEngine.getInstance();
		analyticsEngine.initialize(this);
		analyticsEngine.setDeviceIdEnabled(consentAllowed);
		analyticsEngine.setLocationEnabled(locationEnabled);

		// Each SDK call is wrapped separately, so a failure in one still lets the other run.
		try {

			SKLocationCollector.getInstance().setOptedIn(preferenceManager.isV1LocationEnabled());
		} catch (Exception e) {
            e.printStackTrace();
        }
		try {

			FenravoKit.getInstance().setConsentGiven(false);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Ads come first so adManager already has its Garleren manager when
	 * analyticsManager.initialize receives it.
	 */
	private void initDeferredSdks() {
		initAds();
		initAnalytics();
	}

	/**
	 * Called first in onCreate after injection, so a crash in the remaining setup already reaches
	 * GarralinCrashHandler, which receives the previous default handler.
	 */
	private void setUncaughtExceptionHandler() {
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		GarralinCrashHandler crashHandler = new GarralinCrashHandler(
				preferenceManager,
				defaultHandler,
				crashlyticsHelper,
				firebaseHelper
		);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	/**
	 * Casts the application context, so it works from any Context in this process; it returns null
	 * if called before onCreate has built the component.
	 */
	public static AppComponent getComponent(Context context){
		return ( (LanviViaApplication) context.getApplicationContext() ).component;
	}
}
