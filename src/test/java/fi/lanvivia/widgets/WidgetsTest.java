/*
 * Drives the home-screen widget code through Robolectric shadows. Widgets are created with the
 * shadow AppWidgetManager and given a section in the application's preference manager. Rows built
 * by WidgetRemoteViewsFactory are compared with the backend's own JSON, taps must open
 * ArticleActivity, and the configuration activity must store each widget's section. Boot and
 * update broadcasts must re-arm the repeating update alarms, and a pinned section shortcut must be
 * created. The preference manager and the AlarmManager are the state these steps share.
 */
package fi.lanvivia.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.activities.ContentServerApp;
import fi.lanvivia.R;
import fi.lanvivia.activities.ArticleActivity;
import fi.lanvivia.activities.SectionActivity;
import fi.lanvivia.activities.WidgetPreferencesActivity;
import fi.lanvivia.model.Page;
import fi.lanvivia.receivers.BootLoadedBroadcastReceiver;
import fi.lanvivia.shortcuts.PinnedShortcutCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The home-screen widgets, their section picker, boot and pinned shortcuts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class WidgetsTest {

    private LanviViaApplication app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
    }

    /**
     * Polls up to 500 times 20 ms, about 10 seconds, idling the main looper between checks; on
     * timeout it returns quietly and leaves the failure to the caller's assertions.
     */
    private static void idleFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String rowTitle(RemoteViews row) {
        // Inflates the row into a throwaway parent so that its text view can be read as a normal
        // view.
        View view = row.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.widgetItemText)).getText().toString();
    }

    @Test
    public void updateFillsTheListWithTheSectionsArticlesNewestFirstAndARowOpensItsArticle() throws Exception {
        int widgetId = shadowOf(widgets).createWidget(ImageAndTextWidgetProvider.class, R.layout.widget_list_layout);
        // createWidget returns the new widget's id, which is tied here to section 3.
        app.preferenceManager.setWidgetSectionTimestamp(widgetId, 3);

        // The intent carries the same widget id and type extras the widget service would receive.
        Intent serviceIntent = new Intent(app, ISWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("widgetType", 0);
        WidgetRemoteViewsFactory factory = new WidgetRemoteViewsFactory(app, serviceIntent);
        // onCreate comes before onDataSetChanged, as with the system's own calls; loading
        // completes later, so the test waits for a non-empty count.
        factory.onCreate();
        factory.onDataSetChanged();
        idleFor(() -> factory.getCount() > 0);

        // the stand-in's widget list of section 3, newest first
        JsonArray served;
        try (InputStreamReader in = new InputStreamReader(
                new URL(app.preferenceManager.getBackendType().getUrl() + "v1/pages/3/widget?count=20").openStream(),
                StandardCharsets.UTF_8)) {
            served = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("articles");
        }
        List<JsonElement> expected = new ArrayList<>();
        served.forEach(expected::add);
        // Comparing b to a sorts by publishDate in descending order, newest first.
        expected.sort((a, b) -> Long.compare(b.getAsJsonObject().get("publishDate").getAsLong(),
                a.getAsJsonObject().get("publishDate").getAsLong()));
        assertEquals(expected.size(), factory.getCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getAsJsonObject().get("title").getAsString(), rowTitle(factory.getViewAt(i)));
        }

        // a tap on a row: the list's template intent with the row's fill-in extras
        Intent tap = new Intent(app, ImageAndTextWidgetProvider.class)
                .setAction("fi.lanvivia.widgets.ISWidgetProvider.OPEN_ARTICLE")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("widgetType", 0)
                .putExtra("articleId", String.valueOf(expected.get(0).getAsJsonObject().get("id").getAsLong()));
        // The tap's articleId is sent as a String extra but is expected on the started activity as
        // a long, along with a "widget" referrer.
        new ImageAndTextWidgetProvider().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(expected.get(0).getAsJsonObject().get("id").getAsLong(), opened.getLongExtra("articleId", 0));
        assertEquals("widget", opened.getStringExtra("ref"));
        // onDestroy is called last, as the system would call it, so the factory can release what
        // it holds.
        factory.onDestroy();
    }

    @Test
    public void pickerStoresTheSectionOfEachWidget() {
        int first = shadowOf(widgets).createWidget(ImageAndTextWidgetProvider.class, R.layout.widget_list_layout);
        int second = shadowOf(widgets).createWidget(ImageAndTextWidgetProvider.class, R.layout.widget_list_layout);

        // The picker is started as a configuration activity for the first widget; opening section
        // 2 finishes it with RESULT_OK and that widget's id.
        ActivityController<WidgetPreferencesActivity> picker = Robolectric.buildActivity(WidgetPreferencesActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first));
        picker.setup().get().openPage("Urheilu", "urheilu", 2L, 0, false, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals(first, shadowOf(picker.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // the front page is stored under id 1 whatever its menu id
        Robolectric.buildActivity(WidgetPreferencesActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second))
                .setup().get().openPage("Etusivu", "etusivu", 99L, 0, false, 0);
        // Each widget keeps its own section: 2 for the first, and 1 for the front page opened with
        // menu id 99.
        assertEquals(2L, app.preferenceManager.getWidgetSectionTimestamp(first));
        assertEquals(1L, app.preferenceManager.getWidgetSectionTimestamp(second));
    }

    @Test
    public void bootResetsTheUpdateAlarmOfEachWidget() {
        int latest = shadowOf(widgets).createWidget(ImageAndTextWidgetProvider.class, R.layout.widget_list_layout);
        int sports = shadowOf(widgets).createWidget(ImageAndTextWidgetProvider.class, R.layout.widget_list_layout);
        // Two widgets on different sections, 34 and 2, are expected to get different alarm
        // intervals.
        app.preferenceManager.setWidgetSectionTimestamp(latest, 34);
        app.preferenceManager.setWidgetSectionTimestamp(sports, 2);

        // a reboot: the system drops every alarm
        cancelAlarms();
        assertTrue(widgetAlarmIntervals().isEmpty());
        // The boot receiver is expected to set a repeating update alarm for each widget again.
        new BootLoadedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<Long> intervals = widgetAlarmIntervals();
        // Sorting removes any dependence on the order in which the widgets were processed.
        intervals.sort(null);
        // the latest-news section every 5 minutes, the others every 10
        assertEquals(java.util.Arrays.asList(300000L, 600000L), intervals);
    }

    @Test
    public void anUpdateListingAnInvalidIdStillSetsUpTheWidgetsAfterIt() {
        int sports = shadowOf(widgets).createWidget(ImageAndTextWidgetProvider.class, R.layout.widget_list_layout);
        app.preferenceManager.setWidgetSectionTimestamp(sports, 2);
        cancelAlarms();

        // The invalid id comes first in the list; the single 600000 ms alarm for section 2 shows
        // processing went on past it.
        new ImageAndTextWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {AppWidgetManager.INVALID_APPWIDGET_ID, sports}));
        assertEquals(java.util.Collections.singletonList(600000L), widgetAlarmIntervals());
    }

    /**
     * Cancels each scheduled alarm that has a PendingIntent; alarms without one are left as they
     * are.
     */
    private void cancelAlarms() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.operation != null) alarmManager.cancel(alarm.operation);
        }
    }

    /**
     * Keeps only alarms whose saved intent has the widget update action and returns their repeat
     * intervals.
     */
    private List<Long> widgetAlarmIntervals() {
        List<Long> intervals = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.operation != null && "fi.lanvivia.widgets.ISWidgetProvider.WIDGET_UPDATE_ALARM"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                intervals.add(alarm.getIntervalMs());
            }
        }
        return intervals;
    }

    @Test
    public void pinnedShortcutOpensItsSection() {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinning is reported as supported, so the creator takes the pinning path.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        // A minimal section with id 2 and key "urheilu" is built with Gson.
        Page section = new com.google.gson.Gson().fromJson(
                "{\"id\":2,\"key\":\"urheilu\",\"title\":\"Urheilu\",\"hierarchy\":[\"urheilu\"]}", Page.class);

        new PinnedShortcutCreator(app).requestPinnedShortcut(section);

        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // Only the prefix with the section id 2 and a dot is checked; the rest of the shortcut id
        // is left open.
        assertTrue(pinned.get(0).getId().startsWith("fi.lanvivia:2."));
        Intent open = pinned.get(0).getIntent();
        assertNotNull(open);
        assertEquals(SectionActivity.class.getName(), open.getComponent().getClassName());
        // The shortcut intent opens SectionActivity with the section key and a "pinned-shortcut"
        // referrer.
        assertEquals("urheilu", open.getStringExtra("key"));
        assertEquals("pinned-shortcut", open.getStringExtra("ref"));
    }
}
