/*
 * Static setters that fill AppLinkActivity's analytics, link-routing and link-handling fields, one
 * field per call. Each setter writes a distinct field with no checks, so call order does not
 * matter and a null argument is stored as null.
 */
package fi.lanvivia.activities;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.utils.DeepLinkRouter;
import fi.lanvivia.utils.LinkHandler;

public final class AppLinkActivityInjector {
    public static void setAnalyticsManager(AppLinkActivity instance,
        AnalyticsManager analyticsManager) {
        instance.analyticsManager = analyticsManager;
    }

    public static void setArticleIntentResolver(AppLinkActivity instance,
        DeepLinkRouter articleIntentResolver) {
        instance.articleIntentResolver = articleIntentResolver;
    }

    public static void setUrlIntentFactory(AppLinkActivity instance, LinkHandler urlIntentFactory) {
        instance.urlIntentFactory = urlIntentFactory;
    }
}
