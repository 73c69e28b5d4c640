package fi.lanvivia.utils;

import dagger.internal.Factory;

import fi.lanvivia.ads.GarlerenTagManager;
import fi.lanvivia.preferences.PreferenceManager;

import h.a.a;

/**
 * Despite its name, this factory provides PermissionHelper, built from PreferenceManager and
 * GarlerenTagManager. Every get() returns a new instance.
 */
public final class AdsPreferencesFactory implements Factory<PermissionHelper> {
  private final a<PreferenceManager> preferenceManagerProvider;

  private final a<GarlerenTagManager> adManagerProvider;

  public AdsPreferencesFactory(a<PreferenceManager> preferenceManagerProvider,
      a<GarlerenTagManager> adManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.adManagerProvider = adManagerProvider;
  }

  public static AdsPreferencesFactory create(
      a<PreferenceManager> preferenceManagerProvider,
      a<GarlerenTagManager> adManagerProvider) {
    return new AdsPreferencesFactory(preferenceManagerProvider, adManagerProvider);
  }

  @Override
  public PermissionHelper get() {
    return new PermissionHelper(preferenceManagerProvider.get(), adManagerProvider.get());
  }
}
