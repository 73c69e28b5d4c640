/*
 * Static setters that assign four package-private fields of an ArticleActivity. Each call
 * overwrites exactly one field, so the setters can run in any order. A null instance throws
 * NullPointerException, and a null value is stored as given; pageRepository receives a
 * LongListHolder.
 */
package fi.lanvivia.activities;

import fi.lanvivia.utils.FieldCopier;
import fi.lanvivia.utils.LongListHolder;
import fi.lanvivia.utils.RatingRequestHelper;
import fi.lanvivia.utils.ShareUtils;

public final class ArticleActivityInjector {
    public static void setArticleUpdater(ArticleActivity instance, FieldCopier articleUpdater) {
        instance.articleUpdater = articleUpdater;
    }

    public static void setRatingRequester(ArticleActivity instance,
        RatingRequestHelper ratingRequester) {
        instance.ratingRequester = ratingRequester;
    }

    public static void setShareUtils(ArticleActivity instance, ShareUtils shareUtils) {
        instance.shareUtils = shareUtils;
    }

    public static void setPageRepository(ArticleActivity instance,
        LongListHolder pageRepository) {
        instance.pageRepository = pageRepository;
    }
}
