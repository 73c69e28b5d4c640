/*
 * Shared base for the Chartbeat transformers. createViewEvent builds a VIEW event from fields
 * every analytics event carries, and each subclass's transform calls it and then sets category,
 * action and name itself.
 */
package com.fenravo.sanomakit.analytics.transform;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer;
import com.fenravo.sanomakit.analytics.event.ChartbeatBackendEvent;
import com.fenravo.sanomakit.analytics.event.SKChartbeatAnalyticsEventType;

import java.util.Arrays;

public abstract class ChartbeatEventTransformer<E extends SKAnalyticsEvent> implements SKAnalyticsEventTransformer<E, ChartbeatBackendEvent> {
    public final boolean hasCategories(SKAnalyticsEvent baseAnalyticsEvent) {
        return baseAnalyticsEvent.getCategories() != null && baseAnalyticsEvent.getCategories().length > 0;
    }

    public ChartbeatBackendEvent createViewEvent(E e) {
        ChartbeatBackendEvent event = new ChartbeatBackendEvent(SKChartbeatAnalyticsEventType.VIEW);
        event.setVisibility(e.getVisibilityType());
        event.setLabel(e.getTitle());

        // Tags stay unset when categories are null or empty, so no empty tag list is set here.
        if (hasCategories(e)) {
            event.setTags(Arrays.asList(e.getCategories()));
        }

        event.setUserInfo(e.getInfo());

        return event;
    }
}
