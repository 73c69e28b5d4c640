/*
 * Dagger factory that builds Retrofit through ApiModule.createRetrofit from a PreferenceManager,
 * the OkHttpClient and a Gson instance. Each get resolves the three providers at that moment and
 * calls the module method again. The static provideRetrofit rejects a null result with a
 * NullPointerException.
 */
package fi.lanvivia.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public RetrofitFactory(ApiModule module, Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // The OkHttpClient comes from its provider here, so this Retrofit uses whichever client
    // instance that provider returns on this call.
    return provideRetrofit(module, preferenceManagerProvider.get(), okHttpClientProvider.get(), gsonProvider.get());
  }

  public static RetrofitFactory create(ApiModule module,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new RetrofitFactory(module, preferenceManagerProvider, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit(ApiModule instance,
      PreferenceManager preferenceManager, OkHttpClient okHttpClient, Gson gson) {
    return Preconditions.checkNotNull(instance.createRetrofit(preferenceManager, okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
