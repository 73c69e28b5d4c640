/*
 * Converts an HTML string into styled text using legacy block spacing.
 */
package fi.lanvivia.utils

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlUtils {

    fun fromHtml(s: String): Spanned {
        return HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
