/*
 * Dagger factory that obtains the MALApi from ApiModule.createMalApi, using the Retrofit instance
 * its provider returns on each get.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MALApiFactory implements Factory<MALApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public MALApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MALApi get() {
    return provideMALApi(module, retrofitProvider.get());
  }

  public static MALApiFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new MALApiFactory(module, retrofitProvider);
  }

  public static MALApi provideMALApi(ApiModule instance, Retrofit retrofit) {
    // A null from the module method fails here with a NullPointerException carrying this message,
    // instead of surfacing later at a call site.
    return Preconditions.checkNotNull(instance.createMalApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
