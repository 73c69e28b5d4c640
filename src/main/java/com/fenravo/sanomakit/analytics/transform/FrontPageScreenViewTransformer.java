/*
 * Marks front-page screen views with type "frontpage" on top of the inherited page-view bundle.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewFrontPage;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class FrontPageScreenViewTransformer extends KruxPageViewTransformer {
    public FrontPageScreenViewTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        // Any source other than an SKScreenViewFrontPage makes this cast throw ClassCastException.
        Bundle bundle = super.buildBundle((SKScreenViewFrontPage) source);

        // Added after the inherited keys, so it wins over any TYPE value already present.
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "frontpage");

        return bundle;
    }
}
