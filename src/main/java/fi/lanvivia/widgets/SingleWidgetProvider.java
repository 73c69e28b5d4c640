/*
 * Drives the single-article widget. For each of its own widget instances it points the flipper at
 * the shared RemoteViewsService with a per-widget intent, attaches click actions for opening an
 * article, the section, preferences and reload, schedules an update alarm and pushes the layout.
 * The reload action, caught in onReceive, flips that widget back to its first page before the base
 * class handles the broadcast. notifyDataChanged makes the flipper's factory reload its data.
 */
package fi.lanvivia.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;

public class SingleWidgetProvider extends BaseWidgetProvider {

    {
        // Runs before any constructor body. onUpdate passes this type value to the service, and
        // the factory echoes it back in its broadcasts.
        widgetType = 1;
    }

    protected void resetFlipper(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
        ComponentName provider = new ComponentName(context, getClass());
        int[] ids = appWidgetManager.getAppWidgetIds(provider);
        if (shouldSkipWidget(appWidgetId, ids)) return;
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.widget_single_layout);
        // A partial update changes only the displayed child, resetting the flipper to index 0
        // without replacing the adapter or the click handlers set in onUpdate.
        mView.setInt(R.id.view_flipper, "setDisplayedChild", 0);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, mView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs on every broadcast, before the reload check and before delegating to the
        // base class.
        LanviViaApplication.getComponent(context).inject(this);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String action = intent.getAction();
        if (action.equals("fi.lanvivia.widgets.ISWidgetProvider.WIDGET_UPDATE_BUTTON")) resetFlipper(appWidgetId, widgetManager, context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName cn = new ComponentName(context, getClass());
        int[] ids = appWidgetManager.getAppWidgetIds(cn);
        for (int id : appWidgetIds) {

            if (shouldSkipWidget(id, ids)) continue;
            Intent mIntent = new Intent(context, ISWidgetService.class);
            mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            mIntent.putExtra("widgetType", widgetType);
            // Encoding the intent into its own data URI makes intents for different widget ids
            // differ under Intent.filterEquals, which ignores extras. Otherwise every widget would
            // share one factory.
            mIntent.setData(Uri.parse(mIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.widget_single_layout);
            mView.setRemoteAdapter(R.id.view_flipper, mIntent);
            bindWidgetContent(context, id, mView, appWidgetManager);

            // Each item's fill-in intent completes this template by adding the articleId extra.
            mView.setPendingIntentTemplate(R.id.view_flipper, createActionIntent(id, "fi.lanvivia.widgets.ISWidgetProvider.OPEN_ARTICLE", context));
            mView.setOnClickPendingIntent(R.id.widgetTitleBar, createActionIntent(id, "fi.lanvivia.widgets.ISWidgetProvider.OPEN_SECTION", context));
            mView.setOnClickPendingIntent(R.id.widgetOverflow, createActionIntent(id, "fi.lanvivia.widgets.ISWidgetProvider.OPEN_WIDGET_PREFERENCES", context));
            mView.setOnClickPendingIntent(R.id.widgetReload, createActionIntent(id, "fi.lanvivia.widgets.ISWidgetProvider.WIDGET_UPDATE_BUTTON", context));
            scheduleUpdateAlarm(id, context);
            appWidgetManager.updateAppWidget(id, mView);
        }
    }

    @Override
    protected void notifyDataChanged(AppWidgetManager appWidgetManager, int widgetId) {
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.view_flipper);
    }

}
