/*
 * Dagger factory that builds a CrashlyticsHelper from a Context provider, reading the provider
 * afresh on each get.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CrashlyticsHelperFactory implements Factory<CrashlyticsHelper> {
  private final Provider<Context> contextProvider;

  public CrashlyticsHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CrashlyticsHelperFactory create(Provider<Context> contextProvider) {
    return new CrashlyticsHelperFactory(contextProvider);
  }

  @Override
  public CrashlyticsHelper get() {
    // No caching here: every call yields a separate CrashlyticsHelper instance.
    return new CrashlyticsHelper(contextProvider.get());
  }
}
