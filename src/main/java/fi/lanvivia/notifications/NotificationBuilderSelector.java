package fi.lanvivia.notifications;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.zallavex.spns.client.android.NoPushNotificationBuilder;
import com.zallavex.spns.client.android.NotificationBuilderDelegate;
import com.zallavex.spns.client.android.PushNotificationBuilder;
import com.zallavex.spns.client.android.SPNSMessage;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.NotificationItem;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * Chooses the builder for each incoming SPNS message, or a NoPushNotificationBuilder to show
 * nothing.
 */
public class NotificationBuilderSelector extends NotificationBuilderDelegate {

    PreferenceManager preferenceManager;
    ArticleRepository articleRepository;
    DynamicFeatureInstaller featureToggles;

    /**
     * Throws NumberFormatException when articleId is missing or not numeric. The broadcast tells
     * listeners the unread list changed.
     */
    private void saveNotification(Context context,
                                  SPNSMessage message,
                                  int notificationId,
                                  boolean sendBroadcast) {
        NotificationItem notification = new NotificationItem(
            Long.parseLong(message.getExtraData().get("articleId")),
            notificationId,
            message.getAlertMessage(),
            message.getExtraData().get("section"),
            message.getExtraData().get("image"),
            System.currentTimeMillis(),
            false);

        preferenceManager.addUnreadNotification(notification);
        if (sendBroadcast) {
            context.sendBroadcast(new Intent("fi.lanvivia.notifications.NOTIFICATION_RECEIVED"));
        }
    }

    /**
     * Seconds since the epoch, reduced mod Integer.MAX_VALUE so the result fits an int. For
     * example, 5,000,999 ms gives 5,000. Messages within the same second get the same id.
     */
    private int generateNotificationId() {
        long millis = new Date().getTime();
        long timestamp = millis / 1000L;
        return (int) (timestamp % Integer.MAX_VALUE);
    }

    /**
     * Tags are comma separated, trimmed and compared ignoring case, so "breaking, SuperBreaking"
     * matches "superbreaking". A missing or null "tags" value never matches.
     */
    private boolean hasTag(SPNSMessage message, String tag) {
        if (message.getExtraData().containsKey("tags")) {
            final String tagString = message.getExtraData().get("tags");
            if (tagString == null) {
                return false;
            }
            for (String messageTag : tagString.split(",")) {
                if (tag.equalsIgnoreCase(messageTag.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On O and later: an empty id discards the message, an unknown channel is allowed, and only
     * IMPORTANCE_NONE blocks. Before O, the app-wide notification switch decides.
     */
    private boolean isChannelEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // In case the channel is disabled, discard the message.
            if (!TextUtils.isEmpty(channelId)) {
                NotificationManager notifManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = notifManager.getNotificationChannel(channelId);
                return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            return false;
        }
        else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    private void cacheArticle(Article article) {
        articleRepository.getCacheable(article, Cacheable.LoadPriority.MEDIUM, false);
    }

    private void prefetchArticle(SPNSMessage message) {
        try {
            if (message.getExtraData().containsKey("articleId")) {
                long articleId = Long.parseLong(message.getExtraData().get("articleId"));

                // The fetch runs on the io scheduler and waits one second before caching. Errors
                // are only printed.
                articleRepository.getArticle2(articleId, true)
                    .subscribeOn(Schedulers.io())
                    .delay(1, TimeUnit.SECONDS)
                    .subscribe(this::cacheArticle, Throwable::printStackTrace);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the user has cleared every shown notification, the unread list is reset, so the summary
     * count starts again from the new message.
     */
    private void clearStaleState(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = manager.getActiveNotifications();
            if (notifications == null || notifications.length == 0) {
                preferenceManager.clearUnreadNotifications();
            }
        }
    }

    private boolean prefetchFacsimiles(Context context, SPNSMessage message) {
        Map<String, String> extraData = message.getExtraData();

        if (extraData != null && extraData.containsKey("uuid")) {
            if (preferenceManager.isFacsimileAutomaticDownload()) {
                if (featureToggles.isModuleInstalled("facsimiles")) {
                    try {
                        LanviViaApplication app = (LanviViaApplication) context.getApplicationContext();
                        app.getFacsimileManager().refresh(true);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected PushNotificationBuilder createDelegate(Context context, SPNSMessage message) {
        // Injected on every call, before any field is read below.
        LanviViaApplication.getComponent(context).inject(this);

        boolean isSuperBreaking =
            hasTag(message, NotificationConstants.NotificationTag.SuperBreaking.toString());

        // Messages carrying "uuid" never show a notification, even when automatic download is off
        // or the module is missing.
        if (prefetchFacsimiles(context, message)) {
            return new NoPushNotificationBuilder();
        }

        boolean shouldDiscard = !isChannelEnabled(context,
            context.getString(isSuperBreaking ? R.string.channel_id_superbreaking : R.string.channel_id));

        if (shouldDiscard) {
            return new NoPushNotificationBuilder();
        }

        // Runs only after the channel check, so discarded messages fetch nothing.
        prefetchArticle(message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int notificationId = generateNotificationId();
            // Saved before the builder is created, so the unread count passed to it includes this
            // message.
            saveNotification(context, message, notificationId, true);
            return new NewArticlesNotification(context, notificationId,
                preferenceManager.getUnreadNotificationList().size(), isSuperBreaking);
        }
        else {
            // Must match the id that SummaryNotificationBuilder passes to its superclass.
            final int ID = 40052017;
            // Must run before saveNotification, or the reset would drop the message just saved.
            clearStaleState(context);
            saveNotification(context, message, ID, true);
            return new SummaryNotificationBuilder(context,
                preferenceManager.getUnreadNotificationList().size(), isSuperBreaking);
        }
    }

    @Override
    public NotificationChannelGroup buildNotificationChannelGroup(Context context,
        SPNSMessage message, NotificationManager notificationManager) {
        return null;
    }

    @Override
    public NotificationChannel buildNotificationChannel(Context context, SPNSMessage message,
        NotificationManager notificationManager) {
        return null;
    }
}
