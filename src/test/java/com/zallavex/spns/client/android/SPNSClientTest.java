/*
 * Tests the push client SPNS end to end against a local PushServer stub that records devices,
 * requests and deliveries. setUp clears the SDK's static singletons and the Firebase apps, points
 * the stored server and ping URLs at the stub, and builds a client with the shared secret. Most
 * steps run on the SDK's TaskExecutor, so tests call drain before checking. Tests whose work goes
 * through WorkManager call startWorkManager first and then poll. Coverage spans registration and
 * tag edits, ping failure, quiet time and notification statistics, location upload, inbox
 * download, rebuilding on boot, building off the main thread and the configuration header cache.
 */
package com.zallavex.spns.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.zallavex.spns.stubs.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The push client against the stand-in push server, through the calls the app makes.
 */
@RunWith(RobolectricTestRunner.class)
// The library on its own, without the app start (which sets push up with the app's configuration).
@Config(application = android.app.Application.class, shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class SPNSClientTest {
    /**
     * The same secret goes to the stub and to the client configuration, so the stub accepts this
     * client.
     */
    private static final String SECRET = "app-secret-1";

    private Application context;
    private PushServer server;
    private SPNS spns;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the SDK keeps singletons; each test starts from a fresh install
        for (Class<?> c : Arrays.asList(SPNS.class, InboxStore.class, GeoPreferences.class, DefaultInboxManager.class,
                LocationMonitor.class, SPNSLifecycleCallbackManager.class)) {
            // Each listed class holds its singleton in a static field named instance. Nulling it
            // makes the next getInstance build anew.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // These two name the field sInstance instead.
        ReflectionHelpers.setStaticField(SPNSPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ServerUrlProvider.class, "sInstance", null);
        // Firebase refuses a second default app, so the existing ones are cleared before
        // initialising again.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);

        server = new PushServer(SECRET);
        SPNSPreferences preferences = SPNSPreferences.getInstance(context);
        // Stored before the client is built, so its requests go to the stub.
        preferences.setCustomServer(server.getBaseUrl());
        preferences.setCustomPingServer(server.getBaseUrl());
        SPNSConfiguration configuration = new SPNSConfiguration();
        configuration.setGcmSender("sender-1");
        configuration.setSpnsSecret(SECRET);
        // Builds the client each test uses; tests that reset instance build their own.
        spns = SPNS.getInstance(context, configuration);
    }

    @After
    public void tearDown() throws Exception {
        // Lets work the test queued finish while the stub still answers.
        drain();
        server.stop();
    }

    /** Waits until the SDK's background tasks queued so far (and what they queue) have run. */
    private void drain() throws InterruptedException {
        // Each of three rounds queues a no-op task, waits up to 30 seconds for either callback,
        // then idles the main looper. Later rounds catch tasks queued by earlier ones or by
        // main-thread callbacks.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.getInstance().executeTask(() -> null, new ResultCallback<Object>() {
                public void onSuccess(Object result) { done.countDown(); }
                public void onFailure(Throwable e) { done.countDown(); }
            });
            // A timeout fails the test instead of letting later asserts read half-done state.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void startWorkManager() {
        // WorkManager.initialize throws when an instance already exists, so both singletons are
        // cleared first.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Robolectric leaves the application's process name unset once the manifest has
        // application meta-data, so WorkManager would take this for a secondary process and run
        // nothing: name the default process.
        WorkManager.initialize(context, new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build());
    }

    private PushServer.Device register() throws Exception {
        // Enables push and waits, then looks the device up under the secret the client stored.
        spns.editRegistration().enablePush().apply();
        drain();
        return server.devices.get(spns.getDeviceSecret());
    }

    @Test
    public void registrationStoresDeviceSecretAndEditsReachServer() throws Exception {
        Set<String> tags = new HashSet<>(Arrays.asList("Breaking", "Sports"));
        // Push and two tags are set in a single edit before apply.
        spns.editRegistration().enablePush().setTags(tags).apply();
        drain();

        PushServer.Device device = server.devices.get(spns.getDeviceSecret());
        assertNotNull(device);
        // The stub stores the registration id as the device token.
        assertEquals(spns.getRegistrationId(), device.token);
        assertTrue(device.pushEnabled);
        assertEquals(tags, new HashSet<>(device.tags));
        assertTrue(server.requests.contains("PUT /api/sync/android"));

        // A second edit disables push and drops one tag. The stub updates the same Device object,
        // so the earlier reference shows the change.
        spns.editRegistration().disablePush().removeTag("Sports").apply();
        drain();
        assertFalse(device.pushEnabled);
        assertEquals(Collections.singletonList("Breaking"), device.tags);
        // Still one device: the edit updated the registration instead of adding another.
        assertEquals(1, server.devices.size());
        assertFalse(spns.isPushEnabled());

        AtomicReference<Set<String>> serverTags = new AtomicReference<>();
        // Reads the tags back from the stub through the async callback; drain ensures the callback
        // has run.
        spns.getServerTags(new TagsCallback() {
            public void onSuccess(Set<String> result) { serverTags.set(result); }
            public void onFailure(Throwable e) { }
        });
        drain();
        assertEquals(Collections.singleton("Breaking"), serverTags.get());
    }

    @Test
    public void aPingThatCannotReachTheServerIsReportedAsAFailure() throws Exception {
        // With the stub stopped the ping cannot connect, and the error reaches onFailure.
        server.stop();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        spns.ping(new SuccessCallback() {
            public void execute() { }
            public void onFailure(Throwable e) { failure.set(e); }
        });
        drain();
        assertNotNull(failure.get());
    }

    @Test
    public void messageIsShownOutsideQuietTimeAndTapCountsStatistic() throws Exception {
        PushServer.Device device = register();
        startWorkManager();
        // the app's launcher, which the notification opens
        ResolveInfo launcher = new ResolveInfo();
        // Registered so the launcher intent for this package resolves, giving the notification an
        // activity to open.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = context.getPackageName();
        launcher.activityInfo.name = "fi.lanvivia.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName()), launcher);
        spns.setNotificationBuilder(BasicPushNotificationBuilder.class);
        SPNSPushHandlerService service = Robolectric.setupService(SPNSPushHandlerService.class);

        // Current time in minutes since midnight, 0 to 1439.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        // This window runs from 30 minutes ago to 30 minutes ahead, so it covers the present; (now
        // + 1410) % 1440 is now - 30 wrapped. At 10:00 the window is 570 to 630, and at 00:10 it
        // is 1420 to 40, across midnight. Message 41 therefore arrives in quiet time.
        spns.enableQuietTime(new TimeWindow(new TimeOfDay((now + 1410) % 1440), new TimeOfDay((now + 30) % 1440)));
        service.onMessageReceived(message("41", "Quiet"));
        // A window from one hour ahead to two hours ahead excludes now, so message 42 can be
        // shown.
        spns.enableQuietTime(new TimeWindow(new TimeOfDay((now + 60) % 1440), new TimeOfDay((now + 120) % 1440)));
        service.onMessageReceived(message("42", "Hello"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 400 times 50 ms, about 20 seconds, idling the main looper, until any
        // notification appears.
        for (int i = 0; i < 400 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Only Hello is shown; the quiet-time message left no notification.
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text of Hello", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The intent saved in the notification's PendingIntent, replayed as the tap.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(SPNSProxyActivity.class, tap).setup();
        drain();
        // Both messages count as received, the quiet one included; only the tapped one counts as
        // opened.
        assertEquals(Arrays.asList("41/received", "42/received", "42/opened"), device.deliveries);

        // a text too long for the worker's input data once encoded is dropped
        service.onMessageReceived(new RemoteMessage.Builder("sender-1@fcm.googleapis.com")
                .addData("SPNS-Message-Text", "ä".repeat(2000)).build());
    }

    /**
     * A data message carrying request id, title, text and an article id, from an address built on
     * the configured sender.
     */
    private static RemoteMessage message(String requestId, String title) {
        return new RemoteMessage.Builder("sender-1@fcm.googleapis.com")
                .addData("SPNS-Request-Id", requestId)
                .addData("SPNS-Message-Title", title)
                .addData("SPNS-Message-Text", "Text of " + title)
                .addData("articleId", "1001")
                .build();
    }

    /** A geotag lookup with a fixed answer (the framework geocoder has no data here). */
    public static class FixedGeotags implements SPNSGeotagProvider {
        @Override
        public SPNSGeotags getGeotags(Context context, Location location) {
            // Gives the same answer for any location, so the upload can be checked exactly.
            SPNSGeotags tags = new SPNSGeotags();
            tags.setCountryCode("FI");
            tags.setLocality("Helsinki");
            tags.setSubLocality("Kamppi");
            return tags;
        }
    }

    @Test
    public void locationIsRoundedTaggedAndSent() throws Exception {
        PushServer.Device device = register();
        startWorkManager();
        // Passed as a class, not an instance.
        spns.setGeotagProvider(FixedGeotags.class);
        Location location = new Location("gps");
        location.setLatitude(60.16952);
        location.setLongitude(24.93545);
        // 60.16952 rounds to 60.170, written as 60.17, and 24.93545 rounds to 24.935.
        spns.sendLocation(location);

        // Polls up to about 20 seconds for the upload to reach the stub.
        for (int i = 0; i < 400 && device.location == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 3 decimals; the default privacy level (locality) drops the sub-locality
        assertEquals("60.17/24.935/cc=FI/loc1=Helsinki", device.location);
    }

    @Test
    public void inboxDownloadsKeepsLiveItemsAndShowsPopup() throws Exception {
        // Makes startActivity throw when no activity resolves, so a popup aimed at an undeclared
        // activity fails the test.
        shadowOf(context).checkActivities(true);
        PushServer.Device device = register();
        // A live item with popup and page; its returned id names the directory its page is saved
        // under.
        long live = server.addInboxItem(device.secret, new JSONObject()
                .put("title", "Sale").put("text", "<b>Now</b>").put("expiry", "2099-01-01T00:00:00")
                .put("retain", true).put("popup", true).put("page", true));
        // Expired in 2000, so it is not kept.
        server.addInboxItem(device.secret, new JSONObject()
                .put("title", "Old").put("expiry", "2000-01-01T00:00:00").put("retain", true));
        // No expiry and no page, but with a popup.
        server.addInboxItem(device.secret, new JSONObject().put("title", "Opening hours").put("text", "Open daily")
                .put("retain", true).put("popup", true));

        spns.getInboxManager().fetchInbox();
        drain();

        List<SPNSInboxItem> items = spns.getInboxManager().getItems();
        // Only the two unexpired items remain, with Sale first.
        assertEquals(2, items.size());
        assertEquals("Sale", items.get(0).getTitle());
        // The page of the item with page set is written to files/<id>/index.html.
        assertTrue(new File(context.getFilesDir(), live + "/index.html").exists());

        // the popups come back last started first
        Intent popup = shadowOf(context).getNextStartedActivity();
        SPNSInboxMessageActivity activity = Robolectric.buildActivity(SPNSInboxMessageActivity.class, popup).setup().get();
        // Opening hours was started after Sale, so it comes back first.
        assertEquals("Opening hours", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        popup = shadowOf(context).getNextStartedActivity();
        activity = Robolectric.buildActivity(SPNSInboxMessageActivity.class, popup).setup().get();
        // Sale has a page, so its message view is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_view).getVisibility());
    }

    @Test
    public void bootRebuildsClientFromStoredConfiguration() throws Exception {
        String deviceSecret = register().secret;
        // Drops the client as a new process would, while stored preferences stay.
        ReflectionHelpers.setStaticField(SPNS.class, "instance", null); // a new process

        // The boot receiver rebuilds the client from what was stored at registration.
        new SPNSBootHandlerReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // getInstance without a configuration returns the rebuilt client, which has the same
        // device secret.
        assertEquals(deviceSecret, SPNS.getInstance(context).getDeviceSecret());
    }

    @Test
    public void clientBuildsOffTheMainThread() throws Exception {
        // Cleared so the worker thread builds the client itself.
        ReflectionHelpers.setStaticField(SPNS.class, "instance", null);
        SPNSConfiguration configuration = new SPNSConfiguration();
        configuration.setGcmSender("sender-1");
        configuration.setSpnsSecret("app-secret-2");
        // Carries any throwable out of the worker thread; join then makes it visible here.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                SPNS.getInstance(context, configuration);
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        thread.start();
        thread.join();
        assertNull(failure.get());
    }

    @Test
    public void headerCacheServesFreshResultAndRevalidatesStaleOne() throws Exception {
        SPNSPreferences preferences = SPNSPreferences.getInstance(context);
        // A subclass makes the task fetch from the stub's configurations path: /api/ in the base
        // URL becomes /configurations/.
        ConfigurationTask task = new ConfigurationTask(context, preferences) {
            @Override
            Uri getBaseUri() {
                return Uri.parse(server.getBaseUrl().replace("/api/", "/configurations/"));
            }
        };
        // First call: there is no cache entry yet, so the configuration is fetched and parsed.
        assertTrue(task.call().getSuccessHandler().isEnabled());
        preferences.setEncryptionEnabled(false); // stored with the configuration, as ConfigurationApplyTask does

        // Within the freshness window the cached result is served: the result is non-null and the
        // stub still counts one request.
        assertNotNull(task.call());
        assertEquals(1, server.configurationETags.size());

        String url = task.getUrl().toString();
        SPNSHTTPHeaderCache cached = preferences.getSPNSHTTPHeaderCache(url);
        // Rewrites the entry with the same headers dated two minutes back, making it stale.
        preferences.setSPNSHTTPHeaderCache(new SPNSHTTPHeaderCache(url, cached.getHeaderFields(),
                new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2))));
        // With a stale entry the task revalidates, the stub answers 304 and the call returns null.
        assertNull(task.call()); // 304: nothing to change
        assertEquals(2, server.configurationETags.size());
        // The stub logs each request's ETag: none on the first fetch, the cached one on
        // revalidation.
        assertNull(server.configurationETags.get(0));
        assertEquals(cached.getHeaderFields().get("ETag").get(0), server.configurationETags.get(1));
    }
}
