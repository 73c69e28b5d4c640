/*
 * Base for Krux page-view transformers: events are typed PAGE_VIEW and named by lowerCaseFirst of
 * their categories. buildBundle extends the bundle from BaseKruxEventTransformer with site, the
 * category list, slash-joined full category, main category, publish date, tag list and ODC status.
 * Subclasses call it first and then add their own keys.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.event.SKKruxEventType;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

import java.util.Arrays;

public abstract class KruxPageViewTransformer<E extends SKAnalyticsEvent> extends BaseKruxEventTransformer<E> {

	public KruxPageViewTransformer(final SKKruxEventConfiguration configuration) {
		super(configuration);
	}

	@Override
	public SKKruxEventType getEventType() {
		return SKKruxEventType.PAGE_VIEW;
	}

	@Override
	public String getEventName(final E event) {
		return lowerCaseFirst(event.getCategories());
	}

	@Override
	public Bundle buildBundle(final E event) {
		final Bundle bundle = super.buildBundle(event);
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.APP_SITE_ID.getKey(), event.getSite());
		// Categories pass through lowerCaseAll once, and that one result feeds the list, the full
		// category and the main category, so all three stay consistent.
		final String[] categories = lowerCaseAll(event.getCategories());
		putList(bundle, SKAnalyticsEventParameterKeys.CATEGORY.getKey(), Arrays.asList(categories));
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.FULL_CATEGORY.getKey(), (categories.length == 0) ? "" : TextUtils.join("/", categories));
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.MAIN_CATEGORY.getKey(), lowerCaseFirst(categories));
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_PUBLISH_DATE.getKey(), event.getPublishDate());
		// Tags are sent only as a list, with no joined form.
		final String[] tags = lowerCaseAll(event.getTags());
		putList(bundle, SKAnalyticsEventParameterKeys.CONTENT_TAGS.getKey(), Arrays.asList(tags));
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.FENRAVO_ACCOUNT_ODC_STATUS.getKey(), event.getFenravoAccountODCStatus());
		return bundle;
	}

}
