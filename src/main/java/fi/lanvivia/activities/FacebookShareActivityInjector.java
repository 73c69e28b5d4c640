/*
 * Static setter that assigns the ShareUtils field of a FacebookShareActivity instance.
 */
package fi.lanvivia.activities;

import fi.lanvivia.utils.ShareUtils;

public final class FacebookShareActivityInjector {
    public static void setShareUtils(FacebookShareActivity instance, ShareUtils shareUtils) {
        instance.shareUtils = shareUtils;
    }
}
