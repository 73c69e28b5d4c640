/*
 * Dagger factory that, despite its name, builds a DeepLinkRouter from an ArticleLinkHelper, a
 * LinkHandler and a DeviceInfo provider.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareDeviceFactory implements Factory<DeepLinkRouter> {
  /**
   * helperProvider supplies the ArticleLinkHelper.
   */
  private final Provider<ArticleLinkHelper> helperProvider;

  private final Provider<LinkHandler> shareComponentProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public ShareDeviceFactory(Provider<ArticleLinkHelper> helperProvider,
      Provider<LinkHandler> shareComponentProvider, Provider<DeviceInfo> deviceInfoProvider) {
    this.helperProvider = helperProvider;
    this.shareComponentProvider = shareComponentProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  public static ShareDeviceFactory create(Provider<ArticleLinkHelper> helperProvider,
      Provider<LinkHandler> shareComponentProvider, Provider<DeviceInfo> deviceInfoProvider) {
    return new ShareDeviceFactory(helperProvider, shareComponentProvider, deviceInfoProvider);
  }

  @Override
  public DeepLinkRouter get() {
    // All three providers are resolved on every call, in DeepLinkRouter's constructor order, and
    // the result is a new router each time.
    return new DeepLinkRouter(helperProvider.get(), shareComponentProvider.get(), deviceInfoProvider.get());
  }
}
