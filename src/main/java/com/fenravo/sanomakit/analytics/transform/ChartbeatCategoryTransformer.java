/*
 * Maps a category screen view to a Chartbeat view event with the same field placement as the
 * article and front-page transformers: page path goes to category, site to action and author to
 * name.
 */
package com.fenravo.sanomakit.analytics.transform;

import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCategory;
import com.fenravo.sanomakit.analytics.event.ChartbeatBackendEvent;

public class ChartbeatCategoryTransformer extends ChartbeatEventTransformer<SKScreenViewCategory> {
    @Override
    public ChartbeatBackendEvent transform(SKScreenViewCategory e) {
        ChartbeatBackendEvent event = super.createViewEvent(e);

        if (event == null) {
            return null;
        }

        event.setCategory(e.getPagePath());
        event.setAction(e.getSite());
        event.setName(e.getAuthor());

        return event;
    }
}
