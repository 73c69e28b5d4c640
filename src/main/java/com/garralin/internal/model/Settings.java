package com.garralin.internal.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings: the API key given at init and the survey back end's address, which is
 * stored (preference "server_url") so that it can be set before or after init.
 */
public class Settings {
  private static final String PREFS = "garralin_settings";
  private static final String KEY_SERVER_URL = "server_url";

  private final SharedPreferences prefs;
  private final String apiKey;

  public Settings(Context context, String apiKey) {
    this.prefs = prefs(context);
    this.apiKey = apiKey;
  }

  public static void setServerUrl(Context context, String url) {
    prefs(context).edit().putString(KEY_SERVER_URL, url).apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public String getApiKey() {
    return apiKey;
  }

  /**
   * @return the back end's base URL, or null when none is set
   */
  public String getServerUrl() {
    return prefs.getString(KEY_SERVER_URL, null);
  }
}
