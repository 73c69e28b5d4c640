/*
 * Static setters that write dependencies into the package-private fields of a
 * BasePushNotificationBuilder, with no checks. Two names differ from their fields: setHttpClient
 * stores an ImageLoader in imageLoader, and setImageDecoder stores a UiUtils in uiUtils.
 */
package fi.lanvivia.notifications;

import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.UiUtils;

public final class BasePushNotificationBuilderInjector {
  public static void setDeviceInfo(BasePushNotificationBuilder injectable,
      DeviceInfo deviceInfo) {
    injectable.deviceInfo = deviceInfo;
  }

  public static void setHttpClient(BasePushNotificationBuilder injectable,
      ImageLoader imageLoader) {
    injectable.imageLoader = imageLoader;
  }

  public static void setNotificationSettings(BasePushNotificationBuilder injectable,
      NotificationsManager notificationSettings) {
    injectable.notificationSettings = notificationSettings;
  }

  public static void setPreferenceManager(BasePushNotificationBuilder injectable,
      PreferenceManager preferenceManager) {
    injectable.preferenceManager = preferenceManager;
  }

  public static void setImageDecoder(BasePushNotificationBuilder injectable, UiUtils imageDecoder) {
    injectable.uiUtils = imageDecoder;
  }
}
