/*
 * Base type for loadable items that carry a URL, loading flags and a priority; equality and
 * hashing use only id and cachekey.
 */
package fi.lanvivia.model

import android.text.TextUtils
import java.util.Objects

open class Cacheable {
    val title: String = ""

    var id: Long = 0

    var url: String = ""

    var isForceRefresh: Boolean = false

    var cachekey: String? = null

    var isForLoadingHtmlOnly: Boolean = false

    var loadPriority = LoadPriority.NORMAL

    override fun equals(other: Any?): Boolean {
        // TextUtils.equals treats two null cache keys as equal, so items with the same id and no
        // key match.
        return other is Cacheable && other.id == id && TextUtils.equals(other.cachekey, this.cachekey)
    }

    override fun hashCode(): Int {
        return Objects.hash(id, cachekey)
    }

    enum class LoadPriority {
        HIGH,
        MEDIUM,
        NORMAL
    }
}
