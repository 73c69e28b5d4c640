/*
 * Dagger factory that builds a new ShareUtils from the Context provider each time get is called.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareUtilsFactory implements Factory<ShareUtils> {
  private final Provider<Context> contextProvider;

  public ShareUtilsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ShareUtilsFactory create(Provider<Context> contextProvider) {
    return new ShareUtilsFactory(contextProvider);
  }

  @Override
  public ShareUtils get() {
    // The Context is fetched from the provider on every call.
    return new ShareUtils(contextProvider.get());
  }
}
