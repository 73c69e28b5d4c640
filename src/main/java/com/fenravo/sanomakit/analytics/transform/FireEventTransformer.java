/*
 * Turns SKKruxFireEvent instances into Krux events named by their unique id, copying each
 * non-empty event parameter into the bundle under its own key.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.event.SKKruxFireEvent;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

import java.util.Map;

public class FireEventTransformer extends KruxEventTransformer {

    public FireEventTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        SKKruxFireEvent kruxFireEvent = (SKKruxFireEvent) source;
        Bundle bundle = super.buildBundle(kruxFireEvent);

        Map<String, String> eventParameters = kruxFireEvent.getEventParameters();
        // Parameters are written after the inherited keys, so one sharing a standard key's name
        // replaces it, while an empty value is skipped and keeps the earlier one.
        for (Map.Entry<String, String> param : eventParameters.entrySet()) {
            putIfNotEmpty(bundle, param.getKey(), param.getValue());
        }

        return bundle;
    }

    @Override
    public String getEventName(SKAnalyticsEvent source) {
        SKKruxFireEvent kruxFireEvent = (SKKruxFireEvent) source;
        return kruxFireEvent.getUniqueId();
    }
}
