package com.example.athree_LFv2;

public final class R { 
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int blue = 2131034146;
        public static int color_btn_custom_bg = 2131034158;
        public static int color_btn_setting_item_bg = 2131034159;
        public static int color_common_white = 2131034162;
        public static int color_font_black = 2131034163;
        public static int color_font_gray = 2131034164;
        public static int color_orange = 2131034165;
        public static int color_split = 2131034166;
        public static int color_transparent = 2131034167;
        public static int darkblue = 2131034184;
        public static int green = 2131034201;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int btn_gb = 2131165271;
        public static int drawable_main_scan_btn_bg_normal = 2131165423;
        public static int drawable_main_scan_btn_bg_press = 2131165424;
        public static int drawable_main_scan_btn_bg_selector = 2131165425;
        public static int drawable_main_scan_btn_custom_bg_normal = 2131165426;
        public static int drawable_main_scan_btn_custom_bg_press = 2131165427;
        public static int drawable_main_scan_btn_custom_bg_selector = 2131165428;
        public static int drawable_main_scan_btn_custom_text_selector = 2131165429;
        public static int drawable_main_scan_btn_text_selector = 2131165430;
        public static int drawable_scan_result_back_btn_bg_normal = 2131165431;
        public static int drawable_scan_result_back_btn_bg_press = 2131165432;
        public static int drawable_scan_result_back_btn_bg_selector = 2131165433;
        public static int drawable_scan_result_btn_text_selector = 2131165434;
        public static int drawable_scan_result_front_btn_bg_normal = 2131165435;
        public static int drawable_scan_result_front_btn_bg_press = 2131165436;
        public static int drawable_scan_result_front_btn_bg_selector = 2131165437;
        public static int drawable_setting_switch_selector = 2131165438;
        public static int ic_launcher = 2131165456;
        public static int idcard_front = 2131165460;
        public static int idcard_icon = 2131165461;
        public static int idcard_scan = 2131165462;
        public static int scan_back = 2131165518;
        public static int scan_back_user = 2131165519;
        public static int user_icon = 2131165587;
    }

    public static final class id {
        private id() {
        }

        public static int btn_idcard_name_num = 2131230823;
        public static int et_blur_threshold = 2131230919;
        public static int face = 2131230924;
        public static int id_cb_is_start_manual_recognize = 2131230979;
        public static int id_cb_scan_content_edit = 2131230980;
        public static int id_cb_scan_cursor = 2131230981;
        public static int id_cb_scan_is_start_auto_focus = 2131230982;
        public static int id_cb_scan_is_start_time_out = 2131230983;
        public static int id_et_scan_time_out = 2131230984;
        public static int id_iv_back = 2131230986;
        public static int id_iv_bottom = 2131230987;
        public static int id_iv_front_card_camera_aperture = 2131230988;
        public static int id_iv_front_card_crop = 2131230989;
        public static int id_iv_front_card_face_image = 2131230990;
        public static int id_iv_main_setting = 2131230991;
        public static int id_iv_right = 2131230992;
        public static int id_lcrv_back = 2131230994;
        public static int id_lcrv_front = 2131230995;
        public static int id_llyt_card_content = 2131230998;
        public static int id_llyt_item_card_content = 2131230999;
        public static int id_llyt_item_contain = 2131231000;
        public static int id_rb_scan_back_result = 2131231002;
        public static int id_rb_scan_front_result = 2131231003;
        public static int id_rg_scan_result_switch = 2131231004;
        public static int id_rlyt_manual_recognize = 2131231006;
        public static int id_rlyt_sacn_orientation = 2131231007;
        public static int id_rlyt_scan_input_time_out = 2131231008;
        public static int id_tv_complete = 2131231010;
        public static int id_tv_content = 2131231011;
        public static int id_tv_item_content = 2131231012;
        public static int id_tv_main_scan_back = 2131231013;
        public static int id_tv_main_scan_custom_front = 2131231014;
        public static int id_tv_main_scan_front = 2131231015;
        public static int id_tv_main_scan_front_and_back = 2131231016;
        public static int id_tv_main_scan_smart = 2131231017;
        public static int id_tv_scan_orientation = 2131231019;
        public static int id_tv_scan_time_out = 2131231020;
        public static int id_tv_title = 2131231021;
        public static int id_tv_version = 2131231022;
        public static int img_back = 2131231035;
        public static int img_idcard_scan = 2131231037;
        public static int img_logo = 2131231038;
        public static int img_name = 2131231039;
        public static int img_number = 2131231040;
        public static int img_user_ui_scan = 2131231042;
        public static int iv_facade = 2131231056;
        public static int iv_image_original = 2131231058;
        public static int layout_default = 2131231069;
        public static int layout_idcard_back = 2131231071;
        public static int layout_idcard_copyright = 2131231072;
        public static int layout_idcard_front = 2131231073;
        public static int layout_idcard_front_back = 2131231074;
        public static int layout_idcard_name_num = 2131231075;
        public static int layout_idcard_tips = 2131231076;
        public static int layout_idcardscan_btn = 2131231077;
        public static int layout_showback = 2131231079;
        public static int layout_showfront = 2131231080;
        public static int layout_switch = 2131231081;
        public static int layout_user_ui_btn = 2131231082;
        public static int ll_address = 2131231100;
        public static int ll_birthday = 2131231101;
        public static int ll_name = 2131231107;
        public static int ll_number = 2131231108;
        public static int ll_race = 2131231110;
        public static int ll_sex = 2131231111;
        public static int rl_result_facade = 2131231197;
        public static int rl_title = 2131231198;
        public static int tv_address = 2131231291;
        public static int tv_address_label = 2131231292;
        public static int tv_birthday = 2131231294;
        public static int tv_birthday_label = 2131231295;
        public static int tv_look_result = 2131231306;
        public static int tv_name = 2131231307;
        public static int tv_name_label = 2131231308;
        public static int tv_number = 2131231309;
        public static int tv_number_label = 2131231310;
        public static int tv_race = 2131231316;
        public static int tv_race_label = 2131231317;
        public static int tv_result = 2131231321;
        public static int tv_sex = 2131231324;
        public static int tv_sex_label = 2131231325;
        public static int txt_appname = 2131231330;
        public static int txt_idcard_back = 2131231331;
        public static int txt_idcard_copyright = 2131231332;
        public static int txt_idcard_front = 2131231333;
        public static int txt_idcard_front_back = 2131231334;
        public static int txt_idcard_name_num = 2131231335;
        public static int txt_idcard_tips = 2131231336;
        public static int txt_idcardscan_scan = 2131231337;
        public static int txt_showback = 2131231338;
        public static int txt_showfront = 2131231339;
        public static int txt_user_ui_scan = 2131231340;
        public static int v_line_five = 2131231347;
        public static int v_line_four = 2131231348;
        public static int v_line_one = 2131231349;
        public static int v_line_six = 2131231350;
        public static int v_line_three = 2131231351;
        public static int v_line_two = 2131231352;
        public static int v_line_zero = 2131231353;
        public static int view_homepage_lineone = 2131231357;
        public static int view_homepage_linetwo = 2131231358;
        public static int view_homepage_linezero = 2131231359;
        public static int view_showback = 2131231360;
        public static int view_showfront = 2131231361;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_check_result = 2131427356;
        public static int activity_main = 2131427360;
        public static int layout_main_scan = 2131427430;
        public static int layout_scan_id_card_result_main = 2131427431;
        public static int layout_select_data_list_item = 2131427432;
        public static int layout_select_data_list_main = 2131427433;
        public static int layout_setting_main = 2131427434;
        public static int layout_view_card_result_item = 2131427435;
        public static int layout_view_front_card_result = 2131427436;
        public static int layout_view_quick_card_result_item = 2131427437;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558412;
        public static int icon_custom_back_view = 2131558413;
        public static int icon_custom_vew_front = 2131558414;
        public static int icon_id_card_scan_main_explain = 2131558415;
        public static int icon_logo = 2131558416;
        public static int icon_main_setting = 2131558417;
        public static int icon_scan_back = 2131558418;
        public static int icon_switch_close = 2131558420;
        public static int icon_switch_open = 2131558421;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689502;
        public static int string_main_scan_back = 2131689911;
        public static int string_main_scan_custom_front = 2131689912;
        public static int string_main_scan_front = 2131689913;
        public static int string_main_scan_front_and_back = 2131689914;
        public static int string_main_scan_front_quick = 2131689915;
        public static int string_main_scan_smart = 2131689916;
    }

    public static final class style {
        private style() {
        }

        public static int LFDataListSelectStyle = 2131755195;
        public static int LFSpiltHorizontal = 2131755196;
        public static int MainTextViewStyle = 2131755198;
    }
}
