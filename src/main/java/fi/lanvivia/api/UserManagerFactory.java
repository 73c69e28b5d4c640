/*
 * Supplies a new UserManager on each get call, built from the values that the seven injected
 * providers return at that moment, in constructor order. The static create only wraps the
 * constructor. No instance is kept, so each call yields a separate object.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.NetworkUtils;
import fi.lanvivia.utils.CmpManager;

import javax.inject.Provider;

public final class UserManagerFactory implements Factory<UserManager> {
  private final Provider<Context> contextProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<MALClient> diskCacheProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  /**
   * Provides the CmpManager passed as the last constructor argument.
   */
  private final Provider<CmpManager> sessionProvider;

  public UserManagerFactory(
      Provider<Context> contextProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<MALClient> diskCacheProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<AnalyticsManager> analyticsProvider,
      Provider<CmpManager> sessionProvider) {
    this.contextProvider = contextProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.diskCacheProvider = diskCacheProvider;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
    this.analyticsProvider = analyticsProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public UserManager get() {
    return new UserManager(
        contextProvider.get(),
        networkUtilsProvider.get(),
        diskCacheProvider.get(),
        preferencesProvider.get(),
        gsonProvider.get(),
        analyticsProvider.get(),
        sessionProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same providers.
   */
  public static UserManagerFactory create(
      Provider<Context> contextProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<MALClient> diskCacheProvider,
      Provider<PreferenceManager> preferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<AnalyticsManager> analyticsProvider,
      Provider<CmpManager> sessionProvider) {
    return new UserManagerFactory(
        contextProvider,
        networkUtilsProvider,
        diskCacheProvider,
        preferencesProvider,
        gsonProvider,
        analyticsProvider,
        sessionProvider);
  }
}
