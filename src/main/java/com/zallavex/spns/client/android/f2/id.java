/*
 * Holds int identifier constants. Most are hex literals in the 0x7f09 range, and four (close,
 * message, message_view, root and title are among them only as listed) are set in static
 * initializers instead. Values rise in the same order as the field names sort by character code,
 * so uppercase letters and digits sort before underscore. Values missing between neighbours belong
 * to no field here.
 */
package com.zallavex.spns.client.android.f2;

public final class id {

    /**
     * The accessibility_custom_action_ fields follow character order rather than numeric order. So
     * _10 through _19 (0x7f090013 to 0x7f09001c) sit between _1 and _2, and _2 takes the next
     * value, 0x7f09001d.
     */
    public static final int accessibility_action_clickable_span = 0x7f090010;

    public static final int accessibility_custom_action_0 = 0x7f090011;

    public static final int accessibility_custom_action_1 = 0x7f090012;

    public static final int accessibility_custom_action_10 = 0x7f090013;

    public static final int accessibility_custom_action_11 = 0x7f090014;

    public static final int accessibility_custom_action_12 = 0x7f090015;

    public static final int accessibility_custom_action_13 = 0x7f090016;

    public static final int accessibility_custom_action_14 = 0x7f090017;

    public static final int accessibility_custom_action_15 = 0x7f090018;

    public static final int accessibility_custom_action_16 = 0x7f090019;

    public static final int accessibility_custom_action_17 = 0x7f09001a;

    public static final int accessibility_custom_action_18 = 0x7f09001b;

    public static final int accessibility_custom_action_19 = 0x7f09001c;

    public static final int accessibility_custom_action_2 = 0x7f09001d;

    public static final int accessibility_custom_action_20 = 0x7f09001e;

    public static final int accessibility_custom_action_21 = 0x7f09001f;

    public static final int accessibility_custom_action_22 = 0x7f090020;

    public static final int accessibility_custom_action_23 = 0x7f090021;

    public static final int accessibility_custom_action_24 = 0x7f090022;

    public static final int accessibility_custom_action_25 = 0x7f090023;

    public static final int accessibility_custom_action_26 = 0x7f090024;

    public static final int accessibility_custom_action_27 = 0x7f090025;

    public static final int accessibility_custom_action_28 = 0x7f090026;

    public static final int accessibility_custom_action_29 = 0x7f090027;

    public static final int accessibility_custom_action_3 = 0x7f090028;

    public static final int accessibility_custom_action_30 = 0x7f090029;

    public static final int accessibility_custom_action_31 = 0x7f09002a;

    public static final int accessibility_custom_action_4 = 0x7f09002b;

    public static final int accessibility_custom_action_5 = 0x7f09002c;

    public static final int accessibility_custom_action_6 = 0x7f09002d;

    public static final int accessibility_custom_action_7 = 0x7f09002e;

    public static final int accessibility_custom_action_8 = 0x7f09002f;

    public static final int accessibility_custom_action_9 = 0x7f090030;

    /**
     * Values jump from 0x7f090030 to 0x7f090033. Any new field must take a value not already used
     * in this class, since each listed value appears once.
     */
    public static final int action_bar = 0x7f090033;

    public static final int action_bar_activity_content = 0x7f090034;

    public static final int action_bar_container = 0x7f090035;

    public static final int action_bar_root = 0x7f090036;

    public static final int action_bar_spinner = 0x7f090037;

    public static final int action_bar_subtitle = 0x7f090038;

    public static final int action_bar_title = 0x7f090039;

    public static final int action_container = 0x7f09003a;

    public static final int action_context_bar = 0x7f09003b;

    public static final int action_divider = 0x7f09003c;

    /**
     * action_divider is 0x7f09003c and this is 0x7f09003e, one of several single-value gaps in the
     * sequence.
     */
    public static final int action_image = 0x7f09003e;

    public static final int action_menu_divider = 0x7f090040;

    public static final int action_menu_presenter = 0x7f090041;

    public static final int action_mode_bar = 0x7f090042;

    public static final int action_mode_bar_stub = 0x7f090043;

    public static final int action_mode_close_button = 0x7f090044;

    public static final int action_text = 0x7f090048;

    public static final int actions = 0x7f090049;

    public static final int activity_chooser_view_content = 0x7f09004a;

    public static final int add = 0x7f09004c;

    public static final int adjust_height = 0x7f09004d;

    public static final int adjust_width = 0x7f09004e;

    public static final int alertTitle = 0x7f09004f;

    public static final int async = 0x7f090053;

    public static final int attachment = 0x7f090054;

    public static final int auto = 0x7f090055;

    public static final int blocking = 0x7f090060;

    public static final int bottom = 0x7f090062;

    public static final int buttonPanel = 0x7f090073;

    public static final int checkbox = 0x7f090084;

    public static final int checked = 0x7f090085;

    public static final int chronometer = 0x7f09008b;

    /**
     * Declared without an initializer and assigned in a static block, so it is not a compile-time
     * constant. It cannot be a switch case label, and other classes read it at run time instead of
     * inlining it.
     */
    public static final int close;

    static {
        // 2131296399 is 0x7f09008f, which keeps the ascending order between chronometer
        // (0x7f09008b) and content (0x7f09009f).
        close = 2131296399;
    }


    public static final int content = 0x7f09009f;

    public static final int contentPanel = 0x7f0900a1;

    public static final int custom = 0x7f0900a3;

    public static final int customPanel = 0x7f0900a4;

    public static final int dark = 0x7f0900a7;

    public static final int decor_content_parent = 0x7f0900a9;

    public static final int default_activity_button = 0x7f0900aa;

    public static final int dialog_button = 0x7f0900b1;

    public static final int edit_query = 0x7f0900b9;

    public static final int empty_view = 0x7f0900ba;

    public static final int end = 0x7f0900bb;

    public static final int expand_activities_button = 0x7f0900c0;

    public static final int expanded_menu = 0x7f0900c1;

    public static final int forever = 0x7f0900cf;

    public static final int gone = 0x7f0900d4;

    public static final int group_divider = 0x7f0900d5;

    public static final int home = 0x7f0900da;

    public static final int icon = 0x7f0900dc;

    public static final int icon_group = 0x7f0900de;

    public static final int icon_only = 0x7f0900df;

    public static final int image = 0x7f0900e1;

    public static final int info = 0x7f0900e3;

    public static final int invisible = 0x7f0900e7;

    public static final int italic = 0x7f0900e8;

    public static final int item_touch_helper_previous_elevation = 0x7f0900e9;

    public static final int left = 0x7f0900ee;

    public static final int light = 0x7f0900f4;

    public static final int line1 = 0x7f0900f5;

    public static final int line3 = 0x7f0900f6;

    public static final int list = 0x7f0900f7;

    public static final int listMode = 0x7f0900f8;

    public static final int list_item = 0x7f0900f9;

    /**
     * Same blank-final pattern as close. 2131296517 is 0x7f090105, above list_item (0x7f0900f9)
     * and below multiply (0x7f090126).
     */
    public static final int message;

    static {
        message = 2131296517;
    }


    public static final int message_view;

    static {
        // 2131296518 is 0x7f090106, exactly one above message, matching the name order message,
        // message_view.
        message_view = 2131296518;
    }


    public static final int multiply = 0x7f090126;

    public static final int none = 0x7f09013b;

    public static final int normal = 0x7f09013c;

    public static final int notification_background = 0x7f09013d;

    public static final int notification_main_column = 0x7f09013f;

    public static final int notification_main_column_container = 0x7f090140;

    public static final int off = 0x7f090143;

    public static final int on = 0x7f090144;

    public static final int packed = 0x7f090147;

    public static final int parent = 0x7f09014c;

    public static final int parentPanel = 0x7f09014d;

    public static final int percent = 0x7f090151;

    public static final int progress_circular = 0x7f090158;

    public static final int progress_horizontal = 0x7f090159;

    public static final int radio = 0x7f090176;

    public static final int right = 0x7f09017a;

    public static final int right_icon = 0x7f09017c;

    public static final int right_side = 0x7f09017d;

    public static final int root;

    static {
        // 2131296638 is 0x7f09017e, directly after right_side (0x7f09017d) and before screen
        // (0x7f090185).
        root = 2131296638;
    }


    public static final int screen = 0x7f090185;

    public static final int scrollIndicatorDown = 0x7f090187;

    public static final int scrollIndicatorUp = 0x7f090188;

    public static final int scrollView = 0x7f090189;

    public static final int search_badge = 0x7f09018c;

    public static final int search_bar = 0x7f09018d;

    public static final int search_button = 0x7f09018e;

    public static final int search_close_btn = 0x7f09018f;

    public static final int search_edit_frame = 0x7f090190;

    public static final int search_go_btn = 0x7f090191;

    public static final int search_mag_icon = 0x7f090192;

    public static final int search_plate = 0x7f090193;

    public static final int search_src_text = 0x7f090194;

    public static final int search_voice_btn = 0x7f090195;

    public static final int select_dialog_listview = 0x7f09019b;

    public static final int shortcut = 0x7f0901a2;

    public static final int spacer = 0x7f0901ae;

    public static final int split_action_bar = 0x7f0901b0;

    public static final int spread = 0x7f0901b1;

    public static final int spread_inside = 0x7f0901b2;

    public static final int src_atop = 0x7f0901b3;

    public static final int src_in = 0x7f0901b4;

    public static final int src_over = 0x7f0901b5;

    public static final int standard = 0x7f0901b6;

    public static final int start = 0x7f0901b7;

    public static final int submenuarrow = 0x7f0901ba;

    public static final int submit_area = 0x7f0901bb;

    public static final int tabMode = 0x7f0901c0;

    /**
     * The tag_ fields take eight consecutive values, 0x7f0901c1 through 0x7f0901c8, with no gaps.
     */
    public static final int tag_accessibility_actions = 0x7f0901c1;

    public static final int tag_accessibility_clickable_spans = 0x7f0901c2;

    public static final int tag_accessibility_heading = 0x7f0901c3;

    public static final int tag_accessibility_pane_title = 0x7f0901c4;

    public static final int tag_screen_reader_focusable = 0x7f0901c5;

    public static final int tag_transition_group = 0x7f0901c6;

    public static final int tag_unhandled_key_event_manager = 0x7f0901c7;

    public static final int tag_unhandled_key_listeners = 0x7f0901c8;

    public static final int text = 0x7f0901cd;

    public static final int text2 = 0x7f0901ce;

    /**
     * Follows text2 (0x7f0901ce) because '2' sorts before 'S'. This leaves 0x7f0901cf unused here.
     */
    public static final int textSpacerNoButtons = 0x7f0901d0;

    public static final int textSpacerNoTitle = 0x7f0901d1;

    public static final int time = 0x7f0901e3;

    public static final int title;

    static {
        // 2131296740 is 0x7f0901e4, between time (0x7f0901e3) and titleDividerNoCustom
        // (0x7f0901e5). The static blocks run in textual order when the class is first
        // initialized.
        title = 2131296740;
    }


    public static final int titleDividerNoCustom = 0x7f0901e5;

    public static final int title_template = 0x7f0901e6;

    public static final int top = 0x7f0901eb;

    public static final int topPanel = 0x7f0901ec;

    public static final int unchecked = 0x7f0901f5;

    public static final int uniform = 0x7f0901f6;

    public static final int up = 0x7f0901f9;

    public static final int wide = 0x7f090209;

    public static final int wrap = 0x7f090216;

    /**
     * This is the last and highest value, 0x7f090217. All fields are static final, so none of them
     * can be reassigned after class initialization.
     */
    public static final int wrap_content = 0x7f090217;
}
