/*
 * Turns an article screen view into a Krux page view. Its bundle adds type "article", content id,
 * page path, author and length to the shared page-view fields, and the event name is inherited
 * from the categories.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKScreenViewArticle;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class KruxArticleTransformer extends KruxPageViewTransformer {

	public KruxArticleTransformer(final SKKruxEventConfiguration configuration) {
		super(configuration);
	}

	@Override
	public Bundle buildBundle(final SKAnalyticsEvent event) {
		final SKScreenViewArticle articleEvent = (SKScreenViewArticle) event;
		final Bundle bundle = super.buildBundle(articleEvent);
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "article");
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_ID.getKey(), articleEvent.getContentId());
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_PAGE_PATH.getKey(), articleEvent.getPagePath());
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_AUTHOR.getKey(), articleEvent.getAuthor());
		// Length is stored with putLong, so it is always present, 0 included, unlike the fields
		// above that go through putIfNotEmpty.
		bundle.putLong(SKAnalyticsEventParameterKeys.CONTENT_LENGTH.getKey(), articleEvent.getContentLength());
		return bundle;
	}

}
