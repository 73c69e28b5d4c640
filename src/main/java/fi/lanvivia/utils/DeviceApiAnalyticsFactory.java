/*
 * Dagger factory that assembles UiUtils from four providers: DeviceInfo, ImageLoader,
 * AnalyticsManager and FontManager. The providers are held until get, which resolves all four and
 * passes them to a new UiUtils.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ImageLoader;

import javax.inject.Provider;

public final class DeviceApiAnalyticsFactory implements Factory<UiUtils> {
  private final Provider<DeviceInfo> deviceInfoProvider;

  /**
   * Supplies the ImageLoader, the second UiUtils constructor argument.
   */
  private final Provider<ImageLoader> apiProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  private final Provider<FontManager> fontManagerProvider;

  public DeviceApiAnalyticsFactory(Provider<DeviceInfo> deviceInfoProvider,
                                   Provider<ImageLoader> apiProvider,
                                   Provider<AnalyticsManager> analyticsProvider,
                                   Provider<FontManager> fontManagerProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.apiProvider = apiProvider;
    this.analyticsProvider = analyticsProvider;
    this.fontManagerProvider = fontManagerProvider;
  }

  /**
   * Static creation method mirroring the constructor; it keeps the same argument order.
   */
  public static DeviceApiAnalyticsFactory create(Provider<DeviceInfo> deviceInfoProvider,
                                                 Provider<ImageLoader> apiProvider,
                                                 Provider<AnalyticsManager> analyticsProvider,
                                                 Provider<FontManager> fontManagerProvider) {
    return new DeviceApiAnalyticsFactory(deviceInfoProvider, apiProvider, analyticsProvider, fontManagerProvider);
  }

  @Override
  public UiUtils get() {
    // Arguments go in constructor order: device info, image loader, analytics, font manager. Any
    // reordering of the UiUtils parameters must be mirrored here.
    return new UiUtils(deviceInfoProvider.get(), apiProvider.get(), analyticsProvider.get(), fontManagerProvider.get());
  }
}
