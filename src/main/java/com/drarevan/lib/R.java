package com.drarevan.lib;

public final class R {
    public static final class attr {
        public static final int fontFile=0x7f010000;
        public static final int onPressedBackground=0x7f010001;
        public static final int onPressedImage=0x7f010002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
    }
    public static final class drawable {
        public static final int badge_ifaux=0x7f020000;
        public static final int ic_launcher=0x7f0200f8;
    }
    public static final class id {
        public static final int action_settings=0x7f0d015d;
    }
    public static final class layout {
        public static final int activity_image_picker=0x7f030005;
    }
    public static final class menu {
        public static final int image_picker=0x7f0c0004;
    }
    public static final class string {
        public static final int action_settings=0x7f0a0001;
        public static final int app_name=0x7f0a0003;
        public static final int hello_world=0x7f0a0053;
        public static final int title_activity_image_picker=0x7f0a0095;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        /**
            Application theme.
         */
        public static final int AppTheme=0x7f0b0001;
        public static final int Theme_Transparent=0x7f0b0008;
    }
    public static final class styleable {
        public static final int[] ImageButton = { 0x7f010002 };
        public static final int ImageButton_onPressedImage = 0;
        public static final int[] TextView = { 0x7f010000 };
        public static final int TextView_fontFile = 0;
        public static final int[] TextViewDrawable = { 0x7f010001 };
        public static final int TextViewDrawable_onPressedBackground = 0;
    }
}
