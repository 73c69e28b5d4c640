/*
 * Dagger factory that builds a FirebaseHelper from three providers: a RemoteConfigProvider, a
 * DeviceInfo and a PreferenceManager. Each get resolves them anew and returns a new
 * FirebaseHelper.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class FirebaseHelperFactory implements Factory<FirebaseHelper> {
  /**
   * Supplies the RemoteConfigProvider, which is the first FirebaseHelper constructor argument.
   */
  private final Provider<RemoteConfigProvider> dependencyProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<PreferenceManager> prefsProvider;

  public FirebaseHelperFactory(Provider<RemoteConfigProvider> dependencyProvider,
                               Provider<DeviceInfo> deviceInfoProvider,
                               Provider<PreferenceManager> prefsProvider) {
    this.dependencyProvider = dependencyProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.prefsProvider = prefsProvider;
  }

  public static FirebaseHelperFactory create(Provider<RemoteConfigProvider> dependencyProvider,
                                             Provider<DeviceInfo> deviceInfoProvider,
                                             Provider<PreferenceManager> prefsProvider) {
    return new FirebaseHelperFactory(dependencyProvider, deviceInfoProvider, prefsProvider);
  }

  @Override
  public FirebaseHelper get() {
    // Argument order is remote config, device info, preferences, and it must stay in step with the
    // FirebaseHelper constructor.
    return new FirebaseHelper(dependencyProvider.get(), deviceInfoProvider.get(), prefsProvider.get());
  }
}
