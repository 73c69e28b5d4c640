/*
 * Static setters for AppBarStyler's four package-private dependencies. A factory-made instance has
 * all four null, and bind's title, logo, parent-lookup and color-animation paths use them.
 */
package fi.lanvivia.ui.pages;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

public final class AppBarStylerMembersInjector {
  public static void setTypefaceProvider(AppBarStyler instance, FontManager typefaceProvider) {
    instance.typefaceProvider = typefaceProvider;
  }

  public static void setImageRepository(AppBarStyler instance, ImageLoader imageRepository) {
    instance.imageRepository = imageRepository;
  }

  public static void setPageResolver(AppBarStyler instance, PageRepository pageResolver) {
    instance.pageResolver = pageResolver;
  }

  public static void setColorAnimator(AppBarStyler instance, UiUtils colorAnimator) {
    instance.colorAnimator = colorAnimator;
  }
}
