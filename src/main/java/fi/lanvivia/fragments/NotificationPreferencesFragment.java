/*
 * Builds a preference screen with one switch per NotificationTag value, backed by
 * NotificationsManager instead of SharedPreferences. onCreate loads the current tag set, checks
 * each switch by membership and disables every switch when loading failed. Each toggle updates the
 * in-memory selectedTags. It then copies the Breaking state into a local flag and pushes the whole
 * set to NotificationsManager. Emptying the set turns notifications off. Reaching one tag while
 * they are off turns them back on.
 */
package fi.lanvivia.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.notifications.NotificationConstants;
import fi.lanvivia.notifications.NotificationTagHelper;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class NotificationPreferencesFragment extends PreferenceFragment {
  private static final String TAG = NotificationPreferencesFragment.class.getSimpleName();

  NotificationsManager notificationSettings;
  PreferenceManager preferenceManager;

  /**
   * Mirrors the checked switches; onCreate replaces it with the loaded set or with an empty set.
   */
  private Set<String> selectedTags = new HashSet<>();

  /**
   * newValue is the switch's new Boolean state. Returning true lets the switch show the change.
   */
  private boolean onTagPreferenceChanged(Preference preference, Object newValue) {
    if ((boolean) newValue) {
      selectedTags.add(preference.getKey());
    } else {
      selectedTags.remove(preference.getKey());
    }

    // The Breaking tag is also kept as a local preference, which loadSelectedTags merges back in
    // on the next load.
    boolean isBreakingSelected =
        selectedTags.contains(NotificationConstants.NotificationTag.Breaking.toString());
    preferenceManager.setBreakingNotificationsEnabled(isBreakingSelected);

    notificationSettings.setTags(selectedTags);

    // With no tag left, the overall switch is cleared and the tags are refreshed.
    if (selectedTags.isEmpty()) {
      preferenceManager.setNotificationsEnabled(false);
      notificationSettings.refreshTags();
    }

    // A single tag is selected while notifications are disabled: enable them again
    if (selectedTags.size() == 1 && !preferenceManager.areNotificationsEnabled()) {
      // Example: after all switches were turned off, turning one back on gives a set of size 1
      // with notifications disabled, so they are re-enabled and the device is registered again.
      preferenceManager.setNotificationsEnabled(true);
      notificationSettings.registerDevice(false);
    }

    return true;
  }

  /**
   * Merges Breaking in from the local flag, which onTagPreferenceChanged keeps in step with the
   * switch. Any exception is logged and gives null, so the switches are left disabled.
   */
  private Set<String> loadSelectedTags() {
    try {
      Set<String> selectedTags = notificationSettings.getInitializedSpns(getActivity()).getTags();
      if (preferenceManager.isBreakingNotificationsEnabled()) {
        selectedTags.add(NotificationConstants.NotificationTag.Breaking.toString());
      }
      return selectedTags;
    } catch (Exception ex) {
      Log.e(TAG, "Failed to load notification tags", ex);
    }
    return null;
  }

  /**
   * Only SuperBreaking and Breaking get a summary line; every other tag keeps none.
   */
  private void updateTagSummary(SwitchPreference pref) {
    String prefKey = pref.getKey();
    if (prefKey.equals(NotificationConstants.NotificationTag.SuperBreaking.toString())) {
      pref.setSummary(R.string.notifications_superbreaking_summary);
    } else if (prefKey.equals(NotificationConstants.NotificationTag.Breaking.toString())) {
      pref.setSummary(R.string.notifications_breaking_summary);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LanviViaApplication.getComponent(getActivity()).inject(this);

    // The resource only supplies a preference screen; the category and switches are added in code
    // below.
    addPreferencesFromResource(R.xml.empty_preferences);

    PreferenceCategory newsCategory = new PreferenceCategory(getActivity());
    newsCategory.setTitle(getString(R.string.preferences_notifications_tags));
    getPreferenceScreen().addPreference(newsCategory);

    Set<String> loadedTags = loadSelectedTags();
    boolean tagsLoaded = loadedTags != null;
    // On a failed load the set starts empty, so every switch is unchecked and, through tagsLoaded,
    // disabled.
    selectedTags = tagsLoaded ? loadedTags : new HashSet<>();

    for (NotificationConstants.NotificationTag tag :
        NotificationConstants.NotificationTag.values()) {
      SwitchPreference pref = new SwitchPreference(getActivity());
      pref.setKey(tag.toString());
      pref.setTitle(
          NotificationTagHelper.getTagTitle(getResources(), tag.toString()));
      // Don't persist to SharedPrefs, preferences are handled through NotificationsManager
      pref.setPersistent(false);
      updateTagSummary(pref);
      pref.setChecked(selectedTags.contains(tag.toString()));
      pref.setEnabled(tagsLoaded);
      pref.setOnPreferenceChangeListener(this::onTagPreferenceChanged);
      newsCategory.addPreference(pref);
    }
  }
}
