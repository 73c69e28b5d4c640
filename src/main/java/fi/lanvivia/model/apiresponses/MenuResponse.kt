/*
 * Holds the bottom and main menu item lists, both non-null and empty by default.
 */
package fi.lanvivia.model.apiresponses

import fi.lanvivia.model.BottomMenuItem
import fi.lanvivia.model.MenuItem

data class MenuResponse(
    val bottomMenuItems: List<BottomMenuItem> = emptyList(),
    val menuItems: List<MenuItem> = emptyList()
)
