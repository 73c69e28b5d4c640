/*
 * Dagger factory that builds an UpdateManager from Context, PreferenceManager and AnalyticsManager
 * providers. It resolves them on each get and returns a new UpdateManager.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class UpdateManagerFactory implements Factory<UpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> prefsProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  public UpdateManagerFactory(Provider<Context> contextProvider, Provider<PreferenceManager> prefsProvider,
                              Provider<AnalyticsManager> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static creation method taking its arguments in the same order as the constructor.
   */
  public static UpdateManagerFactory create(Provider<Context> contextProvider,
                                            Provider<PreferenceManager> prefsProvider,
                                            Provider<AnalyticsManager> analyticsProvider) {
    return new UpdateManagerFactory(contextProvider, prefsProvider, analyticsProvider);
  }

  @Override
  public UpdateManager get() {
    // Arguments go in context, preferences, analytics order, matching the UpdateManager
    // constructor.
    return new UpdateManager(contextProvider.get(), prefsProvider.get(), analyticsProvider.get());
  }
}
