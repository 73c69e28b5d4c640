/*
 * Dagger factory that returns the Gson from ApiModule.createGsonBuilder on every get(), without
 * caching it. A null result makes Preconditions.checkNotNull throw with the message shown.
 */
package fi.lanvivia.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
  private final ApiModule module;

  public GsonFactory(ApiModule module) {
    this.module = module;
  }

  public static GsonFactory create(ApiModule module) {
    return new GsonFactory(module);
  }

  public static Gson provideGson(ApiModule instance) {
    return Preconditions.checkNotNull(instance.createGsonBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }
}
