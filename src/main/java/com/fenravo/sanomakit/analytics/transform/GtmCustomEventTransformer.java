/*
 * Produces Google Tag Manager custom events typed EVENT_EVENT_INFO. They carry the common page,
 * user and app parameters from GtmEventTransformer plus the event's category, action, label and
 * value. Subclasses call this buildParameters first and then overwrite keys.
 */
package com.fenravo.sanomakit.analytics.transform;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerEventType;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerTransformerConfiguration;

import java.util.Map;

public class GtmCustomEventTransformer<E extends SKAnalyticsEvent> extends GtmEventTransformer<E> {

    public GtmCustomEventTransformer(final SKGoogleTagManagerTransformerConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Map<String, Object> buildParameters(final E event) {
        final Map<String, Object> map = super.buildParameters(event);

        putParam(map, SKAnalyticsEventParameterKeys.GTM_EVENT_CATEGORY, event.getCategory());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_EVENT_ACTION, event.getAction());
        putParam(map, SKAnalyticsEventParameterKeys.GTM_EVENT_LABEL, event.getLabel());

        // A value of zero is treated as absent and leaves the key out. Any other value goes in
        // directly as a number, because putParam takes only strings.
        if (event.getValue() != 0) {
            map.put(SKAnalyticsEventParameterKeys.GTM_EVENT_VALUE.getKey(), event.getValue());
        }

        return map;
    }

    @Override
    public String getEventType(final E event) {
        return SKGoogleTagManagerEventType.EVENT_EVENT_INFO.toString();
    }
}
