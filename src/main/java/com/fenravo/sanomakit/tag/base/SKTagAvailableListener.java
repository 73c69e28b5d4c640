/*
 * Callback that receives a map from keys to lists of tag values.
 */
package com.fenravo.sanomakit.tag.base;

import java.util.List;
import java.util.Map;

public interface SKTagAvailableListener {
    void onTagsAvailable(Map<String, List<String>> map);
}
