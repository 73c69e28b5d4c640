package fi.lanvivia.analytics.transformers

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer
import com.fenravo.sanomakit.analytics.event.SKChartbeatAnalyticsEventType
import com.fenravo.sanomakit.analytics.event.a

class ChartbeatUserTypedEventTransformer: SKAnalyticsEventTransformer<SKAnalyticsEvent, a> {
    /**
     * The input event's contents are ignored; every event maps to a USER_TYPED Chartbeat event.
     */
    override fun transform(skAnalyticsEvent: SKAnalyticsEvent): a {
        return a(SKChartbeatAnalyticsEventType.USER_TYPED)
    }
}
