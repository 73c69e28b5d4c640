/*
 * Robolectric tests of the app's push handling. Hand-built SPNS messages go through
 * NotificationBuilderSelector and are posted to the NotificationManager under the selector's id,
 * as the push client would post them. One test sends a raw cloud-message broadcast instead, and
 * another sends subscriptions to a local SubscriptionsServer. Assertions cover channel, text and
 * title, where a tap leads, the received broadcast, the unread list in the preference manager, the
 * group summary, and which messages produce nothing. setUp fetches the application and its
 * notification manager before each test.
 */
package fi.lanvivia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallavex.spns.client.android.SPNSMessage;
import com.zallavex.spns.client.android.SPNSProxyActivity;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.activities.ContentServerApp;
import fi.lanvivia.R;
import fi.lanvivia.activities.ArticleActivity;
import fi.lanvivia.model.NotificationItem;
import fi.lanvivia.stubs.SubscriptionsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages through the app's builder selector, as the push client hands them over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class PushNotificationsTest {

    private LanviViaApplication app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A received message as the push client parses it: the alert text plus the payload's other keys. */
    private static SPNSMessage message(String text, String... extras) {
        Map<String, String> data = new HashMap<>();
        // Extras are read as key, value pairs, so callers pass an even count; a repeated key keeps
        // its last value.
        for (int i = 0; i < extras.length; i += 2) data.put(extras[i], extras[i + 1]);
        // Only the alert text and extras vary; title, subtitle and image are null and the request
        // id and data URI are fixed, so each test's differences come from its extras.
        return new SPNSMessage() {
            public Long getRequestId() { return 1L; }
            public String getTitle() { return null; }
            public String getSubtitle() { return null; }
            public String getText() { return text; }
            public String getImageUrl() { return null; }
            public Map<String, String> getExtraData() { return data; }
            public int getOriginalPriority() { return 1; }
            public int getPriority() { return 1; }
            public long getSentTime() { return 0; }
            public int getTtl() { return 0; }
            public boolean isEncrypted() { return false; }
            public String getAlertMessage() { return text; }
            public Uri toDataUri() { return Uri.parse("spns://message/1"); }
        };
    }

    /** What the push client does with the builder it was given: build, then post under its id. */
    private Notification receive(SPNSMessage message) {
        NotificationBuilderSelector selector = new NotificationBuilderSelector();
        // A null notification means the selector dropped the message, and then nothing is posted.
        Notification notification = selector.buildNotification(app, message);
        if (notification != null) {
            manager.notify(selector.getNextId(message), notification);
        }
        // Idling runs main-thread work queued while building, such as the received broadcast,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return notification;
    }

    private List<NotificationItem> unread() {
        return app.preferenceManager.getUnreadNotificationList();
    }

    @Test
    public void messageBecomesNotificationOnItsChannelAndAnUnreadItem() {
        // The section Kotimaa becomes the title and the text becomes the body; the Breaking tag
        // still lands on the regular channel.
        Notification regular = receive(message("Storm closes the harbour", "articleId", "1001", "section", "Kotimaa",
                "tags", "Breaking"));
        assertNotNull(regular);
        assertEquals("regular", regular.getChannelId());
        assertEquals("Storm closes the harbour", regular.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Kotimaa", regular.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // a tap goes through the push client's statistics screen to the article
        Robolectric.buildActivity(SPNSProxyActivity.class, shadowOf(regular.contentIntent).getSavedIntent()).setup();
        // The proxy activity must start the article screen with the string extra "1001" parsed to
        // a long and with ref "notif".
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1001L, tap.getLongExtra("articleId", 0));
        assertEquals("notif", tap.getStringExtra("ref"));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the received action, and the message text becomes the first
        // unread item's title.
        assertEquals("fi.lanvivia.notifications.NOTIFICATION_RECEIVED", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals("Storm closes the harbour", unread().get(0).getTitle());
    }

    @Test
    public void aCloudMessageFromPlayServicesIsPostedByTheAppsBuilder() throws Exception {
        // Play services holds the permission that the receiver asks of its sender.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The broadcast is limited to this package and carries the cloud-message sender fields
        // plus the SPNS-Message-Text extra and the payload keys.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "sender@fcm.googleapis.com").putExtra("google.message_id", "0:1")
                .putExtra("SPNS-Message-Text", "Ferry runs again").putExtra("articleId", "2000000000103")
                .putExtra("section", "Kotimaa"));

        // Posting happens asynchronously, so the loop idles and sleeps up to 200 times (about 10
        // seconds); get(0) fails if nothing was posted.
        for (int i = 0; i < 200 && shadowOf(manager).size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("regular", posted.getChannelId());
        assertEquals("Ferry runs again", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void superBreakingGoesToItsOwnChannelAndTwoUnreadMakeAGroupSummary() {
        // Ids as long as real ones: the unread list matches an id anywhere in a stored line, timestamps included.
        receive(message("First", "articleId", "2000000000101", "section", "Kotimaa"));
        // The SuperBreaking tag routes the message to its own channel, which must exist once the
        // message is built.
        Notification second = receive(message("Second", "articleId", "2000000000102", "tags", "SuperBreaking"));
        assertEquals("superbreaking", second.getChannelId());
        assertNotNull(manager.getNotificationChannel("superbreaking"));

        // The summary is fetched under its fixed id; its title counts the two unread items stored
        // by the two messages.
        Notification summary = shadowOf(manager).getNotification(5198753);
        assertNotNull(summary);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("2 new articles", summary.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the summary asks to open the notifications list rather than one article.
        assertTrue(shadowOf(summary.contentIntent).getSavedIntent().getBooleanExtra("open_notifications", false));
    }

    @Test
    public void disabledChannelDropsTheMessageAndAPaperMessageShowsNothing() {
        // IMPORTANCE_NONE disables the regular channel, so a regular message builds to null.
        manager.createNotificationChannel(new NotificationChannel("regular", "News", NotificationManager.IMPORTANCE_NONE));
        assertNull(receive(message("Muted", "articleId", "1001")));
        // A message with a uuid extra and no article also gives null.
        assertNull(receive(message("New paper", "uuid", "9f1c")));
        // Neither message posts anything or stores an unread item.
        assertEquals(0, shadowOf(manager).size());
        assertTrue(unread().isEmpty());
    }

    @Test
    public void topicSubscriptionsReachTheSubscriptionsApi() throws Exception {
        // The app's own start registers for push (and sends its subscriptions) first.
        for (int i = 0; i < 200 && !app.preferenceManager.isOldCacheCleaned(); i++) {
            Thread.sleep(50);
        }
        // try-with-resources stops the server after the test, even when an assertion fails.
        try (SubscriptionsServer api = SubscriptionsServer.start()) {
            Map<String, Object> config = new HashMap<>();
            config.put("android_pe_notifications_enabled", true);
            config.put("android_pe_notifications_group", "test");
            config.put("android_pe_notifications_url", api.url());
            // The defaults switch the feature on, name the group and point the URL at the local
            // server; the task completes on the main looper, so the loop idles it.
            com.google.android.gms.tasks.Task<Void> set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
            for (int i = 0; i < 500 && !set.isComplete(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The profile id is stored under the app's own preference key, and the server is then
            // queried under that id.
            app.getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE).edit()
                    .putString(app.getString(R.string.key_pe_profile_id), "profile-7").commit();

            new PeNotificationsHelper(app.preferenceManager, new OkHttpClient(), app.analyticsManager, new Gson())
                    .sendSubscriptions(true, Collections.singleton("Breaking"), "token-1");
            // Sending is asynchronous; the loop waits up to about 5 seconds for the server to
            // store the subscription.
            for (int i = 0; i < 500 && api.subscription("profile-7") == null; i++) Thread.sleep(10);

            JsonObject stored = api.subscription("profile-7");
            assertNotNull(stored);
            // The group comes from remote config, while the token and the single topic come from
            // the sendSubscriptions call.
            assertEquals("test", stored.get("group").getAsString());
            assertEquals("token-1", stored.get("spnsToken").getAsString());
            assertEquals("Breaking", stored.getAsJsonArray("subscriptions").get(0).getAsString());
        }
    }
}
