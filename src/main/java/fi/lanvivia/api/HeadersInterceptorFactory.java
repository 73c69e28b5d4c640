/*
 * Dagger factory whose get builds a BaseUrlInterceptor from a PreferenceManager and the
 * Configuration provider, creating a new interceptor on each call.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;

import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class HeadersInterceptorFactory implements Factory<BaseUrlInterceptor> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<Configuration> configurationProvider;

  public HeadersInterceptorFactory(Provider<PreferenceManager> preferenceManagerProvider,
      Provider<Configuration> configurationProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public BaseUrlInterceptor get() {
    // The PreferenceManager is resolved now, but the Configuration provider itself is passed on
    // unresolved. The interceptor receives the provider and decides when to call it.
    return new BaseUrlInterceptor(preferenceManagerProvider.get(), configurationProvider);
  }

  public static HeadersInterceptorFactory create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<Configuration> configurationProvider) {
    return new HeadersInterceptorFactory(preferenceManagerProvider, configurationProvider);
  }
}
