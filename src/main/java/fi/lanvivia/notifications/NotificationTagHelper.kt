/*
 * Maps notification tags to localized titles and turns the selected option items into a set of tag
 * names.
 */
package fi.lanvivia.notifications

import android.content.res.Resources
import com.fenravo.sanomakit.content.firstuse.model.SKOptionItem
import java.util.Locale

object NotificationTagHelper {

    @JvmStatic
    fun getTagTitle(resources: Resources, tag: String): String{
        // Builds the resource name from the lowercased tag, so Sports becomes
        // notification_tag_sports; an unknown name yields id 0, and getString then throws
        // Resources.NotFoundException.
        val tagId = resources.getIdentifier("notification_tag_${tag.lowercase(Locale.ENGLISH)}", "string", "fi.lanvivia")
        return resources.getString(tagId)
    }

    @JvmStatic
    fun getSelectedTags(items: Collection<SKOptionItem>) = items.filter(SKOptionItem::isSelected).toTagNames()
    @JvmStatic
    fun hasSelectedItems(items: Collection<SKOptionItem>) = items.any { it.isSelected }

    // Option item ids are the ordinals of NotificationTag
    private fun Collection<SKOptionItem>.toTagNames() =
        map { NotificationConstants.NotificationTag.values()[it.id.toInt()].toString() }.toSet()

}
