/*
 * Adds article details to the inherited page-view bundle for SKScreenViewListing events: type
 * "article", content id, page path, author and content length.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewListing;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class ListingScreenViewTransformer extends KruxPageViewTransformer {


    public ListingScreenViewTransformer(SKKruxEventConfiguration configuration) {
        super(configuration);
    }

    @Override
    public Bundle buildBundle(SKAnalyticsEvent source) {
        SKScreenViewListing listing = (SKScreenViewListing) source;
        Bundle bundle = super.buildBundle(listing);

        // Listing views are sent with type "article"; each string field below is omitted when null
        // or empty.
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "article");
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_ID.getKey(), listing.getContentId());
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_PAGE_PATH.getKey(), listing.getPagePath());
        putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_AUTHOR.getKey(), listing.getAuthor());


        // Content length goes in as a long with no check, so it is present on every listing event,
        // zero included.
        bundle.putLong(SKAnalyticsEventParameterKeys.CONTENT_LENGTH.getKey(), listing.getContentLength());

        return bundle;
    }

}
