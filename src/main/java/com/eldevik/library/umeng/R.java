package com.eldevik.library.umeng;

public final class R {

    public static final class color {
        public static int tb_munion_item_force = 2131034112;
    }

    public static final class drawable {
        public static int tb_munion_icon = 2130837682;
        public static int tb_munion_item_selector = 2130837683;
        public static int umeng_common_gradient_green = 2130837687;
        public static int umeng_common_gradient_orange = 2130837688;
        public static int umeng_common_gradient_red = 2130837689;
        public static int umeng_update_btn_check_off_focused_holo_light = 2130837690;
        public static int umeng_update_btn_check_off_holo_light = 2130837691;
        public static int umeng_update_btn_check_off_pressed_holo_light = 2130837692;
        public static int umeng_update_btn_check_on_focused_holo_light = 2130837693;
        public static int umeng_update_btn_check_on_holo_light = 2130837694;
        public static int umeng_update_btn_check_on_pressed_holo_light = 2130837695;
        public static int umeng_update_button_cancel_bg_focused = 2130837696;
        public static int umeng_update_button_cancel_bg_normal = 2130837697;
        public static int umeng_update_button_cancel_bg_selector = 2130837698;
        public static int umeng_update_button_cancel_bg_tap = 2130837699;
        public static int umeng_update_button_check_selector = 2130837700;
        public static int umeng_update_button_close_bg_selector = 2130837701;
        public static int umeng_update_button_ok_bg_focused = 2130837702;
        public static int umeng_update_button_ok_bg_normal = 2130837703;
        public static int umeng_update_button_ok_bg_selector = 2130837704;
        public static int umeng_update_button_ok_bg_tap = 2130837705;
        public static int umeng_update_close_bg_normal = 2130837706;
        public static int umeng_update_close_bg_tap = 2130837707;
        public static int umeng_update_dialog_bg = 2130837708;
        public static int umeng_update_title_bg = 2130837709;
        public static int umeng_update_wifi_disable = 2130837710;
    }

    public static final class id {
        public static int ad_image = 2131165549;
        public static int loading = 2131165553;
        public static int progress_frame = 2131165551;
        public static int promoter_frame = 2131165550;
        public static int status_msg = 2131165552;
        public static int umeng_common_icon_view = 2131165555;
        public static int umeng_common_notification = 2131165559;
        public static int umeng_common_notification_controller = 2131165556;
        public static int umeng_common_progress_bar = 2131165562;
        public static int umeng_common_progress_text = 2131165561;
        public static int umeng_common_rich_notification_cancel = 2131165558;
        public static int umeng_common_rich_notification_continue = 2131165557;
        public static int umeng_common_title = 2131165560;
        public static int umeng_update_content = 2131165566;
        public static int umeng_update_frame = 2131165563;
        public static int umeng_update_id_cancel = 2131165569;
        public static int umeng_update_id_check = 2131165567;
        public static int umeng_update_id_close = 2131165565;
        public static int umeng_update_id_ignore = 2131165570;
        public static int umeng_update_id_ok = 2131165568;
        public static int umeng_update_wifi_indicator = 2131165564;
    }

    public static final class layout {
        public static int tb_munion_aditem = 2130903101;
        public static int tb_munion_adview = 2130903102;
        public static int umeng_common_download_notification = 2130903104;
        public static int umeng_update_dialog = 2130903105;
    }

    public static final class string {
        public static int UMAppUpdate = 2130968601;
        public static int UMBreak_Network = 2130968593;
        public static int UMDialog_InstallAPK = 2130968605;
        public static int UMGprsCondition = 2130968599;
        public static int UMIgnore = 2130968603;
        public static int UMNewVersion = 2130968595;
        public static int UMNotNow = 2130968602;
        public static int UMTargetSize = 2130968598;
        public static int UMToast_IsUpdating = 2130968604;
        public static int UMUpdateCheck = 2130968606;
        public static int UMUpdateContent = 2130968596;
        public static int UMUpdateNow = 2130968600;
        public static int UMUpdateSize = 2130968597;
        public static int UMUpdateTitle = 2130968594;
        public static int app_name = 2130968576;
        public static int tb_munion_tip_download_prefix = 2130968577;
        public static int umeng_common_action_cancel = 2130968582;
        public static int umeng_common_action_continue = 2130968581;
        public static int umeng_common_action_info_exist = 2130968578;
        public static int umeng_common_action_pause = 2130968580;
        public static int umeng_common_download_failed = 2130968588;
        public static int umeng_common_download_finish = 2130968589;
        public static int umeng_common_download_notification_prefix = 2130968583;
        public static int umeng_common_icon = 2130968592;
        public static int umeng_common_info_interrupt = 2130968579;
        public static int umeng_common_network_break_alert = 2130968587;
        public static int umeng_common_patch_finish = 2130968590;
        public static int umeng_common_pause_notification_prefix = 2130968584;
        public static int umeng_common_silent_download_finish = 2130968591;
        public static int umeng_common_start_download_notification = 2130968585;
        public static int umeng_common_start_patch_notification = 2130968586;
    }
}
