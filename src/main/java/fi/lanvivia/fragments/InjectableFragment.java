/*
 * An abstract Fragment base that exposes shared dependencies as public fields and fills them from
 * the application component in onCreate. Subclasses must call super.onCreate before reading any
 * field, since each stays null until inject runs.
 */
package fi.lanvivia.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.NetworkUtils;

import javax.inject.Provider;

public abstract class InjectableFragment extends Fragment {

  public Provider<Configuration> configuration;
  public DeviceInfo deviceInfo;
  public LinkHandler tracker;
  public NetworkUtils networkUtils;
  public PageRepository apiService;
  public PreferenceManager preferenceManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LanviViaApplication.getComponent(getContext()).inject(this);
  }
}
