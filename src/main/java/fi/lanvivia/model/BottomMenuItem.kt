/*
 * Holds one bottom menu entry: its key and display title.
 */
package fi.lanvivia.model

data class BottomMenuItem(
        val key: String,
        val title: String
)
