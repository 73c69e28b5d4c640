/*
 * Holds a nullable list of pictures that defaults to empty, so callers must still handle null.
 */
package fi.lanvivia.model.apiresponses

import fi.lanvivia.model.Picture

data class ArticleImagesResponse(
    val images: List<Picture>? = emptyList()
)
