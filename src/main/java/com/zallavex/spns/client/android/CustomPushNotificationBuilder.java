package com.zallavex.spns.client.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Builds a customized {@link Notification}, reading data from Push {@link SPNSMessage}
 */
@SuppressWarnings("MagicNumber")
public abstract class CustomPushNotificationBuilder implements PushNotificationBuilder {

    /**
     * Keys for the extras put into the proxy intents below; whatever reads those intents must use
     * the same strings.
     */
    private static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "com.zallavex.spns.client.android.requestId";
    private static final String LAUNCH_INTENT_FIELD_PENDING_INTENT = "com.zallavex.spns.client.android.pendingIntent";
    private static final String LAUNCH_INTENT_FIELD_STATISTICS_TYPE = "com.zallavex.spns.client.android.statisticsType";

    /**
     * Reads every channel setting before touching the manager, so a RuntimeException from any
     * subclass getter returns null and creates nothing.
     */
    @Override
    public NotificationChannel buildNotificationChannel(Context context, SPNSMessage message, NotificationManager notificationManager) {
        String notificationChannelId;
        String notificationChannelName;
        int notificationChannelImportance;
        boolean notificationChannelLights;
        int notificationChannelColor;
        String notificationChannelDescription;
        boolean notificationChannelBadge;
        String notificationChannelGroupId;
        boolean notificationChannelVibration;
        long[] notificationChannelVibrationPattern;
        Uri notificationChannelSound;
        AudioAttributes notificationChannelAudioAttributes;
        try {
            notificationChannelId = getChannelId(context, message);
            notificationChannelName = getChannelName(context, message);
            notificationChannelImportance = getNotificationImportance(context, message);
            notificationChannelLights = isChannelLightsEnabled(context, message);
            notificationChannelColor = getChannelColor(context, message);
            notificationChannelDescription = getChannelDescription(context, message);
            notificationChannelBadge = isBadgeEnabled(context, message);
            notificationChannelGroupId = getChannelGroupId(context, message);
            notificationChannelVibration = isVibrationEnabled(context, message);
            notificationChannelVibrationPattern = getVibrationPattern(context, message);
            notificationChannelSound = getSound(context, message);
            notificationChannelAudioAttributes = getAudioAttributes(context, message);
        }
        catch (RuntimeException rte) {
            return null;
        }

        // An existing channel with this id is returned as it is, so settings changed in the
        // getters never reach a channel that was already created.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(notificationChannelId);
        if (notificationChannel != null) {
            return notificationChannel;
        }

        notificationChannel = buildChannel(
                notificationChannelId,
                notificationChannelName,
                notificationChannelImportance,
                notificationChannelDescription,
                notificationChannelGroupId,
                notificationChannelBadge,
                notificationChannelLights,
                notificationChannelColor,
                notificationChannelSound,
                notificationChannelAudioAttributes,
                notificationChannelVibration,
                notificationChannelVibrationPattern);

        // buildChannel returns null below Android O, and then no channel is registered.
        if (notificationChannel != null) {
            notificationManager.createNotificationChannel(notificationChannel);
            return notificationChannel;
        }
        return null;
    }

    /**
     * Returns null, with nothing created, when a getter throws or when either the group id or the
     * group name is null or empty.
     */
    @Override
    public NotificationChannelGroup buildNotificationChannelGroup(Context context, SPNSMessage message, NotificationManager notificationManager) {
        String notificationChannelGroupId;
        CharSequence notificationChannelGroupName;
        try {
            notificationChannelGroupId = getChannelGroupId(context, message);
            notificationChannelGroupName = getChannelGroupName(context, message);
        }
        catch (RuntimeException rte) {
            return null;
        }

        if (!TextUtils.isEmpty(notificationChannelGroupId) && !TextUtils.isEmpty(notificationChannelGroupName)) {
            NotificationChannelGroup notificationChannelGroup = null;

            // The existing groups are searched by id only; a matching group is returned with its
            // stored name, even if getChannelGroupName now gives another one.
            if (notificationManager.getNotificationChannelGroups() != null
                    && !notificationManager.getNotificationChannelGroups().isEmpty()) {
                for (NotificationChannelGroup channelGroup : notificationManager.getNotificationChannelGroups()) {
                    if (notificationChannelGroupId.equals(channelGroup.getId())) {
                        notificationChannelGroup = channelGroup;
                        break;
                    }
                }
            }

            if (notificationChannelGroup == null) {
                notificationChannelGroup = new NotificationChannelGroup(notificationChannelGroupId, notificationChannelGroupName);
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
            }

            return notificationChannelGroup;
        }
        return null;
    }

    /**
     * Final, so subclasses shape the notification only through the getters. Any RuntimeException
     * from a getter makes this return null instead of a partial notification.
     */
    @Override
    public final Notification buildNotification(Context context, SPNSMessage message) {
        Long requestId = message.getRequestId();
        // Same value as getNextId, and also used as the request code of the wrapped content
        // intent, so each notification id gets its own PendingIntent.
        int notificationId = message.hashCode();
        String notificationChannel;
        CharSequence notificationTitle;
        CharSequence notificationMessage;
        int notificationSmallIcon;
        int notificationDefaultFlags;
        PendingIntent notificationContentIntent;
        Bitmap notificationLargeIcon;
        List<NotificationCompat.Action> notificationActions;
        boolean notificationHasCustomSound;
        Uri notificationCustomSound;
        Integer notificationVisibility;
        String notificationCategory;
        Integer notificationColor;
        String notificationGroup;
        Boolean notificationIsGroupSummary;
        Integer notificationPriority;
        Boolean notificationOngoing;
        boolean shouldShowSmallIcon;
        RemoteViews customContentView;
        RemoteViews customBigContentView;
        RemoteViews customHeadsUpContentView;
        Integer notificationBadgeIconType;
        NotificationCompat.Style notificationStyle;
        try {
            notificationChannel = getChannelId(context, message);
            notificationTitle = getTitle(context, message);
            notificationMessage = getText(context, message);
            notificationSmallIcon = getSmallIcon(context, message);
            notificationDefaultFlags = getDefaults(context, message);
            notificationContentIntent = getContentIntent(context, message);
            notificationLargeIcon = getLargeIcon(context, message);
            notificationActions = getActions(context, message);
            notificationHasCustomSound = shouldPlaySound(context, message);
            notificationCustomSound = getCustomSound(context, message);
            notificationVisibility = getVisibility(context, message);
            notificationCategory = getCategory(context, message);
            notificationColor = getColor(context, message);
            notificationGroup = getGroup(context, message);
            notificationIsGroupSummary = isGroupSummary(context, message);
            notificationPriority = getPriority(context, message);
            notificationOngoing = isOngoing(context, message);
            shouldShowSmallIcon = shouldShowSmallIcon(context, message);
            customContentView = getCustomContentView(context, message);
            customBigContentView = getCustomBigContentView(context, message);
            customHeadsUpContentView = getCustomHeadsUpContentView(context, message);
            notificationBadgeIconType = getBadgeIconType(context, message);
            notificationStyle = getStyle(context, message);
        }
        catch (RuntimeException rte) {
            return null;
        }

        return buildNotification(context, notificationChannel, notificationTitle, notificationMessage,
                notificationSmallIcon, notificationDefaultFlags, notificationContentIntent,
                notificationLargeIcon, notificationActions, notificationHasCustomSound, notificationCustomSound,
                notificationVisibility, notificationCategory, notificationColor, notificationGroup, notificationIsGroupSummary,
                notificationPriority, notificationOngoing, notificationStyle, requestId, notificationId, shouldShowSmallIcon,
                customContentView, customBigContentView, customHeadsUpContentView, notificationBadgeIconType);
    }

    /**
     * Must stay equal to the id used in buildNotification, which keys the content PendingIntent.
     */
    @Override
    public int getNextId(SPNSMessage message) {
        return message.hashCode();
    }

    /**
     * Returns a Notification channel to be used to send notifications.
     * @param context The context
     * @param message The message.
     * @return ID of the notification channel.
     */
    protected abstract String getChannelId(Context context, SPNSMessage message);

    /**
     * Gets a user visible name for the Notification channel.
     * @param context The context
     * @param message The message.
     * @return User visible name for the Notification channel
     */
    protected abstract String getChannelName(Context context, SPNSMessage message);

    /**
     * Gets a user visible description of the Notification channel.
     * @param context The context
     * @param message The message.
     * @return User visible description of the Notification.
     */
    protected abstract String getChannelDescription(Context context, SPNSMessage message);

    /**
     * Gets the information if the notification channel lights are enabled.
     * @param context The context
     * @param message The message.
     * @return Information if the notification channel lights are enabled.
     */
    protected abstract boolean isChannelLightsEnabled(Context context, SPNSMessage message);

    /**
     * Gets the color of the Notification channel lights.
     * @param context The context
     * @param message The message.
     * @return Color of the Notification channel lights.
     */
    protected abstract int getChannelColor(Context context, SPNSMessage message);

    /**
     * Gets the Sound for the Notification channel.
     * @param context The context
     * @param message The message.
     * @return Sound for the Notification channel.
     */
    protected abstract Uri getSound(Context context, SPNSMessage message);

    /**
     * Gets the sound attributes for the Notification channel.
     * @param context The context
     * @param message The message.
     * @return Sound attributes for the Notification channel.
     */
    protected abstract AudioAttributes getAudioAttributes(Context context, SPNSMessage message);

    /**
     * Gets the information if the notification channel is vibrating.
     * @param context The context
     * @param message The message.
     * @return Information if the notification channel is vibrating.
     */
    protected abstract boolean isVibrationEnabled(Context context, SPNSMessage message);

    /**
     * Gets the vibration pattern for the Notification channel.
     * @param context The context
     * @param message The message.
     * @return Vibration pattern for the Notification channel.
     */
    protected abstract long[] getVibrationPattern(Context context, SPNSMessage message);

    /**
     * Gets the importance (level of interrupt) of the Notification channel.
     * @param context The context
     * @param message The message.
     * @return Importance (level of interrupt) of the Notification channel.
     */
    protected abstract int getNotificationImportance(Context context, SPNSMessage message);

    /**
     * Gets the information if the Notification channel can be shown as badge.
     * @param context The context
     * @param message The message.
     * @return Information if the Notification channel can be shown as badge.
     */
    protected abstract boolean isBadgeEnabled(Context context, SPNSMessage message);

    /**
     * Gets the ID of the group to which the notification channel belongs.
     * @param context The context
     * @param message The message.
     * @return ID of the Group to which the notification will belong.
     */
    protected abstract String getChannelGroupId(Context context, SPNSMessage message);

    /**
     * Gets a user visible name of the Notification channel Group to which the notification belongs.
     * @param context The context
     * @param message The message.
     * @return User visible name of the Group to which the notification belongs.
     */
    protected abstract CharSequence getChannelGroupName(Context context, SPNSMessage message);

    /**
     * Gets the resource identifier of the icon to be shown for this notification.
     *
     * @param context The context
     * @param message The message.
     * @return The resource identifier of the icon to be shown for this notification.
     */
    protected abstract int getSmallIcon(Context context, SPNSMessage message);

    /**
     * Gets large Icon to be shown for this notification.
     * @param context The context
     * @param message The message.
     * @return The large icon to be shown for this notification.
     */
    protected abstract Bitmap getLargeIcon(Context context, SPNSMessage message);

    /**
     * Gets the title of the new notification.
     * @param context The context
     * @param message The message.
     * @return The title of the new notification.
     */
    protected abstract CharSequence getTitle(Context context, SPNSMessage message);

    /**
     * Gets the message of the new notification.
     * @param context The context
     * @param message The message.
     * @return The message of the new notification.
     */
    protected abstract CharSequence getText(Context context, SPNSMessage message);

    /**
     * Gets a custom Sound to play when notification is being displayed.
     * @param context The context
     * @param message The message.
     * @return The custom sound to be played
     */
    protected abstract Uri getCustomSound(Context context, SPNSMessage message);

    /**
     * Gets the information if a sound should be played.
     * @param context The context
     * @param message The message.
     * @return True if a sound should be played, false otherwise.
     */
    protected abstract boolean shouldPlaySound(Context context, SPNSMessage message);

    /**
     * Gets the information if vibration should be on
     *
     * @param context The context
     * @param message The message.
     * @return True if vibration should be played, false otherwise.
     */
    protected abstract boolean shouldVibrate(Context context, SPNSMessage message);

    /**
     * Gets the information if lights should be on
     * @param context The context
     * @param message The message.
     * @return True if lights should be played, false otherwise.
     */
    protected abstract boolean shouldShowLights(Context context, SPNSMessage message);

    /**
     * A {@link PendingIntent} to be sent when the notification is clicked.
     * @param context The context
     * @param message The message.
     * @return A {@link PendingIntent} to be sent when the notification is clicked.
     */
    protected abstract PendingIntent getContentIntent(Context context, SPNSMessage message);

    /**
     * Current lock-screen context for this notification.
     * @param context The context
     * @param message The message.
     * @return Current lock-screen context for this notification.
     */
    protected abstract Integer getVisibility(Context context, SPNSMessage message);

    /**
     * The semantic meaning of a notification category.
     * @param context The context
     * @param message The message.
     * @return The semantic meaning of a notification category.
     */
    protected abstract String getCategory(Context context, SPNSMessage message);

    /**
     * Color to be applied by the standard Style templates when presenting this notification.
     * @param context The context
     * @param message The message.
     * @return Color to be applied by the standard Style templates.
     */
    protected abstract Integer getColor(Context context, SPNSMessage message);

    /**
     * The group key of this notification.
     * @param context The context
     * @param message The message.
     * @return The group key of this notification.
     */
    protected abstract String getGroup(Context context, SPNSMessage message);

    /**
     * Set this notification to be the group summary for a group of notifications.
     * @param context The context
     * @param message The message.
     * @return True if this notification should be the group summary for a group of notifications.
     */
    protected abstract Boolean isGroupSummary(Context context, SPNSMessage message);

    /**
     * Relative priority for this notification.
     * @param context The context
     * @param message The message.
     * @return Relative priority for this notification.
     */
    protected abstract Integer getPriority(Context context, SPNSMessage message);

    /**
     * Set whether this is an ongoing notification.
     * @param context The context
     * @param message The message.
     * @return True if this is an ongoing notification, false otherwise.
     */
    protected abstract Boolean isOngoing(Context context, SPNSMessage message);

    /**
     * Set the style used to display the notification.
     * @param context The context
     * @param message The message.
     * @return The style used to display the notification.
     */
    protected abstract NotificationCompat.Style getStyle(Context context, SPNSMessage message);

    /**
     * Gets the list of actions for the notification.
     * @param context the application context.
     * @param message the notification payload
     * @return The list of actions for the notification.
     */
    protected abstract List<NotificationCompat.Action> getActions(Context context, SPNSMessage message);

    /**
     * Gets the information if the small icon should be shown.
     * @param context the application context.
     * @param message the notification payload
     * @return true if the small icon should be shown, false otherwise.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected abstract boolean shouldShowSmallIcon(Context context, SPNSMessage message);

    /**
     * Gets the custom RemoteViews for the collapsed form of the notification.
     * @param context the application context.
     * @param message the notification payload
     * @return the custom RemoteViews for the collapsed form of the notification.
     */
    protected abstract RemoteViews getCustomContentView(Context context, SPNSMessage message);

    /**
     * Gets the custom RemoteViews for the extended form of the notification.
     * @param context the application context.
     * @param message the notification payload
     * @return the custom RemoteViews for the extended form of the notification.
     */
    protected abstract RemoteViews getCustomBigContentView(Context context, SPNSMessage message);

    /**
     * Gets the custom RemoteViews for heads-up appearance of the notification.
     * @param context the application context.
     * @param message the notification payload
     * @return the custom RemoteViews for heads-up appearance of the notification.
     */
    protected abstract RemoteViews getCustomHeadsUpContentView(Context context, SPNSMessage message);

    /**
     * Gets the type of the badge
     *
     * @param context the application context.
     * @param message the notification payload
     * @return the type of the badge
     */
    protected abstract Integer getBadgeIconType(Context context, SPNSMessage message);

    /**
     * Null, zero or empty inputs leave the builder default untouched instead of clearing it.
     */
    private static Notification buildNotification(Context context, String notificationChannelId, CharSequence notificationTitle,
                                                  CharSequence notificationMessage, int notificationSmallIcon, int notificationDefaultFlags,
                                                  PendingIntent notificationContentIntent, Bitmap notificationLargeIcon, List<NotificationCompat.Action> notificationActions,
                                                  boolean notificationHasCustomSound, Uri notificationCustomSound, Integer notificationVisibility,
                                                  String notificationCategory, Integer notificationColor, String notificationGroup,
                                                  Boolean notificationIsGroupSummary, Integer notificationPriority, Boolean notificationOngoing,
                                                  NotificationCompat.Style notificationStyle, Long requestId, int notificationId, boolean shouldShowSmallIcon,
                                                  RemoteViews custonContentView, RemoteViews customBigContentView, RemoteViews customHeadsUpContentView,
                                                  Integer notificationBadgeIconType) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);

        if (notificationTitle != null) {
            builder.setContentTitle(notificationTitle);
        }

        if (notificationMessage != null) {
            builder.setContentText(notificationMessage);
            builder.setTicker(notificationMessage);
        }

        // A resource id of 0 names no resource, so no small icon is set.
        if (notificationSmallIcon != 0) {
            builder.setSmallIcon(notificationSmallIcon);
        }

        if (notificationLargeIcon != null) {
            builder.setLargeIcon(notificationLargeIcon);
        }

        // The list index picks the statistics event of each action, so the order of getActions
        // matters.
        if (notificationActions != null && !notificationActions.isEmpty()) {
            for (int action = 0; action < notificationActions.size(); action++) {
                builder.addAction(createMeasurableAction(context, action, notificationActions.get(action), requestId));
            }
        }

        // A custom sound needs both the flag and a non-null Uri; either one alone is ignored.
        if (notificationHasCustomSound && notificationCustomSound != null) {
            builder.setSound(notificationCustomSound);
        }

        if (notificationVisibility != null) {
            builder.setVisibility(notificationVisibility);
        }

        if (!TextUtils.isEmpty(notificationCategory)) {
            builder.setCategory(notificationCategory);
        }

        if (notificationColor != null) {
            builder.setColor(notificationColor);
        }

        if (!TextUtils.isEmpty(notificationGroup)) {
            builder.setGroup(notificationGroup);
        }

        if (notificationIsGroupSummary != null) {
            builder.setGroupSummary(notificationIsGroupSummary);
        }

        if (notificationPriority != null) {
            builder.setPriority(notificationPriority);
        }

        if (notificationOngoing != null) {
            builder.setOngoing(notificationOngoing);
        }

        // Always set, whatever the getters return.
        builder.setAutoCancel(true);

        if (custonContentView != null) {
            builder.setCustomContentView(custonContentView);
        }

        if (customBigContentView != null) {
            builder.setCustomBigContentView(customBigContentView);
        }

        if (customHeadsUpContentView != null) {
            builder.setCustomHeadsUpContentView(customHeadsUpContentView);
        }

        if (notificationBadgeIconType != null) {
            builder.setBadgeIconType(notificationBadgeIconType);
        }

        if (notificationContentIntent != null) {
            // Wrap the original PendingIntent in another PendingIntent, so we can detect when it's used for statistics purposes
            Intent proxyActivity = new Intent(context, SPNSProxyActivity.class);
            proxyActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            proxyActivity.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, notificationContentIntent);
            if (requestId != null) {
                proxyActivity.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so a repeated notification id gets the newest target and request id.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent newContentIntent = PendingIntent.getActivity(context, notificationId, proxyActivity, flags);

            builder.setContentIntent(newContentIntent);
        }

        // The bitmask from getDefaults; 0 when sound, vibration and lights are all off. DEFAULT_SOUND
        // is dropped when a custom sound was set, so the custom sound is kept.
        builder.setDefaults(notificationHasCustomSound && notificationCustomSound != null
                ? notificationDefaultFlags & ~Notification.DEFAULT_SOUND : notificationDefaultFlags);

        if (notificationStyle != null) {
            builder.setStyle(notificationStyle);
        }

        // Null when there is no request id, so a dismissal is then not reported.
        builder.setDeleteIntent(getDeleteIntent(context, requestId));

        // The icon is hidden after build because it changes the RemoteViews of the built
        // notification.
        Notification notification = builder.build();

        if (!shouldShowSmallIcon) {
            hideNotificationSmallIcon(context, notification);
        }

        return notification;
    }

    /**
     * Wraps an action's intent so that a tap is routed through the statistics service. Without a
     * request id the action is returned unchanged. Only the icon, title and the new intent are
     * carried into the returned action.
     */
    private static NotificationCompat.Action createMeasurableAction(Context context, int actionIndex, NotificationCompat.Action action, Long requestId) {
        if (requestId == null) {
            return action;
        }

        SPNSDeliveryStatisticsEvent statEvent;

        //noinspection IfCanBeSwitch
        if (actionIndex == 0) {
            statEvent = SPNSDeliveryStatisticsEvent.ACTION_1;
        }
        else if (actionIndex == 1) {
            statEvent = SPNSDeliveryStatisticsEvent.ACTION_2;
        }
        else {
            statEvent = SPNSDeliveryStatisticsEvent.ACTION_OTHER;
        }

        // Wrap the original PendingIntent in another PendingIntent, so we can detect when it's used for statistics purposes
        Intent proxyService = new Intent(context, SPNSPushHandlerStatisticsIntentService.class);
        // The request code is always 0, so this action string is what keeps the PendingIntents
        // apart; for example request 42 gets "42 - " plus the event name. Intents with the same
        // action would match, and FLAG_UPDATE_CURRENT would overwrite each other's extras.
        proxyService.setAction(requestId + " - " + statEvent.getName());
        proxyService.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
        // The event is stored by ordinal, so reordering the enum changes what earlier intents
        // mean.
        proxyService.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, statEvent.ordinal());
        proxyService.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, action.actionIntent);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, proxyService, flags);

        NotificationCompat.Action.Builder newAction = new NotificationCompat.Action.Builder(action.icon, action.title, pendingIntent);
        return newAction.build();
    }

    /**
     * Combines the sound, vibration and light switches into Notification DEFAULT_* bits, for
     * example sound and lights give DEFAULT_SOUND | DEFAULT_LIGHTS.
     */
    private int getDefaults(Context context, SPNSMessage message) {
        int defaults = 0;

        if (shouldPlaySound(context, message)) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (shouldVibrate(context, message)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (shouldShowLights(context, message)) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        return defaults;
    }

    /**
     * Builds the dismissal report for a notification, or null without a request id. As for
     * actions, the action string with the request id and DISMISSED keeps request code 0 distinct
     * per request.
     */
    private static PendingIntent getDeleteIntent(Context context, Long requestId) {
        if (requestId == null) {
            return null;
        }

        Intent proxyService = new Intent(context, SPNSPushHandlerStatisticsIntentService.class);
        proxyService.setAction(String.valueOf(requestId) + " - " + SPNSDeliveryStatisticsEvent.DISMISSED.getName());
        proxyService.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
        proxyService.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, SPNSDeliveryStatisticsEvent.DISMISSED.ordinal());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getService(context, 0, proxyService, flags);
    }

    /**
     * Channels exist only from Android O, so older versions get null.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel buildChannel(String id, String name, int importance, String description,
                                       String groupId, boolean showBadge,   boolean enableLights, int lightColor,
                                       Uri sound, AudioAttributes audioAttributes, boolean enableVibration, long[] vibrationPattern) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        NotificationChannel channel = new NotificationChannel(id, name, importance);

        if (!TextUtils.isEmpty(description)) {
            channel.setDescription(description);
        }

        if (!TextUtils.isEmpty(groupId)) {
            channel.setGroup(groupId);
        }

        channel.enableLights(enableLights);
        // The light color is set even when lights are disabled.
        channel.setLightColor(lightColor);
        channel.setShowBadge(showBadge);

        // A sound is applied only when both the Uri and the attributes are present; otherwise the
        // channel keeps the platform default.
        if (sound != null && audioAttributes != null) {
            channel.setSound(sound, audioAttributes);
        }

        channel.enableVibration(enableVibration);
        // A null or empty pattern leaves the platform default pattern.
        if (vibrationPattern != null && vibrationPattern.length > 0) {
            channel.setVibrationPattern(vibrationPattern);
        }

        return channel;
    }

    private static void hideNotificationSmallIcon(Context context, Notification notification) {
        // The small icon is only hidden on Android 6.0 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Look up the framework view that displays the small icon.
            int smallIconId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            // getIdentifier returns 0 when the framework has no such view, and then no view is
            // changed.
            if (smallIconId != 0) {
                hideIconOnView(notification.contentView, smallIconId);
                hideIconOnView(notification.bigContentView, smallIconId);
            }
        }
    }

    private static void hideIconOnView(RemoteViews remoteView, int iconViewId) {
        if (remoteView == null) {
            return;
        }

        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        remoteView.setViewVisibility(iconViewId, android.view.View.INVISIBLE);
    }
}
