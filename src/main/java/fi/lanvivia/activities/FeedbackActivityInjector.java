/*
 * Static setter that stores a LinkHandler in a FeedbackActivity's urlConfig field.
 */
package fi.lanvivia.activities;

import fi.lanvivia.utils.LinkHandler;

public final class FeedbackActivityInjector {
    public static void setUrlConfig(FeedbackActivity instance, LinkHandler urlConfig) {
        instance.urlConfig = urlConfig;
    }
}
