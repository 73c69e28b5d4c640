/*
 * Holds a page id and title with an optional Page, giving fallback colour, title style and flags
 * when no Page is attached; equality and hashing use all three fields.
 */
package fi.lanvivia.ui.pages

import fi.lanvivia.model.Page

class SelectedPage
constructor(val pageId: Long, val title: String, val page: Page?)
{

	// Falls back to a fixed opaque colour when no Page is attached.
	fun getPageColor(): Int = page?.color ?: 0xFFDA2128.toInt()

	fun hasDarkTitle(): Boolean = page?.hasDarkTitle ?: false

	fun getTitleBackgroundImage(): String? = page?.titleBackgroundImage

	val isFrontPage: Boolean
		get() = page?.isFrontPage ?: false
	val hasPage: Boolean
		get() = page != null

	override fun equals(other: Any?): Boolean
	{
		if(this === other)
		{
			return true
		}
		if(other !is SelectedPage)
		{
			return false
		}
		return this.pageId == other.pageId && this.title == other.title && this.page == other.page
	}

	override fun hashCode(): Int
	{
		// Combines the same three fields that equals compares, so equal instances hash alike; a
		// null page adds 0.
		return 31 * (31 * pageId.hashCode() + title.hashCode()) + (page?.hashCode() ?: 0)
	}

	override fun toString(): String = "SelectedPage(id=${pageId}, title=${title}, page=$page)"

	companion object
	{

		fun of(page: Page): SelectedPage = SelectedPage(page.id, page.title, page)

		@JvmStatic
		fun ofNullable(page: Page?): SelectedPage? = page?.let { of(it) }

		// Uses id -99 and no Page, so hasPage and isFrontPage are false.
		@JvmStatic
		fun ofTitle(title: String): SelectedPage = SelectedPage(-99, title, null)
	}
}
