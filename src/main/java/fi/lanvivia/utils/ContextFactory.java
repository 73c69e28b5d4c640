package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import h.a.a;

/**
 * Provides AppLauncher, not a Context, and builds a new one on every get().
 */
public final class ContextFactory implements Factory<AppLauncher> {
  private final a<Context> contextProvider;

  public ContextFactory(a<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextFactory create(a<Context> contextProvider) {
    return new ContextFactory(contextProvider);
  }

  @Override
  public AppLauncher get() {
    return new AppLauncher(contextProvider.get());
  }
}
