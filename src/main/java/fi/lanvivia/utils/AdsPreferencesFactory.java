/*
 * Dagger factory that builds a PermissionHelper from a PreferenceManager provider and a
 * GarlerenManager provider; create() and the public constructor give the same factory, and get()
 * resolves both providers on each call.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

/**
 * Despite its name, this factory provides PermissionHelper, built from PreferenceManager and
 * GarlerenTagManager. Every get() returns a new instance.
 */
public final class AdsPreferencesFactory implements Factory<PermissionHelper> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<GarlerenManager> adManagerProvider;

  public AdsPreferencesFactory(Provider<PreferenceManager> preferenceManagerProvider,
      Provider<GarlerenManager> adManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.adManagerProvider = adManagerProvider;
  }

  public static AdsPreferencesFactory create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<GarlerenManager> adManagerProvider) {
    return new AdsPreferencesFactory(preferenceManagerProvider, adManagerProvider);
  }

  @Override
  public PermissionHelper get() {
    // The preference manager is resolved before the ad manager, and the arguments follow
    // PermissionHelper's constructor order.
    return new PermissionHelper(preferenceManagerProvider.get(), adManagerProvider.get());
  }
}
