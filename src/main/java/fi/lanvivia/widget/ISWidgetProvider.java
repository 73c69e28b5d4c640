/*
 * Gives this widget the type 1, which ISWidgetService maps to FlipperWidgetFactory.
 */
package fi.lanvivia.widget;

import fi.lanvivia.widgets.SingleWidgetProvider;

public class ISWidgetProvider extends SingleWidgetProvider {

    public ISWidgetProvider() {
        widgetType = 1;
    }
}
