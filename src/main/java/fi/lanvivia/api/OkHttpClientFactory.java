/*
 * Dagger factory that builds the OkHttpClient through ApiModule.createOkHttpClient from four
 * interceptors: an AuthInterceptor, a ConnectionClassInterceptor, a BaseUrlInterceptor and a
 * UserAgentInterceptor. get resolves each provider at call time and passes the results to the
 * static provideOkHttpClient, which casts them back to their concrete types and rejects a null
 * result. headersInterceptorProvider yields the BaseUrlInterceptor, and loggingInterceptorProvider
 * yields the UserAgentInterceptor.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<AuthInterceptor> firstInterceptorProvider;

  private final Provider<ConnectionClassInterceptor> connectionClassInterceptorProvider;

  private final Provider<BaseUrlInterceptor> headersInterceptorProvider;

  private final Provider<UserAgentInterceptor> loggingInterceptorProvider;

  public OkHttpClientFactory(ApiModule module,
      Provider<AuthInterceptor> firstInterceptorProvider,
      Provider<ConnectionClassInterceptor> connectionClassInterceptorProvider,
      Provider<BaseUrlInterceptor> headersInterceptorProvider,
      Provider<UserAgentInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.firstInterceptorProvider = firstInterceptorProvider;
    this.connectionClassInterceptorProvider = connectionClassInterceptorProvider;
    this.headersInterceptorProvider = headersInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptors are passed in the order auth, connection class, base URL, user agent, which
    // must match the parameter order of provideOkHttpClient and createOkHttpClient.
    return provideOkHttpClient(module, firstInterceptorProvider.get(), connectionClassInterceptorProvider.get(), headersInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static OkHttpClientFactory create(ApiModule module,
      Provider<AuthInterceptor> firstInterceptorProvider,
      Provider<ConnectionClassInterceptor> connectionClassInterceptorProvider,
      Provider<BaseUrlInterceptor> headersInterceptorProvider,
      Provider<UserAgentInterceptor> loggingInterceptorProvider) {
    return new OkHttpClientFactory(module, firstInterceptorProvider, connectionClassInterceptorProvider, headersInterceptorProvider, loggingInterceptorProvider);
  }

  /**
   * Three parameters are typed Object and cast back, so an argument of another type fails with a
   * ClassCastException at this call rather than at compile time.
   */
  public static OkHttpClient provideOkHttpClient(ApiModule instance, Object firstInterceptor,
      Object connectionClassInterceptor, Object headersInterceptor,
      UserAgentInterceptor loggingInterceptor) {
    // A null from createOkHttpClient throws a NullPointerException with this message here, rather
    // than at the first request.
    return Preconditions.checkNotNull(instance.createOkHttpClient((AuthInterceptor) firstInterceptor, (ConnectionClassInterceptor) connectionClassInterceptor, (BaseUrlInterceptor) headersInterceptor, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
