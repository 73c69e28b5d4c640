/*
 * Keeps color private and exposes it only through colorInt.
 */
package fi.lanvivia.model

data class Style(private val color: String? = null,
                 val imageUrl: String? = null) {

    /**
     * Parsed again on every access.
     */
    val colorInt: Int
        get() = Page.parseColor(color)
}
