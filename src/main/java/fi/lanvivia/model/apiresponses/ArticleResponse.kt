/*
 * Wraps at most one article, which is null unless one is supplied.
 */
package fi.lanvivia.model.apiresponses

import fi.lanvivia.model.Article

data class ArticleResponse(
    val article: Article? = null
)
