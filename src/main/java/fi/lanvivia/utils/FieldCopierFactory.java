/*
 * Dagger factory with no inputs; its single shared INSTANCE returns a new FieldCopier each time
 * get is called.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

public final class FieldCopierFactory implements Factory<FieldCopier> {
  private static final FieldCopierFactory INSTANCE = new FieldCopierFactory();

  public static FieldCopierFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public FieldCopier get() {
    return new FieldCopier();
  }
}
