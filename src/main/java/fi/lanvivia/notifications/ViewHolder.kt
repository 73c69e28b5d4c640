/*
 * Holds one notification row's child views so that a recycled row skips repeated lookups.
 */
package fi.lanvivia.notifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView

internal class ViewHolder(
    val title: TextView,
    val section: TextView,
    val publishTime: TextView,
    val image: ImageView,
    val divider: View
)
