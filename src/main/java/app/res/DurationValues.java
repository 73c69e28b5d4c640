/*
 * Holds named int constants, one fixed value each, with values rising in the order the names
 * appear. Only the three bbn_ fields differ in form; the rest are plain initialized constants.
 */
package app.res;

public final class DurationValues {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int app_bar_elevation_anim_duration = 2131361794;

    /**
     * These three have no initializer and get their values in the static block, so they are not
     * compile-time constants: other classes read them at run time instead of inlining them, and
     * each must be assigned exactly once there.
     */
    public static final int bbn_background_animation_duration;
    public static final int bbn_hide_animation_duration;
    public static final int bbn_item_animation_duration;

    public static final int bottom_sheet_slide_duration = 2131361798;
    public static final int cancel_button_image_alpha = 2131361799;

    public static final int config_tooltipAnimTime = 2131361802;
    public static final int design_snackbar_text_max_lines = 2131361805;
    public static final int design_tab_indicator_anim_duration_ms = 2131361806;
    public static final int hide_password_duration = 2131361808;
    public static final int mtrl_btn_anim_delay_ms = 2131361810;
    public static final int mtrl_btn_anim_duration_ms = 2131361811;
    public static final int mtrl_chip_anim_duration = 2131361817;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361818;
    public static final int show_password_duration = 2131361820;

    public static final int status_bar_notification_info_maxnum = 2131361821;

    static {
        bbn_background_animation_duration = 2131361795;
        bbn_hide_animation_duration = 2131361796;
        bbn_item_animation_duration = 2131361797;
    }
}
