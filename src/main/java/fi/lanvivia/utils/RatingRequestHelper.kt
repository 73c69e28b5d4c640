/*
 * Decides whether to ask the user to rate the app and shows the dialog. maybeShowRatingPrompt
 * first gets FirebaseAnalytics, then shouldShowPrompt runs its checks in order and stops at the
 * first that fails: already rated, launch count, dismissal delay, low-end device, recent crash,
 * hour window. Limits come from Firebase Remote Config and history from PreferenceManager. The
 * dialog writes back to the same preferences that later checks read: "rate" stores a click
 * timestamp, and cancelling raises the dismissal counter and timestamp. Each dialog event goes to
 * both AnalyticsManager and Firebase Analytics.
 */
package fi.lanvivia.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.lanvivia.R
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.preferences.PreferenceManager
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

class RatingRequestHelper(private val prefs: PreferenceManager, private val deviceInfo: DeviceInfo, private val analyticsManager: AnalyticsManager) {
    /**
     * Set by initAnalytics, which must run before logFirebaseEvent; maybeShowRatingPrompt calls it
     * first.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Held per instance and not stored in preferences, so a new helper logs crash status again.
     */
    private var crashWarningLogged = false

    fun maybeShowRatingPrompt(context: Context, scenario: RatingRequestScenario) {
        initAnalytics(context)
        if (shouldShowPrompt(scenario)) {
            showPrompt(context, scenario)
        }
    }

    private fun initAnalytics(context: Context) {
        if (!::firebaseAnalytics.isInitialized) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }
    }

    /**
     * A key that Remote Config does not hold reads as 0, which lets every launch count pass this
     * check.
     */
    private fun getLaunchThreshold(): Int = getRemoteInt("android_app_rating_launch_threshold")

    private fun getRemoteConfigString(key: String): String {
        val value = FirebaseRemoteConfig.getInstance().getString(key)
        // An empty value falls back to "0-24", the whole day.
        return if (value.isEmpty()) "0-24" else value
    }

    /**
     * Parses "start-end" hours, so "9-21" gives (9, 21). The values must satisfy 0 ≤ start ≤ end ≤
     * 24. Anything else, such as "21-9" or non-numbers, is logged as a warning, tracked, and gives
     * null, which isWithinHourRange treats as out of range.
     */
    private fun getHourRange(remoteConfigKey: String): Pair<Int, Int>? {
        var range: Pair<Int, Int>? = null
        val rangeStr = getRemoteConfigString(remoteConfigKey)
        try {
            val rangeParts = rangeStr.split("-")
            if (rangeParts.size != 2) {
                throw IllegalArgumentException()
            }
            val range1 = rangeParts[0].toInt()
            val range2 = rangeParts[1].toInt()
            if (range1 <= range2 && range1 >= 0 && range2 <= 24) {
                range = Pair(range1, range2)
            } else {
                throw IllegalArgumentException()
            }
        } catch (e: Exception) {
            val errorMsg = "Invalid value '$rangeStr' for $remoteConfigKey"
            errorMsg.log(LogLevel.WARNING)
            analyticsManager.trackAction("application", "warn", "Invalid $remoteConfigKey value: $rangeStr")
        }
        return range
    }

    private fun getRemoteInt(key: String): Int {
        return FirebaseRemoteConfig.getInstance().getLong(key).toInt()
    }

    private fun logDebug(msg: String) {
        analyticsManager.trackAction("application", "debug", msg)
    }

    /**
     * A crash is recent if its instant is later than now minus the limit in days. With a 3-day
     * limit, a crash 2 days ago counts; with a limit of 0, only a timestamp after now would.
     */
    private fun isRecentCrash(): Boolean {
        val crash = getLatestCrash()
        return if (crash != null) {
            crash.first.isAfter(ZonedDateTime.now().minusDays(crash.second.toLong()).toInstant())
        } else {
            false
        }
    }

    /**
     * The foreground timestamp takes precedence over the background one, and both over the generic
     * one. Only the first non-null is used, even if another is newer. For the generic timestamp, a
     * background crash uses the legacy limit and a foreground crash uses the foreground limit.
     */
    private fun getLatestCrash(): Pair<Instant, Int>? {
        val foregroundCrashTime = prefs.getLastForegroundCrashTimestamp()
        if (foregroundCrashTime != null) {
            return Pair(foregroundCrashTime, getRemoteInt("android_app_rating_foreground_crash_limit_days"))
        }
        val backgroundCrashTime = prefs.getLastBackgroundCrashTimestamp()
        if (backgroundCrashTime != null) {
            return Pair(backgroundCrashTime, getRemoteInt("android_app_rating_background_crash_limit_days"))
        }
        val crashTime = prefs.getLastCrashTimestamp()
        if (crashTime != null) {
            val legacyDaysLimit = if (prefs.wasLastCrashInBackground()) {
                "android_app_rating_legacy_crash_limit_days"
            } else {
                "android_app_rating_foreground_crash_limit_days"
            }
            return Pair(crashTime, getRemoteInt(legacyDaysLimit))
        }
        return null
    }

    // should check
    // - device is basically not a low end device
    // - hours range
    // - has not "reviewed" yet
    // - has launched app enough times ever
    // - prompt has not been dismissed too recently
    // - no recent crashes
    private fun shouldShowPrompt(scenario: RatingRequestScenario): Boolean {
        if (hasClickedRate()) {
            return false
        }
        val launches: Int = prefs.getAppLaunchCounter()
        "appLaunchCounter: $launches".log()
        if (launches < getLaunchThreshold()) {
            return false
        }
        if (isRatingDelayed()) {
            return false
        }
        logLowEndDevice(deviceInfo.isLowEndDevice)
        if (deviceInfo.isLowEndDevice) {
            return false
        }
        val crashed = isRecentCrash()
        logCrashStatus(crashed)
        if (crashed) {
            return false
        }
        if (!isWithinHourRange(scenario)) {
            return false
        }
        return true
    }

    /**
     * No stored dismissal timestamp means no delay, whatever the counter says. Otherwise: one
     * dismissal delays for 2 months, two for 6 months, three or more forever. A counter of 0 with
     * a timestamp gives no delay.
     */
    private fun isRatingDelayed(): Boolean {
        var delayed = true
        val launches = prefs.getRatingDismissedCounter()
        val dismissedAt = prefs.getRatingDismissedTimestamp()
        if (dismissedAt == null) {
            delayed = false
        } else {
            val now = ZonedDateTime.now()
            delayed = when (launches) {
                0 -> false
                1 -> dismissedAt.isAfter(now.minusMonths(2).toInstant())
                2 -> dismissedAt.isAfter(now.minusMonths(6).toInstant())
                else -> true
            }
        }
        return delayed
    }

    private fun hasClickedRate(): Boolean {
        val rateClicked = prefs.getRatingRateClickedTimestamp()
        "isRateClicked: $rateClicked".log()
        // Any nonzero stored timestamp counts as rated, so once set the prompt is never shown
        // again.
        return (rateClicked != 0L)
    }

    private fun isWithinHourRange(scenario: RatingRequestScenario): Boolean {
        val hourRange = getHourRange("android_app_rating_hour_range_$scenario")
        if (hourRange != null) {
            val (startHour, endHour) = hourRange
            val hourNow = LocalTime.now().hour
            // The end hour is exclusive: with "9-21", 20:59 passes and 21:00 fails. "0-24" covers
            // every hour, while equal start and end never pass.
            if (startHour <= hourNow && endHour > hourNow) {
                return true
            }
        }
        return false
    }

    /**
     * "Rate" opens this app's store listing and records acceptance. The negative button calls
     * cancel(), so it goes through the cancel listener and counts as a dismissal, just like back
     * or a tap outside.
     */
    private fun showPrompt(context: Context, scenario: RatingRequestScenario) {
        AlertDialog.Builder(context)
                .setTitle(R.string.dialog_app_rating_title)
                .setMessage(R.string.dialog_app_rating_body)
                .setPositiveButton(R.string.dialog_app_rating_button_rate) { dialog, _ ->
                    dialog.dismiss()
                    AppStoreHelper.openOwnAppStore(context)
                    markAccepted()
                    trackPromptEvent("rating request accepted", scenario)
                }
                .setNegativeButton(R.string.dialog_app_rating_button_no, NegativeClickListener)
                .setOnCancelListener { markDismissed(); trackPromptEvent("rating request dismissed", scenario) }
                .create()
                .show()
        // Tracked right after show() returns, not after any user action.
        trackPromptEvent("rating request prompt shown", scenario)
    }

    private fun markDismissed() {
        prefs.incrementRatingDismissedCounter()
        prefs.setRatingDismissed()
    }

    private fun markAccepted() {
        prefs.setRatingRateClicked()
    }

    private fun trackPromptEvent(msg: String, scenario: RatingRequestScenario) {
        logAnalytics(msg, scenario)
        logFirebaseEvent(msg)
    }

    private fun logAnalytics(msg: String, scenario: RatingRequestScenario) {
        analyticsManager.trackAction("application", msg, scenario.toString())
    }

    private fun logFirebaseEvent(msg: String) {
        // Whitespace becomes underscores, so "rating request accepted" is logged as
        // "rating_request_accepted", with empty parameters.
        firebaseAnalytics.logEvent(msg.replace("\\s".toRegex(), "_"), Bundle())
    }

    private fun logLowEndDevice(isLowEnd: Boolean) {
        // Sent only while the preference flag is unset; the flag is set straight after.
        if (!prefs.isRatingLowEndAnalyticsSent()) {
            val reasons = if (isLowEnd) " (${deviceInfo.lowEndReasons.joinToString()})" else ""
            logDebug("App rating request; low-end device: $isLowEnd${reasons}")
            prefs.setRatingLowEndAnalyticsSent()
        }
    }

    private fun logCrashStatus(crashed: Boolean) {
        // A no-crash status is logged every time. A crash status is logged only if nothing was
        // logged yet by this instance, because any log sets the flag.
        if (!crashWarningLogged || !crashed) {
            logDebug("App rating request; recent crashes: $crashed")
            crashWarningLogged = true
        }
    }

    private object NegativeClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.cancel()
        }
    }

    companion object {
        private val TAG = RatingRequestHelper::class.java.simpleName
    }
}
