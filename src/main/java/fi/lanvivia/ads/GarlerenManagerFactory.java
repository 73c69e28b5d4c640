/*
 * Holds one Dagger provider for each GarlerenManager constructor argument and reads all of them
 * whenever a manager is built.
 */
package fi.lanvivia.ads;

import android.content.Context;

import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CmpManager;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Dagger factory that creates a new GarlerenManager on every get(). The AdManager still needs
 * setGarlerenManager to reach it.
 */
public final class GarlerenManagerFactory implements Factory<GarlerenManager> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<CmpManager> settingsProvider;

  public GarlerenManagerFactory(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider, Provider<AdManager> adManagerProvider,
      Provider<CmpManager> settingsProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.adManagerProvider = adManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Same as the constructor: it wraps the four given providers in a new factory.
   */
  public static GarlerenManagerFactory create(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferencesProvider, Provider<AdManager> adManagerProvider,
      Provider<CmpManager> settingsProvider) {
    return new GarlerenManagerFactory(contextProvider, preferencesProvider, adManagerProvider, settingsProvider);
  }

  @Override
  public GarlerenManager get() {
    // The AdManager comes from its own provider. Whether it is the same instance that later
    // receives this manager through setGarlerenManager depends on that provider's scope.
    return new GarlerenManager(contextProvider.get(), preferencesProvider.get(), adManagerProvider.get(), settingsProvider.get());
  }
}
