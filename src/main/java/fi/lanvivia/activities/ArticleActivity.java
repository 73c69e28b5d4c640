/*
 * Shows one opened article in a swipeable pager and lets the reader move to neighbouring articles,
 * comment and share. onCreate reads the article id, URL, category and pageId from the intent, then
 * loadArticle shows either a cached article or a URL placeholder before fetching the full one.
 * When the article arrives, the first page list emission picks a section Page; that page's article
 * list, or the ids held in LongListHolder, is merged around the opened article. A
 * "activity.finish.msg" broadcast finishes the screen once finishCounter reaches zero. The
 * toolbar, bottom bar and floating button are restyled on every page change.
 */
package fi.lanvivia.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.util.CollectionUtils;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.adapters.ArticlePagerAdapter;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.JsInterfaceMessage;
import fi.lanvivia.model.Page;
import fi.lanvivia.ui.ContentFrameLayout;
import fi.lanvivia.ui.CustomViewPager;
import fi.lanvivia.ui.FullscreenVideoListener;
import fi.lanvivia.ui.JsMessageListener;
import fi.lanvivia.ui.SwipeBackViewPager;
import fi.lanvivia.ui.pages.SelectedPage;
import fi.lanvivia.ui.bottombar.ArticleBottomBar;
import fi.lanvivia.utils.FieldCopier;
import fi.lanvivia.utils.LongListHolder;
import fi.lanvivia.utils.RatingRequestHelper;
import fi.lanvivia.utils.RatingRequestScenario;
import fi.lanvivia.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleActivity extends BaseActivity implements ArticleBottomBar.ArticleBottomBarListener, JsMessageListener,
        FullscreenVideoListener, SwipeBackViewPager.BackSwipeListener {
    private ArticleBottomBar bottomBar;

    /**
     * -1 means the intent gave no article id.
     */
    private long articleId;
    private String articleUrl;
    private boolean isBreakingNews;
    private String fullCategory;
    /**
     * -1 means no pageId was passed; findPage then looks the page up by category instead.
     */
    private long initialPageId;
    /**
     * Holds the last pager item handled by onPageChanged, so repeat callbacks for the same object
     * are ignored.
     */
    private Object currentPageItem;
    private Page currentPage;
    private ShareDialog facebookShareDialog;
    /**
     * Set by onPreviousClicked and read by onPageChanged to pick the swipe border.
     */
    private boolean pageChangedByUser;
    /**
     * Set when a share starts; onResume consumes it once to show the share survey and rating
     * prompt.
     */
    private boolean pendingShareRating;
    /**
     * Number of finish broadcasts to absorb before the receiver actually finishes this activity.
     */
    private int finishCounter;
    /**
     * Blocks a second comments launch until onResume sets it back to true.
     */
    private boolean commentsOpenAllowed;

    @Inject
    ShareUtils shareUtils;
    @Inject
    RatingRequestHelper ratingRequester;
    @Inject
    FieldCopier articleUpdater;
    @Inject
    LongListHolder pageRepository;

    private Page commentsPage;

    public ArticleActivity() {
        articleId = -1;
        articleUrl = null;
        isBreakingNews = false;
        initialPageId = -1;
        commentsOpenAllowed = true;
    }

    /**
     * Places the opened article within a loaded list. If the list lacks articleId, the article is
     * put in front and its index becomes 0. insertArticles then adds the rest around the copy
     * already in the adapter.
     */
    private void mergeArticles(Article article, List<Article> articles) {
        int alreadyAddedPos = indexOfArticle(articles, articleId);
        if (alreadyAddedPos == -1) {
            articles.add(0, article);
            alreadyAddedPos = 0;
        }

        insertArticles(articles, alreadyAddedPos);
    }

    private void cancelArticleNotification() {
        // -1 is the default when the launch did not come from a notification, so nothing is
        // cancelled.
        int notificationId = getIntent().getIntExtra("notificationId", -1);

        // The opened id is recorded in the adapter even when there is no notification to cancel.
        ArticlePagerAdapter.setOpenedArticleId(articleId);
        if (notificationId != -1) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Article currentArticle() {
        return (Article) pagerAdapter.getCacheable();
    }

    /**
     * Linear search by id. Returns the first match, or -1 when none matches.
     */
    private int indexOfArticle(List<Article> articles, long articleId) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId() == articleId) {
                return i;
            }
        }

        return -1;
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottomNavigation);
        // The same view is also stored in the base class field, so shared base code can drive it.
        bottomNavigation = bottomBar;
        bottomBar.setArticleBottomBarListener(this);
    }

    /**
     * The first call creates the adapter with this single article and allows only right swipes.
     * Later calls pass the adapter's current article and the new one to copyFields, so the
     * existing pager item stays in place. loadContent true runs onPageChanged(0) to show the
     * content.
     */
    private void showArticle(Article article, boolean loadContent) {
        article.setLoadPriority(Cacheable.LoadPriority.HIGH);

        if (pagerAdapter == null) {
            List<Article> articles = new ArrayList<>();
            articles.add(article);

            pager = findViewById(R.id.pager);
            pagerAdapter = new ArticlePagerAdapter(this, storageHelper, pager, articles, this);

            pager.setAdapter((ArticlePagerAdapter) pagerAdapter);
            pager.addOnPageChangeListener(this);
            pager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.RIGHT);
        } else {
            Article currentArticle = currentArticle();
            articleUpdater.copyFields(currentArticle, article);
        }

        if (loadContent) {
            onPageChanged(0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setContentView(R.layout.activity_article);

        rootContainer = findViewById(R.id.root);

        ViewGroup toolBar = setupToolbar();
        toolBar.setOnClickListener(this::onTitleClick);

        titleText = toolBar.findViewById(R.id.toolbar_title);
        iconView = toolBar.findViewById(R.id.toolbar_title_image);
        subtitleText = toolBar.findViewById(R.id.toolbar_subtitle);

        loadingView = findViewById(R.id.retryLayout);
        TextView errorText = loadingView.findViewById(R.id.retry_layout_text);
        errorText.setText(getString(R.string.article_loading_error));

        ContentFrameLayout root = findViewById(R.id.root);
        root.initBottomBar();

        floatingButton = findViewById(R.id.fab_webview);

        setupSwipeBackPager();

        // onDown returns true so the detector keeps the whole gesture, which onSingleTapUp needs
        // before it fires. A tap scrolls to the top only once the adapter exists.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (pagerAdapter != null) {
                    analytics.trackAction("ui-action", "back to top", "Ylös");
                    scrollToTop();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // The detector's result is returned, so touches it handles are consumed instead of
        // reaching the button's own handling.
        floatingButton.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        initBottomBar();
    }

    private void showFab() {
        floatingButton.show();
    }

    private void onTitleClick(View view) {
        scrollToTop();
    }

    /**
     * Loads the articles for the stored ids, with the flag set to true, and merges them on the
     * main thread.
     */
    private void loadCachedPages(List<Long> pageIds, Article article) {
        sectionRepository.getArticles(pageIds, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onLoadedPages(article, result),
                        Throwable::printStackTrace);
    }

    private void onPagesLoaded(Article article, List<Article> result) {
        mergeArticles(article, result);
    }

    private void onLoadError(Throwable e) {
        handleLoadError(e, networkUtils, getCoordinatorView());
        e.printStackTrace();
    }

    private void onLoadedPages(Article article, List<Article> articles) {
        mergeArticles(article, articles);
    }

    /**
     * Called with the first page list only. When no page is found, neither the toolbar refresh nor
     * the neighbouring article load happens.
     */
    private void onFirstPageLoaded(Article article, List<Page> result) {
        currentPage = findPage(result);
        if (currentPage != null) {
            refreshPage(article, false);

            loadPages(currentPage, article);
        }
    }

    /**
     * Chooses the article's page, else the page keyed "etusivu". When neither is found, the
     * toolbar and bottom bar keep their current look.
     */
    private void bindPage(Article article, boolean animated, List<Page> result) {
        Page page = contentRepository.findPageForArticle(article, result);
        if (page == null) {
            page = contentRepository.findPageByKey(result, "etusivu");
        }

        if (page != null) {
            SelectedPage selectedPage = SelectedPage.ofNullable(page);
            screenController.updateToolbar(this, titleText, iconView,
                    subtitleText, selectedPage, animated, true);

            applyPageStyle(page);
        }
    }

    private void loadPages(Page page, Article article) {
        // A non-empty id list from LongListHolder takes precedence over the page's own article
        // list.
        List<Long> pageIds = pageRepository.getLongs();
        if (!CollectionUtils.isEmpty(pageIds)) {
            // Tracked until it has run, so its thread ends then, or when the screen is destroyed.
            Scheduler.Worker worker = Schedulers.newThread().createWorker();
            subscriptions.add(worker);
            worker.schedule(() -> {
                try {
                    loadCachedPages(pageIds, article);
                } finally {
                    subscriptions.remove(worker);
                }
            });
        } else {
            // Fetches the page's articles on a new thread and merges them around the opened
            // article on the main thread.
            Subscription subs = contentRepository.getArticles2(page.getArticles(), page.getCacheables(), page.getCachekey())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onPagesLoaded(article, result),
                            Throwable::printStackTrace);

            subscriptions.add(subs);
        }
    }

    private void loadArticle() {
        // A cached article is shown at once and no network load is started.
        Article cachedArticle = sectionRepository.getCachedArticle(articleId);
        if (cachedArticle != null) {
            onArticleLoaded(cachedArticle);
            return;
        }

        // With a URL, a placeholder marked for HTML-only loading is shown first, without loading
        // content. The later onArticleLoaded then updates that same pager item through
        // showArticle.
        if (articleUrl != null) {
            Article article = new Article();
            article.setId(articleId);
            article.setUrl(articleUrl);
            article.setForLoadingHtmlOnly(true);
            showArticle(article, false);
        }

        Subscription subs = sectionRepository.getArticle2(articleId, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onArticleLoaded, this::onLoadError);
        subscriptions.add(subs);
    }

    /**
     * Exceptions are printed rather than thrown, so a tap before the pager is ready does no harm.
     */
    private void scrollToTop() {
        try {
            pagerAdapter.activateCurrent();
            screenController.expandAppBar(this);
            bottomBar.setExpanded(true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openComments(JsInterfaceMessage message) {
        // When offline, nothing launches and the offline error is shown instead.
        if (networkUtils.isNetworkConnected()) {
            if (commentsOpenAllowed) {
                // Only applied on API level 26
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    remoteConfig.captureScreen(this, getCurrentWebView());
                }

                Article article = currentArticle();
                startActivity(CommentsActivity.buildIntent(this, article, message, commentsPage));
            }

            // Set false even when this call was blocked, so double taps start only one
            // CommentsActivity until the next onResume.
            commentsOpenAllowed = false;
        } else {
            showOfflineErrorOn(getCoordinatorView());
        }
    }

    /**
     * True only when extras exist and pageId reads as -1. A missing key, or a non-String value
     * that Bundle reads as null, falls back to "-1". A non-numeric string throws
     * NumberFormatException.
     */
    private boolean hasNoPageId(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String pageIdStr = extras.getString("pageId", "-1");
            long pageId = Long.parseLong(pageIdStr);
            return pageId == -1;
        }

        return false;
    }

    /**
     * Every intent started from here, including the share chooser and comments, inherits
     * initialPageId when it carries no pageId of its own.
     */
    @Override
    public void startActivity(Intent intent) {
        if (hasNoPageId(intent)) {
            intent.putExtra("pageId", initialPageId);
        }

        super.startActivity(intent);
    }

    /**
     * For breaking news, or when no pageId was given, each key from splitCategory is tried in
     * order and a later match replaces an earlier one. For example, if two keys both match, the
     * second key's page is used. Then initialPageId is tried, and page id 1 is the last fallback.
     * The result is null only if none of these exist.
     */
    private Page findPage(List<Page> pages) {
        String[] categories = contentRepository.splitCategory(fullCategory);
        Page page = null;
        if (isBreakingNews || initialPageId == -1) {
            for (String category : categories) {
                Page tmp = contentRepository.findPageByKey(pages, category);
                if (tmp != null) {
                    page = tmp;
                }
            }
        }

        if (page == null && initialPageId != -1) {
            page = contentRepository.findPageById(pages, initialPageId);
        }

        if (page == null) {
            page = contentRepository.findPageById(pages, 1);
        }

        return page;
    }

    private void trackShare(String socialMedia) {
        analytics.trackAction("social share", socialMedia, "bottom-menu");
        // The rating prompt waits until the user returns to this screen in onResume.
        pendingShareRating = true;
    }

    private void shareArticle() {
        // Returns quietly while the pager has no current item.
        Object cacheable = pagerAdapter.getCacheable();
        if (cacheable == null) {
            return;
        }

        Article article = (Article) cacheable;
        startActivity(shareUtils.createShareChooser(article, getPackageManager(),
                getString(R.string.chooser_tip)));

        trackShare("Android share menu");
        analytics.trackAction("ui action", "bottom menu", "share");
    }

    /**
     * Category and breaking-news data from the loaded article replace the intent values before
     * findPage uses them in onFirstPageLoaded.
     */
    private void onArticleLoaded(Article article) {
        errorHelper.showSurvey2("article_opened", article.getSectionHierarchy());
        isBreakingNews = article.isBreakingNews();
        fullCategory = article.getFullCategory();
        showArticle(article, true);

        observePages(article);

        updateBottomBar();

        // An "openShare" launch opens the share chooser as soon as the article is shown.
        if (getIntent().getBooleanExtra("openShare", false)) {
            shareArticle();
        }
    }

    private void updateBottomBar() {
        if (pagerAdapter != null) {
            Object articleCandidate = pagerAdapter.getCacheable();
            if (articleCandidate instanceof Article) {
                Article article = (Article) articleCandidate;
                // Comments are enabled only when visible, online, and either still open or already
                // having comments. For example, an ended article with 3 comments stays enabled,
                // but with 0 it is disabled.
                bottomBar.setCommentEnabled(article.isCommentsVisible() && networkUtils.isNetworkConnected() && (!article.isCommentingEnded() || article.getNumberOfComments() != 0));
                // ADD_COMMENT is used only for an open article with no comments. Every other case,
                // such as 2 comments, shows SEE_COMMENTS.
                ArticleBottomBar.ButtonType commentButtonType = article.getNumberOfComments() == 0 && !article.isCommentingEnded() ?
                        ArticleBottomBar.ButtonType.ADD_COMMENT : ArticleBottomBar.ButtonType.SEE_COMMENTS;
                bottomBar.setCommentButtonType(commentButtonType);
                bottomBar.setShareEnabled(!TextUtils.isEmpty(article.getShareUrl()));
            } else {
                bottomBar.setCommentEnabled(false);
                bottomBar.setShareEnabled(false);
            }

            updateNavButtons();
        }
    }

    private void applyPageStyle(Page page) {
        bottomBar.setBackground(page.getColor());
        // Dark titles get black icons, otherwise white, for contrast with the page colour.
        int iconColor = page.getHasDarkTitle() ? Color.BLACK : Color.WHITE;
        bottomBar.setIconsColors(iconColor);
    }

    private void observePages(Article article) {
        // Only the first page list emission is used, so later page updates do not repeat the
        // article merge.
        Subscription subs = contentRepository.getPages()
                .first()
                .subscribe(result -> onFirstPageLoaded(article, result), Throwable::printStackTrace);

        subscriptions.add(subs);
    }

    /**
     * Assumes the adapter already holds the opened article as its only item. Articles before
     * alreadyAddedIndex go in front and those after it go to the end, skipping its duplicate. For
     * example, [A,B,X,C] with X at 2 turns [X] into [A,B,X,C]; position 2 then gets the web view
     * and becomes current unless openPagerIndexFromIntent handled it.
     */
    private void insertArticles(List<Article> articles, int alreadyAddedIndex) {
        if (articles != null && !articles.isEmpty()) {
            List<Object> adapterArticles = ((ArticlePagerAdapter) pagerAdapter).getArticles();

            adapterArticles.addAll(0, articles.subList(0, Math.min(alreadyAddedIndex, articles.size())));
            if (articles.size() > alreadyAddedIndex + 1) {
                adapterArticles.addAll(articles.subList(alreadyAddedIndex + 1, articles.size()));
            }

            int startPosition = Math.min(alreadyAddedIndex, adapterArticles.size() - 1);
            if (startPosition > 0) {
                pagerAdapter.moveWebView(startPosition);
            }

            pagerAdapter.notifyDataSetChanged();
            if (!openPagerIndexFromIntent()) {
                pager.setCurrentItem(alreadyAddedIndex);
            }

            updateNavButtons();
        }
    }

    private void updateNavButtons() {
        // Previous is off on the first item and next is off on the last. For example, with 4 items
        // at position 3, only previous stays enabled.
        bottomBar.setPreviousEnabled(pager.getCurrentItem() != 0);
        bottomBar.setNextEnabled(pager.getCurrentItem() < pagerAdapter.getCount() - 1);
    }

    private void refreshPage(Article article, boolean animated) {
        // Pages are reloaded when the change is animated or no page is chosen yet. They are also
        // reloaded when the article names a page key that differs from the current page's key. A
        // null key with a known page skips the reload.
        if (animated || currentPage == null ||
                !(article.getPageKey() == null || article.getPageKey().equals(currentPage.getKey()))) {
            contentRepository.getPages()
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pages -> bindPage(article, animated, pages), Throwable::printStackTrace);
        }
    }

    @Override
    public void onCommentClicked() {
        String action;
        if (bottomBar.getCommentButtonType() == ArticleBottomBar.ButtonType.ADD_COMMENT) {
            openComments(JsInterfaceMessage.withAction("comment:show-form"));
            action = "write comment";
        } else {
            openComments(JsInterfaceMessage.withAction("comment:load-more"));
            action = "show comments";
        }

        analytics.trackAction("ui action", "bottom menu", action);
    }

    @Override
    public void onPageChanged(int position) {
        pagerAdapter.setCurrentPosition(position);

        Object cacheable = pagerAdapter.getCacheable();
        // This is an identity check, so repeated callbacks for the same object stop here before
        // any UI work.
        if (currentPageItem == cacheable) {
            return;
        }
        currentPageItem = cacheable;

        super.onPageChanged(position);

        Article article = (Article) cacheable;

        checkImagesAndReload();

        refreshPage(article, false);

        updateBottomBar();
        screenController.expandAppBar(this);
        bottomBar.setExpanded(true, true);

        boolean softBorder;
        // The border is soft on position 0 always. Elsewhere it is soft only when no user change
        // was recorded and the item is still the opened article.
        if ((pageChangedByUser || article.getId() != articleId) && position != 0) {
            softBorder = false;
        } else {
            softBorder = true;
        }

        updateSwipeDirections(softBorder);

        // This runs last, after the toolbar, bottom bar and swipe directions match the new item.
        pagerAdapter.showPage(position);
    }

    @Override
    public void onShareClicked() {
        shareArticle();
    }

    @Override
    public void onNextClicked() {
        if (pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            // Marks the page change as button-driven for the base class before the pager moves.
            gestureSuppressed = true;
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);

            analytics.trackAction("gesture", "button-right", null);
            analytics.trackAction("ui action", "bottom menu", "forward");
        }
    }

    @Override
    public void onFacebookShareClicked() {
        // The SDK is initialized on first use instead of at startup.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        if (ShareDialog.canShow(ShareLinkContent.class)
                && pagerAdapter.getCacheable() instanceof Article) {
            Article article = currentArticle();

            // One dialog instance is kept and reused for later shares.
            if (facebookShareDialog == null) {
                facebookShareDialog = new ShareDialog(this);
            }

            ShareLinkContent shareLinkContent = shareUtils.buildShareLinkContent(article.getTitle(),
                    article.getFacebookUrl());

            // When offline, sharing goes ahead only if the native app can show the content;
            // otherwise the offline error appears.
            if (!networkUtils.isNetworkConnected() &&
                    !facebookShareDialog.canShow(shareLinkContent, ShareDialog.Mode.NATIVE)) {
                showOfflineErrorOn(getCoordinatorView());
            } else {
                facebookShareDialog.show(shareLinkContent);
                trackShare("Facebook");

                analytics.trackAction("ui action", "bottom menu", "facebook share");
            }
        }
    }

    @Override
    public void onMessage(JsInterfaceMessage message) {
        // Only actions containing "comment" are handled. "comment:show-form" is tracked as "write"
        // and others as "show more", and all of them open the comments screen.
        if (message.getAction().contains("comment")) {
            String action = "show more";
            if (message.getAction().contains("comment:show-form")) {
                action = "write";
            }

            analytics.trackAction("comments", action, String.valueOf(currentArticle().getId()));

            openComments(message);
        }
    }

    @Override
    public View getCoordinatorView() {
        return bottomBar.getCoordinatorLayout();
    }

    @Override
    public void onBottomBarVisibilityChanged(boolean shown, boolean animationActive) {
        // Returns early until views and the adapter exist, and while a snackbar is shown.
        if (floatingButton == null || bottomBar == null || pagerAdapter == null) {
            return;
        }

        if (isSnackbarShown()) {
            return;
        }

        try {
            boolean isBottomBarVisible = bottomBar.isExpanded();
            if (isBottomBarVisible) {
                floatingButton.hide();
            } else {
                // The button is hidden at once when the bar expands. It reappears 150 ms after the
                // bar collapses.
                floatingButton.postDelayed(this::showFab, 150);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideFab() {
        if (floatingButton != null) {
            floatingButton.hide();
        }
    }

    @Override
    protected void onContentReset() {
        loadArticle();
    }

    @Override
    public void onPreviousClicked() {
        if (pager.getCurrentItem() > 0) {
            Object currentPage = pagerAdapter.getCacheable();
            if (currentPage instanceof Article) {
                // Records whether the user is leaving the originally opened article, which
                // onPageChanged uses to pick the swipe border.
                pageChangedByUser = ((Article) currentPage).getId() == articleId;
            }
            gestureSuppressed = true;
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);

            analytics.trackAction("gesture", "button-left", null);
            analytics.trackAction("ui action", "bottom menu", "back");
        }
    }

    public void setFinishCounter(int finishCounter) {
        this.finishCounter = finishCounter;
    }

    public void setPendingShareRating(boolean pendingShareRating) {
        this.pendingShareRating = pendingShareRating;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These are the result codes FacebookShareActivity sets for its offline case and its
        // cannot-show case.
        if (resultCode == -1345624) {
            showOfflineErrorOn(getCoordinatorView());
        } else if (resultCode == -6542321) {
            Toast.makeText(this, R.string.error_share, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each "activity.finish.msg" broadcast either finishes or uses up one count. For example, a
     * counter of 2 lets the third broadcast finish.
     */
    private BroadcastReceiver finishReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (finishCounter == 0) {
                finish();
            } else {
                finishCounter--;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanviViaApplication.getComponent(this).inject(this);

        Intent intent = getIntent();
        // The intent's pageId is read as a String. Without one, initialPageId stays -1.
        articleId = intent.getLongExtra("articleId", -1);
        articleUrl = intent.getStringExtra("articleUrl");
        isBreakingNews = intent.getBooleanExtra("isBreakingNews", false);
        fullCategory = intent.getStringExtra("fullCategory");
        String pageIdStr = intent.getStringExtra("pageId");
        if (pageIdStr != null) {
            initialPageId = Long.parseLong(pageIdStr);
        }

        // The views must exist before loadArticle, because showArticle looks up the pager view.
        initViews();

        loadArticle();
        cancelArticleNotification();
        // Registered here and unregistered in onDestroy, so it is active for the activity's whole
        // lifetime.
        registerReceiver(finishReceiver2, new IntentFilter("activity.finish.msg"));

        if (getIntent().getBooleanExtra("opened_from_search", false)) {
            errorHelper.showSurveyForEvent("article_opened_from_search_results");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(finishReceiver2);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (pagerAdapter != null) {
            pagerAdapter.stopTracking();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-opens the comments gate after returning from CommentsActivity or any other screen.
        commentsOpenAllowed = true;

        if (pagerAdapter != null) {
            Object cacheable = pagerAdapter.getCacheable();
            if (cacheable instanceof Article) {
                Article article = (Article) cacheable;
                if (article.getPageKey() != null) {
                    // Forces an animated toolbar refresh on return, as the animated flag always
                    // reloads pages.
                    refreshPage(article, true);
                }
            }
        }

        if (pendingShareRating) {
            errorHelper.showSurveyForEvent("article_shared");
            ratingRequester.maybeShowRatingPrompt(this, RatingRequestScenario.ARTICLE_SHARED);
            pendingShareRating = false;
        }
    }
}
