/*
 * Dagger factory that, despite its name, returns a new AppLauncher built from the provided Context
 * on every get() call.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextFactory implements Factory<AppLauncher> {
  private final Provider<Context> contextProvider;

  public ContextFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextFactory create(Provider<Context> contextProvider) {
    return new ContextFactory(contextProvider);
  }

  @Override
  public AppLauncher get() {
    return new AppLauncher(contextProvider.get());
  }
}
