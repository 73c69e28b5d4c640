package fi.lanvivia.utils;

import dagger.internal.Factory;

import h.a.a;

/**
 * Provides DeepLinkRouter; shareComponentProvider supplies the LinkHandler that
 * ShareComponentFactory builds. Every get() returns a new router.
 */
public final class ShareDeviceFactory implements Factory<DeepLinkRouter> {
  private final a<ArticleLinkHelper> helperProvider;

  private final a<LinkHandler> shareComponentProvider;

  private final a<DeviceInfo> deviceInfoProvider;

  public ShareDeviceFactory(a<ArticleLinkHelper> helperProvider,
      a<LinkHandler> shareComponentProvider, a<DeviceInfo> deviceInfoProvider) {
    this.helperProvider = helperProvider;
    this.shareComponentProvider = shareComponentProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  public static ShareDeviceFactory create(a<ArticleLinkHelper> helperProvider,
      a<LinkHandler> shareComponentProvider, a<DeviceInfo> deviceInfoProvider) {
    return new ShareDeviceFactory(helperProvider, shareComponentProvider, deviceInfoProvider);
  }

  @Override
  public DeepLinkRouter get() {
    return new DeepLinkRouter(helperProvider.get(), shareComponentProvider.get(), deviceInfoProvider.get());
  }
}
