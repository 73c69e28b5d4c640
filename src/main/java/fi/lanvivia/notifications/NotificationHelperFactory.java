/*
 * Dagger factory that creates a NotificationsManager from a PreferenceManager provider and a
 * PeNotificationsHelper provider.
 */
package fi.lanvivia.notifications;

import dagger.internal.Factory;

import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class NotificationHelperFactory implements Factory<NotificationsManager> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<PeNotificationsHelper> notificationRepositoryProvider;

  public NotificationHelperFactory(Provider<PreferenceManager> preferenceManagerProvider,
      Provider<PeNotificationsHelper> notificationRepositoryProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  public static NotificationHelperFactory create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<PeNotificationsHelper> notificationRepositoryProvider) {
    // Static entry point that wraps the two providers in a new factory.
    return new NotificationHelperFactory(preferenceManagerProvider, notificationRepositoryProvider);
  }

  @Override
  public NotificationsManager get() {
    // Resolves both providers at call time, not at construction, and builds a new
    // NotificationsManager on each call.
    return new NotificationsManager(preferenceManagerProvider.get(), notificationRepositoryProvider.get());
  }
}
