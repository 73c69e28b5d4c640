package fi.lanvivia.utils

import android.content.Context
import android.content.Intent
import fi.lanvivia.activities.LanviViaActivity
import fi.lanvivia.activities.SectionActivity

/**
 * Routes site links that are not articles: the front page opens the main screen, any other page
 * opens the section screen that loads the page by its path. Links are given as host plus path,
 * without scheme or query ("www.newspaper.example/urheilu/").
 */
object UrlRouter {

    private val homeHosts = listOf("www.newspaper.example", "www.newspaper-short.example")

    @JvmStatic
    fun isHomeUrl(hostPath: String): Boolean = homeHosts.any { hostPath == it || hostPath == "$it/" }

    @JvmStatic
    fun createHomeIntent(context: Context, ref: String): Intent =
        Intent(context, LanviViaActivity::class.java)
            .putExtra("ref", ref)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    /**
     * The section screen looks the path up (in the page tree by key, else from the API by its
     * path); a page that can't be found opens the link in the browser.
     */
    @JvmStatic
    fun createIntentForUrl(context: Context, hostPath: String, ref: String): Intent =
        SectionActivity.Builder(hostPath.substringAfter('/', "").trim('/'))
            .setFallbackUrl("https://$hostPath")
            .setRef(ref)
            .build(context)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
