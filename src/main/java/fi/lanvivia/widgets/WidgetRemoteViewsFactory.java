/*
 * Supplies the rows of an article list widget and also acts as a receiver for force-refresh
 * broadcasts. onDataSetChanged reads the pages, looks up this widget's stored section and fetches
 * up to 20 articles on a new thread. The result is deduplicated and sorted when the section calls
 * for it, then stored in articles and announced by a redraw or skip-loading broadcast; on failure
 * the factory waits for the network to return. getCount, getItemId and getViewAt all read that
 * stored list. One subscription field holds either the fetch or the network watch.
 */
package fi.lanvivia.widgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.model.Page;
import fi.lanvivia.model.WidgetArticle;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DateUtils;
import fi.lanvivia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.schedulers.Schedulers;

public class WidgetRemoteViewsFactory extends BroadcastReceiver implements RemoteViewsService.RemoteViewsFactory {

    ImageLoader imageLoader;
    NetworkUtils networkUtils;
    PageRepository repository;
    PreferenceManager preferences;

    protected Context context;
    protected Subscription subscription;
    protected List<WidgetArticle> articles;

    private boolean loadImages = true;
    protected boolean loading = false;

    private int widgetId;
    private int widgetType;

    /**
     * Injection must come first so the four dependency fields are set before any callback. A
     * missing widgetType extra becomes -1.
     */
    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        LanviViaApplication.getComponent(context).inject(this);
        this.context = context;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        widgetType = intent.getIntExtra("widgetType", -1);
    }

    /**
     * Keeps the first article for each id and preserves order by checking every item against those
     * already kept. For example, ids [5, 3, 5, 7] give [5, 3, 7].
     */
    private List<WidgetArticle> removeDuplicates(List<WidgetArticle> input) {
        List<WidgetArticle> out = new ArrayList<>();
        for (WidgetArticle article1 : input) {
            boolean contains = false;
            for (WidgetArticle article2 : out) {
                if (article1.getId() == article2.getId()) {
                    contains = true;
                    break;
                }
            }
            if (!contains) out.add(article1);
        }
        return out;
    }

    /**
     * Deduplication and the newest-first sort apply only to regular pages. A null list skips them
     * and, like an empty one, counts as unchanged, so the old list stays and a skip-loading
     * broadcast is sent.
     */
    private void onArticlesLoaded(boolean sortByDate, List articles) {
        loading = false;
        if (articles != null && sortByDate) {
            articles = removeDuplicates(articles);
            //Sort
            Collections.sort(articles, (WidgetArticle article1, WidgetArticle article2) -> article1.getPublishDate() > article2.getPublishDate() ? -1 : 1);
        }
        if (articlesChanged(this.articles, articles)) {
            this.articles = articles;
            sendRedrawBroadcast();
        } else {
            sendSkipLoadingBroadcast();
        }
    }

    /**
     * The network watch replaces the fetch in the subscription field. The next
     * available-connection event then sends a redraw, and a later unsubscribeArticles cancels this
     * watch too.
     */
    private void onLoadError(Throwable throwable) {
        loading = false;
        throwable.printStackTrace();
        subscribeConnection();
    }

    private void onConnectionChanged(Boolean b) {
        if (b) sendRedrawBroadcast();
    }

    private void loadArticles(List<Page> pages) {
        long sectionTimestamp = preferences.getWidgetSectionTimestamp(widgetId);
        boolean sortByDate = isRegularPage(sectionTimestamp, pages);
        fetchArticles(sectionTimestamp, sortByDate);
    }

    /**
     * Cancelling first keeps at most one request alive through the shared subscription field. A
     * response slower than 10 seconds ends in onLoadError.
     */
    private void fetchArticles(long sectionTimestamp, boolean doSorting) {
        unsubscribeArticles();
        subscription = repository.getWidgetArticles(sectionTimestamp, 20)
                .subscribeOn(Schedulers.newThread())
                .timeout(10, TimeUnit.SECONDS)
                .subscribe((articles) -> onArticlesLoaded(doSorting, articles), (error) -> onLoadError(error));
    }

    /**
     * Compares only the size and the first id. Old ids [9, 8, 7] and new ids [9, 8, 6] count as
     * unchanged. A new list of different length, or any list replacing a null or empty one, counts
     * as changed.
     */
    private boolean articlesChanged(List<WidgetArticle> articles1, List<WidgetArticle> articles2) {
        boolean changed = false;
        if (articles2 == null || articles2.isEmpty()) {
            changed = false;
        } else if (articles1 == null || articles1.isEmpty() || articles1.size() != articles2.size()) {
            changed = true;
        } else {
            if (articles1.get(0).getId() != articles2.get(0).getId()) changed = true;
        }
        return changed;
    }

    private void sendSkipLoadingBroadcast() {
        Intent intent = new Intent("fi.lanvivia.widgets.ISWidgetProvider.WIDGET_SKIP_LOADING");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("widgetType", widgetType);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendRedrawBroadcast() {
        Intent intent = new Intent("fi.lanvivia.widgets.ISWidgetProvider.WIDGET_REDRAW");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("widgetType", widgetType);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("widgetType", widgetType);
        intent.putExtra("Random", Math.random() * 1000);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Returns false only for a found page whose key is one of the two listed keys. A page that is
     * not found counts as regular, so its articles are deduplicated and sorted.
     */
    private boolean isRegularPage(long timestamp, List<Page> pages) {
        Page page = repository.findPageById(pages, timestamp);
        return !(page != null && ("etusivu".equals(page.getKey()) || "luetuimmat".equals(page.getKey())));
    }

    private void subscribeConnection() {
        subscription = networkUtils.getNetworkAvailableSubject()
                .subscribe((bool) -> onConnectionChanged(bool), Throwable::printStackTrace);
    }

    private void unsubscribeArticles() {
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
    }

    @Override
    public int getCount() {
        // Reading the field once means onReceive cannot null it between the null check and size().
        List<WidgetArticle> articles = this.articles;
        return articles == null ? 0 : articles.size();
    }

    @Override
    public long getItemId(int i) {
        List<WidgetArticle> articles = this.articles;
        return articles == null || articles.size() <= i ? -1 : articles.get(i).getId();
    }

    @Override
    public RemoteViews getLoadingView() {
        // After a force refresh loading is true, so the empty layout is shown instead of the
        // loading layout.
        if (loading) return new RemoteViews(context.getPackageName(), R.layout.widget_empty_view);
        return new RemoteViews(context.getPackageName(), R.layout.widget_loading_view);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getViewAt(int i) {
        List<WidgetArticle> articles = this.articles;
        if (articles == null || i > articles.size() - 1) return null;
        WidgetArticle article = articles.get(i);
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        bindArticle(article, mView);
        // The image is fetched synchronously while the row is built. Data saver, a missing URL or
        // any exception, including a failed decode, hides the image view instead.
        try {
            if (loadImages && article.getPictureUrl() != null) {
                byte[] bytes = imageLoader.refreshImage(article.getPictureUrl(), Collections.emptyMap()).bytes;
                mView.setImageViewBitmap(R.id.widgetItemImage, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else {
                mView.setViewVisibility(R.id.widgetItemImage, View.GONE);
            }
        } catch (Exception e) {
            mView.setViewVisibility(R.id.widgetItemImage, View.GONE);
        }
        Bundle extras = new Bundle();
        extras.putString("articleId", String.valueOf(article.getId()));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        mView.setOnClickFillInIntent(R.id.widgetItemLayout, fillInIntent);
        return mView;
    }

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("fi.lanvivia.widgets.ISWidgetProvider.FORCE_REFRESH");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onDataSetChanged() {
        // Re-evaluated on every refresh, so a change to data saver applies from the next load.
        loadImages = networkUtils.getConnectionLimit() != NetworkUtils.ConnectionLimit.DATA_SAVER;
        // Returns before any articles arrive. first() takes a single pages result, and completion
        // is signalled later by the redraw or skip-loading broadcast.
        repository.getPages().first().subscribe((pages) -> loadArticles(pages), Throwable::printStackTrace);
    }

    @Override
    public void onDestroy() {
        unsubscribeArticles();
        // Pairs with the registration in onCreate, so onCreate must have run first.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int extraId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Acts only on a force refresh for this widget's own id. Clearing the list makes getCount
        // return 0 until the next load, and setting loading switches getLoadingView to the empty
        // layout.
        if (widgetId == extraId && "fi.lanvivia.widgets.ISWidgetProvider.FORCE_REFRESH".equals(intent.getAction())) {
            articles = null;
            loading = true;
            sendUpdateBroadcast();
        }
    }

    /**
     * Shared with FlipperWidgetFactory, which binds the same title and formatted date into its own
     * item layout.
     */
    protected void bindArticle(WidgetArticle article, RemoteViews mView) {
        mView.setTextViewText(R.id.widgetItemText, article.getTitle());
        mView.setTextViewText(R.id.widgetItemDate, DateUtils.formatDate(article.getPublishDate()));
    }

}
