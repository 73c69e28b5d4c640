/*
 * Routes analytics events from screen views, user actions and errors to three engine backends
 * (GTM, Chartbeat, Krux), to UserReport and to Firebase Analytics. A host must call setCmpManager,
 * then initialize: initialize reads the CMP manager, builds and registers the backends, and then
 * releases every callback queued through runWhenInitialized by emitting on a PublishSubject.
 * Screen views store the viewed Page or Article in currentContent, and later action events copy
 * that content's title, categories, path and extras. Before sending, each event is filtered by
 * SPPD consent, then gets the user's login and ODC status. Krux consent is pushed as a bundle of
 * flags 1.5 seconds after initialization and again whenever updateKruxConsent is called.
 */
package fi.lanvivia.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenravo.sanomakit.analytics.SKChartbeatAnalyticsBackend
import com.fenravo.sanomakit.analytics.SKChartbeatConfiguration
import com.fenravo.sanomakit.analytics.SKGoogleTagManagerAnalyticsBackend
import com.fenravo.sanomakit.analytics.SKGoogleTagManagerConfiguration
import com.fenravo.sanomakit.analytics.SKKruxAnalyticsBackend
import com.fenravo.sanomakit.analytics.SKKruxConfiguration
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackend
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendType
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEngine
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys
import com.fenravo.sanomakit.analytics.base.SKInvalidKeyException
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewArticle
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCategory
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewFrontPage
import com.fenravo.sanomakit.analytics.base.model.SKLeikiInformation
import com.fenravo.sanomakit.analytics.base.model.SKUserInfoParameter
import com.fenravo.sanomakit.analytics.base.type.SKEventVisibilityType
import com.fenravo.sanomakit.analytics.transform.GtmEventTransformer
import com.fenravo.sanomakit.base.FenravoKit
import com.audienceproject.userreport.UserReport
import fi.lanvivia.AppType
import fi.lanvivia.ads.AdManager
import fi.lanvivia.analytics.events.ChartbeatUserInteractedEvent
import fi.lanvivia.analytics.events.ChartbeatUserTypedEvent
import fi.lanvivia.analytics.transformers.ChartbeatUserInteractedEventTransformer
import fi.lanvivia.analytics.transformers.ChartbeatUserTypedEventTransformer
import fi.lanvivia.api.MALConnectionType
import fi.lanvivia.api.PageRepository
import fi.lanvivia.api.UserManager
import fi.lanvivia.model.Article
import fi.lanvivia.model.Cacheable
import fi.lanvivia.model.Page
import fi.lanvivia.preferences.PreferenceManager
import fi.lanvivia.utils.AppLauncher
import fi.lanvivia.utils.CmpManager
import fi.lanvivia.utils.CrashlyticsHelper
import fi.lanvivia.utils.DeviceInfo
import fi.lanvivia.utils.RemoteConfigProvider
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds the collaborators given in initialize and setCmpManager in lateinit fields. Any public
 * call that reaches them before both setup calls have run throws
 * UninitializedPropertyAccessException, except work wrapped in runWhenInitialized.
 */
@SuppressLint("DefaultLocale")
class AnalyticsManager(
    private val context: Context,
    private val deviceInfo: DeviceInfo,
    private val crashlytics: CrashlyticsHelper,
    private val firebase: RemoteConfigProvider
) {
    //region Fields
    // FenravoKit fields
    private lateinit var krux: SKKruxAnalyticsBackend
    private lateinit var gtmBackend: SKAnalyticsBackend<*, *>
    private lateinit var userManager: UserManager
    private lateinit var adManager: AdManager
    private lateinit var cmpManager: CmpManager
    private lateinit var preferenceManager: PreferenceManager

    // Audience Project fields
    private var audienceProjectTracker: UserReport? = null

    // Internal fields
    private var initialized: Boolean = false
    private lateinit var pagesManager: PageRepository
    /**
     * Appended to the category id in buildCategoryId so that tablet traffic gets its own key. It
     * stays empty on phones and on any other device type.
     */
    private var tabletSuffix: String = ""
    /**
     * Set by trackAction after each action is sent, so it holds the category of the most recent
     * action, or null before the first one.
     */
    var lastCategory: String? = null
        private set
    private var connectionType: MALConnectionType? = null
    /**
     * Set only by trackPageView and never cleared by trackPageDisappear. fillContentInfo reads it
     * to enrich every later action event.
     */
    private var currentContent: Cacheable? = null
    /**
     * Resolved once at construction and reused as the app_type value for GTM extras and for the
     * Firebase user property.
     */
    private val analyticsName: String = AppType.get(context).analyticsName
    /**
     * Emits a single true from initialize. Callbacks subscribed before that point run
     * synchronously on the thread that calls initialize.
     */
    private val initSubject = PublishSubject.create<Boolean>()
    //endregion Fields

    //region Initialization
    init {
        if (deviceInfo.type == DeviceInfo.DeviceType.TABLET) {
            this.tabletSuffix = "/tablet"
        }
    }

    private val audienceProjectUnit: String
        get() = "fenravo"

    private val audienceProjectUuid: String
        get() = "AUDIENCE_PROJECT_UUID"

    /**
     * Requires setCmpManager to have been called first, because it reads cmpManager.spadConsent.
     * Calling it before then makes the lateinit access throw, and that exception is rethrown
     * wrapped in a RuntimeException.
     */
    fun initialize(
        userManager: UserManager,
        adManager: AdManager,
        preferenceManager: PreferenceManager,
        pagesManager: PageRepository
    ) {
        // These fields are assigned before the try block because createKruxBackend reads adManager
        // and queued callbacks read userManager and preferenceManager.
        this.userManager = userManager
        this.adManager = adManager
        this.preferenceManager = preferenceManager
        this.pagesManager = pagesManager

        try {
            val engine = SKAnalyticsEngine.getInstance()
            engine.setAccountManager(userManager)

            // The Chartbeat backend is registered but not kept in a field. Only krux and
            // gtmBackend are queried later, for segments and for transformers.
            engine.addBackend(createChartbeatBackend())
            krux = createKruxBackend()
            engine.addBackend(krux)
            gtmBackend = createGtmBackend()
            engine.addBackend(gtmBackend)

            // The flag is set before onNext, so any queued callback that itself calls
            // runWhenInitialized runs at once instead of subscribing to a subject that will not
            // emit again.
            initialized = true
            initSubject.onNext(true)
            // Because initialized is already true, this schedules the consent update on a new
            // thread 1500 ms from now, using the CMP's SPAD value as read at this moment.
            updateKruxConsent(cmpManager.spadConsent, 1500L)// Update consent 1.5 secs after initialization.

            sendFirebaseUserProperties()
        } catch (e: Exception) {
            // Any failure in engine setup or backend creation is rethrown unchecked, so the caller
            // of initialize sees the crash.
            throw RuntimeException(e)
        }
    }

    fun setCmpManager(cmpManager: CmpManager) {
        this.cmpManager = cmpManager

        // When remote config disables UserReport, the tracker stays null, and every later
        // audienceProjectTracker?. call does nothing. Anonymous tracking is switched on when SPAM
        // consent is absent.
        if (isAudienceProjectEnabled) {
            audienceProjectTracker =
                    UserReport.configure(context, audienceProjectUnit,
                            audienceProjectUuid,
                            !cmpManager.spamConsent)
        }
    }
    //endregion Initialization

    //region FenravoKit Setup
    private fun createChartbeatBackend(): SKAnalyticsBackend<*, *> {
        // The two transformers registered below let this backend handle the app's own
        // ChartbeatUserInteractedEvent and ChartbeatUserTypedEvent classes.
        val configuration = SKChartbeatConfiguration()
        configuration.accountId = "CHARTBEAT_ACCOUNT_ID"
        configuration.hostDomain = "news.example"
        val chartbeatBackend = SKChartbeatAnalyticsBackend()
        chartbeatBackend.initialize(context, configuration)
        val eventTransformers = chartbeatBackend.eventTransformers

        eventTransformers.put(ChartbeatUserInteractedEvent::class.java, ChartbeatUserInteractedEventTransformer())
        eventTransformers.put(ChartbeatUserTypedEvent::class.java, ChartbeatUserTypedEventTransformer())
        return chartbeatBackend
    }

    private fun createGtmBackend(): SKAnalyticsBackend<*, *> {
        // Any device type other than PHONE, including unknown ones, gets the tablet app name.
        val phone = deviceInfo.type == DeviceInfo.DeviceType.PHONE
        val configuration = SKGoogleTagManagerConfiguration()
        configuration.appName = if (phone) "EN android" else "EN android tablet"
        configuration.setDomain("android.news.example")
        val gtmBackend = SKGoogleTagManagerAnalyticsBackend()
        gtmBackend.initialize(context, configuration)
        return gtmBackend
    }

    private fun createKruxBackend(): SKKruxAnalyticsBackend {
        val configuration = SKKruxConfiguration()
        configuration.configId = "KRUX_CONFIG_ID"
        configuration.appName = "EN-Android"

        val kruxBackend = SKKruxAnalyticsBackend()
        kruxBackend.initialize(context, configuration)

        // Garleren is wired in only when the ad manager provides a Garleren manager.
        if (adManager.garlerenManager != null) {
            // When the ad manager has no Garleren manager, the Krux backend is left with its
            // default Garleren settings.
            kruxBackend.setGarlerenEnabled(true)
            kruxBackend.setTagManager(adManager.garlerenManager)
        }
        return kruxBackend
    }
    //endregion FenravoKit Setup

    //region Send
    private fun sendToBackends(event: SKAnalyticsEvent, vararg backends: Backend) {
        // A mutable copy is needed so that GTM can be dropped without changing the caller's vararg
        // array.
        val backendList = backends.toMutableList()

        // GTM only receives events when the SPPD consent is given.
        if (!cmpManager.sppdConsent && backends.contains(Backend.GTM)) {
            backendList.remove(Backend.GTM)
        }

        if (backendList.isEmpty()) {
            return
        }

        // Apply common user info to event, including login and ODC status.
        applyUserInfo(event)

        val engine = SKAnalyticsEngine.getInstance()
        // Maps each enum value to the backend class the engine was registered with in initialize.
        val backendClasses = backendList.map { it.skClass }.toTypedArray()
        sendToEngine(engine, event, backendClasses)
    }

    /**
     * Defers the send until initialization. The event object has already been built, so its
     * content info and Krux segments reflect the time of the call, not the time of sending.
     */
    private fun sendEvent(event: SKAnalyticsEvent, vararg backends: Backend) {
        if (backends.isNotEmpty()) {
            runWhenInitialized {
                sendToBackends(event, *backends)
            }
        }
    }

    /**
     * Catches Throwable so that a failing backend cannot crash the tracking call. The error is
     * only logged.
     */
    private fun sendToEngine(engine: SKAnalyticsEngine, event: SKAnalyticsEvent, cs: Array<Class<out SKAnalyticsBackend<*, *>>>) {
        try {
            engine.sendEventTo(event, *cs)
        } catch (e: Throwable) {
            Log.e(tag, Log.getStackTraceString(e))
        }
    }

    /**
     * Sends to every backend through the engine's own sendEvent, without the consent filter or
     * applyUserInfo used by sendToBackends.
     */
    private fun sendEngineEvent(engine: SKAnalyticsEngine, event: SKAnalyticsEvent) {
        try {
            engine.sendEvent(event)
        } catch (e: Throwable) {
            Log.e(tag, Log.getStackTraceString(e))
        }
    }

    /**
     * Logged straight to Firebase Analytics, outside the engine, under the same name and key as
     * the label.
     */
    private fun logLocationConsent(label: String) {
        val bundle = Bundle()
        bundle.putString("location_consent", label)

        FirebaseAnalytics.getInstance(context).logEvent("location_consent", bundle)
    }
    //endregion Send

    //region Tracking
    /**
     * Small utility to fill an [SKAnalyticsEvent] with screen information.
     */
    private fun fillContentInfo(event: SKAnalyticsEvent) {
        // This does nothing until trackPageView has stored some content.
        if (currentContent != null) {
            event.contentId = currentContent!!.id.toString()
            event.title = currentContent!!.title

            // Fill data based on the existing data. Should not be done on interact event, so assume we got appear event.
            @Suppress("CascadeIf")
            val mockItem: SKAnalyticsEvent
            // Rebuilding the full screen-view event reuses the same path, category and extras
            // logic as real screen views. As a side effect, it also runs addSessionExtras and
            // addKruxSegments, without a session source.
            if (currentContent is Page) {
                mockItem = createPageEvent(currentContent as Page, null, SKEventVisibilityType.APPEAR)
            } else if (currentContent is Article) {
                mockItem = createArticleEvent(currentContent as Article, null, SKEventVisibilityType.APPEAR)
            } else {
                return
            }
            // These assignments overwrite the id and title set above with the rebuilt event's
            // values. For a Page, the title therefore becomes the section names joined by " - ".
            event.title = mockItem.title
            event.contentId = mockItem.contentId
            event.setCategories(*mockItem.categories)
            event.author = mockItem.author
            event.publishDate = mockItem.publishDate
            event.pagePath = mockItem.pagePath
            try {
                val extras = mockItem.extras
                if (extras != null) {
                    event.setExtras(extras)
                }
            } catch (e: SKInvalidKeyException) {
                Log.e(tag, Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Action events are always marked APPEAR, so trackEvent routes them to GTM and Krux, and also
     * to Chartbeat once fillContentInfo has supplied a content id.
     */
    private fun createActionEvent(category: String, action: String, label: String?): SKAnalyticsEvent {
        val event = SKAnalyticsEvent()
        event.action = action
        event.category = category
        event.label = label
        event.visibilityType = SKEventVisibilityType.APPEAR
        fillContentInfo(event)
        return event
    }

    /**
     * Fields are set in a fixed order: categories and contentId must be in place before
     * buildPagePath reads them, and categories before addSessionExtras builds the category id.
     */
    private fun createPageEvent(
        page: Page,
        sessionSource: String?,
        eventVisibilityType: SKEventVisibilityType
    ): SKAnalyticsEvent {
        // The event's runtime class decides buildPagePath's branch: a front page gives "/", and a
        // section gives its joined categories.
        val event = if (page.isFrontPage) SKScreenViewFrontPage() else SKScreenViewCategory()
        event.visibilityType = eventVisibilityType
        event.setCategories(*page.sectionHierarchy)
        event.contentId = page.id.toString()

        // For a section hierarchy of ["uutiset", "kotimaa"], the title becomes "uutiset -
        // kotimaa", and the same string is used as the GTM screenName.
        event.title = joinSectionNames(page.sectionHierarchy)
        event.pagePath = buildPagePath(event)
        event.pageType = if (page.isFrontPage) "Frontpage" else "Section frontpage"
        try {
            // An extras failure is logged, and the event is still returned without the remaining
            // extras.
            addSessionExtras(event, sessionSource, event.title)
        } catch (e: Exception) {
            Log.e(tag, Log.getStackTraceString(e))
        }

        return event
    }

    /**
     * Author and theme tags are copied only when they are non-null, so the event keeps its
     * defaults otherwise.
     */
    private fun createArticleEvent(article: Article, sessionSource: String?, eventVisibilityType: SKEventVisibilityType): SKAnalyticsEvent {
        val event = SKScreenViewArticle()
        if (article.author != null) {
            event.author = article.author
        }
        event.contentId = article.id.toString()
        event.title = article.title
        event.publishDate = article.publishDate.toString()
        if (article.themeTags != null) event.setTags(article.themeTags)
        event.setCategories(*article.sectionHierarchy)
        event.visibilityType = eventVisibilityType
        // For categories ["uutiset", "kotimaa"] and contentId "123", the path is
        // "/uutiset/kotimaa/art-123.html".
        event.pagePath = buildPagePath(event)
        event.pageType = "Article"

        try {
            // The GTM screenName for articles is the title followed by the section names, for
            // example "Title - uutiset - kotimaa".
            addSessionExtras(event, sessionSource, article.title + " - " + joinSectionNames(article.sectionHierarchy))
        } catch (e: Exception) {
            Log.e(tag, Log.getStackTraceString(e))
        }

        return event
    }

    /**
     * Builds three separate event objects per backend so that each can be changed on its own:
     * Chartbeat gets its own path and title, and Krux gets site and Leiki data. Content that is
     * neither a Page nor an Article is ignored.
     */
    private fun trackScreenView(cacheable: Cacheable, sessionSource: String?, eventVisibilityType: SKEventVisibilityType, leikiInformation: SKLeikiInformation?) {
        val gtmEvent: SKAnalyticsEvent
        val chartbeatEvent: SKAnalyticsEvent
        val kruxEvent: SKAnalyticsEvent

        if (cacheable is Page) {
            val page = cacheable
            gtmEvent = createPageEvent(page, sessionSource, eventVisibilityType)
            chartbeatEvent = createPageEvent(page, sessionSource, eventVisibilityType)
            // Chartbeat gets a trailing-slash section path, for example "/uutiset/kotimaa/",
            // instead of the "/uutiset/kotimaa" used for GTM.
            chartbeatEvent.pagePath = sectionPath(page)
            // A page's own Chartbeat title takes priority. The fixed front-page title is used only
            // when that field is empty.
            if (!TextUtils.isEmpty(page.chartbeatTitle)) {
                chartbeatEvent.title = page.chartbeatTitle
            } else if (page.isFrontPage) {
                chartbeatEvent.title = "Example News - EN - Suomen suurin uutismedia"
            }
            kruxEvent = createPageEvent(page, sessionSource, eventVisibilityType)
        } else if (cacheable is Article) {
            val article = cacheable
            gtmEvent = createArticleEvent(article, sessionSource, eventVisibilityType)
            chartbeatEvent = createArticleEvent(article, sessionSource, eventVisibilityType)
            chartbeatEvent.pagePath = articlePath(article)
            kruxEvent = createArticleEvent(article, sessionSource, eventVisibilityType)
        } else {
            return
        }
        // Krux, GTM and UserReport receive only appearances, while Chartbeat below receives both
        // appearances and disappearances.
        if (eventVisibilityType == SKEventVisibilityType.APPEAR) {
            kruxEvent.setSite("is-fi")
            kruxEvent.setLeikiInformation(leikiInformation)
            sendEvent(kruxEvent, Backend.KRUX)

            // Send the screen view to GTM.
            sendEvent(gtmEvent, Backend.GTM)

            // Track screen view for Audience Project
            trackAudienceProjectScreenView(cacheable)
        }

        sendEvent(chartbeatEvent, Backend.CHARTBEAT)
    }

    /**
     * Sends a screen view to Audience Project.
     */
    private fun trackAudienceProjectScreenView(cacheable: Cacheable) {
        // This check runs at call time, while the tracking itself may be deferred until
        // initialization.
        if (!isAudienceProjectEnabled) {
            return
        }

        runWhenInitialized {
            audienceProjectTracker?.trackScreenView()

            if (cacheable is Page && cacheable.audienceProjectSectionIdAndroid != null) {
                audienceProjectTracker?.trackSectionScreenView(cacheable.audienceProjectSectionIdAndroid)
            }
            if (cacheable is Article) {
                // Articles carry no section id of their own, so the first emission of the page
                // list is used to find the article's page. The section view is sent
                // asynchronously, or not at all if no page matches.
                pagesManager.getPages().first()
                        .subscribe({ pages ->
                            val page = pagesManager.findPageForArticle(cacheable, pages)
                            if (page != null) {
                                audienceProjectTracker?.trackSectionScreenView(page.audienceProjectSectionIdAndroid)
                            }
                        }, AudienceProjectErrorLogger)
            }
        }
    }
    //endregion Tracking

    //region Helpers
    private fun articlePath(article: Article): String? {
        var urlPath: String?
        try {
            // The share URL's path is used. For example, a URL with path "/uutiset/a/b" yields
            // "/uutiset/a/b". Uri.path may be null, and then null is returned.
            val uri = Uri.parse(article.shareUrl)
            urlPath = uri.path
        } catch (e: Exception) {
            Log.getStackTraceString(e)
            // Parse failures give an empty path.
            urlPath = ""
        }

        return urlPath
    }

    /**
     * For example, the front page gives "/" and the hierarchy ["a", "b"] gives "/a/b/".
     */
    private fun sectionPath(page: Page): String {
        return if (page.isFrontPage)
            "/"
        else
            "/" + TextUtils.join("/", page.sectionHierarchy) + "/"
    }

    private fun buildCategoryId(event: SKAnalyticsEvent): String {
        // Only the first category is used, and an event with no categories yields the bare prefix.
        var category = if (event.categories != null && event.categories.isNotEmpty()) event.categories[0] else ""
        // Example: the category "Sää & Ilma" on a phone gives "is/mobiili/Sää & Ilma", which
        // normalizeKey turns into "is/mobiili/saailma". A tablet adds "/tablet" before
        // normalizing.
        category = "is/mobiili/$category$tabletSuffix"
        return normalizeKey(category)
    }

    /**
     * Any event class other than the three screen-view types gets an empty path.
     */
    private fun buildPagePath(event: SKAnalyticsEvent): String = when (event) {
        is SKScreenViewArticle -> String.format(
                "%s/art-%s.html",
                joinCategories(event.categories),
                event.contentId
        )
        is SKScreenViewCategory -> joinCategories(event.categories)
        is SKScreenViewFrontPage -> "/"
        else -> ""
    }

    /**
     * The leading "/" prefix means ["a", "b"] becomes "/a/b", while null or empty input becomes
     * "/".
     */
    private fun joinCategories(categories: Array<String>?): String {
        return if (categories == null || categories.isEmpty())
            "/"
        else categories.joinToString("/", "/")
    }

    /**
     * Joins section names to a title.
     */
    private fun joinSectionNames(sectionNames: Array<String>): String =
            sectionNames.toList().joinToString(" - ")

    /**
     * Lowercases with the root locale, so the result does not depend on the device language. It
     * then folds ä, å and ö to plain vowels and strips spaces, hyphens and ampersands. Slashes are
     * kept.
     */
    private fun normalizeKey(key: String): String = key.lowercase(Locale.ROOT)
            .replace("ä", "a")
            .replace("å", "a")
            .replace("ö", "o")
            .replace(" ", "")
            .replace("-", "")
            .replace("&", "")

    /**
     * A null event and an event without an id are both treated as having no content id, which
     * keeps them away from Chartbeat in trackEvent.
     */
    private fun hasContentId(event: SKAnalyticsEvent?) = event?.contentId != null

    /**
     * Callers catch the exception. The extras added before the failing call remain on the event.
     */
    @Throws(SKInvalidKeyException::class)
    private fun addSessionExtras(event: SKAnalyticsEvent, sessionSource: String?, pageTitle: String) {
        // session_source is added only when a source was passed, so disappear events and
        // fillContentInfo's rebuilt events never carry it.
        sessionSource?.let {
            event.addExtra(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER, "session_source", it)
        }
        event.addExtra(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER, "page_category_categoryid", buildCategoryId(event))
        // Connection speed is added only after setConnectionType has supplied a non-null value.
        connectionType?.let {
            val connectionTypeString = connectionType!!.type
            event.addExtra(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER, "page_connectionSpeed", connectionTypeString)
        }
        event.addExtra(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER, "screenName", pageTitle)

        // Segments are added last, after all the GTM extras.
        addKruxSegments(event)
    }

    /**
     * Called for each event that passes the consent filter in sendToBackends. The login flag feeds
     * both the SDK's user info and the Krux said_exists extra.
     */
    private fun applyUserInfo(event: SKAnalyticsEvent) {
        val loggedIn = userManager.isLoggedIn

        // Reporting the ODC status.
        val odcStatus = userManager.odcValue
        event.setFenravoAccountODCStatus(odcStatus)

        // Reporting about the user's login status.
        event.setInfo(if (loggedIn) SKUserInfoParameter.LOGGED_IN else SKUserInfoParameter.NOT_LOGGED_IN)

        try {
            // Reporting to Krux whether the user is logged in or not.
            event.addExtra(SKAnalyticsBackendType.KRUX, "said_exists", loggedIn.toString())
            // If one addExtra throws, the extras after it are skipped, but the event is still
            // sent.
            event.addExtra(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER, "app_type", analyticsName)
            // Always include the app consent status.
            event.getExtras(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER, true)!![SKAnalyticsEventParameterKeys.GTM_APP_CONSENT_STATUS.toString()] = "deprecated"
        } catch (e: SKInvalidKeyException) {
            Log.e(tag, Log.getStackTraceString(e))
        }
    }
    //endregion Helpers

    //region Remote Config
    private val isAudienceProjectEnabled: Boolean
        get() {
            // A missing remote config counts as enabled, so UserReport is on unless the switch is
            // explicitly false.
            val remoteConfig = firebase.remoteConfig
            return remoteConfig == null || remoteConfig.getBoolean("analytics_switches_audienceproject")
        }
    //endregion Remote Config

    //region Krux
    /**
     * Sets the permissions to track various data using Krux.
     * @see .updateKruxConsent
     */
    fun setKruxConsents(spadConsent: Boolean, sppdConsent: Boolean) {
        // Data-sharing flags need both consents, while remarketing and personalization need only
        // SPAD. For example, spad=true with sppd=false gives 1 for dc, tg, al and sh, and 0 for cd
        // and re.
        val userDataId = spadConsent && sppdConsent
        val bundle = Bundle()

        // set remarketing and user data to true or false
        val remarketing = if (spadConsent) 1 else 0
        val userData = if (userDataId) 1 else 0
        val personalization = if (spadConsent) 1 else 0

        bundle.putInt("dc", remarketing)
        bundle.putInt("tg", remarketing)
        bundle.putInt("al", remarketing)

        bundle.putInt("cd", userData)

        bundle.putInt("sh", personalization)
        bundle.putInt("re", userData)

        bundle.putString("pr", "gdpr")
        try {
            // If reading the advertising id throws, the remaining identifier keys are skipped as
            // well. The bundle is still forwarded without them.
            bundle.putString("idv", FenravoKit.getInstance().advertisingId)
            // Android resettable device id
            bundle.putString("dt", "aaid")
            // Device identifier
            bundle.putString("idt", "device")
        } catch (ignored: Exception) {
        }

        // The bundle is built at once, but it reaches Krux only after initialization has created
        // the backend.
        runWhenInitialized {
            krux.forwardBundle(bundle)
        }
    }

    /**
     * Gets Krux segments of the current browsing session as an array string.
     */
    fun getKruxSegmentsJson(): String {
        // Checked first so that the lateinit krux field is not read before initialize has created
        // it.
        if (!initialized) {
            return "[]"
        }
        val segmentList = krux.getSegments()
        if (segmentList == null || segmentList.isEmpty()) {
            return "[]"
        }
        // For example, the segments ["a", "b"] become "['a','b']", and no segments give "[]".
        return segmentList.joinToString("','", "['", "']")
    }
    //endregion Krux

    //region CMP
    /**
     * Updates Krux's consent regarding data transmission and processing after the given delay.
     *
     * @param spadConsent The user's SPAD consent.
     * @param delay Delay in milliseconds before the consent is updated.
     */
    @SuppressLint("CheckResult")
    fun updateKruxConsent(spadConsent: Boolean, delay: Long) {
        // Each call gets its own thread worker. The worker is unsubscribed once the scheduled
        // action has run or queued its callback.
        val worker = Schedulers.newThread().createWorker()
        worker.schedule({
            runWhenInitialized {
                // The login state is read when the delayed action runs, not when updateKruxConsent
                // is called.
                if (userManager.isLoggedIn) {
                    // Logged in, check for ODC consent first, then update SPAD and SPPD consents.
                    userManager.userInfoObservable
                            .subscribe({ optionalUser ->
                                val odcAllowed = optionalUser != null && optionalUser.isOdcConsentOptedIn
                                // A null user, or one without ODC opt-in, sends SPPD as false, so
                                // the data-sharing flags become 0 even with SPAD consent.
                                setKruxConsents(spadConsent, odcAllowed)
                            }, KruxConsentErrorLogger)
                } else {
                    // Use SPAD consent as SPPD consent as well, since we don't have ODC consent yet.
                    setKruxConsents(spadConsent, true)
                }
            }
            // If initialization has not yet happened, the callback is still queued on initSubject
            // and will run later on the initializing thread.
            worker.unsubscribe()
        }, delay, TimeUnit.MILLISECONDS)
    }

    /**
     * Sets the current connection type.
     */
    fun setConnectionType(connectionType: MALConnectionType?) {
        this.connectionType = connectionType
    }
    //endregion CMP

    //region Segments
    private fun addKruxSegments(event: SKAnalyticsEvent) {
        // Events built before initialization get no segments, even if they are sent later.
        if (!initialized) {
            return
        }
        val segments = krux.getSegments()
        // The segments are written into the GTM transformer's configuration for this event class,
        // which is shared, so the last event built sets what the transformer holds.
        val gtmEventTransformer = gtmBackend.getEventTransformerForEvent(event.javaClass)
        if (gtmEventTransformer is GtmEventTransformer) {
            gtmEventTransformer.configuration.kruxSegments = segments
        }

        // The same segments are also tagged onto the event itself.
        SegmentEventTagger.tagSegments(event, segments)
    }
    //endregion Segments

    //region Public API
    fun trackPageView(cacheable: Cacheable, sessionSource: String?, leikiInformation: SKLeikiInformation?) {
        // Stored before tracking so that later action events describe this content.
        currentContent = cacheable
        trackScreenView(cacheable, sessionSource, SKEventVisibilityType.APPEAR, leikiInformation)
        crashlytics.log("Page viewed: " + cacheable.url)
    }

    /**
     * Only Chartbeat receives this, because trackScreenView sends the other backends appearances
     * only. currentContent is left unchanged.
     */
    fun trackPageDisappear(cacheable: Cacheable) {
        trackScreenView(cacheable, null, SKEventVisibilityType.DISAPPEAR, null)
    }

    /**
     * The action event is built inside the deferred callback, so its content info comes from
     * whatever was being viewed when initialization completed. It goes to GTM only, subject to
     * SPPD consent.
     */
    fun sendApiErrorAnalytics(apiUrl: String, message: String?) {
        runWhenInitialized {
            sendToBackends(createActionEvent("Error", apiUrl, message), Backend.GTM)
        }
    }

    fun sendHtmlLoadingError(url: String, message: String?) {
        runWhenInitialized {
            sendToBackends(createActionEvent("Error", "HTML: $url", message), Backend.GTM)
        }
    }

    fun sendWebViewProviderAnalytics() {
        // The event is built immediately via trackAction, and only its sending waits for
        // initialization.
        val action = String.format("WebView provider: %s", AppLauncher.getWebViewName())
        val label = AppLauncher.getWebViewVersion(context)
        trackAction("application", action, label)
    }

    fun sendLocationPermissionAnalytics() {
        runWhenInitialized {
            // Sends the permission state both as a "Location" action and as a separate Firebase
            // event with the same "Yes" or "No" label.
            val hasPermission = preferenceManager.isV1LocationEnabled()
            val label = if (hasPermission) "Yes" else "No"
            trackAction("Location", label, null)
            logLocationConsent(label)
        }
    }

    fun sendErrorAnalytics(name: String, message: String?) {
        runWhenInitialized {
            sendToBackends(createActionEvent("Error", name, message), Backend.GTM)
        }
    }

    /**
     * The routing is: APPEAR with a content id goes to GTM, Chartbeat and Krux; APPEAR without one
     * goes to GTM and Krux; DISAPPEAR with a content id goes to Chartbeat; anything else is
     * dropped.
     */
    fun trackEvent(event: SKAnalyticsEvent) {
        // Typing has no content id or visibility, so like a gesture it goes straight to the engine.
        if (event is ChartbeatUserTypedEvent) return sendEngineEvent(SKAnalyticsEngine.getInstance(), event)
        // The check runs before routing, so for actions it depends on whether fillContentInfo
        // found current content.
        val hasContentId = hasContentId(event)

        if (event.visibilityType == SKEventVisibilityType.APPEAR) {
            if (hasContentId) {
                sendEvent(event, Backend.GTM, Backend.CHARTBEAT, Backend.KRUX)
            } else {
                sendEvent(event, Backend.GTM, Backend.KRUX)
            }
        } else if (event.visibilityType == SKEventVisibilityType.DISAPPEAR && hasContentId) {
            sendEvent(event, Backend.CHARTBEAT)
        }
    }

    fun trackAction(category: String, action: String, label: String?) {
        // The action is tracked first, and gesture-specific work follows.
        trackEvent(createActionEvent(category, action, label))

        // Only the exact lowercase category "gesture" triggers the Chartbeat interaction ping and
        // the Crashlytics log line.
        if (category == "gesture") {
            // Update Chartbeat idle-time.
            val engine = SKAnalyticsEngine.getInstance()
            sendEngineEvent(engine, ChartbeatUserInteractedEvent())
            crashlytics.log("Gesture: $action")
        }
        // Updated after sending, even when every backend was filtered out by consent.
        lastCategory = category
    }

    /**
     * Sends user properties, such as device information and consent statuses, to Firebase Analytics.
     */
    fun sendFirebaseUserProperties() {
        // The CMP values are read when the callback runs. Calling this again after the consents
        // change updates the stored properties.
        runWhenInitialized {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.setUserProperty("app_type", analyticsName)
            firebaseAnalytics.setUserProperty("manufacturer", Build.MANUFACTURER)
            firebaseAnalytics.setUserProperty("model", Build.MODEL)
            firebaseAnalytics.setUserProperty("android_version", Build.VERSION.SDK_INT.toString())
            firebaseAnalytics.setUserProperty("app_version_code", 10848.toString())

            // One shared flag decides whether each consent is reported as its own 0 or 1, or as 9
            // for all five.
            val hasAcceptedCmpCategories = preferenceManager.hasCmpAcceptedCategories()
            firebaseAnalytics.setUserProperty("cookieConsent_spam", toConsentCode(hasAcceptedCmpCategories, cmpManager.spamConsent))
            firebaseAnalytics.setUserProperty("cookieConsent_sppd", toConsentCode(hasAcceptedCmpCategories, cmpManager.sppdConsent))
            firebaseAnalytics.setUserProperty("cookieConsent_spcx", toConsentCode(hasAcceptedCmpCategories, cmpManager.spcxConsent))
            firebaseAnalytics.setUserProperty("cookieConsent_spad", toConsentCode(hasAcceptedCmpCategories, cmpManager.spadConsent))
            firebaseAnalytics.setUserProperty("cookieConsent_spma", toConsentCode(hasAcceptedCmpCategories, cmpManager.spmaConsent))
        }
    }

    /**
     * Converts a consent value to a code:
     *
     * Code 0: Categories accepted, consent declined
     * Code 1: Categories accepted, consent given
     * Code 9: Categories not accepted
     *
     * @param hasAcceptedCategories determines if the user has accepted the consent categories.
     * @param hasConsent indicates if the user consents or not.
     */
    private fun toConsentCode(hasAcceptedCategories: Boolean, hasConsent: Boolean): String {
        if (hasAcceptedCategories) {
            return if (hasConsent) "1" else "0"
        }

        return "9"
    }

    fun updateAudienceAnonymousTracking() {
        // Re-reads SPAM consent so that UserReport's anonymous mode follows the current CMP state.
        // It does nothing while the tracker is null.
        runWhenInitialized { audienceProjectTracker?.setAnonymousTracking(!cmpManager.spamConsent) }
    }
    //endregion Public API

    //region Inner classes
    private enum class Backend(val skClass: Class<out SKAnalyticsBackend<*, *>>) {
        /**
         * Each constant's class must match a backend registered in initialize, because
         * sendToBackends uses it as the engine's target.
         */
        GTM(SKGoogleTagManagerAnalyticsBackend::class.java),
        CHARTBEAT(SKChartbeatAnalyticsBackend::class.java),
        KRUX(SKKruxAnalyticsBackend::class.java)
    }
    //endregion Inner classes

    //region Helpers
    /**
     * Runs the callback now if initialised, otherwise once initialisation is done.
     */
    private fun runWhenInitialized(callback: () -> Unit) {
        // Runs synchronously on the caller's thread when already initialized.
        if (initialized) {
            callback()
        } else {
            // The subscription is never disposed. It fires once, on the single emission from
            // initialize.
            initSubject.subscribe({ callback() }, InitErrorLogger)
        }
    }
    //endregion Helpers

    //region Callbacks
    private object InitErrorLogger : Action1<Throwable> {
        /**
         * Each logger is a stateless singleton shared by all subscriptions of its kind, and it
         * only writes the stack trace to the log.
         */
        override fun call(throwable: Throwable) {
            Log.e(tag, Log.getStackTraceString(throwable))
        }
    }

    private object AudienceProjectErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Log.e(tag, Log.getStackTraceString(throwable))
        }
    }

    private object KruxConsentErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Log.e(tag, Log.getStackTraceString(throwable))
        }
    }
    //endregion Callbacks

    companion object {
        /**
         * Used as the Log tag by every error path in this class and its logger objects.
         */
        private val tag = AnalyticsManager::class.java.simpleName
    }
}
