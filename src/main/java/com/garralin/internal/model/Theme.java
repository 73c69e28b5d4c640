package com.garralin.internal.model;

import android.graphics.Color;

/**
 * A survey's colours as the back end sends them ("#RRGGBB" strings); unset or unreadable ones
 * fall back to white background, dark text and a blue accent.
 */
public class Theme implements com.garralin.ui.render.Theme {
  private String background;
  private String text;
  private String accent;

  @Override
  public int getBackgroundColor() {
    return parse(background, Color.WHITE);
  }

  @Override
  public int getTextColor() {
    return parse(text, 0xFF212121);
  }

  @Override
  public int getAccentColor() {
    return parse(accent, 0xFF1565C0);
  }

  private static int parse(String color, int fallback) {
    try {
      return color == null ? fallback : Color.parseColor(color);
    } catch (IllegalArgumentException e) {
      return fallback;
    }
  }
}
