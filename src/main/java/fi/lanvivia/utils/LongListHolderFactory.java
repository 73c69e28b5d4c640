/*
 * Dagger factory needing no inputs; the shared INSTANCE creates a separate LongListHolder on each
 * get, so holders are not shared through it.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

public final class LongListHolderFactory implements Factory<LongListHolder> {
  private static final LongListHolderFactory INSTANCE = new LongListHolderFactory();

  public static LongListHolderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public LongListHolder get() {
    return new LongListHolder();
  }
}
