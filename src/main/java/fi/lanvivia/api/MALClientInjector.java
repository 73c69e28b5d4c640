/*
 * Static setters that write MALClient's package-private dependency fields after construction;
 * MALClientFactory calls them. Each call overwrites its field without a null check.
 */
package fi.lanvivia.api;

import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public final class MALClientInjector {
  public static void injectHttpClient(MALClient instance, OkHttpClient httpClient) {
    instance.httpClient = httpClient;
  }

  public static void injectPreferenceManager(MALClient instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectTextSettings(MALClient instance, FontManager textSettings) {
    instance.textSettings = textSettings;
  }

  public static void injectNetworkUtils(MALClient instance, NetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }
}
