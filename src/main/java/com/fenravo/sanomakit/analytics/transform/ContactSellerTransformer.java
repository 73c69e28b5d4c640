/*
 * Builds contact-seller events: the name is the fixed string contact_seller, and the bundle adds
 * that type plus the event's content id to the inherited page-view keys.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKEventContactSeller;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class ContactSellerTransformer extends KruxPageViewTransformer {


    public ContactSellerTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        // Passing any event other than SKEventContactSeller throws ClassCastException here.
        Bundle bundle = super.buildBundle((SKEventContactSeller) source);

        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "contact_seller");
        // A null or empty content id leaves the key out instead of storing a blank.
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_ID.getKey(), ((SKEventContactSeller) source).getContentId());

        return bundle;
    }

    @Override
    public String getEventName(SKAnalyticsEvent contactSellerEvent) {
        // The argument is ignored, so every contact-seller event gets the same name.
        return getTypeName();
    }

    public String getTypeName() {
        return "contact_seller";
    }
}
