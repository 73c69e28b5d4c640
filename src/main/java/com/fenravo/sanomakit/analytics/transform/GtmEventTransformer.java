/*
 * Turns an analytics event into a Google Tag Manager backend event. transform gets the event type
 * from the subclass's getEventType and the data map from buildParameters, which subclasses extend
 * by calling super and then adding or overwriting keys. A second map of user and app strings comes
 * from the configuration and the FenravoKit singleton, and the event's Google Tag Manager extras
 * can replace any of its entries.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.text.TextUtils;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendType;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer;
import com.fenravo.sanomakit.analytics.event.GoogleTagManagerBackendEvent;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerEvent;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerTransformerConfiguration;
import com.fenravo.sanomakit.base.FenravoKit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class GtmEventTransformer<E extends SKAnalyticsEvent> implements SKAnalyticsEventTransformer<E, GoogleTagManagerBackendEvent> {

    /**
     * Supplies ids, user state, app details and the category prefix and suffix to both transform
     * and buildParameters. It must be non-null before transform runs.
     */
    public SKGoogleTagManagerTransformerConfiguration configuration;

    public GtmEventTransformer(final SKGoogleTagManagerTransformerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public GoogleTagManagerBackendEvent transform(final E event) {
        final GoogleTagManagerBackendEvent googleTagManagerBackendEvent = new GoogleTagManagerBackendEvent();

        final SKGoogleTagManagerEvent skGoogleTagManagerEvent = new SKGoogleTagManagerEvent();
        skGoogleTagManagerEvent.setEventType(getEventType(event));
        skGoogleTagManagerEvent.setData(buildParameters(event));

        googleTagManagerBackendEvent.setEvent(skGoogleTagManagerEvent);

        // overMap holds the user and app parameters, kept apart from the event data map. Each
        // value comes from extras when extras has the key, and from configuration otherwise.
        final HashMap<String, String> overMap = new HashMap<>();
        final Map<String, String> extras = event.getExtras(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER);

        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_USER_FENRAVO_ACCOUNT_ID, extras, configuration.getUserId());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_USER_FENRAVO_AD_ID, extras, configuration.getFenravoAdId());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_USER_MOB_ID, extras, configuration.getDeviceId());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_USER_AD_ID, extras, configuration.getDeviceAdId());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_USER_ORIENTATION, extras, configuration.getOrientation());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_USER_LOGGED_IN, extras, configuration.isLoggedIn() ? "1" : "0");

        // Segments are sent only when the list has entries, joined with commas; segments a and b
        // become "a,b".
        if ((configuration.getKruxSegments() != null) && !configuration.getKruxSegments().isEmpty()) {
            putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_USER_KRUX_SEGMENTS, extras, TextUtils.join(",", configuration.getKruxSegments()));
        }

        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_APP_CONSENT_STATUS, extras, FenravoKit.getInstance().isConsentGiven() ? "1" : "0");

        // A consent time of zero or less records no time, and the key is left out.
        final long consentGivenTime = FenravoKit.getInstance().getConsentTime();

        if (consentGivenTime > 0) {
            final Date consentGiventDate = new Date(consentGivenTime);
            // The pattern gives milliseconds and a numeric zone offset in the default time zone.
            // Locale.ROOT keeps the output independent of the user's locale.
            putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_APP_CONSENT_TIME, extras, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.ROOT).format(consentGiventDate));
        }

        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_APP_FENRAVO_KIT_VERSION, extras, configuration.getFenravoKitVersion());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_APP_NAME, extras, configuration.getAppName());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_APP_VERSION, extras, configuration.getAppVersion());
        putParamWithOverride(overMap, SKAnalyticsEventParameterKeys.GTM_APP_USER_AGENT, extras, configuration.getUserAgent());

        // Now add all extras for this particular backend

        final Map<String, String> extrasForGoogleTagManager = event.getExtras(SKAnalyticsBackendType.GOOGLE_TAG_MANAGER);

        // putAll runs last, so every extra wins, including keys none of the calls above set. An
        // extra holding an empty or null value is skipped by putParamWithOverride but is still
        // written here.
        if ((extrasForGoogleTagManager != null) && !extrasForGoogleTagManager.isEmpty()) {
            overMap.putAll(extrasForGoogleTagManager);
        }

        googleTagManagerBackendEvent.setParameters(overMap);
        return googleTagManagerBackendEvent;
    }

    /**
     * Builds the event data map from fields every event carries, and subclasses add keys after
     * calling it. Only non-empty strings are stored, except paywall status, which is always "1" or
     * "0".
     */
    public Map<String, Object> buildParameters(final E event) {
        final Map<String, Object> map = new HashMap<>();

        putParam(map, SKAnalyticsEventParameterKeys.GTM_USER_ODC_STATUS, event.getFenravoAccountODCStatus());

        putParam(map, SKAnalyticsEventParameterKeys.GTM_USER_CUSTOMER_TYPE, event.getCustomerType());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_USER_SUBSCRIPTION_TYPE, event.getSubscriptionType());

        putParam(map, SKAnalyticsEventParameterKeys.GTM_APP_SITE_ID, event.getSite());

        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_PAGE_ID, event.getContentId());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_PAGE_TITLE, event.getTitle());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_PAGE_NAME, event.getPagePath());

        // For categories {"news","sports"}, full category is "news/sports" and page category is
        // "news". A null or empty array leaves both keys out.
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_FULL_CATEGORY, ((event.getCategories() == null) || (event.getCategories().length == 0)) ? null : TextUtils.join("/", event.getCategories()));
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_CATEGORY, ((event.getCategories() == null) || (event.getCategories().length == 0)) ? null : event.getCategories()[0]);

        final String category = ((event.getCategories() != null) && (event.getCategories().length > 0))
                ? event.getCategories()[0] : null;

        // Measurement category is prefix + first category + suffix, with a missing prefix or
        // suffix read as empty. Prefix "app_", first category "news" and no suffix give
        // "app_news". No first category leaves the key out.
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_MEASUREMENT_CATEGORY, TextUtils.isEmpty(category) ? null : (((TextUtils.isEmpty(configuration.getCategoryPrefix()) ? "" : configuration.getCategoryPrefix()) + category) + (TextUtils.isEmpty(configuration.getCategorySuffix()) ? "" : configuration.getCategorySuffix())));

        // A length of zero stays an empty string, which putParam drops, so the key is absent; 1200
        // becomes "1200".
        String contentLenth = "";

        if (event.getContentLength() != 0) {
            contentLenth = Long.toString(event.getContentLength());
        }

        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_CONTENT_LENGTH, contentLenth);
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_AUTHOR, event.getAuthor());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_PUBLISHED_DATE, event.getPublishDate());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_PAGE_TYPE, event.getPageType());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_PAGE_VARIANT, event.getPageVariant());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_THEME_TAGS, ((event.getTags() == null) || (event.getTags().length == 0)) ? null : TextUtils.join(",", event.getTags()));

        putParam(map, SKAnalyticsEventParameterKeys.GTM_PAGE_PAYWALL_STATUS, event.isPaywallStatus() ? "1" : "0");
        return map;
    }

    /**
     * Stores value under key.toString() and drops null and empty strings, so callers can pass
     * optional fields unchecked.
     */
    public void putParam(final Map<String, Object> map, SKAnalyticsEventParameterKeys key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        map.put(key.toString(), value);
    }

    /**
     * An extra with this key replaces value even when the extra is empty or null, and in that case
     * nothing is written. Being final keeps this rule fixed for subclasses.
     */
    public final void putParamWithOverride(final Map<String, String> map, SKAnalyticsEventParameterKeys key, final Map<String, String> extras, final String value) {
        final String stringKey = key.toString();
        String overRideValue = ((extras != null) && !extras.isEmpty() && extras.containsKey(stringKey)) ? extras.get(stringKey) : value;

        if (TextUtils.isEmpty(overRideValue)) {
            return;
        }

        map.put(stringKey, overRideValue);
    }

    public SKGoogleTagManagerTransformerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the type string that transform places on the inner Google Tag Manager event.
     */
    public abstract String getEventType(final E event);
}
