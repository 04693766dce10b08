package com.beldelio.holomap;

public final class R
{
    public static final class anim
    {
        public static final int button_in = 0x7f040000;
        public static final int button_out = 0x7f040001;
        public static final int fade_in = 0x7f040002;
        public static final int fade_out = 0x7f040003;
        public static final int flash = 0x7f040004;
        public static final int inf_rotation = 0x7f040005;
        public static final int rotation = 0x7f040006;
        public static final int scale_close = 0x7f040007;
        public static final int scale_open = 0x7f040008;
        public static final int top_in = 0x7f040009;
        public static final int top_out = 0x7f04000a;
    }

    public static final class animator
    {
        public static final int card_flip_left_in = 0x7f050000;
        public static final int card_flip_left_out = 0x7f050001;
        public static final int card_flip_right_in = 0x7f050002;
        public static final int card_flip_right_out = 0x7f050003;
    }

    public static final class attr
    {
        public static final int adSize = 0x7f01000c;
        public static final int adSizes = 0x7f01000d;
        public static final int adUnitId = 0x7f01000e;
        public static final int alphaChannelText = 0x7f010003;
        public static final int alphaChannelVisible = 0x7f010002;
        public static final int background = 0x7f010031;
        public static final int buyButtonAppearance = 0x7f010024;
        public static final int buyButtonHeight = 0x7f010021;
        public static final int buyButtonText = 0x7f010023;
        public static final int buyButtonWidth = 0x7f010022;
        public static final int cameraBearing = 0x7f010010;
        public static final int cameraTargetLat = 0x7f010011;
        public static final int cameraTargetLng = 0x7f010012;
        public static final int cameraTilt = 0x7f010013;
        public static final int cameraZoom = 0x7f010014;
        public static final int closeOnTapEnabled = 0x7f010008;
        public static final int colorPickerBorderColor = 0x7f010005;
        public static final int colorPickerSliderColor = 0x7f010004;
        public static final int environment = 0x7f01001e;
        public static final int fragmentMode = 0x7f010020;
        public static final int fragmentStyle = 0x7f01001f;
        public static final int frontColor_main = 0x7f01002c;
        public static final int frontColor_route = 0x7f010030;
        public static final int frontColor_second = 0x7f01002d;
        public static final int frontColor_street = 0x7f01002f;
        public static final int frontColor_text = 0x7f01002e;
        public static final int mapType = 0x7f01000f;
        public static final int maskedWalletDetailsBackground = 0x7f010027;
        public static final int maskedWalletDetailsButtonBackground = 0x7f010029;
        public static final int maskedWalletDetailsButtonTextAppearance = 0x7f010028;
        public static final int maskedWalletDetailsHeaderTextAppearance = 0x7f010026;
        public static final int maskedWalletDetailsLogoImageType = 0x7f01002b;
        public static final int maskedWalletDetailsLogoTextColor = 0x7f01002a;
        public static final int maskedWalletDetailsTextAppearance = 0x7f010025;
        public static final int offsetWidth = 0x7f01000a;
        public static final int openOnTapEnabled = 0x7f010009;
        public static final int route_width = 0x7f010032;
        public static final int shadowDrawable = 0x7f010006;
        public static final int shadowWidth = 0x7f010007;
        public static final int showDialogTitle = 0x7f010000;
        public static final int showSelectedColorInList = 0x7f010001;
        public static final int stickTo = 0x7f01000b;
        public static final int theme = 0x7f01001d;
        public static final int uiCompass = 0x7f010015;
        public static final int uiRotateGestures = 0x7f010016;
        public static final int uiScrollGestures = 0x7f010017;
        public static final int uiTiltGestures = 0x7f010018;
        public static final int uiZoomControls = 0x7f010019;
        public static final int uiZoomGestures = 0x7f01001a;
        public static final int useViewLifecycle = 0x7f01001b;
        public static final int zOrderOnTop = 0x7f01001c;
    }

    public static final class bool
    {
        public static final int ga_autoActivityTracking = 0x7f0c0000;
        public static final int ga_reportUncaughtExceptions = 0x7f0c0001;
    }

    public static final class color
    {
        public static final int btn_normal = 0x7f0a0018;
        public static final int btn_pressed = 0x7f0a0019;
        public static final int common_action_bar_splitter = 0x7f0a0009;
        public static final int common_signin_btn_dark_text_default = 0x7f0a0000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f0a0002;
        public static final int common_signin_btn_dark_text_focused = 0x7f0a0003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f0a0001;
        public static final int common_signin_btn_default_background = 0x7f0a0008;
        public static final int common_signin_btn_light_text_default = 0x7f0a0004;
        public static final int common_signin_btn_light_text_disabled = 0x7f0a0006;
        public static final int common_signin_btn_light_text_focused = 0x7f0a0007;
        public static final int common_signin_btn_light_text_pressed = 0x7f0a0005;
        public static final int common_signin_btn_text_dark = 0x7f0a001b;
        public static final int common_signin_btn_text_light = 0x7f0a001c;
        public static final int selected_theme = 0x7f0a0017;
        public static final int transparent = 0x7f0a001a;
        public static final int wallet_bright_foreground_disabled_holo_light = 0x7f0a000f;
        public static final int wallet_bright_foreground_holo_dark = 0x7f0a000a;
        public static final int wallet_bright_foreground_holo_light = 0x7f0a0010;
        public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f0a000c;
        public static final int wallet_dim_foreground_holo_dark = 0x7f0a000b;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f0a000e;
        public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f0a000d;
        public static final int wallet_highlighted_text_holo_dark = 0x7f0a0014;
        public static final int wallet_highlighted_text_holo_light = 0x7f0a0013;
        public static final int wallet_hint_foreground_holo_dark = 0x7f0a0012;
        public static final int wallet_hint_foreground_holo_light = 0x7f0a0011;
        public static final int wallet_holo_blue_light = 0x7f0a0015;
        public static final int wallet_link_text_light = 0x7f0a0016;
        public static final int wallet_primary_text_holo_light = 0x7f0a001d;
        public static final int wallet_secondary_text_holo_dark = 0x7f0a001e;
    }

    public static final class dimen
    {
        public static final int activity_horizontal_margin = 0x7f0b0000;
        public static final int activity_vertical_margin = 0x7f0b0001;
        public static final int color_item_h = 0x7f0b000a;
        public static final int color_item_w = 0x7f0b000b;
        public static final int l_margin = 0x7f0b0004;
        public static final int l_text = 0x7f0b0005;
        public static final int m_margin = 0x7f0b0003;
        public static final int m_text = 0x7f0b0006;
        public static final int navi_info_offset_width = 0x7f0b0008;
        public static final int s_margin = 0x7f0b0002;
        public static final int s_text = 0x7f0b0007;
        public static final int theme_item_height = 0x7f0b0009;
    }

    public static final class drawable
    {
        public static final int add_btn = 0x7f020000;
        public static final int btn_selector = 0x7f020001;
        public static final int common_signin_btn_icon_dark = 0x7f020002;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020003;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020004;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020005;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020006;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020007;
        public static final int common_signin_btn_icon_focus_light = 0x7f020008;
        public static final int common_signin_btn_icon_light = 0x7f020009;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02000a;
        public static final int common_signin_btn_icon_normal_light = 0x7f02000b;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02000c;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02000d;
        public static final int common_signin_btn_text_dark = 0x7f02000e;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02000f;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020011;
        public static final int common_signin_btn_text_disabled_light = 0x7f020012;
        public static final int common_signin_btn_text_focus_dark = 0x7f020013;
        public static final int common_signin_btn_text_focus_light = 0x7f020014;
        public static final int common_signin_btn_text_light = 0x7f020015;
        public static final int common_signin_btn_text_normal_dark = 0x7f020016;
        public static final int common_signin_btn_text_normal_light = 0x7f020017;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020018;
        public static final int common_signin_btn_text_pressed_light = 0x7f020019;
        public static final int cube = 0x7f02001a;
        public static final int ic_about = 0x7f02001b;
        public static final int ic_action_add = 0x7f02001c;
        public static final int ic_action_more_vert = 0x7f02001d;
        public static final int ic_action_option = 0x7f02001e;
        public static final int ic_action_play_small = 0x7f02001f;
        public static final int ic_action_stop_small = 0x7f020020;
        public static final int ic_arrow = 0x7f020021;
        public static final int ic_close = 0x7f020022;
        public static final int ic_color = 0x7f020023;
        public static final int ic_cube1 = 0x7f020024;
        public static final int ic_cube10 = 0x7f020025;
        public static final int ic_cube11 = 0x7f020026;
        public static final int ic_cube12 = 0x7f020027;
        public static final int ic_cube13 = 0x7f020028;
        public static final int ic_cube2 = 0x7f020029;
        public static final int ic_cube3 = 0x7f02002a;
        public static final int ic_cube4 = 0x7f02002b;
        public static final int ic_cube5 = 0x7f02002c;
        public static final int ic_cube6 = 0x7f02002d;
        public static final int ic_cube7 = 0x7f02002e;
        public static final int ic_cube8 = 0x7f02002f;
        public static final int ic_cube9 = 0x7f020030;
        public static final int ic_fingerprint = 0x7f020031;
        public static final int ic_focus = 0x7f020032;
        public static final int ic_focus_blue = 0x7f020033;
        public static final int ic_focus_small = 0x7f020034;
        public static final int ic_go = 0x7f020035;
        public static final int ic_go_small = 0x7f020036;
        public static final int ic_google_play = 0x7f020037;
        public static final int ic_gps_0 = 0x7f020038;
        public static final int ic_gps_1 = 0x7f020039;
        public static final int ic_gps_2 = 0x7f02003a;
        public static final int ic_gps_3 = 0x7f02003b;
        public static final int ic_gps_4 = 0x7f02003c;
        public static final int ic_gps_5 = 0x7f02003d;
        public static final int ic_hide = 0x7f02003e;
        public static final int ic_hud = 0x7f02003f;
        public static final int ic_hud_blue = 0x7f020040;
        public static final int ic_hud_small = 0x7f020041;
        public static final int ic_iap = 0x7f020042;
        public static final int ic_kmh = 0x7f020043;
        public static final int ic_launcher = 0x7f020044;
        public static final int ic_light = 0x7f020045;
        public static final int ic_light_blue = 0x7f020046;
        public static final int ic_light_small = 0x7f020047;
        public static final int ic_mail = 0x7f020048;
        public static final int ic_mic = 0x7f020049;
        public static final int ic_more_apps = 0x7f02004a;
        public static final int ic_mph = 0x7f02004b;
        public static final int ic_notification_small = 0x7f02004c;
        public static final int ic_pin = 0x7f02004d;
        public static final int ic_plusone_medium_off_client = 0x7f02004e;
        public static final int ic_plusone_small_off_client = 0x7f02004f;
        public static final int ic_plusone_standard_off_client = 0x7f020050;
        public static final int ic_plusone_tall_off_client = 0x7f020051;
        public static final int ic_search = 0x7f020052;
        public static final int ic_stop_navi = 0x7f020053;
        public static final int ic_unlock = 0x7f020054;
        public static final int ic_yes = 0x7f020055;
        public static final int icon = 0x7f020056;
        public static final int line = 0x7f020057;
        public static final int panel_color = 0x7f020058;
        public static final int powered_by_google_dark = 0x7f020059;
        public static final int powered_by_google_light = 0x7f02005a;
        public static final int text_input_block = 0x7f02005b;
        public static final int trans_btn_selector = 0x7f02005c;
    }

    public static final class id
    {
        public static final int about = 0x7f090062;
        public static final int action_settings = 0x7f09007a;
        public static final int ad = 0x7f090052;
        public static final int add = 0x7f09003a;
        public static final int addr = 0x7f090047;
        public static final int adview = 0x7f090054;
        public static final int areaColor = 0x7f09004d;
        public static final int area_color_btn = 0x7f090040;
        public static final int auto = 0x7f090005;
        public static final int background = 0x7f09004c;
        public static final int background_color_btn = 0x7f090042;
        public static final int book_now = 0x7f09001b;
        public static final int bottom = 0x7f09000a;
        public static final int buyButton = 0x7f090015;
        public static final int buy_now = 0x7f09001a;
        public static final int buy_with_google = 0x7f090019;
        public static final int by = 0x7f090021;
        public static final int cancel = 0x7f090045;
        public static final int classic = 0x7f09001c;
        public static final int color = 0x7f09005d;
        public static final int color_panel_new = 0x7f090002;
        public static final int color_panel_old = 0x7f090001;
        public static final int color_picker_view = 0x7f090000;
        public static final int container = 0x7f090026;
        public static final int controler = 0x7f090059;
        public static final int delete = 0x7f090036;
        public static final int desc = 0x7f090024;
        public static final int dialog_color_picker_extra_layout_landscape = 0x7f090004;
        public static final int distance = 0x7f090049;
        public static final int edit = 0x7f090035;
        public static final int fail = 0x7f090031;
        public static final int finger = 0x7f090028;
        public static final int focus = 0x7f09005a;
        public static final int grayscale = 0x7f09001d;
        public static final int history = 0x7f090064;
        public static final int holo_dark = 0x7f090010;
        public static final int holo_light = 0x7f090011;
        public static final int horizontalScrollView = 0x7f090066;
        public static final int hud = 0x7f09005c;
        public static final int hybrid = 0x7f09000f;
        public static final int iap = 0x7f090060;
        public static final int layout1 = 0x7f090034;
        public static final int left = 0x7f090007;
        public static final int light = 0x7f09005e;
        public static final int listView = 0x7f09002e;
        public static final int lock_frame = 0x7f09003b;
        public static final int mainColor = 0x7f09004f;
        public static final int main_color_btn = 0x7f09003f;
        public static final int main_frame = 0x7f090051;
        public static final int mapview = 0x7f090027;
        public static final int match_parent = 0x7f090017;
        public static final int message = 0x7f09002b;
        public static final int mic = 0x7f090057;
        public static final int middle = 0x7f090008;
        public static final int monochrome = 0x7f09001e;
        public static final int more = 0x7f090048;
        public static final int moreapp = 0x7f090061;
        public static final int moreapps = 0x7f090053;
        public static final int mph = 0x7f09005f;
        public static final int msg = 0x7f090038;
        public static final int msg_wrapper = 0x7f09002a;
        public static final int name = 0x7f09003d;
        public static final int no_place = 0x7f09002d;
        public static final int none = 0x7f09000b;
        public static final int normal = 0x7f09000c;
        public static final int notification_msg = 0x7f090077;
        public static final int notify_focus = 0x7f090068;
        public static final int notify_gps = 0x7f090067;
        public static final int notify_hud = 0x7f09006a;
        public static final int notify_light = 0x7f090069;
        public static final int notify_navi = 0x7f09006b;
        public static final int ok = 0x7f090046;
        public static final int payment = 0x7f090033;
        public static final int pin = 0x7f09005b;
        public static final int place_adview = 0x7f09002f;
        public static final int play = 0x7f090078;
        public static final int preference_preview_color_panel = 0x7f090003;
        public static final int production = 0x7f090012;
        public static final int progressBar = 0x7f090030;
        public static final int progressBar1 = 0x7f090063;
        public static final int purchase = 0x7f090032;
        public static final int rate_me = 0x7f090022;
        public static final int resultlist = 0x7f090065;
        public static final int right = 0x7f090006;
        public static final int routeColor = 0x7f09004e;
        public static final int route_close = 0x7f090076;
        public static final int route_color_btn = 0x7f090044;
        public static final int route_duration = 0x7f09006e;
        public static final int route_from = 0x7f090070;
        public static final int route_go = 0x7f090075;
        public static final int route_hide = 0x7f090074;
        public static final int route_info = 0x7f09006c;
        public static final int route_to = 0x7f090072;
        public static final int sandbox = 0x7f090013;
        public static final int satellite = 0x7f09000d;
        public static final int scrollView1 = 0x7f09003e;
        public static final int search = 0x7f090056;
        public static final int search_bar = 0x7f090055;
        public static final int select = 0x7f09004b;
        public static final int selectionDetails = 0x7f090016;
        public static final int send = 0x7f090025;
        public static final int steplist = 0x7f090073;
        public static final int stop = 0x7f090079;
        public static final int stop_navi = 0x7f090029;
        public static final int streetColor = 0x7f090050;
        public static final int street_color_btn = 0x7f090043;
        public static final int strict_sandbox = 0x7f090014;
        public static final int tableRow2 = 0x7f09006f;
        public static final int tableRow3 = 0x7f090071;
        public static final int tableRow4 = 0x7f09006d;
        public static final int terrain = 0x7f09000e;
        public static final int text = 0x7f09004a;
        public static final int textView1 = 0x7f090023;
        public static final int textView2 = 0x7f09001f;
        public static final int text_color_btn = 0x7f090041;
        public static final int themelist = 0x7f090039;
        public static final int title = 0x7f090037;
        public static final int top = 0x7f090009;
        public static final int unlock = 0x7f09003c;
        public static final int ver = 0x7f090020;
        public static final int verticalScrollView = 0x7f090058;
        public static final int wait = 0x7f09002c;
        public static final int wrap_content = 0x7f090018;
    }

    public static final class integer
    {
        public static final int card_flip_time_full = 0x7f060000;
        public static final int card_flip_time_half = 0x7f060001;
        public static final int google_play_services_version = 0x7f060002;
    }

    public static final class layout
    {
        public static final int activity_feedback = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int activity_place = 0x7f030002;
        public static final int activity_purchase = 0x7f030003;
        public static final int activity_theme = 0x7f030004;
        public static final int activity_theme_editor = 0x7f030005;
        public static final int dialog_color_picker = 0x7f030006;
        public static final int dialog_theme_option = 0x7f030007;
        public static final int dialog_yesno = 0x7f030008;
        public static final int fragment_theme = 0x7f030009;
        public static final int fragment_theme_editor = 0x7f03000a;
        public static final int item_place = 0x7f03000b;
        public static final int item_search_place_result = 0x7f03000c;
        public static final int item_simple = 0x7f03000d;
        public static final int item_theme = 0x7f03000e;
        public static final int main_frame = 0x7f03000f;
        public static final int notify_frame = 0x7f030010;
        public static final int preference_preview_layout = 0x7f030011;
        public static final int route_info = 0x7f030012;
        public static final int view_notification = 0x7f030013;
    }

    public static final class menu
    {
        public static final int main = 0x7f0d0000;
        public static final int place = 0x7f0d0001;
        public static final int purchase = 0x7f0d0002;
        public static final int theme = 0x7f0d0003;
        public static final int theme_editor = 0x7f0d0004;
    }

    public static final class string
    {
        public static final int about = 0x7f07003a;
        public static final int action_end_navi = 0x7f07004b;
        public static final int action_settings = 0x7f070021;
        public static final int action_stop = 0x7f070024;
        public static final int app_name = 0x7f070000;
        public static final int app_ongoing = 0x7f070062;
        public static final int area_color = 0x7f070056;
        public static final int auth_client_needs_enabling_title = 0x7f070002;
        public static final int auth_client_needs_installation_title = 0x7f070003;
        public static final int auth_client_needs_update_title = 0x7f070004;
        public static final int auth_client_play_services_err_notification_msg = 0x7f070005;
        public static final int auth_client_requested_by_msg = 0x7f070006;
        public static final int auth_client_using_bad_version_title = 0x7f070001;
        public static final int background_color = 0x7f070059;
        public static final int bugsense_key = 0x7f070063;
        public static final int cancel = 0x7f070051;
        public static final int cantkilllast = 0x7f070054;
        public static final int common_google_play_services_enable_button = 0x7f070012;
        public static final int common_google_play_services_enable_text = 0x7f070011;
        public static final int common_google_play_services_enable_title = 0x7f070010;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f07000b;
        public static final int common_google_play_services_install_button = 0x7f07000f;
        public static final int common_google_play_services_install_text_phone = 0x7f07000d;
        public static final int common_google_play_services_install_text_tablet = 0x7f07000e;
        public static final int common_google_play_services_install_title = 0x7f07000c;
        public static final int common_google_play_services_invalid_account_text = 0x7f070018;
        public static final int common_google_play_services_invalid_account_title = 0x7f070017;
        public static final int common_google_play_services_needs_enabling_title = 0x7f07000a;
        public static final int common_google_play_services_network_error_text = 0x7f070016;
        public static final int common_google_play_services_network_error_title = 0x7f070015;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f070008;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f070009;
        public static final int common_google_play_services_notification_ticker = 0x7f070007;
        public static final int common_google_play_services_unknown_issue = 0x7f070019;
        public static final int common_google_play_services_unsupported_date_text = 0x7f07001c;
        public static final int common_google_play_services_unsupported_text = 0x7f07001b;
        public static final int common_google_play_services_unsupported_title = 0x7f07001a;
        public static final int common_google_play_services_update_button = 0x7f07001d;
        public static final int common_google_play_services_update_text = 0x7f070014;
        public static final int common_google_play_services_update_title = 0x7f070013;
        public static final int common_signin_button_text = 0x7f07001e;
        public static final int common_signin_button_text_long = 0x7f07001f;
        public static final int confirm = 0x7f070050;
        public static final int current_position = 0x7f070048;
        public static final int del_place = 0x7f07002c;
        public static final int delete = 0x7f07004f;
        public static final int duration = 0x7f070049;
        public static final int edit = 0x7f070052;
        public static final int empty_not_allow = 0x7f070053;
        public static final int error_no_matched_text = 0x7f07003e;
        public static final int feedback = 0x7f07003c;
        public static final int feedback_mailbox = 0x7f070069;
        public static final int from = 0x7f070045;
        public static final int ga_trackingId = 0x7f070023;
        public static final int go = 0x7f070047;
        public static final int gps_disable = 0x7f070041;
        public static final int hello_world = 0x7f070022;
        public static final int here_map_app_code = 0x7f070061;
        public static final int here_map_app_id = 0x7f070060;
        public static final int hud_for_pay = 0x7f070038;
        public static final int locked = 0x7f070035;
        public static final int long_pressed_to_delete = 0x7f07005f;
        public static final int main_color = 0x7f070055;
        public static final int more_apps = 0x7f07005d;
        public static final int more_apps_link = 0x7f07005e;
        public static final int navi_arrived = 0x7f070043;
        public static final int navi_replan = 0x7f070042;
        public static final int navigation_event = 0x7f07004a;
        public static final int no = 0x7f07004e;
        public static final int no_data = 0x7f070027;
        public static final int no_place = 0x7f070037;
        public static final int ok = 0x7f07004c;
        public static final int pick_a_color = 0x7f07005b;
        public static final int place = 0x7f07002f;
        public static final int place_killed = 0x7f07002e;
        public static final int place_saved = 0x7f07002d;
        public static final int plz_wait = 0x7f07002a;
        public static final int position_fail = 0x7f07003f;
        public static final int query_fail = 0x7f070026;
        public static final int rate_me = 0x7f07003b;
        public static final int route_color = 0x7f070058;
        public static final int route_info = 0x7f070044;
        public static final int route_not_found = 0x7f070040;
        public static final int save_place = 0x7f07002b;
        public static final int secure_payment = 0x7f070036;
        public static final int street_color = 0x7f07005a;
        public static final int text_color = 0x7f070057;
        public static final int theme = 0x7f070039;
        public static final int theme_editor = 0x7f070030;
        public static final int title_activity_feedback = 0x7f070068;
        public static final int title_activity_place = 0x7f070066;
        public static final int title_activity_purchase = 0x7f070067;
        public static final int title_activity_theme = 0x7f070064;
        public static final int title_activity_theme_editor = 0x7f070065;
        public static final int title_more_apps = 0x7f07005c;
        public static final int to = 0x7f070046;
        public static final int unknow_fail = 0x7f070028;
        public static final int unlock_fail = 0x7f070033;
        public static final int unlock_features = 0x7f070031;
        public static final int unlock_success = 0x7f070032;
        public static final int unlocked = 0x7f070034;
        public static final int voice_recog = 0x7f070029;
        public static final int wallet_buy_button_place_holder = 0x7f070020;
        public static final int what_do_you_think = 0x7f07003d;
        public static final int where_to_go = 0x7f070025;
        public static final int yes = 0x7f07004d;
    }

    public static final class style
    {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f080005;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f080004;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f080003;
        public static final int WalletFragmentDefaultStyle = 0x7f080006;
        public static final int dialog_color_pciker_view_portrait = 0x7f080002;
    }

    public static final class styleable
    {
        public static final int[] AdsAttrs = { 2130771980, 2130771981, 2130771982 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int ColorPickerPreference_showDialogTitle = 0;
        public static final int ColorPickerPreference_showSelectedColorInList = 1;
        public static final int[] ColorPickerPreference = { 2130771968, 2130771969 };
        public static final int ColorPickerView_alphaChannelText = 1;
        public static final int ColorPickerView_alphaChannelVisible = 0;
        public static final int ColorPickerView_colorPickerBorderColor = 3;
        public static final int ColorPickerView_colorPickerSliderColor = 2;
        public static final int[] ColorPickerView = { 2130771970, 2130771971, 2130771972, 2130771973 };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MapAttrs = { 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996 };
        public static final int MapView_background = 5;
        public static final int MapView_frontColor_main = 0;
        public static final int MapView_frontColor_route = 4;
        public static final int MapView_frontColor_second = 1;
        public static final int MapView_frontColor_street = 3;
        public static final int MapView_frontColor_text = 2;
        public static final int MapView_route_width = 6;
        public static final int[] MapView = { 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018 };
        public static final int SlidingLayer_closeOnTapEnabled = 2;
        public static final int SlidingLayer_offsetWidth = 4;
        public static final int SlidingLayer_openOnTapEnabled = 3;
        public static final int SlidingLayer_shadowDrawable = 0;
        public static final int SlidingLayer_shadowWidth = 1;
        public static final int SlidingLayer_stickTo = 5;
        public static final int[] SlidingLayer = { 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979 };
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_theme = 0;
        public static final int[] WalletFragmentOptions = { 2130771997, 2130771998, 2130771999, 2130772000 };
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        public static final int[] WalletFragmentStyle = { 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011 };
    }
}
