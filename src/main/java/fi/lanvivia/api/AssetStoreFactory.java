/*
 * Supplies a new UserAgentInterceptor on each get call, built from the Context that the injected
 * provider returns at that moment; create is a static shortcut for the constructor.
 */
package fi.lanvivia.api;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssetStoreFactory implements Factory<UserAgentInterceptor> {
  private final Provider<Context> contextProvider;

  public AssetStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserAgentInterceptor get() {
    return new UserAgentInterceptor(contextProvider.get());
  }

  public static AssetStoreFactory create(Provider<Context> contextProvider) {
    return new AssetStoreFactory(contextProvider);
  }
}
