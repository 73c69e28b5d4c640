/*
 * Maps names to int identifiers held in static fields and has no behaviour of its own. From
 * BOTTOM_END onward the declared values rise strictly, from 2131296258 up to 2131296792. Apart
 * from the garralin__ names, the values follow the names in character-code order, where digits and
 * capitals come before '_' and '_' comes before lowercase letters. The garralin__ names share one
 * block, 2131296602 to 2131296629, in which values follow name order rather than declaration
 * order. When another class reads one of the blank finals, the class is initialized and its static
 * block runs.
 */
package com.garralin;

/**
 * Holds int view identifiers, one field per name. Two kinds of declaration are mixed here. Fields
 * with a literal initializer are compile-time constants. The garralin__ fields without one are
 * blank finals, set in the static block at the bottom. No two fields hold the same value. Keep
 * every new value distinct, or two ids become indistinguishable when compared.
 */
public final class ViewIds {
	/**
	 * As a blank final rather than a constant expression, this field, like every field assigned in
	 * the static block, cannot be used as a switch case label. Classes that read it fetch the
	 * value at run time instead of copying it into their own code. Declaration order here says
	 * nothing about value: this first field gets 2131296617, well above several fields declared
	 * after it.
	 */
	public static final int garralin__view_message_cta;

	/**
	 * Receives 2131296618, one above view_message_cta, which is the name just before it in both
	 * declaration and value order.
	 */
	public static final int garralin__view_message_text;

	/**
	 * The garralin__nps_ ids are consecutive in the static block, 2131296604 to 2131296607, with
	 * scores first.
	 */
	public static final int garralin__nps_scores;

	/**
	 * Set to 2131296614; survey_close, survey_container and survey_logo hold 2131296614,
	 * 2131296615 and 2131296616, consecutive in value though declared far apart in this group.
	 */
	public static final int garralin__survey_close;

	/**
	 * Declared before question_title_bottom yet given the larger number, 2131296613 against
	 * 2131296612, matching the names, where "bottom" sorts before "top"; sorting the two by value
	 * puts bottom first.
	 */
	public static final int garralin__question_title_top;

	public static final int garralin__question_title_bottom;

	/**
	 * Gets 2131296608; together with the two radio ids, the inline radio_scroll_view and the two
	 * title ids, the question_ names fill 2131296608 through 2131296613 with no gap.
	 */
	public static final int garralin__question_content;

	/**
	 * Holds 2131296602, the lowest garralin__ value, one above progress_horizontal at 2131296601.
	 */
	public static final int garralin__fragment_survey_container;

	public static final int garralin__survey_logo;

	public static final int garralin__nps_view_confirm;

	/**
	 * Declared ahead of max_label, but the static block gives min_label 2131296607 and max_label
	 * 2131296606, so in value order max comes first, as "max" sorts before "min".
	 */
	public static final int garralin__nps_view_min_label;

	public static final int garralin__nps_view_max_label;

	/**
	 * Assigned last in the static block, at 2131296629, the top of the garralin__ block; the very
	 * next number belongs to radio, so the block cannot grow upward without clashing with that
	 * value.
	 */
	public static final int garralin__view_question_text_input;

	public static final int garralin__view_question_checkbox_confirm;

	public static final int garralin__view_question_lead_gen_confirm;

	/**
	 * Like the two binary ids below, this pair is declared in the same order as its values,
	 * 2131296626 for lead_gen_confirm and 2131296627 here.
	 */
	public static final int garralin__view_question_lead_gen_input_fields;

	/**
	 * The three dropdown ids are declared in reverse value order: spinner gets 2131296625,
	 * item_text 2131296624 and confirm 2131296623.
	 */
	public static final int garralin__view_question_dropdown_spinner;

	public static final int garralin__view_question_dropdown_item_text;

	public static final int garralin__view_question_dropdown_confirm;


	/**
	 * Gets 2131296615, the middle of the three survey_ values, and is the last blank final
	 * declared before the inline garralin__linearlayout.
	 */
	public static final int garralin__survey_container;
	/**
	 * Unlike its neighbours, this one is a constant with its literal inline. Classes compiled
	 * against it keep their own copy of 2131296603, so changing the number means recompiling them.
	 * The value sits inside the garralin__ run that the static block fills, between 2131296602 and
	 * 2131296604.
	 */
	public static final int garralin__linearlayout = 2131296603;
	/**
	 * Declared before radio_confirm but valued one above it, 2131296610 against 2131296609.
	 */
	public static final int garralin__question_radio_options;
	public static final int garralin__question_radio_confirm;
	public static final int garralin__view_question_text_confirm;
	public static final int garralin__view_question_checkbox_container;
	/**
	 * The binary pair takes consecutive numbers in declaration order, 2131296619 for first and
	 * 2131296620 for second.
	 */
	public static final int garralin__view_question_binary_first;
	public static final int garralin__view_question_binary_second;

	/**
	 * 2131296258 is the smallest value in the class, and the four uppercase names hold the four
	 * lowest values.
	 */
	public static final int BOTTOM_END = 2131296258;

	public static final int BOTTOM_START = 2131296259;

	/**
	 * Neighbours may have gaps between them: TOP_END jumps to 2131296269 from BOTTOM_START's
	 * 2131296259, and 2131296271, between TOP_START and accessibility_action_clickable_span,
	 * belongs to no field in this class.
	 */
	public static final int TOP_END = 2131296269;

	public static final int TOP_START = 2131296270;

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

	/**
	 * Gets 2131296285, right after accessibility_custom_action_19 at 2131296284. The suffixes
	 * compare character by character, so _1 (2131296274) is followed by _10 through _19 before _2,
	 * and _3 lands at 2131296296, after _29.
	 */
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

	/**
	 * Opens the action_ run at 2131296307; action_bar_activity_content through action_bar_title
	 * follow it directly because each of them extends this name, and action_container comes only
	 * after them, at 2131296314.
	 */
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

	public static final int action_image = 2131296318;

	public static final int action_menu_divider = 2131296320;

	public static final int action_menu_presenter = 2131296321;

	public static final int action_mode_bar = 2131296322;

	public static final int action_mode_bar_stub = 2131296323;

	public static final int action_mode_close_button = 2131296324;

	public static final int action_text = 2131296328;

	/**
	 * Valued 2131296329, after every action_ name, since '_' sorts before 's'.
	 */
	public static final int actions = 2131296329;

	public static final int activity_chooser_view_content = 2131296330;

	public static final int add = 2131296332;

	public static final int alertTitle = 2131296335;

	public static final int async = 2131296339;

	public static final int auto = 2131296341;

	public static final int blocking = 2131296352;

	public static final int bottom = 2131296354;

	public static final int buttonPanel = 2131296371;

	public static final int cancel_button = 2131296383;

	public static final int center = 2131296384;

	public static final int checkbox = 2131296388;

	public static final int checked = 2131296389;

	public static final int chip = 2131296390;

	public static final int chip1 = 2131296391;

	public static final int chip2 = 2131296392;

	public static final int chip3 = 2131296393;

	public static final int chip_group = 2131296394;

	public static final int chronometer = 2131296395;

	public static final int clear_text = 2131296396;

	public static final int confirm_button = 2131296412;

	public static final int container = 2131296414;

	public static final int content = 2131296415;

	public static final int contentPanel = 2131296417;

	public static final int coordinator = 2131296418;

	public static final int custom = 2131296419;

	public static final int customPanel = 2131296420;

	public static final int cut = 2131296422;

	public static final int date_picker_actions = 2131296424;

	public static final int decor_content_parent = 2131296425;

	public static final int default_activity_button = 2131296426;

	public static final int design_bottom_sheet = 2131296428;

	public static final int design_menu_item_action_area = 2131296429;

	public static final int design_menu_item_action_area_stub = 2131296430;

	public static final int design_menu_item_text = 2131296431;

	public static final int design_navigation_view = 2131296432;

	public static final int dialog_button = 2131296433;

	/**
	 * Its 2131296440 has no numeric link to the garralin__ dropdown ids at 2131296623 to
	 * 2131296625; a shared word in two names implies nothing about their values.
	 */
	public static final int dropdown_menu = 2131296440;

	public static final int edit_query = 2131296441;

	public static final int end = 2131296443;

	public static final int expand_activities_button = 2131296448;

	public static final int expanded_menu = 2131296449;

	public static final int fade = 2131296453;

	public static final int fill = 2131296455;

	public static final int filled = 2131296458;

	public static final int fixed = 2131296460;

	public static final int floating = 2131296461;

	public static final int forever = 2131296463;

	public static final int ghost_view = 2131296466;

	public static final int ghost_view_holder = 2131296467;

	public static final int gone = 2131296468;

	public static final int group_divider = 2131296469;

	public static final int home = 2131296474;

	public static final int icon = 2131296476;

	public static final int icon_group = 2131296478;

	public static final int image = 2131296481;

	public static final int info = 2131296483;

	public static final int italic = 2131296488;

	public static final int item_touch_helper_previous_elevation = 2131296489;

	public static final int labeled = 2131296491;

	public static final int largeLabel = 2131296493;

	public static final int left = 2131296494;

	public static final int line1 = 2131296501;

	public static final int line3 = 2131296502;

	/**
	 * listMode, 2131296504, precedes list_item, 2131296505, because the capital M sorts before
	 * '_'.
	 */
	public static final int listMode = 2131296504;

	public static final int list_item = 2131296505;

	public static final int masked = 2131296515;

	public static final int message = 2131296517;

	public static final int mini = 2131296522;

	public static final int month_grid = 2131296523;

	public static final int month_navigation_bar = 2131296524;

	public static final int month_navigation_fragment_toggle = 2131296525;

	public static final int month_navigation_next = 2131296526;

	public static final int month_navigation_previous = 2131296527;

	public static final int month_title = 2131296528;

	public static final int mtrl_calendar_day_selector_frame = 2131296529;

	public static final int mtrl_calendar_days_of_week = 2131296530;

	public static final int mtrl_calendar_frame = 2131296531;

	public static final int mtrl_calendar_main_pane = 2131296532;

	public static final int mtrl_calendar_months = 2131296533;

	public static final int mtrl_calendar_selection_frame = 2131296534;

	public static final int mtrl_calendar_text_input_frame = 2131296535;

	public static final int mtrl_calendar_year_selector_frame = 2131296536;

	public static final int mtrl_card_checked_layer_id = 2131296537;

	public static final int mtrl_child_content_container = 2131296538;

	public static final int mtrl_internal_children_alpha_tag = 2131296539;

	public static final int mtrl_motion_snapshot_view = 2131296540;

	public static final int mtrl_picker_fullscreen = 2131296541;

	public static final int mtrl_picker_header = 2131296542;

	public static final int mtrl_picker_header_selection_text = 2131296543;

	public static final int mtrl_picker_header_title_and_selection = 2131296544;

	public static final int mtrl_picker_header_toggle = 2131296545;

	public static final int mtrl_picker_text_input_date = 2131296546;

	public static final int mtrl_picker_text_input_range_end = 2131296547;

	public static final int mtrl_picker_text_input_range_start = 2131296548;

	public static final int mtrl_picker_title_text = 2131296549;

	public static final int multiply = 2131296550;

	public static final int navigation_header_container = 2131296562;

	public static final int none = 2131296571;

	public static final int normal = 2131296572;

	public static final int notification_background = 2131296573;

	/**
	 * 2131296574, between notification_background and this field, is held by no field in this
	 * class.
	 */
	public static final int notification_main_column = 2131296575;

	public static final int notification_main_column_container = 2131296576;

	public static final int off = 2131296579;

	public static final int on = 2131296580;

	public static final int outline = 2131296582;

	public static final int parallax = 2131296587;

	public static final int parentPanel = 2131296589;

	public static final int parent_matrix = 2131296590;

	public static final int password_toggle = 2131296591;

	public static final int pin = 2131296595;

	public static final int progress_circular = 2131296600;

	/**
	 * The last value below the garralin__ block; the next number, 2131296602, starts that block.
	 */
	public static final int progress_horizontal = 2131296601;

	/**
	 * The only garralin__ field declared inline outside the top group. It takes 2131296611, which
	 * the static block skips between question_radio_options (2131296610) and question_title_bottom
	 * (2131296612).
	 */
	public static final int garralin__question_radio_scroll_view = 2131296611;

	/**
	 * Values keep rising across the inline garralin__ field just above, 2131296601, 2131296611,
	 * 2131296630, even though that name breaks the character-code order its neighbours follow.
	 */
	public static final int radio = 2131296630;

	public static final int right = 2131296634;

	public static final int right_icon = 2131296636;

	public static final int right_side = 2131296637;

	public static final int rounded = 2131296640;

	public static final int row_index_key = 2131296641;

	public static final int save_non_transition_alpha = 2131296642;

	public static final int save_overlay_view = 2131296643;

	public static final int scale = 2131296644;

	public static final int screen = 2131296645;

	public static final int scrollIndicatorDown = 2131296647;

	public static final int scrollIndicatorUp = 2131296648;

	public static final int scrollView = 2131296649;

	public static final int scrollable = 2131296650;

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

	/**
	 * Takes 2131296667, and selected takes 2131296668: at the seventh character '_' sorts before
	 * 'e', so select_dialog_listview comes first.
	 */
	public static final int select_dialog_listview = 2131296667;

	public static final int selected = 2131296668;

	public static final int shortcut = 2131296674;

	public static final int slide = 2131296679;

	public static final int smallLabel = 2131296681;

	public static final int snackbar_action = 2131296682;

	public static final int snackbar_text = 2131296683;

	public static final int spacer = 2131296686;

	public static final int split_action_bar = 2131296688;

	public static final int src_atop = 2131296691;

	public static final int src_in = 2131296692;

	public static final int src_over = 2131296693;

	public static final int start = 2131296695;

	public static final int stretch = 2131296697;

	public static final int submenuarrow = 2131296698;

	public static final int submit_area = 2131296699;

	public static final int tabMode = 2131296704;

	public static final int tag_accessibility_actions = 2131296705;

	public static final int tag_accessibility_clickable_spans = 2131296706;

	public static final int tag_accessibility_heading = 2131296707;

	public static final int tag_accessibility_pane_title = 2131296708;

	public static final int tag_screen_reader_focusable = 2131296709;

	public static final int tag_transition_group = 2131296710;

	public static final int tag_unhandled_key_event_manager = 2131296711;

	public static final int tag_unhandled_key_listeners = 2131296712;

	public static final int test_checkbox_android_button_tint = 2131296713;

	public static final int test_checkbox_app_button_tint = 2131296714;

	public static final int test_radiobutton_android_button_tint = 2131296715;

	public static final int test_radiobutton_app_button_tint = 2131296716;

	/**
	 * text and text2 are adjacent at 2131296717 and 2131296718, while textSpacerNoButtons skips to
	 * 2131296720, and the names beginning text_ start at 2131296727, after the textS ones.
	 */
	public static final int text = 2131296717;

	public static final int text2 = 2131296718;

	public static final int textSpacerNoButtons = 2131296720;

	public static final int textSpacerNoTitle = 2131296721;

	public static final int text_input_end_icon = 2131296727;

	public static final int text_input_start_icon = 2131296728;

	public static final int textinput_counter = 2131296733;

	public static final int textinput_error = 2131296734;

	public static final int textinput_helper_text = 2131296735;

	public static final int textinput_placeholder = 2131296736;

	public static final int textinput_prefix_text = 2131296737;

	public static final int textinput_suffix_text = 2131296738;

	public static final int time = 2131296739;

	public static final int title = 2131296740;

	public static final int titleDividerNoCustom = 2131296741;

	public static final int title_template = 2131296742;

	public static final int top = 2131296747;

	public static final int topPanel = 2131296748;

	public static final int touch_outside = 2131296750;

	public static final int transition_current_scene = 2131296751;

	public static final int transition_layout_save = 2131296752;

	public static final int transition_position = 2131296753;

	public static final int transition_scene_layoutid_cache = 2131296754;

	public static final int transition_transform = 2131296755;

	public static final int unchecked = 2131296757;

	public static final int uniform = 2131296758;

	public static final int unlabeled = 2131296760;

	public static final int up = 2131296761;

	public static final int view_offset_helper = 2131296772;

	public static final int visible = 2131296774;

	public static final int withinBounds = 2131296789;

	public static final int wrap_content = 2131296791;

	/**
	 * 2131296792 is the largest value in the class, 534 above BOTTOM_END's 2131296258.
	 */
	public static final int zero_corner_chip = 2131296792;

	static {
		// These assignments run once, in this order, when the class is first initialized; each
		// blank final gets its single value here. With the two inline constants, they cover
		// 2131296602 through 2131296629 with no repeats, and radio follows directly at 2131296630.
		// A new garralin__ id therefore has to take a number outside this run.
		garralin__fragment_survey_container = 2131296602;
		// Unlike the declarations above, these lines run in ascending value, which inside the
		// garralin__ block is also ascending name order, so a name's place in this list gives its
		// number.
		garralin__nps_scores = 2131296604;
		garralin__nps_view_confirm = 2131296605;
		garralin__nps_view_max_label = 2131296606;
		garralin__nps_view_min_label = 2131296607;
		garralin__question_content = 2131296608;
		garralin__question_radio_confirm = 2131296609;
		garralin__question_radio_options = 2131296610;
		// Apart from the step over 2131296603 above, this is the only jump in the list; every
		// other step is exactly one.
		garralin__question_title_bottom = 2131296612;
		garralin__question_title_top = 2131296613;
		garralin__survey_close = 2131296614;
		garralin__survey_container = 2131296615;
		garralin__survey_logo = 2131296616;
		// From view_message_cta at 2131296617, each garralin__view_ name gets one more than the
		// line before, through 2131296629, thirteen values with no gap.
		garralin__view_message_cta = 2131296617;
		garralin__view_message_text = 2131296618;
		garralin__view_question_binary_first = 2131296619;
		garralin__view_question_binary_second = 2131296620;
		garralin__view_question_checkbox_confirm = 2131296621;
		garralin__view_question_checkbox_container = 2131296622;
		garralin__view_question_dropdown_confirm = 2131296623;
		garralin__view_question_dropdown_item_text = 2131296624;
		garralin__view_question_dropdown_spinner = 2131296625;
		garralin__view_question_lead_gen_confirm = 2131296626;
		garralin__view_question_lead_gen_input_fields = 2131296627;
		garralin__view_question_text_confirm = 2131296628;
		// Every blank final must be assigned exactly once by the end of this block: dropping a
		// line leaves a field unassigned, and a second assignment to a field is also a compile
		// error.
		garralin__view_question_text_input = 2131296629;
	}
}
