/*
 * Dagger factory that builds a NotificationsScreen from six providers. The providers are stored at
 * construction and resolved only inside get(). Several field names differ from the types they
 * hold; for example, userSettingsProvider supplies UiUtils and apiProvider supplies ImageLoader.
 * When rewiring, go by the type parameters, not by the names.
 */
package fi.lanvivia.notifications;

import dagger.internal.Factory;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.ScreenshotCapture;
import fi.lanvivia.utils.UiUtils;

import javax.inject.Provider;

public final class NotificationSenderFactory implements Factory<NotificationsScreen> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<UiUtils> userSettingsProvider;

  private final Provider<FontManager> serviceProvider;

  private final Provider<ImageLoader> apiProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<ScreenshotCapture> sessionProvider;

  public NotificationSenderFactory(Provider<PreferenceManager> preferenceManagerProvider,
      Provider<UiUtils> userSettingsProvider, Provider<FontManager> serviceProvider,
      Provider<ImageLoader> apiProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<ScreenshotCapture> sessionProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.serviceProvider = serviceProvider;
    this.apiProvider = apiProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.sessionProvider = sessionProvider;
  }

  public static NotificationSenderFactory create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<UiUtils> userSettingsProvider, Provider<FontManager> serviceProvider,
      Provider<ImageLoader> apiProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<ScreenshotCapture> sessionProvider) {
    // Static entry point that forwards the six providers unchanged and in the same order.
    return new NotificationSenderFactory(preferenceManagerProvider, userSettingsProvider, serviceProvider, apiProvider, deviceInfoProvider, sessionProvider);
  }

  @Override
  public NotificationsScreen get() {
    // Builds a new NotificationsScreen on each call. The arguments are positional, so their order
    // must match that constructor's parameter list.
    return new NotificationsScreen(preferenceManagerProvider.get(), userSettingsProvider.get(), serviceProvider.get(), apiProvider.get(), deviceInfoProvider.get(), sessionProvider.get());
  }
}
