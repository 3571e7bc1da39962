package com.g.gysdk;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int gy_anim_loading = 2130772009;
        public static int umcsdk_anim_loading = 2130772019;
    }

    public static final class attr {
        private attr() {
        }

        public static int gtGif = 2130968759;
        public static int gtGifViewStyle = 2130968760;
        public static int gtPaused = 2130968761;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int umcsdk_btn_height = 2131165387;
        public static int umcsdk_capaids_margin = 2131165388;
        public static int umcsdk_dimen_eight = 2131165389;
        public static int umcsdk_dimen_fifteen = 2131165390;
        public static int umcsdk_dimen_ten = 2131165391;
        public static int umcsdk_dimen_twenty = 2131165392;
        public static int umcsdk_font_eighteen = 2131165393;
        public static int umcsdk_font_eleven = 2131165394;
        public static int umcsdk_font_fourteen = 2131165395;
        public static int umcsdk_font_seventeen = 2131165396;
        public static int umcsdk_font_sixteen = 2131165397;
        public static int umcsdk_font_ten = 2131165398;
        public static int umcsdk_font_thirteen = 2131165399;
        public static int umcsdk_font_twenteen = 2131165400;
        public static int umcsdk_loginbtn_left = 2131165401;
        public static int umcsdk_loginbtn_margin = 2131165402;
        public static int umcsdk_min_width = 2131165403;
        public static int umcsdk_mobilelogo_margin = 2131165404;
        public static int umcsdk_padding_account = 2131165405;
        public static int umcsdk_padding_container = 2131165406;
        public static int umcsdk_server_checkbox_size = 2131165407;
        public static int umcsdk_server_clause_margin = 2131165408;
        public static int umcsdk_smscode_login_margin = 2131165409;
        public static int umcsdk_smscode_margin = 2131165410;
        public static int umcsdk_title_height = 2131165411;
        public static int umcsdk_version_margin = 2131165412;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int dialog_loading = 2131230945;
        public static int gy_load_dot_white = 2131230955;
        public static int gy_logo = 2131230956;
        public static int gy_one_login_bg = 2131230957;
        public static int gy_one_login_btn_normal = 2131230958;
        public static int gy_one_login_checked = 2131230959;
        public static int gy_one_login_ic_chevron_left_black = 2131230960;
        public static int gy_one_login_unchecked = 2131230961;
        public static int loading = 2131230987;
        public static int umcsdk_check_image = 2131231092;
        public static int umcsdk_exception_bg = 2131231093;
        public static int umcsdk_exception_icon = 2131231094;
        public static int umcsdk_get_smscode_btn_bg = 2131231095;
        public static int umcsdk_load_complete_w = 2131231096;
        public static int umcsdk_load_dot_white = 2131231097;
        public static int umcsdk_login_btn_bg = 2131231098;
        public static int umcsdk_login_btn_normal = 2131231099;
        public static int umcsdk_login_btn_press = 2131231100;
        public static int umcsdk_login_btn_unable = 2131231101;
        public static int umcsdk_mobile_logo = 2131231102;
        public static int umcsdk_return_bg = 2131231103;
        public static int umcsdk_shape_input = 2131231104;
        public static int umcsdk_sms_normal = 2131231105;
        public static int umcsdk_sms_press = 2131231106;
        public static int umcsdk_sms_unable = 2131231107;
        public static int umcsdk_toast_bg = 2131231108;
        public static int umcsdk_uncheck_image = 2131231109;
    }

    public static final class id {
        private id() {
        }

        public static int gy_e_login_animate_surface_view = 2131296548;
        public static int gy_e_login_bg_layout = 2131296549;
        public static int gy_e_login_brand = 2131296550;
        public static int gy_e_login_check = 2131296551;
        public static int gy_e_login_fr_nav = 2131296552;
        public static int gy_e_login_logo = 2131296553;
        public static int gy_e_login_main_layout = 2131296554;
        public static int gy_e_login_nav_back = 2131296555;
        public static int gy_e_login_nav_layout = 2131296556;
        public static int gy_e_login_nav_title = 2131296557;
        public static int gy_e_login_number_tv = 2131296558;
        public static int gy_e_login_param_tv = 2131296559;
        public static int gy_e_login_privacy_ll = 2131296560;
        public static int gy_e_login_submit_gif = 2131296561;
        public static int gy_e_login_submit_iv = 2131296562;
        public static int gy_e_login_submit_layout = 2131296563;
        public static int gy_e_login_submit_tv = 2131296564;
        public static int gy_e_login_switch_tv = 2131296565;
        public static int gy_e_login_web = 2131296566;
        public static int gy_e_login_web_bg_layout = 2131296567;
    }

    public static final class layout {
        private layout() {
        }

        public static int gy_activity_e_login = 2131492954;
        public static int gy_activity_e_login_web = 2131492955;
        public static int gy_e_login_nav = 2131492956;
        public static int gy_progress_dialog = 2131492957;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755158;
        public static int umcsdk_account_login = 2131755662;
        public static int umcsdk_account_name = 2131755663;
        public static int umcsdk_auto_login = 2131755664;
        public static int umcsdk_auto_login_ing = 2131755665;
        public static int umcsdk_capability = 2131755666;
        public static int umcsdk_capaids_text = 2131755667;
        public static int umcsdk_cmcc_wap = 2131755669;
        public static int umcsdk_cmcc_wifi = 2131755670;
        public static int umcsdk_get = 2131755671;
        public static int umcsdk_get_sms_code = 2131755672;
        public static int umcsdk_getphonenumber_timeout = 2131755673;
        public static int umcsdk_getsmscode_failure = 2131755674;
        public static int umcsdk_hint_passwd = 2131755675;
        public static int umcsdk_hint_username = 2131755676;
        public static int umcsdk_local_mobile = 2131755677;
        public static int umcsdk_login = 2131755678;
        public static int umcsdk_login_account_info_expire = 2131755679;
        public static int umcsdk_login_failure = 2131755680;
        public static int umcsdk_login_ing = 2131755681;
        public static int umcsdk_login_limit = 2131755682;
        public static int umcsdk_login_other_number = 2131755683;
        public static int umcsdk_login_owner_number = 2131755684;
        public static int umcsdk_login_success = 2131755685;
        public static int umcsdk_network_error = 2131755686;
        public static int umcsdk_oauth_version_name = 2131755687;
        public static int umcsdk_openapi_error = 2131755688;
        public static int umcsdk_other_wap = 2131755689;
        public static int umcsdk_other_wifi = 2131755690;
        public static int umcsdk_permission = 2131755691;
        public static int umcsdk_permission_no = 2131755692;
        public static int umcsdk_permission_ok = 2131755693;
        public static int umcsdk_permission_tips = 2131755694;
        public static int umcsdk_phonenumber_failure = 2131755695;
        public static int umcsdk_pref_about = 2131755696;
        public static int umcsdk_pref_item1 = 2131755697;
        public static int umcsdk_pref_item2 = 2131755698;
        public static int umcsdk_pref_value1 = 2131755699;
        public static int umcsdk_pref_value2 = 2131755700;
        public static int umcsdk_sms_login = 2131755701;
        public static int umcsdk_smscode_error = 2131755702;
        public static int umcsdk_smscode_wait_time = 2131755703;
        public static int umcsdk_smslogin_failure = 2131755704;
        public static int umcsdk_sure = 2131755705;
        public static int umcsdk_switch_account = 2131755706;
        public static int umcsdk_verify_identity = 2131755707;
        public static int umcsdk_version_name = 2131755708;
    }

    public static final class style {
        private style() {
        }

        public static int gtWidget_GifView = 2131820938;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] gtCustomTheme = {2130968760};
        public static int gtCustomTheme_gtGifViewStyle = 0;
        public static int[] gtGifView = {2130968759, 2130968761};
        public static int gtGifView_gtGif = 0;
        public static int gtGifView_gtPaused = 1;
    }
}
