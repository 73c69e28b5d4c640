/*
 * Produces heartbeat events whose name and type are both the fixed string heartbeat, added to the
 * inherited bundle.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKEventHeartbeat;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class HeartbeatTransformer extends KruxEventTransformer {


    public HeartbeatTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        // The source must be an SKEventHeartbeat; other events throw ClassCastException on this
        // cast.
        Bundle bundle = super.buildBundle((SKEventHeartbeat) source);

        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "heartbeat");

        return bundle;
    }

    @Override
    public String getEventName(SKAnalyticsEvent heartbeatEvent) {
        // The event is not read, so every heartbeat carries the same name.
        return getTypeName();
    }

    public String getTypeName() {
        return "heartbeat";
    }

}
