/*
 * Empty subclass of the kit's base analytics event, with no fields.
 */
package fi.lanvivia.analytics.events;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;

public class ChartbeatUserTypedEvent extends SKAnalyticsEvent {
}
