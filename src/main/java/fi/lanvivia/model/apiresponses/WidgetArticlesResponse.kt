/*
 * Holds a nullable list of widget articles, empty by default, so callers must still handle null.
 */
package fi.lanvivia.model.apiresponses

import fi.lanvivia.model.WidgetArticle

data class WidgetArticlesResponse(
    val articles: List<WidgetArticle>? = emptyList()
)
