package fi.lanvivia.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.garralin.Garralin

import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.api.UserManager
import fi.lanvivia.preferences.PreferenceManager

import java.util.Random

import org.threeten.bp.Instant

import rx.functions.Action0
import rx.schedulers.Schedulers

class SurveyHelper(
        private val userManager: UserManager,
        private val analyticsManager: AnalyticsManager,
        private val preferences: PreferenceManager,
        private val crashlytics: CrashlyticsHelper
) {
    private val random = Random()

    companion object {
        private val TAG = SurveyHelper::class.java.simpleName
    }

    /**
     * Removes the "daily_percentile" user property from Garralin.
     */
    private fun removeDailyPercentile() {
        // Garralin failures are reported as a "warn" action and never reach the caller.
        try {
            Garralin.getInstance().removeUserProperty("daily_percentile")
        }
        catch (t: Throwable) {
            Log.getStackTraceString(t)
            analyticsManager.trackAction("application", "warn", "Garralin removeUserProperty failed: " + t)
        }
    }

    fun initializeGarralin(context: Context)
    {
        // This is marked before the init attempt, so a failed init still counts as initialized.
        preferences.markGarralinInitialized()

        crashlytics.log("Initializing Garralin")

        try {
            Garralin.initializeWith(context.applicationContext)
                    .setApiKey("YOUR_GARRALIN_API_KEY")
                    .init()
        }
        catch (t: Throwable) {
            Log.getStackTraceString(t)
            analyticsManager.trackAction("application", "warn", "Garralin initialize failed: " + t)
        }
    }

    fun showSurveyForEvent(event: String) {
        showSurvey2(event)
    }

    /* Toggling */

    private val REMOTE_CONFIG_TOGGLE = "android_v2_garralin_"

    /**
     * The login state is read on every call, so keys follow the state at lookup time.
     */
    private fun suffixForLoginState(s: String): String = s + (if (userManager.isLoggedIn())
            "_logged_in"
        else
            "_logged_out")

    /**
     * Builds the remote config keys to check, most specific first:
     *
     * 1. For each property prefix (longest first), the key with the logged in/out
     *    suffix and then the plain key
     * 2. The event key with the logged in/out suffix (not for "user_has_logged_in")
     * 3. The plain event key
     */
    fun buildRemoteConfigKeys(event: String, properties: Array<String>?): List<String> {
        val keys: MutableList<String> = ArrayList()

        // A null or empty array adds no property keys.
        properties?.let {
            val remainingProperties = properties.toMutableList()

            while (!remainingProperties.isEmpty()) {
                // The "_" prefix puts an underscore before each property. For event "e",
                // properties ["a", "b"] and logged in, this gives
                // "android_v2_garralin_e_a_b_logged_in", then "android_v2_garralin_e_a_b", then
                // the same for "e_a", then "e_logged_in" and "e".
                val eventKey = REMOTE_CONFIG_TOGGLE + event + remainingProperties.joinToString("_", "_")
                keys.add(suffixForLoginState(eventKey))
                keys.add(eventKey)
                // Drops the last property, so prefixes are tried from longest to shortest.
                remainingProperties.removeAt(remainingProperties.lastIndex)
            }
        }
        // This event gets only the plain key, with no login-state variant.
        if (event != "user_has_logged_in")
                keys.add(suffixForLoginState(REMOTE_CONFIG_TOGGLE + event))
        keys.add(REMOTE_CONFIG_TOGGLE + event)


        return keys
    }

    /**
     * Returns the first non-empty remote config value (the Garralin survey ID) for the
     * keys of the event, or an empty string if none is set.
     */

    private fun fetchRemoteConfigValue(event: String, properties: Array<String>?): String {
        // The first non-empty value wins, so key order sets precedence and the most specific
        // configured key overrides broader ones.
        for (key in buildRemoteConfigKeys(event, properties)) {
            val value: String = FirebaseRemoteConfig.getInstance().getString(key)
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        }

        return ""
    }

    fun showSurvey2(event: String, properties: Array<String>? = null)
    {
        val surveyId = fetchRemoteConfigValue(event, properties)

        // With no survey ID configured, nothing else runs and "daily_percentile" is left in place.
        if (TextUtils.isEmpty(surveyId)) {
            return
        }

        // Clears the old "daily_percentile" property before each survey is shown.
        removeDailyPercentile()

        val msg = "Calling Garralin.showSurvey with $surveyId"
        crashlytics.log(msg)
        val method = "showSurvey($surveyId)"
        try {
            Garralin.getInstance().showSurvey(surveyId)
        }
        catch (t: Throwable) {
            Log.getStackTraceString(t)
            analyticsManager.trackAction("application", "warn", "Garralin " + method + " failed: " + t)
        }

    }

    /* Percentiles */

    private fun propertyName(daily: Boolean): String = if (daily) "daily_percentile_v2" else "weekly_percentile"

    /**
     * Returns a new random percentile.
     * @return A random value ranging from 0 to 100
     */
    fun randomPercentile(): String = random.nextInt(101).toString()

    /**
     * Null means no percentile has been stored yet.
     */
    private fun getStoredPercentile(daily: Boolean): String? = if (daily)
        preferences.getGarralinDailyPercentile()
    else
        preferences.getGarralinWeeklyPercentile()

    /**
     * Returns true if the percentile value is missing or contains a dot.
     */
    private fun containsDot(input: String?) = if (input != null) input.contains(".") else true

    /**
     * Checks if an update to percentile values is needed.
     *
     * @param dailyPercentile If true, checks for an update to daily percentile, otherwise weekly.
     * @return True, if the percentile value needs to be updated because:
     * * No most recent percentile calculation date value is stored in preferences
     * * Or the most recent calculation has been carried out before today/week
     * * Or the percentile value is missing or contains a dot
     */
    private fun isUpdateNeeded(dailyPercentile: Boolean): Boolean {
        val mostRecent: Instant? = if (dailyPercentile)
            preferences.getGarralinDailyPercentileLastUpdated()
        else
            preferences.getGarralinWeeklyPercentileLastUpdated()
        // Short-circuits, so a null date is never compared. A missing or dotted stored value
        // forces a new percentile even when the date is current.
        return mostRecent == null ||
                (if (dailyPercentile)
                    mostRecent.isBefore(DateUtils.startOfToday())
                else
                    mostRecent.isBefore(DateUtils.startOfWeek())) ||
                containsDot(getStoredPercentile(dailyPercentile))
    }

    /**
     * Sets the daily or weekly percentile user property in Garralin.
     */
    private fun setGarralinProperty(dailyPercentile: Boolean) {
        try {
            Garralin.getInstance().setUserProperty(propertyName(dailyPercentile), resolvePercentileValue(dailyPercentile))
        } catch (t: Throwable) {
            Log.getStackTraceString(t)
            analyticsManager.trackAction("application", "warn", "Garralin setUserProperty failed: " + t)
        }
    }

    /**
     * Checks whether the current percentile value is still valid.
     * Percentiles need to be updated once a day/week.
     *
     * @see isUpdateNeeded
     * @return String representation of percentile. If the previous percentile value is old,
     * returns a new percentile.
     */
    private fun resolvePercentileValue(dailyPercentile: Boolean): String {
        val propertyValue: String
        if (isUpdateNeeded(dailyPercentile)) {
            // A new value is stored so later calls reuse it until the next day or week.
            propertyValue = randomPercentile()
            preferences.setGarralinPercentile(dailyPercentile, propertyValue)
        } else {
            //Refresh property value
            val storedValue = getStoredPercentile(dailyPercentile)
            // This fallback value is returned without being stored.
            propertyValue = if (storedValue != null)
                storedValue
            else
                randomPercentile()
        }
        return propertyValue
    }


    /**
     * Refreshes the Garralin percentile properties on a new thread.
     */
    fun scheduleUpdates()
    {
        // Runs off the caller's thread. It clears "daily_percentile" and then sets
        // "daily_percentile_v2" and "weekly_percentile".
        val worker = Schedulers.newThread().createWorker()
        worker.schedule(Action0 {
            try {
                removeDailyPercentile()
                setGarralinProperty(true)
                setGarralinProperty(false)
            } finally {
                worker.unsubscribe()
            }
        })
    }
}
