/*
 * Static setters that assign ArticleBottomBar's package-private tracker and colorAnimator fields
 * from within the same package.
 */
package fi.lanvivia.ui.bottombar;

import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.UiUtils;

public final class ArticleBottomBarMembersInjector {
  public static void setTracker(ArticleBottomBar instance, CrashlyticsHelper tracker) {
    instance.tracker = tracker;
  }

  public static void setColorAnimator(ArticleBottomBar instance, UiUtils colorAnimator) {
    instance.colorAnimator = colorAnimator;
  }
}
