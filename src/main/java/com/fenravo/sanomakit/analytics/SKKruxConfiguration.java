/*
 * Holds the settings for a Krux analytics backend: a config id, an app name and a consent
 * callback. The fields are public, so consentCallback, which has a getter but no setter, is
 * assigned through its field.
 */
package com.fenravo.sanomakit.analytics;

import com.krux.androidsdk.aggregator.KruxConsentCallback;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendConfiguration;

public class SKKruxConfiguration implements SKAnalyticsBackendConfiguration {

    public String configId;
    public String appName;
    public KruxConsentCallback consentCallback;

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public KruxConsentCallback getConsentCallback() {
        return consentCallback;
    }
}
