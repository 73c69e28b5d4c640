/*
 * Dagger factory that builds a CmpManager from four providers: a Context, a PreferenceManager, a
 * FirebaseHelper and an AnalyticsManager. The providers are stored at construction and resolved
 * only when get is called, so each get pulls current values from them and returns a new
 * CmpManager.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class ContextPrefsFirebaseAnalyticsFactory implements Factory<CmpManager> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> prefsProvider;

  private final Provider<FirebaseHelper> firebaseHelperProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  public ContextPrefsFirebaseAnalyticsFactory(Provider<Context> contextProvider,
                                              Provider<PreferenceManager> prefsProvider,
                                              Provider<FirebaseHelper> firebaseHelperProvider,
                                              Provider<AnalyticsManager> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.firebaseHelperProvider = firebaseHelperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static entry point equivalent to the constructor; the argument order must match the
   * constructor's.
   */
  public static ContextPrefsFirebaseAnalyticsFactory create(Provider<Context> contextProvider,
                                                            Provider<PreferenceManager> prefsProvider,
                                                            Provider<FirebaseHelper> firebaseHelperProvider ,
                                                            Provider<AnalyticsManager> analyticsProvider) {
    return new ContextPrefsFirebaseAnalyticsFactory(contextProvider, prefsProvider, firebaseHelperProvider, analyticsProvider);
  }

  @Override
  public CmpManager get() {
    // Providers are resolved in the order context, preferences, Firebase helper, analytics,
    // matching the CmpManager constructor's parameter order; nothing is cached between calls.
    return new CmpManager(contextProvider.get(), prefsProvider.get(), firebaseHelperProvider.get(), analyticsProvider.get());
  }
}
