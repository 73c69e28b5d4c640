/*
 * Contract for a tag source: Context-based getters for tag values and a key-to-values map,
 * lifecycle calls, listener registration and a tag refresh trigger.
 */
package com.fenravo.sanomakit.tag.base;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface SKTagManager {

  List<String> getAllTagValues(final Context context);
  List<String> getLatestTagValues(final Context context);
  Map<String, List<String>> getLatestTags(final Context context);

  void initialize(final Context context);
  void destroy();
  void registerListener(final SKTagAvailableListener listener);
  void unregisterListener(final SKTagAvailableListener listener);
  void updateTags();
}
