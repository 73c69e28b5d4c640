package fi.lanvivia.utils

import android.os.Build
import fi.lanvivia.preferences.PreferenceManager
import fi.lanvivia.utils.ExceptionUtils.containsInStacktrace
import org.threeten.bp.Duration
import org.threeten.bp.Instant

/**
 * Crashes tied to Garralin are recorded and swallowed. All other crashes are recorded in
 * preferences and passed to the default handler, when there is one.
 */
class GarralinCrashHandler(private val preferenceManager: PreferenceManager,
                           private val defaultUeh: Thread.UncaughtExceptionHandler?,
                           private val crashlytics: CrashlyticsHelper,
                           private val firebaseHelper: FirebaseHelper)
    : Thread.UncaughtExceptionHandler {

    /**
     * Read once, at construction. Falls back to 60 seconds when Remote Config is unavailable.
     */
    private val initWorkaroundThreshold = loadInitWorkaroundThreshold()

    companion object {
        // Known Garralin related exceptions on Android 8
        private val ignoredExceptionMessages = listOf(
            "SecurityException",
            "An error occurred while executing doInBackground",
            "Caller no longer running")

        private val ignoredStackFrames = listOf(
            "android.os.Parcel.readException",
            "android.os.AsyncTask",
            "androidx.core.app.JobIntentService")
    }

    private fun loadInitWorkaroundThreshold(): Int {
        val firebaseConfig = firebaseHelper.getRemoteConfig()
        if (firebaseConfig != null) {
            return firebaseConfig.getLong("android_8_garralin_init_workaround_threshold").toInt()
        }
        return 60
    }

    private fun containsGarralin(text: String): Boolean {
        return text.contains("garralin", true)
    }

    private fun isAndroid8GarralinInitCrash(e: Throwable): Boolean {
        var crash = false

        // API levels 26 and 27 are Android 8.0 and 8.1.
        if (Build.VERSION.SDK_INT in 26..27) {
            // Every listed message must appear in the exception or its cause, not just one of
            // them.
            crash = ignoredExceptionMessages.all {
                e.toString().contains(it) || "${e.cause}".contains(it)
            }
            // Every listed stack frame must also appear.
            crash = crash && ignoredStackFrames.all {
                e.containsInStacktrace(it) || e.cause.containsInStacktrace(it)
            }
            // A crash only counts if Garralin was initialized within the threshold, e.g. less than
            // 60 seconds ago by default.
            crash = crash && isRecentlyInitialized()
        }
        if (crash) {
            crashlytics.log("Android 8 Garralin init crash detected")
        }
        return crash
    }

    private fun isGarralinCrash(e: Throwable): Boolean {
        val crash = containsGarralin("${e.message}") ||
                containsGarralin("${e.cause}") ||
                e.containsInStacktrace("garralin") ||
                e.cause.containsInStacktrace("garralin")
        if (crash) {
            crashlytics.log("Garralin related crash detected")
        }
        return crash
    }

    private fun isRecentlyInitialized(): Boolean {
        // A missing init time counts as not recent.
        return preferenceManager.getGarralinLastInitialized()?.let {
            Duration.between(it, Instant.now()).seconds < initWorkaroundThreshold
        } ?: false
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // The broad name match runs first. The Android 8 check only runs when it finds
            // nothing.
            if (isGarralinCrash(throwable) || isAndroid8GarralinInitCrash(throwable)) {
                crashlytics.recordException(throwable)

                // Do not let the app crash
                return
            }
        } catch (ex: Exception) {
            // If detection itself throws, that error is recorded and the original crash still goes
            // to the default handler.
            crashlytics.recordException(ex)
        }
        // Unrelated crash, or the check itself failed
        preferenceManager.recordCrash(throwable)
        // A host without a default handler (a plain JVM) gets the trace printed, as the JVM would.
        defaultUeh?.uncaughtException(thread, throwable) ?: throwable.printStackTrace()
    }
}
