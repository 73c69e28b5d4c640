/*
 * Dagger factory with no dependencies; its shared INSTANCE returns a new RemoteConfigProvider from
 * every get call, with no caching.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

public final class RemoteConfigProviderFactory implements Factory<RemoteConfigProvider> {
  private static final RemoteConfigProviderFactory INSTANCE = new RemoteConfigProviderFactory();

  public static RemoteConfigProviderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public RemoteConfigProvider get() {
    return new RemoteConfigProvider();
  }
}
