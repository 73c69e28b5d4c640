/*
 * Holds one received notification and round-trips it through a single pipe-separated line:
 * toStorableString writes seven fields and from reads them back by position. Two items are equal
 * when their articleId matches, and sorting puts the latest arriveDate first.
 */
package fi.lanvivia.model

data class NotificationItem(
        val articleId: Long,
        val notificationId: Int,
        private val title: String?,
        private val section: String?,
        private val imageUrl: String?,
        val arriveDate: Long,
        var isSeen: Boolean
) : Comparable<NotificationItem> {

    companion object {
        const val SEPARATOR = "|"

        // Parses a line written by toStorableString
        fun from(line: String): NotificationItem? {
            // Fields by index are 0 articleId, 1 notificationId, 2 title, 3 section, 4 imageUrl, 5
            // arriveDate and 6 isSeen. A non-numeric id, notification id or date returns null.
            val split = line.split("\\|".toRegex())
            try {
                val id = split[0].toLong()
                val noteId = split[1].toInt()
                val date = split[5].toLong()
                val seen = split[6].toBoolean()
                return NotificationItem(id, noteId, split[2], split[3], split[4], date, seen)
            } catch (ignored: NumberFormatException) {
            }

            return null
        }
    }

    /**
     * A null imageUrl is written as the text "null", so it is mapped back to null here.
     */
    fun getImageUrl(): String? = if (imageUrl == "null") null else imageUrl

    fun getSection(): String = section ?: "Ilta-Sanomat"

    var isRead = false

    fun getTitle(): String = title ?: ""

    override fun equals(other: Any?): Boolean {
        return other is NotificationItem && other.articleId == this.articleId
    }

    override fun hashCode(): Int {
        return articleId.hashCode()
    }

    fun toStorableString(): String {
        return "$articleId$SEPARATOR$notificationId$SEPARATOR${getTitle().replace(SEPARATOR, " ")}$SEPARATOR${getSection().replace(SEPARATOR, " ")}$SEPARATOR$imageUrl$SEPARATOR$arriveDate$SEPARATOR$isSeen"
    }

    // Newest first
    override fun compareTo(other: NotificationItem): Int {
        return other.arriveDate.compareTo(arriveDate)
    }
}
