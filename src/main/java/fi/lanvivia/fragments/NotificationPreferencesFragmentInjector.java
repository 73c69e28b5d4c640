/*
 * Static setters that write the notifications manager and preference manager into the
 * package-private fields of a NotificationPreferencesFragment, with no checks.
 */
package fi.lanvivia.fragments;

import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;

public final class NotificationPreferencesFragmentInjector {
  public static void setNotificationSettings(NotificationPreferencesFragment injectable,
      NotificationsManager notificationSettings) {
    injectable.notificationSettings = notificationSettings;
  }

  public static void setPreferenceManager(NotificationPreferencesFragment injectable,
      PreferenceManager preferenceManager) {
    injectable.preferenceManager = preferenceManager;
  }
}
