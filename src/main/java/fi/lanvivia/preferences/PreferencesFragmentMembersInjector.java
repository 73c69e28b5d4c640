package fi.lanvivia.preferences;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.PermissionHelper;

/**
 * Static setters that fill the fields of an existing PreferencesFragment. Method names do not
 * always match what they set: injectSettingsStore sets cmpManager, injectDataStore sets
 * crashlyticsHelper, injectSessionStore sets linkHandler, injectAccountStore sets permissionHelper
 * and injectNotificationHelper sets notificationsManager.
 */
public final class PreferencesFragmentMembersInjector {
  /**
   * Injects the dagger-production provided implementations of {@link AnalyticsManager}.
   */
  public static void injectAnalyticsManager(PreferencesFragment instance,
      AnalyticsManager analyticsManager) {
    // Each method only assigns the field. Nothing is checked, so a null argument leaves the field
    // null.
    instance.analyticsManager = analyticsManager;
  }

  /**
   * Injects the dagger-production provided implementations of {@link CmpManager}.
   */
  public static void injectSettingsStore(PreferencesFragment instance,
      CmpManager cmpManager) {
    instance.cmpManager = cmpManager;
  }

  /**
   * Injects the dagger-production provided implementations of {@link CrashlyticsHelper}.
   */
  public static void injectDataStore(PreferencesFragment instance,
      CrashlyticsHelper crashlyticsHelper) {
    instance.crashlyticsHelper = crashlyticsHelper;
  }

  /**
   * Injects the dagger-production provided implementations of {@link DeviceInfo}.
   */
  public static void injectDeviceInfo(PreferencesFragment instance, DeviceInfo deviceInfo) {
    instance.deviceInfo = deviceInfo;
  }

  /**
   * Injects the dagger-production provided implementations of {@link LinkHandler}.
   */
  public static void injectSessionStore(PreferencesFragment instance, LinkHandler linkHandler) {
    instance.linkHandler = linkHandler;
  }

  /**
   * Injects the dagger-production provided implementations of {@link NetworkUtils}.
   */
  public static void injectNetworkUtils(PreferencesFragment instance,
      NetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }

  /**
   * Injects the dagger-production provided implementations of {@link NotificationsManager}.
   */
  public static void injectNotificationHelper(PreferencesFragment instance,
      NotificationsManager notificationsManager) {
    instance.notificationsManager = notificationsManager;
  }

  /**
   * Injects the dagger-production provided implementations of {@link PermissionHelper}.
   */
  public static void injectAccountStore(PreferencesFragment instance,
      PermissionHelper permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }

  /**
   * Injects the dagger-production provided implementations of {@link PreferenceManager}.
   */
  public static void injectPreferenceManager(PreferencesFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  /**
   * Injects the dagger-production provided implementations of {@link UserManager}.
   */
  public static void injectUserManager(PreferencesFragment instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
