/*
 * Static setters that write the font manager and preference manager into the package-private
 * fields of a FontSizeDialogFragment, with no checks.
 */
package fi.lanvivia.fragments;

import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.FontManager;

public final class FontSizeDialogFragmentInjector {
  public static void setFontSizeTracker(FontSizeDialogFragment injectable, FontManager fontSizeTracker) {
    injectable.fontSizeTracker = fontSizeTracker;
  }

  public static void setPreferenceManager(FontSizeDialogFragment injectable, PreferenceManager preferenceManager) {
    injectable.preferenceManager = preferenceManager;
  }
}
