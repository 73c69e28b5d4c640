/*
 * Static setters that write an ArticleRepository, a DynamicFeatureInstaller and a
 * PreferenceManager into the package-private fields of a NotificationBuilderSelector. The
 * installer goes into the field named featureToggles.
 */
package fi.lanvivia.notifications;

import fi.lanvivia.api.ArticleRepository;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;

public final class NotificationBuilderSelectorInjector {
  public static void setArticleRepository(NotificationBuilderSelector injectable,
      ArticleRepository articleRepository) {
    injectable.articleRepository = articleRepository;
  }
  public static void setFeatureToggles(NotificationBuilderSelector injectable, DynamicFeatureInstaller featureInstaller) {
    injectable.featureToggles = featureInstaller;
  }
  public static void setPreferenceManager(NotificationBuilderSelector injectable,
      PreferenceManager preferenceManager) {
    injectable.preferenceManager = preferenceManager;
  }
}
