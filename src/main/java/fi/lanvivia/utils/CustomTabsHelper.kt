package fi.lanvivia.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import fi.lanvivia.R
import fi.lanvivia.receivers.CustomTabsBroadcastReceiver

/**
 * Turns a browser view intent into a Custom Tab intent: toolbar colour, title shown, and a
 * "copy link" menu item that CustomTabsBroadcastReceiver answers.
 */
class CustomTabsHelper(private val context: Context) {

    fun customizeIntent(intent: Intent, toolbarColor: Int?) {
        val builder = CustomTabsIntent.Builder().setShowTitle(true)
        if (toolbarColor != null) {
            builder.setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build())
        }
        val copyIntent = Intent(context, CustomTabsBroadcastReceiver::class.java)
        val pendingCopy = PendingIntent.getBroadcast(context, 0, copyIntent, PendingIntent.FLAG_MUTABLE)
        builder.addMenuItem(context.getString(R.string.copy_link), pendingCopy)
        intent.putExtras(builder.build().intent)
    }
}
