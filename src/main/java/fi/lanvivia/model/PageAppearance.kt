/*
 * Holds a page's color, dark-title flag, optional title background image and placeholder.
 */
package fi.lanvivia.model

data class PageAppearance(val color: String,
                          val hasDarkTitle: Boolean,
                          val titleBackgroundImage: String? = null,
                          val placeholder: String)
