package fi.lanvivia.utils

import android.util.Log

private const val LOG_TAG = "LanviVia"

enum class LogLevel { DEBUG, INFO, WARNING, ERROR }

/** Writes the string to the log at the given level (debug by default). */
fun String.log(level: LogLevel = LogLevel.DEBUG) {
    when (level) {
        LogLevel.DEBUG -> Log.d(LOG_TAG, this)
        LogLevel.INFO -> Log.i(LOG_TAG, this)
        LogLevel.WARNING -> Log.w(LOG_TAG, this)
        LogLevel.ERROR -> Log.e(LOG_TAG, this)
    }
}
