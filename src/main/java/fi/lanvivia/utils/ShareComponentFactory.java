package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ConfigurationLoader;

import h.a.a;

/**
 * Dagger factory for LinkHandler. Each get() resolves every provider again and builds a new
 * LinkHandler. Field names do not match their types: apiProvider supplies ConfigurationLoader and
 * settingsProvider supplies ArticleLinkHelper. The argument order in get() must match
 * LinkHandler's constructor.
 */
public final class ShareComponentFactory implements Factory<LinkHandler> {
  private final a<Context> contextProvider;

  private final a<ConfigurationLoader> apiProvider;

  private final a<AppLauncher> helperProvider;

  private final a<ShareUtils> shareUtilsProvider;

  private final a<ArticleLinkHelper> settingsProvider;

  private final a<AnalyticsManager> analyticsProvider;

  private final a<CustomTabsHelper> managerProvider;

  private final a<DeviceInfo> deviceInfoProvider;

  private final a<CrashlyticsHelper> crashlyticsHelperProvider;

  public ShareComponentFactory(a<Context> contextProvider,
      a<ConfigurationLoader> apiProvider, a<AppLauncher> helperProvider,
      a<ShareUtils> shareUtilsProvider, a<ArticleLinkHelper> settingsProvider,
      a<AnalyticsManager> analyticsProvider, a<CustomTabsHelper> managerProvider,
      a<DeviceInfo> deviceInfoProvider, a<CrashlyticsHelper> crashlyticsHelperProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.helperProvider = helperProvider;
    this.shareUtilsProvider = shareUtilsProvider;
    this.settingsProvider = settingsProvider;
    this.analyticsProvider = analyticsProvider;
    this.managerProvider = managerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.crashlyticsHelperProvider = crashlyticsHelperProvider;
  }

  /**
   * Same as the constructor; the nine providers must be passed in this exact order.
   */
  public static ShareComponentFactory create(a<Context> contextProvider,
      a<ConfigurationLoader> apiProvider, a<AppLauncher> helperProvider,
      a<ShareUtils> shareUtilsProvider, a<ArticleLinkHelper> settingsProvider,
      a<AnalyticsManager> analyticsProvider, a<CustomTabsHelper> managerProvider,
      a<DeviceInfo> deviceInfoProvider, a<CrashlyticsHelper> crashlyticsHelperProvider) {
    return new ShareComponentFactory(contextProvider, apiProvider, helperProvider, shareUtilsProvider, settingsProvider, analyticsProvider, managerProvider, deviceInfoProvider, crashlyticsHelperProvider);
  }

  @Override
  public LinkHandler get() {
    return new LinkHandler(contextProvider.get(), apiProvider.get(), helperProvider.get(), shareUtilsProvider.get(), settingsProvider.get(), analyticsProvider.get(), managerProvider.get(), deviceInfoProvider.get(), crashlyticsHelperProvider.get());
  }
}
