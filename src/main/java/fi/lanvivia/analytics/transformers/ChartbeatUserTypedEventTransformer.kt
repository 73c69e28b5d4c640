/*
 * Transformer that maps any analytics event to a Chartbeat backend event of type USER_TYPED,
 * ignoring the incoming event's contents, so each call yields that one type.
 */
package fi.lanvivia.analytics.transformers

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer
import com.fenravo.sanomakit.analytics.event.SKChartbeatAnalyticsEventType
import com.fenravo.sanomakit.analytics.event.ChartbeatBackendEvent

class ChartbeatUserTypedEventTransformer: SKAnalyticsEventTransformer<SKAnalyticsEvent, ChartbeatBackendEvent> {
    override fun transform(skAnalyticsEvent: SKAnalyticsEvent): ChartbeatBackendEvent {
        return ChartbeatBackendEvent(SKChartbeatAnalyticsEventType.USER_TYPED)
    }
}
