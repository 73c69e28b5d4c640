/*
 * Static setters that give a LoginActivity its analytics manager, a ConfigurationLoader as
 * configProvider and an ImageLoader as apiService. Each assigns one field directly, so order is
 * free and null is kept as null.
 */
package fi.lanvivia.activities;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ConfigurationLoader;
import fi.lanvivia.api.ImageLoader;

public final class LoginActivityInjector {
    public static void setAnalyticsManager(LoginActivity instance,
        AnalyticsManager analyticsManager) {
        instance.analyticsManager = analyticsManager;
    }

    public static void setConfigProvider(LoginActivity instance,
        ConfigurationLoader configProvider) {
        instance.configProvider = configProvider;
    }

    public static void setApiService(LoginActivity instance, ImageLoader apiService) {
        instance.apiService = apiService;
    }
}
