/*
 * Maps a heartbeat event to a Chartbeat view event. Unlike the screen-view transformers, it puts
 * the content id rather than the page path into category, with site as action and author as name.
 */
package com.fenravo.sanomakit.analytics.transform;

import com.fenravo.sanomakit.analytics.base.event.SKEventHeartbeat;
import com.fenravo.sanomakit.analytics.event.ChartbeatBackendEvent;

public class ChartbeatHeartbeatTransformer extends ChartbeatEventTransformer<SKEventHeartbeat> {
    @Override
    public ChartbeatBackendEvent transform(SKEventHeartbeat e) {
        ChartbeatBackendEvent event = super.createViewEvent(e);

        if (event == null) {
            return null;
        }

        event.setCategory(e.getContentId());
        event.setAction(e.getSite());
        event.setName(e.getAuthor());

        return event;
    }
}
