/*
 * Empty marker interface that bounds the backend-specific output type of
 * SKAnalyticsEventTransformer.
 */
package com.fenravo.sanomakit.analytics.base.event;

public interface SKAnalyticsBackendEvent {}
