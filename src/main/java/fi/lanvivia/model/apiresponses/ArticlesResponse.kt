/*
 * Pairs an optional page with a nullable article list that defaults to empty.
 */
package fi.lanvivia.model.apiresponses

import fi.lanvivia.model.Article
import fi.lanvivia.model.Page

data class ArticlesResponse(
    val page: Page? = null,
    val articles: List<Article>? = emptyList()
)
