/*
 * Static setters that assign each of BaseWidgetProvider's six @Inject fields directly. This works
 * because those fields are package-private and this class shares their package. Each call
 * overwrites one field without checking its current value, so a full injection pass calls all six
 * before the provider handles a broadcast.
 */
package fi.lanvivia.widgets;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

public final class BaseWidgetProviderInjector {

  public static void injectDeviceInfo(BaseWidgetProvider injectionTarget, DeviceInfo deviceInfo) {
    injectionTarget.deviceInfo = deviceInfo;
  }

  public static void injectTypefaceProvider(BaseWidgetProvider injectionTarget, FontManager typefaceProvider) {
    injectionTarget.typefaceProvider = typefaceProvider;
  }

  public static void injectImageRepository(BaseWidgetProvider injectionTarget, ImageLoader imageRepository) {
    injectionTarget.imageRepository = imageRepository;
  }

  public static void injectPageRepository(BaseWidgetProvider injectionTarget, PageRepository pageRepository) {
    injectionTarget.pageRepository = pageRepository;
  }

  public static void injectPreferenceManager(BaseWidgetProvider injectionTarget, PreferenceManager preferenceManager) {
    injectionTarget.preferenceManager = preferenceManager;
  }

  public static void injectDimensionConverter(BaseWidgetProvider injectionTarget, UiUtils dimensionConverter) {
    injectionTarget.dimensionConverter = dimensionConverter;
  }
}
