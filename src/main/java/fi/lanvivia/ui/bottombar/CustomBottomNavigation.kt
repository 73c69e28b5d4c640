package fi.lanvivia.ui.bottombar

import android.content.Context
import android.util.AttributeSet
import fi.lanvivia.model.BottomMenuItem
import fi.lanvivia.model.apiresponses.MenuResponse
import it.sephiroth.android.library.bottomnavigation.BottomNavigation
import it.sephiroth.android.library.bottomnavigation.BottomNavigationItem
import it.sephiroth.android.library.bottomnavigation.MenuParser

open class CustomBottomNavigation
@JvmOverloads
constructor(
	context: Context?,
	attrs: AttributeSet?,
) : BottomNavigation(context, attrs)
{
	/**
	 * XML-defined menu items, as first given to [setItems].
	 */
	private lateinit var xmlMenuItems: Array<BottomNavigationItem>

	private lateinit var currentMenu: Array<BottomNavigationItem>

	private var lastResponse: MenuResponse? = null

	// Rethrows as IllegalArgumentException so that an item array lacking a selected key fails with
	// a clear message.
	private fun Array<BottomNavigationItem>.findByKey(key: String): BottomNavigationItem =
		try
		{
			first { it.key == key }
		}
		catch(e: NoSuchElementException)
		{
			throw IllegalArgumentException("filterBottomMenuItems must be called with ALL the XML-defined menu items", e)
		}

	private fun indexOfKey(key: String?): Int = currentMenu.indexOfFirst { it.key == key }

	private fun applyMenu(
		response: MenuResponse?,
		menu: MenuParser.Menu,
		xmlItems: Array<BottomNavigationItem>,
	)
	{
		menu.items = buildMenuItems(response, xmlItems)
		// currentMenu is assigned only here, so setSelectedKey does nothing before the first
		// apply.
		currentMenu = menu.items
		super.setItems(menu)
	}

	override fun onMeasure(
		widthMeasureSpec: Int,
		heightMeasureSpec: Int,
	)
	{
		try
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
		catch(e: Exception)
		{
		}
	}

	override fun setItems(menu: MenuParser.Menu)
	{
		// Only the first call's items are kept, so later responses can rebuild from the full set.
		if(!::xmlMenuItems.isInitialized)
		{
			xmlMenuItems = menu.items
		}

		applyMenu(lastResponse, menu, menu.items)
	}

	fun setMenuResponse(menuResponse: MenuResponse)
	{
		// Stored even when it cannot be applied yet, so the next setItems uses it.
		lastResponse = menuResponse
		if(!::xmlMenuItems.isInitialized || menu == null)
		{
			return
		}
		// Rebuilds from xmlMenuItems, because findByKey needs every key a response may select.
		applyMenu(menuResponse, menu!!, xmlMenuItems)
	}

	fun setSelectedKey(key: String?)
	{
		if(!::currentMenu.isInitialized)
		{
			return
		}

		// This is -1 when key is null or absent, and it is passed to setSelectedIndex unchanged.
		val index = indexOfKey(key)
		setSelectedIndex(index, true)
	}

	// Always returns five items: four allowed keys, then "ilmoitukset". Example: response keys
	// [sää, foo] give [sää, etusivu, tuoreimmat, menaiset, ilmoitukset]; a null response gives the
	// first four ALLOWED_KEYS plus "ilmoitukset".
	internal fun buildMenuItems(
		response: MenuResponse?,
		items: Array<BottomNavigationItem>,
	): Array<BottomNavigationItem>
	{
		val bottomMenuItems: List<BottomMenuItem> = response?.bottomMenuItems ?: emptyList()

		val selectedKeys =
			bottomMenuItems
				.map { it.key }
				.filter { ALLOWED_KEYS.contains(it) }
				.let {
					// bottomMenuItems might not contain all the allowed keys (see [ALLOWED_KEYS]),
					// so fill up to four items with them, without duplicates
					if(it.size == 4)
					{
						it
					}
					else
					{
						(it union ALLOWED_KEYS).take(4)
					}
				}
				.plus("ilmoitukset")

		return selectedKeys
			.map { items.findByKey(it) }
			.toTypedArray()
	}

	companion object
	{
		private val TAG: String = CustomBottomNavigation::class.java.simpleName

		/**
		 * The only menu item keys allowed in the bottom menu; also used to fill it up to four items.
		 */
		private val ALLOWED_KEYS = listOf("etusivu", "tuoreimmat", "sää", "menaiset", "luetuimmat")
	}
}
