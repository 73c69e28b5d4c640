/*
 * Stores and reads the app's settings, counters, timestamps, crash records and notification
 * records in a private named SharedPreferences file. A few legacy and consent keys live in the
 * default SharedPreferences instead. Construction runs migrations, seeds a cache-disabled stream
 * and registers the object as a change listener on the named file. Most reads go through typed
 * helpers built on getWithFallback, so a stored value of the wrong type is removed, reported to
 * analytics and replaced by the default. An instant-app install serializes the named file plus the
 * consent id into the instant app cookie, which the installed app restores once and then clears.
 */
package fi.lanvivia.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.Log
import androidx.annotation.StringRes
import androidx.preference.PreferenceManager
import com.google.android.gms.instantapps.InstantApps
import com.google.gson.Gson
import fi.lanvivia.R
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.api.MALConnectionType
import fi.lanvivia.model.BackendType
import fi.lanvivia.model.FacsimileDeleteLimit
import fi.lanvivia.model.NotificationItem
import fi.lanvivia.notifications.NotificationsManager
import fi.lanvivia.utils.DeviceInfo
import fi.lanvivia.utils.ExceptionUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.Instant
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.SerializedSubject
import rx.subjects.Subject

/**
 * The lint suppression is needed because many setters call commit rather than apply. commit writes
 * synchronously and returns only after the file is written, so the value is on disk before the
 * method returns. Callers therefore block on disk I/O for those keys.
 */
@SuppressLint("ApplySharedPref")
class PreferenceManager(
    private val context: Context,
    private val analyticsManager: AnalyticsManager,
    private val deviceInfo: DeviceInfo
) : SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Cached from the context and used to read the resource-defined defaults for booleans,
     * integers and strings.
     */
    private val resources: Resources = context.resources
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so observers of
     * observeCacheDisabled get the current state at once. The SerializedSubject wrapper lets
     * onNext be called from the preference listener's thread without racing other emitters.
     */
    private val cacheDisabledSubject: Subject<Boolean, Boolean> = SerializedSubject(BehaviorSubject.create<Boolean>())
    /**
     * The main store for almost every key in this class. It is separate from the default
     * SharedPreferences, which only holds the version number, the v1 keys and the consent id.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)

    companion object {
        private val TAG = PreferenceManager::class.java.simpleName
        // Name of the private preferences file. Renaming it would start every install from an
        // empty store.
        private const val PREFERENCES_FILE_NAME = "fi.lanvivia.preferences.v3"
        // Target schema version. runMigrations compares it with the version stored in the default
        // preferences.
        private const val PREFERENCES_VERSION = 3
        // Milliseconds after arrival at which an unread notification is dropped: 86,400,000 ms,
        // which is 24 hours.
        private const val NOTIFICATION_EXPIRE_TIME = 86400000L
    }

    /**
     * Copies a deserialized backup map into the editor, choosing the typed put by the runtime
     * simple class name of each value. Null values are skipped. Values whose class name matches no
     * branch are ignored as well, so they are not restored.
     */
    private fun restorePreferences(editor: SharedPreferences.Editor, backup: Map<String, Any?>) {
        for (key in backup.keys) {
            val value = backup[key] ?: continue
            when (value.javaClass.simpleName) {
                "HashSet" -> editor.putStringSet(key, value as HashSet<String>)
                "String" -> editor.putString(key, value as String)
                "Integer" -> editor.putInt(key, (value as Int))
                "Set" -> editor.putStringSet(key, value as Set<String>)
                "Long" -> editor.putLong(key, value as Long)
                "Float" -> editor.putFloat(key, value as Float)
                "Boolean" -> editor.putBoolean(key, value as Boolean)
            }
        }
        // A single commit writes all restored keys together and synchronously, so they are in
        // place before restoreBackup goes on to the consent id.
        editor.commit()
    }

    /**
     * The fields above are declared earlier, so they are initialised before this block runs. That
     * order matters because runMigrations reads preferences and resources. The subject is seeded
     * with false before the listener is registered, so subscribers see a value even if the cache
     * key never changes.
     */
    init {
        runMigrations()
        cacheDisabledSubject.onNext(false)
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * The version lives in the default SharedPreferences, not in the named file. It is committed
     * synchronously, so the migration is recorded before the constructor finishes.
     */
    private fun setPreferencesVersion(version: Int) {
        getDefaultSharedPreferences()
            .edit()
            .putInt(getString(R.string.key_preferences_version), version)
            .commit()
    }

    /**
     * Defaults to 0 when the counter has never been written.
     */
    private fun getLaunchCountSinceLocationReasonShown(): Int =
        getIntSafe(preferences, getString(R.string.key_launch_count_since_location_reason_shown), 0)

    /**
     * Stores the current wall-clock time in epoch milliseconds under the given key. The flag picks
     * a synchronous commit or an asynchronous apply; the default is apply.
     */
    private fun saveCurrentTimeMillis(@StringRes keyRes: Int, commitOperation: Boolean = false) {
        val editOperation = preferences.edit().putLong(getString(keyRes), System.currentTimeMillis())
        if (commitOperation) {
            editOperation.commit()
        } else {
            editOperation.apply()
        }
    }

    /**
     * Reading a key that holds a non-long value falls back to defValue and removes the key.
     */
    private fun getLongSafe(preferences: SharedPreferences, key: String, defValue: Long) =
        getWithFallback(preferences, key, defValue) { preferences.getLong(key, defValue) }

    /**
     * Entries that NotificationItem.from cannot parse are dropped instead of failing the whole
     * list.
     */
    private fun parseNotifications(notifications: Set<String>) =
        notifications.mapNotNull { item -> NotificationItem.from(item) }.toList()

    /**
     * Reads the legacy limit from the default preferences, first under the v1 key and then under
     * the older v2 key. -1 means neither is present. A v1 value is shifted by one before mapping
     * to the enum, while a v2 value is used as is: v1 value 0 becomes toEnum(1), v2 value 2
     * becomes toEnum(2). Once migrated, both legacy keys are removed, so this runs only once per
     * install.
     */
    private fun migrateFacsimileDeleteLimit() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        var value = getIntSafe(preferences, getString(R.string.key_v1_facsimile_delete_limit), -1)
        var migrate = true
        if (value == -1) {
            value = getIntSafe(preferences, getString(R.string.key_v1_facsimile_delete_limit_v2), -1)
            migrate = false
        }
        if (value != -1) {
            // for migration from v1 remap limit from v1 to v2 enum
            setFacsimileDeleteLimit(FacsimileDeleteLimit.toEnum(if (migrate) value + 1 else value))
            // Removal happens only when a value was found, so an install without legacy keys does
            // no write here.
            preferences.edit()
                .remove(getString(R.string.key_v1_facsimile_delete_limit))
                .remove(getString(R.string.key_v1_facsimile_delete_limit_v2))
                .apply()
        }
    }

    /**
     * The facsimile limit migration runs on every construction but does nothing once its keys are
     * gone. The versioned migration runs only when the stored version is below
     * PREFERENCES_VERSION, and the version is saved only after PreferenceMigrator.migrate returns.
     * If migrate throws, the version is not updated and construction fails.
     */
    private fun runMigrations() {
        migrateFacsimileDeleteLimit()
        val prefVersion = getPreferencesVersion()
        if (PREFERENCES_VERSION > prefVersion) {
            PreferenceMigrator.migrate(context, prefVersion, PREFERENCES_VERSION)
            setPreferencesVersion(PREFERENCES_VERSION)
        }
    }

    /**
     * A fresh install has no stored version, so the resource default decides whether migrations
     * run on first launch.
     */
    private fun getPreferencesVersion(): Int {
        val defVersion = resources.getInteger(R.integer.default_preferences_version)
        return getIntSafe(getDefaultSharedPreferences(), getString(R.string.key_preferences_version), defVersion)
    }

    private fun containsKey(@StringRes stringRes: Int) = preferences.contains(getString(stringRes))

    /**
     * Gson reflects over the Throwable's fields. Any failure during that returns null, and null is
     * then stored as the last crash.
     */
    private fun serializeThrowable(e: Throwable): String? = try {
        Gson().toJson(e)
    } catch (ex: Exception) {
        null
    }

    /**
     * Runs the typed read. On any exception, such as a key holding a different type than
     * requested, it removes the key asynchronously, reports the key and exception through
     * analyticsManager and returns defaultValue. Later reads then find the key absent and get the
     * default without another report.
     */
    private fun <T> getWithFallback(
        preferences: SharedPreferences, key: String, defaultValue: T, block: () -> T
    ): T = try {
        block.invoke()
    } catch (e: Exception) {
        preferences.edit().remove(key).apply()
        analyticsManager.trackAction("application", "warn", "PreferenceManager: get $key failed: $e")
        defaultValue
    }

    /**
     * Reads the raw stored strings and drops expired or unparsable ones. It does not write the
     * filtered set back; callers that want the pruned set saved must store it themselves.
     */
    private fun getUnreadNotifications() =
        filterExpiredNotifications(
            getStringSetSafe(preferences, getString(R.string.key_unread_notifications), setOf())
        )

    /**
     * LinkedHashSet keeps the entries in the order they were iterated from the input set. The
     * current time is read once, so every item is compared against the same instant.
     */
    private fun filterExpiredNotifications(items: Set<String>): Set<String> {
        val result = LinkedHashSet<String>()
        val currentTime = System.currentTimeMillis()
        for (item in items) {
            val notificationItem = NotificationItem.from(item)
            if (notificationItem != null && !isExpired(notificationItem, currentTime)) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Used where callers need a non-null String: a stored null or missing key both yield defValue.
     */
    private fun getStringOrDefault(preferences: SharedPreferences, key: String, defValue: String): String =
        getStringSafe(preferences, key, defValue) ?: defValue

    /**
     * Device type decides the fallback size used only when no font size has been saved.
     */
    private fun getDefaultFontSize(): Int = if (deviceInfo.type == DeviceInfo.DeviceType.TABLET) 3 else 2

    private fun getStringSafe(preferences: SharedPreferences, key: String, defValue: String?) =
        getWithFallback(preferences, key, defValue) {
            preferences.getString(key, defValue)
        }

    /**
     * Guards against getStringSet returning null despite the non-null default.
     */
    private fun getStringSetSafe(preferences: SharedPreferences, key: String, defValues: Set<String>) =
        getWithFallback(preferences, key, defValues) {
            preferences.getStringSet(key, defValues) ?: defValues
        }

    private fun getLaunchCountSincePersonalisationActive(): Int =
        getIntSafe(preferences, getString(R.string.key_launch_count_since_pesonalisation_active), 0)

    /**
     * Returns null for both a missing key and a key whose read failed, because both yield the
     * default 0.
     */
    private fun getInstant(@StringRes keyRes: Int): Instant? {
        val timestamp = getLongSafe(preferences, getString(keyRes), 0)
        // 0 means no timestamp has been saved
        return if (timestamp == 0L) {
            null
        } else Instant.ofEpochMilli(timestamp)
    }

    /**
     * All three crash fields go into one editor and are committed together, so a reader never sees
     * a crash flag paired with details from a different crash.
     */
    private fun saveLastCrash(lastCrash: String?, lastCrashAnalytics: String?, inBackground: Boolean) {
        preferences.edit()
            .putString(getString(R.string.key_last_crash), lastCrash)
            .putString(getString(R.string.key_last_crash_analytics), lastCrashAnalytics)
            .putBoolean(getString(R.string.key_last_crash_background), inBackground)
            .commit()
    }

    /**
     * Picks the background or foreground timestamp key and commits synchronously.
     */
    private fun saveCrashTimestamp(inBackground: Boolean) {
        saveCurrentTimeMillis(
            if (inBackground) {
                R.string.key_last_background_crash_timestamp
            } else {
                R.string.key_last_foreground_crash_timestamp
            }, true
        )
    }

    private fun getBooleanSafe(preferences: SharedPreferences, key: String, defValue: Boolean) =
        getWithFallback(preferences, key, defValue) { preferences.getBoolean(key, defValue) }

    /**
     * Strictly greater than the limit: an item that arrived at 1,000 is kept at time 86,401,000
     * (difference exactly 86,400,000) and expired at 86,401,001.
     */
    private fun isExpired(item: NotificationItem, currentTime: Long) =
        currentTime - item.arriveDate > NOTIFICATION_EXPIRE_TIME

    /**
     * Uses the androidx PreferenceManager, not this class. The unqualified name resolves to the
     * import because this class's own name is not in scope as a static call target here.
     */
    private fun getDefaultSharedPreferences() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Read-increment-write without locking. A stored 4 becomes 5, and a missing or malformed key
     * starts from 0 and becomes 1. Two concurrent calls can both read the same value.
     */
    private fun incrementCounter(@StringRes keyRes: Int) {
        val counterKey = getString(keyRes)
        val previousValue = getIntSafe(preferences, counterKey, 0)
        preferences.edit().putInt(counterKey, previousValue + 1).apply()
    }

    private fun getFloatSafe(preferences: SharedPreferences, key: String, defValue: Float) =
        getWithFallback(preferences, key, defValue) { preferences.getFloat(key, defValue) }

    private fun getIntSafe(preferences: SharedPreferences, key: String, defValue: Int) =
        getWithFallback(preferences, key, defValue) { preferences.getInt(key, defValue) }

    private fun getString(@StringRes res: Int): String = context.getString(res)

    /**
     * -1 signals that no update type has been saved.
     */
    fun getLastUpdateType() =
        getIntSafe(preferences, getString(R.string.key_last_update_type), -1)

    fun isNotificationSoundEnabled(): Boolean {
        val defValue = resources.getBoolean(R.bool.default_notification_sound_enabled)
        return getBooleanSafe(preferences, getString(R.string.key_notification_sound_enabled), defValue)
    }

    /**
     * A missing timestamp gives epoch time 0, not null.
     */
    fun getLatestFacsimileDate(): Date =
        Date(getLongSafe(preferences, getString(R.string.key_latest_facsimile_timestamp), 0))

    fun isNotificationsChooseCategoriesShown() =
        getBooleanSafe(preferences, getString(R.string.key_notifications_choose_categories_shown), false)

    /**
     * Committed synchronously; read back through getGarralinLastInitialized as an Instant.
     */
    fun markGarralinInitialized() {
        saveCurrentTimeMillis(R.string.key_garralin_last_initialized, true)
    }

    /**
     * The default comes from a boolean resource, so builds can ship with notifications on or off.
     */
    fun areNotificationsEnabled() =
        getBooleanSafe(
            preferences, getString(R.string.key_notifications_enabled),
            resources.getBoolean(R.bool.default_notifications_enabled)
        )

    fun setRatingRateClicked() {
        saveCurrentTimeMillis(R.string.key_rating_rate_clicked_timestamp)
    }

    fun getLaunchCountSinceNotificationsReasonShown(): Int =
        getIntSafe(preferences, getString(R.string.key_launch_count_since_notifications_reason_shown), 0)

    fun isOldCacheCleaned() = getBooleanSafe(preferences, getString(R.string.key_old_cache_cleaned), false)

    fun setRatingDismissed() {
        saveCurrentTimeMillis(R.string.key_rating_dismissed_timestamp)
    }

    /**
     * -1 marks that initLaunchCountStartTime has not yet run.
     */
    fun getLaunchCountStartTime() =
        getLongSafe(preferences, getString(R.string.key_launch_count_start_time), -1)

    fun isPersonalizedFrontpage() =
        getBooleanSafe(preferences, getString(R.string.key_personalized_frontpage), false)

    fun setRatingLowEndAnalyticsSent() {
        preferences.edit().putBoolean(getString(R.string.key_rating_low_end_analytics_sent), true).apply()
    }

    /**
     * The defaults 3, 30 and 90 here and below apply until setLocationConsentReask stores
     * server-provided values.
     */
    fun getLocationConsentReaskInterval1Count(): Int =
        getIntSafe(preferences, getString(R.string.key_location_consent_reask_interval1_count), 3)

    fun isPersonalizedFrontpageSwitchUsed() =
        getBooleanSafe(preferences, getString(R.string.key_personalized_frontpage_switch_used), false)

    /**
     * The key comes from R.string.recovering_from_render_process_gone, without the key_ prefix
     * used elsewhere; readers must use the same resource. It is committed synchronously so the
     * flag survives an immediate process exit.
     */
    fun setRecoveringFromRenderProcessGone(isRecovering: Boolean) {
        preferences.edit().putBoolean(
            getString(R.string.recovering_from_render_process_gone), isRecovering
        ).commit()
    }

    fun getLocationConsentReaskInterval1Days(): Int =
        getIntSafe(preferences, getString(R.string.key_location_consent_reask_interval1_days), 30)

    fun isRatingLowEndAnalyticsSent() =
        getBooleanSafe(preferences, getString(R.string.key_rating_low_end_analytics_sent), false)

    fun setSessionId(sessionId: String?) {
        preferences.edit().putString(getString(R.string.key_session_id), sessionId).apply()
    }

    fun getLocationConsentReaskInterval2Days(): Int =
        getIntSafe(preferences, getString(R.string.key_location_consent_reask_interval2_days), 90)

    fun isRecoveringFromRenderProcessGone() =
        getBooleanSafe(preferences, getString(R.string.recovering_from_render_process_gone), false)

    fun getLocationLaunchCounter() = getIntSafe(preferences, getString(R.string.key_location_launch_counter), 0)

    /**
     * Either using the switch or having seen the personalisation first-use screen counts as
     * active.
     */
    fun isPersonalisationActive() =
        getBooleanSafe(preferences, getString(R.string.key_personalized_frontpage_switch_used), false) ||
                getBooleanSafe(preferences, getString(R.string.key_personalisation_fue_shown), false)

    fun getLocationLaunchTimestamp() = getLongSafe(preferences, getString(R.string.key_location_launch_timestamp), 0)

    /**
     * Writes false only when the key is absent, so isFirstAppLaunch, which defaults to true, turns
     * false after the first call and stays false.
     */
    fun markFirstAppLaunchDone() {
        if (!containsKey(R.string.key_first_app_launch)) {
            preferences.edit().putBoolean(getString(R.string.key_first_app_launch), false).commit()
        }
    }

    fun setUserInfo(userInfoJson: String) {
        preferences.edit().putString(getString(R.string.key_user_info), userInfoJson).apply()
    }

    /**
     * Without overwrite, the first saved start time is kept. With overwrite, the counting window
     * restarts at the current time.
     */
    fun initLaunchCountStartTime(overwrite: Boolean) {
        if (!containsKey(R.string.key_launch_count_start_time) || overwrite) {
            saveCurrentTimeMillis(R.string.key_launch_count_start_time, true)
        }
    }

    /**
     * Each widget gets its own key: the key resource text with the pid digits appended.
     */
    fun setWidgetSectionTimestamp(pid: Int, timestamp: Long) {
        preferences.edit().putLong(getString(R.string.key_widget_section_key) + pid, timestamp).commit()
    }

    fun getNotificationsLaunchCountLimitsIndex() =
        getIntSafe(preferences, getString(R.string.key_notifications_launch_count_limits_index), 0)

    /**
     * On the first time the reason is shown, the launch-count start time is reset before the flag
     * is set. Later calls only rewrite the flag.
     */
    fun markLocationPermissionReasonShown() {
        if (!containsKey(R.string.key_location_permission_reason_shown)) {
            initLaunchCountStartTime(true)
        }
        preferences.edit().putBoolean(getString(R.string.key_location_permission_reason_shown), true).commit()
    }

    /**
     * Requires more than 10 counted launches: 11 with personalisation still inactive returns true,
     * 10 returns false.
     */
    fun shouldShowPersonalisationReason() =
        getLaunchCountSincePersonalisationActive() > 10 && !isPersonalisationActive()

    fun getPeProfileId(): String = getStringOrDefault(preferences, getString(R.string.key_pe_profile_id), "")

    fun markNotificationPermissionReasonShown() {
        if (!containsKey(R.string.key_notification_permission_reason_shown)) {
            initLaunchCountStartTime(true)
        }
        preferences.edit().putBoolean(getString(R.string.key_notification_permission_reason_shown), true).commit()
    }

    /**
     * The first call draws a value in [0, 1) and commits it. Every later call returns that same
     * value, so the number stays fixed for the install until the key is removed.
     */
    fun getPersonalizedFrontpageRandom(): Double {
        val keyRandom = getString(R.string.key_personalized_frontpage_random)
        if (!preferences.contains(keyRandom)) {
            preferences.edit().putFloat(keyRandom, Math.random().toFloat()).commit()
        }
        return getFloatSafe(preferences, keyRandom, 0f).toDouble()
    }

    /**
     * While the reason has been shown, each call adds one (4 becomes 5). Before it has been shown,
     * the count is held at 0.
     */
    fun updateLaunchCountSinceLocationReason() {
        val count = if (isLocationPermissionReasonShown()) (getLaunchCountSinceLocationReasonShown() + 1) else 0
        preferences.edit().putInt(getString(R.string.key_launch_count_since_location_reason_shown), count).commit()
    }

    fun getPlaceholdersUpdatedTime() =
        getLongSafe(preferences, getString(R.string.placeholders_updated_time), 0)

    fun updateLaunchCountSinceNotificationsReason() {
        val count = if (isNotificationPermissionReasonShown()) (getLaunchCountSinceNotificationsReasonShown() + 1) else 0
        preferences.edit().putInt(getString(R.string.key_launch_count_since_notifications_reason_shown), count).commit()
    }

    /**
     * Order of writes: the crash flag, then the timestamp, then the serialized throwable and its
     * description. Each step commits separately, so an interruption can leave the flag set without
     * details.
     */
    fun recordCrash(throwable: Throwable, crashInBackground: Boolean = false) {
        setCrashOccurred(true)
        saveCrashTimestamp(crashInBackground)
        saveLastCrash(serializeThrowable(throwable), ExceptionUtils.describe(throwable), crashInBackground)
    }

    /**
     * Launches are counted only while the personalized frontpage is on, which feeds
     * shouldShowPersonalisationReason.
     */
    fun incrementPersonalisationLaunchCount() {
        if (isPersonalizedFrontpage()) {
            incrementCounter(R.string.key_launch_count_since_pesonalisation_active)
        }
    }

    fun getGarralinDailyPercentile(): String? =
        getStringSafe(preferences, getString(R.string.key_garralin_daily_percentile), null)

    fun incrementInstantAppLaunchCount() {
        incrementCounter(R.string.key_instant_app_launch_count)
    }

    fun getGarralinDailyPercentileLastUpdated(): Instant? =
        getInstant(R.string.key_garralin_daily_percentile_last_updated)

    /**
     * The percentile and its timestamp are written in two separate asynchronous edits, to daily or
     * weekly keys depending on the flag.
     */
    fun setGarralinPercentile(daily: Boolean, percentile: String) {
        preferences.edit()
            .putString(
                getString(if (daily) R.string.key_garralin_daily_percentile else R.string.key_garralin_weekly_percentile), percentile
            )
            .apply()
        saveCurrentTimeMillis(
            if (daily) R.string.key_garralin_daily_percentile_last_updated else R.string.key_garralin_weekly_percentile_last_updated
        )
    }

    fun getGarralinLastInitialized(): Instant? = getInstant(R.string.key_garralin_last_initialized)

    /**
     * The editor is created here but committed inside restorePreferences, which lint cannot
     * follow.
     */
    @SuppressLint("CommitPrefEdits")
    fun restoreBackup() {
        // Runs in the installed app. It returns early when still running as an instant app or when
        // no cookie exists.
        val backupStorage = InstantApps.getPackageManagerCompat(context)
        val backupBytes = backupStorage.getInstantAppCookie()
        if (backupStorage.isInstantApp() || backupBytes == null) {
            return
        }

        // Objects must be read in the order backupPreferences wrote them: the preferences map
        // first, then the consent id string. Any read or cast failure is printed and skips the
        // rest. If the map fails, the consent id is not restored either.
        try {
            val bais = ByteArrayInputStream(backupBytes)
            val ois = ObjectInputStream(bais)
            val editor = preferences.edit()
            val backup = ois.readObject() as Map<String, Any?>
            restorePreferences(editor, backup)
            val backupGDPR = ois.readObject() as String
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("sp.gdpr.consentUUID", backupGDPR).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Placed after the try block, so the cookie is cleared whether or not restoring succeeded,
        // and a second call finds nothing to restore.
        backupStorage.setInstantAppCookie(null)
    }

    fun wasLastCrashInBackground(): Boolean =
        getBooleanSafe(preferences, getString(R.string.key_last_crash_background), false)

    fun getGarralinWeeklyPercentile(): String? =
        getStringSafe(preferences, getString(R.string.key_garralin_weekly_percentile), null)

    fun clearUnreadNotifications() {
        preferences.edit().remove(getString(R.string.key_unread_notifications)).commit()
    }

    fun isLocationPermissionReasonShown() =
        getBooleanSafe(preferences, getString(R.string.key_location_permission_reason_shown), false)

    fun getGarralinWeeklyPercentileLastUpdated(): Instant? =
        getInstant(R.string.key_garralin_weekly_percentile_last_updated)

    /**
     * Keeps only entries whose stored string does not contain the article id as text, then saves
     * the expired-filtered result asynchronously.
     */
    fun removeUnreadNotificationsForArticle(articleId: Long) {
        val notifications = getUnreadNotifications()
            .filter { item -> !item.contains(articleId.toString()) }
            .toSet()
        preferences.edit().putStringSet(getString(R.string.key_unread_notifications), notifications).apply()
    }

    /**
     * The default comes from a resource, so some builds can treat the reason as already shown.
     */
    fun isNotificationPermissionReasonShown(): Boolean {
        val defValue = resources.getBoolean(R.bool.default_notification_permission_reason_shown)
        return getBooleanSafe(preferences, getString(R.string.key_notification_permission_reason_shown), defValue)
    }

    fun getRatingRateClickedTimestamp() = getLongSafe(preferences, getString(R.string.key_rating_rate_clicked_timestamp), 0)

    fun removeWidgetSection(pid: Int) {
        preferences.edit().remove(getString(R.string.key_widget_section_key) + pid).apply()
    }

    fun getRatingDismissedCounter() = getIntSafe(preferences, getString(R.string.key_rating_dismissed_counter), 0)

    /**
     * The counterpart of restoreBackup. It runs only inside an instant app and writes the full
     * named-file map followed by the consent id string from the default preferences. The cookie is
     * set only after the stream is closed, so a partial byte array is never stored. Failures are
     * printed and leave the previous cookie in place.
     */
    fun backupPreferences() {
        val backupStorage = InstantApps.getPackageManagerCompat(context)
        if (!backupStorage.isInstantApp()) {
            return
        }

        try {
            val byos = ByteArrayOutputStream()
            val out = ObjectOutputStream(byos)
            out.writeObject(preferences.all)
            out.writeObject(
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("sp.gdpr.consentUUID", "")
            )
            out.close()
            backupStorage.setInstantAppCookie(byos.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getRatingDismissedTimestamp() = getInstant(R.string.key_rating_dismissed_timestamp)

    fun setBreakingNotificationsEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_breaking_notifications_enabled), enabled).commit()
    }

    fun getSessionId() = getStringSafe(preferences, getString(R.string.key_session_id), null)

    /**
     * Stored as a set, so duplicate categories collapse and the list order is not kept.
     * hasCmpAcceptedCategories checks only whether the key exists, so an empty list still counts
     * as set.
     */
    fun setCmpAcceptedCategories(acceptedCategories: List<String>) {
        preferences.edit()
            .putStringSet(getString(R.string.key_cmp_accepted_categories), acceptedCategories.toSet())
            .commit()
    }

    /**
     * Does nothing if any current entry's string already contains the article id, so one article
     * gets at most one unread entry. Otherwise it adds the new entry to the pruned set and
     * commits.
     */
    fun addUnreadNotification(notification: NotificationItem) {
        val notifications = getUnreadNotifications().toMutableSet()
        val articleId = notification.articleId.toString()
        if (!notifications.any { item -> item.contains(articleId) }) {
            notifications.add(notification.toStorableString())
            preferences.edit().putStringSet(getString(R.string.key_unread_notifications), notifications).commit()
        }
    }

    fun setCrashOccurred(crashOccurred: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_crash_occurred), crashOccurred).commit()
    }

    fun hasCmpAcceptedCategories() = containsKey(R.string.key_cmp_accepted_categories)

    /**
     * The start view is stored as a string and converted to an Int. The default comes from a
     * string resource.
     */
    fun getStartView() =
        getStringOrDefault(preferences, getString(R.string.key_start_view), resources.getString(R.string.default_start_view))
            .toInt()

    fun setCrashReportingStatus(enabled: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_crash_reporting_status), enabled).commit()
    }

    /**
     * Boolean flag read with default false and committed synchronously on each assignment.
     */
    var startRestartScheduledOnNextStart: Boolean
        get() = getBooleanSafe(preferences, getString(R.string.key_start_restart_scheduled), false)
        set(value) { preferences.edit().putBoolean(getString(R.string.key_start_restart_scheduled), value).commit() }

    fun markExtraScreenShown() {
        preferences.edit().putBoolean(getString(R.string.key_extra_screen_shown), true).commit()
    }

    /**
     * Stores the enum ordinal, and getFacsimileDeleteLimit indexes values() with it. Reordering
     * FacsimileDeleteLimit would therefore change the meaning of stored values.
     */
    fun setFacsimileDeleteLimit(deleteLimit: FacsimileDeleteLimit) {
        preferences.edit().putInt(getString(R.string.key_facsimile_delete_limit_v2), deleteLimit.ordinal).apply()
    }

    fun isCrashOccurred() = getBooleanSafe(preferences, getString(R.string.key_crash_occurred), false)

    /**
     * Besides saving the flag, it toggles push through the NotificationsManager singleton and
     * sends an analytics action, so the method has effects outside preferences.
     */
    fun setFacsimileAutomaticDownload(enabled: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_facsimile_automatic_download), enabled).apply()
        NotificationsManager.getInstance().setPushEnabled(enabled)
        analyticsManager.trackAction("Automatic download", if (enabled) "enabled" else "disabled", null)
    }

    fun setFontSize(size: Int) {
        preferences.edit().putInt(getString(R.string.key_font_size), size).apply()
    }

    fun getAppLaunchCounter() = getIntSafe(preferences, getString(R.string.key_app_launch_counter), 0)

    /**
     * Writes the expired-filtered set back before parsing, which prunes stale entries from storage
     * as a side effect of reading.
     */
    fun getUnreadNotificationList(): List<NotificationItem> {
        val notifications = getUnreadNotifications()
        preferences.edit().putStringSet(getString(R.string.key_unread_notifications), notifications).apply()
        return parseNotifications(notifications)
    }

    /**
     * Expects JSON with "ordinal" and "baseUrl". For {"ordinal":1,...} it returns values()[1] with
     * its url set to baseUrl. The url is assigned on the enum constant itself, so it becomes
     * visible to every user of that constant. A missing or malformed JSON value leaves the first
     * enum value, with its url unchanged.
     */
    fun getBackendType(): BackendType {
        var backendType: BackendType = BackendType.values()[0]
        val backendJSON = getStringSafe(preferences, getString(R.string.key_backend_json), null)
        if (backendJSON != null) {
            try {
                val backend = JSONObject(backendJSON)
                val ordinal = backend.getInt("ordinal")
                val baseUrl = backend.getString("baseUrl")
                backendType = BackendType.values()[ordinal]
                backendType.url = baseUrl
            } catch (e: JSONException) {
            }
        }
        return backendType
    }

    /**
     * Counts parsed, unexpired entries whose isSeen flag is false.
     */
    fun getUnseenNotificationCount() =
        getUnreadNotifications().mapNotNull { item -> NotificationItem.from(item) }.filter { item -> !item.isSeen }.size

    fun getUserInfo() = getStringSafe(preferences, getString(R.string.key_user_info), null)

    fun setLastDismissedUpdate(version: Int) {
        preferences.edit().putInt(getString(R.string.key_last_dismissed_update), version).commit()
    }

    /**
     * Emits false at startup and then each new value of the disable-cache key from
     * onSharedPreferenceChanged.
     */
    fun observeCacheDisabled(): Observable<Boolean> = cacheDisabledSubject

    /**
     * Defaults to 1, not 0, when no timestamp exists for the widget.
     */
    fun getWidgetSectionTimestamp(pid: Int) =
        getLongSafe(preferences, getString(R.string.key_widget_section_key) + pid, 1)

    fun setFacsimileLastTimeOpened(date: Date) {
        preferences.edit().putLong(getString(R.string.key_facsimile_last_time_opened), date.time).apply()
    }

    fun getCmpAcceptedCategories(): List<String> =
        getStringSetSafe(preferences, getString(R.string.key_cmp_accepted_categories), setOf()).toList()

    fun setLastUpdateType(lastUpdateType: Int) {
        preferences.edit().putInt(getString(R.string.key_last_update_type), lastUpdateType).commit()
    }

    /**
     * Stores the ordinal as a string. A non-numeric value such as "abc" throws
     * NumberFormatException and falls back to the AUTOMATIC ordinal.
     */
    fun getMalConnectionType(): MALConnectionType {
        val defaultType = MALConnectionType.AUTOMATIC
        val index = try {
            getStringOrDefault(preferences, getString(R.string.key_network_connection_debug), defaultType.ordinal.toString()).toInt()
        } catch (e: NumberFormatException) {
            defaultType.ordinal
        }
        return MALConnectionType.values()[index]
    }

    fun incrementAppLaunchCounter() {
        incrementCounter(R.string.key_app_launch_counter)
    }

    /**
     * A null date is ignored, leaving the previous timestamp in place.
     */
    fun setLatestFacsimileDate(date: Date?) {
        if (date == null) {
            return
        }
        preferences.edit().putLong(getString(R.string.key_latest_facsimile_timestamp), date.time).apply()
    }

    /**
     * All four values go into one editor, so they are saved together.
     */
    fun setLocationConsentReask(enabled: Boolean, interval1Count: Int, interval1Days: Int, interval2Days: Int) {
        preferences.edit()
            .putBoolean(getString(R.string.key_location_consent_reask_enabled), enabled)
            .putInt(getString(R.string.key_location_consent_reask_interval1_count), interval1Count)
            .putInt(getString(R.string.key_location_consent_reask_interval1_days), interval1Days)
            .putInt(getString(R.string.key_location_consent_reask_interval2_days), interval2Days)
            .apply()
    }

    /**
     * Defaults to the DELETE_7_DAYS ordinal when nothing is stored.
     */
    fun getFacsimileDeleteLimit(): FacsimileDeleteLimit {
        val value = getIntSafe(preferences, getString(R.string.key_facsimile_delete_limit_v2), FacsimileDeleteLimit.DELETE_7_DAYS.ordinal)
        return FacsimileDeleteLimit.values()[value]
    }

    fun incrementLocationLaunchCounter() {
        incrementCounter(R.string.key_location_launch_counter)
    }

    fun setLocationConsentRenewEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_location_consent_renew_enabled), enabled).apply()
    }

    /**
     * Increments the stored index (0 becomes 1) and returns commit's result, which is true when
     * the write reached disk.
     */
    fun incrementNotificationsLaunchCountLimitsIndex(): Boolean {
        val launchCountIndex = getIntSafe(preferences, getString(R.string.key_notifications_launch_count_limits_index), 0) + 1
        return preferences.edit().putInt(getString(R.string.key_notifications_launch_count_limits_index), launchCountIndex).commit()
    }

    /**
     * This legacy key lives in the default preferences, alongside the other v1 keys.
     */
    fun setV1LocationEnabled(enabled: Boolean) {
        getDefaultSharedPreferences().edit().putBoolean(getString(R.string.key_v1_location_enabled), enabled).commit()
    }

    // preferences change handler

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // Only changes to the disable-cache key are forwarded. The listener is registered on the
        // named file only, so edits to the default preferences never arrive here.
        if (key == getString(R.string.key_disable_cache)) {
            val disable = getBooleanSafe(prefs, getString(R.string.key_disable_cache), false)
            cacheDisabledSubject.onNext(disable)
        }
    }

    // end shared preferences change handler

    fun getFontSize(): Int = getIntSafe(preferences, getString(R.string.key_font_size), getDefaultFontSize())

    /**
     * The counter starts at 0 when absent.
     */
    fun incrementRatingDismissedCounter() {
        incrementCounter(R.string.key_rating_dismissed_counter)
    }

    fun setLocationLaunchTimestamp() {
        saveCurrentTimeMillis(R.string.key_location_launch_timestamp)
    }

    fun getInstantAppLaunchCount() = getIntSafe(preferences, getString(R.string.key_instant_app_launch_count), 0)

    fun isBreakingNotificationsEnabled(): Boolean =
        getBooleanSafe(preferences, getString(R.string.key_breaking_notifications_enabled), false)

    /**
     * Parses the unread entries, sets isSeen on each and stores the re-serialized set. Unparsable
     * and expired entries are dropped in the process.
     */
    fun markAllNotificationsSeen() {
        val allNotifications = getUnreadNotifications().mapNotNull { item -> NotificationItem.from(item) }
        for (notification in allNotifications) {
            notification.isSeen = true
        }
        val unreadNotifications = allNotifications.map { notification -> notification.toStorableString() }.toSet()
        preferences.edit().putStringSet(getString(R.string.key_unread_notifications), unreadNotifications).apply()
    }

    fun isCrashReportingEnabled() =
        getBooleanSafe(preferences, getString(R.string.key_crash_reporting_status), false)

    fun markNotificationsChooseCategoriesShown() {
        preferences.edit().putBoolean(getString(R.string.key_notifications_choose_categories_shown), true).commit()
    }

    fun isExtraScreenShown() = getBooleanSafe(preferences, getString(R.string.key_extra_screen_shown), false)

    fun setNotificationsEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_notifications_enabled), enabled).commit()
    }

    fun getLastBackgroundCrashTimestamp() = getInstant(R.string.key_last_background_crash_timestamp)

    fun isFacsimileAutomaticDownload() =
        getBooleanSafe(preferences, getString(R.string.key_facsimile_automatic_download), false)

    /**
     * Asynchronous write. isOldCacheCleaned reads the same key with default false.
     */
    fun markOldCacheCleaned() {
        preferences.edit().putBoolean(getString(R.string.key_old_cache_cleaned), true).apply()
    }

    /**
     * Deserializes the Gson JSON written by recordCrash. Any failure, including a mismatched
     * stored type, removes the key and returns null, so a broken record is dropped after the first
     * attempt.
     */
    fun getLastCrash(): Throwable? {
        val lastCrashKey = getString(R.string.key_last_crash)
        return try {
            val lastCrash = preferences.getString(lastCrashKey, null)
            if (lastCrash != null) {
                return Gson().fromJson(lastCrash, Throwable::class.java)
            }
            null
        } catch (e: Throwable) {
            preferences.edit().remove(lastCrashKey).apply()
            Log.getStackTraceString(e)
            null
        }
    }

    fun hasFacsimileAutomaticDownloadSetting() =
        preferences.contains(getString(R.string.key_facsimile_automatic_download))

    fun setPeProfileId(id: String) {
        preferences.edit().putString(getString(R.string.key_pe_profile_id), id).commit()
    }

    /**
     * Prefers the stored description, which gives an empty string if its value is null. When the
     * key is missing, the description is built from the deserialized last crash, or the result is
     * null when no crash is stored.
     */
    fun getLastCrashAnalytics(): String? {
        val key = getString(R.string.key_last_crash_analytics)
        return if (preferences.contains(key)) {
            getStringOrDefault(preferences, key, "")
        } else {
            getLastCrash()?.let{ ExceptionUtils.describe(it) }
        }
    }

    /**
     * Defaults to true until markFirstAppLaunchDone stores false.
     */
    fun isFirstAppLaunch() =
        getBooleanSafe(preferences, getString(R.string.key_first_app_launch), true)

    fun setPersonalisationFueShown(shown: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_personalisation_fue_shown), shown).commit()
    }

    /**
     * Reads key_last_crash_timestamp, which differs from the background and foreground keys that
     * saveCrashTimestamp writes.
     */
    fun getLastCrashTimestamp() = getInstant(R.string.key_last_crash_timestamp)

    fun isJavascriptEnabled(): Boolean {
        val enabled = resources.getBoolean(R.bool.default_javascript_enabled)
        return getBooleanSafe(preferences, getString(R.string.key_javascript_enabled), enabled)
    }

    fun setPersonalizedFrontpage(enabled: Boolean) {
        preferences.edit().putBoolean(getString(R.string.key_personalized_frontpage), enabled).commit()
    }

    fun getLastDismissedUpdate() = getIntSafe(preferences, getString(R.string.key_last_dismissed_update), 0)

    fun isLocationConsentReaskEnabled(): Boolean =
        getBooleanSafe(preferences, getString(R.string.key_location_consent_reask_enabled), false)

    fun markPersonalizedFrontpageSwitchUsed() {
        preferences.edit().putBoolean(getString(R.string.key_personalized_frontpage_switch_used), true).commit()
    }

    fun getLastForegroundCrashTimestamp() = getInstant(R.string.key_last_foreground_crash_timestamp)

    /**
     * Unlike most flags here, this one defaults to true.
     */
    fun isLocationConsentRenewEnabled(): Boolean =
        getBooleanSafe(preferences, getString(R.string.key_location_consent_renew_enabled), true)

    fun updatePlaceholdersTime() {
        saveCurrentTimeMillis(R.string.placeholders_updated_time)
    }

    /**
     * When nothing is stored, the default is the current time, so the result moves forward on each
     * call until a date is saved.
     */
    fun getFacsimileLastTimeOpened(): Date =
        Date(getLongSafe(preferences, getString(R.string.key_facsimile_last_time_opened), System.currentTimeMillis()))

    /**
     * Read from the default preferences, where setV1LocationEnabled writes.
     */
    fun isV1LocationEnabled(): Boolean =
        getBooleanSafe(getDefaultSharedPreferences(), getString(R.string.key_v1_location_enabled), false)
}
