/*
 * Declares the notification topic tags and provides a comparator that sorts tag name strings.
 */
package fi.lanvivia.notifications

import java.util.Comparator

object NotificationConstants {

    enum class NotificationTag {
        Breaking,
        SuperBreaking,
        Entertainment,
        Sports,
        Business
    }

    // Orders tag names by their declaration order in NotificationTag
    private object TagOrderComparator : Comparator<String> {
        override fun compare(tag1: String, tag2: String): Int {
            // valueOf throws for any name that does not match a constant exactly, including its
            // case, so unknown tags cannot be sorted.
            return NotificationTag.valueOf(tag1).ordinal.compareTo(
                NotificationTag.valueOf(
                    tag2
                ).ordinal
            )
        }
    }

    @JvmStatic
    val tagOrder: Comparator<String> = TagOrderComparator

}
