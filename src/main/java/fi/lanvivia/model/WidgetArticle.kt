/*
 * Article summary whose private publishDate is read via getPublishDate, so 90 yields 90000.
 */
package fi.lanvivia.model

data class WidgetArticle(val id: Long = 0,
                         val title: String? = null,
                         val pictureUrl: String? = null,
                         private val publishDate: Long = 0) {

    // Stored in seconds, returned in milliseconds
    fun getPublishDate(): Long = publishDate * 1000
}
