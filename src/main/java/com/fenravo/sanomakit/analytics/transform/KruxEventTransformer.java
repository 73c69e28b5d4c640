/*
 * Base for Krux transformers that send EVENT-type events. It adds the event's categories to the
 * bundle from BaseKruxEventTransformer three ways: as a list, as a slash-joined full category, and
 * as a main category from lowerCaseFirst.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.event.SKKruxEventType;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

import java.util.Arrays;

public abstract class KruxEventTransformer<E extends SKAnalyticsEvent> extends BaseKruxEventTransformer<E> {

	public KruxEventTransformer(final SKKruxEventConfiguration configuration) {
		super(configuration);
	}

	@Override
	public Bundle buildBundle(final E event) {
		final Bundle bundle = super.buildBundle(event);
		final String[] categories = lowerCaseAll(event.getCategories());
		putList(bundle, SKAnalyticsEventParameterKeys.CATEGORY.getKey(), Arrays.asList(categories));
		// An empty array becomes "" for putIfNotEmpty; otherwise categories {"a","b"} become "a/b"
		// after lowerCaseAll.
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.FULL_CATEGORY.getKey(), (categories.length == 0) ? "" : TextUtils.join("/", categories));
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.MAIN_CATEGORY.getKey(), lowerCaseFirst(categories));
		return bundle;
	}

	@Override
	public SKKruxEventType getEventType() {
		return SKKruxEventType.EVENT;
	}

}
