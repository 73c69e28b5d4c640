/*
 * Dagger factory that builds a NetworkUtils from a Context provider and a PreferenceManager
 * provider.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class NetworkUtilsFactory implements Factory<NetworkUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public NetworkUtilsFactory(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static NetworkUtilsFactory create(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new NetworkUtilsFactory(contextProvider, preferenceManagerProvider);
  }

  @Override
  public NetworkUtils get() {
    // Each call constructs a new NetworkUtils, and each constructor registers its own network
    // callback and, on Android N and later, its own broadcast receiver, so the number of get()
    // calls sets the number of registrations.
    return new NetworkUtils(contextProvider.get(), preferenceManagerProvider.get());
  }
}
