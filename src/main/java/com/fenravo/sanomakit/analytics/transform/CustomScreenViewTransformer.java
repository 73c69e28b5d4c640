/*
 * Marks custom screen views with type "custom" on top of the inherited page-view bundle.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCustom;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class CustomScreenViewTransformer extends KruxPageViewTransformer {

    public CustomScreenViewTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        // The source must be an SKScreenViewCustom, or the cast throws ClassCastException.
        Bundle bundle = super.buildBundle((SKScreenViewCustom) source);

        // Written last, so it overrides any TYPE value the inherited bundle already held.
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "custom");

        return bundle;
    }
}
