/*
 * Turns a job-application event into a Krux page view named "apply_job", adding the content id to
 * the page-view bundle.
 */
package com.fenravo.sanomakit.analytics.transform;

import android.os.Bundle;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsEventParameterKeys;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.event.SKEventApplyJob;
import com.fenravo.sanomakit.analytics.model.SKKruxEventConfiguration;

public class KruxApplyJobTransformer extends KruxPageViewTransformer {

	public KruxApplyJobTransformer(final SKKruxEventConfiguration configuration) {
		super(configuration);
	}

	public String getTypeName() {
		return "apply_job";
	}

	@Override
	public String getEventName(final SKAnalyticsEvent event) {
		// The raw parent type makes these methods accept any SKAnalyticsEvent. The cast throws
		// ClassCastException for anything other than an SKEventApplyJob.
		final SKEventApplyJob applyJob = (SKEventApplyJob) event;
		return getTypeName();
	}

	@Override
	public Bundle buildBundle(final SKAnalyticsEvent event) {
		final SKEventApplyJob applyJob = (SKEventApplyJob) event;
		final Bundle bundle = super.buildBundle(applyJob);
		// This runs after super.buildBundle, so these values sit on top of the shared page-view
		// fields.
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.TYPE.getKey(), "apply_job");
		putIfNotEmpty(bundle, SKAnalyticsEventParameterKeys.CONTENT_ID.getKey(), applyJob.getContentId());
		return bundle;
	}

}
