/*
 * Names the three notification groups and parses them leniently from text.
 */
package fi.lanvivia.notifications

import android.annotation.SuppressLint

@SuppressLint("DefaultLocale")
enum class PeNotificationsGroup {
    OFF, TEST, CONTROL;

    fun nameForJson() : String {
        return this.name.lowercase()
    }

    companion object {
        fun parse(value: String): PeNotificationsGroup {
            try {
                // The input is trimmed and uppercased, so " test " parses to TEST; any
                // unrecognized value falls back to OFF.
                return PeNotificationsGroup.valueOf(value.trim().uppercase())
            } catch (ex: Exception) {
                return PeNotificationsGroup.OFF
            }
        }
    }
}
