package com.fenravo.sanomakit.analytics.base.transformer;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsBackendEvent;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;

/**
 * Transform an {@link SKAnalyticsEvent} to a {@link SKAnalyticsBackendEvent} to be used by a
 * specific backend.
 *
 * @param <E> {@link SKAnalyticsEvent} Is a class that's containing global data.
 * @param <T> {@link SKAnalyticsBackendEvent} Is a class to mold all data to be used by the specific
 *            backend.
 */
public interface SKAnalyticsEventTransformer<E extends SKAnalyticsEvent, T extends SKAnalyticsBackendEvent> {
	/**
	 * E can be narrowed to one event subclass, so a transformer can accept only that event type.
	 */
	T transform(E event);
}
