/*
 * Draws a home-screen widget: a header with a colour, a logo or a downloaded title image and a
 * section-name bitmap, above a list whose rows come from ISWidgetService. Clicks and alarms come
 * back as broadcasts to this class, built by createActionIntent. onReceive first injects the
 * dependencies and drops broadcasts tagged with another widget type, then dispatches by action.
 * onUpdate builds the RemoteViews for each widget, wires the click intents, binds the header
 * asynchronously from the page list, and arms a repeating alarm whose WIDGET_UPDATE_ALARM
 * broadcast refreshes the list only while the screen is interactive. Each widget's section is the
 * id that PreferenceManager stores under the widget id, and it is resolved to a Page through
 * PageRepository.
 */
package fi.lanvivia.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.activities.ArticleActivity;
import fi.lanvivia.activities.ArticleTabletActivity;
import fi.lanvivia.activities.SectionActivity;
import fi.lanvivia.activities.WidgetPreferencesActivity;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.model.Page;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseWidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = BaseWidgetProvider.class.getSimpleName();
    /**
     * Section titles are uppercased with the casing rules of the "fi" locale rather than the
     * device default.
     */
    private static final Locale FINNISH_LOCALE = new Locale("fi");

    /**
     * Every action shares one prefix and comes back to this class through explicit intents; the
     * non-private actions are visible to the rest of this package.
     */
    private static final String WIDGET_UPDATE_BUTTON = "fi.lanvivia.widgets.ISWidgetProvider.WIDGET_UPDATE_BUTTON";
    static final String OPEN_ARTICLE = "fi.lanvivia.widgets.ISWidgetProvider.OPEN_ARTICLE";
    private static final String OPEN_WIDGET_PREFERENCES = "fi.lanvivia.widgets.ISWidgetProvider.OPEN_WIDGET_PREFERENCES";
    static final String WIDGET_UPDATE_ALARM = "fi.lanvivia.widgets.ISWidgetProvider.WIDGET_UPDATE_ALARM";
    private static final String WIDGET_RESET_ALARMS = "fi.lanvivia.widgets.ISWidgetProvider.WIDGET_RESET_ALARMS";
    private static final String OPEN_SECTION = "fi.lanvivia.widgets.ISWidgetProvider.OPEN_SECTION";
    static final String WIDGET_REDRAW = "fi.lanvivia.widgets.ISWidgetProvider.WIDGET_REDRAW";
    static final String WIDGET_SKIP_LOADING = "fi.lanvivia.widgets.ISWidgetProvider.WIDGET_SKIP_LOADING";
    static final String FORCE_WIDGET_REFRESH = "fi.lanvivia.widgets.ISWidgetProvider.FORCE_REFRESH";

    /**
     * Extra key put on every action intent and on the list service intent; a missing extra reads
     * as -1.
     */
    static final String WIDGET_TYPE = "widgetType";

    @Inject PageRepository pageRepository;
    @Inject ImageLoader imageRepository;
    @Inject FontManager typefaceProvider;
    @Inject UiUtils dimensionConverter;
    @Inject
    PreferenceManager preferenceManager;

    @Inject DeviceInfo deviceInfo;

    // Widget type sent with every intent; subclasses set it in their constructor
    protected int widgetType = -1;

    public BaseWidgetProvider() {
    }

    /**
     * The big title image and the small logo are mutually exclusive; one of them is always shown.
     */
    private void setTitleVisible(boolean visible, RemoteViews rv) {
        if(visible) {
            rv.setViewVisibility(R.id.widgetMainTitle, View.VISIBLE);
            rv.setViewVisibility(R.id.widgetSmallLogo, View.GONE);
        } else {
            rv.setViewVisibility(R.id.widgetMainTitle, View.GONE);
            rv.setViewVisibility(R.id.widgetSmallLogo, View.VISIBLE);
        }
    }

    private void setSectionLogoVisible(boolean visible, RemoteViews rv) {
        rv.setViewVisibility(R.id.widgetSectionLogo, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The title is drawn into a bitmap with FontManager's bold typeface and set as an image,
     * instead of being set as text.
     */
    private void drawSectionLogo(Context context, Page page, RemoteViews rv) {
        String title = page.getTitle().toUpperCase(FINNISH_LOCALE);
        rv.setImageViewBitmap(R.id.widgetSectionLogo, renderSectionText(context, title, page.getHasDarkTitle()));
        setSectionLogoVisible(true, rv);
    }

    /**
     * The image loads on a new thread and the callbacks run on the main thread. They change the
     * same RemoteViews object and push it again, so the title image lands after the bindWidgetPage
     * update that started the load.
     */
    private void loadTitleBackground(Context context, Page page, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        String titleImageUrl = page.getTitleBackgroundImage();
        imageRepository
                .observeImageDefault(titleImageUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        cachedImage -> onTitleImageLoaded(page, views, appWidgetManager, appWidgetId, context, titleImageUrl, cachedImage),
                        throwable -> onTitleImageError(page, views, appWidgetManager, appWidgetId, throwable));
    }

    private void showFallbackTitle(RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        views.setImageViewResource(R.id.widgetMainTitle, R.drawable.widget_title_is);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * articleId must be a decimal string, because null or other text makes Long.parseLong throw
     * out of onReceive. Phones get ArticleActivity and other devices get ArticleTabletActivity,
     * and the widget's stored section id goes along as pageId.
     */
    private void openArticle(Context context, String articleId, int appWidgetId) {
        Class activityToStart = deviceInfo.isPhone() ? ArticleActivity.class : ArticleTabletActivity.class;
        Intent articleIntent = new Intent(context, activityToStart);
        long articleIdLong = Long.parseLong(articleId);
        articleIntent.putExtra("articleId", articleIdLong);
        articleIntent.putExtra("pageId", preferenceManager.getWidgetSectionTimestamp(appWidgetId));
        articleIntent.putExtra("ref", "widget");
        articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(articleIntent);
    }

    /**
     * Only the first page list is used; errors are swallowed, and nothing opens if the stored
     * section is not in the list.
     */
    private void loadPagesAndOpenSection(Context context, int appWidgetId) {
        pageRepository.getPages()
                .first()
                .subscribe(pages -> openSectionActivity(appWidgetId, context, pages), throwable -> {});
    }

    private void openWidgetPreferences(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WidgetPreferencesActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("manualUpdate", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        context.startActivity(intent);
    }

    private void removeWidgetState(int appWidgetId) {
        preferenceManager.removeWidgetSection(appWidgetId);
    }

    /**
     * The PendingIntent built here matches the one scheduleUpdateAlarm registered, with the same
     * request code, action and component (extras are not compared), so AlarmManager can find that
     * alarm and cancel it.
     */
    private void cancelUpdateAlarm(int appWidgetId, Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createActionIntent(appWidgetId, WIDGET_UPDATE_ALARM, context);
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Only the keys "etusivu", "tuoreimmat" and "luetuimmat" get the full title drawable; bindLogo
     * hides the title for every other page by comparing against the small logo.
     */
    private int getLogoDrawableRes(Page page) {
        int res;
        switch (page.getKey()) {
            case "etusivu":
            case "tuoreimmat":
            case "luetuimmat":
                res = R.drawable.widget_title_is;
                break;
            default:
                res = R.drawable.widget_is_logo_small;
                break;
        }
        return res;
    }

    /**
     * The keys "tuoreimmat" and "luetuimmat" get one fixed colour, and every other page uses its
     * own colour.
     */
    private int getHeaderColor(Page page) {
        switch (page.getKey()) {
            case "tuoreimmat":
                return 0xffda2128;
            case "luetuimmat":
                return 0xffda2128;
            default:
                return page.getColor();
        }
    }

    private boolean containsWidgetId(int appWidgetId, int[] ids) {
        for (int id : ids) {
            if (id == appWidgetId) return true;
        }
        return false;
    }

    /**
     * If the stored section is missing from the list, the header keeps what onUpdate set and no
     * extra update is pushed.
     */
    private void bindWidgetPage(int appWidgetId, RemoteViews views, Context context, AppWidgetManager appWidgetManager, List<Page> pages) {
        long sectionId = preferenceManager.getWidgetSectionTimestamp(appWidgetId);
        Page page = pageRepository.findPageById(pages, sectionId);
        if (page == null) return;

        views.setInt(R.id.widgetTitleBar, "setBackgroundColor", getHeaderColor(page));
        setActionIconsTheme(views, page.getHasDarkTitle());
        bindLogo(context, views, page, appWidgetManager, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * A null image, like a load error, falls back to the bundled title drawable.
     */
    private void onTitleImageLoaded(Page page, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, Context context, String titleImageUrl, ImageLoader.CachedImage cachedImage) {
        if (cachedImage == null) {
            String logMessage = "Loading titleBackgroundImage failed for " + page;
            showFallbackTitle(views, appWidgetManager, appWidgetId);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(cachedImage.bytes, 0, cachedImage.bytes.length);
        views.setImageViewBitmap(R.id.widgetMainTitle, scaleToTitleHeight(context, bitmap));
        String logMessage = "Successfully loaded titleBackgroundImage: " + titleImageUrl;
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void onTitleImageError(Page page, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, Throwable e) {
        String logMessage = "Loading titleBackgroundImage failed for " + page;
        showFallbackTitle(views, appWidgetManager, appWidgetId);
    }

    private void openSectionActivity(int appWidgetId, Context context, List<Page> pages) {
        long sectionId = preferenceManager.getWidgetSectionTimestamp(appWidgetId);
        Page page = pageRepository.findPageById(pages, sectionId);
        if (page == null) return;
        Intent openSectionIntent = new SectionActivity.Builder(page.getKey()).build(context);
        openSectionIntent.putExtra("ref", "widget");
        openSectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(openSectionIntent);
    }

    /**
     * Only re-arms the alarm of each widget of this class; nothing is redrawn here.
     */
    private void updateAllWidgets(AppWidgetManager appWidgetManager, Context context) {
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        for (int id : allWidgetIds) {
            scheduleUpdateAlarm(id, context);
        }
    }

    /**
     * Scales to a fixed 22 dp height while keeping the aspect ratio: if 22 dp converts to 44 px, a
     * 200×50 image gives a ratio of 0.88 and becomes 176×44.
     */
    private Bitmap scaleToTitleHeight(Context context, Bitmap bitmap) {
        int titleHeight = dimensionConverter.dpToPx(context, 22);
        float ratio = (float)titleHeight / (float)bitmap.getHeight();
        int width = (int)(ratio * (float)bitmap.getWidth());
        return Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, width, titleHeight, true));
    }

    private boolean isScreenInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * The bitmap is as wide as the measured text, rounded to the nearest pixel (57.6 becomes 58),
     * and 16 dp tall, with the baseline at 15 dp. Empty text measures 0 wide, and
     * Bitmap.createBitmap throws for a width of 0.
     */
    private Bitmap renderSectionText(Context context, String text, boolean dark) {
        Paint textPaint = new Paint();

        Typeface bold = typefaceProvider.getBoldTypeface();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setTypeface(bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(dark ? 0xff000000 : 0xffffffff);
        textPaint.setTextSize(dimensionConverter.dpToPx(context, 14));
        float textWidth = textPaint.measureText(text);
        int bitmapWidth = (int)(textWidth + 0.5f);

        Bitmap sectionBitmap = Bitmap.createBitmap(bitmapWidth, dimensionConverter.dpToPx(context, 16), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sectionBitmap);
        canvas.drawText(text, 0, dimensionConverter.dpToPx(context, 15), textPaint);
        return sectionBitmap;
    }

    /**
     * Icons follow the header's text theme: black icons for a dark title and white ones otherwise.
     */
    private void setActionIconsTheme(RemoteViews views, boolean dark) {
        if(dark) {
            views.setImageViewResource(R.id.widgetOverflow, R.drawable.widget_overflow_icon_black);
            views.setImageViewResource(R.id.widgetReload, R.drawable.widget_reload_icon_black);
        } else {
            views.setImageViewResource(R.id.widgetOverflow, R.drawable.widget_overflow_icon_white);
            views.setImageViewResource(R.id.widgetReload, R.drawable.widget_reload_icon_white);
        }
    }

    /**
     * A page with a title background image uses the downloaded image, which arrives
     * asynchronously, and hides the section bitmap; the exception is "etusivu", which always takes
     * the default path. On the default path the section-name bitmap is always drawn, and the main
     * title shows only for the three keys that have the full title drawable.
     */
    private void bindLogo(Context context, RemoteViews views, Page page, AppWidgetManager appWidgetManager, int appWidgetId) {
        String titleBackgroundImage = page.getTitleBackgroundImage();
        if (titleBackgroundImage != null && !"etusivu".equals(page.getKey())) {
            String logMessage = "Using custom logo for " + page.getKey();
            loadTitleBackground(context, page, views, appWidgetManager, appWidgetId);
            setTitleVisible(true, views);
            setSectionLogoVisible(false, views);
        } else {
            String logMessage = "Using default logo for " + page.getKey();
            int titleLogoRes = getLogoDrawableRes(page);
            views.setImageViewResource(R.id.widgetMainTitle, titleLogoRes);
            setTitleVisible(titleLogoRes != R.drawable.widget_is_logo_small, views);
            drawSectionLogo(context, page, views);
        }
    }

    /**
     * Only the first emission of the page list is bound; errors are just printed.
     */
    protected void bindWidgetContent(Context context, int appWidgetId, RemoteViews views, AppWidgetManager appWidgetManager) {
        pageRepository.getPages().first()
                .subscribe(pages -> bindWidgetPage(appWidgetId, views, context, appWidgetManager, pages), Throwable::printStackTrace);
    }

    /**
     * 0 is AppWidgetManager.INVALID_APPWIDGET_ID. With this provider's ids {12, 15}: id 12 is
     * kept, while 0 and 20 are skipped.
     */
    protected final boolean shouldSkipWidget(int appWidgetId, int[] appWidgetIds) {
        return appWidgetId == 0 || !containsWidgetId(appWidgetId, appWidgetIds);
    }

    /**
     * The widget id is the request code, so each widget gets its own PendingIntent, and the action
     * string keeps one widget's actions apart. FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing match.
     */
    public PendingIntent createActionIntent(int appWidgetId, String action, Context context) {
        Intent intent = new Intent(context, this.getClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(WIDGET_TYPE, widgetType);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs on every broadcast before anything reads the injected fields.
        LanviViaApplication.getComponent(context).inject(this);

        int intentWidgetType = intent.getIntExtra(WIDGET_TYPE, -1);

        // Intents without a type extra, such as framework broadcasts, always pass. Tagged ones
        // reach only the provider with the same type; for example, a provider of type 1 ignores a
        // broadcast tagged 0.
        if (intentWidgetType != -1 && this.widgetType != intentWidgetType) {
            // Skip events for other widget types
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        String action = intent.getAction();

        // Returning here also skips super.onReceive.
        if(action == null) return;

        String logMessage = "Received action " + action + " from " + appWidgetId + " type " + this.widgetType;

        switch (action) {
            case WIDGET_REDRAW:
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                // A framework update broadcast that carries only EXTRA_APPWIDGET_IDS leaves
                // appWidgetId at 0, so shouldSkipWidget drops it here and those widgets are
                // updated through super.onReceive below.
                onUpdate(context, appWidgetManager, new int[] { appWidgetId });

                notifyDataChanged(appWidgetManager, appWidgetId);

                // After a redraw we clear the empty loading view
                if (intent.getAction().equals(WIDGET_REDRAW)) {
                    setEmptyViewVisibility(appWidgetId, View.GONE, appWidgetManager, context);
                }

                break;
            }
            // Clears the stored section and stops the refresh alarm of the removed widget.
            case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                removeWidgetState(appWidgetId);
                cancelUpdateAlarm(appWidgetId, context);
                break;
            case OPEN_WIDGET_PREFERENCES:
                openWidgetPreferences(context, appWidgetId);
                break;
            case OPEN_ARTICLE:
                // The template PendingIntent has no articleId, so the value has to come from the
                // fill-in intent of the clicked list row.
                String articleId = intent.getStringExtra("articleId");
                openArticle(context, articleId, appWidgetId);
                break;
            case WIDGET_RESET_ALARMS:
                updateAllWidgets(appWidgetManager, context);
                break;
            case OPEN_SECTION:
                loadPagesAndOpenSection(context, appWidgetId);
                break;
            case WIDGET_UPDATE_ALARM:

                // While the screen is off the refresh is skipped, and the next alarm tries again.
                if (isScreenInteractive(context)) {
                    notifyDataChanged(appWidgetManager, appWidgetId);
                }
                break;
            case WIDGET_SKIP_LOADING:
                setEmptyViewVisibility(appWidgetId, View.GONE, appWidgetManager, context);
                break;

            // Click on circular arrows that makes the widget start loading new data
            case WIDGET_UPDATE_BUTTON: {
                // Show loading view until widget is updated eventually
                // After or if update success, we remove this loading view
                setEmptyViewVisibility(appWidgetId, View.VISIBLE, appWidgetManager, context);
                // Request the refresh with a broadcast
                Intent pingIntent = new Intent();
                // No component is set, so any receiver in this package that listens for
                // FORCE_WIDGET_REFRESH gets it. The loading view stays up until a WIDGET_REDRAW or
                // WIDGET_SKIP_LOADING for this widget hides it.
                pingIntent.setAction(FORCE_WIDGET_REFRESH);
                pingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                pingIntent.setPackage(context.getPackageName());
                context.sendBroadcast(pingIntent);
                break;
            }
        }

        // AppWidgetProvider's own dispatch still runs for every action that was not filtered out
        // above, so standard broadcasts reach onUpdate, onDeleted and the other framework
        // callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Fetched once and used to skip invalid ids and ids of other provider classes.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));

        for (int id : appWidgetIds) {

            if (shouldSkipWidget(id, allWidgetIds)) continue;

            // Connect the remoteViewsAdapter (which gives views from ISWidgetService to
            // the view in the list)
            Intent serviceIntent = new Intent(context, ISWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            serviceIntent.putExtra(WIDGET_TYPE, widgetType);
            // Intents that differ only in extras compare equal. The URI built from the extras
            // makes each widget id and type bind to its own list factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            serviceIntent.setPackage(context.getPackageName());
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_layout);
            views.setRemoteAdapter(R.id.list_view, serviceIntent);
            views.setScrollPosition(R.id.list_view, 0);

            // getPages may emit before or after the updateAppWidget below. Both push this same
            // RemoteViews object, so whichever comes last carries everything set up to then.
            bindWidgetContent(context, id, views, appWidgetManager);

            PendingIntent openArticleIntent = this.createActionIntent(id, OPEN_ARTICLE, context);
            // Clicked rows merge their fill-in intent into this OPEN_ARTICLE template.
            views.setPendingIntentTemplate(R.id.list_view, openArticleIntent);

            PendingIntent openSectionIntent = this.createActionIntent(id, OPEN_SECTION, context);
            views.setOnClickPendingIntent(R.id.widgetTitleBar, openSectionIntent);

            PendingIntent openPreferencesIntent = this.createActionIntent(id, OPEN_WIDGET_PREFERENCES, context);
            views.setOnClickPendingIntent(R.id.widgetOverflow, openPreferencesIntent);

            PendingIntent updateButtonPendingIntent = this.createActionIntent(id, WIDGET_UPDATE_BUTTON, context);
            views.setOnClickPendingIntent(R.id.widgetReload, updateButtonPendingIntent);

            appWidgetManager.updateAppWidget(id, views);

            // Every update re-arms the alarm; setRepeating with a matching PendingIntent replaces
            // the earlier alarm.
            scheduleUpdateAlarm(id, context);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    protected void notifyDataChanged(AppWidgetManager appWidgetManager, int appWidgetId) {
        // Makes the list's RemoteViewsFactory reload its data for list_view.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
    }

    protected void scheduleUpdateAlarm(int appWidgetId, Context context) {
        long sectionId = preferenceManager.getWidgetSectionTimestamp(appWidgetId);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long alarmInterval = (sectionId == 34L ? 300000 : 600000); // section 34 updates every 5 min, others every 10 min.
        // ELAPSED_REALTIME does not wake the device, and the first alarm fires one full interval
        // after this call.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmInterval, alarmInterval, createActionIntent(appWidgetId, WIDGET_UPDATE_ALARM, context));
    }

    /**
     * Ids that shouldSkipWidget rejects are ignored. partiallyUpdateAppWidget changes only the
     * empty view's visibility, so the rest of the widget keeps what onUpdate set. Type 1 uses the
     * single layout and every other type the list layout.
     */
    protected void setEmptyViewVisibility(int appWidgetId, int state, AppWidgetManager appWidgetManager, Context context) {
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        if (shouldSkipWidget(appWidgetId, allWidgetIds)) return;

        int layoutId = widgetType == 1 ? R.layout.widget_single_layout : R.layout.widget_list_layout;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setViewVisibility(R.id.empty_view, state);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
}
