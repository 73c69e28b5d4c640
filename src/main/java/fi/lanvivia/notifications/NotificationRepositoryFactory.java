/*
 * Dagger factory that builds a PeNotificationsHelper from four providers: preferences, an OkHttp
 * client, analytics and Gson. Nothing is resolved when the factory is created. Every dependency is
 * fetched when get() is called.
 */
package fi.lanvivia.notifications;

import com.google.gson.Gson;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NotificationRepositoryFactory implements Factory<PeNotificationsHelper> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<Gson> gsonProvider;

  public NotificationRepositoryFactory(Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<Gson> gsonProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  public static NotificationRepositoryFactory create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<Gson> gsonProvider) {
    // Static entry point equivalent to calling the constructor with the same four providers in the
    // same order.
    return new NotificationRepositoryFactory(preferenceManagerProvider, okHttpClientProvider, analyticsManagerProvider, gsonProvider);
  }

  @Override
  public PeNotificationsHelper get() {
    // Builds a new instance on every call. The arguments are passed by position, so their order
    // must follow the PeNotificationsHelper constructor.
    return new PeNotificationsHelper(preferenceManagerProvider.get(), okHttpClientProvider.get(), analyticsManagerProvider.get(), gsonProvider.get());
  }
}
