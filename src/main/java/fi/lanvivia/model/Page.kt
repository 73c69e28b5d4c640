/*
 * Describes a content section page, with display settings drawn from an optional PageAppearance
 * and its position given by a hierarchy of section keys. Each appearance getter falls back to a
 * companion default when appearance or its field is missing. parentId, rootPageKey and children
 * are set after construction, and sectionHierarchy only includes rootPageKey if it is set before
 * the getter runs.
 */
package fi.lanvivia.model

import android.graphics.Color

data class Page(
        val key: String,
        private val hierarchy: MutableList<String> = mutableListOf(),
        private val appearance: PageAppearance?,
        val articles: String,
        val cacheables: String,
        val chartbeatTitle: String? = null,
        val audienceProjectSectionIdAndroid: String? = null
) : Cacheable() {

    companion object {
        const val DEFAULT_PLACEHOLDER = "page-default"
        const val DEFAULT_HAS_DARK_TITLE = false
        const val DEFAULT_COLOR = -2481880

        const val PAGE_KEY_FRONTPAGE = "etusivu"
        const val PAGE_KEY_SPORTS = "urheilu"
        const val PAGE_KEY_POPULAR = "luetuimmat"
        const val PAGE_KEY_RECENT = "tuoreimmat"
        const val PAGE_KEY_DIGITODAY = "digitoday"
        const val PAGE_KEY_ME_NAISET = "menaiset"
        const val PAGE_KEY_MYSTYLE = "mystyle"
        const val PAGE_KEY_ENTERTAINMENT = "viihde"
        const val PAGE_KEY_ISTV = "istv"
        const val PAGE_KEY_RUOKALA = "ruokala"
        const val PAGE_KEY_TALOUSSANOMAT = "taloussanomat"
        const val PAGE_ID_MOST_RECENT = 34L

        private val TAG = Page::class.java.simpleName

        @JvmStatic
        fun parseColor(colorHex: String?): Int {
            // Null, or any string Color.parseColor rejects such as "red1", gives DEFAULT_COLOR
            // instead of throwing.
            colorHex ?: return Page.DEFAULT_COLOR
            return try {
                Color.parseColor(colorHex)
            } catch (e: Exception) {
                Page.DEFAULT_COLOR
            }
        }
    }

    var parentId: Long? = null

    var rootPageKey: String? = null

    // May be left null when the object is created by deserialization
    var children: List<Page> = emptyList()
        get() = field ?: emptyList()

    val color: Int
        get() = parseColor(appearance?.color)

    val hasDarkTitle: Boolean
        get() = appearance?.hasDarkTitle ?: DEFAULT_HAS_DARK_TITLE

    val placeholder: String
        get() = appearance?.placeholder ?: DEFAULT_PLACEHOLDER

    // Prepends the root page key to the hierarchy when it is missing
    val sectionHierarchy: Array<String>
        get() {

            // An empty hierarchy stays empty even when rootPageKey is set.
            if (hierarchy.isEmpty()) return emptyArray()

            val rootKey = rootPageKey

            // Inserts into the stored list itself, so the key is added once and later reads find
            // it already first. For hierarchy ["a"] and rootPageKey "x" the result is ["x", "a"].
            if (rootKey != null && hierarchy[0] != rootKey) {
                hierarchy.add(0, rootKey)
            }
            return hierarchy.toTypedArray()
        }

    val sectionHierarchyRoot: String?
        get() = sectionHierarchy.firstOrNull()

    val titleBackgroundImage: String?
        get() = appearance?.titleBackgroundImage

    val isFrontPage: Boolean
        get() = key == Page.PAGE_KEY_FRONTPAGE
}
