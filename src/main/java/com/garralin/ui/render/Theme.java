package com.garralin.ui.render;

/**
 * The colours a survey is drawn in (ARGB ints).
 */
public interface Theme {
  int getBackgroundColor();

  int getTextColor();

  int getAccentColor();
}
