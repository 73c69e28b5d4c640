/*
 * Public int constants holding view and attribute IDs for the FirstUse module, listed in name
 * order. Most are fixed inline. The rest are blank finals set once in the static block, so those
 * are not compile-time constants and cannot be switch case labels.
 */
package com.fenravo.sanomakit.content.firstuse;

/**
 * Id resources used in the FirstUse module
 */
public final class FirstUseIdResources {
    /**
     * Values rise in the order of the names, not of the numbers in them.
     * accessibility_custom_action_10 is 2131296275 while accessibility_custom_action_2 is
     * 2131296285, so never compute an ID by adding an index to the _0 entry.
     */
    public static final int accessibility_action_clickable_span = 2131296272;
    public static final int accessibility_custom_action_0 = 2131296273;
    public static final int accessibility_custom_action_1 = 2131296274;
    public static final int accessibility_custom_action_10 = 2131296275;
    public static final int accessibility_custom_action_11 = 2131296276;
    public static final int accessibility_custom_action_12 = 2131296277;
    public static final int accessibility_custom_action_13 = 2131296278;
    public static final int accessibility_custom_action_14 = 2131296279;
    public static final int accessibility_custom_action_15 = 2131296280;
    public static final int accessibility_custom_action_16 = 2131296281;
    public static final int accessibility_custom_action_17 = 2131296282;
    public static final int accessibility_custom_action_18 = 2131296283;
    public static final int accessibility_custom_action_19 = 2131296284;
    public static final int accessibility_custom_action_2 = 2131296285;
    public static final int accessibility_custom_action_20 = 2131296286;
    public static final int accessibility_custom_action_21 = 2131296287;
    public static final int accessibility_custom_action_22 = 2131296288;
    public static final int accessibility_custom_action_23 = 2131296289;
    public static final int accessibility_custom_action_24 = 2131296290;
    public static final int accessibility_custom_action_25 = 2131296291;
    public static final int accessibility_custom_action_26 = 2131296292;
    public static final int accessibility_custom_action_27 = 2131296293;
    public static final int accessibility_custom_action_28 = 2131296294;
    public static final int accessibility_custom_action_29 = 2131296295;
    public static final int accessibility_custom_action_3 = 2131296296;
    public static final int accessibility_custom_action_30 = 2131296297;
    public static final int accessibility_custom_action_31 = 2131296298;
    public static final int accessibility_custom_action_4 = 2131296299;
    public static final int accessibility_custom_action_5 = 2131296300;
    public static final int accessibility_custom_action_6 = 2131296301;
    public static final int accessibility_custom_action_7 = 2131296302;
    public static final int accessibility_custom_action_8 = 2131296303;
    public static final int accessibility_custom_action_9 = 2131296304;
    public static final int action0 = 2131296305;
    /**
     * Blank final. It is assigned in the static block, where it fills the gap between action0 and
     * action_bar.
     */
    public static final int actionButton;
    public static final int action_bar = 2131296307;
    public static final int action_bar_activity_content = 2131296308;
    public static final int action_bar_container = 2131296309;
    public static final int action_bar_root = 2131296310;
    public static final int action_bar_spinner = 2131296311;
    public static final int action_bar_subtitle = 2131296312;
    public static final int action_bar_title = 2131296313;
    public static final int action_container = 2131296314;
    public static final int action_context_bar = 2131296315;
    public static final int action_divider = 2131296316;
    /**
     * The values are not contiguous: action_divider is 2131296316 and this one is 2131296318. An
     * ID cannot be derived from a neighbour's value by offset.
     */
    public static final int action_image = 2131296318;
    public static final int action_menu_divider = 2131296320;
    public static final int action_menu_presenter = 2131296321;
    public static final int action_mode_bar = 2131296322;
    public static final int action_mode_bar_stub = 2131296323;
    public static final int action_mode_close_button = 2131296324;
    public static final int action_text = 2131296328;
    public static final int actions = 2131296329;
    public static final int activity_chooser_view_content = 2131296330;
    public static final int add = 2131296332;
    public static final int adjust_height = 2131296333;
    public static final int adjust_width = 2131296334;
    public static final int alertTitle = 2131296335;
    public static final int async = 2131296339;
    public static final int auto = 2131296341;
    /**
     * Blank final, assigned in the static block. Code that needs a constant expression, such as a
     * switch label, cannot use it.
     */
    public static final int backgroundImage;
    public static final int blocking = 2131296352;
    public static final int body;
    public static final int bottom = 2131296354;
    public static final int bottom_button_container = 2131296356;
    public static final int buttonPanel = 2131296371;
    /**
     * The three button_ fields are blank finals set in the static block. Their values lie between
     * bottom_button_container and cancel_action.
     */
    public static final int button_container;
    public static final int button_holder;
    public static final int button_separator;
    public static final int cancel_action = 2131296382;
    public static final int checkbox = 2131296388;
    public static final int checked = 2131296389;
    public static final int chronometer = 2131296395;
    /**
     * Blank final, assigned in the static block. Its value falls just before contentPanel.
     */
    public static final int content;
    public static final int contentPanel = 2131296417;
    public static final int custom = 2131296419;
    public static final int customPanel = 2131296420;
    public static final int dark = 2131296423;
    public static final int decor_content_parent = 2131296425;
    public static final int default_activity_button = 2131296426;
    public static final int description;
    public static final int dialog_button = 2131296433;
    public static final int divider;
    public static final int edit_query = 2131296441;
    public static final int end = 2131296443;
    public static final int end_padder = 2131296444;
    public static final int expand_activities_button = 2131296448;
    public static final int expanded_menu = 2131296449;
    public static final int extra_button;
    public static final int extra_message;
    public static final int forever = 2131296463;
    /**
     * Blank final, assigned in the static block, between forever and group_divider.
     */
    public static final int fragment_container;
    public static final int group_divider = 2131296469;
    public static final int home = 2131296474;
    public static final int icon = 2131296476;
    public static final int icon_group = 2131296478;
    public static final int icon_only = 2131296479;
    public static final int image;
    public static final int info = 2131296483;
    public static final int italic = 2131296488;
    public static final int item_touch_helper_previous_elevation = 2131296489;
    public static final int left = 2131296494;
    public static final int leftButton;
    public static final int light = 2131296500;
    /**
     * line1 and line3 have adjacent values even though their names skip a number. Names do not
     * predict values.
     */
    public static final int line1 = 2131296501;
    public static final int line3 = 2131296502;
    /**
     * Blank final, assigned in the static block. Its value falls just before listMode.
     */
    public static final int list;
    public static final int listMode = 2131296504;
    public static final int list_item = 2131296505;
    /**
     * This pager-indicator ID and upper_pagerIndicator are both set in the static block. They are
     * far apart in value because they are ordered by name.
     */
    public static final int lower_pagerIndicator;
    public static final int media_actions = 2131296516;
    public static final int message = 2131296517;
    public static final int middleButton;
    public static final int multiply = 2131296550;
    public static final int none = 2131296571;
    public static final int normal = 2131296572;
    public static final int notification_background = 2131296573;
    public static final int notification_main_column = 2131296575;
    public static final int notification_main_column_container = 2131296576;
    public static final int off = 2131296579;
    public static final int on = 2131296580;
    public static final int parentPanel = 2131296589;
    public static final int progress_circular = 2131296600;
    public static final int progress_horizontal = 2131296601;
    public static final int radio = 2131296630;
    public static final int right = 2131296634;
    /**
     * Blank final, assigned in the static block. It sits between right and right_icon.
     */
    public static final int rightButton;
    public static final int right_icon = 2131296636;
    public static final int right_side = 2131296637;
    public static final int root = 2131296638;
    public static final int screen = 2131296645;
    public static final int scrollIndicatorDown = 2131296647;
    public static final int scrollIndicatorUp = 2131296648;
    public static final int scrollView = 2131296649;
    public static final int search_badge = 2131296652;
    public static final int search_bar = 2131296653;
    public static final int search_button = 2131296654;
    public static final int search_close_btn = 2131296655;
    public static final int search_edit_frame = 2131296656;
    public static final int search_go_btn = 2131296657;
    public static final int search_mag_icon = 2131296658;
    public static final int search_plate = 2131296659;
    public static final int search_src_text = 2131296660;
    public static final int search_voice_btn = 2131296661;
    public static final int select_dialog_listview = 2131296667;
    /**
     * selection and separator are both blank finals set in the static block, with adjacent values.
     */
    public static final int selection;
    public static final int separator;
    public static final int shortcut = 2131296674;
    public static final int spacer = 2131296686;
    public static final int split_action_bar = 2131296688;
    public static final int src_atop = 2131296691;
    public static final int src_in = 2131296692;
    public static final int src_over = 2131296693;
    public static final int standard = 2131296694;
    public static final int start = 2131296695;
    public static final int status_bar_latest_event_content = 2131296696;
    public static final int submenuarrow = 2131296698;
    public static final int submit_area = 2131296699;
    /**
     * Blank final, assigned in the static block, between start-area entries and tabMode.
     */
    public static final int subtitle;
    public static final int tabMode = 2131296704;
    public static final int tag_accessibility_actions = 2131296705;
    public static final int tag_accessibility_clickable_spans = 2131296706;
    public static final int tag_accessibility_heading = 2131296707;
    public static final int tag_accessibility_pane_title = 2131296708;
    public static final int tag_screen_reader_focusable = 2131296709;
    public static final int tag_transition_group = 2131296710;
    public static final int tag_unhandled_key_event_manager = 2131296711;
    public static final int tag_unhandled_key_listeners = 2131296712;
    /**
     * text, text2 and textSpacerNoButtons are not all consecutive: 2131296718 is followed by
     * 2131296720.
     */
    public static final int text = 2131296717;
    public static final int text2 = 2131296718;
    public static final int textSpacerNoButtons = 2131296720;
    public static final int textSpacerNoTitle = 2131296721;
    public static final int time = 2131296739;
    /**
     * Blank final. The static block sets it to a value between time and titleDividerNoCustom.
     */
    public static final int title;
    public static final int titleDividerNoCustom = 2131296741;
    public static final int title_template = 2131296742;
    public static final int top = 2131296747;
    public static final int topPanel = 2131296748;
    public static final int unchecked = 2131296757;
    public static final int uniform = 2131296758;
    public static final int up = 2131296761;
    public static final int upper_pagerIndicator;
    /**
     * viewpager and webview are blank finals set in the static block, with values just below wide.
     */
    public static final int viewpager;
    public static final int webview;
    public static final int wide = 2131296777;
    public static final int wrap_content = 2131296791;

    static {
        // Every value assigned here falls into the name-ordered sequence of the inline constants.
        actionButton = 2131296306;
        backgroundImage = 2131296346;
        body = 2131296353;
        button_container = 2131296374;
        button_holder = 2131296376;
        button_separator = 2131296380;
        content = 2131296415;
        description = 2131296427;
        divider = 2131296438;
        extra_button = 2131296450;
        extra_message = 2131296451;
        fragment_container = 2131296464;
        image = 2131296481;
        leftButton = 2131296495;
        list = 2131296503;
        lower_pagerIndicator = 2131296514;
        middleButton = 2131296521;
        rightButton = 2131296635;
        selection = 2131296669;
        separator = 2131296670;
        subtitle = 2131296700;
        // 2131296740 lies between time at 2131296739 and titleDividerNoCustom at 2131296741,
        // following the name ordering.
        title = 2131296740;
        upper_pagerIndicator = 2131296762;
        viewpager = 2131296773;
        // Last in name order among the static assignments, just below wide at 2131296777.
        webview = 2131296776;
    }
}
