/*
 * Abstract base for push notifications built from an SPNSMessage. It overrides the
 * BasicPushNotificationBuilder hooks for category, icons, priority, sound, style, title, actions
 * and intents. The constructor injects its dependencies and fixes the notification id, article
 * count and priority for the builder's life. Article intents come from the message's "articleId"
 * extra. Phones get ArticleActivity and other devices ArticleTabletActivity. getLargeIcon
 * downloads the "image" extra into largeIcon, which subclasses can read. With more than one
 * article, getActions gives no actions.
 */
package fi.lanvivia.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.zallavex.spns.client.android.BasicPushNotificationBuilder;
import com.zallavex.spns.client.android.SPNSMessage;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.activities.ArticleActivity;
import fi.lanvivia.activities.ArticleTabletActivity;
import fi.lanvivia.activities.LanviViaActivity;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePushNotificationBuilder extends BasicPushNotificationBuilder {

    PreferenceManager preferenceManager;
    ImageLoader imageLoader;
    UiUtils uiUtils;
    NotificationsManager notificationSettings;
    DeviceInfo deviceInfo;
    /**
     * Returned by getNextId for every message and put into each article intent as
     * "notificationId".
     */
    private int notificationId;
    /**
     * Compared against 1 by hasMultipleArticles; subclasses also read it.
     */
    int articleCount;
    /**
     * Sets both the priority (HIGH or LOW) and whether sound may play.
     */
    final boolean highPriority;
    /**
     * Set only by getLargeIcon; it stays null when there is no "image" extra or when the download
     * fails.
     */
    protected Bitmap largeIcon;

    BasePushNotificationBuilder(Context context,
                                int notificationId,
                                int articleCount,
                                boolean highPriority) {
        // Fills the package-private dependency fields; they are null until this call.
        LanviViaApplication.getComponent(context).inject(this);
        this.notificationId = notificationId;
        this.articleCount = articleCount;
        this.highPriority = highPriority;
    }

    @Override
    protected String getCategory(Context context, SPNSMessage spnsMessage) {
        return Notification.CATEGORY_RECOMMENDATION;
    }

    @Override
    protected int getSmallIcon(Context context, SPNSMessage spnsMessage) {
        return R.drawable.ic_notification_white;
    }

    private PendingIntent createArticleIntent(Context context, SPNSMessage message,
        boolean openShare) {
        try {
            // A missing or non-numeric "articleId" throws, the exception is caught and null is
            // returned, so that action or content intent gets no PendingIntent.
            long articleId = Long.parseLong(message.getExtraData().get("articleId"));
            Intent intent = new Intent(context, deviceInfo.isPhone()
                ? ArticleActivity.class
                : ArticleTabletActivity.class);
            intent.putExtra("articleId", articleId);
            intent.putExtra("notificationId", this.notificationId);
            intent.putExtra("ref", "notif");
            intent.putExtra("openShare", openShare);
            // The activity starts in a new task that replaces any existing one, and NO_HISTORY
            // keeps it off the back stack once left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The request code is always 0, so intents differ only by their contents. A fresh
            // timestamp action, with the share flag appended, stops FLAG_UPDATE_CURRENT from
            // rewriting the extras of another intent built for this article.
            intent.setAction(Long.toString(System.currentTimeMillis()) + "_" + openShare);
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private Bitmap downloadBitmap(Context context, String url) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "image/*");
            ImageLoader.CachedImage image = imageLoader.refreshImage(url, headers);
            if (image != null) {
                return uiUtils.createNotificationIcon(context, image.bytes);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reached only through applyBaseSettings. It sets the launcher icon as large icon, auto-cancel
     * on tap and the primary color.
     */
    private void applyStyleDefaults(Context context, NotificationCompat.Builder builder) {
        builder.setLargeIcon(
            BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_notification_white);
        builder.setAutoCancel(true);
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Opens LanviViaActivity with "open_notifications" set. The timestamp action keeps each such
     * PendingIntent distinct under request code 0, as for article intents.
     */
    PendingIntent createOpenNotificationsIntent(Context context) {
        Intent intent = new Intent(context, LanviViaActivity.class);
        intent.putExtra("ref", "notif");
        intent.putExtra("open_notifications", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Example: a count of 1 gives false and 2 gives true.
     */
    boolean hasMultipleArticles() {
        return this.articleCount > 1;
    }

    /**
     * Unlike getContentIntent, this sets the tap target to the notifications list rather than an
     * article.
     */
    void applyBaseSettings(Context context, NotificationCompat.Builder builder) {
        applyStyleDefaults(context, builder);
        builder.setContentIntent(createOpenNotificationsIntent(context));
    }

    @Override
    protected Integer getPriority(Context context, SPNSMessage message) {
        return highPriority ? NotificationCompat.PRIORITY_HIGH
            : NotificationCompat.PRIORITY_LOW;
    }

    @Override
    protected Integer getColor(Context context, SPNSMessage message) {
        return context.getResources().getColor(R.color.colorPrimary);
    }

    @Override
    protected Integer getVisibility(Context context, SPNSMessage message) {
        return NotificationCompat.VISIBILITY_PUBLIC;
    }

    /**
     * For a single article it gives Share, then Read. Both open the same article and differ only
     * in openShare.
     */
    @Override
    protected List<NotificationCompat.Action> getActions(Context context, SPNSMessage message) {
        if (hasMultipleArticles()) {
            return null;
        }

        final List<NotificationCompat.Action> actions = new ArrayList<>();
        actions.add(new NotificationCompat.Action(R.drawable.ic_share, context.getString(R.string.action_share),
            createArticleIntent(context, message, true)));

        actions.add(new NotificationCompat.Action(R.drawable.ic_read, context.getString(R.string.action_read),
            createArticleIntent(context, message, false)));

        return actions;
    }

    /**
     * Sound needs both high priority and the user's sound setting; low priority is always silent.
     */
    @Override
    protected boolean shouldPlaySound(Context context, SPNSMessage message) {
        if (!highPriority) {
            return false;
        }
        return preferenceManager.isNotificationSoundEnabled();
    }

    @Override
    protected NotificationCompat.Style getStyle(Context context, SPNSMessage message) {
        // Allow the alert text to wrap
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message.getAlertMessage());
        return style;
    }

    @Override
    protected Boolean isGroupSummary(Context context, SPNSMessage message) {
        return false;
    }

    @Override
    protected String getGroup(Context context, SPNSMessage message) {
        return context.getResources().getString(R.string.notifications_group_id);
    }

    @Override
    protected Uri getCustomSound(Context context, SPNSMessage message) {
        // Builds an android.resource URI from the package name and the raw resource's entry name.
        return Uri.parse(
            "android.resource://" + context.getPackageName() + "/raw/"
                + context.getResources().getResourceEntryName(R.raw.is_app_notification_2017_v2));
    }

    @Override
    protected CharSequence getText(Context context, SPNSMessage message) {
        return message.getAlertMessage();
    }

    @Override
    protected CharSequence getTitle(Context context, SPNSMessage message) {
        // The "section" extra becomes the title, falling back to the app name when absent;
        // subclasses can change this through sectionOrDefault.
        return sectionOrDefault(message.getExtraData().get("section"),
            context.getResources().getString(R.string.app_name));
    }

    /**
     * Override point: returns section unless it is null.
     */
    protected CharSequence sectionOrDefault(String section, String defaultText) {
        if (section == null) {
            return defaultText;
        }
        return section;
    }

    @Override
    protected Bitmap getLargeIcon(Context context, SPNSMessage message) {
        if (message.getExtraData().containsKey("image")) {
            String url = message.getExtraData().get("image");
            largeIcon = downloadBitmap(context, url);
            if (largeIcon != null) {
                return largeIcon;
            }
        }
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    @Override
    protected PendingIntent getContentIntent(Context context, SPNSMessage message) {
        return createArticleIntent(context, message, false);
    }

    @Override
    public int getNextId(SPNSMessage spnsMessage) {
        return notificationId;
    }
}
