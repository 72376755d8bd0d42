package com.lantavel.common.remotemodule.core;

public final class R {
    public static final class string {
        public static final int zero_ads_install=0x7f08002d;
        public static final int zero_ads_no_thank=0x7f08002e;
    }
    public static final class style {
        public static final int ZeroDlgStyle=0x7f09000a;
    }
    public static final class color {
        public static final int zero_color_normal=0x7f05002c;
        public static final int zero_color_pressed=0x7f05002d;
        public static final int zero_dlg_bk_color=0x7f050037;
        public static final int zero_dlg_btn_color_normal=0x7f050038;
        public static final int zero_dlg_btn_color_pressed=0x7f050039;
        public static final int zero_dlg_btn_text_color=0x7f05003b;
        public static final int zero_dlg_divider_color=0x7f05003c;
        public static final int zero_dlg_msg_text_color=0x7f05003d;
        public static final int zero_dlg_title_text_color=0x7f05003e;
        public static final int zero_dlg_btn_default_color_pressed=0x7f05003a;
    }
    public static final class dimen {
        public static final int zero_ads_dlg_btn_h=0x7f060049;
        public static final int zero_ads_dlg_btn_padding=0x7f06004a;
        public static final int zero_ads_dlg_btn_text_size=0x7f06004b;
        public static final int zero_ads_dlg_btn_w=0x7f06004c;
        public static final int zero_ads_dlg_h=0x7f06004d;
        public static final int zero_ads_dlg_hostview_padding_v=0x7f06004e;
        public static final int zero_ads_dlg_icon_size=0x7f06004f;
        public static final int zero_ads_dlg_msg_text_size=0x7f060050;
        public static final int zero_ads_dlg_padding_bottom=0x7f060051;
        public static final int zero_ads_dlg_padding_left=0x7f060052;
        public static final int zero_ads_dlg_padding_right=0x7f060053;
        public static final int zero_ads_dlg_padding_top=0x7f060054;
        public static final int zero_ads_dlg_padding_v=0x7f060055;
        public static final int zero_ads_dlg_title_padding=0x7f060056;
        public static final int zero_ads_dlg_title_text_size=0x7f060057;
        public static final int zero_ads_dlg_w=0x7f060058;
        public static final int zero_corners_radius=0x7f06001e;
    }
    public static final class layout {
        public static final int zero_ads_dlg_full_screen=0x7f030014;
        public static final int zero_ads_dlg_host_view=0x7f030015;
    }
    public static final class drawable {
        public static final int zero_ads_dlg_btn_close=0x7f02007c;
        public static final int zero_ads_dlg_btn_close_normal=0x7f02007d;
        public static final int zero_ads_dlg_btn_close_pressed=0x7f02007e;
        public static final int zero_click_bk=0x7f02007f;
        public static final int zero_dlg_bk=0x7f020080;
        public static final int zero_dlg_btn_bk=0x7f020081;
        public static final int zero_dlg_btn_bk_normal=0x7f020082;
        public static final int zero_dlg_btn_bk_pressed=0x7f020083;
        public static final int zero_dlg_btn_default_bk=0x7f020084;
        public static final int zero_dlg_btn_default_bk_pressed=0x7f020085;
        public static final int zero_shape_bk_normal=0x7f020086;
        public static final int zero_shape_bk_pressed=0x7f020087;
    }
    public static final class id {
        public static final int zero_ads_divider=0x7f0b0061;
        public static final int zero_ads_dlg_bottom=0x7f0b0063;
        public static final int zero_ads_dlg_btn_close=0x7f0b005f;
        public static final int zero_ads_dlg_btn_no=0x7f0b0065;
        public static final int zero_ads_dlg_btn_yes=0x7f0b0064;
        public static final int zero_ads_dlg_msg=0x7f0b0062;
        public static final int zero_ads_dlg_title=0x7f0b0060;
        public static final int zero_hint_dlg_bottom=0x7f0b0066;
    }
}
