package garvonex.pulltorefreshlistview;

public final class R {
    public static final class anim {
        public static final int rotate_down = 0x7f040000;
        public static final int rotate_up = 0x7f040001;
    }
    public static final class array {
        public static final int colors = 0x7f060000;
    }
    public static final class color {
        public static final int secondary_text = 0x7f070021;
        public static final int solid_white = 0x7f070024;
    }
    public static final class dimen {
        public static final int badge_spacing = 0x7f080002;
        public static final int bounceTravelDistance = 0x7f080003;
        public static final int button_padding = 0x7f080004;
        public static final int card_inset = 0x7f080005;
        public static final int chevron_padding = 0x7f080006;
        public static final int divider_thickness = 0x7f080014;
        public static final int font_size_default = 0x7f080015;
        public static final int font_size_large = 0x7f080016;
        public static final int font_size_small = 0x7f080017;
        public static final int font_size_xsmall = 0x7f080018;
        public static final int icon_spacing = 0x7f080019;
        public static final int image_margin_right = 0x7f08001a;
        public static final int image_margin_top = 0x7f08001b;
        public static final int inline_map_height = 0x7f08001c;
        public static final int list_preferred_height = 0x7f08001d;
        public static final int list_row_padding = 0x7f08001e;
        public static final int map_height = 0x7f08001f;
        public static final int mini_user_image_size = 0x7f080020;
        public static final int onebox_news_image = 0x7f080021;
        public static final int padding_large = 0x7f08002a;
        public static final int padding_medium = 0x7f08002b;
        public static final int padding_small = 0x7f08002c;
        public static final int photo_attachment_size = 0x7f080022;
        public static final int reply_to_height = 0x7f080023;
        public static final int standard_spacing = 0x7f080024;
        public static final int tap_to_refresh_height = 0x7f080025;
        public static final int text_single_line_height = 0x7f080026;
        public static final int toolbar_button_width = 0x7f080027;
        public static final int user_image_size = 0x7f080028;
        public static final int widget_header_height = 0x7f080029;
    }
    public static final class drawable {
        public static final int ic_action_search = 0x7f0200f7;
        public static final int ic_launcher = 0x7f0200f8;
        public static final int ic_pull_arrow = 0x7f0200fd;
        public static final int ic_pull_arrow_up = 0x7f0200fe;
    }
    public static final class id {
        public static final int menu_settings = 0x7f0d015c;
        public static final int refresh_divider = 0x7f0d0156;
        public static final int refresh_icon = 0x7f0d0155;
        public static final int refresh_loading = 0x7f0d0154;
        public static final int refresh_text = 0x7f0d0153;
        public static final int refreshablelistview = 0x7f0d0057;
    }
    public static final class integer {
        public static final int bounceAnimTime = 0x7f090000;
        public static final int full_name_max_length = 0x7f090001;
        public static final int hideAnimTime = 0x7f090003;
        public static final int revealAnimTime = 0x7f090004;
        public static final int rotateAnimTime = 0x7f090005;
    }
    public static final class layout {
        public static final int activity_test = 0x7f03000d;
        public static final int pull_to_refresh = 0x7f030055;
        public static final int pull_to_refresh_bottom = 0x7f030056;
    }
    public static final class menu {
        public static final int activity_test = 0x7f0c0000;
    }
    public static final class string {
        public static final int app_name = 0x7f0a0003;
        public static final int loading = 0x7f0a0055;
        public static final int menu_refresh = 0x7f0a0068;
        public static final int refresh_pull_down = 0x7f0a0071;
        public static final int refresh_pull_up = 0x7f0a0072;
        public static final int refresh_release = 0x7f0a0073;
        public static final int title_activity_test = 0x7f0a009e;
    }
    public static final class style {
        public static final int AppTheme = 0x7f0b0001;
    }
}
