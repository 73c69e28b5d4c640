/*
 * Holds named int constants, each a fixed hexadecimal value.
 */
package com.fenravo.sanomakit.base;

public final class BoolResources {
  public static final int abc_action_bar_embed_tabs = 0x7f050000;

  public static final int abc_allow_stacked_button_bar = 0x7f050001;

  public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;

  /**
   * Assigned in the static block instead of inline, so these two are not compile-time constants:
   * other classes read them at run time rather than inlining them, and they cannot serve as switch
   * case labels.
   */
  public static final int default_circle_indicator_centered;

  public static final int default_circle_indicator_snap;

  public static final int enable_system_alarm_service_default = 0x7f05000c;

  public static final int enable_system_foreground_service_default = 0x7f05000d;

  public static final int enable_system_job_service_default = 0x7f05000e;

  public static final int workmanager_test_configuration = 0x7f050010;

  static {
    default_circle_indicator_centered = 0x7f050004;
    default_circle_indicator_snap = 0x7f050005;
  }
}
