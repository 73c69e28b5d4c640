/*
 * Lists the analytics backend kinds, starting with ALL.
 */
package com.fenravo.sanomakit.analytics.base;

public enum SKAnalyticsBackendType {
    ALL,
    ADFORM,
    COMSCORE,
    CHARTBEAT,
    GOOGLE_ANALYTICS,
    GOOGLE_TAG_MANAGER,
    KRUX,
    SAC,
    SPRING_SDK
}
