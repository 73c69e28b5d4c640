/*
 * Holds a nullable list of pages that defaults to empty when none is given.
 */
package fi.lanvivia.model.apiresponses

import fi.lanvivia.model.Page

data class PageResponse(
    val pages: List<Page>? = emptyList()
)
