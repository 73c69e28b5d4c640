/*
 * Marks category screen views with type "category" on top of the inherited page-view bundle.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewCategory;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class CategoryScreenViewTransformer extends KruxPageViewTransformer {
    public CategoryScreenViewTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        // The cast requires an SKScreenViewCategory; any other event throws ClassCastException.
        Bundle bundle = super.buildBundle((SKScreenViewCategory) source);

        // Put after the inherited keys, so it replaces any TYPE value written earlier.
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "category");

        return bundle;
    }
}
