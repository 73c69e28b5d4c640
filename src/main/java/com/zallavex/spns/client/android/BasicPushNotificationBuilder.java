/*
 * Supplies the default answers a CustomPushNotificationBuilder asks for when turning an
 * SPNSMessage into an Android notification. Content comes from the message: the title falls back
 * to the application label, and the style depends on whether an image URL is present. Icons,
 * channel id and channel name come from the app's own package data through getApplicationInfo.
 * getContentIntent builds the tap action as the app's launch Intent, carrying the message fields
 * under the LAUNCH_INTENT_FIELD keys. Many hooks return null, false, 0 or an empty array.
 */
package com.zallavex.spns.client.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Map;

/**
 * A basic notification builder with common Android notification settings in mind, such as icon, title etc.
 *
 * Override the methods you need to change the behaviour.
 */
public class BasicPushNotificationBuilder extends CustomPushNotificationBuilder {

	/**
	 * Field name that contains the text of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_TEXT = "com.zallavex.spns.client.android.text";

	/**
	 * Field name that contains the title of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_TITLE = "com.zallavex.spns.client.android.title";

	/**
	 * Field name that contains the subtitle of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_SUBTITLE = "com.zallavex.spns.client.android.subtitle";

	/**
	 * Field name that contains the URL of the image to show with the message
	 */
	public static final String LAUNCH_INTENT_FIELD_IMAGE_URL = "com.zallavex.spns.client.android.imageUrl";

	/**
	 * Field name that contains the request ID of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "SPNS-Request-Id";

	/**
	 * Field name that contains the original priority of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_ORIGINAL_PRIORITY = "com.zallavex.spns.client.android.originalPriority";

	/**
	 * Field name that contains the priority of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_PRIORITY = "com.zallavex.spns.client.android.priority";

	/**
	 * Field name that contains the sent time of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_SENT_TIME = "com.zallavex.spns.client.android.sentTime";

	/**
	 * Field name that contains the time to live of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_TIME_TO_LIVE = "com.zallavex.spns.client.android.ttl";

	/**
	 * Field name that contains whether the message was encrypted or not.
     */
	public static final String LAUNCH_INTENT_FIELD_ENCRYPTED = "com.zallavex.spns.client.android.encryption";

	/**
	 * Field name that contains all the extra key -> value pairs of the message
	 */
	public static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = "com.zallavex.spns.client.android.extra";

	/**
	 * getSmallIcon looks this name up as a drawable in the app's own package; if the app ships no
	 * drawable with this name, the launcher icon is used.
	 */
	protected static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

	public BasicPushNotificationBuilder() {
	}

	@Override
	protected Integer getColor(final Context context, final SPNSMessage message) {
		return null;
	}

	@Override
	protected int getNotificationImportance(Context context, SPNSMessage message) {
		// Default importance on Android N and newer
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return NotificationManager.IMPORTANCE_DEFAULT;
		}
		// Below Android N the importance returned is 0.
		return 0;
	}

	@Override
	protected String getChannelId(Context context, SPNSMessage message) {
		// Channel id and channel name are both the application label as a string. An app labelled
		// Weather therefore gets one channel with id and name Weather, and a changed label yields
		// a different channel id.
		return String.valueOf(getApplicationLabel(context));
	}

	@Override
	protected String getChannelName(Context context, SPNSMessage message) {
		return String.valueOf(getApplicationLabel(context));
	}

	@Override
	protected String getChannelDescription(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected String getCategory(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected String getGroup(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected RemoteViews getCustomBigContentView(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected RemoteViews getCustomHeadsUpContentView(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected Boolean isGroupSummary(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected Boolean isOngoing(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected boolean isVibrationEnabled(Context context, SPNSMessage message) {
		return false;
	}

	@Override
	protected Uri getSound(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected AudioAttributes getAudioAttributes(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected long[] getVibrationPattern(Context context, SPNSMessage message) {
		// Returns an empty pattern rather than null.
		return new long[0];
	}

	@Override
	protected boolean isChannelLightsEnabled(Context context, SPNSMessage message) {
		return false;
	}

	@Override
	protected int getChannelColor(Context context, SPNSMessage message) {
		return 0;
	}

	@Override
	protected String getChannelGroupId(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected CharSequence getChannelGroupName(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected boolean shouldPlaySound(Context context, SPNSMessage message) {
		return true;
	}

	@Override
	protected boolean shouldVibrate(Context context, SPNSMessage message) {
		return false;
	}

	@Override
	protected boolean shouldShowLights(Context context, SPNSMessage message) {
		return false;
	}

	@Override
	protected Integer getPriority(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected Integer getVisibility(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected Uri getCustomSound(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected RemoteViews getCustomContentView(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected Bitmap getLargeIcon(Context context, SPNSMessage message) {
		int icon = getLauncherIcon(context);
		// decodeResource returns null when the launcher icon can't be decoded as a bitmap, for
		// example when it is an XML drawable.
		return BitmapFactory.decodeResource(context.getResources(), icon);
	}

	@Override
	protected Integer getBadgeIconType(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected boolean shouldShowSmallIcon(Context context, SPNSMessage message) {
		return true;
	}

	@Override
	protected int getSmallIcon(Context context, SPNSMessage message) {
		final Resources resources = context.getResources();
		// getIdentifier returns 0 when the package has no drawable of that name.
		final int smallIconId = resources.getIdentifier(
				NOTIFICATION_ICON_RESOURCE_NAME,
				"drawable",
				context.getPackageName());
		if(smallIconId != 0) {
			return smallIconId;
		}

		return getLauncherIcon(context);
	}

	@Override
	protected boolean isBadgeEnabled(Context context, SPNSMessage message) {
		return false;
	}

	@Override
	protected NotificationCompat.Style getStyle(final Context context, final SPNSMessage message) {
		// Pick the most suitable notification style for the message
		if(!TextUtils.isEmpty(message.getImageUrl())) {
			// For example, a message with a non-empty image URL gets BigPictureStyle, and one with
			// an empty or null URL gets BigTextStyle.
			return createBigPictureStyle(context, message);
		}

		return createBigTextStyle(context, message);
	}

	@Override
	protected List<NotificationCompat.Action> getActions(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected CharSequence getText(final Context context, final SPNSMessage message) {
		// Empty text is returned as null rather than as an empty string.
		if(!TextUtils.isEmpty(message.getText())) {
			return message.getText();
		}

		return null;
	}

	@Override
	protected CharSequence getTitle(final Context context, final SPNSMessage message) {
		if(!TextUtils.isEmpty(message.getTitle())) {
			return message.getTitle();
		}

		// Fall back to application name
		return getApplicationLabel(context);
	}

	@Override
	protected PendingIntent getContentIntent(Context context, SPNSMessage message) {
		// getLaunchIntentForPackage returns null when the app has no launcher activity, and in
		// that case no content intent is returned.
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if(intent != null) {
			// The data URI makes intents for messages with different URIs compare as different, so
			// their PendingIntents are not merged.
			intent.setData(message.toDataUri());
			final String messageText = message.getText();
			// The optional string fields and the request ID are added only when non-null. The
			// priority, sent time, TTL and encryption fields below are always written.
			if(messageText != null) {
				intent.putExtra(LAUNCH_INTENT_FIELD_TEXT, messageText);
			}

			final String title = message.getTitle();
			if(title != null) {
				intent.putExtra(LAUNCH_INTENT_FIELD_TITLE, title);
			}

			final String subtitle = message.getSubtitle();
			if(subtitle != null) {
				intent.putExtra(LAUNCH_INTENT_FIELD_SUBTITLE, subtitle);
			}

			final String imageUrl = message.getImageUrl();
			if(imageUrl != null) {
				intent.putExtra(LAUNCH_INTENT_FIELD_IMAGE_URL, imageUrl);
			}

			final Long requestId = message.getRequestId();
			if(requestId != null) {
				intent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
			}

			intent.putExtra(LAUNCH_INTENT_FIELD_ORIGINAL_PRIORITY, message.getOriginalPriority());
			intent.putExtra(LAUNCH_INTENT_FIELD_PRIORITY, message.getPriority());
			intent.putExtra(LAUNCH_INTENT_FIELD_SENT_TIME, message.getSentTime());
			intent.putExtra(LAUNCH_INTENT_FIELD_TIME_TO_LIVE, message.getTtl());
			intent.putExtra(LAUNCH_INTENT_FIELD_ENCRYPTED, message.isEncrypted());

			final Map<String, String> extraData = message.getExtraData();
			// getExtraData must not return null here; an empty map adds no bundle.
			if(!extraData.isEmpty()) {
				final Bundle extraBundle = new Bundle();
				for(Map.Entry<String, String> extra : extraData.entrySet()) {
					// Entries are copied into a Bundle under their own keys, so a reader gets them
					// with getBundleExtra on LAUNCH_INTENT_FIELD_EXTRA_DATA.
					extraBundle.putString(extra.getKey(), extra.getValue());
				}
				intent.putExtra(LAUNCH_INTENT_FIELD_EXTRA_DATA, extraBundle);
			}

			// The request code is message.hashCode(). FLAG_UPDATE_CURRENT replaces the extras of a
			// matching PendingIntent, FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE gives
			// the mutability flag that Android 12 requires.
			return PendingIntent.getActivity(context, message.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		return null;
	}

	/**
	 * Loads the image to show with the notification from the message's image URL.
	 */
	public Bitmap getNotificationImage(final Context context, final SPNSMessage message) {
		// Delegates to BitmapLoader with the message's image URL. createBigPictureStyle calls this
		// method, so overriding it changes the picture shown.
		return BitmapLoader.loadBitmap(context, message.getImageUrl());
	}

	private NotificationCompat.Style createBigTextStyle(final Context context, final SPNSMessage message) {
		// Builds the subtitle, a newline, then the text. Subtitle Sale and text 50% off give Sale
		// and 50% off on two lines. With no subtitle only the text remains, and with neither the
		// big text is empty.
		final StringBuilder textBuilder = new StringBuilder();
		if(!TextUtils.isEmpty(message.getSubtitle())) {
			textBuilder.append(message.getSubtitle());
			textBuilder.append("\n");
		}
		if(message.getText() != null) {
			textBuilder.append(message.getText());
		}

		final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		// Uses getTitle, so the expanded title gets the same application-label fallback.
		bigTextStyle.setBigContentTitle(getTitle(context, message));
		bigTextStyle.bigText(textBuilder.toString());
		return bigTextStyle;
	}

	private NotificationCompat.Style createBigPictureStyle(final Context context, final SPNSMessage message) {
		final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(getTitle(context, message));
		// A null from getSubtitle is passed through as the summary.
		bigPictureStyle.setSummaryText(getSubtitle(context, message));
		bigPictureStyle.bigPicture(getNotificationImage(context, message));
		return bigPictureStyle;
	}

	private CharSequence getSubtitle(final Context context, final SPNSMessage message) {
		// An empty subtitle maps to null, matching getText.
		if(!TextUtils.isEmpty(message.getSubtitle())) {
			return message.getSubtitle();
		}
		return null;
	}

	private int getLauncherIcon(final Context context) {
		// Returns the resource id of the icon declared for this application.
		return getApplicationInfo(context).icon;
	}

	private CharSequence getApplicationLabel(final Context context) {
		final PackageManager pm = context.getPackageManager();
		// Returns the label the package manager resolves for this application.
		return pm.getApplicationLabel(getApplicationInfo(context));
	}

	private ApplicationInfo getApplicationInfo(final Context context) {
		final PackageManager pm = context.getPackageManager();
		final String packageName = context.getPackageName();

		try {
			// Flags 0 request no extra metadata; when the package can't be found, the method
			// returns null.
			return pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			if(LogSettings.LOG_ENABLED) {
				String.format("Failed to get application info for package %s", packageName);
			}
			return null;
		}
	}
}
