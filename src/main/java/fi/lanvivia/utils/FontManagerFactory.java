/*
 * Dagger factory that builds a new FontManager from the Context provider on every get, so
 * typefaces cached by one FontManager are not shared with another.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FontManagerFactory implements Factory<FontManager> {
  private final Provider<Context> contextProvider;

  public FontManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static FontManagerFactory create(Provider<Context> contextProvider) {
    return new FontManagerFactory(contextProvider);
  }

  @Override
  public FontManager get() {
    return new FontManager(contextProvider.get());
  }
}
