/*
 * Static setter that stores a Configuration Provider in a SearchActivity; the provider is kept, so
 * a Configuration is produced only when get() is called.
 */
package fi.lanvivia.activities;

import fi.lanvivia.model.Configuration;

import javax.inject.Provider;

public final class SearchActivityInjector {
    public static void setConfigurationProvider(SearchActivity instance,
        Provider<Configuration> configurationProvider) {
        instance.configurationProvider = configurationProvider;
    }
}
