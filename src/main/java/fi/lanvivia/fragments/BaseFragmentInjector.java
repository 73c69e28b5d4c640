/*
 * Each static method stores one dependency into the matching public field of an InjectableFragment
 * and does nothing else. No argument is checked, so a null leaves the field null, and a second
 * call overwrites the earlier value. setTracker writes a LinkHandler into the field named tracker.
 */
package fi.lanvivia.fragments;

import fi.lanvivia.api.PageRepository;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.NetworkUtils;

import javax.inject.Provider;

public final class BaseFragmentInjector {
  public static void setConfiguration(InjectableFragment injectable, Provider<Configuration> configuration) {
    injectable.configuration = configuration;
  }

  public static void setDeviceInfo(InjectableFragment injectable, DeviceInfo deviceInfo) {
    injectable.deviceInfo = deviceInfo;
  }

  public static void setTracker(InjectableFragment injectable, LinkHandler tracker) {
    injectable.tracker = tracker;
  }

  public static void setNetworkUtils(InjectableFragment injectable, NetworkUtils networkUtils) {
    injectable.networkUtils = networkUtils;
  }

  public static void setApiService(InjectableFragment injectable, PageRepository apiService) {
    injectable.apiService = apiService;
  }

  public static void setPreferenceManager(InjectableFragment injectable, PreferenceManager preferenceManager) {
    injectable.preferenceManager = preferenceManager;
  }
}
