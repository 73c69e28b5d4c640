/*
 * Converts analytics events into Krux backend events. transform asks the subclass for the event
 * type and name, then fills the main bundle through buildBundle and attaches a separate user
 * identity bundle as extras. buildBundle merges configuration values, the event's info ordinal,
 * Leiki lists, cp_-prefixed extras and Garleren tags. Subclasses call it first and then add their
 * own keys. The shared configuration is read afresh on every call, so changes to it show up in
 * events transformed later.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendType;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer;
import com.fenravo.sanomakit.analytics.event.KruxBackendEvent;
import com.fenravo.sanomakit.analytics.event.SKKruxEventType;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseKruxEventTransformer<E extends SKAnalyticsEvent>
        implements SKAnalyticsEventTransformer<E, KruxBackendEvent> {

    /**
     * Public and mutable; the constructor keeps the reference it is given, so changes to that
     * object affect every later transform.
     */
    public SKKruxEventConfiguration configuration;

    public BaseKruxEventTransformer(SKKruxEventConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Later puts replace earlier ones with the same key. Extras and Garleren tags come last, so they
     * can overwrite the fixed keys set above.
     */
    public Bundle buildBundle(E event) {
        Bundle bundle = new Bundle();

        // These configuration values go in with no emptiness check, unlike the user agent below.
        bundle.putString(SKAnalyticsEventParameterKeys.FENRAVO_KIT_VERSION.getKey(), configuration.getFenravoKitVersion());

        bundle.putString(SKAnalyticsEventParameterKeys.APPLICATION_NAME.getKey(), configuration.getAppName());
        bundle.putString(SKAnalyticsEventParameterKeys.APPLICATION_VERSION.getKey(), configuration.getAppVersion());



        // URLEncoder applies form encoding, so "Mozilla/5.0 (Linux)" becomes
        // "Mozilla%2F5.0+%28Linux%29"; a null or empty agent leaves the key out.
        String agent = configuration.getUserAgent();
        if (!TextUtils.isEmpty(agent)) {
            try {
                String encodedAgent = URLEncoder.encode(agent, "UTF-8");
                bundle.putString(SKAnalyticsEventParameterKeys.USER_AGENT.getKey(), encodedAgent);
            } catch (UnsupportedEncodingException e) {
                // On failure the user agent key is simply absent; the rest of the bundle is still
                // built.
                SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to encode User Agent", "Krux", e);
            }
        }

        bundle.putString(SKAnalyticsEventParameterKeys.CONSENT_STATUS.getKey(), configuration.getConsentStatus());
        bundle.putString(SKAnalyticsEventParameterKeys.CONSENT_TIME.getKey(), configuration.getConsentTime());

        if(event.getInfo() != null) {
            // The enum ordinal is sent, not its name, so reordering that enum's constants changes
            // the numbers recorded.
            bundle.putInt(SKAnalyticsEventParameterKeys.INFO.getKey(), event.getInfo().ordinal());
        }


        // Each list goes through putList, so a null or empty one is skipped with a warning rather
        // than stored.
        if (event.getLeikiInformation() != null) {
            putList(bundle, SKAnalyticsEventParameterKeys.LEIKI_LOCATION.getKey(), event.getLeikiInformation().getLeikiLocation());
            putList(bundle, SKAnalyticsEventParameterKeys.LEIKI_COMPANY.getKey(), event.getLeikiInformation().getLeikiCompany());
            putList(bundle, SKAnalyticsEventParameterKeys.LEIKI_INDUSTRY.getKey(), event.getLeikiInformation().getLeikiIndustry());
            putList(bundle, SKAnalyticsEventParameterKeys.LEIKI_CONTENT.getKey(), event.getLeikiInformation().getLeikiContent());
            putList(bundle, SKAnalyticsEventParameterKeys.LEIKI_IAB.getKey(), event.getLeikiInformation().getLeikiIAB());
            putList(bundle, SKAnalyticsEventParameterKeys.LEIKI_SMART_SEGMENTS.getKey(), event.getLeikiInformation().getLeikiSmartSegments());
        }

        Map<String, String> extras = event.getExtras(SKAnalyticsBackendType.KRUX);
        if (extras != null && !extras.isEmpty()) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Only extras registered for the KRUX backend get here; entries with an empty key
                // or value are dropped, and a kept one such as section=sport is stored as
                // cp_section=sport.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    bundle.putString("cp_" + key, value);
                }
            }
        }

        // Garleren tag keys are used as bundle keys unprefixed, and each list is stored comma-joined.
        if(configuration.getGarlerenTags() != null) {
            // A tag with a null or empty list logs a warning and adds nothing.
            for (Map.Entry<String, List<String>> entry : configuration.getGarlerenTags().entrySet()) {
                putList(bundle, entry.getKey(), entry.getValue());
            }
        }


        return bundle;
    }

    /**
     * Final, so every subclass sends the same identity data; each id is added only when non-empty,
     * and the bundle stays empty when neither is set.
     */
    public final Bundle getUserIdentityBundle() {

        Bundle identityBundle = new Bundle();

        if (!TextUtils.isEmpty(configuration.getUserId())) {
            identityBundle.putString(SKAnalyticsEventParameterKeys.USER_ID.getKey(), configuration.getUserId());
        }

        if (!TextUtils.isEmpty(configuration.getFenravoAdId())) {
            identityBundle.putString(SKAnalyticsEventParameterKeys.FENRAVO_AD_ID.getKey(), configuration.getFenravoAdId());
        }

        return identityBundle;
    }

    /**
     * Locale.ROOT keeps results the same whatever the device language; {"Foo","BAR"} gives
     * {"foo","bar"}, and null or no arguments give an empty array.
     */
    public String[] lowerCaseAll(String... values) {
        if (values == null || values.length == 0) {
            return new String[]{};
        }

        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i].toLowerCase(Locale.ROOT);
        }

        return result;
    }

    /**
     * Only the first argument is lower-cased and returned; any others are ignored, and none at all
     * gives an empty string.
     */
    public String lowerCaseFirst(String... values) {
        if (values == null || values.length == 0) {
            return "";
        }

        return values[0].toLowerCase(Locale.ROOT);
    }

    /**
     * Skipping null or empty values leaves whatever the key already held, so a blank field cannot
     * erase an earlier value.
     */
    public void putIfNotEmpty(Bundle bundle, String key, String value) {
        if (TextUtils.isEmpty(value)) return;

        bundle.putString(key, value);
    }

    /**
     * Elements are joined with commas, so ["a","b"] becomes "a,b"; a null or empty list only logs
     * a warning.
     */
    public void putList(Bundle bundle, String key, List<String> value) {
        if (value == null || value.isEmpty()) {
            SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Values are null or empty for " + key, "Krux");
            return;
        }
        bundle.putString(key, TextUtils.join(",", value));
    }

    public SKKruxEventConfiguration getConfiguration() {
        return configuration;
    }

    public abstract String getEventName(E e);

    public abstract SKKruxEventType getEventType();

    @Override
    public KruxBackendEvent transform(E source) {
        KruxBackendEvent backendEvent = new KruxBackendEvent(getEventType());
        backendEvent.setEventName(getEventName(source));
        backendEvent.setBundle(buildBundle(source));
        backendEvent.setExtras(getUserIdentityBundle());

        return backendEvent;
    }
}
