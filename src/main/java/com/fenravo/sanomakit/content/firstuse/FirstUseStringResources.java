/*
 * Public int constants holding string resource IDs for the FirstUse module, listed in name order.
 * All but one are fixed inline and usable as compile-time constants.
 */
package com.fenravo.sanomakit.content.firstuse;

/**
 * String resources used in the FirstUse module
 */
public final class FirstUseStringResources {
    /**
     * The values rise with the names but have gaps. abc_toolbar_collapse_description is 2131820571
     * and app_name is 2131820591, so an ID cannot be computed from a neighbour's value.
     */
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    public static final int abc_menu_alt_shortcut_label = 2131820553;
    public static final int abc_menu_ctrl_shortcut_label = 2131820554;
    public static final int abc_menu_delete_shortcut_label = 2131820555;
    public static final int abc_menu_enter_shortcut_label = 2131820556;
    public static final int abc_menu_function_shortcut_label = 2131820557;
    public static final int abc_menu_meta_shortcut_label = 2131820558;
    public static final int abc_menu_shift_shortcut_label = 2131820559;
    public static final int abc_menu_space_shortcut_label = 2131820560;
    public static final int abc_menu_sym_shortcut_label = 2131820561;
    public static final int abc_prepend_shortcut_label = 2131820562;
    public static final int abc_search_hint = 2131820563;
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search = 2131820566;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    public static final int app_name = 2131820591;
    /**
     * The common_ entries run consecutively from 2131820650 to 2131820667, one per name in this
     * order.
     */
    public static final int common_google_play_services_enable_button = 2131820650;
    public static final int common_google_play_services_enable_text = 2131820651;
    public static final int common_google_play_services_enable_title = 2131820652;
    public static final int common_google_play_services_install_button = 2131820653;
    public static final int common_google_play_services_install_text = 2131820654;
    public static final int common_google_play_services_install_title = 2131820655;
    public static final int common_google_play_services_notification_channel_name = 2131820656;
    public static final int common_google_play_services_notification_ticker = 2131820657;
    public static final int common_google_play_services_unknown_issue = 2131820658;
    public static final int common_google_play_services_unsupported_text = 2131820659;
    public static final int common_google_play_services_update_button = 2131820660;
    public static final int common_google_play_services_update_text = 2131820661;
    public static final int common_google_play_services_update_title = 2131820662;
    public static final int common_google_play_services_updating_text = 2131820663;
    public static final int common_google_play_services_wear_update_text = 2131820664;
    public static final int common_open_on_phone = 2131820665;
    public static final int common_signin_button_text = 2131820666;
    public static final int common_signin_button_text_long = 2131820667;
    /**
     * There is a wide gap after the common_ entries: the value jumps to 2131821046 here.
     */
    public static final int search_menu_title = 2131821046;
    /**
     * Blank final, assigned in the static block. It is not a compile-time constant, so it cannot
     * be a switch case label, and other classes read it at run time.
     */
    public static final int settings_scheme;
    public static final int status_bar_notification_info_overflow = 2131821062;

    static {
        // Java requires this single assignment. Removing it without adding an inline value stops
        // compilation. The value 2131821048 sits between search_menu_title and
        // status_bar_notification_info_overflow.
        settings_scheme = 2131821048;
    }
}
