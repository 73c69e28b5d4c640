/*
 * Dagger factory that, despite its name, builds a LinkHandler from nine providers: Context,
 * ConfigurationLoader, AppLauncher, ShareUtils, ArticleLinkHelper, AnalyticsManager,
 * CustomTabsHelper, DeviceInfo and CrashlyticsHelper.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ConfigurationLoader;

import javax.inject.Provider;

public final class ShareComponentFactory implements Factory<LinkHandler> {
  private final Provider<Context> contextProvider;

  /**
   * Field names don't match their types here: apiProvider supplies the ConfigurationLoader,
   * helperProvider the AppLauncher, settingsProvider the ArticleLinkHelper and managerProvider the
   * CustomTabsHelper.
   */
  private final Provider<ConfigurationLoader> apiProvider;

  private final Provider<AppLauncher> helperProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  private final Provider<ArticleLinkHelper> settingsProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  private final Provider<CustomTabsHelper> managerProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<CrashlyticsHelper> crashlyticsHelperProvider;

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public ShareComponentFactory(Provider<Context> contextProvider,
      Provider<ConfigurationLoader> apiProvider, Provider<AppLauncher> helperProvider,
      Provider<ShareUtils> shareUtilsProvider, Provider<ArticleLinkHelper> settingsProvider,
      Provider<AnalyticsManager> analyticsProvider, Provider<CustomTabsHelper> managerProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<CrashlyticsHelper> crashlyticsHelperProvider) {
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
   * Takes the providers in the same order as the constructor and forwards them unchanged.
   */
  public static ShareComponentFactory create(Provider<Context> contextProvider,
      Provider<ConfigurationLoader> apiProvider, Provider<AppLauncher> helperProvider,
      Provider<ShareUtils> shareUtilsProvider, Provider<ArticleLinkHelper> settingsProvider,
      Provider<AnalyticsManager> analyticsProvider, Provider<CustomTabsHelper> managerProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<CrashlyticsHelper> crashlyticsHelperProvider) {
    return new ShareComponentFactory(contextProvider, apiProvider, helperProvider, shareUtilsProvider, settingsProvider, analyticsProvider, managerProvider, deviceInfoProvider, crashlyticsHelperProvider);
  }

  @Override
  public LinkHandler get() {
    // Every provider is resolved on each call, in LinkHandler's constructor order, so each new
    // LinkHandler gets whatever instances the providers return at that moment, whether shared or
    // new.
    return new LinkHandler(contextProvider.get(), apiProvider.get(), helperProvider.get(), shareUtilsProvider.get(), settingsProvider.get(), analyticsProvider.get(), managerProvider.get(), deviceInfoProvider.get(), crashlyticsHelperProvider.get());
  }
}
