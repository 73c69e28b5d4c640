/*
 * Shows one content page and its child pages in a swipeable pager. The nested Builder packs the
 * page id or key, colour, start position and flags into Intent extras, and the private getters
 * read them back. onCreate builds the views and calls loadPages, which looks the page up in the
 * repository's cached pages and otherwise fetches it through loadPageFromWeb; both paths end in
 * setupPager. Pager position 0 is the page itself and position n is its child n-1, a mapping that
 * goToParentPage, getChildPage and onPageChanged share. currentPage, selectedPosition and
 * currentPageId are set while loading and read on every page change.
 */
package fi.lanvivia.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.Menu
import android.view.MotionEvent
import android.view.View

import fi.lanvivia.R
import fi.lanvivia.adapters.SectionPagerAdapter
import fi.lanvivia.model.Page
import fi.lanvivia.ui.SwipeBackViewPager
import fi.lanvivia.ui.pages.SelectedPage

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SectionActivity : BaseActivity(), SwipeBackViewPager.BackSwipeListener {
    /**
     * Page whose children fill the pager; after goToParentPage it is the parent of the requested
     * page.
     */
    private var currentPage: Page? = null
    /**
     * Set once a web fetch starts; onPageChanged passes its negation to the toolbar update.
     */
    private var loadedFromWeb: Boolean = false
    /**
     * Pager position to open: -1 until onCreate reads the intent (default 0), then possibly
     * replaced by goToParentPage or reset to 0 by loadPageFromWeb.
     */
    private var selectedPosition = -1
    /**
     * Id of the page at selectedPosition when loading finished, or -1; onPageChanged compares the
     * shown page against it.
     */
    private var currentPageId = -1L

    private val pageColor: Int?
        get() {
            // -1 marks a missing extra, so the getter returns null and onCreate keeps the default
            // toolbar and status bar colours.
            val color = intent.getIntExtra("pageColor", -1)
            return if (color == -1) null else color
        }

    private val pageId: Long
        get() = intent.getLongExtra("id", -1)

    private val pageKey: String?
        get() = intent.getStringExtra("key")

    private val pageUrl: String?
        get() = intent.getStringExtra("url")

    private val isGrandChildPage: Boolean
        get() = intent.getBooleanExtra("is_grand_child_page", false)

    private val isTagPage: Boolean
        get() = intent.getBooleanExtra("is_tag_page", false)

    private val fallbackUrl: String?
        get() = intent.getStringExtra("fallback_url")

    /**
     * Packs the extras that SectionActivity's getters read; each setter returns the same builder
     * so calls chain, and the no-argument constructor sets neither id nor key.
     */
    class Builder {
        private val bundle = Bundle()

        constructor()

        constructor(pageId: Long) {
            bundle.putLong("id", pageId)
        }

        constructor(pageKey: String) {
            bundle.putString("key", pageKey)
        }

        fun setPageColor(pageColor: Int?): Builder {
            if (pageColor != null) {
                bundle.putInt("pageColor", pageColor)
            }
            return this
        }

        fun setFallbackUrl(url: String): Builder {
            bundle.putString("fallback_url", url)
            return this
        }

        fun setGrandChildPage(isGrandChildPage: Boolean): Builder {
            bundle.putBoolean("is_grand_child_page", isGrandChildPage)
            return this
        }

        fun setSelectedPage(selectedPage: Int): Builder {
            bundle.putInt("selectedPage", selectedPage)
            return this
        }

        fun setRef(ref: String?): Builder {
            bundle.putString("ref", ref)
            return this
        }

        fun setTagPage(isTagPage: Boolean): Builder {
            bundle.putBoolean("is_tag_page", isTagPage)
            return this
        }

        // The menu's names for the selected child page, the grandchild flag and the page colour.
        fun setIndex(index: Int): Builder = setSelectedPage(index)

        fun setExclusive(isGrandChildPage: Boolean): Builder = setGrandChildPage(isGrandChildPage)

        fun setRestriction(pageColor: Int): Builder = setPageColor(pageColor)

        fun setUrl(url: String): Builder {
            bundle.putString("url", url)
            return this
        }

        // The bundle is copied into the new intent, so setter calls made after build only affect
        // intents built later.
        fun build(context: Context): Intent {
            val intent = Intent(context, SectionActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun getCoordinatorView(): View {
        return findViewById(R.id.coordinator)
    }

    override fun onContentReset() {
        loadPages()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedPosition = intent.getIntExtra("selectedPage", 0)

        setContentView(R.layout.activity_section)
        rootContainer = findViewById(R.id.root)

        setupSwipeBackPager()

        val toolbar = setupToolbar()
        toolbar.setOnClickListener { scrollToTop() }
        titleText = toolbar.findViewById(R.id.toolbar_title)

        val pageColor = pageColor
        pageColor?.let {
            screenController.createToolbarBackground(this, it)
            screenController.setStatusBarColor(this, it)
        }

        loadingView = findViewById(R.id.retryLayout)
        floatingButton = findViewById(R.id.fab_webview)
        setupGestureDetector()

        if (isPinnedShortcut) {
            analytics.trackAction("PinnedShortcut", "OpenPinnedShortcut", pageKey)
        }

        loadPages()

        val cat = analytics.lastCategory
        // The survey event fires two seconds after creation, and only when the last tracked
        // analytics category was the menu.
        if ("menu" == cat) {
            val handler = Handler()
            handler.postDelayed({
                errorHelper.showSurveyForEvent("section_opened_from_sections_menu")
            }, 2000L)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestureDetector() {
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // need to return true in onDown otherwise onSingleTabUp isn't called
            override fun onDown(event: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                if (pagerAdapter != null) {
                    analytics.trackAction("ui-action", "back to top", "Ylös")
                    scrollToTop()
                }
                return true
            }
        })
        // Touches on the floating button go through the detector, so a single tap scrolls the
        // current page to the top.
        floatingButton!!.setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val optionsMenu: Int
        optionsMenu = if (canPinShortcut()) {
            R.menu.menu_section
        } else {
            R.menu.menu_section_no_pin
        }

        menuInflater.inflate(optionsMenu, menu)

        // Menu items are updated for currentPage, which is still null if loading has not finished
        // yet.
        screenController.updateMenu(this, SelectedPage.ofNullable(currentPage))
        return true
    }

    private fun loadPages() {
        // first() takes only the first emitted page list, so later repository updates do not
        // rebuild the pager; onContentReset calls this again to reload.
        val pagesSubscription = contentRepository.pages
                .observeOn(AndroidSchedulers.mainThread())
                .first()
                .subscribe({ pages ->
                    if (!isTagPage) {
                        currentPage = findPage(pages, pageId, pageKey)
                    }
                    if (currentPage == null) {
                        loadPageFromWeb()
                    } else {
                        // Only an explicit selectedPage of -1 keeps the found page as the pager
                        // root; with the default 0 it is replaced by its parent when one exists.
                        if (selectedPosition != -1) {
                            goToParentPage()
                        } else {
                            selectedPosition = 0
                        }
                        setupPager()
                    }
                    // On the web path the fetched page arrives in a later main-thread callback, so
                    // this still reads the earlier currentPage and gives -1 when that is null.
                    currentPageId = getChildPage(selectedPosition, currentPage)?.id ?: -1
                    updateSwipeDirections(true)
                }, ErrorLogger)

        subscriptions.add(pagesSubscription)
    }

    private fun findPage(pages: List<Page>, pageId: Long, pageKey: String?): Page? {
        // A valid id wins over the key, and the widget analytics event is sent only for a page
        // found by key.
        return if (pageId != -1L) {
            contentRepository.findPageById(pages, pageId)
        } else {
            val page = contentRepository.findPageByKey(pages, pageKey)
            if (page != null && isPinnedWidget) {
                analytics.trackAction("PinnedWidget",
                        "OpenPikakuvakeWidget",
                        page.title)
            }
            page
        }
    }

    /**
     * Logs errors from the cached page list; after an error the stream ends, so no pager is built
     * and currentPageId stays unchanged.
     */
    private object ErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Log.e(TAG, Log.getStackTraceString(throwable))
        }
    }

    private fun goToParentPage() {
        // For grandchild pages the requested page itself stays the root and the intent's position
        // is kept.
        if (!isGrandChildPage) {
            val parentPage = contentRepository.getParentPage(currentPage)
            parentPage?.let {
                // Example: a page at index 2 of its parent's children gives position 3, because
                // position 0 is the parent; a page not among them gives indexOf -1, so position 0.
                selectedPosition = parentPage.children.indexOf(currentPage) + 1
                currentPage = parentPage
            }
        }
    }

    private fun loadPageFromWeb() {
        // A fetched page always opens at its own position 0, with no parent lookup.
        loadedFromWeb = true
        selectedPosition = 0
        val observable: Observable<Page>
        // Lookup order is id, then url, then key.
        if (pageId != -1L) {
            observable = contentRepository.getPage(pageId, false)
        } else if (pageUrl != null) {
            observable = contentRepository.getPageByKey(pageUrl)
        } else {
            observable = contentRepository.getPageByPath(pageKey)
        }
        loadPage(observable)
    }

    private fun loadPage(observable: Observable<Page>) {
        val pageSubscription = observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    currentPage = page
                    setupPager()
                }, { throwable ->
                    val url = fallbackUrl
                    // With no fallback URL the load error is shown in the coordinator layout; with
                    // one, the URL is opened instead and this screen closes, and if that start
                    // throws the error is shown after all.
                    if (url == null) {
                        handleLoadError(throwable, networkUtils, findViewById(R.id.coordinator))
                    } else {
                        try {
                            startActivity(subscriptionFlags.createUrlIntent(url))
                            finish()
                        } catch (e: Exception) {
                            handleLoadError(throwable, networkUtils, findViewById(R.id.coordinator))
                        }

                    }
                })
        subscriptions.add(pageSubscription)
    }

    private fun setupPager() {
        pager = findViewById(R.id.pager)
        pagerAdapter = SectionPagerAdapter(this, storageHelper, currentPage, pager)
        pagerAdapter.currentPosition = selectedPosition
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(this)

        // Setting the current item to the position the pager already shows fires no page-change
        // callback, so position 0 is announced directly.
        if (selectedPosition == 0) {
            onPageChanged(0)
        } else {
            pager.setCurrentItem(selectedPosition, false)
        }
        openPagerIndexFromIntent()
    }

    private fun scrollToTop() {
        // Does nothing until setupPager has created the adapter.
        pagerAdapter?.let {
            pagerAdapter.activateCurrent()
            screenController.expandToolbar(this)
        }
    }

    override fun onPageChanged(position: Int) {
        super.onPageChanged(position)

        hideErrorView()

        val childPage = getChildPage(position, currentPage)
        screenController.updateToolbar(this, titleText, null, subtitleText, SelectedPage.ofNullable(childPage), false, !loadedFromWeb)

        checkImagesAndReload()

        pagerAdapter.showPage(position)
        // True when the shown page is the one the screen opened on or the root at position 0; any
        // other child passes false.
        updateSwipeDirections(childPage != null && childPage.id == currentPageId || position == 0)
    }

    /**
     * Maps a pager position to a page: 0 is currentPage and n is children[n-1], so position 2 is
     * the second child; a position past the children list throws.
     */
    private fun getChildPage(position: Int, currentPage: Page?): Page? {
        if (currentPage == null) {
            return null
        }
        return if (position == 0) {
            currentPage
        } else {
            currentPage.children[position - 1]
        }
    }

    override fun onResume() {
        super.onResume()
        // Tracking starts and stops with the screen's visibility, and only once the adapter
        // exists.
        pagerAdapter?.startTracking(referrer)

        paused = false
    }

    override fun onPause() {
        super.onPause()
        pagerAdapter?.stopTracking()
    }

    /**
     * Skipped when the button is missing or a snackbar is showing; otherwise the show or hide runs
     * 150 ms later on the button's message queue.
     */
    fun setFabVisible(visible: Boolean) {
        if (floatingButton == null || isSnackbarShown) return

        try {
            val delay: Long = 150
            floatingButton!!.postDelayed({
                if (visible) {
                    floatingButton!!.show()
                } else {
                    floatingButton!!.hide()
                }
            }, delay)
        } catch (e: Exception) {
            Log.getStackTraceString(e)
        }

    }

    companion object {
        private val TAG = SectionActivity::class.java.simpleName
    }
}
