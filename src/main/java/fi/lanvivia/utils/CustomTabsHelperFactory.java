/*
 * Dagger factory that wraps a Context provider and turns it into a new CustomTabsHelper on every
 * get call.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CustomTabsHelperFactory implements Factory<CustomTabsHelper> {
  private final Provider<Context> contextProvider;

  public CustomTabsHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CustomTabsHelperFactory create(Provider<Context> contextProvider) {
    return new CustomTabsHelperFactory(contextProvider);
  }

  @Override
  public CustomTabsHelper get() {
    // The Context is fetched from the provider on each call.
    return new CustomTabsHelper(contextProvider.get());
  }
}
