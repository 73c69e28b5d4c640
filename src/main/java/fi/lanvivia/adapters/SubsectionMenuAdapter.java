package fi.lanvivia.adapters;

import android.content.Context;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.MenuItem;
import fi.lanvivia.ui.AnimatedExpandableListView;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Section picker of WidgetPreferencesActivity: the menu's pages with their subsections, in menu
 * order. A tap on a page goes to the click listener's openPage, which stores it for the widget or
 * makes the launcher shortcut (shortcutPick: the list is the same for both).
 */
public class SubsectionMenuAdapter extends NavigationMenuAdapter2 {

    public SubsectionMenuAdapter(Context context, List<MenuItem> menuItems, MenuClickListener clickListener,
                                 AnimatedExpandableListView expandableListView, UiUtils uiUtils,
                                 ImageLoader imageLoader, FontManager fontProvider, CrashlyticsHelper crashlytics,
                                 boolean shortcutPick) {
        super(context, pagesOf(menuItems), clickListener, false, expandableListView, null, uiUtils,
                imageLoader, fontProvider, crashlytics);
    }

    /**
     * Only pages can be shown by a widget or a shortcut: other menu items (web links, news tips,
     * settings, separators) are left out.
     */
    private static List<MenuItem> pagesOf(List<MenuItem> menuItems) {
        List<MenuItem> pages = new ArrayList<>();
        for (MenuItem item : menuItems) {
            if (item.isPage()) {
                pages.add(item);
            }
        }
        return pages;
    }
}
