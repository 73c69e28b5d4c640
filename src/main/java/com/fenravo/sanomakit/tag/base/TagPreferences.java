/*
 * Persists tags in one private SharedPreferences file under three keys. Two keys hold string sets,
 * one for all tag values and one for the latest values, and the third holds a map of keys to value
 * lists stored as a Gson JSON string. Save methods write with apply(), so the write is
 * asynchronous. Readers rebuild a list or map from the stored data and return an empty one when
 * nothing was saved. Because values pass through sets, duplicates collapse and list order is not
 * kept.
 */
package com.fenravo.sanomakit.tag.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagPreferences {

  //Shared preference keys and preference file name
  private static final String SKTAG_PREFS_FILENAME = "SKit_TagManager_Preferences";
  /**
   * Renaming any key or the file name makes values saved under the old name unreachable.
   */
  private static final String KEY_PREFS_ALL_TAGS = "SKit_TagManager_Key_All_Tags";
  private static final String KEY_PREFS_LATEST_TAGS = "SKit_TagManager_Key_Latest_Tags";
  private static final String KEY_PREFS_MAP_OF_TAGS = "SKit_TagManager_Key_Mao_Of_Tags";

  public static List<String> getAllTagValues(final Context context) {
    // getStringSet returns null when the key was never saved. The contents are copied into a new
    // list, so callers never change the set held by SharedPreferences.
    final Set<String> allTagSet = context.getSharedPreferences(SKTAG_PREFS_FILENAME, Context.MODE_PRIVATE).getStringSet(KEY_PREFS_ALL_TAGS, null);
    List<String> allTagList = new ArrayList<>();
    if (allTagSet != null) {
      allTagList.addAll(allTagSet);
    }
    return allTagList;
  }

  public static List<String> getLatestTagValues(final Context context) {
    final Set<String> latestTagSet = context.getSharedPreferences(SKTAG_PREFS_FILENAME, Context.MODE_PRIVATE)
        .getStringSet(KEY_PREFS_LATEST_TAGS, null);
    List<String> latestTagList = new ArrayList<>();
    if (latestTagSet != null) {
      latestTagList.addAll(latestTagSet);
    }
    return latestTagList;
  }

  public static Map<String, List<String>> getLatestTagMap(final Context context) {
    // Get previously saved map of tags from preferences as a Json string.
    final String savedMapJson = context.getSharedPreferences(SKTAG_PREFS_FILENAME, Context.MODE_PRIVATE)
        .getString(KEY_PREFS_MAP_OF_TAGS, null);
    // Null or empty JSON yields a new empty HashMap instead of null.
    if (TextUtils.isEmpty(savedMapJson)) {
      return new HashMap<>();
    }
    // At this point the map of tags get de-serialized back into a map of tags.
    Type map = new TypeToken<Map<String, List<String>>>(){}.getType();
    // The TypeToken gives Gson the full generic type, so values come back as List<String>.
    return new Gson().fromJson(savedMapJson, map);
  }

  public static void saveAllTagValues(final Context context, List<String> allTags) {
    Set<String> tagSet = new HashSet<>();
    // A null or empty list stores an empty set, which later reads back as an empty list.
    if (allTags != null && !allTags.isEmpty()) {
      tagSet.addAll(allTags);
    }
    context.getSharedPreferences(SKTAG_PREFS_FILENAME, Context.MODE_PRIVATE).edit().putStringSet(KEY_PREFS_ALL_TAGS, tagSet).apply();
  }

  public static void saveLatestTagValues(final Context context, List<String> latestTag) {
    Set<String> tagSet = new HashSet<>();
    if (latestTag != null && !latestTag.isEmpty()) {
      tagSet.addAll(latestTag);
    }
    context.getSharedPreferences(SKTAG_PREFS_FILENAME, Context.MODE_PRIVATE).edit().putStringSet(KEY_PREFS_LATEST_TAGS, tagSet).apply();
  }

  public static void saveTagMap(final Context context, Map<String, List<String>> userTags) {
    // Serializing of the Map content into a Json string.
    final String mapJson = new Gson().toJson(userTags);
    // Replaces the whole saved map, so keys absent from userTags are dropped.
    context.getSharedPreferences(SKTAG_PREFS_FILENAME, Context.MODE_PRIVATE).edit().putString(KEY_PREFS_MAP_OF_TAGS, mapJson).apply();
  }
}
