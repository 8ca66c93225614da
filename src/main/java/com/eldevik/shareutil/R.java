package com.eldevik.shareutil;

public final class R {
    public static final class string {
        public static int app_name=0x7f040000;
    }
    public static final class layout {
        public static int activity_weixin2=0x7f030015;
        public static int dialog_share=0x7f030022;
        public static int main=0x7f030032;

    }
    public static final class id {
        public static int ButtonCancel=0x7f0700ad;
        public static int ButtonLayout=0x7f0700b6;
        public static int hello=0x7f070096;
        public static int relativeLayout2=0x7f0700aa;
        public static int text_wechat=0x7f0700ba;
        public static int text_weibo=0x7f0700b8;
        public static int topline=0x7f0700ab;
        public static int wechat=0x7f0700b9;
        public static int wechat_moments=0x7f0700b7;

    }
    public static final class drawable {
        public static int ic_launcher=0x7f020059;
        public static int wechat=0x7f0200db;
        public static int wechat_moments=0x7f0200dc;
        public static int weibo=0x7f0200de;

    }
}
