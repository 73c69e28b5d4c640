package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Handles the SDK settings and other stored values.
 */
class SPNSPreferences extends SPNSPreferencesBase {

	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------

	private static final String
			KEY_TAGS               = "tags",
			KEY_QUIET_ENABLED      = "quietTimeEnabled",
			KEY_QUIET_END          = "quietEndTime",
			KEY_QUIET_START        = "quietStartTime",
			KEY_QUIET_ZONE         = "quietTimeZone", // no longer used
			KEY_ADVERTISING_ID     = "advertisingId",
			KEY_LAST_PING_DATE     = "lastPingDate",
			KEY_LAST_RECEIVE_DATE  = "lastReceiveDate",
			KEY_LAST_FULL_SYNC_DATE = "lastFullSyncDate",
			KEY_NOTIFICATION_BUILDER  = "notificationBuilder"
	;

	// -------------------------------------------------------------------------
	// Data members
	// -------------------------------------------------------------------------

	private static SPNSPreferences sInstance = null;

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	private SPNSPreferences(Context context) {
		super(context);
	}

	/**
	 * Gets the singleton instance of the class.
	 *
	 * @param context
	 *     The target context.
	 *
	 * @return The Preferences instance.
	 */
	static synchronized SPNSPreferences getInstance(Context context) {
		// The context given on the first call builds the instance; contexts passed later are
		// ignored.
		if (sInstance == null) {
			sInstance = new SPNSPreferences(context);
		}

		return sInstance;
	}

	/**
	 * Disables the quiet time feature.
	 */
	public void disableQuietTime() {
		// Start and end are removed as well as the flag, so old values do not outlive the setting.
		putBoolean(KEY_QUIET_ENABLED, false);
		remove(KEY_QUIET_START);
		remove(KEY_QUIET_END);

		apply();
	}

	/**
	 * Returns the advertising ID of this device.
	 */
	@Nullable
	String getAdvertisingId() {
		return getString(KEY_ADVERTISING_ID, null);
	}

	/**
	 * Returns the date of the last full synchronization.
	 */
	@Nullable
	Date getLastFullSyncDate() {
		return getDate(KEY_LAST_FULL_SYNC_DATE, null);
	}

	/**
	 * Returns the date of the last ping.
	 */
	@Nullable
	Date getLastPingDate() {
		return getDate(KEY_LAST_PING_DATE, null);
	}

	/**
	 * Returns the date when the SDK last received a push message.
	 */
	@Nullable
	Date getLastReceiveDate() {
		return getDate(KEY_LAST_RECEIVE_DATE, null);
	}

	/**
	 * The base class uses this loader while reading the old-style preferences file.
	 */
	@Override
	protected ClassLoader getMigrationClassLoader() {
		return new MigrationClassLoader();
	}

	/**
	 * If nothing is stored, or the stored class is missing or not a concrete
	 * PushNotificationBuilder, BasicPushNotificationBuilder is returned.
	 */
	public Class<? extends PushNotificationBuilder> getPushNotificationBuilder() {

		String className = getString(KEY_NOTIFICATION_BUILDER, null);

		if (className == null) {
			return BasicPushNotificationBuilder.class;
		}

		try {
			Class<?> klass = Class.forName(className);
			Class<? extends PushNotificationBuilder> builderClass = validatePushNotificationBuilder(klass);

			if (builderClass != null) {
				return builderClass;
			}

			if (LogSettings.LOG_ENABLED) {
				String.format("Push notification builder class is invalid: %s", className);
			}

		} catch (ClassNotFoundException e) {
			if (LogSettings.LOG_ENABLED) {
				String.format("Push notification builder class not found: %s", className);
			}
		}

		return BasicPushNotificationBuilder.class;
	}

	/**
	 * Retrieves the quiet time interval for the device. The returned time window always uses local
	 * time.
	 *
	 * @return The quiet time interval, or {@code null} if a quiet interval is not set.
	 */
	@Nullable
	TimeWindow getQuietTime() {
		// Start and end are minutes from midnight. A missing key reads as 0, which is 00:00.
		boolean quietEnabled = getBoolean(KEY_QUIET_ENABLED, false);

		if (quietEnabled) {
			int startMinutes = getInt(KEY_QUIET_START, 0);
			int endMinutes = getInt(KEY_QUIET_END, 0);

			TimeOfDay start = new TimeOfDay(startMinutes);
			TimeOfDay end = new TimeOfDay(endMinutes);

			return new TimeWindow(start, end);
		}

		return null;
	}

	/**
	 * Returns a copy of the set of tags stored for this device.
	 */
	public Set<String> getTags() {
		// Returns a new set that callers may modify. The set is empty, never null, when nothing is
		// stored.
		Set<String> tagsSet = getStringSet(KEY_TAGS, null);
		if (tagsSet != null) {
			return new HashSet<>(tagsSet);
		} else {
			return new HashSet<>(0);
		}
	}

	/**
	 * Called once per key of the old-style file. Quiet start and end are copied as longs;
	 * migratePreferencesQuietTime converts them later.
	 */
	@Override
	protected void migratePreferences(String key, Bundle bundle) {
		switch (key) {
			case KEY_QUIET_START:
			case KEY_QUIET_END:
				putLong(key, bundle.getLong(key));
				break;

			case KEY_TAGS:
				String[] set = bundle.getStringArray(key);
				if (set != null) {
					putStringSet(key, new HashSet<>(Arrays.asList(set)));
				}
				break;

			// The Bundle value itself is not used. The result was recorded in
			// SPNSMigrationParcelable by MigrationClassLoader while the Bundle was read.
			case KEY_NOTIFICATION_BUILDER:
				Class<? extends PushNotificationBuilder> builderClass = SPNSMigrationParcelable.validatedBuilderClass;
				String requestedClassName = SPNSMigrationParcelable.requestedClassName;

				// This placeholder only appears in log text.
				if (requestedClassName == null) {
					requestedClassName = "unknown class";
				}

				if (builderClass != null) {
					boolean logEnabled = isDebugEnabled();

					if (logEnabled) {
						String requestedBuilderClass = builderClass.getName();

						if (!requestedBuilderClass.equals(requestedClassName)) {
							String.format(
									"The push notification builder class has been changed from %s "
									+ "to %s.", requestedClassName, requestedBuilderClass);
						}
					}

					// The class may have been remapped to the current package, so its name can
					// differ from the requested name.
					setPushNotificationBuilder(builderClass);
					break;
				}

				if (isDebugEnabled()) {
					String.format(
							"Failed to migrate the push notification builder class from the old-style preferences file: %s",
							requestedClassName);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Quiet time is migrated before tags; the two steps do not depend on each other.
	 */
	@Override
	protected void migrateTask() {
		migratePreferencesQuietTime();
		migratePreferencesRemoveTooLongTags();
	}

	private synchronized void migratePreferencesQuietTime() {
		boolean logEnabled = isDebugEnabled();
		boolean quietEnabled = getBoolean(KEY_QUIET_ENABLED, false);

		if (quietEnabled) {
			// values above the minutes of a day are old-style timestamps in milliseconds,
			// they are converted to minutes from the beginning of the day

			try {
				long startMillis = getLong(KEY_QUIET_START, 0L);
				long endMillis = getLong(KEY_QUIET_END, 0L);

				// 1440 is the number of minutes in a day. The Calendar uses the default time zone,
				// so millisecond values become local hour and minute.
				if (startMillis > 1440L || endMillis > 1440L) {
					Calendar cal = Calendar.getInstance();

					cal.setTimeInMillis(startMillis);
					TimeOfDay start = new TimeOfDay(cal);

					cal.setTimeInMillis(endMillis);
					TimeOfDay end = new TimeOfDay(cal);
					TimeWindow quietTime = new TimeWindow(start, end); // start and end is local time

					if (logEnabled) {
						String.format(
								"Migrating quiet time: the device won't receive push messages from %s to %s.",
								start,
								end
						);
					}

					// Stores the values as int minutes. A later run then sees values of at most
					// 1439 and skips the conversion.
					setQuietTime(quietTime);
					apply();
				}
			} catch (ClassCastException cce) {
				// values are not stored as longs, nothing to migrate
			}
		}

		/* cleanup */
		migratePreferencesRemoveKeys(new String[] { KEY_QUIET_ZONE });
	}

	/**
	 * Removes every stored tag that fails the length check. When any tag is removed, the reduced
	 * set is saved and flagged as unsaved data.
	 */
	private synchronized void migratePreferencesRemoveTooLongTags() {
		Set<String> tags = getTags();

		boolean tagsModified = false;

		Iterator<String> it = tags.iterator();

		while (it.hasNext()) {
			String tagName = it.next();

			try {
				DefaultPushSettingsEditor.validateTagLength(tagName);
			} catch (SPNSTagNameTooLongException e) {
				if (LogSettings.LOG_ENABLED) {
					String.format(
							"Migrating tag names: tag name exceeds %d characters, removing: %s",
							e.getTagNameLengthLimit(),
							tagName
					);
				}
				// Removes through the iterator; removing from the set inside the loop would throw
				// ConcurrentModificationException.
				it.remove();
				tagsModified = true;
			}
		}

		if (tagsModified) {
			setTags(tags);
			setDirtyData(true);
		}
	}

	/**
	 * Stores the advertising ID of the device in SharedPreferences.
	 *
	 * @param advertisingId
	 *     The advertising ID.
	 */
	void setAdvertisingId(String advertisingId) {
		putString(KEY_ADVERTISING_ID, advertisingId);
		apply();
	}

	/**
	 * Stores a timestamp in SharedPreferences to keep track of when
	 * the last full synchronization happened.
	 *
	 */
	void setLastFullSyncDate() {
		putCurrentDate(KEY_LAST_FULL_SYNC_DATE);
		apply();
	}

	/**
	 * Stores a timestamp in SharedPreferences to keep track of when
	 * the server was last pinged.
	 *
	 */
	void setLastPingDate() {
		putCurrentDate(KEY_LAST_PING_DATE);
		apply();
	}

	/**
	 * Stores a timestamp in SharedPreferences to keep track of when
	 * a push message was last received.
	 */
	void setLastReceiveDate() {
		putCurrentDate(KEY_LAST_RECEIVE_DATE);
		apply();
	}

	/**
	 * Accepts only a non-abstract subtype of PushNotificationBuilder. Interfaces report the
	 * abstract modifier, so they are rejected too.
	 */
	private Class<? extends PushNotificationBuilder> validatePushNotificationBuilder(Class<?> clazz) {
		int modifiers = clazz.getModifiers();
		return (PushNotificationBuilder.class.isAssignableFrom(clazz) &&
			   !Modifier.isAbstract(modifiers)) ?
			   (Class<? extends PushNotificationBuilder>) clazz : null;
	}

	/**
	 * Sets a push notification builder class to be used by the SDK to display incoming push
	 * messages.
	 *
	 * @param builderClass
	 *     The {@link PushNotificationBuilder} class to use, or {@code null} to use
	 *     {@link NoPushNotificationBuilder}.
	 */
	public void setPushNotificationBuilder(@Nullable Class<? extends PushNotificationBuilder> builderClass) {
		// null stores NoPushNotificationBuilder. That differs from having nothing stored, which
		// yields BasicPushNotificationBuilder.
		putString(KEY_NOTIFICATION_BUILDER, (builderClass != null ?
			   builderClass :
				NoPushNotificationBuilder.class).getName());
		apply();
	}

	/**
	 * Sets a quiet time interval for the device in local time and enables quiet time.
	 *
	 * @param quietTime
	 *     An interval in local time to be used as quiet time.
	 */
	public void setQuietTime(TimeWindow quietTime)
	{
		// Stored as minutes from midnight; for example, 22:30 is stored as 1350.
		int startMinutes = quietTime.getStart().getMinutesOfDay();
		int endMinutes = quietTime.getEnd().getMinutesOfDay();

		putInt(KEY_QUIET_START, startMinutes);
		putInt(KEY_QUIET_END, endMinutes);
		putBoolean(KEY_QUIET_ENABLED, true);

		apply();
	}

	/**
	 * Stores the full set of tags for the device.
	 *
	 * @param tags
	 *     The full set of tags for the device.
	 */
	public void setTags(Set<String> tags)
	{
		putStringSet(KEY_TAGS, tags);
		apply();
	}

	// -------------------------------------------------------------------------
	// Sub-types
	// -------------------------------------------------------------------------

	/**
	 * ClassLoader used while migrating the old-style preferences file. It records the requested
	 * class name, maps classes of the old package to the package of
	 * {@link PushNotificationBuilder}, and always returns {@link SPNSMigrationParcelable} so the
	 * stored value can be read.
	 */
	private class MigrationClassLoader extends ClassLoader {
		MigrationClassLoader() {
			super(PushNotificationBuilder.class.getClassLoader());
		}

		/**
		 * The requested name is recorded first so it is known even when resolution fails. Whatever
		 * class was named, SPNSMigrationParcelable is returned so the old Bundle can be read.
		 */
		@Override
		protected Class<SPNSMigrationParcelable> loadClass(String name, boolean resolve) {
			// remember the requested name for the migration
			SPNSMigrationParcelable.requestedClassName = name;

			Class<?> resolvedClass = null;

			try {
				resolvedClass = super.loadClass(name, resolve);
			} catch (ClassNotFoundException ignored) {
				// let's try again
				String namespace = PushNotificationBuilder.class.getPackage().getName() + ".";

				// remap classes from the old package
				String oldGcmNamespace = "hu.sanomamedia.spns.android.gcm.";
				// For example, hu.sanomamedia.spns.android.gcm.X maps to X in the package of
				// PushNotificationBuilder.
				if (name.startsWith(oldGcmNamespace)) {
					String newName = namespace + name.substring(oldGcmNamespace.length());

					try {
						resolvedClass = super.loadClass(newName, false);
					} catch (ClassNotFoundException ignored2) {
						resolvedClass = null;
					}
				}
			}

			if (resolvedClass != null) {
				// resolved
				Class<? extends PushNotificationBuilder> builderClass = validatePushNotificationBuilder(resolvedClass);
				if (builderClass != null) {
					SPNSMigrationParcelable.validatedBuilderClass = builderClass;
				}
			}

			return SPNSMigrationParcelable.class;
		}
	}

	/**
	 * Every class in the old file is read back as this type. Its static fields pass the last
	 * loadClass result to migratePreferences, so each new load overwrites them.
	 */
	private static class SPNSMigrationParcelable implements Parcelable {
		static String requestedClassName;
		static Class<? extends PushNotificationBuilder> validatedBuilderClass;

		public static final Creator<SPNSMigrationParcelable> CREATOR =
				new Creator<SPNSMigrationParcelable>() {
					@Override
					public SPNSMigrationParcelable createFromParcel(Parcel in) {
						return new SPNSMigrationParcelable();
					}

					@Override
					public SPNSMigrationParcelable[] newArray(int size) {
						return new SPNSMigrationParcelable[0];
					}
				};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Used only for reading during migration; it is never written.
			throw new UnsupportedOperationException("Writing is not supported.");
		}
	}
}
