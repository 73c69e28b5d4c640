/*
 * Runs ConfigurationTask and copies the returned registry into preferences. Location, delivery
 * statistics and encryption follow their sections, while in-app can only be switched off. A null
 * registry leaves every preference unchanged.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

/**
 * Fetches the configuration and stores it in the preferences.
 */
class ConfigurationApplyTask extends BaseCallableTask<Void> {

    ConfigurationApplyTask(Context context, SPNSPreferencesBase preferences) {
        super(context, preferences);
    }

    /**
     * Each section changes its setting only when it is present, except encryption. A missing
     * encryption section sets the flag to false, and ConfigurationTask.getCachedData returns a
     * registry once this flag is stored.
     */
    private void applyConfiguration(HandlerRegistry registry, SPNSPreferencesBase preferences) {
        if (registry == null) {
            return;
        }

        // Set location tracking
        if (registry.getPrimaryHandler() != null) {
            preferences.setLocationSendingEnabled(registry.getPrimaryHandler().isEnabled());
        }

        // Set delivery statistics sending
        if (registry.getSuccessHandler() != null) {
            preferences.setDeliveryStatisticsSendingEnabled(registry.getSuccessHandler().isEnabled());
        }

        // Set in-app setting
        if (registry.getFailureHandler() != null) {
            // An enabled in-app section keeps whatever value is stored, so the server can disable
            // in-app but not turn it back on.
            if (!registry.getFailureHandler().isEnabled()) {
                preferences.setInAppEnabled(false);
            }
        }

        // Set encryption
        if (registry.getNotificationHandler() != null) {
            preferences.setEncryptionEnabled(registry.getNotificationHandler().isEnabled());
            preferences.setEncryptionRemotePublicKey(registry.getNotificationHandler().getValue());
        } else {
            preferences.setEncryptionEnabled(Boolean.FALSE);
        }
    }

    @Override
    public Void call() throws SPNSException {
        HandlerRegistry registry;
        ConfigurationTask configurationTask;
        Context context = getContext();
        SPNSPreferencesBase preferences = getPreferences();

        configurationTask = new ConfigurationTask(context, preferences);
        registry = configurationTask.call();

        applyConfiguration(registry, preferences);

        return null;
    }

    @Override
    protected String getName() {
        return "Configuration";
    }
}
