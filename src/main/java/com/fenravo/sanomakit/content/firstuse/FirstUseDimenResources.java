/*
 * Public int constants holding resource IDs for the FirstUse module.
 */
package com.fenravo.sanomakit.content.firstuse;

/**
 * Integer resources used in the FirstUse module
 */
public final class FirstUseDimenResources {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361799;
    /**
     * This and the other two blank finals below get their values in the static block. Because of
     * that they are not compile-time constants: they cannot be case labels in a switch statement,
     * and other classes read them at run time instead of inlining them.
     */
    public static final int carousel_content_length;
    public static final int carousel_content_length_default;
    public static final int config_tooltipAnimTime = 2131361802;
    public static final int default_circle_indicator_orientation = 2131361803;
    public static final int google_play_services_version = 2131361807;
    public static final int padding_modifier;
    public static final int status_bar_notification_info_maxnum = 2131361821;

    static {
        carousel_content_length = 2131361800;
        carousel_content_length_default = 2131361801;
        padding_modifier = 2131361819;
    }
}
