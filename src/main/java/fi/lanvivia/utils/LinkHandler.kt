/*
 * Turns link URLs into Android Intents that open in-app screens, external apps or a browser. On
 * construction it subscribes to the configuration observable. Each emitted Configuration is stored
 * and its URL regexes are compiled, so members that read configuration or the patterns throw
 * UninitializedPropertyAccessException until the first emission arrives. resolveLink tries its
 * checks in a fixed order and returns on the first match. Browser intents all pass through
 * createViewIntent, and those for listed hosts also switch AppLinkActivity off for ten seconds.
 */
package fi.lanvivia.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import fi.lanvivia.activities.AppLinkActivity
import fi.lanvivia.activities.ArticleActivity
import fi.lanvivia.activities.ArticleTabletActivity
import fi.lanvivia.activities.FacebookShareActivity
import fi.lanvivia.activities.FacsimilesModuleLoadingActivity
import fi.lanvivia.activities.ImageSlideActivity
import fi.lanvivia.activities.LoginActivity
import fi.lanvivia.activities.FenravoWebActivity
import fi.lanvivia.activities.SearchActivity
import fi.lanvivia.activities.SectionActivity
import fi.lanvivia.activities.StocksContentActivity
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.api.ConfigurationLoader
import fi.lanvivia.model.Cacheable
import fi.lanvivia.model.Configuration
import fi.lanvivia.model.MenuItem
import fi.lanvivia.model.Page
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * configurationManager is not stored; it is only used once in init to subscribe for configuration
 * updates.
 */
class LinkHandler(
    private val context: Context,
    configurationManager: ConfigurationLoader,
    private val appUtils: AppLauncher,
    private val shareUtils: ShareUtils,
    private val articleLinkHelper: ArticleLinkHelper,
    private val analyticsManager: AnalyticsManager,
    private val chromeCustomTabsUtils: CustomTabsHelper,
    private val deviceInfo: DeviceInfo,
    private val crashlyticsHelper: CrashlyticsHelper
) {

    /**
     * Public and lateinit, so reading it before the configuration observable has emitted throws.
     */
    lateinit var configuration: Configuration
    /**
     * All eight patterns are assigned together in compilePatterns from strings in the current
     * Configuration.
     */
    private lateinit var articlePattern: Pattern
    private lateinit var articleImagePattern: Pattern
    private lateinit var imagePattern: Pattern
    private lateinit var pagePattern: Pattern
    private lateinit var searchPattern: Pattern
    private lateinit var siteSearchPattern: Pattern
    private lateinit var registrationLinkPattern: Pattern
    private lateinit var facsimileLinkPattern: Pattern

    init {
        // The subscription is made in init and not kept, so it stays active for as long as the
        // observable emits. Errors only reach the logger, which leaves the lateinit fields unset
        // if no configuration was ever delivered.
        configurationManager.configurationObservable
            .subscribe({ this.compilePatterns(it) }, ConfigurationErrorLogger.instance)
    }

    /**
     * Any null along the menu item, parent or page chain gives false rather than throwing.
     */
    private fun isUnderMenaiset(menuItem: MenuItem?): Boolean {
        return menuItem?.parentMenuItem?.getPage()?.key == "menaiset"
    }

    /**
     * Compares the explicit component's class name with canonicalName, so implicit intents with no
     * component always give false.
     */
    private fun <T> isIntentFor(intent: Intent, clazz: Class<T>): Boolean {
        return intent.component?.className == clazz.canonicalName
    }

    /**
     * Nothing is tracked for a null target; otherwise the content type sent is always "page",
     * whatever kind of Cacheable the target is.
     */
    private fun trackSocialShare(url: String, target: Cacheable?) {
        if (target == null) {
            return
        }
        val type = "page"
        analyticsManager.trackAction("social share", shareUtils.getNetworkName(url), type)
    }

    private fun getArticleActivityClass(): Class<out ArticleActivity> {
        return if (deviceInfo.isPhone) ArticleActivity::class.java else ArticleTabletActivity::class.java
    }

    /**
     * An implicit intent counts as handleable when the package manager resolves at least one
     * activity for it. An explicit intent counts only when it targets FacebookShareActivity.
     */
    private fun canHandleIntent(i: Intent?): Boolean {
        i ?: return false

        val pm = context.packageManager
        val resolvedActivities = pm.queryIntentActivities(i, 0).size
        val component = i.component

        return if (component == null) {
            resolvedActivities > 0
        } else {
            isFacebookShareIntent(i)
        }
    }

    /**
     * The colour passed to the custom tabs helper is non-null only for menu items whose parent
     * page key is "menaiset".
     */
    private fun createViewIntent(url: String, menuItem: MenuItem? = null): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            chromeCustomTabsUtils.customizeIntent(this, getMenuItemColor(menuItem))
        }
    }

    private fun getMenuItemColor(menuItem: MenuItem?): Int? {
        return if (isUnderMenaiset(menuItem)) menuItem?.style?.colorInt else null
    }

    /**
     * While the component is disabled, the system cannot resolve view intents to AppLinkActivity.
     */
    private fun scheduleAppLinkReset() {
        val appLinkActivityName = AppLinkActivity::class.java.name

        // Disable app link
        appUtils.setComponentEnabled(
            componentClass = appLinkActivityName,
            newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        )

        // Each call gets its own worker. With overlapping calls, the earliest timer re-enables the
        // component even if a later call has just disabled it. Unsubscribing the worker after the
        // task releases its thread.
        val worker = Schedulers.newThread().createWorker()
        worker
            .schedule(
                {
                    val activityClassName2 = AppLinkActivity::class.java.name
                    // Re-enable app link
                    appUtils.setComponentEnabled(
                        componentClass = activityClassName2,
                        newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    )
                    worker.unsubscribe()
                },
                10,
                TimeUnit.SECONDS
            )
    }

    private fun createArticleIntent(
        articleId: Long,
        cacheable: Cacheable?
    ): Intent {
        // The pageId extra is a String: the Page id as text, or "-1" when cacheable is null or not
        // a Page.
        return Intent(context, getArticleActivityClass()).apply {
            putExtra("articleId", articleId)
            putExtra(
                "pageId",
                if (cacheable is Page) cacheable.id.toString() else "-1"
            )
        }
    }

    /**
     * For example, a URL ending in "img-1234567890123" gives 1234567890123. A string shorter than
     * 13 characters throws StringIndexOutOfBoundsException, and non-digits in the tail throw
     * NumberFormatException.
     */
    private fun parseTrailingId(urlString: String): Long {
        // The URL is expected to end with a 13 character ID
        return urlString.substring(urlString.length - 13).toLong()
    }

    /**
     * configuration is set before compiling, so an invalid regex throws PatternSyntaxException
     * partway through the compiles that follow.
     */
    private fun compilePatterns(config: Configuration) {
        configuration = config
        articlePattern = Pattern.compile(config.articleUrlRegex)
        articleImagePattern = Pattern.compile(config.articleImageUrlRegex)
        imagePattern = Pattern.compile(config.imageUrlRegex)
        pagePattern = Pattern.compile(config.pageUrlRegex)
        searchPattern = Pattern.compile(config.searchUrlRegex)
        siteSearchPattern = Pattern.compile(config.siteSearchUrlRegex)
        registrationLinkPattern = Pattern.compile(config.createAccountUrlRegex)
        facsimileLinkPattern = Pattern.compile(config.facsimileUrlRegex)
    }

    /**
     * Shared as a single instance, because it holds no state.
     */
    internal class ConfigurationErrorLogger : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            // Configuration load errors are logged
            Log.e("LinkHandler", "Configuration loading failed", throwable)
        }

        companion object {
            val instance = ConfigurationErrorLogger()
        }
    }

    companion object {
        /**
         * Hosts are compared exactly, so subdomains other than these listed names never match.
         */
        private val trustedHosts = listOf(
            "www.newspaper.example",
            "www.newspaper-short.example"
        )

        /**
         * A URL with no parsable host yields a null host and never matches.
         */
        fun isTrustedHost(linkUrl: String): Boolean {
            return trustedHosts.any {
                Uri.parse(linkUrl).host == it
            }
        }
    }

    /**
     * Returns the URL of the feedback form page.
     */
    fun getFeedbackFormUrl(): String {
        return configuration.baseUrl + "v1/pages/" + configuration.feedbackFormPageId
    }

    /**
     * Creates an [Intent] that opens given user info page using external browser.
     *
     * @see .resolveLink
     */
    fun createInfoPageIntent(resId: Int): Intent? {
        // The codes are 0, 2, 3, 4, 5 and 6; 1 or any other value gives null. Any exception,
        // including reading configuration before it has loaded, also gives null.
        return try {
            when (resId) {
                0 -> configuration.privacyUrl
                2 -> configuration.eulaUrl
                3 -> configuration.notificationsInfoUrl
                4 -> configuration.locationInfoUrl
                5 -> configuration.targetingUsageUrl
                6 -> configuration.personalisationIntroIUrl
                else -> null
            }
                ?.let { createViewIntent(url = it) }
        } catch (e: Exception) {
            null
        }
    }

    fun getMalOrderUrl(): String {
        return configuration.getMalOrderUrl()
    }

    fun createPersonalizedFrontpageIntent(): Intent {
        // Always uses the phone ArticleActivity, unlike createArticleIntent, and adds no pageId
        // extra.
        val intent = Intent(context, ArticleActivity::class.java)
        intent.putExtra("articleId", configuration.articleIdPersonalizedFrontpage.toLong())
        return intent
    }

    val targetingUrl: String
        get() = configuration.targetingUrl

    fun createSearchIntent(url: String): Intent? {
        val searchMatcher = searchPattern.matcher(url)
        val siteSearchMatcher = siteSearchPattern.matcher(url)
        // find() matches anywhere in the URL, and siteSearchMatcher is only tried when
        // searchMatcher fails.
        return if (searchMatcher.find() || siteSearchMatcher.find()) {
            val builder = SearchActivity.IntentBuilder()
            builder.withQueryUrl(url)
            builder.build(context)
        } else null
    }

    /**
     * Creates an [Intent] that opens given page in external browser.
     *
     * @see .resolveLink
     */
    fun createUrlIntent(
        url: String,
        menuItem: MenuItem? = null
    ): Intent {
        // The reset is scheduled when the intent is created, not when it is started, so an intent
        // that is never launched still disables AppLinkActivity for ten seconds.
        val intent = createViewIntent(url = url, menuItem = menuItem)

        // Temporarily disable AppLinkActivity for trusted hosts
        if (isTrustedHost(url)) {
            scheduleAppLinkReset()
        }

        return intent
    }

    fun isLoginIntent(intent: Intent): Boolean {
        return isIntentFor(intent, LoginActivity::class.java)
    }

    fun isFacebookShareIntent(intent: Intent): Boolean {
        return isIntentFor(intent, FacebookShareActivity::class.java)
    }

    /**
     * Resolves a link URL to an [Intent].
     *
     * @param context calling context
     * @param url link URL to resolve
     * @param cacheable content object that might be associated with given [url]
     * @param openInternalBrowser Sets if the in-app browser or chrome custom tab should be opened
     *
     * @return an Intent for the link, or null when the link cannot be handled.
     */
    fun resolveLink(
        context: Context,
        url: String,
        cacheable: Cacheable?,
        openInternalBrowser: Boolean = false
    ): Intent? {
        // Only the empty string is rejected here, since url is non-null.
        if (TextUtils.isEmpty(url)) {
            return null
        }

        crashlyticsHelper.log("Link clicked: $url")

        // A social URL never falls through to the later checks: it gives either the share intent
        // or null.
        if (shareUtils.isSocialUrl(url)) {
            val shareIntent = shareUtils.createUrlIntent(url)
            if (canHandleIntent(shareIntent)) {
                trackSocialShare(url, cacheable)
                // This checks the caller's context parameter, while the intents below are built
                // with the injected this.context.
                if (context is ArticleActivity) {
                    context.setPendingShareRating(true)
                }
                return shareIntent
            }
            return null
        }

        // A prefix test, so a login URL followed by query parameters still opens login.
        if (url.startsWith(configuration.loginUrl)) {
            return LoginActivity.createIntent(this.context, false)
        }

        // The true flag separates registration from the plain login case above.
        if (registrationLinkPattern.matcher(url).find()) {
            return LoginActivity.createIntent(this.context, true)
        }

        // Checked before the generic image pattern, so a URL matching both gets an image id from
        // its last 13 characters plus the cacheable's id as the article id.
        if (articleImagePattern.matcher(url).find()) {
            val slideBuilder = ImageSlideActivity.ImageSlideBuilder()
            slideBuilder.setImageId(parseTrailingId(url))
            cacheable?.id?.let {
                slideBuilder.setArticleId(it)
            }
            return slideBuilder.build(this.context)
        }

        if (imagePattern.matcher(url).find()) {
            val slideBuilder = ImageSlideActivity.ImageSlideBuilder()
            slideBuilder.setImageUrl(url)
            return slideBuilder.build(this.context)
        }

        val articleUriMatcher = articlePattern.matcher(url)
        if (articleUriMatcher.find()) {
            try {
                // Takes the second-to-last capturing group (the only one when there is one),
                // drops everything up to its first "/", then keeps only digits, e.g.
                // "news/story-2000012345" gives "story-2000012345" and then 2000012345. A slug with
                // no digits throws NumberFormatException, which is caught so the URL falls through
                // to the later checks.
                val group = maxOf(articleUriMatcher.groupCount() - 1, 1)
                val articleSlug = articleUriMatcher.group(group)
                    .substring(articleUriMatcher.group(group).indexOf("/") + 1)

                // Strip all characters except digits
                val articleId = articleSlug.replace("[^\\d]".toRegex(), "").toLong()

                // The articleUrl extra is added only on this path, not on the articleLinkHelper
                // path below.
                return createArticleIntent(articleId, cacheable).apply { putExtra("articleUrl", url) }

            } catch (e: Exception) {
                Log.getStackTraceString(e)
            }
        }

        // The helper returns -1 when no article id is found.
        val articleId = articleLinkHelper.parseArticleId(url)
        if (articleId != -1L) {
            return createArticleIntent(articleId, cacheable)
        }

        val matcher = pagePattern.matcher(url)
        if (matcher.find()) {
            try {
                // Tag URLs skip id parsing. Like a failed parse, they fall to the URL-based
                // section builder, so a page match never reaches the later checks.
                if (!url.contains("&tag=") && !url.contains("/tags/")) {
                    val group = maxOf(matcher.groupCount() - 1, 1)
                    val articleSlug = matcher.group(group)
                        .substring(matcher.group(group).indexOf("/") + 1)

                    // Strip all characters except digits
                    val articleId = articleSlug.replace("[^\\d]".toRegex(), "").toLong()

                    // setSelectedPage(-1) is passed together with the numeric id taken from the
                    // slug digits.
                    return SectionActivity.Builder(articleId).setSelectedPage(-1).build(this.context)
                }

            } catch (e: Exception) {
                Log.getStackTraceString(e)
            }

            val builder = SectionActivity.Builder()
            builder.setUrl(url)
            return builder.build(this.context)
        }

        val searchIntent = createSearchIntent(url)
        if (searchIntent != null) {
            return searchIntent
        }

        // Both the https and the http forms are accepted.
        if (url.startsWith("https://www.weather.example") || url.startsWith("http://www.weather.example")) {
            return appUtils.getSupersaaIntent()
        }

        if (url.startsWith("facsimile://")) {
            val uri = Uri.parse(url)
            return FacsimilesModuleLoadingActivity.createIntent(this.context, uri.host)
        }

        if (facsimileLinkPattern.matcher(url).find()) {
            return FacsimilesModuleLoadingActivity.createIntent(this.context, null)
        }

        // Unlike the other configured regexes, this value is tested as a plain substring and is
        // never compiled.
        if (url.contains(configuration.stocksUrlRegex)) {
            val cb = StocksContentActivity.ContentIntentBuilder()
            cb.setContentUrl(url)

            return cb.build(this.context)
        }

        // Requires exact equality, so the base URL with any extra path or query does not match.
        if (configuration.baseUrl == url) {
            // The intent has only an action and no component or data; the keep_root_activity extra
            // travels with it.
            val intent = Intent("finish.activities.msg")
            intent.putExtra("keep_root_activity", true)
            return intent
        }

        // An installed external app takes precedence over any browser for URLs that reach this
        // point.
        ExternalAppLinkHelper.getAppLinkIntent(this.context, url, null)?.let {
            return it
        }

        // Covers both http and https. Any other scheme that reaches here returns null.
        if (url.startsWith("http")) {
            return if (openInternalBrowser) {
                FenravoWebActivity.createIntent(this.context, url)
            } else {
                createUrlIntent(url)
            }
        }

        return null
    }

    /**
     * Creates an [Intent] that opens given link URL in external browser.
     *
     * Deprecated, please use the [LinkHandler.resolveLinkInContext]
     *
     * @see .resolveLink
     */
    @Deprecated(
        "Use resolveLinkInContext",
        ReplaceWith("resolveLinkInContext(activity, linkUrl, content)")
    )
    /**
     * Goes straight to the browser intent and skips every check in resolveLink.
     */
    fun createLinkIntent(linkUrl: String): Intent {
        return createUrlIntent(linkUrl)
    }

    /**
     * Resolves link URLs.
     *
     * @see .resolveLink
     */
    fun resolveLinkInContext(activity: Context, linkUrl: String, content: Cacheable?): Intent? {
        // Calls resolveLink with openInternalBrowser left at false, so plain web links go to
        // createUrlIntent.
        return resolveLink(activity, linkUrl, content)
    }
}
