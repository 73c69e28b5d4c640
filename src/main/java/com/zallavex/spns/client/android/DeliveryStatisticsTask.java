/*
 * Reports one delivery-statistics event for a push request to the server.
 * scheduleDeliveryStatistics passes two lambdas to TaskExecutor: executeStatistics is the work,
 * and isSendingAllowed is the condition checked after a config update. executeStatistics builds
 * this task and calls it. The overrides build the path from the ping base for "delivery/" plus the
 * device secret, request id and event name, and accept only HTTP 200.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * Allows sending delivery statistics of Push Messages.
 */
class DeliveryStatisticsTask extends ApiRequestTask<Void> {
    
    private final Long requestId;
    private final SPNSDeliveryStatisticsEvent event;
    
    private DeliveryStatisticsTask(Context context, SPNSPreferencesBase preferences, Long requestId, SPNSDeliveryStatisticsEvent event) throws SPNSConfigurationException {
        super(context, preferences);
        this.requestId = requestId;
        this.event = event;
    }

    /**
     * Sending needs both a non-empty device secret and delivery statistics enabled in preferences;
     * if either check fails the result is false.
     */
    private static Boolean isSendingAllowed(SPNSPreferencesBase preferences) throws Exception {
        Boolean shouldSend = false;

        if (TextUtils.isEmpty(preferences.getDeviceSecret())) {
            return shouldSend;
        }

        if (!preferences.isDeliveryStatisticsSendingEnabled()) {
            return shouldSend;
        }

        return true;
    }

    private static void executeStatistics(Context context, SPNSPreferencesBase preferences, Long requestId, SPNSDeliveryStatisticsEvent event) {
        try {
            DeliveryStatisticsTask task = new DeliveryStatisticsTask(context, preferences, requestId, event);
            // Configuration and communication failures are caught here, so the scheduled lambda
            // ends without throwing.
            task.call();
        } catch (SPNSConfigurationException | SPNSCommunicationException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Failed to send push %s statistics.", event.getName());
            }
        }
    }
    
    static void scheduleDeliveryStatistics(
            Context context,
            SPNSPreferencesBase preferences,
            Long requestId,
            SPNSDeliveryStatisticsEvent event) {
        TaskExecutor.getInstance().executeTaskConditionallyAfterConfigUpdate(context, preferences,
            () -> executeStatistics(context, preferences, requestId, event),
            () -> isSendingAllowed(preferences), null);
    }
    
    @Override
    void buildUri(Uri.Builder builder) throws SPNSException {
        String deviceSecret = getDeviceSecret();

        // With no secret the request fails with SPNSException instead of building a path with an
        // empty segment.
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new SPNSException("Device secret is not available in Delivery statistics API call.");
        }

        // Appends three segments in this order; for example secret "abc", request id 42 and an
        // event whose name is N give .../abc/42/N under the delivery base URL.
        builder.appendPath(deviceSecret);
        builder.appendPath(String.valueOf(requestId));
        builder.appendPath(event.getName());
    }

    @Override
    Uri getBaseUri() {
        String fullSPNSServerList = ServerUrlProvider.getInstance(getPreferences()).getPingUrl("delivery/");
        return Uri.parse(fullSPNSServerList);
    }

    @Override
    protected String getName() {
        return String.format("Delivery statistics: %s", event);
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        // Only HTTP 200 counts as success; any other code, including other 2xx codes such as 204,
        // is not accepted.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        // This request neither asks to set nor to clear the dirty-data flag.
        return false;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }
}
