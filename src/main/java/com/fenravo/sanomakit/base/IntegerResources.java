/*
 * Holds named int constants with fixed hexadecimal values.
 */
package com.fenravo.sanomakit.base;

public final class IntegerResources {
  public static final int abc_config_activityDefaultDur = 0x7f0a0000;

  public static final int abc_config_activityShortDur = 0x7f0a0001;

  public static final int cancel_button_image_alpha = 0x7f0a0007;

  public static final int config_tooltipAnimTime = 0x7f0a000a;

  /**
   * Set in the static block, so unlike its neighbours it is not a compile-time constant and is
   * read at run time, not inlined.
   */
  public static final int default_circle_indicator_orientation;

  public static final int google_play_services_version = 0x7f0a000f;

  public static final int status_bar_notification_info_maxnum = 0x7f0a001d;

  static {
    default_circle_indicator_orientation = 0x7f0a000b;
  }
}
