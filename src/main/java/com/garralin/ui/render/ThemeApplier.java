package com.garralin.ui.render;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

/**
 * Paints survey widgets in the colours of a Theme.
 */
public final class ThemeApplier {

  private ThemeApplier() {
  }

  /**
   * Text in the text colour; the button mark in the accent colour when checked.
   */
  public static void styleCompoundButton(CompoundButton button, Theme theme) {
    button.setTextColor(theme.getTextColor());
    CompoundButtonCompat.setButtonTintList(button, new ColorStateList(
        new int[][] {{android.R.attr.state_checked}, {}},
        new int[] {theme.getAccentColor(), theme.getTextColor()}));
  }

  public static void styleEditText(EditText editText, Theme theme) {
    editText.setTextColor(theme.getTextColor());
    editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 0x80));
    ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(theme.getAccentColor()));
  }
}
