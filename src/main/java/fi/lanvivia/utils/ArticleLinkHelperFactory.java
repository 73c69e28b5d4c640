/*
 * Supplies ArticleLinkHelper to Dagger; it needs no inputs, so one shared instance serves every
 * request.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

public final class ArticleLinkHelperFactory implements Factory<ArticleLinkHelper> {
  private static final ArticleLinkHelperFactory INSTANCE = new ArticleLinkHelperFactory();

  public static ArticleLinkHelperFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public ArticleLinkHelper get() {
    // A new object is built on each call, with no caching.
    return new ArticleLinkHelper();
  }
}
