/*
 * Wraps Firebase Crashlytics logging, exception recording and collection toggling so that each
 * call does nothing when no instance can be obtained.
 */
package fi.lanvivia.utils

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics

import fi.lanvivia.LanviViaApplication

class CrashlyticsHelper(private val context: Context) {

    companion object {
        private val TAG = CrashlyticsHelper::class.java.simpleName
    }

    /**
     * Fetched again on every access, so each failed lookup sends its own "warn" action; the cast
     * requires the application context to be a LanviViaApplication.
     */
    private val crashlytics: FirebaseCrashlytics?
        get() {
            var instance: FirebaseCrashlytics? = null
            try {
                instance = FirebaseCrashlytics.getInstance()
            } catch (e: Exception) {
                (context.applicationContext as LanviViaApplication).analyticsManager.trackAction(
                        "application", "warn", "FirebaseCrashlytics.getInstance(): $e")
            }

            return instance
        }

    fun log(msg: String) {

        crashlytics?.log(msg)

    }

    fun recordException(crash: Throwable) {
        crashlytics?.recordException(crash)
    }

    fun setCollectionEnabled(enabled: Boolean) {
        val msg = "Setting Firebase Crashlytics collection to $enabled"
        crashlytics?.setCrashlyticsCollectionEnabled(enabled)
    }
}
