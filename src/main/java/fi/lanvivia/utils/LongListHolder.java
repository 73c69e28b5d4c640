/*
 * Holds a list of Long values that is read once: getLongs hands out a copy and empties the stored
 * list.
 */
package fi.lanvivia.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongListHolder {
  private List<Long> longs;

  public List<Long> getLongs() {
    if (longs == null) {
      // Before any setLongs call, or after setLongs(null), an empty list is returned.
      return Collections.emptyList();
    }

    List<Long> result = new ArrayList<>(longs);
    longs = Collections.emptyList();

    return result;
  }

  public void setLongs(List<Long> longs) {
    this.longs = longs;
  }
}
