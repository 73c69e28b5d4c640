/*
 * Builds Google Tag Manager parameters for a message sent to a seller, on top of the custom-event
 * fields.
 */
package com.fenravo.sanomakit.analytics.transform;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKEventContactSeller;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerTransformerConfiguration;

import java.util.Map;

public class GtmContactSellerTransformer extends GtmCustomEventTransformer<SKEventContactSeller> {

    public GtmContactSellerTransformer(final SKGoogleTagManagerTransformerConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Map<String, Object> buildParameters(final SKEventContactSeller event) {
        final Map<String, Object> map = super.buildParameters(event);
        // Both puts come after the parent's, so the fixed category and action replace the event's
        // own values under those keys. Label and value stay as the event set them.
        putParam(map, SKAnalyticsEventParameterKeys.GTM_EVENT_CATEGORY, "contact seller");
        putParam(map, SKAnalyticsEventParameterKeys.GTM_EVENT_ACTION, "message sent");
        return map;
    }
}
