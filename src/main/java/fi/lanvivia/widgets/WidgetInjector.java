/*
 * Each static setter writes one of the four package-private dependency fields of a
 * WidgetRemoteViewsFactory directly, with no checks and nothing else, so a null argument leaves
 * that field null.
 */
package fi.lanvivia.widgets;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.NetworkUtils;

public final class WidgetInjector {
    public static void setImageLoader(WidgetRemoteViewsFactory instance, ImageLoader object) {
        instance.imageLoader = object;
    }

    public static void setNetworkUtils(WidgetRemoteViewsFactory instance, NetworkUtils object) {
        instance.networkUtils = object;
    }

    public static void setRepository(WidgetRemoteViewsFactory instance, PageRepository object) {
        instance.repository = object;
    }

    public static void setPreferences(WidgetRemoteViewsFactory instance, PreferenceManager object) {
        instance.preferences = object;
    }
}
