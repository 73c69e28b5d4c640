/*
 * Picks the RemoteViewsFactory that fills a widget's list from the widget type extra that
 * BaseWidgetProvider.onUpdate puts on the service intent.
 */
package fi.lanvivia.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ISWidgetService extends RemoteViewsService {

    @Override public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing extra reads as -1 and falls to the default branch, so only type 1 gets
        // FlipperWidgetFactory.
        int widgetType = intent.getIntExtra(BaseWidgetProvider.WIDGET_TYPE, -1);

        switch (widgetType) {
            case 0:
                return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
            case 1:
                return new FlipperWidgetFactory(getApplicationContext(), intent);
            default:
                return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
        }
    }
}
