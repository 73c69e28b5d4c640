/*
 * Copies every field value, including private and inherited ones, from one object into another by
 * reflection.
 */
package fi.lanvivia.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FieldCopier {

  /**
   * Walks from the given class up through each superclass, gathering the declared fields of every
   * level.
   */
  private List<Field> collectFields(Class<?> clazz) {
    ArrayList<Field> fields = new ArrayList<>();
    do {
      Collections.addAll(fields, clazz.getDeclaredFields());
      clazz = clazz.getSuperclass();
    } while (clazz != null);
    return fields;
  }

  public <T> void copyFields(T dest, T src) {
    List<Field> fields = collectFields(src.getClass());

    if (fields == null) {
      return;
    }

    for (Field field : fields) {
      try {
        // setAccessible lets private fields be read and written; an access failure prints a stack
        // trace and moves on to the next field.
        field.setAccessible(true);
        Object o = field.get(src);
        field.set(dest, o);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }
}
