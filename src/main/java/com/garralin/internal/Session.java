/*
 * Keeps user properties in a private SharedPreferences file named garralin_user_properties and
 * writes each change asynchronously with apply. getUserProperties copies the current entries into
 * a new HashMap of strings. Callers such as the survey request therefore get a snapshot that later
 * edits do not change.
 */
package com.garralin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's properties, kept across app starts and sent with every survey request.
 */
public class Session {
  private final SharedPreferences properties;

  public Session(Context context) {
    properties = context.getSharedPreferences("garralin_user_properties", Context.MODE_PRIVATE);
  }

  public void setUserProperty(String key, String value) {
    properties.edit().putString(key, value).apply();
  }

  public void removeUserProperty(String key) {
    properties.edit().remove(key).apply();
  }

  public Map<String, String> getUserProperties() {
    Map<String, String> copy = new HashMap<>();
    for (Map.Entry<String, ?> entry : properties.getAll().entrySet()) {
      copy.put(entry.getKey(), String.valueOf(entry.getValue()));
    }
    return copy;
  }
}
