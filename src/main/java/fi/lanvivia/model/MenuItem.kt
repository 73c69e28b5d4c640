/*
 * Models one navigation menu entry whose kind comes from a free-form type string, and which can
 * point to a page, a tag page or a web address. Set parentMenuItem before reading color, since
 * color follows the parent links.
 */
package fi.lanvivia.model

import android.annotation.SuppressLint

data class MenuItem(
        private val type: String? = null,
        private val page: Page? = null,
        private val tag: Page? = null,
        val webUrl: String? = null,
        val title: String? = null,
        val style: Style? = null,
        val children: List<MenuItem> = emptyList(),
        var viewType: Int = 0,
        var parentMenuItem: MenuItem? = null,
        val isOpenInApp: Boolean = false,
        val hideInMainMenu: Boolean = false
) {

    enum class MenuItemType {
        PAGE,
        TAG,
        WEB,
        FACSIMILE,
        SEPARATOR,
        NEWSTIPHEADER,
        NEWSTIPPHONE,
        NEWSTIPTEXT,
        NEWSTIPMAIL,
        NEWSTIPWHATSAPP,
        INFOAPPVERSION,
        APPLICATIONSETTINGS,
        APPLICATIONFEEDBACK,
        APPLICATIONRATE,
        UKNKOWN
    }

    // Child items take the color of their parent item
    val color: Int
        get() {
            // Recurses up the parent chain, so nested items take the root item's color. The
            // identity check stops an item that is its own parent from recursing.
            parentMenuItem.let {
                if (it != null && it !== this) {
                    return it.color
                }
            }

            return page?.color ?: style?.colorInt ?: Page.DEFAULT_COLOR
        }

    /**
     * Non-PAGE items, and PAGE items with no page, return the tag page, which may be null.
     */
    fun getPage(): Page? = when {
        isPage -> page
        else -> tag
    }

    val isPage: Boolean
        get() = getType() == MenuItemType.PAGE && page != null

    @SuppressLint("DefaultLocale")
    fun getType(): MenuItemType {
        val typeValue = type ?: return MenuItemType.UKNKOWN
        try {
            // Matching ignores case, so "web" yields WEB. A null type or an unmatched name yields
            // UKNKOWN.
            return MenuItemType.valueOf(typeValue.uppercase())
        } catch (e: Exception) {
            return MenuItemType.UKNKOWN
        }
    }

    companion object {
        @JvmStatic
        fun filterItemsForMainMenu(items: List<MenuItem>): List<MenuItem> {
            val menuItems = mutableListOf<MenuItem>()
            for (item in items) {
                if (!item.hideInMainMenu) {
                    menuItems.add(item)
                }
            }
            return menuItems
        }
    }
}
