/*
 * Static setter that stores the Configuration Provider that WebActivity.loadPage reads its timeout
 * delay from.
 */
package fi.lanvivia.activities;

import fi.lanvivia.model.Configuration;

import javax.inject.Provider;

public final class WebActivityInjector {
    public static void setConfigurationProvider(WebActivity instance, Provider<Configuration> configurationProvider) {
        instance.configurationProvider = configurationProvider;
    }
}
