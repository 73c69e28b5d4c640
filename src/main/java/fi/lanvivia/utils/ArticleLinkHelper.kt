/*
 * Pulls a numeric article id out of a URL by trying a fixed list of patterns in order. The first
 * match wins, and -1 means no id was found.
 */
package fi.lanvivia.utils

import android.util.Log

class ArticleLinkHelper {
    fun parseArticleId(url: String): Long {
        try {
            // List order matters: the feed:id= pattern is tried before the looser id= pattern, so
            // it decides which number is taken.
            for (pattern in ARTICLE_PATTERNS) {
                pattern.find(url)?.let { matchResult ->
                    return matchResult.groupValues[1].toLong()
                }
            }
        } catch (e: Exception) {
            // A captured number too large for Long throws here. The remaining patterns are then
            // skipped and the result is -1.
            Log.getStackTraceString(e).log()
        }

        return -1
    }

    companion object {
        private val TAG = ArticleLinkHelper::class.java.simpleName

        private val ARTICLE_PATTERNS = listOf(
                Regex(".*(?:newspaper|np).example/.*art-(\\d+).html.*"),
                Regex(".*(?:newspaper|np).example/(?:.*/)?a/(\\d+)"),
                Regex(".*m.(?:newspaper|np).example/.*feed:id=(\\d+).*"),
                Regex(".*m.(?:newspaper|np).example/.*id=(\\d+).*"),
                Regex(".*np-link.example/.*art-(\\d+).*"),
                Regex(".*np-link.example/(?:.*/)?a/(\\d+)")
        )
    }
}
