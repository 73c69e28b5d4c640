package com.fenravo.sanomakit.analytics.base;

/**
 * Dummy interface to enable generics.
 */
public interface SKAnalyticsBackendConfiguration {
}
