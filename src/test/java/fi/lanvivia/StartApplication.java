package fi.lanvivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.garralin.Garralin;
import com.garralin.stubs.SurveyServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.zallavex.spns.stubs.PushServer;

import fi.lanvivia.stubs.ContentServer;

import io.garleren.stubs.AudienceServer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application as the start runner and the tests boot it. First the host's part (startAsDevice);
 * then, before the app's own start, the stand-ins are started and the app's settings point at them:
 * the content API as the CUSTOM backend (key_backend_json, which PreferenceManager.getBackendType()
 * reads), the push server through the push client's customServer / customPingServer preferences,
 * the survey back end through Garralin.setServerUrl, the audience-tag server through the JVM's
 * https proxy and trust settings.
 */
public class StartApplication extends LanviViaApplication {

    static ContentServer server;
    static PushServer pushServer;
    static SurveyServer surveyServer;
    static AudienceServer audienceServer;

    @Override
    public void onCreate() {
        startAsDevice(this);
        // One set of stand-ins per application, so each test starts with the full data sets.
        try {
            if (server != null) {
                server.stop();
                pushServer.stop();
                surveyServer.close();
                audienceServer.close();
            }
            server = ContentServer.start();
            pushServer = new PushServer("YOUR_SPNS_SECRET");
            surveyServer = SurveyServer.start();
            audienceServer = AudienceServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE).edit()
                .putString(getString(R.string.key_backend_json),
                        "{\"ordinal\":5,\"baseUrl\":\"" + server.baseUrl() + "\"}")
                .commit();
        getSharedPreferences("SPNS client SDK for Android", Context.MODE_PRIVATE).edit()
                .putString("customServer", pushServer.getBaseUrl())
                .putString("customPingServer", pushServer.getBaseUrl())
                .commit();
        Garralin.setServerUrl(this, surveyServer.url());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(audienceServer.proxyPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(audienceServer.clientSocketFactory());
        super.onCreate();
    }

    /**
     * What Android gives a new process before Application.onCreate, and Robolectric does not: no
     * process-wide state left from an earlier test, the activity check a device makes, and the
     * content providers that the manifest declares, created in their init order.
     */
    public static void startAsDevice(Application app) {
        WorkManagerImpl earlier = ReflectionHelpers.getStaticField(WorkManagerImpl.class, "sDefaultInstance");
        if (earlier != null) {
            // an earlier test's work ends with its process, before it can reach this one's singletons
            for (Executor executor : Arrays.asList(earlier.getConfiguration().getExecutor(),
                    earlier.getConfiguration().getTaskExecutor())) {
                ((ExecutorService) executor).shutdownNow();
                try {
                    ((ExecutorService) executor).awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.<java.util.concurrent.atomic.AtomicBoolean>getStaticField(
                LifecycleDispatcher.class, "initialized").set(false);
        ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "registry", new LifecycleRegistry(process));
        ReflectionHelpers.setField(process, "startedCounter", 0);
        ReflectionHelpers.setField(process, "resumedCounter", 0);
        ReflectionHelpers.setField(process, "pauseSent", true);
        ReflectionHelpers.setField(process, "stopSent", true);
        String spns = "com.zallavex.spns.client.android.";
        for (String singleton : Arrays.asList(spns + "SPNS.instance", spns + "InboxStore.instance",
                spns + "GeoPreferences.instance", spns + "DefaultInboxManager.instance", spns + "LocationMonitor.instance",
                spns + "SPNSLifecycleCallbackManager.instance", spns + "SPNSPreferences.sInstance",
                spns + "ServerUrlProvider.sInstance", "sdk.device.AdPreferences.preferences",
                "sdk.device.AdPreferences.urlPreferences", "garleren.sdk.audience.client.AudienceSettings.instance")) {
            int dot = singleton.lastIndexOf('.');
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(app.getClassLoader(),
                    singleton.substring(0, dot)), singleton.substring(dot + 1), null);
        }
        FirebaseApp.clearInstancesForTest();
        shadowOf(app).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        // the other platform apps a phone always has: the permission dialog, a browser, a dialer and a messaging app
        String permissionController = ReflectionHelpers.callInstanceMethod(app.getPackageManager(),
                "getPermissionControllerPackageName");
        deviceActivity(app, permissionController + "/com.android.permissioncontroller.permission.ui.GrantPermissionsActivity",
                PackageManager.ACTION_REQUEST_PERMISSIONS);
        deviceActivity(app, "com.android.browser/.BrowserActivity", Intent.ACTION_VIEW, "http", "https");
        deviceActivity(app, "com.android.dialer/.DialtactsActivity", Intent.ACTION_DIAL, "tel");
        deviceActivity(app, "com.android.messaging/.ui.conversation.LaunchConversationActivity", Intent.ACTION_VIEW,
                "sms", "smsto");
        // Android creates and binds the app's own service that a bindService call names (the push service)
        System.setProperty("robolectric.bindRealServices", "true");
        FcmBroadcastProcessor.reset();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions) {
                // granted at install, but location, which the user grants at run time
                if (!permission.endsWith("_LOCATION")) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
            List<ProviderInfo> providers = Arrays.asList(info.providers);
            providers.sort(Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo providerInfo : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(providerInfo.name)
                        .getDeclaredConstructor().newInstance();
                provider.attachInfo(app, providerInfo);
                ShadowContentResolver.registerProviderInternal(providerInfo.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deviceActivity(Application app, String component, String action, String... schemes) {
        ComponentName name = ComponentName.unflattenFromString(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }
}
