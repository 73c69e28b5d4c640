/*
 * Turns an incoming app link into the intent to start, or null for links that must be ignored.
 * Host and path are joined without scheme or query and tested in order: article id, home URL, then
 * the stocks-or-search choice. Any facsimile match overrides that choice. Whatever is left goes to
 * UrlRouter.createIntentForUrl. Each intent built here is tagged "applink".
 */
package fi.lanvivia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import fi.lanvivia.activities.ArticleActivity
import fi.lanvivia.activities.ArticleTabletActivity
import fi.lanvivia.activities.FacsimilesModuleLoadingActivity
import fi.lanvivia.activities.StocksContentActivity

class DeepLinkRouter(private val articleLinkHelper: ArticleLinkHelper, private val linkHandler: LinkHandler, private val deviceInfo: DeviceInfo) {

    /**
     * Phones get ArticleActivity and other devices get ArticleTabletActivity. NEW_TASK together
     * with CLEAR_TASK replaces any existing task, so the article becomes the root.
     */
    private fun buildArticleIntent(articleId: Long, context: Context): Intent {
        val intent = Intent(context, if (deviceInfo.isPhone) ArticleActivity::class.java else ArticleTabletActivity::class.java)
        intent.putExtra("articleId", articleId)
        intent.putExtra("pageId", -1L)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("ref", "applink")
        return intent
    }

    private fun buildHomeIntent(context: Context): Intent? {
        return UrlRouter.createHomeIntent(context, "applink")
    }

    fun resolveUriIntent(appContext: Context, uri: Uri): Intent? {

        // Matched as substrings of the full URI string, including the query.
        val ignoredPaths = listOf("/reseptit/?query", "art-2000000000013")

        for (path in ignoredPaths) {
            if (uri.toString().contains(path)) {
                return null
            }
        }

        val host = uri.host!! + uri.path!!

        val articleId = articleLinkHelper.parseArticleId(host)

        // parseArticleId gives -1 when nothing matches, and an id of 0 is also treated as no
        // article.
        if (articleId > 0) {
            return buildArticleIntent(articleId, appContext)
        }

        if (UrlRouter.isHomeUrl(host)) {
            return buildHomeIntent(appContext)
        }
        // This runs before the facsimile check, so createSearchIntent is called even for facsimile
        // links, and its result is then dropped.
        val linkHandlerIntent = when (host.contains(linkHandler.configuration.stocksUrlRegex)) {
            true -> StocksContentActivity.ContentIntentBuilder().apply { setContentUrl(host) }.build(appContext)
            false -> linkHandler.createSearchIntent(uri.toString())
        }

        val facsimileUrlRegex = linkHandler.configuration.facsimileUrlRegex
        if (Regex(facsimileUrlRegex).containsMatchIn(host)) {
            return FacsimilesModuleLoadingActivity.createIntent(appContext, null)
        }

        // A null result from the link handler falls back to generic URL routing.
        return linkHandlerIntent ?: UrlRouter.createIntentForUrl(appContext, host, "applink")
    }
}
