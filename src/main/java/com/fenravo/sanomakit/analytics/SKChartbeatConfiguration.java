/*
 * Holds the Chartbeat account id and host domain, filled by Gson from chartbeat_config.json.
 */
package com.fenravo.sanomakit.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenravo.sanomakit.analytics.base.SKAnalyticsBackendConfiguration;

public class SKChartbeatConfiguration implements SKAnalyticsBackendConfiguration {
    /**
     * Gson reads these fields from the JSON keys "a" and "b", not from the field names.
     */
    @SerializedName("a")
    public String accountId;

    @SerializedName("b")
    public String hostDomain;

    public String getAccountId() {
        return accountId;
    }

    public String getHostDomain() {
        return hostDomain;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setHostDomain(String hostDomain) {
        this.hostDomain = hostDomain;
    }

    @Override
    public String toString(){
        // Renders the configuration as JSON for the debug log written during the backend's
        // initialize.
        final Gson gson = new Gson();
        return gson.toJson(this);
    }
}
