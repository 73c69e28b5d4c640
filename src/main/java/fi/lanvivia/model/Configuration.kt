/*
 * Holds the app's settings as an immutable data class: base and info URLs, regex patterns (kept as
 * strings) for recognising kinds of links, page ids and timing thresholds. The methods build
 * request URLs by appending paths to baseUrl, so baseUrl must end with a slash. Callers compile a
 * pattern through asRegex when they need to match a link.
 */
package fi.lanvivia.model

import android.net.Uri
import java.util.Locale

/**
 * Every property has a default, so Configuration() is a complete setup and copy() can override
 * single values. badNetworkAfter is private, so it can only be read in milliseconds through
 * getBadNetworkAfter.
 */
data class Configuration(
    val baseUrl: String = "https://mal.news.example/",
    val loginUrl: String = "https://mal.news.example/rest/auth/login",
    val articleUrlRegex: String = "/v\\d+/articles/(\\d+)",
    val imageUrlRegex: String = "images.media.example.*\\.(jpg|png|gif|svg)\$",
    val searchUrlRegex: String = "/v\\d+/search\\?query=(.*)",
    val pageUrlRegex: String = "/v\\d+/(?:aihe|tags|pages)/(\\d+)",
    val stocksUrlRegex: String = "/talous/porssi",
    val facsimileArchivePageId: Int = 13,
    val facsimileDownloadPageId: Int = 274,
    val newsTipSms: String? = null,
    val newsTipCall: String? = null,
    val newsTipMainRecipient: String? = null,
    val newsTipWhatsApp: String? = null,
    val privacyUrl: String = "https://www.publisher.example/tietosuojalauseke/?origin=app",
    val notificationsInfoUrl: String = "https://www.publisher.example/mita-teemme/tietosuoja/tuotekohtaiset-tarkennukset/mobiilisovellukset/?origin=app#pushnotifications",
    val locationInfoUrl: String = "https://www.publisher.example/mita-teemme/tietosuoja/tuotekohtaiset-tarkennukset/paatelaitteen-sijaintitiedot-gps/?origin=app",
    val cachedResourcesInvalidatedAfter: Int = 0,
    val updatedCachedResourcesAfter: Int = 0,
    val updatePagesAfter: Int = 3600,
    val forceReloadAfter: Int = 0,
    private val badNetworkAfter: Int = 0,
    val updateConfigurationAfter: Int = 3600,
    val placeholders: Map<String, String> = mapOf(),
    val accountSettingsUrl: String = "https://account.publisher.example/tili?origin=app",
    val accountSubscriptionsUrl: String = "https://account.publisher.example/omat-tilaukset?origin=app",
    val targetingUrl: String = "https://account.publisher.example/tili/kohdentamisvalinnat?origin=app",
    val articleIdPersonalizedFrontpage: String = "2000005182894",
    val personalizedFrontpageId: Long = 741L,
    val personalizedFrontpageRedirectRate: Double = 0.0,
    val fullPageAdProviderPhone: String? = null,
    val fullPageAdProviderTablet: String? = null,
    val articleImageUrlRegex: String = "/v\\d+/articles/(\\d+)/pictures/(\\d+)",
    val siteSearchUrlRegex: String = ".*news\\.example/haku/\\?query=(.*)",
    val facsimileUrlRegex: String = "(news|paper).example/lehti",
    val eulaUrl: String = "https://account.publisher.example/asiakastuki/yleiset/kayttoehdot?origin=app",
    val personalisationIntroIUrl: String = "https://www.news.example/info/art-2000005182894.html",
    val orderPageUrlRegex: String = "https://tilaa.*\\.publisher\\.example.*",
    val targetingUsageUrl: String = "https://www.publisher.example/evastekaytannot/?origin=app",
    val feedbackFormPageId: Long = 21L,
    val createAccountUrlRegex: String = ".*/rest/auth/registration/.*",
    val createAccountUrl: String = "rest/auth/registration",
    val paymentApiUrlRegex: String = ".*papi.*publisherservices.*",
    val paymentUrlRegex: String = ".*payex\\.com.*",
    val paymentDoneUrlRegex: String = "https://tilaa.*\\.publisher\\.example.*kiitos.*"
) {

    // Builds a new Regex on every call, for example asRegex(articleUrlRegex).
    fun asRegex(s: String) = Regex(s)

    // Configured in seconds, returned in milliseconds
    fun getBadNetworkAfter(): Int {
        // For example, 5 becomes 5000, and the default 0 stays 0.
        return badNetworkAfter * 1000
    }

    fun getMalOrderUrl(): String {
        return "${baseUrl}v1/page/for/url/tilaus"
    }

    fun getBaseUrlHost(): String {
        // Falls back to an empty string when Uri finds no host; the default baseUrl gives
        // mal.news.example.
        return Uri.parse(baseUrl).host ?: ""
    }

    fun getFullCreateAccountUrl(): String {
        // createAccountUrl has no leading slash, so the slash at the end of baseUrl joins the two
        // parts.
        return "$baseUrl$createAccountUrl"
    }

    fun generateMalUrl(itemType: String, itemId: Long): String {
        return String.format(Locale.getDefault(), baseUrl + "v%1\$d/%2\$s/%3\$d", 1, itemType, itemId)
    }

    fun getCacheableBaseUrl(cacheable: Cacheable): String {
        // Pages and Articles map to their item URL by id; any other Cacheable gets the bare
        // baseUrl.
        return when (cacheable) {
            is Page -> generateMalUrl("pages", cacheable.id)
            is Article -> generateMalUrl("articles", cacheable.id)
            else -> baseUrl
        }
    }

}
