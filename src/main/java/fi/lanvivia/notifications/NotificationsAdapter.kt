/*
 * Backs a list view of notifications, with new items inserted at the top, and caches each row's
 * child views in a ViewHolder stored as the view's tag. Each row shows an optional image, a title
 * colored gray once the item is read, the uppercased section and the formatted arrival time in
 * italics. The divider is hidden on the last row. addNotification mutates the caller's list in
 * place and then asks the view to refresh.
 */
package fi.lanvivia.notifications

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import fi.lanvivia.R
import fi.lanvivia.api.ImageLoader
import fi.lanvivia.model.NotificationItem
import fi.lanvivia.utils.DateUtils
import fi.lanvivia.utils.FontManager
import fi.lanvivia.utils.HtmlUtils
import fi.lanvivia.utils.UiUtils

class NotificationsAdapter(
    private val context: Context,
    private val notifications: MutableList<NotificationItem>,
    private val uiUtils: UiUtils,
    private val imageManager: ImageLoader,
    private val fontUtils: FontManager
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun addNotification(notification: NotificationItem) {
        // contains relies on NotificationItem equality, so a duplicate is ignored and no refresh
        // is triggered.
        if (!notifications.contains(notification)) {
            // Index 0 puts the newest notification first, shifting every existing position down by
            // one.
            this.notifications.add(0, notification)
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return this.notifications.size
    }

    override fun getItem(position: Int): Any {
        return this.notifications[position]
    }

    override fun getItemId(position: Int): Long {
        // The article id serves as the row id, so two entries for the same article report the same
        // id.
        return this.notifications[position].articleId
    }

    @SuppressLint("InflateParams", "DefaultLocale")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            // Inflating without a parent skips the parent's layout params; the holder created here
            // is reused whenever this view is recycled.
            convertView = this.inflater.inflate(R.layout.notification_item, null)
            val holder = ViewHolder(
                convertView.findViewById<TextView>(R.id.text_view_title)!!,
                convertView.findViewById<TextView>(R.id.text_view_section)!!,
                convertView.findViewById<TextView>(R.id.text_view_time)!!,
                convertView.findViewById<ImageView>(R.id.image_view)!!,
                convertView.findViewById<View>(R.id.divider)!!
            )

            convertView.tag = holder
        }

        val holder = convertView!!.tag as ViewHolder
        val notificationItem = this.notifications[position]

        // Clearing the drawable first stops a recycled row from briefly showing the previous
        // item's image, or keeping it when the new item has no URL.
        holder.image.setImageDrawable(null)
        val imageUrl = notificationItem.getImageUrl()
        if (imageUrl.isNullOrEmpty()) {
            holder.image.visibility = View.GONE
        } else {
            holder.image.visibility = View.VISIBLE
            this.uiUtils.loadImageWithTag(holder.image, imageUrl, this.imageManager, null)
        }

        holder.title.text = notificationItem.getTitle()
        holder.title.typeface = this.fontUtils.boldTypeface
        holder.title.setTextColor(
            context.let { ContextCompat.getColor(context, if(notificationItem.isRead) R.color.gray else R.color.black)}
        )

        holder.section.text = notificationItem.getSection().uppercase()
        holder.section.typeface = this.fontUtils.boldTypeface
        val formatDate =
            DateUtils.formatDate(
                notificationItem.arriveDate
            )
        holder.publishTime.text =
            HtmlUtils.fromHtml("<i>$formatDate</i>")
        // Reads count on every bind, so after an insert the new last row hides its divider and the
        // row above shows it again once redrawn.
        holder.divider.visibility =
            if (position == count - 1) View.GONE else View.VISIBLE

        return convertView
    }
}
