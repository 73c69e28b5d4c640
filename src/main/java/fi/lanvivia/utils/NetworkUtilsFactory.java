package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.preferences.PreferenceManager;

import h.a.a;

/**
 * Dagger factory that builds a new NetworkUtils on every get(). Each instance registers its own
 * network callback, and from N on a broadcast receiver.
 */
public final class NetworkUtilsFactory implements Factory<NetworkUtils> {
  private final a<Context> contextProvider;

  private final a<PreferenceManager> preferenceManagerProvider;

  public NetworkUtilsFactory(a<Context> contextProvider,
      a<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static NetworkUtilsFactory create(a<Context> contextProvider,
      a<PreferenceManager> preferenceManagerProvider) {
    return new NetworkUtilsFactory(contextProvider, preferenceManagerProvider);
  }

  @Override
  public NetworkUtils get() {
    return new NetworkUtils(contextProvider.get(), preferenceManagerProvider.get());
  }
}
