/*
 * Static helper that calls AppLifecycleTracker's package-private constructor, passing every
 * dependency through unchanged and in the same order; each call returns a new tracker.
 */
package fi.lanvivia.utils;

import android.content.Context;

import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.preferences.PreferenceManager;

public final class AppLifecycleTrackerFactory {
  public static AppLifecycleTracker create(GarlerenManager adManager, Context context,
      NetworkUtils networkUtils, DeviceInfo deviceInfo, UserManager userManager,
      PreferenceManager preferenceManager, SurveyHelper analyticsTracker,
      RatingRequestHelper ratingRequester, CrashlyticsHelper logger) {
    return new AppLifecycleTracker(adManager, context, networkUtils, deviceInfo, userManager, preferenceManager, analyticsTracker, ratingRequester, logger);
  }
}
