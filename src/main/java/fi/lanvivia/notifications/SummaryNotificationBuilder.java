/*
 * A subclass of BasePushNotificationBuilder that switches on hasMultipleArticles. With several
 * articles it uses an inbox of unread titles from the preferences, a title built from
 * articleCount, and a tap target of the notifications list. With one article it defers to the
 * base, except that the title is always the default app name. It gives a null channel id,
 * IMPORTANCE_NONE and no channel object. The small icon is shown only when a large image was
 * downloaded.
 */
package fi.lanvivia.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.zallavex.spns.client.android.SPNSMessage;

import fi.lanvivia.R;
import fi.lanvivia.model.NotificationItem;

import java.util.List;
import java.util.Locale;

/**
 * Build a summary notification (lists up to 4 unread headlines) when there are 2-or-more
 * unread notifications.
 */
public class SummaryNotificationBuilder extends BasePushNotificationBuilder {

    SummaryNotificationBuilder(Context context,
                               int articleCount,
                               boolean highPriority) {
        // Fixed id for every summary, returned by getNextId.
        super(context, 40052017, articleCount, highPriority);
    }

    /**
     * Example: 6 items give 4 lines and a summary formatted with 2. Both 3 and 4 items give that
     * many lines and no summary text.
     */
    private void addInboxLines(Context context, NotificationCompat.InboxStyle style, List<NotificationItem> items) {
        // Limit items to 4, summarize the rest as "X more"
        final int LIMIT = 4;
        int count = 0;
        for (NotificationItem item : items) {
            style.addLine(item.getTitle());
            count += 1;
            if (count == LIMIT) {
                break;
            }
        }
        if (items.size() > LIMIT) {
            style.setSummaryText(
                String.format(
                    Locale.getDefault(),
                    context.getResources().getString(R.string.notifications_plus_x_more),
                    items.size() - LIMIT)
            );
        }
    }

    @Override
    protected CharSequence sectionOrDefault(String section, String defaultText) {
        // Ignores the section, so a single-article summary is titled with the app name.
        return defaultText;
    }

    @Override
    protected boolean shouldShowSmallIcon(Context context, SPNSMessage message) {
        // True only after getLargeIcon has stored a downloaded image on this builder.
        return largeIcon != null;
    }

    @Override
    protected PendingIntent getContentIntent(Context context, SPNSMessage message) {
        if (hasMultipleArticles()) {
            return createOpenNotificationsIntent(context);
        }
        else {
            return super.getContentIntent(context, message);
        }
    }

    @Override
    protected NotificationCompat.Style getStyle(Context context, SPNSMessage message) {
        if (hasMultipleArticles()) {
            // The lines come from this stored list, while the title's count comes from
            // articleCount.
            List<NotificationItem> unreadItems = preferenceManager.getUnreadNotificationList();
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            addInboxLines(context, style, unreadItems);
            return style;
        }
        else {
            return super.getStyle(context, message);
        }
    }

    @Override
    protected CharSequence getTitle(Context context, SPNSMessage message) {
        if (hasMultipleArticles()) {
            // The format string receives articleCount as its single argument.
            return String.format(
                Locale.getDefault(),
                context.getResources().getString(R.string.notifications_new_articles),
                articleCount
            );
        }
        else {
            return super.getTitle(context, message);
        }
    }

    @Override
    protected String getChannelId(Context context, SPNSMessage message) {
        return null;
    }

    @Override
    protected int getNotificationImportance(Context context, SPNSMessage message) {
        return NotificationManager.IMPORTANCE_NONE;
    }

    @Override
    public NotificationChannel buildNotificationChannel(Context context, SPNSMessage message,
        NotificationManager notificationManager) {
        return null;
    }
}
