/*
 * Produces Google Tag Manager open-screen events for any analytics event type. It uses the base
 * data and user and app parameters unchanged and only supplies the EVENT_OPEN_SCREEN type string.
 */
package com.fenravo.sanomakit.analytics.transform;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerEventType;
import com.fenravo.sanomakit.analytics.model.SKGoogleTagManagerTransformerConfiguration;

public class GtmScreenOpenTransformer<E extends SKAnalyticsEvent> extends GtmEventTransformer<E> {

    public GtmScreenOpenTransformer(final SKGoogleTagManagerTransformerConfiguration configuration) {
        super(configuration);
    }

    @Override
    public String getEventType(E event) {
        return SKGoogleTagManagerEventType.EVENT_OPEN_SCREEN.toString();
    }
}
