package fi.lanvivia.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Finds another installed app that handles a link itself (not a browser, not this app), so the
 * link opens in that app.
 */
object ExternalAppLinkHelper {

    private const val ANY_WEB_PAGE = "https://www.example.invalid/"

    /** The intent that opens url in its own app (of packageName, when given), or null. */
    @JvmStatic
    fun getAppLinkIntent(context: Context, url: String, packageName: String?): Intent? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        val pm = context.packageManager
        val browsers = pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(ANY_WEB_PAGE)), PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }.toSet()
        val handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }
            .filter { it != context.packageName && it !in browsers && (packageName == null || it == packageName) }
            .distinct()
        if (handlers.size != 1) {
            return null
        }
        return intent.setPackage(handlers[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
