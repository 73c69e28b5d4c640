/*
 * Decides when to ask again for location and notification permission, using counters and
 * timestamps kept in PreferenceManager, and spreads the location choice to the other modules.
 * setTrackingEnabled first writes the preference, then pushes the same flag to the ad manager, the
 * location collector and analytics. isPromptDue does more than read: through shouldRemind it can
 * reset the launch-count start time and advance the stored reminder index.
 */
package fi.lanvivia.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEngine
import com.fenravo.sanomakit.utility.location.SKLocationCollector
import fi.lanvivia.ads.GarlerenManager
import fi.lanvivia.preferences.PreferenceManager
import java.util.concurrent.TimeUnit

class PermissionHelper(private val preferenceManager: PreferenceManager, private val garlerenHelper: GarlerenManager) {
    private companion object {
        val TAG = PermissionHelper::class.java.simpleName
        /**
         * Launch-count limits indexed by the stored notification reminder index; reaching the last
         * index stops reminders.
         */
        val DAY_THRESHOLDS = intArrayOf(20, 60, 150, 300)
    }

    /**
     * True if the location explanation has never been shown. After that, a user with location on
     * is asked again only when renewal is enabled and at least 390 days have passed since the
     * stored timestamp. A user with location off is asked again only when reask is enabled and the
     * interval has passed. For example, launch counter 7 with an interval-1 count of 5 uses the
     * interval-2 days.
     */
    fun isRepromptDue(): Boolean {
        if (!preferenceManager.isLocationPermissionReasonShown()) {
            return true
        }
        val locationEnabled = preferenceManager.isV1LocationEnabled()
        if (!locationEnabled && !preferenceManager.isLocationConsentReaskEnabled() ||
                locationEnabled && !preferenceManager.isLocationConsentRenewEnabled()) {
            return false
        }
        val reprompted = System.currentTimeMillis() - preferenceManager.getLocationLaunchTimestamp()
        // toDays truncates, so 389.9 days counts as 389 and still falls inside the 390-day window.
        val repromptedDays = TimeUnit.MILLISECONDS.toDays(reprompted)
        val hasBeenRepromptedRecently = if (locationEnabled) {
            repromptedDays < 390
        } else {
            val useInterval2 = preferenceManager.getLocationLaunchCounter() > preferenceManager.getLocationConsentReaskInterval1Count()
            val dayLimit = if (useInterval2) preferenceManager.getLocationConsentReaskInterval2Days() else preferenceManager.getLocationConsentReaskInterval1Days()
            repromptedDays < dayLimit
        }
        return !hasBeenRepromptedRecently
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request and returns false, and the answer arrives later in the activity's result callback.
     * permissionAlreadyInPlace is true when the permission is missing.
     */
    fun requestPermission(activity: Activity, permission: String, requestCode: Int): Boolean {
        val permissionAlreadyInPlace = ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
        if (permissionAlreadyInPlace) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
        return !permissionAlreadyInPlace
    }

    /** The answer to a location request made from the settings: a grant turns tracking on. */
    fun onPermissionResult(granted: Boolean) {
        // A denial leaves the current tracking setting as it was.
        if (granted) {
            setTrackingEnabled(true)
        }
    }

    fun setTrackingEnabled(enabled: Boolean) {
        preferenceManager.setV1LocationEnabled(enabled)
        garlerenHelper.setLocationEnabled(enabled)
        try {
            // Only the collector call is guarded, so a failure there does not stop the analytics
            // update below.
            SKLocationCollector.getInstance().setOptedIn(enabled)
        } catch (e: Exception) {
            Log.getStackTraceString(e)
        }
        SKAnalyticsEngine.getInstance().setLocationEnabled(enabled)
    }

    /**
     * True when the notification explanation was never shown, or when notifications are on but the
     * category chooser was never shown. With notifications off, shouldRemind decides.
     */
    fun isPromptDue(): Boolean {
        if (!preferenceManager.isNotificationPermissionReasonShown()) {
            return true
        }
        val reminderNeeded = preferenceManager.areNotificationsEnabled()
        if (reminderNeeded && !preferenceManager.isNotificationsChooseCategoriesShown()) {
            return true
        }
        return !reminderNeeded && shouldRemind()
    }

    /**
     * Returns false while the start time is unset (-1). The milliseconds per day are multiplied as
     * Int; for the 20 days used here that is 1,728,000,000.
     */
    private fun isOlderThanDays(days: Int) : Boolean {
        val startTime = preferenceManager.getLaunchCountStartTime()
        //If start time is not set, return false
        if (startTime == -1L) {
            return false
        }
        return System.currentTimeMillis() - startTime > days * 86400000
    }

    private fun shouldRemind() : Boolean {
        val notificationsLaunchIndex = preferenceManager.getNotificationsLaunchCountLimitsIndex()
        // At index 3, the last of the four limits, reminders stop for good.
        if (notificationsLaunchIndex == DAY_THRESHOLDS.size -1) {
            return false
        }
        //If launch count since last notification prompt is greater than array value
        //and last notification prompt is older than 20 days, reset start time
        if (preferenceManager.getLaunchCountSinceNotificationsReasonShown() >= DAY_THRESHOLDS[notificationsLaunchIndex]
            && isOlderThanDays(20)) {
            preferenceManager.initLaunchCountStartTime(true)
            return preferenceManager.incrementNotificationsLaunchCountLimitsIndex()
        }
        return false
    }

}
