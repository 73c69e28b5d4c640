/*
 * Adapts the Garleren audience callback to the tag listener interface. onAudienceResult copies
 * each entry of the incoming HashMap of ArrayLists into a new map of Lists and passes it to
 * onTagsAvailable. Audience errors are only logged with their code and message.
 */
package com.fenravo.sanomakit.tag.garleren;

import com.fenravo.sanomakit.tag.base.SKTagAvailableListener;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import garleren.sdk.audience.client.AudienceResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Converts the audience results of Garleren into a map of tags and hands it to {@link #onTagsAvailable(Map)}.
 */
public class GarlerenResponseListener implements SKTagAvailableListener, AudienceResultListener {

  @Override
  public void onTagsAvailable(Map<String, List<String>> map) {
    // Subclasses handle the tags
    throw null;
  }

  @Override
  public void onAudienceResult(HashMap<String, ArrayList<String>> hashMap) {
    final HashMap<String, List<String>> userTagsMap = new HashMap<>();
    // A null or empty result still calls onTagsAvailable, with an empty map, so listeners hear
    // back either way.
    if (hashMap == null || hashMap.isEmpty()) {
      onTagsAvailable(userTagsMap);
      return;
    }

    // Entries are copied one by one so the ArrayList values land in a map typed with List values.
    final Iterator iterator = hashMap.entrySet().iterator();
    Map.Entry<String, ArrayList<String>> item;
    while (iterator.hasNext()) {
      item = (Map.Entry) iterator.next();
      userTagsMap.put(item.getKey(), item.getValue());
    }
    onTagsAvailable(userTagsMap);
  }

  @Override
  public void onAudienceError(int code, String message) {
    // Locale.ROOT keeps the message format independent of the device locale.
    SKLogger.logMessage(SKLogger.LogType.ERROR, String.format(Locale.ROOT, "Response code: %d, message: %s", code, message));
  }
}
