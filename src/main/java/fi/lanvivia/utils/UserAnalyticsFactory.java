/*
 * Dagger factory that builds a SurveyHelper from four providers: UserManager, AnalyticsManager,
 * PreferenceManager and CrashlyticsHelper. Each get resolves all four and hands them to a new
 * SurveyHelper.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class UserAnalyticsFactory implements Factory<SurveyHelper> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  private final Provider<PreferenceManager> prefsProvider;

  /**
   * Supplies the CrashlyticsHelper passed as the fourth SurveyHelper argument.
   */
  private final Provider<CrashlyticsHelper> extraProvider;

  public UserAnalyticsFactory(Provider<UserManager> userManagerProvider,
                              Provider<AnalyticsManager> analyticsProvider,
                              Provider<PreferenceManager> prefsProvider,
                              Provider<CrashlyticsHelper> extraProvider) {
    this.userManagerProvider = userManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.prefsProvider = prefsProvider;
    this.extraProvider = extraProvider;
  }

  /**
   * Static creation method mirroring the constructor's argument order.
   */
  public static UserAnalyticsFactory create(Provider<UserManager> userManagerProvider,
                                            Provider<AnalyticsManager> analyticsProvider,
                                            Provider<PreferenceManager> prefsProvider,
                                            Provider<CrashlyticsHelper> extraProvider) {
    return new UserAnalyticsFactory(userManagerProvider, analyticsProvider, prefsProvider, extraProvider);
  }

  @Override
  public SurveyHelper get() {
    // The order is user manager, analytics, preferences, Crashlytics helper, matching the
    // SurveyHelper constructor; nothing is cached between calls.
    return new SurveyHelper(userManagerProvider.get(), analyticsProvider.get(), prefsProvider.get(), extraProvider.get());
  }
}
