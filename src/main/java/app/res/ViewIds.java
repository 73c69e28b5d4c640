/*
 * Holds named int constants, one fixed value each, with values rising in the order the names
 * appear and some numbers skipped between neighbours. The only code that runs is the static block,
 * which assigns the three bbn_ fields. Every other field is a compile-time constant that javac
 * copies into each class using it, so changing one means recompiling those users.
 */
package app.res;

public final class ViewIds {
    /**
     * The action_bar_ names take the consecutive values 2131296307 through 2131296313, so no value
     * in that range is free.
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
    public static final int actions = 2131296329;
    public static final int activity_chooser_view_content = 2131296330;
    public static final int add = 2131296332;
    public static final int alertTitle = 2131296335;

    public static final int async = 2131296339;
    public static final int auto = 2131296341;
    /**
     * Declared without an initializer and assigned once in the static block at the end, as Java
     * requires for a blank static final. Their values 2131296348 to 2131296350 sit between auto
     * (2131296341) and blocking (2131296352), which keeps the rising order.
     */
    public static final int bbn_background;
    public static final int bbn_backgroundOverlay_animator;
    public static final int bbn_layoutManager;
    public static final int blocking = 2131296352;
    public static final int bottom = 2131296354;

    public static final int buttonPanel = 2131296371;
    public static final int center = 2131296384;
    public static final int checkbox = 2131296388;

    public static final int chronometer = 2131296395;

    public static final int container = 2131296414;
    public static final int content = 2131296415;
    public static final int contentPanel = 2131296417;
    public static final int coordinator = 2131296418;

    public static final int custom = 2131296419;
    public static final int customPanel = 2131296420;

    public static final int decor_content_parent = 2131296425;
    public static final int default_activity_button = 2131296426;
    public static final int design_bottom_sheet = 2131296428;
    public static final int design_menu_item_action_area = 2131296429;
    public static final int design_menu_item_action_area_stub = 2131296430;
    public static final int design_menu_item_text = 2131296431;
    public static final int design_navigation_view = 2131296432;

    public static final int edit_query = 2131296441;

    public static final int end = 2131296443;

    public static final int expand_activities_button = 2131296448;
    public static final int expanded_menu = 2131296449;

    public static final int fill = 2131296455;
    public static final int filled = 2131296458;
    public static final int fixed = 2131296460;
    public static final int forever = 2131296463;

    public static final int ghost_view = 2131296466;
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

    public static final int listMode = 2131296504;
    public static final int list_item = 2131296505;

    public static final int masked = 2131296515;

    public static final int message = 2131296517;
    public static final int mini = 2131296522;
    public static final int mtrl_child_content_container = 2131296538;
    public static final int mtrl_internal_children_alpha_tag = 2131296539;
    public static final int multiply = 2131296550;
    public static final int navigation_header_container = 2131296562;

    /**
     * none, normal and notification_background take three consecutive values, 2131296571 to
     * 2131296573.
     */
    public static final int none = 2131296571;
    public static final int normal = 2131296572;
    public static final int notification_background = 2131296573;

    public static final int notification_main_column = 2131296575;
    public static final int notification_main_column_container = 2131296576;

    public static final int outline = 2131296582;

    public static final int parallax = 2131296587;

    public static final int parentPanel = 2131296589;
    public static final int parent_matrix = 2131296590;
    public static final int pin = 2131296595;
    public static final int progress_circular = 2131296600;

    public static final int progress_horizontal = 2131296601;

    public static final int radio = 2131296630;

    public static final int right = 2131296634;
    public static final int right_icon = 2131296636;
    public static final int right_side = 2131296637;

    public static final int save_non_transition_alpha = 2131296642;

    public static final int screen = 2131296645;
    public static final int scrollIndicatorDown = 2131296647;

    public static final int scrollIndicatorUp = 2131296648;
    public static final int scrollView = 2131296649;
    public static final int scrollable = 2131296650;
    /**
     * The search_ names fill the consecutive values 2131296652 through 2131296661: ten values for
     * ten fields, in listed order.
     */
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
    public static final int selected = 2131296668;
    public static final int shortcut = 2131296674;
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

    /**
     * The three tag_ names hold consecutive values 2131296710 to 2131296712, despite the blank
     * line between them.
     */
    public static final int tag_transition_group = 2131296710;
    public static final int tag_unhandled_key_event_manager = 2131296711;

    public static final int tag_unhandled_key_listeners = 2131296712;

    public static final int text = 2131296717;
    public static final int text2 = 2131296718;

    public static final int textSpacerNoButtons = 2131296720;
    public static final int textSpacerNoTitle = 2131296721;
    /**
     * The textinput_ names take 2131296733 to 2131296735 in a row, after a jump of twelve from
     * textSpacerNoTitle at 2131296721.
     */
    public static final int textinput_counter = 2131296733;
    public static final int textinput_error = 2131296734;
    public static final int textinput_helper_text = 2131296735;

    public static final int time = 2131296739;
    public static final int title = 2131296740;
    public static final int titleDividerNoCustom = 2131296741;
    public static final int title_template = 2131296742;

    public static final int top = 2131296747;
    public static final int topPanel = 2131296748;

    public static final int touch_outside = 2131296750;
    /**
     * The transition_ names occupy 2131296751 to 2131296755 in a row, directly after touch_outside
     * at 2131296750.
     */
    public static final int transition_current_scene = 2131296751;
    public static final int transition_layout_save = 2131296752;
    public static final int transition_position = 2131296753;
    public static final int transition_scene_layoutid_cache = 2131296754;
    public static final int transition_transform = 2131296755;

    public static final int uniform = 2131296758;
    public static final int unlabeled = 2131296760;
    public static final int up = 2131296761;

    public static final int view_offset_helper = 2131296772;
    public static final int visible = 2131296774;
    /**
     * wrap_content holds the largest value in the class, 2131296791.
     */
    public static final int wrap_content = 2131296791;

    static {

        // These assignments run once, when the class is first initialized, so the first read of
        // any of these three non-constant fields triggers that initialization.
        bbn_background = 2131296348;
        bbn_backgroundOverlay_animator = 2131296349;
        bbn_layoutManager = 2131296350;
    }
}
