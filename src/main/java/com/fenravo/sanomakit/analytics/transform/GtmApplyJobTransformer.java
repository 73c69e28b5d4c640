/*
 * Builds Google Tag Manager parameters for a job application, reusing the custom-event fields and
 * then pinning the event category.
 */
package com.fenravo.sanomakit.analytics.transform;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKEventApplyJob;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerTransformerConfiguration;

import java.util.Map;

public class GtmApplyJobTransformer extends GtmCustomEventTransformer<SKEventApplyJob> {

    public GtmApplyJobTransformer(final SKGoogleTagManagerTransformerConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Map<String, Object> buildParameters(final SKEventApplyJob event) {
        final Map<String, Object> map = super.buildParameters(event);
        // This runs after the parent has put event.getCategory() under the same key, so the fixed
        // text replaces it. Action, label and value still come from the event.
        putParam(map, SKAnalyticsEventParameterKeys.GTM_EVENT_CATEGORY, "apply job");
        return map;
    }
}
