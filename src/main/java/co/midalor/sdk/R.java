package co.midalor.sdk;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772163;
        public static final int circleCrop = 2130772141;
        public static final int colorScheme = 2130772164;
        public static final int com_facebook_auxiliary_view_position = 2130772203;
        public static final int com_facebook_confirm_logout = 2130772205;
        public static final int com_facebook_foreground_color = 2130772199;
        public static final int com_facebook_horizontal_alignment = 2130772204;
        public static final int com_facebook_is_cropped = 2130772210;
        public static final int com_facebook_login_text = 2130772206;
        public static final int com_facebook_logout_text = 2130772207;
        public static final int com_facebook_object_id = 2130772200;
        public static final int com_facebook_object_type = 2130772201;
        public static final int com_facebook_preset_size = 2130772209;
        public static final int com_facebook_style = 2130772202;
        public static final int com_facebook_tooltip_mode = 2130772208;
        public static final int imageAspectRatio = 2130772140;
        public static final int imageAspectRatioAdjust = 2130772139;
        public static final int scopeUris = 2130772165;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131427351;
        public static final int com_facebook_button_background_color = 2131427352;
        public static final int com_facebook_button_background_color_disabled = 2131427353;
        public static final int com_facebook_button_background_color_pressed = 2131427354;
        public static final int com_facebook_button_login_silver_background_color = 2131427356;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131427357;
        public static final int com_facebook_button_send_background_color = 2131427358;
        public static final int com_facebook_button_send_background_color_pressed = 2131427359;
        public static final int com_facebook_likeboxcountview_border_color = 2131427360;
        public static final int com_facebook_likeboxcountview_text_color = 2131427361;
        public static final int com_facebook_likeview_text_color = 2131427362;
        public static final int com_facebook_share_button_text_color = 2131427363;
        public static final int common_google_signin_btn_text_dark = 2131427450;
        public static final int common_google_signin_btn_text_dark_default = 2131427364;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427365;
        public static final int common_google_signin_btn_text_dark_focused = 2131427366;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427367;
        public static final int common_google_signin_btn_text_light = 2131427451;
        public static final int common_google_signin_btn_text_light_default = 2131427368;
        public static final int common_google_signin_btn_text_light_disabled = 2131427369;
        public static final int common_google_signin_btn_text_light_focused = 2131427370;
        public static final int common_google_signin_btn_text_light_pressed = 2131427371;
    }

    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 2131165270;
        public static final int com_facebook_likeboxcountview_border_width = 2131165271;
        public static final int com_facebook_likeboxcountview_caret_height = 2131165272;
        public static final int com_facebook_likeboxcountview_caret_width = 2131165273;
        public static final int com_facebook_likeboxcountview_text_padding = 2131165274;
        public static final int com_facebook_likeboxcountview_text_size = 2131165275;
        public static final int com_facebook_likeview_edge_padding = 2131165276;
        public static final int com_facebook_likeview_internal_padding = 2131165277;
        public static final int com_facebook_likeview_text_size = 2131165278;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131165279;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131165280;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131165281;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131165282;
        public static final int com_facebook_share_button_padding_bottom = 2131165283;
        public static final int com_facebook_share_button_padding_left = 2131165284;
        public static final int com_facebook_share_button_padding_right = 2131165285;
        public static final int com_facebook_share_button_padding_top = 2131165286;
        public static final int com_facebook_share_button_text_size = 2131165287;
        public static final int com_facebook_tooltip_horizontal_padding = 2131165288;
    }

    public static final class drawable {
        public static final int com_facebook_button_background = 2130837592;
        public static final int com_facebook_button_icon = 2130837593;
        public static final int com_facebook_button_like_background = 2130837594;
        public static final int com_facebook_button_like_icon_selected = 2130837595;
        public static final int com_facebook_button_login_silver_background = 2130837596;
        public static final int com_facebook_button_send_background = 2130837597;
        public static final int com_facebook_close = 2130837599;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837600;
        public static final int com_facebook_profile_picture_blank_square = 2130837601;
        public static final int com_facebook_tooltip_black_background = 2130837602;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837603;
        public static final int com_facebook_tooltip_black_topnub = 2130837604;
        public static final int com_facebook_tooltip_black_xout = 2130837605;
        public static final int com_facebook_tooltip_blue_background = 2130837606;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837607;
        public static final int com_facebook_tooltip_blue_topnub = 2130837608;
        public static final int com_facebook_tooltip_blue_xout = 2130837609;
        public static final int common_full_open_on_phone = 2130837610;
        public static final int common_google_signin_btn_icon_dark = 2130837611;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837612;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837613;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837614;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837615;
        public static final int common_google_signin_btn_icon_light = 2130837616;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837617;
        public static final int common_google_signin_btn_icon_light_focused = 2130837618;
        public static final int common_google_signin_btn_icon_light_normal = 2130837619;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837620;
        public static final int common_google_signin_btn_text_dark = 2130837621;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837622;
        public static final int common_google_signin_btn_text_dark_focused = 2130837623;
        public static final int common_google_signin_btn_text_dark_normal = 2130837624;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837625;
        public static final int common_google_signin_btn_text_light = 2130837626;
        public static final int common_google_signin_btn_text_light_disabled = 2130837627;
        public static final int common_google_signin_btn_text_light_focused = 2130837628;
        public static final int common_google_signin_btn_text_light_normal = 2130837629;
        public static final int common_google_signin_btn_text_light_pressed = 2130837630;
        public static final int ic_launcher = 2130837635;
        public static final int ic_plusone_medium_off_client = 2130837636;
        public static final int ic_plusone_small_off_client = 2130837637;
        public static final int ic_plusone_standard_off_client = 2130837638;
        public static final int ic_plusone_tall_off_client = 2130837639;
        public static final int messenger_bubble_large_blue = 2130837641;
        public static final int messenger_bubble_large_white = 2130837642;
        public static final int messenger_bubble_small_blue = 2130837643;
        public static final int messenger_bubble_small_white = 2130837644;
        public static final int messenger_button_blue_bg_round = 2130837645;
        public static final int messenger_button_blue_bg_selector = 2130837646;
        public static final int messenger_button_send_round_shadow = 2130837647;
        public static final int messenger_button_white_bg_round = 2130837648;
        public static final int messenger_button_white_bg_selector = 2130837649;
    }

    public static final class id {
        public static final int adjust_height = 2131492895;
        public static final int adjust_width = 2131492896;
        public static final int auto = 2131492905;
        public static final int automatic = 2131492919;
        public static final int bottom = 2131492908;
        public static final int box_count = 2131492913;
        public static final int button = 2131492914;
        public static final int center = 2131492916;
        public static final int com_facebook_body_frame = 2131492975;
        public static final int com_facebook_button_xout = 2131492977;
        public static final int com_facebook_fragment_container = 2131492973;
        public static final int com_facebook_login_activity_progress_bar = 2131492974;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131492979;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131492978;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131492976;
        public static final int css_attribute = 2131492868;
        public static final int dark = 2131492906;
        public static final int display_always = 2131492920;
        public static final int icon_only = 2131492902;
        public static final int inline = 2131492915;
        public static final int large = 2131492922;
        public static final int left = 2131492917;
        public static final int light = 2131492907;
        public static final int messenger_send_button = 2131493011;
        public static final int never_display = 2131492921;
        public static final int none = 2131492880;
        public static final int normal = 2131492876;
        public static final int open_graph = 2131492910;
        public static final int page = 2131492911;
        public static final int progress_bar = 2131493044;
        public static final int right = 2131492918;
        public static final int scene_fragment_content = 2131492872;
        public static final int small = 2131492923;
        public static final int standard = 2131492903;
        public static final int top = 2131492909;
        public static final int unknown = 2131492912;
        public static final int wide = 2131492904;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558403;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2130903067;
        public static final int com_facebook_login_fragment = 2130903068;
        public static final int com_facebook_tooltip_bubble = 2130903069;
        public static final int messenger_button_send_blue_large = 2130903073;
        public static final int messenger_button_send_blue_round = 2130903074;
        public static final int messenger_button_send_blue_small = 2130903075;
        public static final int messenger_button_send_white_large = 2130903076;
        public static final int messenger_button_send_white_round = 2130903077;
        public static final int messenger_button_send_white_small = 2130903078;
    }

    public static final class string {
        public static final int app_name = 2131099704;
        public static final int com_facebook_image_download_unknown_error = 2131099667;
        public static final int com_facebook_internet_permission_error_message = 2131099668;
        public static final int com_facebook_internet_permission_error_title = 2131099669;
        public static final int com_facebook_like_button_liked = 2131099670;
        public static final int com_facebook_like_button_not_liked = 2131099671;
        public static final int com_facebook_loading = 2131099672;
        public static final int com_facebook_loginview_cancel_action = 2131099673;
        public static final int com_facebook_loginview_log_in_button = 2131099674;
        public static final int com_facebook_loginview_log_in_button_long = 2131099675;
        public static final int com_facebook_loginview_log_out_action = 2131099676;
        public static final int com_facebook_loginview_log_out_button = 2131099677;
        public static final int com_facebook_loginview_logged_in_as = 2131099678;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099679;
        public static final int com_facebook_send_button_text = 2131099680;
        public static final int com_facebook_share_button_text = 2131099681;
        public static final int com_facebook_tooltip_default = 2131099682;
        public static final int common_google_play_services_enable_button = 2131099683;
        public static final int common_google_play_services_enable_text = 2131099684;
        public static final int common_google_play_services_enable_title = 2131099685;
        public static final int common_google_play_services_install_button = 2131099686;
        public static final int common_google_play_services_install_title = 2131099688;
        public static final int common_google_play_services_notification_ticker = 2131099689;
        public static final int common_google_play_services_unknown_issue = 2131099690;
        public static final int common_google_play_services_unsupported_text = 2131099691;
        public static final int common_google_play_services_update_button = 2131099692;
        public static final int common_google_play_services_update_text = 2131099693;
        public static final int common_google_play_services_update_title = 2131099694;
        public static final int common_google_play_services_updating_text = 2131099695;
        public static final int common_google_play_services_wear_update_text = 2131099696;
        public static final int common_open_on_phone = 2131099697;
        public static final int common_signin_button_text = 2131099698;
        public static final int common_signin_button_text_long = 2131099699;
        public static final int downloading_new_skin_for_application = 2131099748;
        public static final int error_no_network_dialog_message = 2131099749;
        public static final int messenger_send_button_text = 2131099700;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230731;
        public static final int AppTheme = 2131230866;
        public static final int GGTheme = 2131230916;
        public static final int MessengerButton = 2131230918;
        public static final int MessengerButtonText = 2131230925;
        public static final int MessengerButtonText_Blue = 2131230926;
        public static final int MessengerButtonText_Blue_Large = 2131230927;
        public static final int MessengerButtonText_Blue_Small = 2131230928;
        public static final int MessengerButtonText_White = 2131230929;
        public static final int MessengerButtonText_White_Large = 2131230930;
        public static final int MessengerButtonText_White_Small = 2131230931;
        public static final int MessengerButton_Blue = 2131230919;
        public static final int MessengerButton_Blue_Large = 2131230920;
        public static final int MessengerButton_Blue_Small = 2131230921;
        public static final int MessengerButton_White = 2131230922;
        public static final int MessengerButton_White_Large = 2131230923;
        public static final int MessengerButton_White_Small = 2131230924;
        public static final int com_facebook_button = 2131231076;
        public static final int com_facebook_button_like = 2131231077;
        public static final int com_facebook_button_send = 2131231078;
        public static final int com_facebook_button_share = 2131231079;
        public static final int com_facebook_loginview_default_style = 2131231080;
        public static final int com_facebook_loginview_silver_style = 2131231081;
        public static final int tooltip_bubble_text = 2131231082;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] com_facebook_like_view = {R.attr.com_facebook_foreground_color, R.attr.com_facebook_object_id, R.attr.com_facebook_object_type, R.attr.com_facebook_style, R.attr.com_facebook_auxiliary_view_position, R.attr.com_facebook_horizontal_alignment};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = {R.attr.com_facebook_confirm_logout, R.attr.com_facebook_login_text, R.attr.com_facebook_logout_text, R.attr.com_facebook_tooltip_mode};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = {R.attr.com_facebook_preset_size, R.attr.com_facebook_is_cropped};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
