/*
 * Dagger factory whose get returns a new AppBarStyler each call, with its fields unset.
 */
package fi.lanvivia.ui.pages;

import dagger.internal.Factory;

public final class AppBarStylerFactory implements Factory<AppBarStyler> {
  @Override
  public AppBarStyler get() {
    return newInstance();
  }

  public static AppBarStyler newInstance() {
    return new AppBarStyler();
  }
}
