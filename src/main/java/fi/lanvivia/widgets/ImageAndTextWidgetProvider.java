/*
 * Gives this widget the type 0, which ISWidgetService serves with WidgetRemoteViewsFactory.
 */
package fi.lanvivia.widgets;

public class ImageAndTextWidgetProvider extends BaseWidgetProvider {

  public ImageAndTextWidgetProvider() {
    widgetType = 0;
  }
}
