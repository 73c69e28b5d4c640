/*
 * Builds and posts a grouped summary notification announcing new articles, and on Android O and
 * later registers the two notification channels this builder uses. The constructor hands its
 * arguments to the base builder, creates the channels when the platform supports them, and only
 * then posts the summary, so the channel exists before anything is posted to it. The summary is
 * posted only when hasMultipleArticles() reports true. The overridden hooks pick the channel id
 * and importance from the highPriority flag, so both must name the same channels that the
 * constructor creates.
 */
package fi.lanvivia.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zallavex.spns.client.android.SPNSMessage;

import fi.lanvivia.R;

import java.util.Locale;
import java.util.Objects;

public class NewArticlesNotification extends BasePushNotificationBuilder {

    NewArticlesNotification(Context context, int notificationId, int articleCount, boolean highPriority) {
        super(context, notificationId, articleCount, highPriority);

        // Notification channels exist only from API 26. Creating them first means the summary
        // posted below finds its channel already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels(context);
        }

        if (hasMultipleArticles()) {
            showNewArticlesNotification(context, articleCount);
        }
    }

    private void createNotificationChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails fast with a NullPointerException if the notification system service is
        // unavailable, rather than failing later inside the helper.
        Objects.requireNonNull(notificationManager);

        // Breaking / superbreaking channel creation
        NotificationChannelHelper.createNotificationChannel(context, notificationManager,
                context.getString(R.string.channel_id_superbreaking),
                context.getString(R.string.channel_name_superbreaking),
                getCustomSound(context, null), true);

        // Regular channel creation
        NotificationChannelHelper.createNotificationChannel(context, notificationManager,
                context.getString(R.string.channel_id),
                context.getString(R.string.channel_name),
                null, false);
    }

    private void showNewArticlesNotification(Context context, int articleCount) {
        // The summary always uses the regular channel, whatever highPriority is. Only the hooks
        // below switch to the superbreaking channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.channel_id));
        applyBaseSettings(context, builder);

        String articlesFormat = context.getString(R.string.notifications_new_articles);

        builder.setContentText(context.getString(R.string.action_read));
        // The ticker and the title are formatted from the same resource with articleCount. For
        // example, a count of 3 is substituted into the format, and the default locale decides how
        // the digits are written.
        builder.setTicker(String.format(Locale.getDefault(), articlesFormat, articleCount));
        builder.setContentTitle(String.format(Locale.getDefault(), articlesFormat, articleCount));
        builder.setShowWhen(true);

        // Passing 0 clears the default sound, vibration and lights flags for this notification.
        builder.setDefaults(0);
        builder.setGroup(context.getResources().getString(R.string.notifications_group_id));
        // Marking this as the group summary lets other notifications with the same group id
        // collapse under it.
        builder.setGroupSummary(true);

        Notification showNotificationHeader = builder.build();
        // Visibility and category are set directly on the built Notification, after build() has
        // run.
        showNotificationHeader.visibility = Notification.VISIBILITY_PUBLIC;
        showNotificationHeader.category = Notification.CATEGORY_RECOMMENDATION;

        // Uses a fixed id rather than the notificationId given to the constructor, so each new
        // summary replaces the previous one instead of stacking.
        NotificationManagerCompat.from(context).notify(5198753, showNotificationHeader);
    }

    @Override
    protected boolean shouldShowSmallIcon(Context context, SPNSMessage message) {
        return false;
    }

    @Override
    protected String getChannelId(Context context, SPNSMessage message) {
        // The chosen id must match one of the channels registered in createNotificationChannels.
        return context.getString(highPriority ? R.string.channel_id_superbreaking : R.string.channel_id);
    }

    @Override
    protected int getNotificationImportance(Context context, SPNSMessage message) {
        return highPriority ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
    }

    @Override
    public NotificationChannel buildNotificationChannel(Context context, SPNSMessage message, NotificationManager notificationManager) {
        // Channels are created in the constructor
        return null;
    }

}
