package com.fenravo.sanomakit.analytics.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * These keys are used to identify analytics backend specific parameters.
 */
public enum SKAnalyticsEventParameterKeys {
    /**
     * Event parameter holding boolean state of user marketing consent,
     * i.e. if user has consented having their user data shared with
     * marketing tools.
     * Used by SAC.
     */
    MARKETING_CONSENT("marketingConsent"),
    /**
     * Event parameter holding main category of content.
     * Used by SAC.
     *
     * {@value}
     */
    CATEGORY("cat"),

    /**
     * Event parameter holding unique content identifier.
     * Used by SAC.
     *
     * {@value}
     */
    CONTENT_ID("cid"),

    /**
     * Event parameter holding name identifier for event.
     * Used by SAC.
     *
     * {@value}
     */
    EVENT_TYPE("evt"),

    /**
     * Event parameter holding the type of content.
     * Used by SAC.
     *
     * {@value}
     */
    TYPE("type"),

    /**
     * Event parameter holding the main category of content.
     * Used by ComScore.
     *
     * {@value}
     */
    MAIN_CATEGORY("mainCat"),

    /**
     * Event parameter holding the full category of content.
     * Used by ComScore.
     *
     * {@value}
     */
    FULL_CATEGORY("fullcat"),

    /**
     * Event parameter holding content author.
     * Used by SAC.
     *
     * {@value}
     */
    CONTENT_AUTHOR("cAuthor"),

    /**
     * Event parameter holding content publish date.
     * Used by SAC.
     *
     * {@value}
     */
    CONTENT_PUBLISH_DATE("time"),

    /**
     * Event parameter holding content location.
     * Used by SAC.
     *
     * {@value}
     */
    CONTENT_PAGE_PATH("pageURL"),

    /**
     * Event parameter holding content length.
     * Used by SAC.
     *
     * {@value}
     */
    CONTENT_LENGTH("cLength"),

    /**
     * Event parameter holding content tag items.
     * Used by SAC.
     *
     * {@value}
     */
    CONTENT_TAGS("tags"),

    /**
     * Event parameter holding unique brand identifier.
     * Used by SAC.
     *
     * {@value}
     */
    APP_SITE_ID("appSiteID"),

    /**
     * Event parameter holding flag and preference of sending
     * triggered event to ODC.
     * Used by SAC.
     *
     * {@value}
     */
    FENRAVO_ACCOUNT_ODC_STATUS("odcStatus"),

    /**
     * Event parameter holding SDK version.
     * Used by SAC.
     *
     * {@value}
     */
    FENRAVO_KIT_VERSION("skitVersion"),

    /**
     * Event parameter holding application name.
     * Used by SAC and Krux.
     *
     * {@value}
     */
    APPLICATION_NAME("appName"),

    /**
     * Event parameter holding version of application.
     * Used by SAC.
     *
     * {@value}
     */
    APPLICATION_VERSION("appVersion"),

    /**
     * Event parameter holding application user agent.
     * Used by SAC.
     *
     * {@value}
     */
    USER_AGENT("appUserAgent"),

    /**
     * Event parameter holding application consent status.
     * Used by SAC.
     *
     * {@value}
     */
    CONSENT_STATUS("appConsentStatus"),

    /**
     * Event parameter holding application consent time.
     * Used by SAC.
     *
     * {@value}
     */
    CONSENT_TIME("appConsentTime"),

    /**
     * Event parameter holding Krux identifier of currently logged in
     * user.
     * Used by Krux.
     *
     * {@value}
     */
    USER_ID("userID"),

    /**
     * Event parameter holding Krux segment identifier.
     * Used by Krux.
     *
     * {@value}
     */
    FENRAVO_AD_ID("saID"),

    /**
     * Event parameter holding search query keyword.
     * Used by SAC.
     *
     * {@value}
     */
    KEY_KEYWORD("terms"),

    /**
     * Event parameter holding gift card item identifier.
     */
    INFO("info"),

    /**
     * Event parameter holding location keyword.
     * Used by Leiki.
     *
     * {@value}
     */
    LEIKI_LOCATION("kwLoc"),

    /**
     * Event parameter holding company keyword.
     * Used by Leiki.
     *
     * {@value}
     */
    LEIKI_COMPANY("kwComp"),

    /**
     * Event parameter holding the industry keyword.
     * Used by Leiki.
     *
     * {@value}
     */
    LEIKI_INDUSTRY("kwInd"),

    /**
     * Event parameter holding the content keyword.
     * Used by Leiki.
     *
     * {@value}
     */
    LEIKI_CONTENT("kwCont"),

    /**
     * Event parameter holding name of the IAB category.
     * Used by Leiki.
     *
     * {@value}
     */
    LEIKI_IAB("kwIAB2"),

    /**
     * Event parameter holding the name of the smart segment.
     * Used by Leiki.
     *
     * {@value}
     */
    LEIKI_SMART_SEGMENTS("brandsf"),

    /**
     * Event parameter holding content category.
     * Used by Comscore.
     *
     * {@value}
     */
    COMSCORE_CATEGORY("ns_category"),

    /**
     * Event parameter holding marketing consent status.
     * Used by Comscore.
     * {@value}
     */
    COMSCORE_MARKETING_CONSENT("cs_ucfr"),

    /**
     * Event parameter holding site name.
     * Used by Comscore.
     *
     * {@value}
     */
    COMSCORE_LABEL_SITE("ns_site"),

    /**
     * Event parameter holding application name.
     * Used by Comscore.
     *
     * {@value}
     */
    COMSCORE_LABEL_APP_NAME("ns_app_an"),

    /**
     * Event parameter holding user account identifier.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_FENRAVO_ACCOUNT_ID("user_fenravoAccountID"),

    /**
     * Event parameter holding user ad identifier.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_FENRAVO_AD_ID("user_fenravoAdID"),

    /**
     * Event parameter holding user MOB identifier.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_MOB_ID("user_mobID"),

    /**
     * Event parameter holding user anonymous id.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_AD_ID("user_adID"),

    /**
     * Event parameter holding user login status.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_LOGGED_IN("user_loggedIn"),

    /**
     * Event parameter holding user Krux segment identifiers.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_KRUX_SEGMENTS("user_kruxSegments"),

    /**
     * Event parameter holding user customer type status.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_CUSTOMER_TYPE("user_customerType"),

    /**
     * Event parameter holding the subscription type of the user.
     * For example: Free, Basic, Premium
     *
     * {@value}
     */
    GTM_USER_SUBSCRIPTION_TYPE("user_subscriptionType"),

    /**
     * Event parameter holding preferred news orientation.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_USER_ORIENTATION("user_orientation"),

    /**
     * Event parameter holding user account ODC status.
     * Used by Google Tag Manager.
     * {@value}
     */
    GTM_USER_ODC_STATUS("odcStatus"),

    /**
     * Event parameter holding app site identifier status.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_APP_SITE_ID("app_siteID"),

    /**
     * Event parameter holding SDK version.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_APP_FENRAVO_KIT_VERSION("app_skitVersion"),

    /**
     * Event parameter holding application name.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_APP_NAME("app_name"),

    /**
     * Event parameter holding application version.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_APP_VERSION("app_version"),

    /**
     * Event parameter holding user app user agent string.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_APP_USER_AGENT("user_userAgent"),

    /**
     * Event parameter holding user app consent status.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_APP_CONSENT_STATUS("consentStatus"),

    /**
     * Event parameter holding user app consent time.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_APP_CONSENT_TIME("app_consentTime"),

    /**
     * Event Parameter holding event's category.
     * This parameter is used for: Screenshot Event, Webview URL Event,Scroll Event.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_EVENT_CATEGORY("eventCategory"),

    /**
     * Event Parameter holding event's Action.
     * This parameter is used for: Screenshot Event, Webview URL Event,Scroll Event.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_EVENT_ACTION("eventAction"),

    /**
     * Event Parameter holding event's Label.
     * This parameter is used for: Screenshot Event, Webview URL Event,Scroll Event.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_EVENT_LABEL("eventLabel"),

    /**
     * Event Parameter holding event's Value.
     * This parameter is used for: Screenshot Event, Webview URL Event,Scroll Event.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_EVENT_VALUE("eventValue"),

    /**
     * Event parameter holding the page id of the associated with the
     * current active user session; used in analytics to track visits state
     * of additional page identifier related information for current analytics
     * transaction.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_PAGE_ID("page_pageID"),

    /**
     * Event parameter holding the page title of the associated with the
     * current active user session; used in analytics to track visits state
     * of additional page identifier related information for current analytics
     * transaction.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_PAGE_TITLE("page_pageTitle"),

    /**
     * Event parameter holding the page name of the associated with the
     * current active user session; used in analytics to track visits state
     * of additional page identifier related information for current analytics
     * transaction.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_PAGE_NAME("page_pageName"),

    /**
     * Event parameter holding the full category of the content associated with the
     * current active user session; used in analytics to track visits state
     * of additional page identifier related information for current analytics
     * transaction.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_FULL_CATEGORY("page_fullCategory"),

    /**
     * Event parameter holding the main category of the content associated with the
     * current active user session; used in analytics to track visits state
     * of additional page identifier related information for current analytics
     * transaction.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_CATEGORY("page_category"),

    /**
     * Event parameter holding the measurement category of the content associated with the
     * current active user session; used in analytics to track visits state
     * of additional page identifier related information for current analytics
     * transaction.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_MEASUREMENT_CATEGORY("page_measurementCategory"),


    /**
     * Event parameter holding the length of the content associated with the
     * current active user session.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_CONTENT_LENGTH("page_contentLength"),

    /**
     * Event parameter holding the author of the content associated with the
     * current active user session.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_AUTHOR("page_author"),

    /**
     * Event parameter holding the published date of the content associated with the
     * current active user session.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_PUBLISHED_DATE("page_publishedDate"),

    /**
     * Event parameter holding the page type of the content associated with the
     * current active user session.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_PAGE_TYPE("page_pageType"),

    /**
     * Event parameter holding the page variant of the content associated with the
     * current active user session.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_PAGE_VARIANT("page_pageVariant"),

    /**
     * Event parameter holding the theme tags of the content associated with the
     * current active user session.
     *
     * Used by Google Tag Manager.
     *
     * {@value}
     *
     */
    GTM_PAGE_THEME_TAGS("page_themetags"),

    /**
     * Event parameter holding paywall status information.
     * Used by Google Tag Manager.
     *
     * {@value}
     */
    GTM_PAGE_PAYWALL_STATUS("page_paywallStatus");


    /**
     * Wire name of the parameter as the backends receive it. Some constants share a wire name:
     * FENRAVO_ACCOUNT_ODC_STATUS and GTM_USER_ODC_STATUS both hold "odcStatus". A key string alone
     * therefore does not identify one constant.
     */
    private String key;

    /**
     * Enum constructors are implicitly private. Each wire name is fixed by its declaration, and
     * nothing shown changes it afterwards.
     */
    SKAnalyticsEventParameterKeys(String key) {
        this.key = key;
    }

    /**
     * Cache of lower-cased wire names. It is built on first request and then kept for the life of
     * the class. Access goes through the synchronized getter below.
     */
    private static List<String> keys;

    /**
     * Returns every wire name lower-cased with Locale.ROOT, in declaration order, for
     * case-insensitive membership checks. Callers must lower-case a candidate the same way before
     * calling contains; for example, "appName" becomes "appname". Every call returns the same list
     * object, so callers should treat it as read-only. A shared wire name appears once per
     * constant, so "odcstatus" is listed twice.
     */
    public synchronized static List<String> getKeyList() {
        // The getter is synchronized, so concurrent first calls build a single list instead of
        // racing on the field.
        if (keys == null) {
            keys = new ArrayList<>();
            for (SKAnalyticsEventParameterKeys key : SKAnalyticsEventParameterKeys.values()) {
                keys.add(key.getKey().toLowerCase(Locale.ROOT));
            }
        }
        return keys;
    }

    /**
     * Returns the wire name in its original casing, unlike getKeyList.
     */
    public String getKey() {
        return key;
    }

    /**
     * Override of {@link Object#toString()} returning the matching {@link String} for
     * given analytics event parameter key.
     *
     * @return String value assigned for the key.
     */
    @Override
    public String toString() {
        // String conversion yields the wire name, not the constant name. For example, CATEGORY
        // concatenates as "cat".
        return this.key;
    }
}
