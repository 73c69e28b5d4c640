/*
 * Builds search events named "search", adding that type and the event's keyword to the inherited
 * page-view bundle.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKEventSearch;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class SearchTransformer extends KruxPageViewTransformer {


    public SearchTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        SKEventSearch searchEvent = (SKEventSearch) source;
        Bundle bundle = super.buildBundle(searchEvent);

        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "search");
        // A null or empty keyword omits the key, so a blank search still produces an event, just
        // without a keyword.
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.KEY_KEYWORD.getKey(), searchEvent.getKeyword());

        return bundle;
    }

    @Override
    public String getEventName(SKAnalyticsEvent searchEvent) {
        // The argument is ignored; each search event gets the same name.
        return getTypeName();
    }

    public String getTypeName() {
        return "search";
    }
}
