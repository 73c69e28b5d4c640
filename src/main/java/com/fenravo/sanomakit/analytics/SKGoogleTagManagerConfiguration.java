package com.fenravo.sanomakit.analytics;

import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendConfiguration;

/**
 * Defines the analytics configuration for the Google Tag Manager backend, read from gtm_config.json.
 */
public class SKGoogleTagManagerConfiguration implements SKAnalyticsBackendConfiguration {

    /**
     * Gson fills these fields by name from gtm_config.json; absent keys stay null, and the backend
     * then falls back to the default app name.
     */
    public String appName;

    public String categoryPrefix;

    public String categorySuffix;

    public String getAppName() { return appName; }

    public String getCategoryPrefix() { return categoryPrefix; }

    public String getCategorySuffix() { return categorySuffix; }

    public void setAppName(String appName) { this.appName = appName; }

    // The domain is ignored, so it always reads as null.
    public String getDomain() { return null; }

    public void setDomain(String domain) {}
}
