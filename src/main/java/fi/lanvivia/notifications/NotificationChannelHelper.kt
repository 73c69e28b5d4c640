/*
 * Creates a notification channel for an id only when none exists yet. The important variant gets
 * high importance, a red light and the given ringtone, and the other variant gets default
 * importance and no sound. An id that already has a channel is left as it is, so later calls with
 * other settings change nothing for that id.
 */
package fi.lanvivia.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import fi.lanvivia.R

/**
 * Creates the notification channels the push builders post to.
 */
object NotificationChannelHelper {

    /**
     * Lint's API check is silenced, so callers must only reach this where NotificationChannel
     * exists, which is API 26 and later.
     */
    @SuppressLint("NewApi")
    @JvmStatic
    fun createNotificationChannel(
        context: Context,
        notificationManager: NotificationManager,
        channelId: String,
        channelName: String,
        ringtone: Uri?,
        useImportantChannel: Boolean
    ) {
        // The existing-id check means a new ringtone or importance takes effect only under a new
        // channel id.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val channelImportance: Int = if (useImportantChannel) {
                NotificationManager.IMPORTANCE_HIGH
            } else {
                NotificationManager.IMPORTANCE_DEFAULT
            }

            val channel = NotificationChannel(channelId, channelName, channelImportance)

            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            if (useImportantChannel) {
                channel.enableLights(true)
                channel.lightColor = context.getColor(R.color.is_red)

                // A null ringtone here also gives a channel without sound.
                channel.setSound(ringtone, AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build())
            } else {
                // A null sound removes the channel's default sound, so default-importance
                // notifications post silently.
                channel.setSound(null, null)
            }

            notificationManager.createNotificationChannel(channel)
        }
    }
}
